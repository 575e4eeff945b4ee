/*
 * Turns scheduled alarm broadcasts into local game notifications, choosing each message from
 * stored player, event, quest and preference state. onReceive prepares crash reporting, Cocos
 * local storage and the game-state singletons, reads the integer "type" from the JSON "info"
 * extra, labels the player as current ("C" plus consecutive logins) or lapsed ("L" plus days
 * away), and routes the type to one handler. A handler that decides to notify sets the static
 * notifType and isLapserNotif and calls sendNotif, which applies foreground, daily-cap, event and
 * channel rules, builds the view through getNotif and its layout builders, posts it, and records
 * counters, timestamps and a log entry. State is shared through static fields and through
 * SharedPreferences files keyed by a dd/MM/yyyy date string. On most paths onReceive then saves
 * tracking and calls exitApp, which ends the process a minute later unless the app has been marked
 * live.
 */
package in.mellavo.wordtrip;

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

import in.mellavo.Constants;
import in.mellavo.Event;
import in.mellavo.Flags;
import in.mellavo.Game;
import in.mellavo.Track;
import in.mellavo.User;
import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.Friends;
import in.mellavo.pspn.Quests;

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
 * Instance fields such as game, flags, quests and context are filled only in onReceive, so every
 * handler and builder relies on onReceive having run first on the same instance; the static fields
 * outlive a single broadcast and are also read and written through the public static accessors.
 */
public class AlarmReceiver extends BroadcastReceiver
{
    /* Constants for Notification Flags */
    private static final int NOTIF_ORDINARY = 0;
    /**
     * Notification type codes handed to sendNotif as dayNotifType; they pick the layout in
     * getNotif, the channel, the caps and the event rules. They are a separate numbering from the
     * alarm "type" read in onReceive, although handleDailyNotif compares the alarm type against
     * NOTIF_DAILY_BONUS's value of 2.
     */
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
    /**
     * The two jigsaw progress codes come only from handleSingleEventJigsawNotification; the
     * non-zero push-variant branch of sendNotif labels them "text" and checks channel 4 for them,
     * while getNotif renders them through commonNotif.
     */
    private static final int NOTIF_JIGSAW_PROGRESS1 = 28;
    private static final int NOTIF_JIGSAW_PROGRESS2 = 29;

    /**
     * Delay in milliseconds before exitApp's timer checks appLive and ends the process; at 60,000
     * ms it is longer than the 50,000 ms leaderboard delay used by the event handlers, so a
     * delayed event send gets its chance before the exit check runs.
     */
    private static final int  APP_STOP_INTERVAL = 60000;
    /**
     * Notification code chosen by the last handler; it is static, written from Timer threads as
     * well as the broadcast thread, and passed on to sendNotif as dayNotifType.
     */
    public static int notifType;

    /**
     * Set in onReceive from the singletons' get() calls; the handlers dereference game and flags
     * without checks, which is why onReceive stops when either stays null after a failed init.
     */
    private Game game = null;
    private Quests quests = null;
    private Flags flags = null;
    private NotifsLog notifsLog = null;
    private Track track = null;
	/**
	 * Context of the current broadcast, kept so handlers, Timer tasks and the RemoteViews builders
	 * can reach resources, SharedPreferences and system services.
	 */
	private Context context = null;

	/**
	 * Tracking label, "image" or "text", shared across sends; getNotif and its builders overwrite
	 * it, so not_sent counters logged before a send in the event handlers report whatever label
	 * the previous notification left behind.
	 */
	public static String textOrImage = "image";
    /**
     * "C" or "L" day label from the most recent handleDailyNotif run, exposed through
     * setTrackDayValue and getTrackDayValue.
     */
    public static String trackDayValue = "";
    /**
     * Assigned in createNotificationChannel, which onReceive calls before any handler; sendNotif
     * and checkIfNotificationChannelIsEnabled use it, so they must not run before that call.
     */
    public static NotificationManager notificationManager = null;

    /**
     * appLive and appPaused change only through setAppLive and setAppPaused; sendNotif treats live
     * and not paused as the app being in the foreground and withholds the notification, and
     * exitApp never ends the process while appLive is true.
     */
    private static boolean appLive = false;
    private static boolean appPaused = false;
    /**
     * Set only after Fabric.with returns without throwing, and checked by logCrashlyticsException
     * so reporting is attempted only after a successful init.
     */
    private boolean isCrashlyticsInitSuccessful = false;
    /**
     * Day-of-year of the player's last login, read from game in onReceive and reused by
     * handleDailyNotif, handleEarlyEveningNotification and getVipPuzzleNotif; a value of 0 is
     * treated as a current player.
     */
    private int lastLogin = 0;
    /**
     * Extras of the latest notification posted by sendNotif in this process: from, day, notifName,
     * alarmNo, textOrImage and dayType.
     */
    public static Bundle lastNotifBundle = null;
    /**
     * Test switches: any testDays other than -1 turns on inTestMode at the next onReceive,
     * replacing lapsed days and consecutive logins with testDays and the current-player decision
     * with testCurPlayer, and skipping the quiet hours, the unfinished-puzzles condition, the
     * twelve-hour sensitivity check and the foreground check.
     */
    public static boolean inTestMode = false;
    public static boolean testCurPlayer = false;
    public static int testDays = -1;
    /**
     * True only for notifications picked in the lapsed branch of handleDailyNotif; sendNotif and
     * imageNotif then route them to channel 2 ahead of every type-based channel rule.
     */
    public static boolean isLapserNotif = false;
    /**
     * Refreshed from game at the start of each handleDailyNotif run; when true, lapsed players
     * follow the rux schedule instead of the ordinary lapser schedule.
     */
    public static boolean isRuxEligible = false;

    /**
     * Entry point for each alarm broadcast. A local storage exception returns at once, and a
     * singleton failure stops only when game or flags is missing. It then creates the channels,
     * parses the alarm type, derives the C or L label, enforces quiet hours and the
     * unfinished-puzzles condition, dispatches to a handler, and finally saves and syncs tracking
     * before exitApp.
     */
    @Override
    public void onReceive( Context context, Intent intent )
    {
        Log.i("WordTrip", "Alarm receiver triggered");

        //Do Fabric init
        try
        {
            // Crash reporting is optional here: a failure is only logged,
            // isCrashlyticsInitSuccessful stays false and the broadcast continues.
            Fabric.with(context, new Crashlytics(), new CrashlyticsNdk());
            isCrashlyticsInitSuccessful = true;
        }
        catch (Exception e)
        {
            Log.i("WordTrip", "Alarm log: Exception while trying to init Crashlytics Fabric: " + e.getMessage());
        }

        //Do localstorage init
        boolean isLocalStorageInit = false;
        // A thrown exception aborts the broadcast without exitApp, while a false return from init
        // is only logged and processing goes on.
        try
        {
        	Cocos2dxLocalStorage.setContext(context);
            isLocalStorageInit = Cocos2dxLocalStorage.init("jsb.sqlite","data");
        }
        catch (Exception e)
        {
            logCrashlyticsException(e);
            Log.i("WordTrip", "Alarm log: Cocos local storage init failed due to exception: " + e.getMessage());
            return;
        }
        Log.i("WordTrip", "Cocos local storage init:" + isLocalStorageInit);
		// Stored before the singletons are touched, because every handler, Timer task and view
		// builder reaches resources and preferences through this field.
		this.context = context;
        try
        {
            // Each singleton receives the context before any of the get() calls that follow.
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
        }
        catch (Exception e)
        {
            // After a partial failure the broadcast still proceeds when game and flags were
            // obtained, since the rest of onReceive and every handler dereference both; track is
            // null-checked where onReceive uses it later.
            logCrashlyticsException(e);
            Log.i("WordTrip","Exception when attempting to init in alarm");
            Track.trackCounterNative("local", "error", "", "alarm_init", "", "", "", "1", "");
            if( game == null || flags == null ) {
                exitApp();
                return;
            }
        }

        // Runs on every alarm so the channels exist before any send and the static
        // notificationManager is set for sendNotif.
        createNotificationChannel();
        Track.trackCounterNative("local", "alarm_received", "", "", "","", "", "1", "");
        Bundle b = intent.getExtras();

        // Without extras there is no type to route on, so the alarm is counted as bundle_missing
        // and the process is scheduled to end.
        if(b == null)
        {
            Log.i("WordTrip", "Alarm triggered without bundle." );
            Track.trackCounterNative("local", "not_sent", "", "bundle_missing", "", "", "", "1", "");
            Analytics.alarmErrorEvent( "" );
            exitApp();
            return;
        }

        int dayNotifType = -1;
        // "info" is expected to be a JSON object string with an integer "type"; a missing extra,
        // malformed JSON or a missing or unreadable field all land in the catch below.
        String info = b.getString("info");
		try
		{
			JSONObject jsonObject = new JSONObject(info);
            dayNotifType = jsonObject.getInt("type");
		}
		catch(Exception e)
		{
            logCrashlyticsException(e);
            Log.i("WordTrip", "Type param missing from bundled info in AlarmReceiver");
            Track.trackCounterNative("local", "not_sent", "", "missing_type", "", "", "", "1", "");
            // track may be null after a partial init; otherwise the missing_type counter is saved
            // and synced before exit is scheduled.
            if (track != null)
            {
            	track.save();
            	track.syncTracking();
            }
            Analytics.alarmErrorEvent("");
            exitApp();
            return;
		}
		
		// The calendar uses the device's default time zone, so the quiet-hours check below is in
		// local time.
		Calendar cal = Calendar.getInstance();	
		
		int hour = cal.get( Calendar.HOUR_OF_DAY );
        // Kept in the lastLogin field because handleDailyNotif, handleEarlyEveningNotification and
        // getVipPuzzleNotif read it later.
        lastLogin = game.getLastLogin();
		int loginsConsecutive = game.getConsecutiveLogins();
        int dayOfYear = Util.getDayOfYear();
        int puzzlesCompleted = game.getPuzCompleted();
        int totalPuzzles = game.getTotalPuzzles();
        long lastDailyNotifTime = flags.getLastDailyNotif();
        long lastSenderNotifTime = flags.getLastSenderNotif();
        boolean isCurPlayer = false;
        // 0, today or yesterday count as a current player here; the remaining values are sorted
        // out through lapsedDays below.
        if( lastLogin == 0 || lastLogin == dayOfYear || lastLogin == dayOfYear - 1 ) {
            isCurPlayer = true;
        }
        // Counts whole days between the last login and today: last login on day 100 and today day
        // 105 gives 105 - 100 - 1 = 4. A login earlier today gives -1, corrected to 364, but the
        // player is already current so the C label is used.
        int lapsedDays = dayOfYear - lastLogin - 1;
        //day numbers restart each year: dayOfYear 1 with lastLogin 365 is yesterday
        if( lapsedDays < 0 ) {
            // Example across New Year: last login on day 365 and today day 1 gives 1 - 365 - 1 =
            // -365, corrected to 0, which marks the player current below.
            lapsedDays += 365;
        }
        // Zero lapsed days means the last login was the previous day, so today extends the streak;
        // the local count is raised by one for labelling only and is not written back to game.
        // Example: three consecutive logins ending yesterday give the label "C4".
        if( lapsedDays == 0 ) {
            isCurPlayer = true;
            loginsConsecutive++;
        }

        // Re-evaluated on every broadcast from the static testDays, so setting testDays back to -1
        // switches test mode off at the next alarm.
        inTestMode = false;
        if( testDays != -1 ) {
            inTestMode = true;
            lapsedDays = testDays;
            loginsConsecutive = testDays;
            isCurPlayer = testCurPlayer;
        }
        // Label passed to every handler and into tracking, such as "C4" for a current player or
        // "L6" for six lapsed days.
        String trackDay = "";
        if( isCurPlayer ){
            trackDay = "C" + loginsConsecutive;
        }
        else {
            trackDay = "L" + lapsedDays;
        }

        //Don't show notification after 11pm and before 7am
        if( (hour >= 23 || hour < 7) && !inTestMode )
        {
            Track.trackCounterNative("local", "not_sent", trackDay, "early_or_late", dayNotifType + "", lastDailyNotifTime + "", lastSenderNotifTime + "", "0", "");
            Analytics.notifNotSentEventFor(trackDay, dayNotifType + "", "early_or_late");
            return;
        }

        // Alarms are acted on only while puzzles remain, unless in test mode; otherwise the method
        // returns with no tracking and no exitApp.
        if( puzzlesCompleted < totalPuzzles || inTestMode )
        {
            Track.trackCounterNative("local", "trigger_notif", "", "", "","", "", "1", "");
            Analytics.alarmEvent( dayNotifType + "" );
            // Alarm types route as follows: 2 late evening, 5 daily quest, 6 and 7 event progress
            // (7 meaning the event is ending), 8 event end, 9 and 10 event expiry, 11 early
            // evening, 12 jigsaw progress, and any other value the day-based schedule in
            // handleDailyNotif.
            switch( dayNotifType )
            {
                case 2: {
                    handleLateEveningNotification(dayNotifType, trackDay, isCurPlayer, dayOfYear);
                    break;
                }
                case 5: {
                    handleDailyQuestNotif( dayNotifType, trackDay, isCurPlayer );
                    break;
                }
                case 6:
                case 7: {
                    // handleEventNotif returns before its delayed Timer task runs, so onReceive
                    // continues to the tracking sync and exitApp straight away; the 50-second task
                    // still falls inside exitApp's 60-second window.
                    handleEventNotif( dayNotifType, trackDay );
                    break;
                }
                case 8: {
                    handleEventEndNotif( dayNotifType, trackDay );
                    break;
                }
                case 9:
                case 10: {
                    handleEventExpireNotif( dayNotifType, trackDay );
                    break;
                }
                case 11: {
                    handleEarlyEveningNotification(dayNotifType, trackDay, isCurPlayer, dayOfYear);
                    break;
                }
                case 12: {
                    handleSingleEventJigsawNotification(dayNotifType, trackDay);
                    break;
                }
                default: {
                    handleDailyNotif( dayNotifType );
                    break;
                }
            }
        } else {
            return;
        }

        // Persists and syncs the counters recorded during this broadcast before exit is scheduled.
        if( track != null )
        {
        	track.save();
        	track.syncTracking();
        }
        exitApp();
	}

    public static void setTrackDayValue(String trackDayNew)
    {
        trackDayValue = trackDayNew;
    }

    public static String getTrackDayValue()
    {
        return trackDayValue;
    }

    /**
     * Stores the flag read by sendNotif's foreground check and by both appLive checks in exitApp.
     */
    public static void setAppLive(boolean appLiveNew)
    {
        appLive = appLiveNew;
    }
    public static void setAppPaused(boolean appPausedNew)
    {
        appPaused = appPausedNew;
    }

