// Stand-in for Fabric's kit loader: nothing to start here, it logs the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    public static void with(Context context, Object... kits) {
        List<String> names = new ArrayList<>();
        for (Object kit : kits) {
            names.add(kit.getClass().getSimpleName());
        }
        Log.i("Fabric", "with: " + names);
    }
}
