// Stand-in for the Adjust attribution SDK: each tracked event and opened deep link becomes one Log line (tag "Adjust").
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class Adjust {

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent: " + event);
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        Log.i("Adjust", "appWillOpenUrl: " + url);
    }
}
