/*
 * Turns scheduled alarm broadcasts into at most one local notification each, and records why any
 * alarm sends nothing. onReceive sets up crash reporting, the Cocos local storage and the game,
 * flags and tracking singletons, reads the alarm type from the "info" JSON extra and works out a
 * day label such as "C5" or "L3". Only between 7:00 and 22:59, unless in test mode, it passes the
 * alarm to one handler per type. Each handler chooses a notification name, text and type constant
 * and calls sendNotif, which applies daily caps, foreground and event filters and channel checks,
 * builds the view through getNotif, posts it and updates counters in SharedPreferences, flags and
 * tracking. Static fields such as notifType, textOrImage, isLapserNotif, appLive and appPaused
 * carry state between these steps and to other classes, and exitApp ends the process 60 seconds
 * later unless the activity has come up.
 */
package in.mellavo;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Friends;
import in.mellavo.pspn.Quests;
import in.mellavo.wordtrip.FloatingNotifService;
import in.mellavo.wordtrip.NotifsLog;
import in.mellavo.wordtrip.PersistentNotifService;
import in.mellavo.wordtrip.R;
import in.mellavo.wordtrip.SingleEvent;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * Every handler reads the instance fields that onReceive fills, such as context, game, flags and
 * quests, so handlers are only usable after onReceive has finished its setup.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Loaded in onReceive. The handlers dereference game and flags without null checks, which
     * holds because onReceive returns early when either of them failed to load.
     */
    private Game game = null;
    private Quests quests = null;
    private Flags flags = null;
    private NotifsLog notifsLog = null;
    /**
     * Can stay null if setup throws before Track.get() returns, which is why onReceive tests it
     * before save and syncTracking.
     */
    private Track track = null;
    /**
     * Set by onReceive before any handler runs. The delayed tasks scheduled by the event handlers
     * keep using it 50 seconds later.
     */
    private Context context = null;
    /**
     * Becomes true only after Fabric.with returns without throwing. logCrashlyticsException checks
     * it so that crash reporting is not called before it was set up.
     */
    private boolean isCrashlyticsInitSuccessful = false;
    /**
     * These values are passed as the type argument of sendNotif and getNotif. They pick the
     * notification layout, the channel and the text/image tracking label, and several of them also
     * drive the event and calendar filters in sendNotif.
     */
    private static final int NOTIF_ORDINARY = 0;
    private static final int NOTIF_PUZZLE_PREVIEW = 1;
    private static final int NOTIF_DAILY_BONUS = 2;
    private static final int NOTIF_SPINNER = 4;
    private static final int NOTIF_WORD_HINT = 5;
    private static final int NOTIF_LETTER_HINT = 6;
    private static final int NOTIF_COUNTRY = 7;
    private static final int NOTIF_BOOSTER = 8;
    private static final int NOTIF_DAILY_QUEST = 9;
    private static final int NOTIF_STARTER = 10;
    private static final int NOTIF_DAILY_BONUS_CALENDAR = 11;
    private static final int NOTIF_GENERAL_DAILY_BONUS_CALENDAR = 12;
    private static final int NOTIF_EVENT_PODIUM = 13;
    private static final int NOTIF_EVENT_CLOSE_PODIUM = 14;
    private static final int NOTIF_EVENT_OVERTAKE = 15;
    private static final int NOTIF_EVENT_CONTINUE = 16;
    private static final int NOTIF_EVENT_CAN_OVERTAKE = 17;
    private static final int NOTIF_EVENT_ENDING = 18;
    private static final int NOTIF_EVENT_OVER = 19;
    private static final int NOTIF_EVENT_EXPIRE = 20;
    private static final int NOTIF_SPELLING_BEE = 21;
    private static final int NOTIF_VIP = 22;
    private static final int NOTIF_EVENT_CHEST_UNLOCKED = 23;
    private static final int NOTIF_EVENT_CHEST_CLOSE = 24;
    private static final int NOTIF_EVENT_CHEST_HUNT = 25;
    private static final int NOTIF_RUX_LAPSER = 26;
    private static final int NOTIF_RUX_WORD_REVEAL = 27;
    private static final int NOTIF_JIGSAW_PROGRESS1 = 28;
    private static final int NOTIF_JIGSAW_PROGRESS2 = 29;

    /**
     * Day of year of the player's last login, copied from game in onReceive. handleDailyNotif and
     * getVipPuzzleNotif read it, so both rely on onReceive having run first. A value of 0 means no
     * login was recorded.
     */
    private int lastLogin = 0;
    /**
     * Delay in milliseconds before exitApp's timer fires. The 50-second delayed tasks in the event
     * handlers have to finish inside this window.
     */
    private static final int APP_STOP_INTERVAL = 60000;
    /**
     * Written by the activity through setAppLive. exitApp checks it both when scheduling and again
     * when its timer fires.
     */
    private static boolean appLive = false;     //activity live and resumed
    /**
     * Together with appLive, this decides in sendNotif whether the game is in the foreground, in
     * which case nothing is posted. It also lets the floating notification start on older devices.
     */
    private static boolean appPaused = false;     //activity live but not in foreground
    /**
     * Set again by createNotificationChannel on each onReceive. sendNotif and
     * checkIfNotificationChannelIsEnabled use it, so it must not be read before that call.
     */
    public static NotificationManager notificationManager = null;
    /*variable for tracking:
     * if its a text or image - will be updated based on whether text notification type
     * default to image
     * */
    public static String textOrImage = "image";
    /**
     * Recomputed in onReceive from testDays. When true, it skips the time window, the
     * all-puzzles-complete check, the foreground check and the recent-notif check.
     */
    public static boolean inTestMode = false; //flag to indicate in test mode or not
    public static boolean testCurPlayer = false; //current player test flag
    /**
     * -1 means test mode is off. Any other value replaces both lapsedDays and consecutiveLogins,
     * so testDays 4 with testCurPlayer false gives day "L4".
     */
    public static int testDays = -1; //days to alter for test

    /**
     * Written by handleDailyNotif with the final day label, for other classes to read through
     * getTrackDayValue.
     */
    public static String trackDayValue = "";
    /**
     * Static and shared. Each handler assigns it just before calling sendNotif, and the delayed
     * event tasks assign it from their timer thread.
     */
    public static int notifType;
    /**
     * Refreshed from game at the start of handleDailyNotif. It picks the alternate lapsed-player
     * schedule.
     */
    public static boolean isRuxEligible = false;

    /**
     * Every handler resets it before sending. Only the lapsed branch of handleDailyNotif sets it
     * to true, and sendNotif and imageNotif then route the notification to channel 2 whatever its
     * type.
     */
    public static boolean isLapserNotif = false; //true while a lapser notification is being sent

    /**
     * Holds the extras attached to the intent of the most recent notification, set just before it
     * is posted.
     */
    public static Bundle lastNotifBundle = null;

    /**
     * Handles one alarm broadcast. It does setup, turns the last login into a current or lapsed
     * day label, checks the time window and dispatches to the handler for the alarm type. It then
     * saves tracking and schedules exitApp. Early returns for bad setup or a missing extra also
     * call exitApp, while the out-of-hours and all-puzzles-complete returns do not.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("WordTrip", "Alarm receiver triggered");
        // A crash-reporting setup failure only gets logged. The receiver keeps going with
        // isCrashlyticsInitSuccessful left false.
        try {
            Crashlytics crashlyticsKit = new Crashlytics();
            Fabric.with(context, crashlyticsKit, new CrashlyticsNdk());
            isCrashlyticsInitSuccessful = true;
        } catch (Exception e) {
            Log.i("WordTrip", "Alarm log: Exception while trying to init Crashlytics Fabric: " + e.getMessage());
        }

        // The Cocos local storage has to be open before the game and flag singletons load their
        // data. If it fails, the receiver returns at once, without tracking and without scheduling
        // exitApp.
        try {
            Cocos2dxLocalStorage.setContext(context);

            //this will init the database if it hasn't been initialized yet
            boolean initOkay = Cocos2dxLocalStorage.init("jsb.sqlite", "data");
            Log.i("WordTrip", "Cocos local storage init:" + initOkay);
        } catch (Exception e) {
            logCrashlyticsException(e);
            Log.i("WordTrip", "Alarm log: Cocos local storage init failed due to exception: " + e.getMessage());
            return;
        }

        // Stored before the singletons are set up, because every handler and notification builder
        // gets resources and preferences through this field.
        this.context = context;
        // A failure here is tracked as "alarm_init", and processing continues once the game and
        // flags have loaded.
        try {
            // Each singleton gets the context before its get() is called below, so the setContext
            // calls have to stay ahead of the get calls.
            User.setContext(context);
            Game.setContext(context);
            Controller.setContext(context);
            Quests.setContext(context);
            Flags.setContext(context);
            Track.setContext(context);
            Util.setContext(context);
            Friends.setContext(context);
            NotifsLog.setContext(context);

            game = Game.get();
            flags = Flags.get();
            track = Track.get();
            notifsLog = NotifsLog.get();
            quests = Quests.get();
            Friends.get();

            Analytics.init(context);

        } catch (Exception e) {
            logCrashlyticsException(e);
            Log.i("WordTrip", "Exception when attempting to init in alarm");
            Track.trackCounterNative("local", "error", "", "alarm_init", "", "", "", "1", "");
            // Setup can fail partway through. Only a missing game or flags stops processing here.
            // A null track is tolerated because later code checks it before use.
            if (game == null || flags == null) {
                exitApp();
                return;
            }
        }

        // Must run before any handler, because it sets the static notificationManager that
        // sendNotif and the channel checks read.
        createNotificationChannel();

        Track.trackCounterNative("local", "alarm_received", "", "", "", "", "", "1", "");

        // Every alarm this receiver handles is expected to carry an "info" extra. Without any
        // extras there is no alarm type, so the broadcast is only counted as an error.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Log.i("WordTrip", "Alarm triggered without bundle.");
            Track.trackCounterNative("local", "not_sent", "", "bundle_missing", "", "", "", "1", "");
            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }

        // infoStr is expected to be a JSON object with an integer "type". A null or malformed
        // string, or one without such a field, makes the JSONObject calls throw and ends in the
        // catch below.
        String infoStr = bundle.getString("info");

        int alarmNo = 0;
        try {
            JSONObject infoJSON = new JSONObject(infoStr);
            // alarmNo picks the handler further down: 2, 5, 6–7, 8, 9–10, 11 and 12 have their own
            // handlers, and any other value goes to handleDailyNotif.
            alarmNo = infoJSON.getInt("type");
        } catch (Exception e) {
            logCrashlyticsException(e);
            Log.i("WordTrip", "Type param missing from bundled info in AlarmReceiver");
            Track.trackCounterNative("local", "not_sent", "", "missing_type", "", "", "", "1", "");
            if (track != null) {
                track.save();
                track.syncTracking();
            }
            Analytics.alarmErrorEvent("");
            exitApp();
            return;
        }

        // Local wall-clock hour, used only for the 7:00–22:59 sending window below.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        lastLogin = game.getLastLogin();
        int consecutiveLogins = game.getConsecutiveLogins();
        int dayOfYear = Util.getDayOfYear();
        int puzCompleted = game.getPuzCompleted();         //puzzles completed so far
        int totalPuz = game.getTotalPuzzles();

        // Both timestamps are read here only for the tracking arguments of the not-sent branch at
        // the end.
        long todayNotifTs = flags.getLastDailyNotif();
        long senderNotifTs = flags.getLastSenderNotif();

        boolean curPlayer = false;
        // A current player's last login is unrecorded (0), today, or yesterday. For example, with
        // dayOfYear 150, lastLogin 149 is current, while lastLogin 146 gives 150 - 146 - 1 = 3
        // lapsed days and day "L3". Day numbers restart each year, so a negative gap gets 365 added,
        // as in handleDailyNotif: dayOfYear 1 with lastLogin 365 is yesterday.
        if (!(lastLogin != 0 && lastLogin != dayOfYear && lastLogin != dayOfYear - 1)) {
            // The negated test is true when lastLogin is 0, today or yesterday, so all three cases
            // count as a current player.
            curPlayer = true;
        }
        // For a first-ever alarm with lastLogin 0 on day 150 this gives 149. curPlayer is already
        // true in that case, so the large value never appears in the label.
        int lapsedDays = dayOfYear - lastLogin - 1;
        if (lapsedDays < 0)
            lapsedDays += 365;
        // After the year-wrap correction a zero gap also marks a current player. For example,
        // dayOfYear 1 with lastLogin 365 gives 1 - 365 - 1 + 365 = 0.
        if (lapsedDays == 0)
            curPlayer = true;

        // The stored count does not yet include today's expected login. For example, a stored 4
        // with a login yesterday becomes 5, giving day "C5".
        if (lapsedDays == 0) //increase consecutive logins if just logged in
        {
            consecutiveLogins += 1;
        }

        inTestMode = false;
        // Test values replace what was computed, so the label below reflects testDays and
        // testCurPlayer rather than the saved login history.
        if (testDays != -1) {
            inTestMode = true;
            lapsedDays = testDays;
            consecutiveLogins = testDays;
            curPlayer = testCurPlayer;
        }

        // The label is built once here and passed to every handler for tracking. For example,
        // current with 5 logins gives "C5", and lapsed by 3 days gives "L3". handleDailyNotif
        // rebuilds its own label in the same way.
        String day = consecutiveLogins + "";
        if (curPlayer) {
            day = "C" + day;
        } else {
            day = "L" + lapsedDays;
        }

        //check timer
        //the second check is for debug and allows the notif to be shown even outside 7 - 23 which is otherwise the off timings
        if ((hour < 23 && hour >= 7) || inTestMode) {
            //check puzzle completed. no point sending notif if player is complete
            if(puzCompleted >= totalPuz && !inTestMode){
                // A player who finished every puzzle gets nothing and is not tracked, and exitApp
                // is not scheduled on this path.
                return;
            }

            Track.trackCounterNative("local", "trigger_notif", "", "", "", "", "", "1", "");
            // track start of alarm
            Analytics.alarmEvent("" + alarmNo);

            // dispatch on the alarm type from the bundle
            if (alarmNo == 2) {
                // Alarm 2 sends a general or daily quest notification, or falls back to the daily
                // schedule for events variant 1.
                handleLateEveningNotification(alarmNo, day, curPlayer, dayOfYear);
            }
            else if (alarmNo == 5) {
                handleDailyQuestNotif(alarmNo, day, curPlayer);
            }
            else if(alarmNo == 6 || alarmNo == 7) {
                handleEventNotif(alarmNo, day);
            }
            else if(alarmNo == 8) {
                handleEventEndNotif(alarmNo, day);
            }
            else if(alarmNo == 9 || alarmNo == 10) {
                handleEventExpireNotif(alarmNo, day);
            }
            else if(alarmNo == 11) {
                handleEarlyEveningNotification(alarmNo, day, curPlayer, dayOfYear);
            }
            //  single event notification
            else if(alarmNo == 12){
                handleSingleEventJigsawNotification(alarmNo, day);
            }
            else {
                handleDailyNotif(alarmNo);
            }

            // Runs right after the handler returns. The event handlers that defer work to a
            // 50-second timer record their own tracking later, after this save.
            if (track != null) {
                track.save();
                track.syncTracking();
            }
            // Called even when the handler deferred its work to a timer. The 60-second exit delay
            // is what leaves room for that timer to fire.
            exitApp();
        } else {
            // Outside 7:00–22:59 the alarm is only tracked. For example, hour 23 or hour 6 lands
            // here, and no handler or exitApp runs.
            Track.trackCounterNative("local", "not_sent", day, "early_or_late", alarmNo + "", todayNotifTs + "", senderNotifTs + "", "0", "");
            Analytics.notifNotSentEventFor(day, alarmNo + "", "early_or_late");
        }
    }

    //set current track day value
    public static void setTrackDayValue(String value) {
        trackDayValue = value;
    }

    //get current track day value
    public static String getTrackDayValue() {
        return trackDayValue;
    }

    //so that it can be used in APP activity to set appLive and appPaused values
    public static void setAppLive(boolean appStatus) {
        // Also passes the state to the AlarmReceiver class of the same name in the
        // in.mellavo.wordtrip package, so both receivers see the same foreground state.
        appLive = appStatus;
        in.mellavo.wordtrip.AlarmReceiver.setAppLive(appStatus);
    }

    public static void setAppPaused(boolean appStatus) {
        appPaused = appStatus;
    }

    /**
     * Ends the process after APP_STOP_INTERVAL if no activity is live, so a process started only
     * for this broadcast does not linger. If the activity is live at the time of this call,
     * nothing is scheduled.
     */
    private void exitApp() {
        Log.i("WordTrip", "exit application :: appLive: " + appLive);
        if (appLive == false) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // appLive is checked again when the timer fires, so an activity that came
                        // up during the 60 seconds keeps the process alive.
                        if (appLive == false) {
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        logCrashlyticsException(e);
                    }
                }
            };

            // java.util.Timer runs its task on a new non-daemon thread, which keeps running until
            // the task fires.
            Timer timer = new Timer();
            //exit once after 60 secs if the app is still not live
            timer.schedule(timerTask, APP_STOP_INTERVAL);
        }
    }

    // check if can draw overlays - using system method
    public static boolean canDrawOverlaysUsingReflection(Context context) {

        // Calls AppOpsManager.checkOp through reflection because it is not part of the public API
        // on the versions this path serves. Any reflection or invocation failure is reported as no
        // permission.
        try {

            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<AppOpsManager> clazz = AppOpsManager.class;
            Method dispatchMethod = clazz.getMethod("checkOp", int.class, int.class, String.class);
            //24 is AppOpsManager.OP_SYSTEM_ALERT_WINDOW
            int mode = (Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());

            return mode == AppOpsManager.MODE_ALLOWED;

        } catch (Exception e) {
            return false;
        }
    }

    // check if can draw overlay views or not
    public static boolean canDrawOverlayViews(Context context) {
        // Below API 21, overlays are assumed allowed. API 21–22 use the reflection check. From API
        // 23, the Settings check is used, with the reflection path as fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return true;

        // Settings.canDrawOverlays exists from API 23. The NoSuchMethodError catch falls back to
        // the reflection check if the method is missing at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return Settings.canDrawOverlays(context);
            } catch (NoSuchMethodError e) {
                return canDrawOverlaysUsingReflection(context);
            }
        } else {
            return canDrawOverlaysUsingReflection(context);
        }
    }

    /**
     * Runs for alarms 6 and 7. It marks the daily bonus as handled when it is not yet due, applies
     * a cap of two event notifications per day and a three-hour spacing, refreshes the leaderboard
     * and, 50 seconds later, picks a message from the refreshed rank and group score. Alarm 7
     * always gives the "ending soon" message and skips the three-hour spacing.
     */
    public void handleEventNotif(int alarmNo, String day) {
        Log.d("WordTrip", "Event Notification: event alarm received");

        // Sets today's calendar-sent flag when the daily bonus is not due yet. Without it, filter
        // 4 in sendNotif would hold back an event notification that is waiting for a bonus
        // notification that will not come today.
        checkDailyBonusClaimedOrSent();

        SharedPreferences eventPrefs = context.getSharedPreferences("eventPrefs", Context.MODE_PRIVATE);
        // times_sent starts at -1 when the key is missing. The count only applies on the day
        // stored under date_sent and is reset when a notification is sent on a new day.
        int eventTimesSent = eventPrefs.getInt("times_sent", -1);
        String eventDateSent = eventPrefs.getString("date_sent", "01/01/2000");
        //  get date with alarm
        Calendar calendar = Calendar.getInstance();
        // Dates are compared as "dd/MM/yyyy" strings in the device's local time zone, so the daily
        // caps roll over at local midnight.
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
        String dateToDayNotif = sdf2.format(calendar.getTime());
        // Both timestamps are in seconds, as the hour arithmetic in filter 2 shows.
        long eventTs = flags.getLastEventNotif();
        long currentTs = Util.getCurrentTimestamp();

        //  filter 1. send only 2 event notifs per day
        if(eventTimesSent >= 2 && eventDateSent != null && eventDateSent.equals(dateToDayNotif)) {
            // track notif not sent due to event notif limit reached
            Track.trackCounterNative("local", "not_sent", "", "", "event_notif_cap", textOrImage, "", "1", "");
            // Reached when two event notifications were already sent today. For example,
            // times_sent 2 with today's date stops here, while times_sent 5 from yesterday goes on
            // and is reset when sent.
            return;
        }

        //  filter 2. at most one event notif every 3 hours, except for alarm 7
        if(currentTs - eventTs < (3 * 60 * 60) && alarmNo != 7) {
            // Reached when the last event notification was less than 10800 seconds ago. For
            // example, 7200 seconds ago blocks alarm 6, while alarm 7 gets past this check.
            Track.trackCounterNative("local", "not_sent", "", "", "event_time_cap", textOrImage, "", "1", "");
            return;
        }

        //  refresh leaderboard in the background and read the result after a delay
        Event.refreshLeaderboard();
        // The leaderboard refresh runs in the background, so its result is read in this task 50 s
        // later. The delay has to stay below APP_STOP_INTERVAL (60 s). exitApp, which onReceive
        // calls right after this handler returns, ends the process at 60 s unless the activity is
        // live, and a task scheduled later than that would never run. The task ends its timer's
        // thread, which a live process keeps.
        final Timer timer = new Timer();
        // Runs on the Timer's own thread, not the receiver's thread. Anything it reads, such as
        // context, eventPrefs or the captured counters, must stay valid for 50 seconds.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run () {
                // Cancelling first lets the timer thread end once this single run finishes,
                // including on the early error return below.
                timer.cancel();

                //  this code will run after 50 sec and read the refreshed data
                int userRank = Event.getUserNewRank();

                // The rank stored before the refresh, compared with the refreshed rank to detect a
                // fall or a move.
                int oldRank = Event.getUserRank();

                // Group score and the target needed to unlock the chest. Only the treasure hunt
                // messages use them, but a zero score stops both kinds of event.
                int chestCoins = Event.getUserGroupScore();
                int chestCrackValue = Event.getCurrentGroupTarget();

                //  no rank and coins simply returns error
                if(userRank == 0 || chestCoins == 0) {
                    // track notif not sent due to error
                    Track.trackCounterNative("local", "not_sent", "", "", "event_others", textOrImage, "", "1", "");
                    // A zero refreshed rank or a zero group score is treated as the refresh not
                    // having produced data, so nothing is sent and the daily event count is
                    // unchanged.
                    return;
                }

                Log.d("WordTrip", "Event Notification: the new data on refresh in background is: " + userRank + " " + oldRank);

                String appName = context.getResources().getString(R.string.game_name);
                String notifName;
                String eventText;

                // Treasure hunt order is ending soon, chest reached, top 5 now, top 5 before, 70%
                // of the target, then a general call to help. For example, target 1000 and score
                // 750 at rank 8, previously rank 9, gives "co_op_nearchest".
                if(Event.getTreasureHuntEvent()) {
                    if (alarmNo == 7) {
                        notifName = "co_op_ending_soon";
                        eventText = context.getResources().getString(R.string.treasure_hunt_event_ending_soon);
                        notifType = NOTIF_EVENT_ENDING;
                    } else if (chestCoins >= chestCrackValue) {
                        notifName = "co_op_unlock";
                        eventText = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_claim);
                        notifType = NOTIF_EVENT_CHEST_UNLOCKED;
                    } else if (userRank <= 5) {
                        notifName = "co_op_podium";
                        eventText = context.getResources().getString(R.string.treasure_hunt_event_notif_podium);
                        notifType = NOTIF_EVENT_PODIUM;
                    } else if (oldRank <= 5) {
                        notifName = "co_op_fall";
                        eventText = context.getResources().getString(R.string.treasure_hunt_event_notif_near_podium);
                        notifType = NOTIF_EVENT_CLOSE_PODIUM;
                    } else if (chestCoins >= chestCrackValue * 0.7) {
                        notifName = "co_op_nearchest";
                        eventText = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_close);
                        notifType = NOTIF_EVENT_CHEST_CLOSE;
                    } else {
                        notifName = "co_op_help";
                        eventText = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_hunt);
                        notifType = NOTIF_EVENT_CHEST_HUNT;
                    }
                }
                else {
                    // Standard event order is ending soon, top 5 now, top 5 before, rank number
                    // grown since last time, rank above 10, otherwise close to overtaking. For
                    // example, rank 12 from 9 gives "event_overtake", rank 12 from 15 gives
                    // "event_default_2", and rank 8 from 9 gives "event_default_1".
                    if (alarmNo == 7) {
                        notifName = "event_ending_soon";
                        eventText = context.getResources().getString(R.string.event_ending_soon);
                        notifType = NOTIF_EVENT_ENDING;
                    } else if (userRank <= 5) {
                        notifName = "event_podium";
                        eventText = context.getResources().getString(R.string.event_notif_podium);
                        notifType = NOTIF_EVENT_PODIUM;
                    } else if (oldRank <= 5) {
                        notifName = "event_near_podium";
                        eventText = context.getResources().getString(R.string.event_notif_near_podium);
                        notifType = NOTIF_EVENT_CLOSE_PODIUM;
                    } else if (userRank > oldRank) {
                        notifName = "event_overtake";
                        eventText = context.getResources().getString(R.string.event_notif_overtake);
                        notifType = NOTIF_EVENT_OVERTAKE;
                    } else if (userRank > 10) {
                        //  anything more than 10 send notif
                        notifName = "event_default_2";
                        eventText = context.getResources().getString(R.string.event_notif_continue);
                        notifType = NOTIF_EVENT_CONTINUE;
                    } else {
                        notifName = "event_default_1";
                        eventText = context.getResources().getString(R.string.event_notif_can_overtake);
                        notifType = NOTIF_EVENT_CAN_OVERTAKE;
                    }
                }
                isLapserNotif = false;
                // skipDailyNotifTs is true, so event notifications never move the last daily
                // notification time used by handleDailyNotif. The per-day count below only changes
                // when sendNotif returns true.
                if(sendNotif(day, notifName, alarmNo, appName, eventText, eventText, notifType, true, 0, 0, 0)) {
                    int timesSent = eventTimesSent;
                    // A count from an earlier day restarts. For example, a stored 2 from
                    // yesterday, or the -1 default, becomes 0 and then 1 after this send.
                    if(eventDateSent != null && !eventDateSent.equals(dateToDayNotif)) {
                        timesSent = 0;
                    }
                    //  increase event notif count
                    timesSent += 1;
                    eventPrefs.edit().putString("date_sent", dateToDayNotif).putInt("times_sent", timesSent).apply();
                    Log.e("WordTrip", "Event Notification: sending " + notifType + " notif " + dateToDayNotif + ", times: " + timesSent);
                }
            }
        };

        // Fires once after 50 seconds. onReceive has already returned by then and saved tracking,
        // and exitApp's 60-second timer is still pending.
        timer.schedule(timerTask, 50000);
    }

    /**
     * Runs for alarm 8. It sends the "event over" message only if event data loads and the player
     * was placed on the leaderboard. It has no per-day or spacing cap of its own, and
     * NOTIF_EVENT_OVER is exempt from the daily limit in the events-variant-0 path of sendNotif.
     */
    public void handleEventEndNotif(int alarmNo, String day) {
        Log.i("WordTrip", "Handling Event End Notification");

        String appName = context.getResources().getString(R.string.game_name);
        String notifTitle = context.getResources().getString(R.string.event_notif_end);
        String eventID = "event_end";

        // Treasure hunt events use their own text and the "co_op_end" tracking name in place of
        // "event_end".
        if(Event.getTreasureHuntEvent()) {
            notifTitle = context.getResources().getString(R.string.treasure_hunt_event_notif_end);
            eventID = "co_op_end";
        }

        //  get leaderboard info
        boolean loaded = Event.load();
        if(!loaded) {
            // track notif not sent due to error
            Track.trackCounterNative("local", "not_sent", "", eventID, "event_others", textOrImage, "", "1", "");
            return;
        }

        // Players never placed on the leaderboard get no end-of-event message, and the attempt is
        // tracked as "event_others".
        if(!Event.isUserPutInLeaderboard()) {
            // track notif not sent due to error
            Track.trackCounterNative("local", "not_sent", "", eventID, "event_others", textOrImage, "", "1", "");
            return;
        }

        notifType = NOTIF_EVENT_OVER;
        isLapserNotif = false;
        sendNotif(day, eventID, alarmNo, appName, notifTitle, notifTitle, notifType, true, 0, 0, 0);
    }

    /**
     * Runs for alarms 9 and 10. It reminds the player of an unclaimed event reward and stays
     * silent once the reward is claimed. Unlike the end notification, it does not require the
     * player to be on the leaderboard.
     */
    public void handleEventExpireNotif(int alarmNo, String day) {
        Log.i("WordTrip", "Handling Event Expire Notification");
        String appName = context.getResources().getString(R.string.game_name);
        String notifTitle = context.getResources().getString(R.string.event_notif_expire);
        String eventID = "event_expire";

        if(Event.getTreasureHuntEvent()) {
            notifTitle = context.getResources().getString(R.string.treasure_hunt_event_notif_expire);
            eventID = "co_op_expire";
        }
        //  get leaderboard info
        boolean loaded = Event.load();
        if(!loaded) {
            // track notif not sent due to error
            Track.trackCounterNative("local", "not_sent", "", eventID, "event_others", textOrImage, "", "1", "");
            return;
        }

        // A claimed reward ends the reminder, and the attempt is tracked with the same
        // "event_others" reason as a load failure.
        if(Event.isEventRewardClaimed()) {
            // track notif not sent as reward is already claimed
            Track.trackCounterNative("local", "not_sent", "", eventID, "event_others", textOrImage, "", "1", "");
            return;
        }

        notifType = NOTIF_EVENT_EXPIRE;
        isLapserNotif = false;
        sendNotif(day, eventID, alarmNo, appName, notifTitle, notifTitle, notifType, true, 0, 0, 0);
    }

    /**
     * Runs for alarm 11. For a player on the leaderboard with the event channel enabled, the first
     * match wins: unclaimed reward after the event ended, the last 12 hours of the event, or a
     * delayed rank message while the event runs. If none of these sends, a VIP notification may
     * still go to eligible current players.
     */
    public void handleEarlyEveningNotification(int alarmNo, String day, boolean curPlayer, int dayOfYear){
        String eventEnd = "";
        Log.d("WordTrip", "Handling Early Evening Notification:" + alarmNo);

        long eventEndTS = Event.getEventEndTimestamp();
        // 43200 seconds before the end. A zero end timestamp makes this negative, which the
        // ending-soon test rejects through its check that the value is above 0.
        long eventEndTSMinus12 = Event.getEventEndTimestamp() - 12 * 60 * 60;
        long eventExpireTS = Event.getEventExpireTimestamp();
        long currentTS = Util.getCurrentTimestamp();


        // VIP eligibility opens this branch even for players who are not in the event.
        boolean isEligibleForVIPNotification = game.isEligibleForVipNotification();

        //   player qualified for the event OR player is eligible for vip notif irrespective of whether player qualified or not
        if((Event.load() && Event.isUserPutInLeaderboard()) || isEligibleForVIPNotification) {
            // Event data is loaded again here because the outer test may have passed through VIP
            // eligibility alone. A blocked event channel skips every event message and falls
            // through to VIP.
            if(Event.load() && Event.isUserPutInLeaderboard()) {
                if(checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_4, day, "event_notification")) {
                    //  event expiry has priority over all other
                    if(eventEndTS != 0 && eventExpireTS != 0 && currentTS > eventEndTS && currentTS < eventExpireTS && !Event.isEventRewardClaimed()) {
                        //  event is over and the reward not claimed: send expire notif
                        String appName = context.getResources().getString(R.string.game_name);
                        // Expire window example: end 1000, expire 5000, now 3000 with the reward
                        // unclaimed sends this. For treasure hunts the end text and the
                        // "co_op_end" name are used.
                        String notifTitle = context.getResources().getString(R.string.event_notif_expire_1);
                        String eventID = "event_expire";

                        if (Event.getTreasureHuntEvent()) {
                            notifTitle = context.getResources().getString(R.string.treasure_hunt_event_notif_end);
                            eventID = "co_op_end";
                        }

                        notifType = NOTIF_EVENT_EXPIRE;
                        isLapserNotif = false;
                        sendNotif(day, eventID, alarmNo, appName, notifTitle, notifTitle, notifType, true, 0, 0, 0);
                        Log.i("WordTrip", "Event Notification: event expire notification sent successfully");
                        // Returning here keeps the VIP notification from also going out on the
                        // same alarm.
                        return;
                    }
                    //  now event ending soon: within the last 12 hours of the event
                    else if(eventEndTSMinus12 > 0 && eventEndTS > 0 && currentTS > eventEndTSMinus12 && currentTS < eventEndTS) {
                        // Ending-soon example: end 100000 gives a window start of 56800, so now
                        // 60000 sends "event_ending_soon" or "co_op_ending_soon".
                        String appName = context.getResources().getString(R.string.game_name);

                        String notifTitle = context.getResources().getString(R.string.event_ending_soon_1);
                        String eventID = "event_ending_soon";

                        if (Event.getTreasureHuntEvent()) {
                            eventID = "co_op_ending_soon";
                        }

                        notifType = NOTIF_EVENT_ENDING;
                        isLapserNotif = false;
                        sendNotif(day, eventID, alarmNo, appName, notifTitle, notifTitle, notifType, true, 0, 0, 0);
                        Log.i("WordTrip", "Event Notification: event ending soon notification sent successfully");
                        return;
                    }
                    //  event is active and reward not claimed then verify if we can send notification or not
                    else if(eventEndTS != 0 && currentTS < eventEndTS && !Event.isEventRewardClaimed()){
                        //  refresh leaderboard in the background and read the result after a delay
                        Event.refreshLeaderboard();
                        // Same deferred read as in handleEventNotif. The return after scheduling
                        // means a running, unclaimed event never gets a VIP notification on this
                        // alarm, even if the delayed task later sends nothing.
                        final Timer timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Lets the timer thread end after this single run, including on
                                // the early return.
                                timer.cancel();

                                //  this code will run after 50 sec and read the refreshed data
                                int userRank = Event.getUserNewRank();

                                int oldRank = Event.getUserRank();

                                int chestCoins = Event.getUserGroupScore();
                                int chestCrackValue = Event.getCurrentGroupTarget();

                                //  no rank and coins simply returns error
                                if (userRank == 0 || chestCoins == 0) {
                                    // track notif not sent due to error
                                    Track.trackCounterNative("local", "not_sent", "", "", "event_others", textOrImage, "", "1", "");
                                    // No data after the refresh means nothing is sent. This path
                                    // keeps no per-day count of event notifications.
                                    return;
                                }
                                String appName = context.getResources().getString(R.string.game_name);
                                String notifTitle;
                                String eventID;

                                // Same choices as handleEventNotif without an ending-soon case,
                                // since that window was handled before the refresh was scheduled.
                                if (Event.getTreasureHuntEvent()) {
                                    if (chestCoins >= chestCrackValue) {
                                        eventID = "co_op_unlock";
                                        notifTitle = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_claim);
                                        notifType = NOTIF_EVENT_CHEST_UNLOCKED;
                                    } else if (userRank <= 5) {
                                        eventID = "co_op_podium";
                                        notifTitle = context.getResources().getString(R.string.treasure_hunt_event_notif_podium);
                                        notifType = NOTIF_EVENT_PODIUM;
                                    } else if (oldRank <= 5) {
                                        eventID = "co_op_fall";
                                        notifTitle = context.getResources().getString(R.string.treasure_hunt_event_notif_near_podium);
                                        notifType = NOTIF_EVENT_CLOSE_PODIUM;
                                    } else if (chestCoins >= chestCrackValue * 0.7) {
                                        eventID = "co_op_nearchest";
                                        notifTitle = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_close);
                                        notifType = NOTIF_EVENT_CHEST_CLOSE;
                                    } else {
                                        eventID = "co_op_help";
                                        notifTitle = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_hunt);
                                        notifType = NOTIF_EVENT_CHEST_HUNT;
                                    }
                                } else {
                                    if (userRank <= 5) {
                                        eventID = "event_podium";
                                        notifTitle = context.getResources().getString(R.string.event_notif_podium);
                                        notifType = NOTIF_EVENT_PODIUM;
                                    } else if (oldRank <= 5) {
                                        eventID = "event_near_podium";
                                        notifTitle = context.getResources().getString(R.string.event_notif_near_podium);
                                        notifType = NOTIF_EVENT_CLOSE_PODIUM;
                                    } else if (userRank > oldRank) {
                                        eventID = "event_overtake";
                                        notifTitle = context.getResources().getString(R.string.event_notif_overtake);
                                        notifType = NOTIF_EVENT_OVERTAKE;
                                    } else if (userRank > 10) {
                                        //  anything more than 10 send notif
                                        eventID = "event_default_2";
                                        notifTitle = context.getResources().getString(R.string.event_notif_continue);
                                        notifType = NOTIF_EVENT_CONTINUE;
                                    } else {
                                        eventID = "event_default_1";
                                        notifTitle = context.getResources().getString(R.string.event_notif_can_overtake);
                                        notifType = NOTIF_EVENT_CAN_OVERTAKE;
                                    }
                                }

                                isLapserNotif = false;
                                // The return value is ignored, so a blocked send here is recorded
                                // only by sendNotif's own tracking.
                                sendNotif(day, eventID, alarmNo, appName, notifTitle, notifTitle, notifType, true, 0, 0, 0);
                                Log.i("WordTrip", "Event Notification: event notification sent successfully");
                            }
                        };
                        timer.schedule(timerTask, 50000);
                        return;
                    }
                }
            }

            // Subscription state: 2 selects the "vip_s_" names, and any other value selects
            // "vip_ns_".
            int vipSubType = game.getIsSubscriptionActive();
            boolean isNsubcontentviewed = game.getIsWeeksContentViewed();

            //send vip notif if player is eligible whether or not player qualified for event
            //only curr players will receive vip notif
            if (isEligibleForVIPNotification && curPlayer) {
                String appName = context.getResources().getString(R.string.game_name);
                String message = context.getResources().getString(R.string.vip_notification_generic);
                eventEnd = "vip_ns_";
                // For example, state 2 with index 1 gives the name "vip_s_1".
                if (vipSubType == 2) {
                    eventEnd = "vip_s_";
                }
                // The stored index alternates between 0 and 1 when the player logged in yesterday,
                // so a stored 0 becomes 1 and a stored 1 becomes 0. Content already viewed forces
                // index 2. getVipPuzzleNotif applies the same alternation to pick its images.
                int notifIndexToSend = game.getVipNotifIndexToSend();
                if (lastLogin == dayOfYear - 1) //alternate the notif index if player logged in yesterday
                {
                    notifIndexToSend += 1;
                    notifIndexToSend %= 2;
                }
                if (isNsubcontentviewed) {
                    notifIndexToSend = 2;
                }
                eventEnd += notifIndexToSend;
                notifType = NOTIF_VIP;

                isLapserNotif = false;
                sendNotif(day, eventEnd, alarmNo, appName, message, message, notifType, true, 0, 0, 0);
                Log.i("WordTrip", "Vip Notification: sent successfully");
            }
        }
        else {
            // track notif not sent as player is not in the event
            Track.trackCounterNative("local", "not_sent", Event.load() + "", Event.isUserPutInLeaderboard() + "", "", "", "", "1", "");
        }
    }

    /**
     * Runs for alarm 2. Events variant 1 hands the alarm to the daily schedule. Any other variant
     * sends, in order of preference, a spelling bee puzzle, a daily quest reminder, a spins
     * reminder or a general brain workout.
     */
    public void handleLateEveningNotification(int alarmNo, String day, boolean curPlayer, int dayOfYear){
        Log.d("WordTrip", "Handling Late Evening Notification:" + alarmNo);
        //notifications variant
        int notifVariant = game.getEventsNotifVariant();
        //variants other than 1 = general/daily-quest notifications
        if (notifVariant != 1) {

            // The "0" default can never equal a "dd/MM/yyyy" date, so a missing key counts as not
            // sent today.
            SharedPreferences specPrefs = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
            String specDateSent = specPrefs.getString("date_sent", "0");

            //  get date with alarm
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
            String dateToDaySpec = sdf1.format(calendar.getTime());

            String appName = context.getResources().getString(R.string.game_name);
            String notifTitle = context.getResources().getString(R.string.daily_quest_expire);
            String notifName;
            notifType = NOTIF_DAILY_QUEST;
            int numSpins = game.getNumSpinsAvailable();
            // Seconds since the spelling bee puzzle time. The window is 0 to 172800 seconds, two
            // days. A puzzle time in the future gives a negative value and no bee.
            long spellingbeeLastPuzzle = Util.getCurrentTimestamp() - game.getSpellingBeePuzzleToPlay();
            boolean showBee = spellingbeeLastPuzzle < (2 * 24 * 60 * 60) && spellingbeeLastPuzzle >= 0;  //  spelling bee is true

            // The channel check comes last, so a blocked daily puzzle channel is only tracked when
            // every other bee condition already holds.
            if(game.getShouldShowDailyBSpellingBeeNotif() && showBee && specDateSent != null && !specDateSent.equals(dateToDaySpec)
                    && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_3, day, "daily_puzzle") && curPlayer) {
                // daily puzzle notification - spelling bee
                notifName = "daily_puzzle";
                notifTitle = context.getResources().getString(R.string.spelling_bee_generic);
                notifType = NOTIF_SPELLING_BEE;
            } else {
                // A daily quest reminder is sent if the quest is not completed, or the player is
                // lapsed, or the player has not logged in today. For example, a completed quest
                // for a current player who logged in today falls through to spins or the brain
                // workout.
                boolean shouldShowDailyQuestNotif = quests.getShouldShowDailyQuestNotif();
                boolean dq = quests.getIsDailyQuestCompleted();

                //  send daily quest notifications if it is not completed yet
                if(shouldShowDailyQuestNotif && (!dq || !curPlayer || lastLogin != dayOfYear)
                        && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_2, day, "daily_quest_notif")) {
                    notifName = "daily_quest_notif";
                } else if (numSpins > 0) {
                    //  Spin
                    notifName = "spin";
                    notifTitle = context.getResources().getString(R.string.feeling_lucky_full);
                    notifType = NOTIF_SPINNER;
                } else {
                    //  Brain
                    notifName = "brain_db";
                    notifTitle = context.getResources().getString(R.string.general_brain_workout);
                    notifType = NOTIF_GENERAL_DAILY_BONUS_CALENDAR;
                }
            }

            // Every choice here is a non-lapser notification, and the last daily notification time
            // is left alone.
            isLapserNotif = false;
            sendNotif(day, notifName, alarmNo, appName, notifTitle, notifTitle, notifType, true, 0, 0, 0);
        } else {
            // variant 1
            handleDailyNotif(alarmNo);
        }
    }

    /**
     * Runs for alarm 5. Older installs are filtered out unless they are current players on variant
     * 1. The alarm then sends the spelling bee puzzle if it is fresh and not sent today, and
     * otherwise the daily quest reminder once the quest is unlocked.
     */
    public void handleDailyQuestNotif(int alarmNo, String day, boolean curPlayer) {
        Log.i("WordTrip", "Handling Daily Quest Notification:" + alarmNo);
        //notifications variant
        int notifVariant = game.getEventsNotifVariant();
        long ts = Util.getCurrentTimestamp();
        // Seconds since install, compared with 691200 (eight days) below. For example, an install
        // ten days old on variant 1 is still served as a current player, but not on variant 2 or
        // once lapsed.
        long timeSinceInstall = ts - game.getGameInstallTimeStamp();
        //nothing is sent to players who installed the game more than 8 days ago, unless current players on variant 1
        boolean excludeLapsers = timeSinceInstall > (8 * 24 * 60 * 60) && (!curPlayer || notifVariant != 1);
        if (excludeLapsers) {
            // track notif not sent for lapser
            Track.trackCounterNative("local", "not_sent", day, "dq_alarm_lapser", alarmNo + "", notifVariant + "", "", "0", "");
            return;
        }

        SharedPreferences specPrefs = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
        String specDateSent = specPrefs.getString("date_sent", "0");

        //  get date with alarm
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        String dateToDaySpec = sdf1.format(calendar.getTime());

        String appName = context.getResources().getString(R.string.game_name);
        String notifName;
        String notifTitle = context.getResources().getString(R.string.daily_quest_expire);
        notifType = NOTIF_DAILY_QUEST;

        // The bee window here is one day (86400 seconds), half of the two-day window used by the
        // late evening alarm.
        long spellingbeeLastPuzzle = Util.getCurrentTimestamp() - game.getSpellingBeePuzzleToPlay();
        boolean showBee = spellingbeeLastPuzzle < (1 * 24 * 60 * 60) && spellingbeeLastPuzzle >= 0;  //  spelling bee is true

        //  send spelling bee if not sent today and it is cur player
        if(game.getShouldShowDailyBSpellingBeeNotif() && showBee && specDateSent != null && !specDateSent.equals(dateToDaySpec)
                && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_3, day, "daily_puzzle") && curPlayer) {
            notifTitle = context.getResources().getString(R.string.spelling_bee_generic);
            notifType = NOTIF_SPELLING_BEE;
            notifName = "daily_puzzle";
        }
        else {
            //  only if the daily quest is unlocked
            long unlockTime = quests.getDailyQuestUnlockTime();
            // Before the quest unlocks, the alarm ends silently, without tracking and without
            // trying another kind of notification.
            if(ts < unlockTime) {
                return;
            }
            notifName = "daily_quest_notif";
        }

        isLapserNotif = false;
        sendNotif(day, notifName, alarmNo, appName, notifTitle, notifTitle, notifType, true, 0, 0, 0);
    }

    // notification for the jigsaw single event
    public void handleSingleEventJigsawNotification(int alarmNo, String day) {
        // only notify if the jigsaw notification should be set
        boolean send = SingleEvent.load() && SingleEvent.shouldSetJigsawNotification();
        // send is false when event data fails to load or the event says no jigsaw notification
        // should be set, and then nothing is sent or tracked.
        if(send) {
            String appName = context.getResources().getString(R.string.game_name);
            String eventID = "";
            String message = "";
            // check how many jigsaw pieces needed
            SingleEvent.load();
            // The count is read after a second load. The remaining pieces are measured against a
            // total of 30.
            int numJigsawPiecesCollected = SingleEvent.getNumJigsawPiecesCollected();
            int remainingPiecesNeeded = 30 - numJigsawPiecesCollected;
            //  10 or fewer pieces remaining: tell how many more pieces are needed
            if(remainingPiecesNeeded <= 10) {
                // Ten or fewer pieces left gives the countdown text. For example, 25 collected
                // leaves 5, so "%NUM%" becomes 5 and "%X%" becomes "s", while 29 collected leaves
                // 1 and "%X%" is removed.
                message = context.getResources().getString(R.string.jigsaw_event_progress1);
                String s = "";
                message = message.replace("%NUM%", remainingPiecesNeeded + "");
                if(remainingPiecesNeeded > 1) {
                    s = "s";
                }
                message = message.replace("%X%", s);
                eventID = "jigsaw_notif1";
                notifType = NOTIF_JIGSAW_PROGRESS1;
                Log.i("WordTrip", "Jigsaw Notification: Start/About Start notification sent successfully");
            }
            else {
                // More than ten pieces left, for example 12 collected with 18 to go, gives the
                // general progress text with no numbers filled in.
                message = context.getResources().getString(R.string.jigsaw_event_progress2);
                eventID = "jigsaw_notif2";
                notifType = NOTIF_JIGSAW_PROGRESS2;
                Log.i("WordTrip", "Jigsaw Notification: Start/About Start notification sent successfully");
            }

            isLapserNotif = false;
            // Both jigsaw types go to channel 4 and are tracked as "text" in the non-zero
            // events-variant path of sendNotif.
            sendNotif(day, eventID, alarmNo, appName, message, message, notifType, true, 0, 0, 0);
        }
    }

    /**
     * Handles any alarm number without its own handler, plus alarm 2 for events variant 1. It
     * rebuilds the current or lapsed day label and applies the hour window and a 12-hour spacing.
     * It then picks content from the daily bonus state for current players, or from a day-by-day
     * schedule for lapsed players. It is the only caller that lets sendNotif update the last daily
     * notification time.
     */
    public void handleDailyNotif(int alarmNo){
        Log.i("WordTrip", "Handling Daily Notification: " + alarmNo);
        int consecutiveLogins = game.getConsecutiveLogins();
        // This variant controls the floating notification on older devices: 0 turns it off, 2 and
        // 3 add a close button, and 3 also shows it on lapsed day 3.
        int notifsVariant = game.getPersistentNotifsVariant();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        String dateNow = sdf.format(calendar.getTime());

        int dayOfYear = Util.getDayOfYear();

        long lastDailyNotif = flags.getLastDailyNotif();
        long lastSenderNotif = flags.getLastSenderNotif();
        long ts = Util.getCurrentTimestamp();
        // Read once up front and used only when deciding whether to start the floating
        // notification service.
        boolean canDrawOverlays = canDrawOverlayViews(context);
        int eventsNotifVariant = game.getEventsNotifVariant();
        long gameInstallTimeStamp = game.getGameInstallTimeStamp();
        isRuxEligible = game.getIsEligibleForRux();

        // Same arithmetic as onReceive, using the lastLogin field that onReceive stored.
        int lapsedDays = dayOfYear - lastLogin - 1;
        if(lapsedDays < 0){
            lapsedDays = lapsedDays + 365;
        }

        boolean curPlayer = true;
        //Note: if flags were reset: when lastLogin = 0, dont treat as current player
        //Note: if last_login is greater than current (while dayOfYear turnsover to start), its an old player
        if(!(lastLogin !=0 && lastLogin != dayOfYear && lastLogin != (dayOfYear - 1) && lapsedDays != 0)){
            // Current when lastLogin is unrecorded, today, yesterday, or when the wrapped gap is
            // zero. For example, lastLogin 365 on day 1 gives a gap of 0, so the player counts as
            // current.
            curPlayer = true;
        }
        else{
            curPlayer=false;
        }
        // After this decrement the comparison means "logged in yesterday". For example, on day 150
        // with lastLogin 149 a stored 4 logins becomes 5.
        dayOfYear = dayOfYear - 1;
        if(lastLogin == dayOfYear) //increase consecutive logins if just logged in
        {
            consecutiveLogins += 1;
        }

        if(inTestMode){
            lapsedDays = testDays;
            consecutiveLogins = testDays;
            curPlayer = testCurPlayer;
        }

        // daysToSend reaches sendNotif as its last argument and then getRuxNotif, which picks
        // artwork by lapsed day.
        String day;
        int daysToSend;
        if(curPlayer){
            day = "C" + consecutiveLogins;
            daysToSend = consecutiveLogins;
        }
        else{
            day = "L" + lapsedDays;
            daysToSend = lapsedDays;
        }
        setTrackDayValue(day);
        Analytics.alarmEventFor(day, "" + alarmNo);

        //true if a notif was sent recently but this daily bonus alarm is still allowed
        boolean sentRecently = false;
        // Test mode skips both the hour window and the spacing check below.
        if(!inTestMode)
        {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Same 7:00–22:59 window as onReceive. This path counts its rejection under the
            // rebuilt day label.
            if(hour >= 23 || hour < 7){
                Track.trackCounterNative("local", "not_sent", day, "early_or_late", alarmNo + "", lastDailyNotif + "", lastSenderNotif + "", "0", "");
                Analytics.notifNotSentEventFor(day, alarmNo + "", "early_or_late");
                return;
            }

            //check 12 hrs since the last daily notif for players installed more than 2 days ago
            if(eventsNotifVariant == 1 && (ts - gameInstallTimeStamp) > (48 * 60 * 60) && (ts - lastDailyNotif) < (12 * 60 * 60)) {
                // Within 12 hours of the last daily notification, on events variant 1, for
                // installs older than 48 hours. The one exception is a player on their first
                // consecutive login, with alarm number 2, whose last sender notification was at
                // least 72 hours ago. For example, a notification six hours ago with 3 consecutive
                // logins stops here.
                if(!(consecutiveLogins == 1 && alarmNo == NOTIF_DAILY_BONUS && (ts - lastSenderNotif) >= (72 * 60 * 60))){
                    Track.trackCounterNative("local", "not_sent", day, "sent_recently", alarmNo + "", lastDailyNotif + "", lastSenderNotif + "", "0", "");
                    Analytics.notifNotSentEventFor(day, alarmNo + "", "sent_recently");
                    return;
                }
                // Set only for that exception. The branches below still reject it unless they
                // reach the first-days spin message.
                sentRecently = true;
            }
        }

        // Defaults for the daily bonus message, used if no branch below replaces them.
        String randomKey = "";
        String title = context.getResources().getString(R.string.game_name);
        String message = context.getResources().getString(R.string.daily_bonus);
        String longMessage = context.getResources().getString(R.string.daily_bonus_full);
        notifType = NOTIF_DAILY_BONUS;
        // The reward day is passed on as dbDay, so the calendar layout shows the matching day.
        int day_bonus = game.getNextDailyRewardDay();
        int daysRemaining = 0;
        //true if the floating notif should be shown on older devices
        boolean showFloatingNotif = false;
        if(curPlayer) {     //player logins daily

            // Current players get the general path unless all three hold: installed within 48
            // hours or on their first consecutive login, alarm number 2, and events variant 1. In
            // that case they get the plain spins message.
            if(((ts - gameInstallTimeStamp) > (48 * 60 * 60) && consecutiveLogins != 1) || alarmNo != NOTIF_DAILY_BONUS || eventsNotifVariant != 1) {
                //  can't send anything so return
                if(eventsNotifVariant == 1 && sentRecently) {
                    // A sentRecently exception that reaches the general path is dropped here.
                    Track.trackCounterNative("local", "not_sent", day, "sent_recently", alarmNo + "", lastDailyNotif + "", lastSenderNotif + "", "0", "");
                    Analytics.notifNotSentEventFor(day, alarmNo + "", "sent_recently");
                    return;
                }

                int numSpins = game.getNumSpinsAvailable();

                // This test holds when calendar notifications are enabled and the next claim time
                // has passed. A claim time of 0 always counts as passed and gives the spinner
                // message, and any other time gives the calendar message showing the reward day.
                if(game.shouldShowDailyBonusCalendarNotif() && (!game.shouldShowDailyBonusCalendarNotif() || (ts - game.getNextdailyClaimTime()) >= 0)) {
                    //daily bonus is due
                    if (game.getNextdailyClaimTime() == 0) {
                        //send spinner message
                        randomKey = "spin_db";
                        longMessage = context.getResources().getString(R.string.spins_ready_full);
                        notifType = NOTIF_SPINNER;
                    } else {
                        //daily bonus calendar message
                        randomKey = "bonus_db";
                        longMessage = context.getResources().getString(R.string.daily_bonus_generic);
                        notifType = NOTIF_DAILY_BONUS_CALENDAR;
                        daysRemaining = day_bonus;
                    }
                }
                else if(!game.shouldShowDailyBonusCalendarNotif() || (ts - game.getNextdailyClaimTime()) >= 0 || day_bonus <= 1) {
                    // Reached when calendar notifications are off, or when the bonus is not due
                    // and the next reward day is 1 or less. The player gets spins if any are left,
                    // and otherwise the brain workout.
                    if(numSpins > 0){
                        randomKey = "spin_db";
                        longMessage = context.getResources().getString(R.string.spins_ready_full);
                        notifType = NOTIF_SPINNER;
                    }
                    else{
                        //  general workout
                        randomKey = "brain_db";
                        longMessage = context.getResources().getString(R.string.general_brain_workout);
                        notifType = NOTIF_GENERAL_DAILY_BONUS_CALENDAR;
                    }
                }
                else{
                    //daily bonus calendar not yet due
                    SharedPreferences specPrefs = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
                    String specDateSent = specPrefs.getString("date_sent", "0");

                    long spellingbeeLastPuzzle = Util.getCurrentTimestamp() - game.getSpellingBeePuzzleToPlay();
                    boolean showBee = spellingbeeLastPuzzle < (2 * 24 * 60 * 60) && spellingbeeLastPuzzle >= 0;  //  spelling bee is true

                    // Unlike the other bee checks, this one does not test curPlayer, because only
                    // current players reach this branch.
                    if(game.getShouldShowDailyBSpellingBeeNotif() && showBee && specDateSent != null && !specDateSent.equals(dateNow)
                            && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_3, day, "daily_puzzle")) {
                        randomKey = "daily_puzzle";
                        longMessage = context.getResources().getString(R.string.spelling_bee_generic);
                        notifType = NOTIF_SPELLING_BEE;
                    }
                    else if (numSpins > 0) {
                        randomKey = "spin_db";
                        longMessage = context.getResources().getString(R.string.spins_ready_full);
                        notifType = NOTIF_SPINNER;
                    } else {
                        //  general workout
                        randomKey = "brain_db";
                        longMessage = context.getResources().getString(R.string.general_brain_workout);
                        notifType = NOTIF_GENERAL_DAILY_BONUS_CALENDAR;
                    }
                    daysRemaining = day_bonus;
                }

                isLapserNotif = false;
                // The short text equals the long text for every current-player choice.
                message = longMessage;
            }
            else {
                longMessage = context.getResources().getString(R.string.spins_ready_full);
                notifType = NOTIF_SPINNER;
                randomKey = "spin";
                isLapserNotif = false;
                message = longMessage;
            }
        }
        else {              //lapsed day
            // lapsedDays was already made non-negative above, so a negative value here can only
            // come from testDays.
            if(lapsedDays < 0) {
                lapsedDays += 365;      //adding a year if lapsing days is being calculated few days before yearly reset
                day = "L" + lapsedDays;     //track for actual lapsed days
                setTrackDayValue(day);
            }

            // Lapsed players never use the sentRecently exception. A recent daily notification
            // always stops them here.
            if(eventsNotifVariant == 1 && sentRecently) {
                Track.trackCounterNative("local", "not_sent", day, "sent_recently", alarmNo + "", lastDailyNotif + "", lastSenderNotif + "", "0", "");
                Analytics.notifNotSentEventFor(day, alarmNo + "", "sent_recently");
                return;
            }

            Log.i("WordTrip", "Lapsed Days:" + lapsedDays);

            boolean currLap = lapsedDays < 27;     //fixed schedule for the first 27 days, then every 7 days
            // Eligible players who still have puzzles left follow the alternate schedule. All
            // others use the standard lapsed schedule further down.
            if(isRuxEligible && game.getPuzCompleted() < game.getTotalPuzzles()) {
                if (!currLap) {
                    // From day 27 on, a notification is sent only when (lapsedDays - 27) % 14 is 0
                    // or 7, which gives days 27, 34, 41 and so on. For example, day 34 gives 7 and
                    // sends, while day 30 gives 3 and is tracked as "no_match".
                    int lapser = (lapsedDays - 27) % 14;
                    if (lapser != 0 && lapser != 7) {
                        Track.trackCounterNative("local", "not_sent", day, "no_match", alarmNo + "", "", "", "0", "");
                        Analytics.notifNotSentEventFor(day, alarmNo + "", "no_match");
                        return;
                    }
                    if (game.getPuzCompleted() >= game.getTotalPuzzles()) {
                        return;
                    }
                    randomKey = "rux";
                    longMessage = context.getResources().getString(R.string.letter_revealed_full);
                    message = context.getResources().getString(R.string.notif_hint);
                    notifType = NOTIF_RUX_LAPSER;
                } else {
                    // Days 1 to 6 each have their own message, and days 7–14 and 22–25 share
                    // "rux_5". Days 15–21 and day 26 reach the default and are tracked as "other".
                    switch (lapsedDays) {
                        case 1:
                            randomKey = "new_hint";
                            longMessage = context.getResources().getString(R.string.letter_revealed_full);
                            message = context.getResources().getString(R.string.notif_hint);
                            notifType = NOTIF_LETTER_HINT;
                            showFloatingNotif = true;
                            break;
                        case 2:
                            randomKey = "new_answer";
                            longMessage = context.getResources().getString(R.string.word_reveal_rux_text);
                            // "%TEXT%" becomes the current answer word in both texts.
                            // getRuxWordNotif later colors the word, assuming a single "%TEXT%" in
                            // the template.
                            longMessage = longMessage.replace("%TEXT%", game.getAnsWord());
                            message = context.getResources().getString(R.string.word_reveal_rux_text_small);
                            message = message.replace("%TEXT%", game.getAnsWord());
                            notifType = NOTIF_RUX_WORD_REVEAL;
                            break;
                        case 3:
                            randomKey = "rux_1";
                            longMessage = context.getResources().getString(R.string.rux_stuck_on_puzzle);
                            message = context.getResources().getString(R.string.rux_stuck_on_puzzle);
                            notifType = NOTIF_RUX_LAPSER;
                            break;
                        case 4:
                            randomKey = "rux_2";
                            longMessage = context.getResources().getString(R.string.rux_missed_you);
                            message = context.getResources().getString(R.string.rux_missed_you);
                            notifType = NOTIF_RUX_LAPSER;
                            break;
                        case 5:
                            randomKey = "rux_3";
                            longMessage = context.getResources().getString(R.string.rux_need_coins);
                            message = context.getResources().getString(R.string.rux_need_coins);
                            notifType = NOTIF_RUX_LAPSER;
                            break;
                        case 6:
                            randomKey = "rux_4";
                            longMessage = context.getResources().getString(R.string.rux_special_gift);
                            message = context.getResources().getString(R.string.rux_special_gift);
                            notifType = NOTIF_RUX_LAPSER;
                            break;
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                            randomKey = "rux_5";
                            longMessage = context.getResources().getString(R.string.rux_this_gift);
                            message = context.getResources().getString(R.string.rux_this_gift);
                            notifType = NOTIF_RUX_LAPSER;
                            break;
                        default:
                            Track.trackCounterNative("local", "not_sent", day, "other", alarmNo + "", lastDailyNotif + "", consecutiveLogins + "", "1", "");
                            Analytics.notifNotSentEventFor(day, alarmNo + "", "other");
                            return;
                    }
                }
            }
            else {
                // Standard schedule for days 1–26. Each listed day maps to one message, and the
                // unlisted days 15–21 and 26 are tracked as "other". For example, day 5 sends the
                // current-country message, and day 9 sends the spins message.
                if (currLap) {
                    switch (lapsedDays) {
                        case 1:
                        case 6:
                        case 23:
                            // The hint-type days end silently, with no tracking, once every puzzle
                            // is complete. The bonus and spin days 3, 4, 8, 9, 11 and 22 still
                            // send.
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            randomKey = "hint";
                            longMessage = context.getResources().getString(R.string.letter_revealed_full);
                            message = context.getResources().getString(R.string.notif_hint);
                            notifType = NOTIF_LETTER_HINT;
                            showFloatingNotif = true;
                            break;
                        case 2:
                        case 24:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            randomKey = "hint";
                            message = context.getResources().getString(R.string.letter_revealed_1_full);
                            longMessage = message;
                            notifType = NOTIF_LETTER_HINT;
                            break;
                        case 3:
                            // Only variant 3 shows the floating notification on day 3, and it
                            // shows it with the daily bonus text.
                            if(notifsVariant == 3){
                                FloatingNotifService.setShouldShowDailyBonusText(true);
                                showFloatingNotif = true;
                            }
                            randomKey = "bonus";
                            longMessage = context.getResources().getString(R.string.daily_bonus_full);
                            message = context.getResources().getString(R.string.daily_bonus);
                            notifType = NOTIF_DAILY_BONUS;
                            break;
                        case 8:
                            randomKey = "bonus";
                            longMessage = context.getResources().getString(R.string.daily_bonus_full);
                            message = context.getResources().getString(R.string.daily_bonus);
                            notifType = NOTIF_DAILY_BONUS;
                            break;
                        case 4:
                        case 9:
                        case 22:
                            randomKey = "spin";
                            message = context.getResources().getString(R.string.feeling_lucky_full);
                            longMessage = message;
                            notifType = NOTIF_SPINNER;
                            break;
                        case 5:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            // If filling in the country throws, the long text stays as the raw
                            // template and the short text stays the daily bonus default, while the
                            // type is still the country type.
                            try{
                                longMessage = context.getResources().getString(R.string.finish_trip_full);
                                longMessage = longMessage.replace("%TEXT%", game.getCurCountry());
                                message = longMessage;
                            } catch (Exception e) {
                                Log.e("WordTrip", "Exception", e);
                            }
                            notifType = NOTIF_COUNTRY;
                            randomKey = "country";
                            break;
                        case 7:
                        case 13:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            randomKey = "answer";
                            message = context.getResources().getString(R.string.compass_full).replace("%TEXT%", game.getAnsWord());
                            longMessage = message;
                            notifType = NOTIF_WORD_HINT;
                            break;
                        case 10:
                        case 14:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            randomKey = "brain";
                            message = context.getResources().getString(R.string.brain_workout_full);
                            longMessage = message;
                            notifType = NOTIF_PUZZLE_PREVIEW;
                            break;
                        case 11:
                            randomKey = "bonus";
                            longMessage = context.getResources().getString(R.string.daily_bonus_full);
                            message = context.getResources().getString(R.string.daily_bonus_reward);
                            notifType = NOTIF_DAILY_BONUS;
                            break;
                        case 12:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            randomKey = "hint";
                            longMessage = context.getResources().getString(R.string.letter_revealed_2_full);
                            message = context.getResources().getString(R.string.notif_hint);
                            notifType = NOTIF_LETTER_HINT;
                            break;
                        case 25:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            randomKey="new_puzzles";
                            message=context.getResources().getString(R.string.new_puzzles);
                            longMessage=context.getResources().getString(R.string.new_puzzles_full);
                            notifType=NOTIF_PUZZLE_PREVIEW;
                            break;
                        default:
                            Track.trackCounterNative("local", "not_sent", day, "other", alarmNo + "", lastDailyNotif + "", consecutiveLogins + "", "1", "");
                            Analytics.notifNotSentEventFor(day, alarmNo + "", "other");
                            return;
                    }
                } else {
                    // Beyond day 26: offset 0 sends spins on days 27, 41, 55 and so on, and offset
                    // 7 sends a hint on days 34, 48 and so on. Other days are tracked as
                    // "no_match".
                    int lapser = (lapsedDays - 27) % 14;
                    switch(lapser)
                    {
                        case 0:
                            randomKey="spin";
                            message=context.getResources().getString(R.string.spins_ready_full);
                            longMessage=message;
                            notifType=NOTIF_SPINNER;
                            break;
                        case 7:
                            if(game.getPuzCompleted() >= game.getTotalPuzzles()){
                                return;
                            }
                            randomKey="hint";
                            longMessage=context.getResources().getString(R.string.letter_revealed_full);
                            message=context.getResources().getString(R.string.notif_hint);
                            notifType=NOTIF_LETTER_HINT;
                            break;
                        default:
                            Track.trackCounterNative("local", "not_sent", day, "no_match", alarmNo + "", "", "", "0", "");
                            Analytics.notifNotSentEventFor(day, alarmNo + "", "no_match");
                            return;
                    }
                }
            }

            // Marks every lapsed-player notification for channel 2, whatever its type.
            isLapserNotif = true;

        }

        // Floating-notification handling is limited to devices older than API 26. Showing starts
        // FloatingNotifService, and every other choice stops both the floating and the persistent
        // notification services.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (showFloatingNotif) {
                // Starts only when the variant is non-zero, overlays are allowed, and the activity
                // is not live or is paused.
                if (notifsVariant != 0 && canDrawOverlays && (!appLive || appPaused)) {
                    Log.i("WordTrip", "app not in foreground , so starting the service again");
                    if (notifsVariant == 2 || notifsVariant == 3) {
                        FloatingNotifService.setShouldAddChatHeadCloseButton(true);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                        context.startForegroundService(new Intent(context, FloatingNotifService.class));
                    } else {
                        context.startService(new Intent(context, FloatingNotifService.class));
                    }
                    Track.trackCounterNative("local", "sent", day, "hint", "", "floating_notif", "", "1", "");
                }
            }
            else {
                Intent serviceIntent = new Intent(context, FloatingNotifService.class);
                context.stopService(serviceIntent);

                Intent serviceIntent1 = new Intent(context, PersistentNotifService.class);
                context.stopService(serviceIntent1);
            }
        }

        // skipDailyNotifTs is false, so a successful send here resets the 12-hour spacing for the
        // next daily alarm.
        sendNotif(day, randomKey, alarmNo, title, message, longMessage, notifType, false, day_bonus, daysRemaining, daysToSend);
    }

    /**
     * Sends the notification if all checks pass and tracks the result.
     * @param gameName notification name used for tracking
     * @param alarmType alarm number that triggered the notification
     * @param skipDailyNotifTs if true, the last daily notif timestamp is not updated
     */

    private boolean sendNotif(String day, String gameName, int alarmType, String title, String description, String longDesc, int type, boolean skipDailyNotifTs, int dbDay, int daysremaining, int lapsedDays)
    {
        // Events variant 0 runs the stricter path. It keeps a per-day flag for the daily bonus,
        // lets only event and first-day bonus notifications through during an active event, and
        // holds event notifications until today's bonus flag is set. Both paths return true only
        // after the notification was posted, and dbDay, daysremaining and lapsedDays are passed on
        // to the builders.
        if(game.getEventsNotifVariant() == 0) {
            SharedPreferences calSpecPrefs = context.getSharedPreferences("calanderPrefs", Context.MODE_PRIVATE);
            boolean calSent = calSpecPrefs.getBoolean("calander_sent", false);
            String calDateSent = calSpecPrefs.getString("date_sent", "01/01/2000");

            SharedPreferences specPrefs = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
            int timesSent = specPrefs.getInt("notif_sent", 0);
            String specDateSent = specPrefs.getString("date_sent", "01/01/2000");

            //  get date with alarm
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
            String dateToDay = sdf2.format(calendar.getTime());

            //  calendar sent flag only holds for the day it was set
            if (calDateSent != null && !calDateSent.equals(dateToDay)) {
                // The calendar flag only counts for the day it was written. Today's date is
                // written back at once, so even an attempt that ends up unsent stamps today.
                calSent = false;
            }

            calSpecPrefs.edit().putString("date_sent", dateToDay).putBoolean("calander_sent", calSent).apply();

            //send only if testing mode ON or app is in background
            if (!inTestMode && appLive && !appPaused) {
                // With the game in the foreground nothing is posted, unless test mode is on.
                Track.trackCounterNative("local", "not_sent", day, gameName, "app_open", textOrImage, "", "1", "");
                return false;
            }

            // bonusNotifSent means this notification is of a bonus or spinner type, not that one
            // was sent before.
            int[] notifBDSSent = {NOTIF_DAILY_BONUS, NOTIF_SPINNER};
            boolean bonusNotifSent = false;
            for (int i = 0; i < notifBDSSent.length; i++) {
                if (type == notifBDSSent[i]) {
                    bonusNotifSent = true;
                    break;
                }
            }

            boolean calendarNotif = (type == NOTIF_DAILY_BONUS_CALENDAR);
            // Event expire and event over types are exempt from the daily limit and from the
            // active-event filter below.
            boolean eventNotifLimit = (type == NOTIF_EVENT_EXPIRE || type == NOTIF_EVENT_OVER);

            //  daily limit does not apply to event expire/over notifs
            if (isDailyNotifLimitReached() && !eventNotifLimit) {
                Track.trackCounterNative("local", "not_sent", day, gameName, "limit_reached", textOrImage, "", "1", "");
                return false;
            }

            //  spelling bee notif only once per day
            int newTimesSent = timesSent;
            if (type == NOTIF_SPELLING_BEE) {
                // The spelling bee is limited to once a day by its own date. A second bee on the
                // same day returns false without tracking.
                if (specDateSent != null && specDateSent.equals(dateToDay)) {
                    return false;
                }
                // The stored counter cycles 0, 1, 2, 3, 0, so a stored 3 becomes 0. It is only
                // written after a successful post.
                newTimesSent = (timesSent + 1) % 4;
            }

            boolean eventNotifSent = false;
            //  filter 3. event is currently active: only event and daily bonus notifs are allowed
            if (Event.load() && Event.isUserPutInLeaderboard()) {
                // The event end time is stored in seconds and compared in milliseconds here.
                long eventEndTS = Event.getEventEndTimestamp() * 1000L;
                if (eventEndTS != 0 && Util.getCurrentTimestampMs() < eventEndTS) {
                    // eventNotifSent means this notification is one of these in-event types. It
                    // later decides whether lastEventNotif is updated.
                    int[] eventNotifTypes = {NOTIF_EVENT_CAN_OVERTAKE, NOTIF_EVENT_CLOSE_PODIUM, NOTIF_EVENT_OVERTAKE,
                            NOTIF_EVENT_PODIUM, NOTIF_EVENT_CONTINUE, NOTIF_EVENT_ENDING, NOTIF_EVENT_CHEST_UNLOCKED,
                            NOTIF_EVENT_CHEST_CLOSE, NOTIF_EVENT_CHEST_HUNT};
                    for (int i = 0; i < eventNotifTypes.length; i++) {
                        if (type == eventNotifTypes[i]) {
                            eventNotifSent = true;
                            break;
                        }
                    }

                    boolean dbcFirstDay = (game.getDBCVariant() == 0 || game.getNextDailyRewardDay() == 1);

                    // While the event runs, the only types let through are expire or over,
                    // in-event types, the calendar type, and bonus or spinner types on the first
                    // daily-bonus-calendar day before today's flag is set. For example, a spins
                    // message while reward day 3 is due is stopped here as "event_on".
                    if (!eventNotifLimit && !eventNotifSent && (!bonusNotifSent || !dbcFirstDay || calSent) && !calendarNotif) {
                        Track.trackCounterNative("local", "not_sent", day, gameName, "event_on", textOrImage, "", "1", "");
                        Log.d("WordTrip", "Event Notification:  notif limit: event running, not sending any other notifs");
                        return false;
                    }

                    Log.d("WordTrip", "Event Notification:  proceeding as the condition is met " + eventNotifLimit + " "
                            + eventNotifSent + " " + bonusNotifSent + " " + calendarNotif + " " + calSent + " " + dbcFirstDay);
                }
            }

            //  filter 4. dont send event notif until the daily bonus notif was sent
            if(eventNotifSent && !calSent) {
                // An in-event notification waits until today's calendar flag is set.
                // handleEventNotif sets the flag early when the bonus is not due.
                Log.d("WordTrip", "Event Notification: cancelling event notif on waiting for dbc notif");
                Track.trackCounterNative("local", "not_sent", day, gameName, "event_others", textOrImage, "", "1", "");
                return false;
            }

            // A bonus, spinner or calendar type sets today's flag. This write happens before the
            // channel checks and the post below.
            calSent = bonusNotifSent || calendarNotif ? true : calSent;
            calSpecPrefs.edit().putString("date_sent", dateToDay).putBoolean("calander_sent", calSent).apply();

            Intent intent = new Intent(context, AppActivity.class);        //intent to open activity
            // Opens the game activity without stacking a new copy if it is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("from", "local");

            // This value goes into the click bundle. getNotif overwrites the field again, so the
            // final tracking below records the builder's choice, for example "text" for event
            // types built by commonNotif.
            textOrImage = "image";
            if (type == NOTIF_ORDINARY) {
                textOrImage = "text";
            }

            if (type == NOTIF_BOOSTER || type == NOTIF_STARTER) {
                textOrImage = "text";
            }

            // For the calendar type the reward day becomes the dayType tracking value.
            if (type == NOTIF_DAILY_BONUS_CALENDAR) {
                //daysremaining is day number for calendar
                daysremaining = dbDay;
            }

            if (type == NOTIF_SPELLING_BEE) {
                // The tracking name gets the stored count plus one. For example, a stored 2 gives
                // "daily_puzzle3", and getSpellingBeeNotif, which still reads 2, shows the third
                // artwork set.
                timesSent += 1;
                gameName = gameName + timesSent;
            }

            try {
                // check that the notification channel for this type is enabled
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel here matches the one imageNotif or commonNotif will assign. It
                    // is used only to check whether the user blocked it.
                    String channelID;
                    if(isLapserNotif) {
                        channelID = Constants.NOTIFICATION_CHANNEL_2;
                    } else if(type == NOTIF_BOOSTER || type == NOTIF_STARTER) {
                        channelID = Constants.NOTIFICATION_CHANNEL_5;
                    } else if(type == NOTIF_EVENT_OVER || type == NOTIF_EVENT_EXPIRE || type == NOTIF_EVENT_OVERTAKE || type == NOTIF_EVENT_CONTINUE
                            || type == NOTIF_EVENT_CLOSE_PODIUM || type == NOTIF_EVENT_CAN_OVERTAKE || type == NOTIF_EVENT_ENDING || type == NOTIF_EVENT_PODIUM || type == NOTIF_EVENT_CHEST_HUNT || type == NOTIF_EVENT_CHEST_CLOSE || type == NOTIF_EVENT_CHEST_UNLOCKED || type == NOTIF_JIGSAW_PROGRESS1 || type == NOTIF_JIGSAW_PROGRESS2) {
                        channelID = Constants.NOTIFICATION_CHANNEL_4;
                    } else if(type == NOTIF_DAILY_BONUS || type == NOTIF_DAILY_BONUS_CALENDAR || type == NOTIF_GENERAL_DAILY_BONUS_CALENDAR || type == NOTIF_SPINNER) {
                        channelID = Constants.NOTIFICATION_CHANNEL_1;
                    } else if(type == NOTIF_DAILY_QUEST) {
                        channelID = Constants.NOTIFICATION_CHANNEL_2;
                    } else if(type == NOTIF_SPELLING_BEE) {
                        channelID = Constants.NOTIFICATION_CHANNEL_3;
                    } else if(type == NOTIF_VIP) {
                        channelID = Constants.NOTIFICATION_CHANNEL_6;
                    } else {
                        channelID = Constants.NOTIFICATION_CHANNEL_1;
                    }
                    if (notificationManager != null) {
                        // notification was blocked within device --> notification channel will be not visible
                        if (!notificationManager.areNotificationsEnabled()) {
                            // With all of the app's notifications turned off, the attempt is
                            // tracked with the name of the channel it would have used, and nothing
                            // is posted.
                            String channelName = notificationManager.getNotificationChannel(channelID).getName() + "";
                            // track game notifications are blocked from device by user
                            Track.trackCounterNative("local", Constants.GAME_BLOCKED, day, gameName, channelName, "", "", "1", "");
                            return false;
                        }
                        // notification channel blocked by user (importance will be none == 0)
                        if (notificationManager.getNotificationChannel(channelID).getImportance() == NotificationManager.IMPORTANCE_NONE) {
                            String channelName = notificationManager.getNotificationChannel(channelID).getName() + "";
                            // track channel blocked by user
                            Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, day, gameName, channelName, "", "", "1", "");
                            return false;
                        } else {
                            // An enabled channel is also tracked, so the counters show which
                            // channels were active at send time.
                            String channelName = notificationManager.getNotificationChannel(channelID).getName() + "";
                            Track.trackCounterNative("local", Constants.CHANNEL_ACTIVE, day, gameName, channelName, "", "", "1", "");
                        }
                    }
                }
            } catch (Exception e) {
                // getNotificationChannel may fail for a channelID that was not created
                Crashlytics.logException(e);
            }

            // A zero or negative day count gives an empty dayType.
            String dayType = (daysremaining > 0) ? daysremaining + "" : "";

            bundle.putString("day", day);
            bundle.putString("notifName", gameName);
            bundle.putString("alarmNo", "" + alarmType);
            bundle.putString("textOrImage", textOrImage);
            bundle.putString("dayType", dayType);
            intent.putExtras(bundle);       //attach data bundle after adding flags

            lastNotifBundle = bundle;
            Log.i("WordTrip", "Click tracking - on send:" + day + ":" + gameName + ":" + alarmType + ":" + textOrImage + ":" + type + ":" + dayType);
            // The seconds timestamp serves as the request code, so notifications posted in
            // different seconds get separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the
            // extras if a code is reused.
            int requestCode = (int) Util.getCurrentTimestamp();

            //create pending intent to open activity
            PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Records before posting whether this is an event notification.
            setNotifTriggered(type, context);
            Notification n = getNotif(pIntent, title, description, longDesc, type, dbDay, lapsedDays);

            // All notifications share the id 10009, so a new one replaces any earlier notification
            // still showing.
            notificationManager.notify(10009, n);
            //Increase counter when message has been sent
            incDailyNotifSent();

            //  notif sent successfully so save spelling bee counter
            if (type == NOTIF_SPELLING_BEE) {
                // The bee's date and cycled counter are saved only after a successful post.
                specPrefs.edit().putString("date_sent", dateToDay).putInt("notif_sent", newTimesSent).apply();
            }

            // Each entry is "day-name-seconds", for example "C5-spin_db-" followed by the
            // timestamp.
            String notifsLogStr = NotifsLog.getNotifsLogStr();
            if (notifsLogStr.length() == 0)
                notifsLogStr = day + "-" + gameName + "-" + Util.getCurrentTimestamp();
            else
                notifsLogStr = ":" + day + "-" + gameName + "-" + Util.getCurrentTimestamp();

            try {
                notifsLog.save(notifsLogStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            long ts = Util.getCurrentTimestamp();
            // Only handleDailyNotif passes false, so only daily-schedule notifications move the
            // time that the 12-hour spacing checks.
            if (!skipDailyNotifTs) {
                try {
                    flags.setLastDailyNotif(ts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only in-event types sent while filter 3 saw an active event move lastEventNotif,
            // which the three-hour spacing in handleEventNotif reads.
            if (eventNotifSent) {
                //  update time
                try {
                    flags.setLastEventNotif(ts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Saves the flag changes above, whether or not either timestamp changed.
            flags.save("alarm");

            Track.trackCounterNative("local", "sent", day, gameName, "" + alarmType, textOrImage, dayType, "1", "");
            Analytics.notifSentEventFor(day, "" + alarmType, gameName, textOrImage);
            return true;
        }
        else {

            // The other events variants run without the calendar flag or the active-event filters.
            // The daily limit applies to every type here, including event over and expire.
            SharedPreferences specPrefs = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
            int timesSent = specPrefs.getInt("notif_sent", 0);
            String specDateSent = specPrefs.getString("date_sent", "01/01/2000");

            //  get date with alarm
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
            String dateToDaySpec = sdf2.format(calendar.getTime());

            //  spelling bee notif only once per day
            int newTimesSent = timesSent;
            if(type==NOTIF_SPELLING_BEE){
                if(specDateSent != null && specDateSent.equals(dateToDaySpec)){
                    return false;
                }
                newTimesSent = (timesSent + 1) % 4;
            }

            // The else-if chain gives each type one adjustment. Event and jigsaw types are tracked
            // as "text", and the calendar type passes on its reward day.
            textOrImage = "image";
            if(type==NOTIF_ORDINARY){
                textOrImage = "text";
            }
            else if(type == NOTIF_BOOSTER || type == NOTIF_STARTER){
                textOrImage = "text";
            }
            else if(type == NOTIF_DAILY_BONUS_CALENDAR){
                daysremaining = dbDay;      //daysremaining is daynumber for calendar
            }
            else if(type == NOTIF_SPELLING_BEE){
                timesSent+=1;
                gameName += timesSent + "";
            }
            else if (type == NOTIF_JIGSAW_PROGRESS1 || type == NOTIF_JIGSAW_PROGRESS2){
                textOrImage = "text";
            }

            // This list leaves out NOTIF_EVENT_OVER, so an end-of-event notification does not move
            // lastEventNotif on this path.
            boolean eventNotif = false;     //true if this is an event notif
            if(type == NOTIF_EVENT_CAN_OVERTAKE || type == NOTIF_EVENT_CLOSE_PODIUM || type == NOTIF_EVENT_OVERTAKE ||
                    type == NOTIF_EVENT_PODIUM ||type == NOTIF_EVENT_CONTINUE || type == NOTIF_EVENT_ENDING ||
                    type == NOTIF_EVENT_EXPIRE || type == NOTIF_EVENT_CHEST_UNLOCKED ||
                    type == NOTIF_EVENT_CHEST_CLOSE || type == NOTIF_EVENT_CHEST_HUNT ) {
                textOrImage = "text";
                eventNotif = true;
            }

            // Checked after the type adjustments, so a rejected attempt is tracked with the
            // adjusted name and label.
            if(!inTestMode && appLive && !appPaused) {
                Track.trackCounterNative("local", "not_sent", day, gameName, "app_open", textOrImage, "", "1", "");
                return false;
            }

            //check if daily limit has been reached
            if(isDailyNotifLimitReached()){
                Track.trackCounterNative("local", "not_sent", day, gameName, "limit_reached", textOrImage, "", "1", "");

                return false;
            }

            String channelName = "";

            // check that the notification channel for this type is enabled
            try {
                // Same channel mapping and blocked-channel tracking as the variant 0 path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelID;
                    if (isLapserNotif) {
                        channelID = Constants.NOTIFICATION_CHANNEL_2;
                    } else if (type == NOTIF_BOOSTER || type == NOTIF_STARTER) {
                        channelID = Constants.NOTIFICATION_CHANNEL_5;
                    } else if (type == NOTIF_EVENT_OVER || type == NOTIF_EVENT_EXPIRE || type == NOTIF_EVENT_OVERTAKE || type == NOTIF_EVENT_CONTINUE
                            || type == NOTIF_EVENT_CLOSE_PODIUM || type == NOTIF_EVENT_CAN_OVERTAKE || type == NOTIF_EVENT_ENDING || type == NOTIF_EVENT_PODIUM ||
                            type == NOTIF_EVENT_CHEST_HUNT || type == NOTIF_EVENT_CHEST_CLOSE || type == NOTIF_EVENT_CHEST_UNLOCKED || type == NOTIF_JIGSAW_PROGRESS1 || type == NOTIF_JIGSAW_PROGRESS2) {
                        channelID = Constants.NOTIFICATION_CHANNEL_4;
                    } else if (type == NOTIF_DAILY_BONUS || type == NOTIF_DAILY_BONUS_CALENDAR || type == NOTIF_GENERAL_DAILY_BONUS_CALENDAR || type == NOTIF_SPINNER) {
                        channelID = Constants.NOTIFICATION_CHANNEL_1;
                    } else if (type == NOTIF_DAILY_QUEST) {
                        channelID = Constants.NOTIFICATION_CHANNEL_2;
                    } else if (type == NOTIF_SPELLING_BEE) {
                        channelID = Constants.NOTIFICATION_CHANNEL_3;
                    } else if (type == NOTIF_VIP) {
                        channelID = Constants.NOTIFICATION_CHANNEL_6;
                    } else {
                        channelID = Constants.NOTIFICATION_CHANNEL_1;
                    }
                    if (notificationManager != null) {
                        // notification was blocked within device --> notification channel will be not visible
                        if (!notificationManager.areNotificationsEnabled()) {
                            channelName = notificationManager.getNotificationChannel(channelID).getName() + "";
                            // track game notifications are blocked from device by user
                            Track.trackCounterNative("local", Constants.GAME_BLOCKED, day, gameName, channelName, "", "", "1", "");
                            return false;
                        }
                        // notification channel blocked by user (importance will be none == 0)
                        if (notificationManager.getNotificationChannel(channelID).getImportance() == NotificationManager.IMPORTANCE_NONE) {
                            channelName = notificationManager.getNotificationChannel(channelID).getName() + "";
                            // track channel blocked by user
                            Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, day, gameName, channelName, "", "", "1", "");
                            return false;
                        } else {
                            channelName = notificationManager.getNotificationChannel(channelID).getName() + "";
                            Track.trackCounterNative("local", Constants.CHANNEL_ACTIVE, day, gameName, channelName, "", "", "1", "");
                        }
                    }
                }
            } catch (Exception e){
                // getNotificationChannel may fail for a channelID that was not created
                Crashlytics.logException(e);
            }

            String dayType = (daysremaining > 0)  ? daysremaining + "" : "";
            Intent intent = new Intent(context, AppActivity.class);        //intent to open activity
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("from", "local");
            bundle.putString("day", day);
            bundle.putString("notifName", gameName);
            bundle.putString("alarmNo", "" + alarmType);
            bundle.putString("textOrImage", textOrImage);
            bundle.putString("dayType", dayType);
            intent.putExtras(bundle);       //attach data bundle after adding flags

            lastNotifBundle = bundle;
            Log.i("WordTrip", "Click tracking - on send:" + day + ":" + gameName + ":" + alarmType + ":" + textOrImage+":"+type +":"+dayType);
            // The seconds timestamp again keeps PendingIntents from different seconds apart.
            int requestCode = (int)Util.getCurrentTimestamp();

            PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            setNotifTriggered(type, context);
            Notification n = getNotif(pIntent, title, description, longDesc, type, dbDay, lapsedDays);
            // The same shared id as the other path, so this also replaces any notification already
            // showing.
            notificationManager.notify(10009, n);
            incDailyNotifSent();

            if(type==NOTIF_SPELLING_BEE){
                specPrefs.edit().putString("date_sent", dateToDaySpec).putInt("notif_sent", newTimesSent).apply();
            }

            long ts = Util.getCurrentTimestamp();
            if(!skipDailyNotifTs) {
                try {
                    flags.setLastDailyNotif(ts);
                } catch (Exception exception){
                    exception.printStackTrace();
                }
            }
            // Timestamps are updated only after a successful post. A failure inside either setter
            // is only printed and does not stop the save.
            if(eventNotif) {
                //  update time
                try {
                    flags.setLastEventNotif(ts);
                } catch (Exception exception){
                    exception.printStackTrace();
                }
            }
            flags.save("alarm");

            Track.trackCounterNative("local", "sent", day, gameName, "" + alarmType, textOrImage, dayType,"1", "");
            // track notification sent
            Analytics.notifSentEventFor(day, "" + alarmType, gameName, textOrImage);

            Log.i("WordTrip", "Notification sent successfully " + gameName);
            return true;
        }
    }

    /**
     * Plain-text notif for types without a custom layout. It uses channel 5 for booster/starter, 4
     * for event and jigsaw types and 1 otherwise; isLapserNotif is not consulted here.
     */
    private Notification commonNotif(PendingIntent pIntent, String title, String description, int type) {
        // The builder starts on channel 1, and on API 26 and later the type below picks the real
        // channel. isLapserNotif is not consulted here.
        Bitmap largeIconImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_word);

        Notification n;

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_1)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(pIntent)
                .setLargeIcon(largeIconImage)
                .setSmallIcon(R.mipmap.icon_notif)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(type == NOTIF_BOOSTER || type == NOTIF_STARTER) {
                nb.setChannelId(Constants.NOTIFICATION_CHANNEL_5);
            } else if(type == NOTIF_EVENT_OVER || type == NOTIF_EVENT_EXPIRE || type == NOTIF_EVENT_OVERTAKE || type == NOTIF_EVENT_CONTINUE
                    || type == NOTIF_EVENT_CLOSE_PODIUM || type == NOTIF_EVENT_CAN_OVERTAKE || type == NOTIF_EVENT_ENDING || type == NOTIF_EVENT_PODIUM ||
                    type == NOTIF_EVENT_CHEST_HUNT || type == NOTIF_EVENT_CHEST_CLOSE || type == NOTIF_EVENT_CHEST_UNLOCKED || type == NOTIF_JIGSAW_PROGRESS1 || type == NOTIF_JIGSAW_PROGRESS2) {
                nb.setChannelId(Constants.NOTIFICATION_CHANNEL_4);
            } else {
                nb.setChannelId(Constants.NOTIFICATION_CHANNEL_1);
            }
        }

        n = nb.build();

        // Plain-text notifications are always tracked as "text", whatever sendNotif set before.
        textOrImage = "text";
        return n;
    }

    /**
     * Builds a notification with custom collapsed and expanded views on the platform builder. On
     * API 26 and later, lapser notifications go to channel 2, bonus and spinner types to 1, daily
     * quest to 2, spelling bee to 3 and VIP to 6. Any other type, such as hint, country or rux,
     * goes to channel 4.
     */
    private Notification imageNotif(PendingIntent pIntent, String smallText, RemoteViews bigView, RemoteViews smallView, int type) {
        textOrImage = "image";
        Bitmap largeIconImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_word);

        Notification n;

        Notification.Builder nb = new Notification.Builder(context)
                .setContentTitle(smallText).setContentIntent(pIntent).setAutoCancel(true)
                .setLargeIcon(largeIconImage).setSmallIcon(R.mipmap.icon_notif);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(isLapserNotif) {
                nb.setChannelId(Constants.NOTIFICATION_CHANNEL_2);
            } else if(type == NOTIF_DAILY_BONUS || type == NOTIF_DAILY_BONUS_CALENDAR || type == NOTIF_GENERAL_DAILY_BONUS_CALENDAR || type == NOTIF_SPINNER) {
                nb.setChannelId(Constants.NOTIFICATION_CHANNEL_1);
            } else if(type == NOTIF_DAILY_QUEST) {
                nb.setChannelId(Constants.NOTIFICATION_CHANNEL_2);
            } else if(type == NOTIF_SPELLING_BEE) {
                nb.setChannelId(Constants.NOTIFICATION_CHANNEL_3);
            } else if(type == NOTIF_VIP) {
                nb.setChannelId(Constants.NOTIFICATION_CHANNEL_6);
            } else {
                nb.setChannelId(Constants.NOTIFICATION_CHANNEL_4);
            }
        }

        // A null view leaves the builder's default content. The expanded view is set on the built
        // notification's bigContentView field.
        if (smallView != null) {
            nb.setContent(smallView);
        }

        n = nb.build();

        if (bigView != null) {
            n.bigContentView = bigView;
        }

        return n;
    }

    /**
     * Only the collapsed view gets a click target and images. The expanded spinner layout is used
     * as is.
     */
    private Notification getSpinnerNotif(PendingIntent pIntent, String smallText, int notifType) {
        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_spinner_large_new);
        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_generic);
        smallView.setOnClickPendingIntent(R.id.lets_play, pIntent);
        smallView.setImageViewResource(R.id.image_1, R.drawable.small_spinner);
        smallView.setImageViewResource(R.id.image_2, R.drawable.spins_ready);

        return imageNotif(pIntent, smallText, bigView, smallView, notifType);
    }
    /**
     * Both views show the next country name in the same color, and each has its own click target.
     */
    private Notification getCountryNotif(PendingIntent pIntent, String smallText, int notifType) {
        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.country_unlock);
        bigView.setTextViewText(R.id.country_unlock_4, game.getNextCountry());
        bigView.setTextColor(R.id.country_unlock_4, Color.rgb(165, 4, 135));
        bigView.setOnClickPendingIntent(R.id.lets_play, pIntent);

        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.country_unlock_small);
        smallView.setTextViewText(R.id.country_unlock_small_4, game.getNextCountry());
        smallView.setTextColor(R.id.country_unlock_small_4, Color.rgb(165, 4, 135));
        smallView.setOnClickPendingIntent(R.id.lets_play, pIntent);

        return imageNotif(pIntent, smallText, bigView, smallView, notifType);
    }
    private Notification getWordRevealNotif(PendingIntent pIntent, String smallText, int notifType) {
        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.word_or_letter_hint_large);
        bigView.setOnClickPendingIntent(R.id.lets_play, pIntent);

        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.word_or_letter_hint_small);
        smallView.setOnClickPendingIntent(R.id.lets_play, pIntent);

        return imageNotif(pIntent, smallText, bigView, smallView, notifType);
    }
    /**
     * The expanded slot receives the letter_hint_large layout and the collapsed slot receives
     * letter_hint_small, because the two arguments are passed in reverse order of the variable
     * names.
     */
    private Notification getHintRevealNotif(PendingIntent pIntent, String smallText, int notifType) {
        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.letter_hint_small);
        bigView.setOnClickPendingIntent(R.id.lets_play, pIntent);

        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.letter_hint_large);
        smallView.setOnClickPendingIntent(R.id.lets_play, pIntent);

        return imageNotif(pIntent, smallText, smallView, bigView, notifType);
    }
    /**
     * The expanded daily bonus layout gets no click target of its own. A tap on it uses the
     * notification's content intent.
     */
    private Notification getDailyBonusNotif(PendingIntent pIntent, String smallText, int notifType) {
        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_daily_bonus_new);

        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_generic);
        smallView.setOnClickPendingIntent(R.id.lets_play, pIntent);
        smallView.setImageViewResource(R.id.image_1, R.drawable.gift);
        smallView.setImageViewResource(R.id.image_2, R.drawable.daily_bonus);

        return imageNotif(pIntent, smallText, bigView, smallView, notifType);
    }
    /**
     * The collapsed view's button label is set in code to "PLAY NOW" at 17 sp.
     */
    private Notification getBrainNotif(PendingIntent pIntent, String smallText, int notifType) {
        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_brain_large_new);

        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_generic);
        smallView.setOnClickPendingIntent(R.id.lets_play, pIntent);
        smallView.setTextViewText(R.id.lets_play, "PLAY NOW");
        smallView.setTextViewTextSize(R.id.lets_play, TypedValue.COMPLEX_UNIT_SP, 17);

        return imageNotif(pIntent, smallText, bigView, smallView, notifType);
    }
    private Notification getDailyQuestNotif(PendingIntent pIntent, String smallText, int notifType) {
        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notif_dailyquest);
        bigView.setOnClickPendingIntent(R.id.lets_play, pIntent);

        RemoteViews smallView = new RemoteViews(context.getPackageName(), R.layout.notif_dailyquest_small);
        smallView.setOnClickPendingIntent(R.id.lets_play, pIntent);

        return imageNotif(pIntent, smallText, bigView, smallView, notifType);
    }
    /**
     * dayNumber is the next reward day. Days 1 to 7 get their own artwork and text. For example,
     * day 4 shows the generic big layout with the day-4 box, and any day outside 1–7 uses the
     * generic artwork and text. The title text comes from this switch, not from the caller.
     */
    private Notification getDailyBonusCalendarNotif(PendingIntent pIntent, int dayNumber, int notifType) {
        RemoteViews bigView = null;
        RemoteViews smallView = null;
        String notifText = "";

        switch (dayNumber) {
            case 1:
                bigView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day1_big);
                smallView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day1_small);
                notifText = context.getResources().getString(R.string.daily_bonus_day1);
                break;
            case 2:
                bigView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day2_big);
                smallView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day1_small);
                smallView.setImageViewResource(R.id.small_day_2, R.drawable.box_day2);
                smallView.setImageViewResource(R.id.small_day_3, R.drawable.small_day2);
                notifText = context.getResources().getString(R.string.daily_bonus_day2);
                break;
            case 3:
                bigView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_generic_big);
                smallView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day3);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day3);
                smallView.setImageViewResource(R.id.small_day_2, R.drawable.box_day3);
                smallView.setImageViewResource(R.id.small_day_3, R.drawable.small_day3);
                notifText = context.getResources().getString(R.string.daily_bonus_day3);
                break;
            case 4:
                bigView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_generic_big);
                smallView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day4);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day4);
                smallView.setImageViewResource(R.id.small_day_2, R.drawable.box_day4);
                smallView.setImageViewResource(R.id.small_day_3, R.drawable.small_day4);
                notifText = context.getResources().getString(R.string.daily_bonus_day4);
                break;
            case 5:
                bigView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_generic_big);
                smallView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day5);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day5);
                smallView.setImageViewResource(R.id.small_day_2, R.drawable.box_day5);
                smallView.setImageViewResource(R.id.small_day_3, R.drawable.small_day5);
                notifText = context.getResources().getString(R.string.daily_bonus_day5);
                break;
            case 6:
                bigView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_generic_big);
                smallView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day6);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day6);
                smallView.setImageViewResource(R.id.small_day_2, R.drawable.box_day6);
                smallView.setImageViewResource(R.id.small_day_3, R.drawable.small_day6);
                notifText = context.getResources().getString(R.string.daily_bonus_day6);
                break;
            case 7:
                bigView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_generic_big);
                smallView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_1, R.drawable.big_db_bg);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day7);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day7);
                smallView.setImageViewResource(R.id.small_day_1, R.drawable.small_db_bg);
                smallView.setImageViewResource(R.id.small_day_2, R.drawable.box_day7);
                smallView.setImageViewResource(R.id.small_day_3, R.drawable.small_day7);
                notifText = context.getResources().getString(R.string.daily_bonus_day7);
                break;
            default:
                bigView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day2_big);
                smallView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day_generic);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day6);
                smallView.setImageViewResource(R.id.small_day_2, R.drawable.box_day_generic);
                smallView.setImageViewResource(R.id.small_day_3, R.drawable.small_day6);
                notifText = context.getResources().getString(R.string.daily_bonus_generic);
                break;
        }

        return imageNotif(pIntent, notifText, bigView, smallView, notifType);
    }

    /**
     * Uses the calendar layouts with the general workout artwork and a play button image in both
     * sizes.
     */
    private Notification getGeneralDailyWorkoutNotif(PendingIntent pIntent, String smallText, int notifType) {
        RemoteViews bigView = null;
        RemoteViews smallView = null;

        bigView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_generic_big);
        smallView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day1_small);
        bigView.setImageViewResource(R.id.big_day1_2, R.drawable.general_icon);
        bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_general);
        bigView.setImageViewResource(R.id.big_day1_4, R.drawable.play_now_btn);
        smallView.setImageViewResource(R.id.small_day_2, R.drawable.general_icon);
        smallView.setImageViewResource(R.id.small_day_3, R.drawable.small_general);
        smallView.setImageViewResource(R.id.small_day_4, R.drawable.play_now_btn);

        return imageNotif(pIntent, smallText, bigView, smallView, notifType);
    }

    private Notification getSpellingBeeNotif(PendingIntent pIntent, int notifType) {
        // The counter is read before sendNotif saves the new value, so a stored 2 shows the third
        // artwork set. Stored 0, or any value outside 1–3, leaves the layout's default images.
        SharedPreferences specPrefs = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
        int timesSent = specPrefs.getInt("notif_sent", 0);

        RemoteViews bigView = null;
        RemoteViews smallView = null;

        bigView = new RemoteViews(context.getPackageName(), R.layout.generic_big);
        smallView = new RemoteViews(context.getPackageName(), R.layout.generic_small);
        String notifText = context.getResources().getString(R.string.spelling_bee_generic);
        switch (timesSent){
            case 1:
                bigView.setImageViewResource(R.id.Big_01, R.drawable.big_02);
                bigView.setImageViewResource(R.id.Text01, R.drawable.text02);

                smallView.setImageViewResource(R.id.Small_01, R.drawable.small_02);
                smallView.setImageViewResource(R.id.Text01_small, R.drawable.text02_small);
                break;
            case 2:
                bigView.setImageViewResource(R.id.Big_01, R.drawable.big_03);
                bigView.setImageViewResource(R.id.Text01, R.drawable.text03);

                smallView.setImageViewResource(R.id.Small_01, R.drawable.small_03);
                smallView.setImageViewResource(R.id.Text01_small, R.drawable.text03_small);
                break;
            case 3:
                bigView.setImageViewResource(R.id.Big_01, R.drawable.big_04);
                bigView.setImageViewResource(R.id.Text01, R.drawable.text04);

                smallView.setImageViewResource(R.id.Small_01, R.drawable.small_04);
                smallView.setImageViewResource(R.id.Text01_small, R.drawable.text04_small);
                break;
            default:
                break;
        }
        return imageNotif(pIntent, notifText, bigView, smallView, notifType);
    }

    /**
     * Picks VIP artwork from subscription state, whether this week's content was viewed, and
     * progress in this week's puzzles. Ineligible players, and combinations that match no branch,
     * get only the VIP background.
     */
    private Notification getVipPuzzleNotif(PendingIntent pIntent, int notifType) {
        int vipSubStatus = game.getIsSubscriptionActive();      //to get vipsubstatus
        boolean ns_contentCheck = game.getIsWeeksContentViewed();       //ns content viewed
        int curWeeksPuzzle = game.getCurWeekPuzzleProgress();           //puzzle completed in current weeks set

        int timesSent = game.getVipNotifIndexToSend();

        boolean useBigNotif = game.isEligibleForVipNotification();

        RemoteViews bigView = null;
        RemoteViews smallView = null;

        int dayOfYear = Util.getDayOfYear();

        // Same alternation as handleEarlyEveningNotification, so the artwork matches the index in
        // the tracked name.
        if (lastLogin == dayOfYear - 1) //alternate the notif index if player logged in yesterday
        {
            timesSent += 1;
            timesSent %= 2;
        }

        bigView = new RemoteViews(context.getPackageName(), R.layout.generic_big);
        smallView = new RemoteViews(context.getPackageName(), R.layout.generic_small);
        String notifText = context.getResources().getString(R.string.vip_notification_generic);

        bigView.setImageViewResource(R.id.bg_big, R.drawable.vip_big_bg);
        smallView.setImageViewResource(R.id.bg_small, R.drawable.vip_small_bg);

        if(useBigNotif) {
            if (ns_contentCheck == false) {     //ns content not completed
                if(timesSent == 0) {
                    bigView.setImageViewResource(R.id.Big_01, R.drawable.vip_big_crown1);
                    bigView.setImageViewResource(R.id.Text01, R.drawable.vip_nsub_big1);

                    smallView.setImageViewResource(R.id.Small_01, R.drawable.vip_small_crown1);
                    smallView.setImageViewResource(R.id.Text01_small, R.drawable.vip_nsub_small1);
                }
                else {
                    if(vipSubStatus == 1) {
                        bigView.setImageViewResource(R.id.Big_01, R.drawable.vip_big_crown1);
                        bigView.setImageViewResource(R.id.Text01, R.drawable.vip_nsub_big2);

                        smallView.setImageViewResource(R.id.Small_01, R.drawable.vip_small_crown1);
                        smallView.setImageViewResource(R.id.Text01_small, R.drawable.vip_nsub_small2);

                    }
                    else if(vipSubStatus == 2) {
                        bigView.setImageViewResource(R.id.Big_01, R.drawable.vip_big_crown2);
                        bigView.setImageViewResource(R.id.Text01, R.drawable.vip_sub_big2);

                        smallView.setImageViewResource(R.id.Small_01, R.drawable.vip_small_crown2);
                        smallView.setImageViewResource(R.id.Text01_small, R.drawable.vip_sub_small2);
                    }
                }
            } else {    //ns content completed
                // With content viewed, state 1 shows its artwork for 1–3 puzzles completed this
                // week, and state 2 for 1–50 puzzles. For example, state 1 with 5 puzzles keeps
                // only the background.
                if (vipSubStatus == 1 && curWeeksPuzzle >= 1 && curWeeksPuzzle <= 3) {
                    bigView.setImageViewResource(R.id.Big_01, R.drawable.vip_big_crown2);
                    bigView.setImageViewResource(R.id.Text01, R.drawable.vip_nsub_big3);

                    smallView.setImageViewResource(R.id.Small_01, R.drawable.vip_small_crown2);
                    smallView.setImageViewResource(R.id.Text01_small, R.drawable.vip_nsub_small3);
                } else if (vipSubStatus == 2 && curWeeksPuzzle >= 1 && curWeeksPuzzle <= 50) {
                    if(game.getIsFlcEnabledOnClient()) {
                        bigView.setImageViewResource(R.id.Big_01, R.drawable.vip_big_crown2);
                        bigView.setImageViewResource(R.id.Text01, R.drawable.vip_sub_big2);

                        smallView.setImageViewResource(R.id.Small_01, R.drawable.vip_small_crown2);
                        smallView.setImageViewResource(R.id.Text01_small, R.drawable.vip_sub_small2);
                    }
                    else {
                        bigView.setImageViewResource(R.id.Big_01, R.drawable.vip_big_crown3);
                        bigView.setImageViewResource(R.id.Text01, R.drawable.vip_sub_big3);

                        smallView.setImageViewResource(R.id.Small_01, R.drawable.vip_small_crown3);
                        smallView.setImageViewResource(R.id.Text01_small, R.drawable.vip_sub_small3);
                    }
                }
            }
        }
        return imageNotif(pIntent, notifText, bigView, smallView, notifType);
    }

    /**
     * Lapsed days 3 to 6 have their own text and artwork. Any other day, such as day 7 onward or
     * an alternate-schedule day after 26, gets the gift-timer artwork and the "this gift" text.
     */
    private Notification getRuxNotif(PendingIntent pIntent, int type, int lapsedDays) {
        RemoteViews bigView = null;
        RemoteViews smallView = null;

        bigView = new RemoteViews(context.getPackageName(), R.layout.generic_big);
        smallView = new RemoteViews(context.getPackageName(), R.layout.generic_small);
        String notifText = context.getResources().getString(R.string.rux_this_gift);

        bigView.setImageViewResource(R.id.bg_big, R.drawable.rux_notif_bg_large);
        bigView.setImageViewResource(R.id.Big_button, R.drawable.claim_now_btn);

        smallView.setImageViewResource(R.id.bg_small, R.drawable.rux_notif_bg_small);
        smallView.setImageViewResource(R.id.Small_button, R.drawable.claim_now_btn);

        switch(lapsedDays) {
            case 3:
                notifText = context.getResources().getString(R.string.rux_stuck_on_puzzle);
                bigView.setImageViewResource(R.id.Big_01, R.drawable.rux_notif_gift_emoji_large);
                bigView.setImageViewResource(R.id.Text01, R.drawable.rux_notif_text_large_03);

                smallView.setImageViewResource(R.id.Small_01, R.drawable.rux_notif_gift_emoji_small);
                smallView.setImageViewResource(R.id.Text01_small, R.drawable.rux_notif_text_small_03);
                break;
            case 4:
                notifText = context.getResources().getString(R.string.rux_missed_you);
                bigView.setImageViewResource(R.id.Big_01, R.drawable.rux_notif_unlimited_rewards_large);
                bigView.setImageViewResource(R.id.Text01, R.drawable.rux_notif_text_large_04);

                smallView.setImageViewResource(R.id.Small_01, R.drawable.rux_notif_unlimited_rewards_small);
                smallView.setImageViewResource(R.id.Text01_small, R.drawable.rux_notif_text_small_04);
                break;
            case 5:
                notifText = context.getResources().getString(R.string.rux_need_coins);
                bigView.setImageViewResource(R.id.Big_01, R.drawable.rux_notif_need_some_coins_large);
                bigView.setImageViewResource(R.id.Text01, R.drawable.rux_notif_text_large_05);

                smallView.setImageViewResource(R.id.Small_01, R.drawable.rux_notif_need_some_coins_small);
                smallView.setImageViewResource(R.id.Text01_small, R.drawable.rux_notif_text_small_05);
                break;
            case 6:
                notifText = context.getResources().getString(R.string.rux_special_gift);
                bigView.setImageViewResource(R.id.Big_01, R.drawable.rux_notif_special_gift_large);
                bigView.setImageViewResource(R.id.Text01, R.drawable.rux_notif_text_large_06);

                smallView.setImageViewResource(R.id.Small_01, R.drawable.rux_notif_special_gift_small);
                smallView.setImageViewResource(R.id.Text01_small, R.drawable.rux_notif_text_small_06);
                break;
            default:
                bigView.setImageViewResource(R.id.Big_01, R.drawable.rux_notif_gift_timer_large);
                bigView.setImageViewResource(R.id.Text01, R.drawable.rux_notif_text_large_07);

                smallView.setImageViewResource(R.id.Small_01, R.drawable.rux_notif_gift_timer_small);
                smallView.setImageViewResource(R.id.Text01_small, R.drawable.rux_notif_text_small_07);
                break;
        }

        return imageNotif(pIntent, notifText, bigView, smallView, type);
    }

    private Notification getRuxWordNotif(PendingIntent pIntent, int type, int lapsedDays, String notifText, String smallText) {
        RemoteViews bigView = null;
        RemoteViews smallView = null;

        bigView = new RemoteViews(context.getPackageName(), R.layout.word_reveal_rux_large);
        smallView = new RemoteViews(context.getPackageName(), R.layout.word_reveal_rux_small);

        //get size and change it in case the text is bigger than 3 letters shown by default
        String fixed = context.getResources().getString(R.string.word_reveal_rux_text);
        // The long text is the template with "%TEXT%" (six characters) replaced by the word, so
        // this works out to the word's length. For example, "CAT" gives 3 and size 15, "TRAVEL"
        // gives 6 and size 13, and a two-letter word gives 17.
        int dynamicSize = notifText.length() - fixed.length() + 6;
        int textSize = 0;
        if (dynamicSize >= 3 && dynamicSize < 6)
            textSize = 15;
        else if (dynamicSize >= 6)
            textSize = 13;
        else
            textSize = 17;
        SpannableString msgLarge = new SpannableString(notifText);
        SpannableString msgSmall = new SpannableString(smallText);

        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(179, 0, 224));
        // The color starts at the first apostrophe and spans the word plus two characters, which
        // covers the word and its quote marks when the word sits between apostrophes. The short
        // text reuses the length worked out from the long text.
        msgLarge.setSpan(fcs, notifText.indexOf("'"), notifText.indexOf("'") + dynamicSize + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgSmall.setSpan(fcs, smallText.indexOf("'"), smallText.indexOf("'") + dynamicSize + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bigView.setTextViewText(R.id.try_text, msgLarge);
        smallView.setTextViewText(R.id.try_text_small, msgSmall);
        // Only the collapsed text gets the length-based size. The expanded text keeps the layout's
        // size.
        smallView.setTextViewTextSize(R.id.try_text_small, TypedValue.COMPLEX_UNIT_SP, textSize);

        return imageNotif(pIntent, smallText, bigView, smallView, type);
    }

    /**
     * Picks a builder by type. Types without a custom layout, including event, jigsaw, booster and
     * starter types, fall back to a plain-text notification using the long description. For
     * example, an event podium notification is built by commonNotif on channel 4.
     */
    private Notification getNotif(PendingIntent pIntent, String title, String description, String longDesc, int type, int dbDay, int lapsedDays) {
        Notification n;

        // Reset here because the builders, not sendNotif, make the final choice of the value that
        // the sent-tracking records.
        textOrImage = "image";
        if(type == NOTIF_SPINNER) {
            n = getSpinnerNotif(pIntent, description, type);
        } else if(type == NOTIF_LETTER_HINT) {
            n = getHintRevealNotif(pIntent, description, type);
        } else if(type == NOTIF_DAILY_BONUS) {
            n = getDailyBonusNotif(pIntent, description, type);
        } else if(type == NOTIF_WORD_HINT) {
            n = getWordRevealNotif(pIntent, description, type);
        } else if(type == NOTIF_PUZZLE_PREVIEW) {
            n = getBrainNotif(pIntent, description, type);
        } else if(type == NOTIF_COUNTRY) {
            n = getCountryNotif(pIntent, description, type);
        } else if(type == NOTIF_GENERAL_DAILY_BONUS_CALENDAR) {
            n = getGeneralDailyWorkoutNotif(pIntent, description, type);
        } else if(type == NOTIF_DAILY_QUEST) {
            n = getDailyQuestNotif(pIntent, description, type);
        } else if(type == NOTIF_DAILY_BONUS_CALENDAR) {
            n = getDailyBonusCalendarNotif(pIntent, dbDay, type);
        } else if(type == NOTIF_SPELLING_BEE) {
            n = getSpellingBeeNotif(pIntent, type);
        } else if(type == NOTIF_VIP) {
            n = getVipPuzzleNotif(pIntent, type);
        } else if(type == NOTIF_RUX_LAPSER) {
            n = getRuxNotif(pIntent, type, lapsedDays);
        } else if(type == NOTIF_RUX_WORD_REVEAL) {
            n = getRuxWordNotif(pIntent, type, lapsedDays, longDesc, description);
        }else {
            textOrImage = "text";
            n = commonNotif(pIntent, title, longDesc, type);
        }
        return n;
    }

    private void handleAlarmAfter(int alarmNo) {
        Log.i("WordTrip", "Handling alarm after");
    }

    private boolean wasSentRecently(int alarmNo){

        int consecutiveLogins = game.getConsecutiveLogins();

        long lastDailyNotif=flags.getLastDailyNotif();
        long lastSenderNotif=flags.getLastSenderNotif();

        long ts=Util.getCurrentTimestamp();

        //check 43200 secs = 12 hrs since the last daily notif
        if((ts - lastDailyNotif)<43200)
        {
            Track.trackCounterNative("local", "not_sent", consecutiveLogins+"", "sent_recently", alarmNo + "", lastDailyNotif+"", lastSenderNotif+"", "0", "");
            return true;
        }
        return false;
    }

    //create all notification channels used by the game
    private void createNotificationChannel() {
        // Runs on every alarm. Creating a channel that already exists keeps the importance the
        // user chose, so a channel the user blocked stays blocked.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channelList = new ArrayList<>();
            NotificationChannel notificationChannel1 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_1, Constants.NOTIFICATION_CHANNEL_1_NAME, NotificationManager.IMPORTANCE_HIGH);
            channelList.add(notificationChannel1);

            NotificationChannel notificationChannel2 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_2, Constants.NOTIFICATION_CHANNEL_2_NAME, NotificationManager.IMPORTANCE_HIGH);
            channelList.add(notificationChannel2);

            NotificationChannel notificationChannel3 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_3, Constants.NOTIFICATION_CHANNEL_3_NAME, NotificationManager.IMPORTANCE_HIGH);
            channelList.add(notificationChannel3);

            NotificationChannel notificationChannel4 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_4, Constants.NOTIFICATION_CHANNEL_4_NAME, NotificationManager.IMPORTANCE_HIGH);
            channelList.add(notificationChannel4);

            NotificationChannel notificationChannel5 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_5, Constants.NOTIFICATION_CHANNEL_5_NAME, NotificationManager.IMPORTANCE_HIGH);
            channelList.add(notificationChannel5);

            NotificationChannel notificationChannel6 = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_6, Constants.NOTIFICATION_CHANNEL_6_NAME, NotificationManager.IMPORTANCE_HIGH);
            channelList.add(notificationChannel6);

            // register the channel with the system. You can't change the importance or other notification behaviors after this
            notificationManager.createNotificationChannels(channelList);
        }
    }

    /**
     * Checks only the channel's importance, not whether the app's notifications are turned off as
     * a whole. It relies on createNotificationChannel having created the channel during this
     * onReceive, and below API 26 it always returns true.
     */
    private boolean checkIfNotificationChannelIsEnabled(String channelID, String day, String gameName){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // notification channel blocked by user (importance will be none == 0)
            if (notificationManager.getNotificationChannel(channelID).getImportance() == NotificationManager.IMPORTANCE_NONE) {
                Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, day, gameName, notificationManager.getNotificationChannel(channelID).getName() + "", "", "", "1", "");
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    //mark the daily bonus calendar notif as sent if the daily bonus is not yet due
    private void checkDailyBonusClaimedOrSent() {
        SharedPreferences calSpecPrefs = context.getSharedPreferences("calanderPrefs", Context.MODE_PRIVATE);
        boolean calSpecSent = calSpecPrefs.getBoolean("calander_sent", false);
        String calSpecDateSent = calSpecPrefs.getString("date_sent", "01/01/2000");
        //  get date with alarm
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
        String dateToDayCal = sdf2.format(calendar.getTime());

        // A flag from an earlier day is cleared before the check below.
        if(calSpecDateSent != null && !calSpecDateSent.equals(dateToDayCal)) {
            //  occur only once per day
            calSpecSent = false;
        }

        //  check if calendar reward is claimed or not
        long dbcTs = Util.getCurrentTimestamp() - game.getNextdailyClaimTime();

        // A calendar bonus that is not due yet, on a reward day after 1, counts as sent for today.
        // For example, with the next claim an hour away and day 3 next, the flag becomes true and
        // filter 4 lets event notifications through.
        if(game.shouldShowDailyBonusCalendarNotif() && dbcTs < 0 && game.getNextDailyRewardDay() > 1) {
            calSpecSent = true;
        }

        // Always writes today's date, even if the flag was not changed.
        calSpecPrefs.edit().putString("date_sent", dateToDayCal).putBoolean("calander_sent", calSpecSent).apply();
    }

    private void incDailyNotifSent() {

        SharedPreferences notifsLimitPrefs = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        // The count starts at -1 when the key is missing. Together with the default date this
        // resets to 0, so the first send of a day stores 1.
        int timesSent = notifsLimitPrefs.getInt("times_sent", -1);
        String dateSent = notifsLimitPrefs.getString("date_sent", "01/01/2000");

        //  get date with alarm
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
        String dateToDay = sdf2.format(calendar.getTime());

        if(dateSent != null && !dateSent.equals(dateToDay)) {
            timesSent = 0;
        }

        //  increase daily notification count
        timesSent += 1;

        // Called only after a notification was posted, so blocked attempts do not use up the daily
        // limit.
        notifsLimitPrefs.edit().putString("date_sent", dateToDay).putInt("times_sent", timesSent).apply();
    }

    private boolean isDailyNotifLimitReached() {

        SharedPreferences notifsLimitPrefs = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        int timesSent = notifsLimitPrefs.getInt("times_sent", -1);
        String dateSent = notifsLimitPrefs.getString("date_sent", "01/01/2000");
        // At most three notifications a day, or four on a jigsaw notification day. For example, a
        // count of 3 dated today blocks on an ordinary day but not on a jigsaw day, and any count
        // from an earlier day never blocks.
        int limit = 3;
        //  get date with alarm
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
        String dateToDay = sdf2.format(calendar.getTime());

        //  one extra notif on jigsaw notification days
        if(SingleEvent.load() && SingleEvent.isDayForJigsawNotification()) {
            limit = 4;
        }

        if(timesSent >= limit && dateSent != null && dateSent.equals(dateToDay)) {
            return true;
        }
        return false;
    }

    //record whether the triggered notification was an event notification
    public static void setNotifTriggered(int type, Context context){
        // This list also counts event expire and over as event notifications, unlike the in-event
        // list in sendNotif. Every call writes true or false, so a non-event notification clears
        // the previous value.
        boolean isNotifTriggeredOrClicked = false;
        int[] eventNotifTypes = {NOTIF_EVENT_CAN_OVERTAKE, NOTIF_EVENT_CLOSE_PODIUM, NOTIF_EVENT_OVERTAKE,
                NOTIF_EVENT_PODIUM, NOTIF_EVENT_CONTINUE, NOTIF_EVENT_ENDING, NOTIF_EVENT_EXPIRE,
                NOTIF_EVENT_OVER, NOTIF_EVENT_CHEST_UNLOCKED, NOTIF_EVENT_CHEST_CLOSE, NOTIF_EVENT_CHEST_HUNT};

        for (int i = 0; i < eventNotifTypes.length; i++) {
            if (type == eventNotifTypes[i]) {
                isNotifTriggeredOrClicked = true;
                break;
            }
        }

        if(isNotifTriggeredOrClicked) {
            Util.setNotifTriggeredOrClicked("notification", true, "event_notification", context);
        }
        else {
            Util.setNotifTriggeredOrClicked("notification", false, "event_notification", context);
        }

    }

    /**
     * Sends the exception to crash reporting only if its setup succeeded in onReceive. Otherwise
     * the exception is dropped.
     */
    private void logCrashlyticsException(Exception e) {
        if (isCrashlyticsInitSuccessful) {
            Crashlytics.logException(e);
        }
    }

    public enum ERRORS{SENT_RECENTLY, C_0, C_NO_MATCH, C_SENT_RECENTLY, L_0, L_NO_MATCH, L_SENT_RECENTLY, NO_LIVES, DB_GRANTED, PU_DIFFERENT, EARLY_OR_LATE}
}
