// Stand-in for the Crashlytics kit: each report (exception, key, log line) becomes one Log line.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static Crashlytics instance;
    public final Core core = new Core();

    public static Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void logException(Throwable e) {
        Log.i("Crashlytics", "logException: " + e);
    }

    public static void setString(String key, String value) {
        Log.i("Crashlytics", "setString: " + key + "=" + value);
    }

    /** The core part that takes custom log lines. */
    public static class Core {
        public void log(int priority, String tag, String msg) {
            Log.i("Crashlytics", "log: " + priority + " " + tag + " " + msg);
        }
    }
}
