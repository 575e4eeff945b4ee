/*
 * Serves as a static hub that the cocos2d-x AppActivity hands its lifecycle to. init stores the
 * activity, passes it to the app's helper singletons, starts Crashlytics, loads game data, and
 * delays the MoPub, Flutter bridge, Tapjoy and Facebook setup by about 1.5 s. Each lifecycle
 * method sends its event name to the Flutter module and forwards the event to the ad SDKs that
 * take it, while onPause and onResume keep a shared paused flag. init must run first, because
 * nearly every method reads the stored activity or context.
 */
package in.mellavo.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.chartboost.sdk.Chartboost;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.CallbackManager;
import com.mopub.common.MoPub;
import com.tapjoy.Tapjoy;

import in.mellavo.AlarmReceiver;
import in.mellavo.Flags;
import in.mellavo.Game;
import in.mellavo.Payments;
import in.mellavo.Track;
import in.mellavo.User;
import in.mellavo.Util;
import in.mellavo.common.experimental.AdIntelligence;
import in.mellavo.common.experimental.Speak;
import in.mellavo.common.flutter.FlutterBridge;
import in.mellavo.common.mopub.PSMopubAds;
import in.mellavo.pspn.XPromoUtil;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.cocos2dx.javascript.AppActivity;

public class PSUtil {

    /**
     * Set only by init. Lifecycle forwarding, battery, tablet and request-queue methods
     * dereference it, so they need init to have run.
     */
    private static AppActivity activity;
    /**
     * Starts as the activity, but setContext can replace it. The directory getters and
     * handleNewIntent read this field, not activity.
     */
    private static Context context;
    /**
     * True from onPause until the next onResume. It is mirrored into AlarmReceiver and read
     * through getAppPaused.
     */
    private static boolean appPaused;
    private static RequestQueue mRequestQueue;
    private static Payments payments;
    private static final String FLUTTER_ROUTE_NAME = "psUtil";


