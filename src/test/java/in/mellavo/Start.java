/*
 * Runs the whole app once under Robolectric, the way a device would. It starts the game server on
 * the port of Constants.SERVER_URL, seeds the engine's local storage from a JSON file and
 * optionally registers the Play Store referrer. It then launches and backgrounds AppActivity,
 * optionally sends an alarm broadcast, and waits. Finally it prints the posted notifications with
 * their intent extras, selected log lines and the number of counters the server stored. Storage
 * and the referrer service are set up before the activity is built, so they are already in place
 * when it starts.
 */
package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import in.mellavo.server.GameServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Iterator;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part under Robolectric and prints what the app did. Not a test.
 * Input (system properties): start.state (JSON file of local-storage entries), start.alarm (an
 * alarm's info, e.g. {"type":2}), start.referrer (an install referrer), start.leaderboard and
 * start.friends (files for the game-server stand-in), start.wait (seconds to wait out timers).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String alarm = System.getProperty("start.alarm");
        String referrer = System.getProperty("start.referrer");
        // The port comes from the server URL so the app's own requests reach this server; the
        // leaderboard and friends files default to the examples folder.
        GameServer.main(new String[]{"" + java.net.URI.create(Constants.SERVER_URL).getPort(),
                System.getProperty("start.leaderboard", "examples/leaderboard.csv"), System.getProperty("start.friends", "examples/friends.json")});

        // The game's state, as the JS game left it in the engine's local storage.
        Cocos2dxLocalStorage.setContext(app);
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        String stateFile = System.getProperty("start.state");
        if (stateFile != null) {
            JSONObject state = new JSONObject(new String(Files.readAllBytes(Paths.get(stateFile)), "UTF-8"));
            for (Iterator<String> keys = state.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each value is stored as its JSON text: strings as they are, objects and arrays
                // serialized. For example {"a":{"b":1}} stores key a with the value {"b":1}.
                Cocos2dxLocalStorage.setItem(key, state.get(key).toString());
            }
        }

        // The Play Store, which installed the app, answers its install referrer.
        if (referrer != null)
            PlayStore.provide(app, referrer);
        // The launcher opens the app; then the user leaves it in the background.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<AppActivity> activity = Robolectric.buildActivity(AppActivity.class, launch).setup();
        idle(2);
        activity.pause().stop();

        int wait = 2;
        if (alarm != null) {
            // The alarm JSON is passed unchanged as the "info" extra.
            Intent intent = new Intent(app, AlarmReceiver.class).putExtra("info", alarm);
            app.sendBroadcast(intent);
            // Alarm types 6, 7 and 11 wait 52 seconds and every other type waits 2. The regex
            // needs a non-digit after the number, so {"type":6} matches but {"type":60} does not.
            wait = alarm.matches(".*\"type\"\\s*:\\s*(6|7|11)\\D.*") ? 52 : 2;
        }
        // A referrer overrides the alarm's wait with 32 seconds, and the start.wait property, when
        // set, overrides both.
        if (referrer != null)
            wait = 32;
        idle(Integer.getInteger("start.wait", wait));

        NotificationManager nm = (NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("Notification posted: channel=" + n.getChannelId()
                    + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            // The content intent is read back through its shadow to list the extras it would
            // deliver when tapped.
            Bundle extras = shadowOf(n.contentIntent).getSavedIntent().getExtras();
            for (String k : extras.keySet())
                System.out.println("  extra " + k + "=" + extras.get(k));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only JS-engine and method-channel lines are printed, plus tracked-counter lines,
            // which are matched on the message under any tag.
            if (item.tag.equals("Cocos2dxJS") || item.tag.equals("MethodChannel") || item.msg.startsWith("Track counter:"))
                System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("Counters the game server stored: " + GameServer.counters.size());
    }

    /** Waits out the app's timers: real time for its java.util.Timer tasks, looper time for the rest. */
    private static void idle(int seconds) throws InterruptedException {
        // Looper time and real time move together, one second per step, so idle(52) takes about 52
        // real seconds; looper tasks that come due run during idleFor.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1000);
        }
        // A final idle runs anything that timer threads posted during the last sleep, which
        // idleFor has not yet run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
