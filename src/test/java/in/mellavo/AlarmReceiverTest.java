/*
 * Drives AlarmReceiver.onReceive under Robolectric with alarm info JSON and hand-written
 * local-storage documents. Each test then checks notification 10009: whether it was posted, on
 * which channel, and with which tap extras, along with the Track counters that were logged. setUp
 * sets the default time zone so the local hour is noon and seeds a user with refId "p1"; tearDown
 * restores the zone. The helpers build the game document, clear the daily cap between alarms, and
 * read counters back from ShadowLog lines that start with "Track counter:". Two tests start
 * TestServer and wait on both real time and the main looper.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import in.mellavo.server.GameServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Alarms: in.mellavo.AlarmReceiver with info {"type":N} and the game's state in local
 * storage, at local noon (the time zone is picked for it), the app live and in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private Application app;
    private NotificationManager nm;
    private TimeZone savedZone;
    /**
     * Taken after the zone is set, so it matches the day the receiver computes; lastLogin and
     * jigsawNotifDay are derived from it.
     */
    private int doy;

    @Before
    public void setUp() throws Exception {
        // Saved before setLocalHour changes the JVM-wide default, so tearDown can restore it for
        // other tests.
        savedZone = TimeZone.getDefault();
        setLocalHour(12);
        doy = Util.getDayOfYear();
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        Cocos2dxLocalStorage.setContext(app);
        // Both store() and the receiver read this one local-storage database.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");
        store("wotr_user.json", new JSONObject().put("refId", "p1"));
        AlarmReceiver.setAppLive(true);
        // The default is a live, backgrounded app; refusals clears the paused flag to get
        // "app_open".
        AlarmReceiver.setAppPaused(true);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** Launched, backgrounded, then an alarm: the daily notif is posted and the tracking reaches the server. */
    @Test
    public void alarmToBackgroundedAppPostsNotifAndSyncsTracking() throws Exception {
        TestServer.start();
        // Cleared so that the poll below sees only this test's upload.
        GameServer.counters.clear();
        game();
        // With the flag cleared, the notif is posted only if the activity's own pause and stop,
        // through PSUtil, mark the app as backgrounded.
        AlarmReceiver.setAppPaused(false);
        Robolectric.buildActivity(AppActivity.class).setup().pause().stop();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("info", "{\"type\":1}"));
        // sendBroadcast delivers on the main looper, so idle() is what runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        Bundle extras = posted(Constants.NOTIFICATION_CHANNEL_1);
        assertEquals("local", extras.getString("from"));
        assertEquals("C3", extras.getString("day"));
        assertEquals("bonus_db", extras.getString("notifName"));
        assertEquals("1", extras.getString("alarmNo"));
        assertEquals("image", extras.getString("textOrImage"));
        assertEquals("3", extras.getString("dayType"));
        // Waits up to 100 × 50 ms = 5 s, idling the looper each round so that network replies are
        // delivered.
        for (int i = 0; i < 100 && GameServer.counters.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(GameServer.counters.contains("p1 [\"local\",\"sent\",\"C3\",\"bonus_db\",\"1\",\"image\",\"3\",\"1\",\"\",1]"));
        // After a successful upload, the local tracking document is left as an empty object.
        assertEquals("{}", Cocos2dxLocalStorage.getItem("wotr_track.json"));
    }

    /** Any other number, current player: spin when the claim time is unknown, spelling bee or brain while the calendar waits. */
    @Test
    public void dailyNotifForCurrentPlayer() throws Exception {
        long now = Util.getCurrentTimestamp();
        // With claim time 0, the claim is long past, and the result is spin_db.
        game("nextDailyClaimTime", 0);
        next("{\"type\":3}");
        assertEquals("spin_db", posted(Constants.NOTIFICATION_CHANNEL_1).getString("notifName"));

        // The claim is due in one hour and the spelling bee puzzle became playable 60 s ago, so
        // the spelling bee notif is posted on channel 3.
        game("nextDailyClaimTime", now + 3600, "showDailySpellingBeeNotif", true, "spellingBeePuzzleToPlay", now - 60);
        next("{\"type\":3}");
        Bundle bee = posted(Constants.NOTIFICATION_CHANNEL_3);
        assertEquals("daily_puzzle1", bee.getString("notifName"));
        assertEquals("3", bee.getString("dayType"));

        // The claim is still in the future and no spins are left, which gives brain_db.
        game("nextDailyClaimTime", now + 3600, "numSpinsAvailable", 0);
        next("{\"type\":3}");
        assertEquals("brain_db", posted(Constants.NOTIFICATION_CHANNEL_1).getString("notifName"));
    }

    /** Lapsed days: the standard schedule, the 14-day cycle after day 26, and the Rux schedule. */
    @Test
    public void lapserSchedule() throws Exception {
        lapsed(1, false, "hint");
        lapsed(3, false, "bonus");
        lapsed(5, false, "country");
        // The title is built from curCountry "Peru", which game() stores.
        assertEquals("You are almost through Peru. Finish the trip to reach your next stop!",
                shadowOf(nm).getNotification(10009).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        lapsed(7, false, "answer");
        lapsed(10, false, "brain");
        // Day 15 posts nothing and logs the reason "other"; day 30 logs "no_match".
        lapsed(15, false, null);
        assertTrue(counted("\"not_sent\",\"L15\",\"other\""));
        lapsed(30, false, null);
        assertTrue(counted("\"not_sent\",\"L30\",\"no_match\""));
        // Days 34 and 41 lie past day 26, inside the repeating cycle.
        lapsed(34, false, "hint");
        lapsed(41, false, "spin");

        lapsed(2, true, "new_answer");
        // The expanded view shows ansWord "TRIP" from game().
        TextView word = shadowOf(nm).getNotification(10009).bigContentView.apply(app, new FrameLayout(app)).findViewById(in.mellavo.wordtrip.R.id.try_text);
        assertEquals("Try the word 'TRIP' in your puzzle!", word.getText().toString());
        lapsed(4, true, "rux_2");
        lapsed(9, true, "rux_5");
        lapsed(16, true, null);
        assertTrue(counted("\"not_sent\",\"L16\",\"other\""));
        lapsed(41, true, "rux");
    }

    /** Late evening (2) and daily quest (5) alarms choose their own notifs. */
    @Test
    public void lateEveningAndDailyQuest() throws Exception {
        long now = Util.getCurrentTimestamp();
        store("wotr_quests.json", new JSONObject().put("showDailyQuestNotif", true));
        game("showDailySpellingBeeNotif", true, "spellingBeePuzzleToPlay", now - 60);
        // The quest flag and the spelling bee are both set, and the first late-evening alarm picks
        // the spelling bee.
        next("{\"type\":2}");
        assertEquals("daily_puzzle1", posted(Constants.NOTIFICATION_CHANNEL_3).getString("notifName"));
        // The same documents give the daily quest on the second alarm, so the choice does not
        // follow from the stored documents alone.
        next("{\"type\":2}");
        assertEquals("daily_quest_notif", posted(Constants.NOTIFICATION_CHANNEL_2).getString("notifName"));
        store("wotr_quests.json", new JSONObject().put("showDailyQuestNotif", true).put("isDailyQuestCompleted", true));
        // The quest is completed, the player logged in today and has no spins, which gives
        // brain_db.
        game("lastLogin", doy, "numSpinsAvailable", 0);
        next("{\"type\":2}");
        assertEquals("brain_db", posted(Constants.NOTIFICATION_CHANNEL_1).getString("notifName"));
        // With events variant 1 and an install one hour ago, the result is the plain "spin" notif.
        game("eventsNotifVariant", 1, "gameInstallTimeStamp", now - 3600);
        next("{\"type\":2}");
        assertEquals("spin", posted(Constants.NOTIFICATION_CHANNEL_1).getString("notifName"));

        next("{\"type\":5}");
        assertEquals("daily_quest_notif", posted(Constants.NOTIFICATION_CHANNEL_2).getString("notifName"));
        // The quest opens in an hour, so nothing is posted.
        store("wotr_quests.json", new JSONObject().put("dailyQuestUnlockTime", now + 3600));
        next("{\"type\":5}");
        assertNull(shadowOf(nm).getNotification(10009));
        // game() stores no lastLogin; this alarm is tracked as dq_alarm_lapser and not sent.
        game();
        next("{\"type\":5}");
        assertTrue(counted("\"not_sent\",\"C3\",\"dq_alarm_lapser\",\"5\",\"0\""));
    }

    /** Event end (8), expire (9, 10), early evening (11: expire, ending soon, VIP) and jigsaw (12). */
    @Test
    public void eventEndExpireEarlyEveningAndJigsaw() throws Exception {
        long now = Util.getCurrentTimestamp();
        game("eventsNotifVariant", 2, "eligibleForVipNotification", true, "isSubscriptionActive", 1);
        // The event ended an hour ago and expires in a day.
        store("wotr_event.json", new JSONObject().put("isUserPutInLeaderboard", true).put("eventEndTimestamp", now - 3600).put("eventExpireTimestamp", now + 86400));
        next("{\"type\":8}");
        assertEquals("event_end", posted(Constants.NOTIFICATION_CHANNEL_4).getString("notifName"));
        assertTrue(counted("\"channel_active\",\"C3\",\"event_end\",\"Events\""));
        next("{\"type\":9}");
        // The type 9 notif is plain text; its name is read back from the counters because no
        // custom view carries it.
        assertEquals("text", posted(Constants.NOTIFICATION_CHANNEL_4).getString("textOrImage"));
        assertEquals("event_expire", lastSent("9"));
        next("{\"type\":11}");
        assertEquals("event_expire", lastSent("11"));
        // The event now ends in an hour and is a treasure hunt, so the co-op notifs are used.
        store("wotr_event.json", new JSONObject().put("isUserPutInLeaderboard", true).put("eventEndTimestamp", now + 3600).put("isTreasureHuntEvent", true));
        next("{\"type\":8}");
        assertEquals("co_op_end", lastSent("8"));
        next("{\"type\":11}");
        assertEquals("co_op_ending_soon", posted(Constants.NOTIFICATION_CHANNEL_4).getString("notifName"));
        // Once the reward is claimed, type 10 is refused as event_others, and type 11 falls
        // through to the VIP notif on channel 6.
        store("wotr_event.json", new JSONObject().put("isUserPutInLeaderboard", true).put("isEventRewardClaimed", true));
        next("{\"type\":10}");
        assertTrue(counted("\"not_sent\",\"\",\"event_expire\",\"event_others\""));
        next("{\"type\":11}");
        assertEquals("vip_ns_0", posted(Constants.NOTIFICATION_CHANNEL_6).getString("notifName"));

        store("wotr_single_event.json", new JSONObject().put("shouldSetJigsawNotification", true).put("numJigsawPiecesCollected", 22));
        next("{\"type\":12}");
        assertEquals("jigsaw_notif1", posted(Constants.NOTIFICATION_CHANNEL_4).getString("notifName"));
        // 22 of 30 pieces collected: 30 − 22 = 8 are left.
        assertEquals("Only 8 more jigsaw pieces to complete the picture!",
                shadowOf(nm).getNotification(10009).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        store("wotr_single_event.json", new JSONObject().put("shouldSetJigsawNotification", true).put("numJigsawPiecesCollected", 5));
        // With only 5 pieces collected, the second jigsaw variant is chosen.
        next("{\"type\":12}");
        assertEquals("jigsaw_notif2", posted(Constants.NOTIFICATION_CHANNEL_4).getString("notifName"));
    }

    /** Each refusal is tracked and posts nothing. */
    @Test
    public void refusals() throws Exception {
        game();
        // With no info extra, the alarm is refused as bundle_missing.
        alarm(null);
        assertTrue(counted("\"not_sent\",\"\",\"bundle_missing\""));
        alarm("{\"day\":1}");
        assertTrue(counted("\"not_sent\",\"\",\"missing_type\""));
        // At a local hour of 3, the alarm is refused as early_or_late.
        setLocalHour(3);
        alarm("{\"type\":1}");
        assertTrue(counted("\"not_sent\",\"C3\",\"early_or_late\",\"1\""));
        setLocalHour(12);
        AlarmReceiver.setAppPaused(false);
        alarm("{\"type\":1}");
        assertTrue(counted("\"not_sent\",\"C3\",\"bonus_db\",\"app_open\""));
        AlarmReceiver.setAppPaused(true);
        ShadowLog.clear();
        // puzCompleted equals totalPuzzles (100), so the receiver stops before any trigger_notif
        // counter.
        game("puzCompleted", 100);
        alarm("{\"type\":1}");
        assertFalse(counted("\"trigger_notif\""));
        assertNull(shadowOf(nm).getNotification(10009));

        game();
        // next() is not used here, so the daily cap builds up across these alarms until
        // limit_reached is logged.
        for (int i = 0; i < 4; i++)
            alarm("{\"type\":1}");
        assertTrue(counted("\"not_sent\",\"C3\",\"bonus_db\",\"limit_reached\""));
        // A jigsaw day of today allows exactly one more alarm; the one after it hits the limit
        // again.
        store("wotr_single_event.json", new JSONObject().put("jigsawNotifDay", doy));
        ShadowLog.clear();
        alarm("{\"type\":1}");
        assertFalse(counted("\"limit_reached\""));
        alarm("{\"type\":1}");
        assertTrue(counted("\"limit_reached\""));

        nm.cancelAll();
        // Channel 2 at IMPORTANCE_NONE counts as blocked; the counter names the channel
        // "Reminders".
        nm.createNotificationChannel(new android.app.NotificationChannel(Constants.NOTIFICATION_CHANNEL_2, "Reminders", NotificationManager.IMPORTANCE_NONE));
        // The cap is cleared so that the blocked channel, and not the limit, is what stops this
        // alarm.
        app.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        game("lastLogin", lastLogin(1));
        alarm("{\"type\":1}");
        assertTrue(counted("\"channel_blocked\",\"L1\",\"hint\",\"Reminders\""));
        assertNull(shadowOf(nm).getNotification(10009));

        store("wotr_event.json", new JSONObject().put("isUserPutInLeaderboard", true));
        // Two event notifs recorded today trigger event_notif_cap.
        app.getSharedPreferences("eventPrefs", Context.MODE_PRIVATE).edit().putInt("times_sent", 2)
                .putString("date_sent", new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date())).commit();
        alarm("{\"type\":6}");
        assertTrue(counted("\"event_notif_cap\""));
        app.getSharedPreferences("eventPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        // The last event notif was 60 s short of three hours ago, which triggers event_time_cap.
        store("wotr_flags.json", new JSONObject().put("lastEventNotif", Util.getCurrentTimestamp() - 3 * 3600 + 60));
        alarm("{\"type\":6}");
        assertTrue(counted("\"event_time_cap\""));
    }

    /** Event progress (6, 7, and 11 while the event runs): the rank the server gives is read 50 s later. */
    @Test
    public void eventProgressReadAfterRefresh() throws Exception {
        TestServer.start();
        // "p1" is the stored refId, and it ranks second behind p2's 80. The stored userRank is 7,
        // yet types 6 and 11 report event_podium.
        Files.write(Paths.get(TestServer.LEADERBOARD), "p1,50\np2,80\np3,20\n".getBytes());
        long now = Util.getCurrentTimestamp();
        game("nextDailyClaimTime", now + 3600);
        store("wotr_event.json", new JSONObject().put("isUserPutInLeaderboard", true).put("eventEndTimestamp", now + 86400).put("userRank", 7));
        // Type 7 runs with the last event notif an hour ago; the flag is cleared before types 6
        // and 11.
        store("wotr_flags.json", new JSONObject().put("lastEventNotif", now - 3600));
        alarm("{\"type\":7}");
        store("wotr_flags.json", new JSONObject());
        idle(1);
        alarm("{\"type\":6}");
        idle(1);
        alarm("{\"type\":11}");
        // Waits up to 60 s of real and looper time for the delayed read described above.
        for (int i = 0; i < 60 && !counted("\"sent\",\"C3\",\"event_podium\",\"11\""); i++)
            idle(1);
        assertTrue(counted("\"sent\",\"C3\",\"event_ending_soon\",\"7\",\"text\""));
        assertTrue(counted("\"sent\",\"C3\",\"event_podium\",\"6\",\"text\""));
        assertTrue(counted("\"sent\",\"C3\",\"event_podium\",\"11\",\"text\""));
        posted(Constants.NOTIFICATION_CHANNEL_4);
        // The receiver records a new lastEventNotif no earlier than the start of the test.
        assertTrue(Flags.get().getLastEventNotif() >= now);
    }

    // helpers

    /** Stores a local-storage document as the JS game does. */
    private static void store(String key, JSONObject doc) {
        Cocos2dxLocalStorage.setItem(key, doc.toString());
    }

    /** A current player with puzzles left and the calendar reward due, then the given changes. */
    private void game(Object... kv) throws Exception {
        // Defaults: 10 of 100 puzzles done, a claim time of 1000 s that is long past, and the
        // calendar notif enabled.
        JSONObject g = new JSONObject().put("totalPuzzles", 100).put("puzCompleted", 10).put("consecutiveLogins", 3)
                .put("nextDailyRewardDay", 3).put("nextDailyClaimTime", 1000).put("showDailyBonusCalendarNotif", true)
                .put("numSpinsAvailable", 2).put("ansWord", "TRIP").put("curCountry", "Peru").put("nextCountry", "Chile");
        // Pairs of key and value override the defaults; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2)
            g.put((String) kv[i], kv[i + 1]);
        store("wotr_game.json", g);
        // Game.init runs after the store so that the receiver sees the new document.
        Game.init();
    }


    /** A lapser (standard or Rux schedule) gets an alarm; null: nothing is posted. */
    private void lapsed(int days, boolean rux, String notifName) throws Exception {
        game("lastLogin", lastLogin(days), "isEligibleForRux", rux);
        next("{\"type\":1}");
        if (notifName == null) {
            assertNull(shadowOf(nm).getNotification(10009));
        } else {
            Bundle extras = posted(Constants.NOTIFICATION_CHANNEL_2);
            assertEquals(notifName, extras.getString("notifName"));
            assertEquals("L" + days, extras.getString("day"));
        }
    }

    /** The last login that makes today lapsed day days (day numbers wrap at the year's end). */
    private int lastLogin(int days) {
        // The wrap adds a flat 365. Example: doy 10 and days 15 give 10 − 16 = −6, which becomes
        // 359.
        return doy - days - 1 > 0 ? doy - days - 1 : doy - days - 1 + 365;
    }

    /** An alarm on a new day: the daily cap and the shown notif cleared. */
    private void next(String info) {
        // Clearing the cap prefs, the posted notif and the log means that counted and lastSent see
        // only this alarm.
        app.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        nm.cancelAll();
        ShadowLog.clear();
        alarm(info);
    }

    /** The notif name of the last "sent" counter of alarm number. */
    private static String lastSent(String alarmNo) throws Exception {
        String name = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.startsWith("Track counter:[\"local\",\"sent\"")) {
                // substring(14) drops the 14-character "Track counter:" prefix. In the JSON array
                // that remains, index 3 is the notif name and index 4 is the alarm number.
                org.json.JSONArray f = new org.json.JSONArray(item.msg.substring(14));
                if (f.getString(4).equals(alarmNo))
                    name = f.getString(3);
            }
        return name;
    }

    private static boolean counted(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.startsWith("Track counter:") && item.msg.contains(part))
                return true;
        return false;
    }

    /** Real time for the timers, looper time for the server's replies. */
    private static void idle(int seconds) throws InterruptedException {
        // idle(1) is 10 rounds of 100 ms, and each round advances both the real clock and the
        // looper clock.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void alarm(String info) {
        Intent intent = new Intent(app, AlarmReceiver.class);
        if (info != null)
            intent.putExtra("info", info);
        // onReceive runs directly and synchronously on the test thread, unlike the broadcast in
        // the first test.
        new AlarmReceiver().onReceive(app, intent);
    }

    private static void setLocalHour(int hour) {
        // Example: at 20:00 UTC a target of 12 gives −8. At 23:00 UTC a target of 3 gives −20,
        // which becomes +4. Wrapping into −12..12 keeps the offset within what ZoneOffset.ofHours
        // accepts.
        int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        offset = offset > 12 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    /** Notification 10009 on channel; its views apply with every view they set; returns its tap's extras. */
    private Bundle posted(String channel) throws Exception {
        Notification n = shadowOf(nm).getNotification(10009);
        assertNotNull(n);
        assertEquals(channel, n.getChannelId());
        Bundle extras = shadowOf(n.contentIntent).getSavedIntent().getExtras();
        // the builder used: the custom views, or plain text
        assertEquals(AlarmReceiver.textOrImage.equals("image"), n.contentView != null);
        if (n.contentView != null) {
            applies(n.contentView);
            applies(n.bigContentView);
        }
        return extras;
    }

    private void applies(RemoteViews views) throws Exception {
        View root = views.apply(app, new FrameLayout(app));
        // Reflection reads RemoteViews' private action list and each action's target view id.
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        Field viewId = Class.forName("android.widget.RemoteViews$Action").getDeclaredField("mViewId");
        viewId.setAccessible(true);
        List<?> list = (List<?>) actions.get(views);
        // A null action list is treated as empty. Every view an action sets must exist in the
        // inflated layout, and every image view must end up with a drawable.
        for (Object a : list == null ? List.of() : list) {
            View v = root.findViewById(viewId.getInt(a));
            assertNotNull("view set but not in layout", v);
            if (v instanceof ImageView)
                assertNotNull("image set but not shown", ((ImageView) v).getDrawable());
        }
    }
}
