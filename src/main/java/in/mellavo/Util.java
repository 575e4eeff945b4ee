/*
 * Static helpers the native side shares: clock and random values, device and connectivity facts,
 * file listing and downloads. It also provides sendJSCallBack, the way native code calls a JS
 * function. Helpers that read resources, files or system services use the stored context, so
 * setContext or setActivity must run first. sendJSCallBack needs setActivity, since it posts to
 * the activity's GL thread. downloadFile and isPingWorking do their network work on threads of
 * their own.
 */
package in.mellavo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Clock, device and file helpers, and the way back into the JS game.
 */
public class Util {
    /**
     * Set by either setter, and setActivity makes it the activity, so the later of the two calls
     * decides which context is used.
     */
    private static Context context;
    private static AppActivity activity;
    private static final Random random = new Random();
    /** Set by the JS game once it runs. */
    public static volatile boolean initJSComplete = false;
    /** True once the app was opened from a notif. */
    public static boolean isNotifClicked = false;
    /** Seconds. */
    public static long appStartTime = 0;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setActivity(AppActivity act) {
        activity = act;
        context = act;
    }

    public static void setAppStartTime() {
        appStartTime = getCurrentTimestamp();
    }

    /** Seconds. */
    public static long getCurrentTimestamp() {
        // Integer division drops the milliseconds, so 12999 ms gives 12 s.
        return System.currentTimeMillis() / 1000L;
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    /** Local time, 1 to 366. */
    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /** From min to max, both included. */
    public static int getRandomIntInRange(int min, int max) {
        // nextInt(n) gives 0 to n-1, so the +1 makes max reachable: min 3 and max 5 give 3 plus 0,
        // 1 or 2. With max below min, n is zero or negative and nextInt throws.
        return min + random.nextInt(max - min + 1);
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline. Being connected does not show
        // that the game server can be reached; isPingWorking checks that.
        return ni != null && ni.isConnected();
    }

    /**
     * True when the game server accepts a connection within 2 s. The attempt runs on its own
     * thread, since Android refuses network use on the main thread.
     */
    public static boolean isPingWorking() {
        // A one-element array lets the inner thread hand its result back, since a captured local
        // must be effectively final.
        final boolean[] reached = {false};
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = new Socket()) {
                    URL url = new URL(Constants.SERVER_URL);
                    // A URL without a port gives -1, so the scheme's default is used: 80 for http,
                    // 443 for https.
                    s.connect(new InetSocketAddress(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort()), 2000);
                    reached[0] = true;
                } catch (Exception e) {
                    Log.i("WordTrip", "Game server not reached:" + e.getMessage());
                }
            }
        });
        t.start();
        try {
            // Waits a little past the 2 s connect timeout. If the thread has not set the flag by
            // then, false is returned.
            t.join(2500);
        } catch (InterruptedException e) {
        }
        return reached[0];
    }

    public static String getCpuArch() {
        return System.getProperty("os.arch");
    }

    public static int getDeviceWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** 0 when the package cannot be read. */
    public static int getVersionCode() {
        try {
            // The broad catch means any failure, a null context included, gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String[] getFileList() {
        // list() returns null when the files dir cannot be read, and that null reaches the caller
        // unchanged.
        String[] files = context.getFilesDir().list();
        Log.i("WordTrip", "Files:" + Arrays.toString(files));
        return files;
    }

    /**
     * Downloads on a background thread each "url,name;" entry of files into the files dir (or its
     * subDir), then calls the JS function onDone, or onFail at the first failure, with id; an
     * empty function name calls nothing.
     */
    public static void downloadFile(final String id, final String files, final String subDir, final String onDone, final String onFail) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(getFilesDirPath(), subDir);
                // The result is ignored. An existing dir needs nothing, and a dir that could not
                // be made shows up as a failed file write below.
                dir.mkdirs();
                // For "u1,a.png;u2,b.png" there are two entries. An entry without a comma, such as
                // an empty one after a trailing ";", is skipped.
                for (String entry : files.split(";")) {
                    int comma = entry.indexOf(',');
                    if (comma < 0)
                        continue;
                    // The name is everything after the first comma, so the URL part cannot contain
                    // a comma.
                    String name = entry.substring(comma + 1);
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(entry.substring(0, comma)).openConnection();
                        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, name))) {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) > 0; )
                                out.write(buf, 0, n);
                        } finally {
                            conn.disconnect();
                        }
                        Log.i("WordTrip", "Downloaded " + name);
                    } catch (Exception e) {
                        Log.i("WordTrip", "Download failed for " + name + ":" + e.getMessage());
                        if (!onFail.equals(""))
                            sendJSCallBack(onFail, id);
                        // Stops at the first failure, so later entries are not tried and files
                        // already written stay in place.
                        return;
                    }
                }
                // Reached only when every entry that had a comma downloaded.
                if (!onDone.equals(""))
                    sendJSCallBack(onDone, id);
            }
        }).start();
    }

    /**
     * Runs fn("arg") in the JS game, on the engine's thread.
     */
    public static void sendJSCallBack(final String fn, final String arg) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // For fn adsObj.grantVideoReward and an empty arg, this evaluates
                // adsObj.grantVideoReward("").
                Cocos2dxJavascriptJavaBridge.evalString(fn + "(\"" + arg + "\")");
            }
        });
    }

    public static void setIsNotifClicked(boolean clicked) {
        isNotifClicked = clicked;
    }

    /**
     * Keeps value under key in the SharedPreferences file named prefsName.
     */
    public static void setNotifTriggeredOrClicked(String prefsName, boolean value, String key, Context ctx) {
        // apply returns at once and writes to disk in the background; reads in this process see
        // the new value right away.
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
