// Stand-in for the Chartboost ads SDK: no ads here; the lifecycle calls are only logged.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

    public static void onResume(Activity activity) { Log.d("Chartboost", "onResume"); }
    public static void onPause(Activity activity) { Log.d("Chartboost", "onPause"); }
    public static void onStop(Activity activity) { Log.d("Chartboost", "onStop"); }
    public static void onDestroy(Activity activity) { Log.d("Chartboost", "onDestroy"); }
}
