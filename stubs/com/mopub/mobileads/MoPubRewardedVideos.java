// Stand-in for the MoPub SDK's rewarded videos: a load with an ad unit id holds a video for that id, without one it fails; show reports started and uses it up; completion, clicks and close come from the person watching (clickShown and closeShown play that part for tests).
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {

    private static MoPubRewardedVideoListener listener;
    private static final Set<String> loaded = new HashSet<>();
    private static String playing;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void loadRewardedVideo(String adUnitId, MediationSettings... mediationSettings) {
        loadRewardedVideo(adUnitId, null, mediationSettings);
    }

    /** Reports the result on the main looper, as the SDK answers after its network request. */
    public static void loadRewardedVideo(String adUnitId, MoPubRewardedVideoManager.RequestParameters requestParameters,
                                         MediationSettings... mediationSettings) {
        Log.i("MoPub", "rewarded video load: " + adUnitId + " keywords="
                + (requestParameters == null ? null : requestParameters.mKeywords) + " settings=" + Arrays.toString(mediationSettings));
        new Handler(Looper.getMainLooper()).post(() -> {
            // Here any non-empty ad unit id gets a video, while MoPub can also report a load
            // failure for a real id that has no ad to serve.
            boolean hasId = adUnitId != null && !adUnitId.isEmpty();
            if (hasId) loaded.add(adUnitId);
            if (listener == null) return;
            if (hasId) listener.onRewardedVideoLoadSuccess(adUnitId);
            else listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
        });
    }

    public static void showRewardedVideo(String adUnitId) {
        if (!loaded.remove(adUnitId)) return;
        playing = adUnitId;
        if (listener != null) listener.onRewardedVideoStarted(adUnitId);
    }

    /** For tests: the person watching taps the video on screen. */
    public static void clickShown() {
        if (playing != null && listener != null) listener.onRewardedVideoClicked(playing);
    }

    /** For tests: the person watching closes the video on screen, having watched it to the end or not. */
    public static void closeShown(boolean completed) {
        String adUnitId = playing;
        playing = null;
        if (adUnitId == null || listener == null) return;
        if (completed) listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
        listener.onRewardedVideoClosed(adUnitId);
    }
}