    /**
     * Ends the process only when the app is not live, checked both when scheduling and again after
     * APP_STOP_INTERVAL, so an app that comes to the foreground within that minute keeps running;
     * when appLive is already true no timer is created.
     */
    private void exitApp()
    {
        Log.i("WordTrip", "exit application :: appLive: " + appLive);
        if ( appLive == false )
        {
            new Timer().schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if(!appLive)
                        {
                            // System.exit ends the whole process, including any Timer thread still
                            // waiting to send an event notification.
                            System.exit(0);
                        }
                    }
                    catch(Exception e)
                    {
                        logCrashlyticsException(e);
                    }
                }
            }, APP_STOP_INTERVAL);
        }
    }

    //SYSTEM_ALERT_WINDOW
    public static boolean canDrawOverlaysUsingReflection (Context context) {

        // Calls AppOpsManager's checkOp through reflection and counts only MODE_ALLOWED as
        // permission; any reflective or casting failure returns false.
        try {

            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method dispatchMethod = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
            int mode = (Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            return (AppOpsManager.MODE_ALLOWED == mode);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Overlay permission check used before showing the floating notification: below API 21 it
     * reports true, on API 23 and later it asks Settings.canDrawOverlays and falls back to
     * reflection if that method is missing, and on API 21 and 22 it uses reflection only.
     */
    public static boolean canDrawOverlayViews (Context context) {

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )  return true; //pre android 5.0, always true
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try {
                // NoSuchMethodError is an Error, not an Exception, so it needs its own catch here
                // rather than relying on the helper's catch.
                return Settings.canDrawOverlays(context);
            } catch (NoSuchMethodError e) {
                return canDrawOverlaysUsingReflection(context);
            }
        } else {
            return canDrawOverlaysUsingReflection(context);
        }
    }

    /**
     * Reason names for withheld notifications; the shown code records its reasons as lowercase
     * string literals such as "sent_recently" and "early_or_late" rather than through these
     * constants.
     */
    public enum ERRORS {
        SENT_RECENTLY,
        C_0,
        C_NO_MATCH,
        C_SENT_RECENTLY,
        L_0,
        L_NO_MATCH,
        L_SENT_RECENTLY,
        NO_LIVES,
        DB_GRANTED,
        PU_DIFFERENT,
        EARLY_OR_LATE
    }

    /**
     * Leaderboard notification for event alarm types 6 and 7. After the per-day cap of two and the
     * three-hour spacing (which type 7 skips), it requests a leaderboard refresh and, 50 seconds
     * later on a Timer thread, picks a message from the group score and the two ranks, then bumps
     * the eventPrefs counter when sendNotif reports success.
     */
    public void handleEventNotif(int dayNotifType, String trackDay)
    {

        Log.d("WordTrip", "Event Notification: event alarm received");
        // Refreshes the calanderPrefs flag first, because sendNotif's variant 0 branch holds event
        // progress notifications back until that flag says a bonus was sent or already claimed
        // today.
        checkDailyBonusClaimedOrSent();

        SharedPreferences eventPrefs = context.getSharedPreferences("eventPrefs", Context.MODE_PRIVATE);
        // A never-written store reads as count -1 dated 01/01/2000, which cannot match today's
        // date, so it behaves as a new day.
        int eventTimesSent = eventPrefs.getInt("times_sent", -1);
        String eventDateSent = eventPrefs.getString("date_sent", "01/01/2000");
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = sdf.format(c.getTime());
        long lastEventNotifTime = flags.getLastEventNotif();
        long currentTime = Util.getCurrentTimestamp();
        // Alarm type 7, not a NOTIF_ code; it bypasses the three-hour spacing and always selects
        // the "ending soon" text.
        final int EVENT_ENDING_NOTIF_TYPE = 7;

        // At most two event sends per calendar day: the third event alarm on the same date sees
        // times_sent 2 and stops with event_notif_cap.
        if (eventTimesSent >= 2 && eventDateSent != null && eventDateSent.equals(currentDate))
        {
            Track.trackCounterNative("local", "not_sent", "", "", "event_notif_cap", textOrImage, "", "1", "");
            return;
        }

        //check 3 hr window for event notification
        if(currentTime - lastEventNotifTime < 10800 && dayNotifType != EVENT_ENDING_NOTIF_TYPE)
        {
            // 10800 seconds is three hours; lastEventNotif only moves when sendNotif classifies
            // the send as an event notification, and event-over sends never qualify.
            Track.trackCounterNative("local", "not_sent", "", "", "event_time_cap", textOrImage, "", "1", "");
            return;
        }

        Event.refreshLeaderboard();
        //delay so the leaderboard can refresh while the application runs in background
        final Timer timer = new Timer();
        // The task runs 50,000 ms later on the Timer's own thread after onReceive has returned, so
        // this instance, its context and the captured preference values stay referenced until
        // then.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel(); //ends the timer's thread after this one task

                // Both ranks are read after the refresh window: getUserNewRank is compared with
                // getUserRank, and getUserGroupScore with getCurrentGroupTarget.
                int newRank = Event.getUserNewRank();
                int userRank = Event.getUserRank();
                int userGroupScore = Event.getUserGroupScore();
                int currentGroupTarget = Event.getCurrentGroupTarget();
                String eventName = "";
                String notifText = "";
                // Either value at zero stops the send, counted as event_others.
                if (newRank == 0 || userGroupScore == 0)
                {
                    Track.trackCounterNative("local", "not_sent", "", "", "event_others", textOrImage, "", "1", "");
                    return;
                }
                Log.d("WordTrip", "Event Notification: " +"the new data on refresh in background is: "+newRank+" "+ userRank );

                String title = context.getResources().getString(R.string.game_name);

                // Treasure hunt checks run in order, first match wins: group target reached, new
                // rank in the top five, previous rank in the top five, group score at 70% of
                // target, else the help text. Example: target 1000, score 720, ranks 9 and 8 gives
                // co_op_nearchest, since 720 >= 700.
                if (Event.getTreasureHuntEvent())
                {
                    if(dayNotifType == EVENT_ENDING_NOTIF_TYPE) {

                        notifType = NOTIF_EVENT_ENDING;
                        eventName = "co_op_ending_soon";
                        notifText = context.getResources().getString(R.string.treasure_hunt_event_ending_soon);
                    }
                    else {
                        if (userGroupScore >= currentGroupTarget) {
                            notifType = NOTIF_EVENT_CHEST_UNLOCKED;
                            eventName = "co_op_unlock";
                            notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_claim);
                        } else if (newRank <= 5) {
                            notifType = NOTIF_EVENT_PODIUM;
                            eventName = "co_op_podium";
                            notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_podium);
                        } else if (userRank <= 5) {
                            notifType = NOTIF_EVENT_CLOSE_PODIUM;
                            eventName = "co_op_fall";
                            notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_near_podium);
                        } else if (userGroupScore >= currentGroupTarget*0.7) {
                            notifType = NOTIF_EVENT_CHEST_CLOSE;
                            eventName = "co_op_nearchest";
                            notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_close);
                        } else {
                            notifType = NOTIF_EVENT_CHEST_HUNT;
                            eventName = "co_op_help";
                            notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_hunt);
                        }
                    }

                } else {

                    if (dayNotifType == EVENT_ENDING_NOTIF_TYPE) {

                        notifType = NOTIF_EVENT_ENDING;
                        eventName = "event_ending_soon";
                        notifText = context.getResources().getString(R.string.event_ending_soon);
                    }
                    else {
                        // Standard event order, first match wins: new rank top five, previous rank
                        // top five, new rank number above the previous one, new rank beyond 10,
                        // else default 1. Example: previous 6, new 8 gives event_overtake;
                        // previous 12, new 11 gives event_default_2; previous 9, new 9 gives
                        // event_default_1.
                        if (newRank <= 5) {
                            notifType = NOTIF_EVENT_PODIUM;
                            eventName = "event_podium";
                            notifText = context.getResources().getString(R.string.event_notif_podium);
                        } else if (userRank <= 5) {
                            notifType = NOTIF_EVENT_CLOSE_PODIUM;
                            eventName = "event_near_podium";
                            notifText = context.getResources().getString(R.string.event_notif_near_podium);
                        } else if (newRank > userRank) {
                            notifType = NOTIF_EVENT_OVERTAKE;
                            eventName = "event_overtake";
                            notifText = context.getResources().getString(R.string.event_notif_overtake);
                        } else if (newRank > 10) {
                            notifType = NOTIF_EVENT_CONTINUE;
                            eventName = "event_default_2";
                            notifText = context.getResources().getString(R.string.event_notif_continue);
                        } else {
                            notifType = NOTIF_EVENT_CAN_OVERTAKE;
                            eventName = "event_default_1";
                            notifText = context.getResources().getString(R.string.event_notif_can_overtake);
                        }
                    }
                }

                isLapserNotif = false; // it is current player

                // Sent as a one-off so lastDailyNotif is untouched; the alarm type goes in as the
                // id recorded under alarmNo, while the code in notifType picks layout and channel.
                if( sendNotif( trackDay, eventName, dayNotifType, title, notifText, notifText, notifType, true, 0, 0, 0 ) )
                {
                    // Continue today's count, or restart from zero when the stored date is older:
                    // a stored 1 dated today becomes 2 and reaches the cap, while a count from
                    // yesterday restarts at 1.
                    int timesSent = 0;
                    if (eventDateSent == null || eventDateSent.equals(currentDate)) {
                        timesSent = eventTimesSent;
                    }
                    timesSent++;
                    eventPrefs.edit().putString("date_sent", currentDate)
                            .putInt("times_sent", timesSent).apply();
                    Log.e("WordTrip", "Event Notification: sending " + notifType + " notif " + currentDate + ", times: " + timesSent);
                }
            }
        }, 50000);
    }

    /**
     * Event-over notification for alarm type 8: sent only when the event data loads and the player
     * has a leaderboard place; the text and tracking name switch to the co-op strings for a
     * treasure hunt event.
     */
    public void handleEventEndNotif(int dayNotifType, String trackDay)
    {
        Log.i( "WordTrip", "Handling Event End Notification" );

        String title = context.getResources().getString(R.string.game_name);
        String notifText = context.getResources().getString( R.string.event_notif_end );
        String eventName = "event_end";
        if (Event.getTreasureHuntEvent())
        {
            notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_end);
            eventName = "co_op_end";
        }

        // Both refusals are counted under the same event_others reason, with eventName naming
        // which notification was withheld.
        if (!Event.load()) {
            Track.trackCounterNative("local", "not_sent", "", eventName, "event_others", textOrImage, "", "1", "");
            return;
        }
        if (!Event.isUserPutInLeaderboard()){
            Track.trackCounterNative("local", "not_sent", "", eventName, "event_others", textOrImage, "", "1", "");
            return;
        }

        notifType = NOTIF_EVENT_OVER;
        isLapserNotif = false; // it is current player
        sendNotif( trackDay, eventName, dayNotifType, title, notifText, notifText, notifType, true, 0, 0, 0 );
    }

    /**
     * Expiry reminder for alarm types 9 and 10: withheld when the event cannot load or its reward
     * has already been claimed.
     */
    public void handleEventExpireNotif(int dayNotifType, String trackDay)
    {
        Log.i( "WordTrip", "Handling Event Expire Notification" );

        String title = context.getResources().getString(R.string.game_name);
        String notifText = context.getResources().getString( R.string.event_notif_expire );
        String eventName = "event_expire";
        if (Event.getTreasureHuntEvent())
        {
            notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_expire);
            eventName = "co_op_expire";
        }

        if (!Event.load()) {
            Track.trackCounterNative("local", "not_sent", "", eventName, "event_others", textOrImage, "", "1", "");
            return;
        }
        if (Event.isEventRewardClaimed()){
            Track.trackCounterNative("local", "not_sent", "", eventName, "event_others", textOrImage, "", "1", "");
            return;
        }

        notifType = NOTIF_EVENT_EXPIRE;
        isLapserNotif = false; // it is current player
        sendNotif( trackDay, eventName, dayNotifType, title, notifText, notifText, notifType, true, 0, 0, 0 );
    }

    /**
     * Early evening alarm (type 11). Event players get, by priority, an expiry reminder between
     * event end and expiry, an ending-soon note in the last twelve hours, or a delayed leaderboard
     * message while the event runs; if none applies, or the event channel is blocked, a VIP
     * message goes to current players eligible for it.
     */
    public void handleEarlyEveningNotification(int dayNotifType, String trackDay, boolean isCurPlayer, int dayOfYear)
    {
        Log.d("WordTrip", "Handling Early Evening Notification:" + dayNotifType);

        // All event times are seconds, comparable with Util.getCurrentTimestamp; sendNotif
        // multiplies the end time by 1000 for its millisecond comparison.
        long eventEndTimeStamp = Event.getEventEndTimestamp();
        long eventEndTimeStampsecond = Event.getEventEndTimestamp()-43200; // 12 hours before the event ends
        long eventExpireTimeStamp = Event.getEventExpireTimestamp();
        long currentTimeStamp = Util.getCurrentTimestamp();
        boolean isVIPUser = game.isEligibleForVipNotification();
        // Players who are neither on an event leaderboard nor VIP-eligible get nothing, and the
        // tracking call records the two event flags as strings.
        if ((!Event.load() || !Event.isUserPutInLeaderboard())&& !isVIPUser) {
            Track.trackCounterNative("local", "not_sent", Event.load()+"", Event.isUserPutInLeaderboard()+"", "", "", "", "1", "");
            return;
        }

        // The channel check runs last in this condition and records CHANNEL_BLOCKED as a side
        // effect; a blocked event channel sends control on to the VIP section below.
        if (Event.load() && Event.isUserPutInLeaderboard() && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_4, trackDay, "event_notification"))
        {
            // Example: end at 1,000,000, expiry at 1,086,400, now 1,050,000 and reward unclaimed
            // selects the expiry reminder.
            if ((eventEndTimeStamp != 0) && (eventExpireTimeStamp != 0) && (currentTimeStamp > eventEndTimeStamp) && (currentTimeStamp < eventExpireTimeStamp) && !Event.isEventRewardClaimed())
            {
                String title = context.getResources().getString(R.string.game_name);
                String notifText = context.getResources().getString(R.string.event_notif_expire_1);
                String eventName = "event_expire";
                if (Event.getTreasureHuntEvent())
                {
                    notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_end);
                    eventName = "co_op_end";
                }
                notifType = NOTIF_EVENT_EXPIRE;
                isLapserNotif = false; // it is current player
                sendNotif(trackDay, eventName, dayNotifType, title, notifText, notifText, notifType, true, 0, 0, 0);
                Log.i("WordTrip", "Event Notification: event expire notification sent successfully");
                return;

            } else if ((eventEndTimeStampsecond>0) && (eventEndTimeStamp>0) && (currentTimeStamp > eventEndTimeStampsecond) && (currentTimeStamp < eventEndTimeStamp))
            {
                // Example: an end time of 1,000,000 puts the ending-soon window between 956,800
                // and 1,000,000, exclusive at both ends.
                String title = context.getResources().getString(R.string.game_name);
                String notifText = context.getResources().getString(R.string.event_ending_soon_1);
                String eventName = "event_ending_soon";

                if (Event.getTreasureHuntEvent())
                {
                    eventName = "co_op_ending_soon";
                }
                notifType = NOTIF_EVENT_ENDING;
                isLapserNotif = false; // it is current player
                sendNotif(trackDay, eventName, dayNotifType, title, notifText, notifText, notifType, true, 0, 0, 0);
                Log.i("WordTrip", "Event Notification: event ending soon notification sent successfully");
                return;

            } else if ((eventEndTimeStamp != 0) && (currentTimeStamp < eventEndTimeStamp) && !Event.isEventRewardClaimed()) {

                    // Same leaderboard selection as handleEventNotif, but without its eventPrefs
                    // cap, its three-hour spacing or its calendar refresh, and the result of
                    // sendNotif is not counted anywhere.
                    Event.refreshLeaderboard();
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel(); //ends the timer's thread after this one task
                            int newRank = Event.getUserNewRank();
                            int userRank = Event.getUserRank();
                            int userGroupScore = Event.getUserGroupScore();
                            int currentGroupTarget = Event.getCurrentGroupTarget();

                            if (newRank == 0 || userGroupScore == 0)
                            {
                                Track.trackCounterNative("local", "not_sent", "", "", "event_others", textOrImage, "", "1", "");
                                return;
                            }

                            String title = context.getResources().getString(R.string.game_name);
                            String notifText = "";
                            String eventName = "";
                            if (Event.getTreasureHuntEvent())
                            {

                                if (userGroupScore >= currentGroupTarget) {
                                    notifType = NOTIF_EVENT_CHEST_UNLOCKED;
                                    eventName = "co_op_unlock";
                                    notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_claim);
                                } else if (newRank <= 5) {
                                    notifType = NOTIF_EVENT_PODIUM;
                                    eventName = "co_op_podium";
                                    notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_podium);
                                } else if (userRank <= 5) {
                                    notifType = NOTIF_EVENT_CLOSE_PODIUM;
                                    eventName = "co_op_fall";
                                    notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_near_podium);
                                } else if (userGroupScore >= currentGroupTarget * 0.7) {
                                    notifType = NOTIF_EVENT_CHEST_CLOSE;
                                    eventName = "co_op_nearchest";
                                    notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_close);
                                } else {
                                    notifType = NOTIF_EVENT_CHEST_HUNT;
                                    eventName = "co_op_help";
                                    notifText = context.getResources().getString(R.string.treasure_hunt_event_notif_chest_hunt);
                                }

                            } else
                            {
                                if (newRank <= 5) {
                                    notifType = NOTIF_EVENT_PODIUM;
                                    eventName = "event_podium";
                                    notifText = context.getResources().getString(R.string.event_notif_podium);
                                } else if (userRank <= 5) {
                                    notifType = NOTIF_EVENT_CLOSE_PODIUM;
                                    eventName = "event_near_podium";
                                    notifText = context.getResources().getString(R.string.event_notif_near_podium);
                                } else if (newRank > userRank) {
                                    notifType = NOTIF_EVENT_OVERTAKE;
                                    eventName = "event_overtake";
                                    notifText = context.getResources().getString(R.string.event_notif_overtake);
                                } else if (newRank > 10) {
                                    notifType = NOTIF_EVENT_CONTINUE;
                                    eventName = "event_default_2";
                                    notifText = context.getResources().getString(R.string.event_notif_continue);
                                } else {
                                    notifType = NOTIF_EVENT_CAN_OVERTAKE;
                                    eventName = "event_default_1";
                                    notifText = context.getResources().getString(R.string.event_notif_can_overtake);
                                }
                            }
                            isLapserNotif = false; // it is current player
                            sendNotif(trackDay, eventName, dayNotifType, title, notifText, notifText, notifType, true, 0, 0, 0);
                            Log.i("WordTrip", "Event Notification: event notification sent successfully");

                        }
                    }, 50000);
                    // Returns as soon as the delayed task is scheduled, so the VIP section below
                    // never runs in the same alarm as a leaderboard message.
                    return;

                }

        }

        // VIP section, reached when no event branch returned; a subscription value of 2 picks the
        // "vip_s_" prefix and any other value "vip_ns_".
        int isVIPSubscription = game.getIsSubscriptionActive();
        boolean isVIPContentViewed = game.getIsWeeksContentViewed();
        if( isVIPUser && isCurPlayer )
        {
            String title = context.getResources().getString(R.string.game_name);
            String notifText = context.getResources().getString( R.string.vip_notification_generic );
            String eventName = "vip_ns_";
            if( isVIPSubscription == 2 ){
                eventName = "vip_s_";
            }

            // to prevent user getting same notification two days in a row
            int vipNotificationIndexToSend = game.getVipNotifIndexToSend();
            // Example: last login yesterday with stored index 1 gives (1 + 1) % 2 = 0, so
            // "vip_ns_0"; getVipPuzzleNotif repeats this exact calculation to choose images, so
            // both must change together.
            if( lastLogin == dayOfYear - 1 ) {
                vipNotificationIndexToSend++;
                vipNotificationIndexToSend = vipNotificationIndexToSend % 2;
            }

            // Once the week's content is viewed the suffix is fixed at 2, e.g. "vip_s_2".
            if( isVIPContentViewed ) {
                eventName += 2;
            }
            else {
                eventName += vipNotificationIndexToSend;
            }

            notifType = NOTIF_VIP; //VIP Puzzle notifications
            isLapserNotif = false; //No as it is curPlayer
            sendNotif(trackDay, eventName, dayNotifType, title, notifText, notifText, notifType, true, 0, 0, 0);
            Log.i("WordTrip","Vip Notification: sent successfully");
        }
    }

    /**
     * Late evening alarm (type 2). Push variant 1 hands over to handleDailyNotif, where type 2
     * matches NOTIF_DAILY_BONUS's value and enables the day-two exception; other variants choose,
     * in order, the spelling bee, the daily quest, a spin or the brain workout.
     */
    public void handleLateEveningNotification( int dayNotifType, String trackDay, boolean isCurPlayer, int dayOfYear)
    {
        Log.d("WordTrip", "Handling Late Evening Notification:" + dayNotifType);
        int eventsNotifVariant = game.getEventsNotifVariant();


        if( eventsNotifVariant == 1)
        {
            handleDailyNotif(dayNotifType);
        }
        else
        {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String currentDate = sdf.format(c.getTime());
            SharedPreferences prefs1 = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
            // Default "0" never matches a formatted date, so a spelling bee never sent counts as
            // not sent today.
            String sbDateSent = prefs1.getString("date_sent", "0");

            String title = context.getResources().getString(R.string.game_name);
            String notifText = context.getResources().getString( R.string.daily_quest_expire );
            int spinsAvailable = game.getNumSpinsAvailable();
            long curTime = Util.getCurrentTimestamp();
            long spellingBeeEndTime = game.getSpellingBeePuzzleToPlay();
            long timeDiff = curTime - spellingBeeEndTime; // valid for 2 days
            // 172800 seconds is two days after the stored spelling bee timestamp; a timestamp in
            // the future gives a negative difference and counts as invalid.
            boolean isSpellingBeeValid = false;
            if( timeDiff < 172800 && timeDiff >= 0 )
                isSpellingBeeValid = true;
            // Daily quest is the fallback type and text until a branch below replaces them.
            notifType = NOTIF_DAILY_QUEST;
            String eventName = "";

            // Conditions are evaluated left to right, so the channel check, which records
            // CHANNEL_BLOCKED when channel 3 is off, runs only when the earlier spelling bee
            // conditions already hold.
            if( game.getShouldShowDailyBSpellingBeeNotif() && isSpellingBeeValid && sbDateSent != null && !sbDateSent.equals(currentDate) && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_3, trackDay, "daily_puzzle") && isCurPlayer){

                eventName = "daily_puzzle";
                notifText = context.getResources().getString(R.string.spelling_bee_generic);
                notifType = NOTIF_SPELLING_BEE;
            }
            else {
                boolean shouldShowDailyQuestNotif = quests.getShouldShowDailyQuestNotif();
                boolean isCurDailyQuestCompleted = quests.getIsDailyQuestCompleted();

                // The quest message goes out when it is enabled and the quest is unfinished, or
                // the player is lapsed, or they have not logged in today; channel 2 is checked
                // last, and the daily quest text and type set above are kept.
                if( shouldShowDailyQuestNotif && (!isCurDailyQuestCompleted || !isCurPlayer || lastLogin != dayOfYear) && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_2, trackDay, "daily_quest_notif") ){
                    eventName = "daily_quest_notif";
                }else if( spinsAvailable > 0 ){
                    eventName = "spin";
                    notifText = context.getResources().getString( R.string.feeling_lucky_full );
                    notifType = NOTIF_SPINNER;
                }else{
                    eventName = "brain_db";
                    notifText = context.getResources().getString( R.string.general_brain_workout );
                    notifType = NOTIF_GENERAL_DAILY_BONUS_CALENDAR;
                }
            }
            // Always a one-off current-player send here, even when onReceive labelled the player
            // lapsed.
            isLapserNotif = false; // it is current player
            sendNotif( trackDay, eventName, dayNotifType, title, notifText, notifText, notifType, true, 0, 0, 0 );

        }
    }

    /**
     * Daily quest alarm (type 5). Users installed more than eight days are served only when
     * current and in push variant 1; otherwise the spelling bee wins when valid, else the daily
     * quest once it has unlocked.
     */
    public void handleDailyQuestNotif( int dayNotifType, String trackDay, boolean isCurPlayer )
    {
        Log.i( "WordTrip", "Handling Daily Quest Notification:" + dayNotifType );

        int eventsNotifVariant = game.getEventsNotifVariant();
        long currentTimeStamp = Util.getCurrentTimestamp();
        // Seconds since install; 691200 is 8 × 86400.
        long timePlayed = currentTimeStamp - game.getGameInstallTimeStamp();
        boolean isEightDayUser = (timePlayed > 691200); // installed more than 8 days ago

        // Example: a ten-day user who is lapsed, or current in variant 0, is counted as
        // dq_alarm_lapser and skipped.
        if( isEightDayUser && (isCurPlayer != true || eventsNotifVariant != 1) ) {
            Track.trackCounterNative("local", "not_sent", trackDay, "dq_alarm_lapser", dayNotifType + "", eventsNotifVariant + "", "", "0", "");
            return;
        }


        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = sdf.format(c.getTime());
        SharedPreferences prefs1 = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
        String sbDateSent = prefs1.getString("date_sent", "0");

        String title = context.getResources().getString(R.string.game_name);
        String notifText = context.getResources().getString( R.string.daily_quest_expire );
        notifType = NOTIF_DAILY_QUEST;
        long curTime = Util.getCurrentTimestamp();
        String eventName = "";
        long spellingBeeEndTime = game.getSpellingBeePuzzleToPlay();
        // Unlike the other handlers, the spelling bee window here is one day, 86400 seconds.
        long timeDiff = curTime - spellingBeeEndTime;
        boolean isSpellingBeeValid = false;
        if( timeDiff < 86400 && timeDiff >= 0 )
            isSpellingBeeValid = true;

        if( game.getShouldShowDailyBSpellingBeeNotif() && isSpellingBeeValid && sbDateSent != null && !sbDateSent.equals(currentDate) && checkIfNotificationChannelIsEnabled(Constants.NOTIFICATION_CHANNEL_3, trackDay, "daily_puzzle") && isCurPlayer){
            notifText = context.getResources().getString(R.string.spelling_bee_generic);
            notifType = NOTIF_SPELLING_BEE;
            eventName = "daily_puzzle";

        }else
        {
            // Before the quest's unlock time nothing is sent and nothing is tracked.
            if (currentTimeStamp < quests.getDailyQuestUnlockTime())
                return;

            eventName = "daily_quest_notif";
        }

        isLapserNotif = false; // it is current player
        sendNotif(trackDay, eventName, dayNotifType, title, notifText, notifText, notifType, true, 0, 0, 0);
    }
    /**
     * Jigsaw alarm (type 12): when the single event is running and due a jigsaw notification, the
     * text depends on how many of the 30 pieces are still missing.
     */
    public void handleSingleEventJigsawNotification(int dayNotifType, String trackDay)
    {
        String eventName= "";
        String notifText = "";
        boolean isEventRunning = SingleEvent.load();
        if (isEventRunning && SingleEvent.shouldSetJigsawNotification() )
        {
            String title = context.getResources().getString(R.string.game_name);
            SingleEvent.load();
            // Example: 22 collected leaves 8, which takes the first text with %NUM% as 8 and %X%
            // as "s"; 29 collected leaves 1 and an empty %X%; 15 collected leaves 15, which takes
            // the second text.
            int pieces = 30 - SingleEvent.getNumJigsawPiecesCollected();

            if (pieces <= 10)
            {
                String text = context.getResources().getString(R.string.jigsaw_event_progress1);
                text = text.replace("%NUM%", pieces + "");

                if( pieces > 1 ) {
                    notifText = text.replace("%X%", "s");
                }else{
                    notifText = text.replace("%X%", "");
                }
                eventName = "jigsaw_notif1";
                notifType = NOTIF_JIGSAW_PROGRESS1;
                Log.i("WordTrip", "Jigsaw Notification: Start/About Start notification sent successfully");
            }
            else
            {
                notifText = context.getResources().getString( R.string.jigsaw_event_progress2 );
                eventName = "jigsaw_notif2";
                notifType = NOTIF_JIGSAW_PROGRESS2;
                Log.i("WordTrip", "Jigsaw Notification: Start/About Start notification sent successfully");

            }
            isLapserNotif = false; // it is current player
            sendNotif( trackDay, eventName, dayNotifType, title, notifText, notifText, notifType, true, 0, 0, 0 );
        }
    }

	/**
	 * Day-based notification for every alarm type without its own handler, and for late evening in
	 * variant 1. It recomputes the C or L label, applies quiet hours and the variant 1 twelve-hour
	 * sensitivity, then picks a message for current players from bonus, calendar, spelling bee and
	 * spin state, or for lapsed players from a table keyed by lapsed days; below API 26 it also
	 * starts or stops the floating services, and unless it returned early it ends with a recurring
	 * sendNotif.
	 */
	public void handleDailyNotif( int dayNotifType ) {
        Log.i("WordTrip", "Handling Daily Notification: " + dayNotifType);

        int loginsConsecutive = game.getConsecutiveLogins();
        int persistentNotifsVariant = game.getPersistentNotifsVariant();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        String currentDate = sdf.format(c.getTime());
        int dayOfYear = Util.getDayOfYear();

        long lastDailyNotifTime = flags.getLastDailyNotif();
        long lastSenderNotifTime = flags.getLastSenderNotif();
        long currentTimeStamp = Util.getCurrentTimestamp();
        boolean hasOverlayPermission = canDrawOverlayViews( context );
        int pushVariant = game.getEventsNotifVariant();
        long gameInstallTimeStamp = game.getGameInstallTimeStamp();
        isRuxEligible = game.getIsEligibleForRux();

        // Recomputed from the lastLogin field, with the same 365-day correction as onReceive.
        int lapsedDays = dayOfYear - lastLogin - 1;
        if (lapsedDays < 0) {
            lapsedDays += 365;
        }
        boolean isCurPlayer = false;
        if (lastLogin == 0 || lastLogin == dayOfYear || lastLogin == dayOfYear - 1 || lapsedDays == 0) {
            isCurPlayer = true;
        }

        // The streak is raised only for a login on the previous day number, so unlike onReceive
        // the New Year case (last login day 365, today day 1) counts as current but keeps its
        // stored count.
        if (lastLogin == dayOfYear - 1) {
            loginsConsecutive++;
        }
        if (inTestMode) {
            lapsedDays = testDays;
            loginsConsecutive = testDays;
            isCurPlayer = testCurPlayer;
        }
        // dayNumber travels to getNotif as dayCount, where getRuxNotif uses it to pick the artwork
        // for lapsed days 3 to 6.
        String trackDay = "C" + loginsConsecutive;
        int dayNumber = loginsConsecutive;
        if (!isCurPlayer) {
            trackDay = "L" + lapsedDays;
            dayNumber = lapsedDays;
        }
        // Published through the static trackDayValue before any early return.
        trackDayValue = trackDay;
        Analytics.alarmEventFor(trackDay, dayNotifType + "");

        int claimedDays = 0; //Optional value for Reward when needed
        int showFloatingNotif = 0; //0 = Normal Notification > 1 = FloatingNotification (Hints: Letter, word)

        //Trigger Notifications only between 7am and 11pm of User's Timezone!
        boolean sentRecently = false;
        // Same 23:00 to 06:59 window as onReceive; test mode skips it together with the
        // sensitivity check below.
        if( !inTestMode ) {
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour >= 23 || hour < 7) {
                Track.trackCounterNative("local", "not_sent", trackDay, "early_or_late", dayNotifType + "", lastDailyNotifTime + "", lastSenderNotifTime + "", "0", "");
                Analytics.notifNotSentEventFor(trackDay, dayNotifType + "", "early_or_late");
                return;
            }

            // Variant 1 sensitivity: once the install is over two days (172800 s) old, a recurring
            // notification within twelve hours (43200 s) of the last one is normally withheld.
            if (pushVariant == 1 && currentTimeStamp - gameInstallTimeStamp > 172800 && currentTimeStamp - lastDailyNotifTime < 43200)
            {
                // Only the day 2 daily bonus may go out, once 3 days have passed since the last sender notif
                if (loginsConsecutive != 1 || dayNotifType != NOTIF_DAILY_BONUS || currentTimeStamp - lastSenderNotifTime < 3 * 86400)
                {
                    // Example: alarm type 2 with loginsConsecutive 1 and the last sender
                    // notification four days (345600 s) ago passes the 259200-second test and
                    // continues with sentRecently set; anything else is recorded as sent_recently
                    // here.
                    Track.trackCounterNative("local", "not_sent", trackDay, "sent_recently", dayNotifType + "", lastDailyNotifTime + "", lastSenderNotifTime + "", "0", "");
                    Analytics.notifNotSentEventFor(trackDay, dayNotifType + "", "sent_recently");
                    return;
                }
                // For a lapsed player sentRecently always ends in sent_recently below; for a
                // current player it can only hold on the day-two exception path, which leads to
                // the plain spin message.
                sentRecently = true;
            }
        }

        String title = context.getResources().getString(R.string.game_name);
        String shortText = context.getResources().getString(R.string.daily_bonus);
        String longText = context.getResources().getString(R.string.daily_bonus_full);
        notifType = NOTIF_DAILY_BONUS;
        int totalClaimableDays = game.getNextDailyRewardDay();
        String eventName;

        if (isCurPlayer) {
            // Current players get the full selection unless the alarm is type 2 in variant 1 and
            // either the install is at most two days old or loginsConsecutive is 1; those cases
            // get the plain spin message in the else part.
            if ((currentTimeStamp - gameInstallTimeStamp > 172800 && loginsConsecutive != 1) || dayNotifType != NOTIF_DAILY_BONUS || pushVariant != 1){

                if (pushVariant == 1) // in variant 1 sensitivity is on for C users
                {
                    if (sentRecently) {
                        Track.trackCounterNative("local", "not_sent", trackDay, "sent_recently", dayNotifType + "", lastDailyNotifTime + "", lastSenderNotifTime + "", "0", "");
                        Analytics.notifNotSentEventFor(trackDay, dayNotifType + "", "sent_recently");
                        return;
                    }
                }
                int numSpinsAvailable = game.getNumSpinsAvailable();

                // Taken when the calendar notification is enabled and its next claim time has
                // passed; a claim time of 0 selects the spin text, otherwise the calendar layout
                // with claimedDays set to the claimable day count.
                if (game.shouldShowDailyBonusCalendarNotif() && (!game.shouldShowDailyBonusCalendarNotif() || (currentTimeStamp - game.getNextdailyClaimTime()) >= 0)) {
                    if( game.getNextdailyClaimTime() == 0 ) {
                        eventName = "spin_db";
                        longText = context.getResources().getString(R.string.spins_ready_full);
                        notifType = NOTIF_SPINNER;
                    }else{
                        eventName = "bonus_db";
                        longText = context.getResources().getString( R.string.daily_bonus_generic );
                        notifType = NOTIF_DAILY_BONUS_CALENDAR;
                        claimedDays = totalClaimableDays;
                    }
                } else if (!game.shouldShowDailyBonusCalendarNotif() || (currentTimeStamp - game.getNextdailyClaimTime()) >= 0 || totalClaimableDays <= 1) {
                    // Reached when the calendar notification is off, or its claim time is still
                    // ahead with the next reward day at most 1: a spin message when spins remain,
                    // else the general brain workout.
                    if( numSpinsAvailable > 0 ){
                        eventName = "spin_db";
                        longText = context.getResources().getString(R.string.spins_ready_full);
                        notifType = NOTIF_SPINNER;
                    }else{
                        eventName = "brain_db";
                        longText = context.getResources().getString( R.string.general_brain_workout );
                        notifType = NOTIF_GENERAL_DAILY_BONUS_CALENDAR;
                    }
                } else { // Daily bonus collected but not available again yet
                    // Bonus already claimed with its next claim still ahead and reward day above
                    // 1: the spelling bee is preferred when it is valid, unsent today and its
                    // channel is on, else spin or brain workout.
                    SharedPreferences prefs1 = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
                    String spellingBeeSentDate = prefs1.getString("date_sent", "0");
                    long curtime = Util.getCurrentTimestamp();
                    long spellingBeeEndTime = game.getSpellingBeePuzzleToPlay();
                    long timeDiff = curtime - spellingBeeEndTime;
                    boolean isSpellingBeeValid = false;

                    // Same two-day window as the late evening handler.
                    if (timeDiff < 172800 && timeDiff >=0){
                        isSpellingBeeValid = true;
                    }
                    if (game.getShouldShowDailyBSpellingBeeNotif() && isSpellingBeeValid && spellingBeeSentDate != null && !spellingBeeSentDate.equals(currentDate) && checkIfNotificationChannelIsEnabled( Constants.NOTIFICATION_CHANNEL_3, trackDay, "daily_puzzle")) {
                        eventName = "daily_puzzle";
                        longText = context.getResources().getString(R.string.spelling_bee_generic);
                        notifType = NOTIF_SPELLING_BEE;
                    }else{
                        if( numSpinsAvailable > 0 ){
                            eventName = "spin_db";
                            longText = context.getResources().getString(R.string.spins_ready_full);
                            notifType = NOTIF_SPINNER;
                        }else{
                            eventName = "brain_db";
                            longText = context.getResources().getString( R.string.general_brain_workout );
                            notifType = NOTIF_GENERAL_DAILY_BONUS_CALENDAR;
                        }
                    }
                    // Set here whichever message was chosen, so the dayType extra carries the
                    // claimable day count.
                    claimedDays = totalClaimableDays;

                }
                isLapserNotif = false;
                // Current-player messages use the same text for the collapsed and expanded forms.
                shortText = longText;

            } else {

                // Plain spin message for the day-two exception described above.
                longText = context.getResources().getString( R.string.spins_ready_full);
                notifType = NOTIF_SPINNER;
                eventName = "spin";
                isLapserNotif = false;
                shortText = longText;
            }

        }else{ // Entering Lapser Notifications Path
            if (lapsedDays < 0) {
                lapsedDays = lapsedDays + 365;
                trackDay = "L" + lapsedDays;
                trackDayValue = trackDay;
            }
            if (pushVariant == 1)
            {
                if (sentRecently) {
                    Track.trackCounterNative("local", "not_sent", trackDay, "sent_recently", dayNotifType + "", lastDailyNotifTime + "", lastSenderNotifTime + "", "0", "");
                    Analytics.notifNotSentEventFor(trackDay, dayNotifType + "", "sent_recently");
                    return;
                }
            }
            Log.i("WordTrip", "Lapsed Days:" + lapsedDays);
            // Rux-eligible lapsed players with puzzles left follow their own table: days 1 to 6
            // each have a distinct message, days 7 to 14 and 22 to 25 share rux_5, and other days
            // before 27 are recorded as "other" and skipped.
            if (isRuxEligible && game.getPuzCompleted() < game.getTotalPuzzles()) { // RUX notifications for eligible users
                if( lapsedDays < 27 )
                {
                    switch (lapsedDays)
                    {
                        case 1:
                            longText = context.getResources().getString(R.string.letter_revealed_full);
                            shortText = context.getResources().getString(R.string.notif_hint);
                            notifType = NOTIF_LETTER_HINT;
                            // Requests the floating notification, which the block after this table
                            // acts on only below API 26.
                            showFloatingNotif = 1;
                            eventName = "new_hint";
                            break;
                        case 2:
                            eventName = "new_answer";
                            longText = context.getResources().getString(R.string.word_reveal_rux_text);
                            // The answer word replaces %TEXT% in both texts; getRuxWordNotif later
                            // colours it and sizes the small text by its length.
                            longText = longText.replace("%TEXT%", game.getAnsWord());
                            shortText = context.getResources().getString(R.string.word_reveal_rux_text_small);
                            shortText = shortText.replace("%TEXT%", game.getAnsWord());
                            notifType = NOTIF_RUX_WORD_REVEAL;
                            break;
                        case 3:
                            eventName = "rux_1";
                            longText = context.getResources().getString(R.string.rux_stuck_on_puzzle);
                            shortText = context.getResources().getString(R.string.rux_stuck_on_puzzle);
                            notifType = NOTIF_RUX_LAPSER;
                            break;
                        case 4:
                            eventName = "rux_2";
                            longText = context.getResources().getString(R.string.rux_missed_you);
                            shortText = context.getResources().getString(R.string.rux_missed_you);
                            notifType = NOTIF_RUX_LAPSER;
                            break;
                        case 5:
                            eventName = "rux_3";
                            longText = context.getResources().getString(R.string.rux_need_coins);
                            shortText = context.getResources().getString(R.string.rux_need_coins);
                            notifType = NOTIF_RUX_LAPSER;
                            break;
                        case 6:
                            eventName = "rux_4";
                            longText = context.getResources().getString(R.string.rux_special_gift);
                            shortText = context.getResources().getString(R.string.rux_special_gift);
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
                            eventName = "rux_5";
                            longText = context.getResources().getString(R.string.rux_this_gift);
                            shortText = context.getResources().getString(R.string.rux_this_gift);
                            notifType = NOTIF_RUX_LAPSER;
                            break;
                        default:
                            Track.trackCounterNative("local", "not_sent", trackDay, "other", dayNotifType + "", lastDailyNotifTime + "", loginsConsecutive + "", "1", "");
                            Analytics.notifNotSentEventFor(trackDay, dayNotifType + "", "other");
                            return;
                    }
                }
                else // Days 27 Onwards
                {
                    // From day 27 a send happens every seven days: 27 and 34 give remainders 0 and
                    // 7 and are sent, while 45 gives (45 - 27) % 14 = 4 and is recorded as
                    // no_match.
                    int day = (((lapsedDays-27)%14));
                    if( day != 0 && day != 7 ){
                        Track.trackCounterNative("local", "not_sent", trackDay, "no_match", dayNotifType+"", "", "", "0", "");
                        Analytics.notifNotSentEventFor(trackDay, dayNotifType+"", "no_match");
                        return;
                    }
                    if( game.getPuzCompleted() >= game.getTotalPuzzles() )
                        return;

                    // Rendered by getRuxNotif with a dayCount of 27 or more, which takes its
                    // default artwork.
                    eventName = "rux";
                    longText = context.getResources().getString( R.string.letter_revealed_full );
                    shortText = context.getResources().getString( R.string.notif_hint );
                    notifType = NOTIF_RUX_LAPSER;
                }
            }
            else { //RUX Not eligible users are here
                // Ordinary lapser table for the first 26 days: floating hints on 1, 6 and 23,
                // plain hints on 2, 12 and 24, bonus on 3, 8 and 11, spin on 4, 9 and 22, country
                // on 5, answer on 7 and 13, brain on 10 and 14, new puzzles on 25; days 15 to 21
                // and 26 are recorded as "other". Puzzle-based entries return silently once every
                // puzzle is complete.
                if( lapsedDays < 27 )
                {
                    switch (lapsedDays) {
                        case 1:
                        case 6:
                        case 23: {
                            if( game.getPuzCompleted() >= game.getTotalPuzzles() )
                                return;

                            longText = context.getResources().getString(R.string.letter_revealed_full);
                            shortText = context.getResources().getString(R.string.notif_hint);
                            showFloatingNotif = 1;
                            notifType = NOTIF_LETTER_HINT;
                            eventName = "hint";
                            break;
                        }
                        case 2:
                        case 24: {
                            if( game.getPuzCompleted() >= game.getTotalPuzzles() )
                                return;

                            eventName = "hint";
                            shortText = context.getResources().getString( R.string.letter_revealed_1_full);
                            longText = shortText;
                            notifType = NOTIF_LETTER_HINT;
                            break;
                        }
                        case 3: {
                            // Persistent variant 3 sets FloatingNotifService's daily bonus text
                            // flag and requests the floating notification for day 3.
                            if (persistentNotifsVariant == 3 ) {
                                FloatingNotifService.setShouldShowDailyBonusText(true);
                                showFloatingNotif = 1;
                            }
                            longText = context.getResources().getString(R.string.daily_bonus_full);
                            shortText = context.getResources().getString(R.string.daily_bonus);
                            notifType = NOTIF_DAILY_BONUS;
                            eventName = "bonus";
                            break;
                        }
                        case 4:
                        case 9:
                        case 22: {
                            eventName = "spin";
                            shortText = context.getResources().getString( R.string.feeling_lucky_full);
                            longText = shortText;
                            notifType = NOTIF_SPINNER;
                            break;
                        }
                        case 5: {
                            if( game.getPuzCompleted() >= game.getTotalPuzzles() )
                                return;

                            try
                            {
                                //The placeholder is named %TEXT%
                                longText = context.getResources().getString( R.string.finish_trip_full ).replace("%TEXT%", game.getCurCountry());
                                shortText = longText;
                            }
                            catch( Exception e )
                            {
                                // If the lookup fails, the texts stay at the daily bonus strings
                                // set at the top while the type is still NOTIF_COUNTRY.
                                Log.e("WordTrip", "Exception", e);
                            }
                            notifType = NOTIF_COUNTRY;
                            eventName = "country";
                            break;
                        }
                        case 7:
                        case 13: {
                            if( game.getPuzCompleted() >= game.getTotalPuzzles() )
                                return;

                            eventName = "answer";
                            // getAnsWord fills %TEXT%, and getNotif renders this type with the
                            // word-or-letter hint layouts.
                            shortText = context.getResources().getString( R.string.compass_full).replace("%TEXT%",game.getAnsWord());
                            longText = shortText;
                            notifType = NOTIF_WORD_HINT;
                            break;
                        }
                        case 8: {
                            longText = context.getResources().getString( R.string.daily_bonus_full);
                            shortText = context.getResources().getString( R.string.daily_bonus);
                            notifType = NOTIF_DAILY_BONUS;
                            eventName = "bonus";
                            break;
                        }
                        case 10:
                        case 14:{
                            if( game.getPuzCompleted() >= game.getTotalPuzzles() )
                                return;
                            eventName = "brain";
                            shortText = context.getResources().getString( R.string.brain_workout_full );
                            longText = shortText;
                            notifType = NOTIF_PUZZLE_PREVIEW;
                            break;
                        }
                        case 11: {
                            eventName = "bonus";
                            longText = context.getResources().getString(R.string.daily_bonus_full);
                            shortText = context.getResources().getString(R.string.daily_bonus_reward);
                            notifType = NOTIF_DAILY_BONUS;
                            break;
                        }
                        case 12: {
                            if( game.getPuzCompleted() >= game.getTotalPuzzles() )
                                return;
                            eventName = "hint";
                            longText = context.getResources().getString(R.string.letter_revealed_2_full);
                            shortText = context.getResources().getString(R.string.notif_hint);
                            notifType = NOTIF_LETTER_HINT;
                            break;
                        }
                        case 25: {
                            if( game.getPuzCompleted() >= game.getTotalPuzzles() )
                                return;
                            eventName = "new_puzzles";
                            shortText = context.getResources().getString(R.string.new_puzzles);
                            longText = context.getResources().getString(R.string.new_puzzles_full);
                            notifType = NOTIF_PUZZLE_PREVIEW;
                            break;
                        }
                        default:
                            Track.trackCounterNative("local", "not_sent", trackDay, "other", dayNotifType+"", lastDailyNotifTime+"", loginsConsecutive+"", "1", "");
                            Analytics.notifNotSentEventFor(trackDay, dayNotifType+"", "other");
                            return;
                    }
                }
                else // Days 27 Onwards
                {
                    // Every 14 days from day 27: remainder 0 (days 27, 41, 55) sends spins and
                    // remainder 7 (days 34, 48) a letter hint; other days are no_match.
                    int day = (((lapsedDays-27)%14));
                    if( day == 0 ){
                        eventName = "spin";
                        shortText = context.getResources().getString( R.string.spins_ready_full);
                        longText = shortText;
                        notifType = NOTIF_SPINNER;
                    }
                    else if( day == 7 ){
                        if( game.getPuzCompleted() >= game.getTotalPuzzles() )
                            return;

                        eventName = "hint";
                        longText = context.getResources().getString( R.string.letter_revealed_full );
                        shortText = context.getResources().getString( R.string.notif_hint );
                        notifType = NOTIF_LETTER_HINT;
                    }
                    else{
                        Track.trackCounterNative("local", "not_sent", trackDay, "no_match", dayNotifType+"", "", "", "0", "");
                        Analytics.notifNotSentEventFor(trackDay, dayNotifType+"", "no_match");
                        return;
                    }
                }
            }
            // Routes every lapsed message to channel 2 in sendNotif and imageNotif.
            isLapserNotif = true;
        }
        // Floating handling happens only below API 26. With showFloatingNotif set, the service
        // starts only when persistent notifications are on, overlays are allowed and the app is
        // not in the foreground, and otherwise nothing changes; without it, both the floating and
        // persistent services are stopped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            if(showFloatingNotif==1){

                if( persistentNotifsVariant != 0 ){
                    if( hasOverlayPermission ){

                        if(appLive == false || appPaused == true){
                            Log.i("WordTrip", "app not in foreground , so starting the service again");

                            // Variants 2 and 3 ask the floating service for a close button before
                            // it starts.
                            if( persistentNotifsVariant == 2 || persistentNotifsVariant == 3 ) {
                                FloatingNotifService.setShouldAddChatHeadCloseButton( true );
                            }
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1)
                            	context.startForegroundService(new Intent(context, FloatingNotifService.class));
                            else
                        		context.startService(new Intent(context, FloatingNotifService.class));
                            Track.trackCounterNative("local", "sent", trackDay, "hint", "", "floating_notif", "", "1", "");
                        }
                    }
                }

            }
            else{
                Intent lServiceIntent = new Intent( context, FloatingNotifService.class );
                context.stopService(lServiceIntent);
                lServiceIntent = new Intent( context, PersistentNotifService.class );
                context.stopService(lServiceIntent);
            }
        }
        // Recurring send (isOneOffNotification false), so lastDailyNotif is updated on success;
        // totalClaimableDays drives the calendar layout, claimedDays the dayType extra, and
        // dayNumber the rux artwork.
        sendNotif( trackDay, eventName, dayNotifType, title, shortText, longText, notifType, false, totalClaimableDays, claimedDays, dayNumber);
    }

    private void handleAlarmAfter( int dayNotifType ) {
        Log.i( "WordTrip", "Handling alarm after" );
    }

    /**
     * Twelve-hour check on lastDailyNotif alone, tracking sent_recently with the raw
     * consecutive-login count as the day label.
     */
    private boolean wasSentRecently( int dayNotifType ) {

        int loginsConsecutive = game.getConsecutiveLogins();

        long lastDailyNotifTime = flags.getLastDailyNotif();
        long lastSenderNotifTime = flags.getLastSenderNotif();
        long currentTimeStamp = Util.getCurrentTimestamp();

        if( currentTimeStamp - lastDailyNotifTime < 43200 )
        {
            Track.trackCounterNative("local", "not_sent", loginsConsecutive+"", "sent_recently", dayNotifType+"", lastDailyNotifTime+"", lastSenderNotifTime+"", "0", "");
            return true;
        }

        return false;
    }

    /**
     * @desc Creates the app's 6 notification channels (API 26+) with Importance.HIGH:
     * makes a sound and appears as a heads-up notification.
     * Channel IDs and names come from Constants.
     */
    private void createNotificationChannel()
    {
        // Fetched on every API level because sendNotif posts through it even where channels do not
        // exist.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            List<NotificationChannel> channels = new ArrayList<NotificationChannel>();

            NotificationChannel channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_1, Constants.NOTIFICATION_CHANNEL_1_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(channel);

            channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_2, Constants.NOTIFICATION_CHANNEL_2_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(channel);

            channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_3, Constants.NOTIFICATION_CHANNEL_3_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(channel);

            channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_4, Constants.NOTIFICATION_CHANNEL_4_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(channel);

            channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_5, Constants.NOTIFICATION_CHANNEL_5_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(channel);

            channel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_6, Constants.NOTIFICATION_CHANNEL_6_NAME, NotificationManager.IMPORTANCE_HIGH);
            channels.add(channel);

            // Creating a channel that already exists does not override an importance the user has
            // changed, so a channel turned off in settings stays off and is caught by the checks
            // in sendNotif.
            notificationManager.createNotificationChannels(channels);

        }
    }

    /**
     * @param channelID, dayType, notifType
     * @return boolean, which is used to determine if notification will be sent or not
     * @desc This method gets the notification channel status via notificationManager.getNotificationChannel(channelID)
     * Importance.NONE means channel is blocked and is tracked.
     * Below API 26, always returns true.
     */
    private boolean checkIfNotificationChannelIsEnabled(String channelID, String dayType, String notifType)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Besides returning false for a blocked channel, this records CHANNEL_BLOCKED with the
            // channel's display name.
            NotificationChannel channel = notificationManager.getNotificationChannel(channelID);

            if(channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                //Track channel is blocked for notif type as channel name
                Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, dayType, notifType, notificationManager.getNotificationChannel(channelID).getName() + "", "", "", "1", "");
                //Notif channel is blocked, do not send notification
                return false;
            }
        }
        return true;
    }

    /**
     * Final gate and poster for every notification. notifType here is the String tracking name (it
     * shadows the static int field), dayNotifType the NOTIF_ code, notifId the alarm type. Push
     * variant 0 adds the calendar flag and event-running rules to the foreground, daily-cap,
     * spelling bee and channel checks the other variants apply; true means the notification was
     * posted and recorded.
     */
    private boolean sendNotif(String dayType, String notifType, int notifId,
                                 String title, String shortText, String longText, int dayNotifType, boolean isOneOffNotification, int totalClaimableDays, int claimedDays, int trackDayCount)
    {

        // Tracking name, extended with a rotation number for the spelling bee.
        String trackNotifType = notifType;
        if(game.getEventsNotifVariant()==0){

            SharedPreferences prefsCalander = context.getSharedPreferences("calanderPrefs", Context.MODE_PRIVATE);
            // Calendar state for today: whether a bonus, spin or calendar notification has gone
            // out; the next lines reset it when the stored date is older.
            boolean calendarNotifSent = prefsCalander.getBoolean("calander_sent", false);
            String lastDateCalenderSent = prefsCalander.getString("date_sent", "01/01/2000");

            SharedPreferences spellingPrefs = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
            int sbNotifsSent = spellingPrefs.getInt("notif_sent", 0);
            String sbDateSent = spellingPrefs.getString("date_sent", "01/01/2000");

            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String currentDate = sdf.format(c.getTime());

            if(lastDateCalenderSent!=null && !lastDateCalenderSent.equals(currentDate)) calendarNotifSent=false; //a new day, so the previous day's calendar state no longer applies
            // Written back at once so the reset sticks even when a check below returns early.
            prefsCalander.edit().putString("date_sent",  currentDate).putBoolean("calander_sent",calendarNotifSent).apply();

            // Foreground means live and not paused; the notification is dropped rather than shown
            // over the running app.
            if( !inTestMode && appLive && !appPaused )
            {
                Track.trackCounterNative("local", "not_sent", dayType, notifType, "app_open", textOrImage, "", "1", "");
                return false;
            }

            boolean isDailyBonusOrSpinNotif = false;
            // Daily bonus and spinner count together as bonus notifications for the event rules
            // and the calendar flag.
            int[] listForDailyBonusOrSpinsNotif = { NOTIF_DAILY_BONUS , NOTIF_SPINNER};
            for (int bonusOrSpinNotifType: listForDailyBonusOrSpinsNotif) {
                if (dayNotifType == bonusOrSpinNotifType){
                    isDailyBonusOrSpinNotif = true;
                    break;
                }
            }
            boolean isDailyBonusNotif = (dayNotifType == NOTIF_DAILY_BONUS_CALENDAR);
            boolean isEventEndNotif = (dayNotifType == NOTIF_EVENT_EXPIRE || dayNotifType == NOTIF_EVENT_OVER);
            // Three sends per day, or four on a jigsaw day, per isDailyNotifLimitReached; event
            // expiry and event-over notifications are exempt in this variant.
            if(isDailyNotifLimitReached() && !isEventEndNotif){
                Track.trackCounterNative("local", "not_sent", dayType, notifType, "limit_reached", textOrImage, "", "1", "");
                return false;
            }

            int sbNextNotifsSent = sbNotifsSent;
            // Spelling bee goes out at most once per date, returning without tracking otherwise;
            // the next rotation index is (count + 1) % 4, e.g. 3 becomes 0, and is stored only
            // after the post.
            if(dayNotifType==NOTIF_SPELLING_BEE){
                if(sbDateSent!=null && sbDateSent.equals(currentDate)) return false;
                sbNextNotifsSent = (sbNotifsSent + 1) % 4;
            }

            boolean isEventRunning = false;
            // The event counts as running when it loads, the player is on its leaderboard and the
            // end time, in seconds, is still ahead of the millisecond clock; an end time of 0
            // means not running.
            if(Event.load())
            {
                if(Event.isUserPutInLeaderboard()) {
                    long eventEndTimeStamp = Event.getEventEndTimestamp();
                    if (eventEndTimeStamp != 0) {
                        if (Util.getCurrentTimestampMs() < eventEndTimeStamp*1000L) {
                            isEventRunning = true;
                        }
                    }
                }
            }

            boolean isEventNotif = false; //Events - Group Leaderboard, Track by Notif Name
            if( isEventRunning )
            {
                int[] eventNotifTypes = {NOTIF_EVENT_CAN_OVERTAKE, NOTIF_EVENT_CLOSE_PODIUM, NOTIF_EVENT_OVERTAKE, NOTIF_EVENT_PODIUM, NOTIF_EVENT_CONTINUE, NOTIF_EVENT_ENDING, NOTIF_EVENT_CHEST_UNLOCKED, NOTIF_EVENT_CHEST_CLOSE, NOTIF_EVENT_CHEST_HUNT};
                for (int eventNotifType: eventNotifTypes) {
                    if (dayNotifType == eventNotifType){
                        isEventNotif = true;
                        break;
                    }
                }
                boolean shouldProceedNotificationSendDuringEvent = false;
                // During an event, event progress types, expiry, event-over and calendar
                // notifications pass; bonus and spin notifications pass only while today's
                // calendar flag is unset and getDBCVariant returns 0 or the next reward day is 1;
                // everything else is recorded as event_on.
                if( (game.getDBCVariant() == 0 || game.getNextDailyRewardDay() == 1) ) shouldProceedNotificationSendDuringEvent = true;

                if( ! isEventEndNotif && !isEventNotif && (!isDailyBonusOrSpinNotif || !shouldProceedNotificationSendDuringEvent ||  calendarNotifSent ) && !isDailyBonusNotif )
                {
                    Track.trackCounterNative("local", "not_sent", dayType, notifType, "event_on", textOrImage, "", "1", "");
                    Log.d("WordTrip", "Event Notification:  notif limit: event running, not sending any other notifs");
                    return false;
                }
                else{
                    Log.d("WordTrip", "Event Notification:  proceeding as the condition is met "+ isEventEndNotif+" "+ isEventNotif+" "+ isDailyBonusOrSpinNotif+" "+ isDailyBonusNotif+" "+ calendarNotifSent+" "+ shouldProceedNotificationSendDuringEvent );
                }
                // Event progress notifications additionally wait until today's calendar flag is
                // set, either by an earlier bonus send or by checkDailyBonusClaimedOrSent finding
                // the bonus already claimed.
                if(isEventNotif && !calendarNotifSent){
                    Log.d("WordTrip", "Event Notification: cancelling event notif on waiting for dbc notif");
                    Track.trackCounterNative("local", "not_sent", dayType, notifType, "event_others", textOrImage, "", "1", "");
                    return false;
                }

            }
            // The flag is stored before the channel checks below, so it also counts a bonus that a
            // blocked channel later stops.
            calendarNotifSent = (isDailyBonusOrSpinNotif || isDailyBonusNotif) || calendarNotifSent ;
            prefsCalander.edit().putString("date_sent",  currentDate).putBoolean("calander_sent",calendarNotifSent).apply();

            Intent i = new Intent( context, AppActivity.class );
            i.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
            Bundle extras = new Bundle();
            extras.putString("from", "local");

            // The intent extras capture this pre-build label; getNotif resets it afterwards, and
            // the final Track and Analytics calls see the builder's value.
            textOrImage = "image";
            if( dayNotifType == NOTIF_ORDINARY ) {
                textOrImage = "text";
            }

            if( dayNotifType == NOTIF_BOOSTER || dayNotifType == NOTIF_STARTER ) {
                textOrImage = "text";
            }

            // For the calendar layout the shown day equals the claimable day count, later sent as
            // the dayType extra.
            if( dayNotifType == NOTIF_DAILY_BONUS_CALENDAR ){
                claimedDays = totalClaimableDays;
            }

            // The tracking name gets a 1-based suffix from the stored count: stored 0 gives
            // "daily_puzzle1", while getSpellingBeeNotif still reads the stored 0 and shows the
            // first artwork.
            if( dayNotifType == NOTIF_SPELLING_BEE ){
                sbNotifsSent++;
                trackNotifType = notifType + sbNotifsSent;
            }

            try
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // Channel routing: lapsed messages go to channel 2 before any type rule;
                    // boosters and starters 5; event types 4; bonus, calendar, general calendar
                    // and spin 1; daily quest 2; spelling bee 3; VIP 6; anything else 1.
                    String channelID;
                    if(isLapserNotif)
                        channelID = Constants.NOTIFICATION_CHANNEL_2;
                    else if(dayNotifType == NOTIF_BOOSTER || dayNotifType == NOTIF_STARTER )
                        channelID = Constants.NOTIFICATION_CHANNEL_5;
                    else if( dayNotifType == NOTIF_EVENT_OVERTAKE || dayNotifType == NOTIF_EVENT_CLOSE_PODIUM|| dayNotifType == NOTIF_EVENT_PODIUM|| dayNotifType == NOTIF_EVENT_CONTINUE|| dayNotifType == NOTIF_EVENT_ENDING|| dayNotifType == NOTIF_EVENT_OVER|| dayNotifType == NOTIF_EVENT_CAN_OVERTAKE|| dayNotifType == NOTIF_EVENT_EXPIRE|| dayNotifType == NOTIF_EVENT_CHEST_UNLOCKED|| dayNotifType == NOTIF_EVENT_CHEST_CLOSE|| dayNotifType == NOTIF_EVENT_CHEST_HUNT)
                        channelID = Constants.NOTIFICATION_CHANNEL_4;
                    else if(dayNotifType == NOTIF_DAILY_BONUS || dayNotifType == NOTIF_DAILY_BONUS_CALENDAR || dayNotifType == NOTIF_GENERAL_DAILY_BONUS_CALENDAR || dayNotifType == NOTIF_SPINNER)
                        channelID = Constants.NOTIFICATION_CHANNEL_1;
                    else if( dayNotifType == NOTIF_DAILY_QUEST)
                        channelID = Constants.NOTIFICATION_CHANNEL_2;
                    else if( dayNotifType == NOTIF_SPELLING_BEE)
                        channelID = Constants.NOTIFICATION_CHANNEL_3;
                    else if( dayNotifType == NOTIF_VIP)
                        channelID = Constants.NOTIFICATION_CHANNEL_6;
                    else
                        channelID = Constants.NOTIFICATION_CHANNEL_1;

                    if(notificationManager != null) {
                        // With notifications off app-wide, GAME_BLOCKED is recorded and nothing is
                        // posted; an exception anywhere in these checks is only reported, and
                        // sending continues.
                        if(notificationManager.areNotificationsEnabled() == false) { // Notification is turned off completely
                            Track.trackCounterNative("local", Constants.GAME_BLOCKED, dayType, trackNotifType, notificationManager.getNotificationChannel(channelID).getName() + "", "", "", "1", "");
                            return false;
                        }
                        else {
                            if (notificationManager.getNotificationChannel(channelID).getImportance() == NotificationManager.IMPORTANCE_NONE) { // Easy way to check if channel is off
                                //Track channel is blocked for notif type as channel name
                                Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, dayType, trackNotifType, notificationManager.getNotificationChannel(channelID).getName() + "", "", "", "1", "");
                                return false;
                            }
                            else {
                                Track.trackCounterNative("local", Constants.CHANNEL_ACTIVE, dayType, trackNotifType, notificationManager.getNotificationChannel(channelID).getName() + "", "", "", "1", "");
                            }
                        }
                    }
                }
            }
            catch ( Exception e)
            {
                Crashlytics.logException(e);
            }

            String dayIndicator = "";
            if( claimedDays > 0 )
                dayIndicator = claimedDays + "";

            extras.putString("day", dayType);
            extras.putString("notifName", trackNotifType );
            extras.putString("alarmNo", "" + notifId);
            extras.putString("textOrImage", textOrImage);
            extras.putString("dayType", dayIndicator);
            i.putExtras(extras);
            lastNotifBundle = extras;
            Log.i("WordTrip", "Click tracking - on send:" + dayType + ":" + trackNotifType + ":" + notifId + ":"
                    + textOrImage + ":" + dayNotifType + ":" + dayIndicator);

            // Unique request code per notification
            int pendingIntentId = (int)Util.getCurrentTimestamp();
            // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code carry
            // these new extras; the code is the current timestamp cast to int.
            PendingIntent pi = PendingIntent.getActivity( context, pendingIntentId, i, PendingIntent.FLAG_UPDATE_CURRENT );
            // Records whether this is an event notification before the notification is built.
            setNotifTriggered(dayNotifType, context);
            Notification notif = getNotif( pi, title, shortText, longText, dayNotifType, totalClaimableDays, trackDayCount );

            // The fixed id 10009 means each post replaces any earlier notification from this
            // receiver still on screen.
            notificationManager.notify( 10009, notif );

            // The daily counter rises only after a post, so withheld notifications never count
            // against the cap.
            incDailyNotifSent();
            if( dayNotifType == NOTIF_SPELLING_BEE ){
                spellingPrefs.edit().putString("date_sent",  currentDate).putInt("notif_sent",sbNextNotifsSent).apply();
            }

            // Entries are colon-separated day-name-timestamp triples: the first is "C4-spin_db-"
            // followed by the timestamp, and later ones carry a leading colon.
            String notifsLogStr = NotifsLog.getNotifsLogStr();
            String notifEntry = "";

            if( notifsLogStr.length() == 0 )
                notifEntry = ""+dayType+"-"+trackNotifType+"-"+Util.getCurrentTimestamp();
            else
                notifEntry = ":"+dayType+"-"+trackNotifType+"-"+Util.getCurrentTimestamp();

            try {
                notifsLog.save(notifEntry);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long currentTimeStamp = Util.getCurrentTimestamp();
            // Only handleDailyNotif sends recurring notifications; every other handler passes
            // true, so its sends never trigger the twelve-hour sensitivity.
            if( !isOneOffNotification )
                try {
                    flags.setLastDailyNotif(currentTimeStamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            // In this branch isEventNotif is true only for progress types while an event runs.
            if( isEventNotif )
                try {
                    flags.setLastEventNotif(currentTimeStamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // Flags are persisted once, tagged "alarm", after both timestamps.
            flags.save("alarm");

            Track.trackCounterNative("local", "sent", dayType, trackNotifType, "" + notifId, textOrImage, dayIndicator, "1", "");
            Analytics.notifSentEventFor(dayType, notifId+"", trackNotifType, textOrImage);
            return true;
        }else { // Other push variants, also subject to the daily limit
            // Non-zero push variants: the spelling bee date check comes first, then labelling, the
            // foreground check, the daily cap with no event exemption, channel checks and the
            // post; there is no calendar flag or event-running gate.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String currentDate = sdf.format(c.getTime());
            SharedPreferences spellingPrefs = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
            int sbNotifsSent = spellingPrefs.getInt("notif_sent",0);
            String sbDateSent = spellingPrefs.getString("date_sent","01/01/2000");
            int sbNextNotifsSent = sbNotifsSent;
            if (dayNotifType == NOTIF_SPELLING_BEE){
                if(sbDateSent!=null && sbDateSent.equals(currentDate)) return false;
                sbNextNotifsSent = (sbNotifsSent + 1) % 4;
            }
            textOrImage = "image";
            if( dayNotifType == NOTIF_ORDINARY ) {
                textOrImage = "text";
            }
            else if(dayNotifType == NOTIF_BOOSTER || dayNotifType == NOTIF_STARTER )
            {
                textOrImage = "text";
            }
            else if( dayNotifType == NOTIF_DAILY_BONUS_CALENDAR ){
                claimedDays = totalClaimableDays;
            }
            else if (dayNotifType == NOTIF_SPELLING_BEE){
                sbNotifsSent++;
                trackNotifType = notifType + sbNotifsSent;
            } else if (dayNotifType == NOTIF_JIGSAW_PROGRESS1 || dayNotifType == NOTIF_JIGSAW_PROGRESS2) {
                textOrImage = "text";
            }

            boolean isEventNotif = false; //Events - Group Leaderboard, E.Expire, Track by Notif Name
            // Event classification here ignores whether the event is running and includes expiry
            // but not event-over, so only these types update lastEventNotif.
            if( dayNotifType == NOTIF_EVENT_OVERTAKE || dayNotifType == NOTIF_EVENT_CLOSE_PODIUM|| dayNotifType == NOTIF_EVENT_PODIUM|| dayNotifType == NOTIF_EVENT_CONTINUE|| dayNotifType == NOTIF_EVENT_ENDING|| dayNotifType == NOTIF_EVENT_CAN_OVERTAKE|| dayNotifType == NOTIF_EVENT_EXPIRE || dayNotifType == NOTIF_EVENT_CHEST_UNLOCKED|| dayNotifType == NOTIF_EVENT_CHEST_CLOSE|| dayNotifType == NOTIF_EVENT_CHEST_HUNT)
            {
                isEventNotif = true;
                textOrImage = "text";
            }


            // Unlike variant 0, the not_sent record here already carries the suffixed tracking
            // name.
            if( !inTestMode && appLive && !appPaused )
            {
                Track.trackCounterNative("local", "not_sent", dayType, trackNotifType, "app_open", textOrImage, "", "1", "");
                return false;
            }

            if( isDailyNotifLimitReached() )
            {
                Track.trackCounterNative("local", "not_sent", dayType, trackNotifType, "limit_reached", textOrImage, "", "1", "");
                return false;
            }

            try
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    String channelID;
                    if(isLapserNotif)
                        channelID = Constants.NOTIFICATION_CHANNEL_2;
                    else if(dayNotifType == NOTIF_BOOSTER || dayNotifType == NOTIF_STARTER )
                        channelID = Constants.NOTIFICATION_CHANNEL_5;
                    else if( dayNotifType == NOTIF_EVENT_OVERTAKE || dayNotifType == NOTIF_EVENT_CLOSE_PODIUM|| dayNotifType == NOTIF_EVENT_PODIUM|| dayNotifType == NOTIF_EVENT_CONTINUE|| dayNotifType == NOTIF_EVENT_ENDING|| dayNotifType == NOTIF_EVENT_CAN_OVERTAKE|| dayNotifType == NOTIF_EVENT_EXPIRE|| dayNotifType == NOTIF_EVENT_CHEST_UNLOCKED|| dayNotifType == NOTIF_EVENT_CHEST_CLOSE|| dayNotifType == NOTIF_EVENT_CHEST_HUNT || dayNotifType == NOTIF_JIGSAW_PROGRESS1 || dayNotifType == NOTIF_JIGSAW_PROGRESS2)
                        channelID = Constants.NOTIFICATION_CHANNEL_4;
                    else if(dayNotifType == NOTIF_DAILY_BONUS || dayNotifType == NOTIF_DAILY_BONUS_CALENDAR || dayNotifType == NOTIF_GENERAL_DAILY_BONUS_CALENDAR || dayNotifType == NOTIF_SPINNER)
                        channelID = Constants.NOTIFICATION_CHANNEL_1;
                    else if( dayNotifType == NOTIF_DAILY_QUEST)
                        channelID = Constants.NOTIFICATION_CHANNEL_2;
                    else if( dayNotifType == NOTIF_SPELLING_BEE)
                        channelID = Constants.NOTIFICATION_CHANNEL_3;
                    else if( dayNotifType == NOTIF_VIP)
                        channelID = Constants.NOTIFICATION_CHANNEL_6;
                    else
                        channelID = Constants.NOTIFICATION_CHANNEL_1;

                    if(notificationManager != null) {
                        if(notificationManager.areNotificationsEnabled() == false) { // Notification is turned off completely
                            Track.trackCounterNative("local", Constants.GAME_BLOCKED, dayType, trackNotifType, notificationManager.getNotificationChannel(channelID).getName() + "", "", "", "1", "");
                            return false;
                        }
                        else {
                            if (notificationManager.getNotificationChannel(channelID).getImportance() == NotificationManager.IMPORTANCE_NONE) { // Easy way to check if channel is off
                                //Track channel is blocked for notif type as channel name
                                Track.trackCounterNative("local", Constants.CHANNEL_BLOCKED, dayType, trackNotifType, notificationManager.getNotificationChannel(channelID).getName() + "", "", "", "1", "");
                                return false;
                            }
                            else {
                                Track.trackCounterNative("local", Constants.CHANNEL_ACTIVE, dayType, trackNotifType, notificationManager.getNotificationChannel(channelID).getName() + "", "", "", "1", "");
                            }
                        }
                    }
                }
            }
            catch ( Exception e)
            {
                Crashlytics.logException(e);
            }

            String dayIndicator = "";
            if( claimedDays > 0 )
                dayIndicator = claimedDays + "";

            // The intent is built only after all checks pass, unlike the variant 0 branch.
            Intent i = new Intent( context, AppActivity.class );
            i.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
            Bundle extras = new Bundle();
            extras.putString("from", "local");
            extras.putString("day", dayType);
            extras.putString("notifName", trackNotifType );
            extras.putString("alarmNo", "" + notifId);
            extras.putString("textOrImage", textOrImage);
            extras.putString("dayType", dayIndicator);
            i.putExtras(extras);
            lastNotifBundle = extras;
            Log.i("WordTrip", "Click tracking - on send:" + dayType + ":" + trackNotifType + ":" + notifId + ":"
                    + textOrImage + ":" + dayNotifType + ":" + dayIndicator);

            // Unique request code per notification
            int pendingIntentId = (int)Util.getCurrentTimestamp();
            PendingIntent pi = PendingIntent.getActivity( context, pendingIntentId, i, PendingIntent.FLAG_UPDATE_CURRENT );
            setNotifTriggered(dayNotifType, context);
            Notification notif = getNotif( pi, title, shortText, longText, dayNotifType, totalClaimableDays, trackDayCount );

            notificationManager.notify( 10009, notif );

            incDailyNotifSent();
            if (dayNotifType == NOTIF_SPELLING_BEE){
                spellingPrefs.edit().putString("date_sent", currentDate).putInt("notif_sent",sbNextNotifsSent).apply();
            }

            long currentTimeStamp = Util.getCurrentTimestamp();
            if( !isOneOffNotification )
                try {
                    flags.setLastDailyNotif(currentTimeStamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            if( isEventNotif )
                try {
                    flags.setLastEventNotif(currentTimeStamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            flags.save("alarm");

            Track.trackCounterNative("local", "sent", dayType, trackNotifType, "" + notifId, textOrImage, dayIndicator, "1", "");
            Analytics.notifSentEventFor(dayType, notifId+"", trackNotifType, textOrImage);

            Log.i("WordTrip", "Notification sent successfully " + trackNotifType);
            return true;
        }
    }

    /**
     * Plain text notification for types without a custom layout: ordinary, booster, starter, the
     * event types and the jigsaw texts. Lapsed messages never reach it, so it routes by type
     * alone, defaulting to channel 1.
     */
    private Notification commonNotif(PendingIntent pi, String title, String longText,  int dayNotifType ) {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.compass_word);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL_1)
			.setContentTitle(title)
            .setContentText(longText)
            .setContentIntent(pi)
            .setLargeIcon(largeIcon)
            .setSmallIcon(R.mipmap.icon_notif)
            .setOnlyAlertOnce(true)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            if(dayNotifType == NOTIF_BOOSTER || dayNotifType == NOTIF_STARTER )
                notificationBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL_5);
            else if( dayNotifType == NOTIF_EVENT_OVERTAKE || dayNotifType == NOTIF_EVENT_CLOSE_PODIUM|| dayNotifType == NOTIF_EVENT_PODIUM|| dayNotifType == NOTIF_EVENT_CONTINUE|| dayNotifType == NOTIF_EVENT_ENDING|| dayNotifType == NOTIF_EVENT_OVER|| dayNotifType == NOTIF_EVENT_CAN_OVERTAKE|| dayNotifType == NOTIF_EVENT_EXPIRE || dayNotifType == NOTIF_EVENT_CHEST_UNLOCKED|| dayNotifType == NOTIF_EVENT_CHEST_CLOSE|| dayNotifType == NOTIF_EVENT_CHEST_HUNT)
                notificationBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL_4);
            else
                notificationBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL_1);
        }
        Notification notification = notificationBuilder.build();
        textOrImage = "text";
        return notification;
    }

    /**
     * Custom-layout notification on the platform builder: smallNotif becomes the collapsed content
     * and bigNotif is set as bigContentView after build; for non-lapsed messages channel routing
     * follows sendNotif but sends unlisted types to channel 4.
     */
    private Notification imageNotif(PendingIntent pi, String title, RemoteViews bigNotif, RemoteViews smallNotif, int dayNotifType ){
        textOrImage = "image";

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.compass_word);
        Notification.Builder notificationBuilder = new Notification.Builder( context )
                .setContentTitle( title )
                .setContentIntent( pi )
                .setAutoCancel( true )
                .setLargeIcon( largeIcon )
                .setSmallIcon(  R.mipmap.icon_notif );
                Notification notification = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            if(isLapserNotif)
                notificationBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL_2);
            else if (dayNotifType == NOTIF_DAILY_BONUS || dayNotifType == NOTIF_DAILY_BONUS_CALENDAR || dayNotifType == NOTIF_GENERAL_DAILY_BONUS_CALENDAR || dayNotifType == NOTIF_SPINNER)
                notificationBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL_1);
            else if( dayNotifType == NOTIF_DAILY_QUEST)
                notificationBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL_2);
            else if( dayNotifType == NOTIF_SPELLING_BEE)
                notificationBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL_3);
            else if( dayNotifType == NOTIF_VIP)
                notificationBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL_6);
            else
                notificationBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL_4);
        }
        if( smallNotif != null )
            notificationBuilder.setContent( smallNotif );
        notification = notificationBuilder.build();
        // Set on the built object because this builder path supplies only the collapsed view.
        if( bigNotif != null )
            notification.bigContentView = bigNotif;
        return notification;
    }

    /* Notif Path */
    private Notification getSpinnerNotif(PendingIntent pi, String title, int dayNotifType)
    {
        //Inflate the custom RemoteViews
        RemoteViews bigView = new RemoteViews(context.getPackageName(),R.layout.notif_spinner_large_new);
        // The collapsed generic layout gets the spinner images and a click target; the expanded
        // spinner layout is used as inflated.
        RemoteViews smallViews = new RemoteViews(context.getPackageName(),R.layout.notif_generic);
        smallViews.setOnClickPendingIntent( R.id.lets_play, pi );
        smallViews.setImageViewResource(R.id.image_1, R.drawable.small_spinner);
        smallViews.setImageViewResource(R.id.image_2, R.drawable.spins_ready);
        return imageNotif(pi, title, bigView, smallViews, dayNotifType);
    }

    private Notification getCountryNotif(PendingIntent pi, String title, int dayNotifType)
    {
        // The next country's name is shown in the colour rgb(165, 4, 135) in both sizes, with the
        // play buttons wired to the same intent.
        String nextPuzzleCountry = game.getNextCountry();

        RemoteViews bigCountryNotif = new RemoteViews(context.getPackageName(),R.layout.country_unlock);
        bigCountryNotif.setTextViewText(R.id.country_unlock_4,nextPuzzleCountry);
        bigCountryNotif.setTextColor(R.id.country_unlock_4,Color.rgb(165, 4, 135));
        bigCountryNotif.setOnClickPendingIntent(R.id.lets_play, pi);
        RemoteViews smallCountryNotif = new RemoteViews(context.getPackageName(),R.layout.country_unlock_small);
        smallCountryNotif.setTextViewText(R.id.country_unlock_small_4,nextPuzzleCountry);
        smallCountryNotif.setTextColor(R.id.country_unlock_small_4,Color.rgb(165, 4, 135));
        smallCountryNotif.setOnClickPendingIntent(R.id.lets_play, pi);
        return imageNotif(pi, title, bigCountryNotif, smallCountryNotif, dayNotifType);

    }

    private Notification getWordRevealNotif(PendingIntent pi, String title, int dayNotifType)
    {
        //Inflating RemoteViews Now
        RemoteViews bigWordNotif = new RemoteViews(context.getPackageName(),R.layout.word_or_letter_hint_large);
        // Only the play buttons are wired; the hint text reaches the notification only as its
        // title.
        bigWordNotif.setOnClickPendingIntent(R.id.lets_play, pi);
        RemoteViews smallWordNotif = new RemoteViews(context.getPackageName(),R.layout.word_or_letter_hint_small);
        smallWordNotif.setOnClickPendingIntent(R.id.lets_play, pi);
        return imageNotif(pi, title, bigWordNotif, smallWordNotif, dayNotifType);
    }

    private Notification getHintRevealNotif(PendingIntent pi, String title, int dayNotifType)
    {
        //Inflating RemoteViews Now
        RemoteViews smallHintNotif = new RemoteViews(context.getPackageName(),R.layout.letter_hint_small);
        smallHintNotif.setOnClickPendingIntent(R.id.lets_play, pi);
        RemoteViews bigHintNotif = new RemoteViews(context.getPackageName(),R.layout.letter_hint_large);
        bigHintNotif.setOnClickPendingIntent(R.id.lets_play, pi);
        return imageNotif(pi, title, bigHintNotif, smallHintNotif, dayNotifType);
    }

    private Notification getDailyBonusNotif(PendingIntent pi, String title, int dayNotifType)
    {
        //Inflate the custom RemoteViews
        RemoteViews bigView = new RemoteViews(context.getPackageName(),R.layout.notif_daily_bonus_new);
        RemoteViews smallViews = new RemoteViews(context.getPackageName(),R.layout.notif_generic);
        smallViews.setOnClickPendingIntent( R.id.lets_play, pi );
        smallViews.setImageViewResource(R.id.image_1, R.drawable.gift);
        smallViews.setImageViewResource(R.id.image_2, R.drawable.daily_bonus);
        return imageNotif(pi, title, bigView, smallViews, dayNotifType);
    }

    private Notification getBrainNotif(PendingIntent pi, String title, int dayNotifType)
    {
        //Inflate the custom RemoteViews
        RemoteViews bigView = new RemoteViews(context.getPackageName(),R.layout.notif_brain_large_new);
        RemoteViews smallViews = new RemoteViews(context.getPackageName(),R.layout.notif_generic);
        smallViews.setOnClickPendingIntent( R.id.lets_play, pi );
        // The generic collapsed layout is relabelled "PLAY NOW" at 17sp instead of getting images.
        smallViews.setTextViewText(R.id.lets_play, "PLAY NOW");
        smallViews.setTextViewTextSize(R.id.lets_play, TypedValue.COMPLEX_UNIT_SP, 17);
        return imageNotif(pi, title, bigView, smallViews, dayNotifType);
    }

    private Notification getDailyQuestNotif(PendingIntent pi, String title, int dayNotifType )
    {
        //Inflating RemoteViews Now
        RemoteViews bigWordNotif = new RemoteViews(context.getPackageName(),R.layout.notif_dailyquest);
        bigWordNotif.setOnClickPendingIntent(R.id.lets_play, pi);
        RemoteViews smallWordNotif = new RemoteViews(context.getPackageName(),R.layout.notif_dailyquest_small);
        smallWordNotif.setOnClickPendingIntent(R.id.lets_play, pi);
        return imageNotif(pi, title, bigWordNotif, smallWordNotif, dayNotifType);
    }

    /**
     * Calendar artwork by claimable day: 1 and 2 have dedicated layouts, 3 to 7 swap images into
     * the generic layout with day 7 also changing backgrounds, and any other count uses generic
     * box art with day-6 images; the title comes from the day's string, not from the caller.
     */
    private Notification getDailyBonusCalendarNotif(PendingIntent pi, int totalClaimableDays, int dayNotifType)
    {
        //Inflate the custom RemoteViews
        RemoteViews bigView = null;
        RemoteViews smallViews = null;
        String title = "";
        switch( totalClaimableDays )
        {
            case 1:
                bigView = new RemoteViews(context.getPackageName(),R.layout.dailybonus_day1_big);
                smallViews = new RemoteViews(context.getPackageName(),R.layout.dailybonus_day1_small);
                title = context.getResources().getString(R.string.daily_bonus_day1);
                break;
            case 2:
                bigView = new RemoteViews(context.getPackageName(),R.layout.dailybonus_day2_big);
                smallViews = new RemoteViews(context.getPackageName(),R.layout.dailybonus_day1_small);
                // Day 2 reuses the day-1 collapsed layout with day-2 images.
                smallViews.setImageViewResource(R.id.small_day_2, R.drawable.box_day2);
                smallViews.setImageViewResource(R.id.small_day_3, R.drawable.small_day2);
                title = context.getResources().getString(R.string.daily_bonus_day2);
                break;
            case 3:
                bigView = new RemoteViews(context.getPackageName(),R.layout.dailybonus_generic_big);
                smallViews = new RemoteViews(context.getPackageName(),R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day3);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day3);
                smallViews.setImageViewResource(R.id.small_day_2, R.drawable.box_day3);
                smallViews.setImageViewResource(R.id.small_day_3, R.drawable.small_day3);
                title = context.getResources().getString(R.string.daily_bonus_day3);
                break;
            case 4:
                bigView = new RemoteViews(context.getPackageName(),R.layout.dailybonus_generic_big);
                smallViews = new RemoteViews(context.getPackageName(),R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day4);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day4);
                smallViews.setImageViewResource(R.id.small_day_2, R.drawable.box_day4);
                smallViews.setImageViewResource(R.id.small_day_3, R.drawable.small_day4);
                title = context.getResources().getString(R.string.daily_bonus_day4);
                break;
            case 5:
                bigView = new RemoteViews(context.getPackageName(),R.layout.dailybonus_generic_big);
                smallViews = new RemoteViews(context.getPackageName(),R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day5);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day5);
                smallViews.setImageViewResource(R.id.small_day_2, R.drawable.box_day5);
                smallViews.setImageViewResource(R.id.small_day_3, R.drawable.small_day5);
                title = context.getResources().getString(R.string.daily_bonus_day5);
                break;
            case 6:
                bigView = new RemoteViews(context.getPackageName(),R.layout.dailybonus_generic_big);
                smallViews = new RemoteViews(context.getPackageName(),R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day6);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day6);
                smallViews.setImageViewResource(R.id.small_day_2, R.drawable.box_day6);
                smallViews.setImageViewResource(R.id.small_day_3, R.drawable.small_day6);
                title = context.getResources().getString(R.string.daily_bonus_day6);
                break;
            case 7:
                bigView = new RemoteViews(context.getPackageName(),R.layout.dailybonus_generic_big);
                smallViews = new RemoteViews(context.getPackageName(),R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_1, R.drawable.big_db_bg);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day7);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day7);
                smallViews.setImageViewResource(R.id.small_day_1, R.drawable.small_db_bg);
                smallViews.setImageViewResource(R.id.small_day_2, R.drawable.box_day7);
                smallViews.setImageViewResource(R.id.small_day_3, R.drawable.small_day7);
                title = context.getResources().getString(R.string.daily_bonus_day7);
                break;
            default:
                bigView = new RemoteViews(context.getPackageName(),R.layout.dailybonus_day2_big);
                smallViews = new RemoteViews(context.getPackageName(),R.layout.dailybonus_day1_small);
                bigView.setImageViewResource(R.id.big_day1_2, R.drawable.box_day_generic);
                bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_day6);
                smallViews.setImageViewResource(R.id.small_day_2, R.drawable.box_day_generic);
                smallViews.setImageViewResource(R.id.small_day_3, R.drawable.small_day6);
                title = context.getResources().getString(R.string.daily_bonus_generic);
                break;
        }
        return imageNotif(pi, title, bigView, smallViews, dayNotifType);

    }

    private Notification getGeneralDailyWorkoutNotif(PendingIntent pi, String title, int dayNotifType)
    {
        //Inflate the custom RemoteViews
        RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.dailybonus_generic_big);
        // Generic calendar layout filled with the general icon, its artwork and a play button
        // image in both sizes.
        RemoteViews smallViews = new RemoteViews(context.getPackageName(), R.layout.dailybonus_day1_small);

        bigView.setImageViewResource(R.id.big_day1_2, R.drawable.general_icon);
        bigView.setImageViewResource(R.id.big_day1_3, R.drawable.big_general);
        bigView.setImageViewResource(R.id.big_day1_4, R.drawable.play_now_btn);
        smallViews.setImageViewResource(R.id.small_day_2, R.drawable.general_icon);
        smallViews.setImageViewResource(R.id.small_day_3, R.drawable.small_general);
        smallViews.setImageViewResource(R.id.small_day_4, R.drawable.play_now_btn);

        return imageNotif(pi, title, bigView, smallViews, dayNotifType);
    }

    /**
     * Artwork rotates with the stored count, read before sendNotif stores the next value: 0 keeps
     * the layout defaults and 1 to 3 swap in matching images, so successive sends cycle 0, 1, 2,
     * 3, 0. The title is always the spelling bee string.
     */
    private Notification getSpellingBeeNotif( PendingIntent pi, int dayNotifType ){

        SharedPreferences prefs1 = context.getSharedPreferences("spellingBeePrefs", Context.MODE_PRIVATE);
        int sbNotifsSent = prefs1.getInt("notif_sent",0);

        RemoteViews bigView = new RemoteViews(context.getPackageName(),R.layout.generic_big);
        RemoteViews smallViews = new RemoteViews(context.getPackageName(),R.layout.generic_small);
        String text = context.getResources().getString( R.string.spelling_bee_generic );
        switch( sbNotifsSent ){
            case 0:
                break;
            case 1:
                bigView.setImageViewResource(R.id.Big_01,R.drawable.big_02);
                bigView.setImageViewResource(R.id.Text01,R.drawable.text02);
                smallViews.setImageViewResource(R.id.Small_01,R.drawable.small_02);
                smallViews.setImageViewResource(R.id.Text01_small,R.drawable.text02_small);
                break;
            case 2:
                bigView.setImageViewResource(R.id.Big_01,R.drawable.big_03);
                bigView.setImageViewResource(R.id.Text01,R.drawable.text03);
                smallViews.setImageViewResource(R.id.Small_01,R.drawable.small_03);
                smallViews.setImageViewResource(R.id.Text01_small,R.drawable.text03_small);
                break;
            case 3:
                bigView.setImageViewResource(R.id.Big_01,R.drawable.big_04);
                bigView.setImageViewResource(R.id.Text01,R.drawable.text04);
                smallViews.setImageViewResource(R.id.Small_01,R.drawable.small_04);
                smallViews.setImageViewResource(R.id.Text01_small,R.drawable.text04_small);
                break;
        }
        return imageNotif( pi, text, bigView, smallViews, dayNotifType );

    }

    /**
     * VIP artwork. Content not viewed: index 0 gets the first non-subscriber art, otherwise status
     * 1 the second non-subscriber art and status 2 the subscriber art. Content viewed: status 1
     * with week progress 1 to 3, or status 2 with progress 1 to 50 and art chosen by
     * getIsFlcEnabledOnClient. Other combinations keep only the VIP backgrounds.
     */
    private Notification getVipPuzzleNotif( PendingIntent pi, int dayNotifType ){

        int vipSubscriptionStatus = game.getIsSubscriptionActive();
        boolean weeksContentViewed = game.getIsWeeksContentViewed();
        int vipUserWeeksProgress = game.getCurWeekPuzzleProgress();
        int vipNotificationIndexToSend = game.getVipNotifIndexToSend();
        boolean isVIPUser = game.isEligibleForVipNotification();
        int dayOfYear = Util.getDayOfYear();

        // to prevent user getting same notification two days in a row
        if( lastLogin == dayOfYear - 1 ) {
            // Same flip as in handleEarlyEveningNotification: stored 0 with a login yesterday
            // becomes 1.
            vipNotificationIndexToSend++;
            vipNotificationIndexToSend = vipNotificationIndexToSend % 2;
        }

        RemoteViews bigView = new RemoteViews(context.getPackageName(),R.layout.generic_big);
        RemoteViews smallViews = new RemoteViews(context.getPackageName(),R.layout.generic_small);
        String text = context.getResources().getString( R.string.vip_notification_generic );
        bigView.setImageViewResource(R.id.bg_big,R.drawable.vip_big_bg);
        smallViews.setImageViewResource(R.id.bg_small,R.drawable.vip_small_bg);
        if( isVIPUser )
        {
            // Week's content not viewed yet
            if(weeksContentViewed == false)
            {
                if( vipNotificationIndexToSend == 0 ) {
                    bigView.setImageViewResource(R.id.Big_01, R.drawable.vip_big_crown1);
                    bigView.setImageViewResource(R.id.Text01,R.drawable.vip_nsub_big1);
                    smallViews.setImageViewResource(R.id.Small_01,R.drawable.vip_small_crown1);
                    smallViews.setImageViewResource(R.id.Text01_small,R.drawable.vip_nsub_small1);
                }
                else if(  vipSubscriptionStatus == 1 ) {
                    bigView.setImageViewResource(R.id.Big_01,R.drawable.vip_big_crown1);
                    bigView.setImageViewResource(R.id.Text01,R.drawable.vip_nsub_big2);
                    smallViews.setImageViewResource(R.id.Small_01,R.drawable.vip_small_crown1);
                    smallViews.setImageViewResource(R.id.Text01_small,R.drawable.vip_nsub_small2);
                }
                else if( vipSubscriptionStatus == 2 )
                {
                    bigView.setImageViewResource(R.id.Big_01,R.drawable.vip_big_crown2);
                    bigView.setImageViewResource(R.id.Text01,R.drawable.vip_sub_big2);
                    smallViews.setImageViewResource(R.id.Small_01,R.drawable.vip_small_crown2);
                    smallViews.setImageViewResource(R.id.Text01_small,R.drawable.vip_sub_small2);
                }
            } else { // Week's content viewed
                if( vipSubscriptionStatus == 1 && vipUserWeeksProgress >= 1 && vipUserWeeksProgress <= 3 ) {
                    bigView.setImageViewResource(R.id.Big_01,R.drawable.vip_big_crown2);
                    bigView.setImageViewResource(R.id.Text01,R.drawable.vip_nsub_big3);
                    smallViews.setImageViewResource(R.id.Small_01,R.drawable.vip_small_crown2);
                    smallViews.setImageViewResource(R.id.Text01_small,R.drawable.vip_nsub_small3);
                }
                else if(  vipSubscriptionStatus == 2 && vipUserWeeksProgress >= 1 && vipUserWeeksProgress <= 50 ) {
                    if(game.getIsFlcEnabledOnClient()){
                        bigView.setImageViewResource(R.id.Big_01,R.drawable.vip_big_crown2);
                        bigView.setImageViewResource(R.id.Text01,R.drawable.vip_sub_big2);
                        smallViews.setImageViewResource(R.id.Small_01,R.drawable.vip_small_crown2);
                        smallViews.setImageViewResource(R.id.Text01_small,R.drawable.vip_sub_small2);
                    }
                    else {
                        bigView.setImageViewResource(R.id.Big_01, R.drawable.vip_big_crown3);
                        bigView.setImageViewResource(R.id.Text01, R.drawable.vip_sub_big3);
                        smallViews.setImageViewResource(R.id.Small_01, R.drawable.vip_small_crown3);
                        smallViews.setImageViewResource(R.id.Text01_small, R.drawable.vip_sub_small3);
                    }
                }
            }
        }
        return imageNotif( pi, text, bigView, smallViews, dayNotifType );

    }

    /**
     * Rux artwork and title by lapsed day: days 3 to 6 have their own text and images, every other
     * day (7 to 14, 22 to 25 and 27 onward) the gift-timer art with the rux_this_gift text.
     */
    private Notification getRuxNotif( PendingIntent pi, int dayNotifType, int dayCount){

        RemoteViews bigView = new RemoteViews(context.getPackageName(),R.layout.generic_big);
        RemoteViews smallViews = new RemoteViews(context.getPackageName(),R.layout.generic_small);
        String text = context.getResources().getString( R.string.rux_this_gift );
        bigView.setImageViewResource(R.id.bg_big,R.drawable.rux_notif_bg_large);
        bigView.setImageViewResource(R.id.Big_button,R.drawable.claim_now_btn);
        smallViews.setImageViewResource(R.id.bg_small,R.drawable.rux_notif_bg_small);
        smallViews.setImageViewResource(R.id.Small_button,R.drawable.claim_now_btn);
        switch (dayCount)
        {
             case 3:
                 text = context.getResources().getString( R.string.rux_stuck_on_puzzle );
                 bigView.setImageViewResource(R.id.Big_01,R.drawable.rux_notif_gift_emoji_large);
                 bigView.setImageViewResource(R.id.Text01,R.drawable.rux_notif_text_large_03);
                 smallViews.setImageViewResource(R.id.Small_01,R.drawable.rux_notif_gift_emoji_small);
                 smallViews.setImageViewResource(R.id.Text01_small,R.drawable.rux_notif_text_small_03);
                 break;
            case 4:
                text = context.getResources().getString( R.string.rux_missed_you );
                bigView.setImageViewResource(R.id.Big_01,R.drawable.rux_notif_unlimited_rewards_large);
                bigView.setImageViewResource(R.id.Text01,R.drawable.rux_notif_text_large_04);
                smallViews.setImageViewResource(R.id.Small_01,R.drawable.rux_notif_unlimited_rewards_small);
                smallViews.setImageViewResource(R.id.Text01_small,R.drawable.rux_notif_text_small_04);
                 break;
            case 5:
                text = context.getResources().getString( R.string.rux_need_coins );
                bigView.setImageViewResource(R.id.Big_01,R.drawable.rux_notif_need_some_coins_large);
                bigView.setImageViewResource(R.id.Text01,R.drawable.rux_notif_text_large_05);
                smallViews.setImageViewResource(R.id.Small_01,R.drawable.rux_notif_need_some_coins_small);
                smallViews.setImageViewResource(R.id.Text01_small,R.drawable.rux_notif_text_small_05);
                 break;
             case 6:
                 text = context.getResources().getString( R.string.rux_special_gift );
                 bigView.setImageViewResource(R.id.Big_01,R.drawable.rux_notif_special_gift_large);
                 bigView.setImageViewResource(R.id.Text01,R.drawable.rux_notif_text_large_06);
                 smallViews.setImageViewResource(R.id.Small_01,R.drawable.rux_notif_special_gift_small);
                 smallViews.setImageViewResource(R.id.Text01_small,R.drawable.rux_notif_text_small_06);
                 break;
            default:
                bigView.setImageViewResource(R.id.Big_01,R.drawable.rux_notif_gift_timer_large);
                bigView.setImageViewResource(R.id.Text01,R.drawable.rux_notif_text_large_07);
                smallViews.setImageViewResource(R.id.Small_01,R.drawable.rux_notif_gift_timer_small);
                smallViews.setImageViewResource(R.id.Text01_small,R.drawable.rux_notif_text_small_07);
         }
        return imageNotif( pi, text, bigView, smallViews, dayNotifType );
    }

    private Notification getRuxWordNotif( PendingIntent pi, int dayNotifType, int dayCount, String longText, String shortText){

        RemoteViews bigView = new RemoteViews(context.getPackageName(),R.layout.word_reveal_rux_large);
        RemoteViews smallViews = new RemoteViews(context.getPackageName(),R.layout.word_reveal_rux_small);
        int fontSize = 17;
        int ansLength = 0;

        String text = context.getResources().getString( R.string.word_reveal_rux_text );
        // Recovers the answer length k: the template holds the six-character %TEXT% placeholder,
        // so longText is template length - 6 + k and this sum gives back k. Example: "RIVER" gives
        // 5 and a 15sp small text; two letters keep 17sp, six or more drop to 13sp.
        ansLength = longText.length();
        ansLength = ansLength - text.length();
        ansLength += 6;
        if(ansLength >= 3 && ansLength < 6)
            fontSize = 15;
        else if(ansLength >= 6)
            fontSize = 13;

        SpannableString msgLarge=  new SpannableString(longText);
        SpannableString msgSmall=  new SpannableString(shortText);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(179, 0, 224));
        // The colour span starts at the first apostrophe and covers k + 2 characters, i.e. a
        // quoted word such as 'RIVER' with both quotes; both texts need an apostrophe before the
        // word, since indexOf returns -1 otherwise.
        msgLarge.setSpan(fcs, longText.indexOf("'"), longText.indexOf("'")+ansLength+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgSmall.setSpan(fcs, shortText.indexOf("'"), shortText.indexOf("'")+ansLength+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bigView.setTextViewText(R.id.try_text, msgLarge);
        smallViews.setTextViewText(R.id.try_text_small, msgSmall);
        // Only the collapsed text is resized; the expanded view keeps its layout size.
        smallViews.setTextViewTextSize(R.id.try_text_small, TypedValue.COMPLEX_UNIT_SP, fontSize);

        return imageNotif( pi, shortText, bigView, smallViews, dayNotifType );

    }

    /**
     * Dispatch by NOTIF_ code with the "image" label preset; most layout builders receive
     * shortText as their title, while the calendar, spelling bee, VIP and rux builders set their
     * own, and unmatched types fall back to commonNotif with the title and longText.
     */
    private Notification getNotif( PendingIntent pi, String title, String shortText, String longText, int dayNotifType, int totalClaimableDays, int dayCount) {
        textOrImage = "image";

        if(dayNotifType==NOTIF_SPINNER){
            return getSpinnerNotif(pi, shortText, dayNotifType);
        }
        if(dayNotifType == NOTIF_LETTER_HINT){
            return getHintRevealNotif(pi, shortText, dayNotifType);
        }
        if(dayNotifType== NOTIF_DAILY_BONUS){
            return getDailyBonusNotif(pi, shortText, dayNotifType);
        }
        if(dayNotifType==NOTIF_WORD_HINT){
            return getWordRevealNotif(pi, shortText, dayNotifType);
        }
        if(dayNotifType== NOTIF_PUZZLE_PREVIEW){
            return getBrainNotif(pi, shortText, dayNotifType);
        }
        if(dayNotifType== NOTIF_COUNTRY){
            return getCountryNotif(pi, shortText, dayNotifType);
        }
        if( dayNotifType == NOTIF_GENERAL_DAILY_BONUS_CALENDAR ){
            return getGeneralDailyWorkoutNotif(pi, shortText, dayNotifType);
        }
        if( dayNotifType == NOTIF_DAILY_QUEST ){
            return getDailyQuestNotif(pi, shortText, dayNotifType);
        }
        if( dayNotifType == NOTIF_DAILY_BONUS_CALENDAR ){
            return getDailyBonusCalendarNotif(pi, totalClaimableDays, dayNotifType);
        }
        if( dayNotifType == NOTIF_SPELLING_BEE ){
            return getSpellingBeeNotif(pi, dayNotifType);
        }
        if( dayNotifType == NOTIF_VIP ){
            return getVipPuzzleNotif(pi, dayNotifType);
        }
        if( dayNotifType == NOTIF_RUX_LAPSER ){
            return getRuxNotif(pi, dayNotifType, dayCount);
        }
        if( dayNotifType == NOTIF_RUX_WORD_REVEAL ){
            return getRuxWordNotif(pi, dayNotifType, dayCount, longText, shortText);
        }

        textOrImage = "text";
        return commonNotif(pi, title, longText, dayNotifType );
    }

    /**
     * Marks today's calendar flag when the bonus has been claimed and is not yet available again
     * (calendar enabled, next claim ahead, next reward day above 1), so event notifications are
     * not held back waiting for a bonus send; a stale date resets the flag first.
     */
    private void checkDailyBonusClaimedOrSent(){
        SharedPreferences prefsCalander = context.getSharedPreferences("calanderPrefs", Context.MODE_PRIVATE);
        boolean calanderNotifSent = prefsCalander.getBoolean("calander_sent", false);
        String lastDateCalenderSent = prefsCalander.getString("date_sent", "01/01/2000");
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = sdf.format(c.getTime());

        if(lastDateCalenderSent!=null && !lastDateCalenderSent.equals(currentDate)) calanderNotifSent=false; //a new day, so the previous day's calendar state no longer applies
        long  currentTimeStamp = Util.getCurrentTimestamp();
        // Daily bonus already claimed and not yet available again
        if( game.shouldShowDailyBonusCalendarNotif() && ((currentTimeStamp - game.getNextdailyClaimTime())<0)  && game.getNextDailyRewardDay()>1)
        {
            calanderNotifSent = true;
        }
        prefsCalander.edit().putString("date_sent",  currentDate).putBoolean("calander_sent",calanderNotifSent).apply();
    }

    /**
     * Per-day counter: a stored date other than today restarts at 0 before the increment, e.g. 2
     * from yesterday becomes 1, and a never-written store (-1 with the default date) also becomes
     * 1.
     */
    private void incDailyNotifSent() {

        SharedPreferences pref = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        int notifsSent = pref.getInt("times_sent", -1);
        String dateSent = pref.getString("date_sent", "01/01/2000");

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = sdf.format(c.getTime());

        if (dateSent != null && !dateSent.equals(currentDate)) {
            notifsSent = 0;
        }
        notifsSent++;
        pref.edit().putString("date_sent", currentDate).putInt("times_sent", notifsSent).apply();
    }

    /**
     * The cap is four on days the single event marks for a jigsaw notification and three
     * otherwise, counted only when the stored date is today; e.g. three sends today on an ordinary
     * day reach the cap.
     */
    private boolean isDailyNotifLimitReached() {

        SharedPreferences pref = context.getSharedPreferences("notifsLimitPrefs", Context.MODE_PRIVATE);
        int notifsSent = pref.getInt("times_sent", -1);
        String dateSent = pref.getString("date_sent", "01/01/2000");

        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = sdf.format(c.getTime());

        if (SingleEvent.load() && SingleEvent.isDayForJigsawNotification()) {
            return notifsSent >= 4 && dateSent != null && dateSent.equals(currentDate);
        }
        return notifsSent >= 3 && dateSent != null && dateSent.equals(currentDate);
    }

    /**
     * Classifies the type with a list that, unlike sendNotif's variant 0 list, includes expiry and
     * event-over, and reports the result to Util under "event_notification".
     */
    public static void setNotifTriggered(int dayNotifType, Context context) {

        int[] eventNotifTypes = {NOTIF_EVENT_CAN_OVERTAKE, NOTIF_EVENT_CLOSE_PODIUM, NOTIF_EVENT_OVERTAKE, NOTIF_EVENT_PODIUM, NOTIF_EVENT_CONTINUE, NOTIF_EVENT_ENDING, NOTIF_EVENT_EXPIRE, NOTIF_EVENT_OVER, NOTIF_EVENT_CHEST_UNLOCKED, NOTIF_EVENT_CHEST_CLOSE, NOTIF_EVENT_CHEST_HUNT};
        boolean isEventNotif = false;
        for (int eventNotifType: eventNotifTypes)
        {
            if (dayNotifType == eventNotifType){
                isEventNotif = true;
                break;
            }
        }

        if(isEventNotif)
        {
            Util.setNotifTriggeredOrClicked("notification", true, "event_notification", context);
        } else {
            Util.setNotifTriggeredOrClicked("notification", false, "event_notification", context);
        }
    }

    /**
     * @desc Only log exceptions when init of Fabric.io Crashlytics is successful
     * Attempts to prevent Crashlytics from crashing the Receiver
     */
    private void logCrashlyticsException(Exception e)
    {
        if(isCrashlyticsInitSuccessful)
        {
            Crashlytics.logException(e);
        }
    }
}
