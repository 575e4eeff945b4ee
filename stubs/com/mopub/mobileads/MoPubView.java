// Stand-in for the MoPub SDK's banner view: a load with an ad unit id reports loaded, without one it reports failed; clicks, expand and collapse come from the person watching (clickShown plays a tap for tests).
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Map;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private String keywords;
    private Map<String, Object> localExtras;
    private BannerAdListener listener;
    private static MoPubView loaded;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    /** Reports the result on the main looper, as the SDK answers after its network request. */
    public void loadAd() {
        Log.i("MoPub", "banner loadAd: " + adUnitId + " keywords=" + keywords + " extras=" + localExtras);
        final boolean hasId = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (hasId) {
                loaded = this;
                listener.onBannerLoaded(this);
            } else listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
        });
    }

    /** For tests: the person watching taps the loaded banner, if it is on screen. */
    public static void clickShown() {
        MoPubView ad = loaded;
        if (ad != null && ad.isShown() && ad.listener != null) ad.listener.onBannerClicked(ad);
    }
}
