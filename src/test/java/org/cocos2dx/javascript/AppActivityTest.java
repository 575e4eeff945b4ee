/*
 * Tests AppActivity opened from the launcher intent. It covers the lifecycle flags in
 * AlarmReceiver and the SDK calls logged at start, pause and new intents. It also covers the order
 * in which activity results are offered to billing, voice input and sign-in, the device queries in
 * PSUtil, and notification click tracking, which waits for Util.initJSComplete. Assertions read
 * log lines by tag through Logs.logs, and idle advances the main looper's clock.
 */
package org.cocos2dx.javascript;

import static in.mellavo.Logs.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import in.mellavo.AlarmReceiver;
import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Payments;
import in.mellavo.Util;
import in.mellavo.common.PSUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** App start and lifecycle, and the notification click, from the launcher opening AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private static ActivityController<AppActivity> launch(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, as the launcher's would, and any
        // extras are copied into it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null)
            launch.putExtras(extras);
        return Robolectric.buildActivity(AppActivity.class, launch).setup();
    }

    private static void idle(int seconds) {
        // Unlike AdsRun.idle, this only runs the work due within the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean alarmFlag(String name) {
        // The flags are private statics of AlarmReceiver, so they are read by reflection.
        return ReflectionHelpers.getStaticField(AlarmReceiver.class, name);
    }

    @Test
    public void launchWiresModulesAndFollowsLifecycle() {
        // The flags start opposite to what launch must leave, so the asserts prove launch set
        // them.
        AlarmReceiver.setAppLive(false);
        AlarmReceiver.setAppPaused(true);
        ActivityController<AppActivity> c = launch(null);
        assertTrue(alarmFlag("appLive"));
        assertFalse(alarmFlag("appPaused"));
        assertTrue(logs("Firebase").contains("logEvent: app_open {}"));
        // Ten seconds lets the delayed SDK start run; no billing call is logged during the start.
        idle(10);
        assertTrue(logs("Tapjoy").contains("connect: YOUR_TAPJOY_SDK_KEY {TJC_OPTION_DISABLE_PERSISTENT_IDS=true}"));
        assertTrue(logs("IabHelper").isEmpty());

        // Pausing reads wotr_game.json from local storage into Game, so lastLogin becomes 123, and
        // tells Flutter the state changed to onPause.
        GameSpecific.saveToLocalStorage("wotr_game.json", "{\"lastLogin\":123}");
        c.pause();
        assertTrue(alarmFlag("appPaused"));
        assertEquals(123, Game.get().getLastLogin());
        assertTrue(logs("MethodChannel").contains("ps/native invokeMethod: state {route=psUtil, state=onPause}"));

        // A URL arriving on a new intent is passed to Adjust.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wordtrip://open?promo=7")));
        assertTrue(logs("Adjust").contains("appWillOpenUrl: wordtrip://open?promo=7"));
    }

    /** Billing first, then Facebook, then voice request 100, then sign-in; owned purchases consumed 10 s after resume. */
    @Test
    public void activityResultsOfferedInOrderAndPurchasesConsumedAfterResume() {
        AppActivity a = launch(null).get();
        // Request code 10001 is taken by billing, so no sign-in result is logged for it.
        Payments.get().mHelper.launchPurchaseFlow("coins_100", 10001);
        shadowOf(a).callOnActivityResult(10001, Activity.RESULT_OK, null);
        assertTrue(logs("WordTrip").stream().noneMatch(m -> m.startsWith("Sign-in result")));
        // Owned purchases are consumed 10 s after the resume done by setup: nothing is consumed at
        // 9 s and coins_100 is consumed at 10 s.
        idle(9);
        assertTrue(logs("IabHelper").isEmpty());
        idle(1);
        assertEquals(Arrays.asList("consume: coins_100"), logs("IabHelper"));

        Intent voice = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("paris")));
        // Code 100 with an OK result and recognizer results is handled as voice input, not as
        // sign-in.
        shadowOf(a).callOnActivityResult(100, Activity.RESULT_OK, voice);
        assertTrue(logs("WordTrip").contains("Result of speech input:paris"));
        assertTrue(logs("WordTrip").stream().noneMatch(m -> m.startsWith("Sign-in result")));
        // A cancelled voice result and code 9001 both fall through to sign-in, which logs the
        // code, the result (0 cancelled, -1 OK) and the data.
        shadowOf(a).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
        shadowOf(a).callOnActivityResult(9001, Activity.RESULT_OK, null);
        assertTrue(logs("WordTrip").contains("Sign-in result: requestCode=100 resultCode=0 data=null"));
        assertTrue(logs("WordTrip").contains("Sign-in result: requestCode=9001 resultCode=-1 data=null"));
    }

    @Test
    public void deviceQueriesAnswer() {
        AppActivity a = launch(null).get();
        // PSUtil reads the battery capacity and the ANDROID_ID that are set here on the shadows.
        shadowOf((BatteryManager) a.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 45);
        assertEquals(45, PSUtil.getBatteryLevel());
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "5fa1c0de");
        assertEquals("5fa1c0de", PSUtil.getAndroidId());
        // The default qualifiers make a phone; both later sizes count as tablets.
        assertFalse(PSUtil.isTablet());
        RuntimeEnvironment.setQualifiers("w400dp-h880dp-mdpi");  // 2.5 by 5.5 inches: a 6-inch diagonal
        assertTrue(PSUtil.isTablet());
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
        assertTrue(PSUtil.isTablet());
        assertEquals(a.getFilesDir().getAbsolutePath(), PSUtil.getFilesDirPath());
        // The base dir is the parent of the files dir, and the external base dir is the parent of
        // the external cache dir.
        assertEquals(new File(PSUtil.getFilesDirPath()).getParent(), PSUtil.getBaseDirPath());
        assertEquals(a.getCacheDir().getAbsolutePath(), PSUtil.getCacheDirPath());
        assertEquals(a.getExternalCacheDir().getParent(), PSUtil.getExternalBaseDirPath());
    }

    /** Opened from a notification: tracked once when the JS game is ready; extras without "from" do nothing. */
    @Test
    public void notifClickTrackedOnceWhenJsReady() {
        // Both statics are cleared so the launch below is the only thing that sets the click flag.
        Util.initJSComplete = false;
        Util.setIsNotifClicked(false);
        Intent notif = new Intent().putExtra("from", "local").putExtra("day", "4").putExtra("notifName", "daily_bonus")
                .putExtra("alarmNo", "2").putExtra("textOrImage", "image").putExtra("dayType", "3");
        ActivityController<AppActivity> c = launch(notif);
        assertTrue(Util.isNotifClicked);
        // With the JS game not ready, ten seconds pass without the click being tracked.
        idle(10);
        String click = "Track counter:[\"local\",\"click\",\"4\",\"daily_bonus\",\"2\",\"image\",\"3\",\"1\",\"\"]";
        assertFalse(logs("WordTrip").contains(click));
        // Once JS is ready, the click is tracked exactly once within the next 25 s.
        Util.initJSComplete = true;
        idle(25);
        assertEquals(1, logs("WordTrip").stream().filter(click::equals).count());

        Util.setIsNotifClicked(false);
        // Extras without "from" leave the flag unset, and no second click is tracked.
        c.newIntent(new Intent().putExtra("day", "5").putExtra("notifName", "daily_bonus"));
        idle(30);
        assertFalse(Util.isNotifClicked);
        assertEquals(1, logs("WordTrip").stream().filter(m -> m.contains("\"click\"")).count());
        // Reset so later tests start with the JS game not ready.
        Util.initJSComplete = false;
    }
}
