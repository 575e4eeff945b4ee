// Stand-in for Tapjoy's install referrer receiver: logs the intent it was handed.
package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Tapjoy", "onReceive: " + intent.toUri(0));
    }
}