    public static void init(AppActivity act){
        activity = act;
        context = act;
        // Crashlytics and its NDK kit start before every other step, so faults in the steps below
        // fall under crash reporting.
        Fabric.with(activity, new Crashlytics(), new CrashlyticsNdk());
        XPromoUtil.setActivity( activity );
        AdIntelligence.init(activity);
        Analytics.init(activity);
        Ads.setActivity( activity );
        Controller.setContext(activity);
        FacebookWrapper.setActivity( activity );
        Flags.setContext(activity);
        Game.setContext( activity );
        Experiment.setContext( activity );
        Payments.setActivity( activity );
        Track.setContext( activity );
        User.setContext(activity);
        Util.setActivity( activity );
        Speak.setActivity( activity );
        PSNotifs.init(activity);
        PSLogin.init(activity);
        PSRuntime.init(activity);

        Util.isPingWorking();
        AlarmReceiver.setAppLive(true);

        // The interval equals the duration, so onFinish fires once, about 1.5 s after init
        // returns. These four setups therefore do not happen during init itself.
        new CountDownTimer(1500, 1500) {
            @Override public void onTick(long millisUntilFinished) {}
            @Override public void onFinish() {
                PSMopubAds.init(activity);
                FlutterBridge.setActivity(activity);
                Ads.initializeTapjoy();
                FacebookWrapper.get();
            }
        }.start();

        // If one load throws, the loads after it in this block are skipped and the exception is
        // only printed. onActivityResult reads the billing helper through Payments.get(), so it
        // does not rest on the payments assignment here.
        try{
            Game.get();
            Experiment.get();
            Track.get();
            payments = Payments.get();
            Flags.get();
            Util.getFileList();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs even when a load above threw, since it sits outside the try.
        Game.init();
        Analytics.setDeviceInfo(Util.getCpuArch(), ""+Util.getDeviceWidth(), ""+Util.getDeviceHeight(), Util.getDeviceModel(), Util.getDeviceId(), Util.getCountry(), ""+Util.isOnline() );
        Util.setAppStartTime();
    }

    public static void onCreate(Bundle savedInstanceState){
        MoPub.onCreate(activity);
    }

    public static void onStart(){
        Log.d("WordTrip", "activity starting");
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStart");
        MoPub.onStart(activity);
        Tapjoy.onActivityStart(activity);
    }

    public static void onRestart(Context ctx){
        Log.d("WordTrip", "activity re-starting");
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onRestart");
        MoPub.onRestart(activity);
    }

    public static void onResume(){
        Log.d("WordTrip", "activity resuming");
        // The flag is cleared before AlarmReceiver is told, so AlarmReceiver receives false.
        appPaused = false;
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onResume");
        AlarmReceiver.setAppPaused(appPaused);
        Chartboost.onResume(activity);
        Analytics.setAppOpen();
        // A one-shot 10 s timer that then calls Payments.tryToConsume. Each resume starts a fresh
        // timer, so several quick resumes schedule several consume attempts.
        new CountDownTimer(10000, 10000) { // adjust the milli seconds here
            @Override public void onTick(long millisUntilFinished) {}
            @Override public void onFinish() { Payments.tryToConsume(); } }.start();
        Analytics.sendReport("App resumed");
    }

    public static void onPause(){
        appPaused = true;
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onPause");
        Game.onPause();
        AlarmReceiver.setAppPaused(appPaused);
        Chartboost.onPause(activity);
        MoPub.onPause(activity);
        Analytics.sendReport("App paused");
    }

    public static void onStop(){
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onStop");
        Tapjoy.onActivityStop(activity);
        Chartboost.onStop(activity);
        MoPub.onStop(activity);
    }

    public static void onDestroy(){
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onDestroy");
        PSMopubAds.onDestroy();
        MoPub.onDestroy(activity);
        Chartboost.onDestroy(activity);
    }

    public static void onBackPressed(){
        FlutterBridge.sendStateToFlutterModule(FLUTTER_ROUTE_NAME, "onBackPressed");
        MoPub.onBackPressed(activity);
    }

    /**
     * Offers the result to handlers in turn until one claims it: first the billing helper, then
     * the Facebook callback manager, then the voice branch for request code 100 with RESULT_OK and
     * data, and last PSLogin. When the Facebook callback manager is null, the Facebook and voice
     * steps are both skipped, and a result the billing helper left goes straight to PSLogin.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        boolean isHandled = Payments.get().mHelper.handleActivityResult(requestCode, resultCode, data);
        CallbackManager fbCallBackManager = FacebookWrapper.getCallbackManager();
        if (!isHandled && fbCallBackManager != null)
            if (!fbCallBackManager.onActivityResult(requestCode, resultCode, data) && (requestCode == 100)) { // voice recognition request
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // Strings the speech recognizer returned
                    ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first returned string is logged; the speech text goes nowhere else
                    // from here.
                    Log.i("WordTrip", "Result of speech input:"+text.get(0) );
                    isHandled = true;
                }
            }

        if(!isHandled)
            PSLogin.handleSignInResult(requestCode, resultCode, data);
    }

    public static void setContext( Context act ){
        context = act;
    }

    /**
     * Does nothing unless extras exist and carry a "from" value. Tracking waits for
     * Util.initJSComplete: the timer tries on each 10 s tick and once more at the 30 s finish, and
     * trackingDone limits the counter to one hit. If JS init is still incomplete when the timer
     * ends, the click is never tracked.
     */
    public static void handleNotifClick( Bundle extras ){
        if (extras == null)   return;
        final String from = extras.getString("from");
        final String day = extras.getString("day");
        final String notifName = extras.getString("notifName");
        final String alarmNo = extras.getString("alarmNo");
        final String textOrImage = extras.getString("textOrImage");
        final String rewardDay = extras.getString("dayType");

        if(from!=null) {
            CountDownTimer timer = new CountDownTimer(30000, 10000) {
                boolean trackingDone = false;
                @Override public void onTick(long l) { tryToTrack(); }
                @Override public void onFinish() { tryToTrack(); }
                private void tryToTrack(){
                    if( trackingDone == false && Util.initJSComplete ){
                        Log.i( "WordTrip", "Tracking notif click:"+notifName);
                        Track.trackCounter(from, "click", day, notifName, alarmNo, textOrImage, rewardDay, "1", "");
                        trackingDone = true;
                        Util.setIsNotifClicked(true);
                    }
                }
            };
            timer.start();
            // Set at once, before any tracking attempt, so the flag is true even if the click
            // never gets tracked.
            Util.setIsNotifClicked(true);
        }
    }

    public static String getFilesDirPath(){
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getBaseDirPath(){
        // Parent of the cache directory, which on Android is normally the app's private data
        // directory.
        return context.getCacheDir().getParent();
    }

    public static String getCacheDirPath(){
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Returns null when no external cache directory is available, because the resulting exception
     * is swallowed.
     */
    public static String getExternalBaseDirPath(){
        String path = null;
        try {
            path = context.getExternalCacheDir().getParent();
        }catch(Exception e){
        }
        return path;
    }

    public static boolean getAppPaused(){
        return appPaused;
    }

    /**
     * Returns a percentage, or -1 if no level is read. On API 21 and up it asks BatteryManager for
     * capacity. Below that it reads the sticky ACTION_BATTERY_CHANGED broadcast, which
     * registerReceiver returns for a null receiver, and scales level by scale with integer
     * division: level 45 of scale 50 gives 90.
     */
    public static int getBatteryLevel() {
        int level = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager)activity.getSystemService(Context.BATTERY_SERVICE);
            level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        else {
            Intent intent = new ContextWrapper(activity.getApplicationContext()).
                registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batteryMax = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            level = batteryLevel * 100 / batteryMax;
        }
        return level;
    }

    public static String getAndroidId(){
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("WordTrip", "Android id for user:"+id);
        return id;
    }

    /**
     * Converts pixels to inches by dividing by densityDpi and takes the diagonal. For example,
     * 1080x1920 at 420 dpi gives about 2.57 by 4.57 inches, a diagonal near 5.24, so the result is
     * false. PSBidMachine uses this to pick the banner size.
     */
    public static boolean isTablet(){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Compute screen size
        float screenWidth  = metrics.widthPixels / (float) metrics.densityDpi;
        float screenHeight = metrics.heightPixels / (float) metrics.densityDpi;
        double screenInches = Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);

        // Tablet devices have a screen diagonal of at least 5.7 inches
        return screenInches >= 5.7;
    }

    /**
     * Builds the Volley queue on the first call and reuses it afterward. The queue is built on the
     * application context with a HurlStack.
     */
    public static RequestQueue getmRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(activity.getApplicationContext(), new HurlStack());
        }
        return mRequestQueue;
    }

    /**
     * Hands the intent's data URI to Adjust so it can read the deep link parameters.
     */
    public static void handleNewIntent( Intent intent ){
        Log.d("WordTrip", "Adjust log: the deeplinkg parameters: " + intent.getDataString());
        Uri adjustDeeplink = intent.getData();
        Adjust.appWillOpenUrl(adjustDeeplink, context);
    }
}
