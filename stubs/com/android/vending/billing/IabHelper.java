// Stand-in for the Play billing helper: no store here, so nothing is owned until a test's own launchPurchaseFlow gets an OK result.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    private final List<String> owned = new ArrayList<>();
    private String pendingSku;
    private int pendingRequestCode;

    public IabHelper(Context context) {
    }

    /** Starts buying sku; the purchase result comes back through handleActivityResult with requestCode. */
    public void launchPurchaseFlow(String sku, int requestCode) {
        pendingSku = sku;
        pendingRequestCode = requestCode;
    }

    /** Handles only the result of the purchase flow it started; RESULT_OK makes that sku owned. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingSku == null || requestCode != pendingRequestCode)
            return false;
        if (resultCode == Activity.RESULT_OK)
            owned.add(pendingSku);
        pendingSku = null;
        return true;
    }

    public List<String> getOwnedSkus() {
        return new ArrayList<>(owned);
    }

    public void consume(String sku) {
        owned.remove(sku);
        Log.i("IabHelper", "consume: " + sku);
    }
}
