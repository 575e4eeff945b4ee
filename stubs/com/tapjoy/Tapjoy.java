// Stand-in for the Tapjoy offerwall SDK: connect succeeds, user tags are a real set, the currency balance is held here.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class Tapjoy {

    private static boolean connected;
    private static final Set<String> userTags = new HashSet<>();
    private static String currencyName = "currency";
    private static int currencyBalance;

    public static void setDebugEnabled(boolean enabled) {
        Log.d("Tapjoy", "setDebugEnabled: " + enabled);
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        Log.i("Tapjoy", "connect: " + sdkKey + " " + flags);
        connected = true;
        listener.onConnectSuccess();
    }

    public static void onActivityStart(Activity activity) {
        Log.d("Tapjoy", "onActivityStart");
    }

    public static void onActivityStop(Activity activity) {
        Log.d("Tapjoy", "onActivityStop");
    }

    public static Set<String> getUserTags() {
        return new HashSet<>(userTags);
    }

    public static void clearUserTags() {
        userTags.clear();
    }

    public static void addUserTag(String tag) {
        userTags.add(tag);
    }

    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
        Log.i("Tapjoy", "trackPurchase: " + productId + " " + currencyCode + " " + price + " " + campaignId);
    }

    /** Sets the balance the Tapjoy server would hold for this user (a run or a test does the offers' part). */
    public static void setCurrencyBalance(String name, int balance) {
        currencyName = name;
        currencyBalance = balance;
    }

    /** Reports the held balance, or a failure before connect. */
    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (!connected) {
            listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected");
            return;
        }
        listener.onGetCurrencyBalanceResponse(currencyName, currencyBalance);
    }
}
