// Stand-in for the MoPub SDK's interstitial: a load with an ad unit id makes it ready, without one it fails; show reports shown and uses it up; clicks and dismissal come from the person watching (clickShown and dismissShown play that part for tests).
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private String keywords;
    private Map<String, Object> localExtras;
    private InterstitialAdListener listener;
    private boolean ready = false;
    private static MoPubInterstitial shown;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    /** Reports the result on the main looper, as the SDK answers after its network request. */
    public void load() {
        Log.i("MoPub", "interstitial load: " + adUnitId + " keywords=" + keywords + " extras=" + localExtras);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Here any non-empty ad unit id loads, and the load always succeeds, while MoPub can
            // also fail a real id, for example with NETWORK_NO_FILL when it has no ad to serve.
            ready = adUnitId != null && !adUnitId.isEmpty();
            if (listener == null) return;
            if (ready) listener.onInterstitialLoaded(this);
            else listener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) return;
        ready = false;
        shown = this;
        if (listener != null) listener.onInterstitialShown(this);
    }

    /** For tests: the person watching taps the interstitial on screen. */
    public static void clickShown() {
        MoPubInterstitial ad = shown;
        if (ad != null && ad.listener != null) ad.listener.onInterstitialClicked(ad);
    }

    /** For tests: the person watching closes the interstitial on screen. */
    public static void dismissShown() {
        MoPubInterstitial ad = shown;
        shown = null;
        if (ad != null && ad.listener != null) ad.listener.onInterstitialDismissed(ad);
    }
}
