/*
 * Manages rewarded video ads through the MoPub SDK using only static state shared by every caller.
 * Ad units are registered by name, and `init` installs one SDK listener. That listener maps each
 * callback's ad unit id back to its `AdUnit` and reports status and tracking events to
 * `PSMopubAds`. Loads are gated by `loadInProgressCount`: `checkAndLoad` raises it and the load
 * callbacks lower it, and while it is positive `load` and `getBids` do nothing. `setActivity` and
 * `initAdUnit` must run before `init`, because `init` builds the id-to-name map from the
 * registered units and the load and show paths post work through the activity. On close, the
 * reward is decided from the completion flag and the elapsed time, then the next load starts
 * through `getBids`.
 */
package in.mellavo.common.mopub;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import in.mellavo.AdsGameSpecific;
import in.mellavo.User;
import in.mellavo.Util;
import in.mellavo.common.AdUnit;
import in.mellavo.common.bidmachine.PSBidMachine;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class PSMopubRewardedVideos {
    /**
     * Set only at the end of `init`; `updateAdUnit` ignores every call made before that.
     */
    private static boolean isInitDone = false;
    private static MoPubRewardedVideoListener rewardedVideoListener;
    /**
     * Holds a value from `Util.getCurrentTimestamp` taken at video start; the close callback
     * subtracts it from the current time and compares the result against 5 and 15 in those same
     * units.
     */
    public static long videoStartedTime;
    public static boolean videoSeenCompletely;
    private static AppActivity activity;
    // Counted up on the game thread and down on the UI thread, so each change holds the class lock.
    private static volatile int loadInProgressCount = 0;
    /**
     * Reverse map from SDK ad unit id to the name key of `adUnitsMap`, so callbacks that carry
     * only an id can find their `AdUnit`; filled in `init` and extended in `updateAdUnit`.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    /**
     * While non-null, loads send these keywords as request parameters together with
     * `mediationSettings`; while null, loads send no mediation settings.
     */
    private static String keywords = null;
    private static MediationSettings mediationSettings;
    /**
     * True from the started callback until the closed callback; while it is true, `checkAndLoad`
     * requests nothing.
     */
    private static boolean isPlacementPlaying = false;

    public static void setActivity(final AppActivity activity) {
        PSMopubRewardedVideos.activity = activity;
    }

    /**
     * A duplicate name replaces the earlier unit. A unit added after `init` is not in the reverse
     * map, so callbacks cannot resolve it unless `updateAdUnit` also runs.
     */
    public static void initAdUnit(AdUnit adUnit) {
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static void init() {
        rewardedVideoListener = new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                // Decremented before the id check, so the count still drops for ids this class
                // does not track.
                synchronized (PSMopubRewardedVideos.class) { loadInProgressCount--; }
                if (!isAdUnitInUse(adUnitId)) {
                    Log.d("WordTrip", "mopub log: video: load success - of invalid adUnit - " + adUnitId);
                } else {
                    AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                    String status = "success";
                    // Even after a reported load success, the SDK may hold no video for this id;
                    // the status then becomes load_s_fail and false is passed as the load status.
                    boolean isAvailable = MoPubRewardedVideos.hasRewardedVideo(adUnitId);
                    if (!isAvailable) {
                        status = "load_s_fail";
                        Log.d("WordTrip", "mopub log: video: load success - resetting to default - " + adUnitId);
                    }
                    Log.d("WordTrip", "mopub log: video: load success - " + adUnitId + " is available " + isAvailable);
                    PSMopubAds.updatePlacementLoadStatus(isAvailable, adUnit);
                    PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, status);
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
                                                   @NonNull MoPubErrorCode errorCode) {
                synchronized (PSMopubRewardedVideos.class) { loadInProgressCount--; }
                if (!isAdUnitInUse(adUnitId)) {
                    Log.d("WordTrip", "mopub log: video: load failure - of invalid adUnit - " + adUnitId);
                } else {
                    Log.d("WordTrip", "mopub log: video: load failure - " + adUnitId + " - " + errorCode.toString());
                    AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                    PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail");
                    PSMopubAds.updatePlacementLoadStatus(false, adUnit);

                }
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                // Reset at start so a completion from an earlier view cannot count for this one;
                // the same false value is also written to shared preferences.
                videoSeenCompletely = false;
                videoStartedTime = Util.getCurrentTimestamp();
                isPlacementPlaying = true;

                SharedPreferences videoGrantPrefs = activity.getSharedPreferences("videoGrantPrefs", Context.MODE_PRIVATE);
                videoGrantPrefs.edit().putBoolean("video_completely_watched", videoSeenCompletely).apply();
                Log.d("WordTrip", "mopub log: video: started, video seen completely: " + videoSeenCompletely);
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view");
                PSMopubAds.updateForAdView(adUnit);
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
                                                     @NonNull MoPubErrorCode errorCode) {
                Log.d("WordTrip", "mopub log: video: playback error," + adUnitId + errorCode.toString());
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view_fail");
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                long elapsedTime = Util.getCurrentTimestamp() - videoStartedTime;
                Log.d("WordTrip", "mopub log: video: video closed, " + elapsedTime);
                // The reward is granted if the video completed and at least 5 units elapsed, or if
                // more than 15 elapsed regardless of completion. Examples: completed with 6
                // elapsed grants; not completed with 16 elapsed grants; completed with 3 elapsed
                // only reports the close.
                if ((videoSeenCompletely && elapsedTime >= 5) || elapsedTime > 15) {
                    Log.d("WordTrip", "mopub log: video: video seen completely, so granting reward");
                    // Both values are reset so a later close with no new start measures time from
                    // here and finds no completion.
                    videoSeenCompletely = false;
                    videoStartedTime = Util.getCurrentTimestamp();
                    AdsGameSpecific.grantVideoReward();
                } else {
                    AdsGameSpecific.rewardedVideoClosed();
                }
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                // Passes the number of registered units that have no ready video.
                PSMopubAds.updatePlacementStatus(true, checkVideosToLoadCount(), adUnit);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "close");
                // Cleared before `getBids` runs; otherwise `checkAndLoad` would still see a video
                // playing and skip every reload.
                isPlacementPlaying = false;
                PSMopubRewardedVideos.getBids(adUnit.getPsAdType());
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
                                                 @NonNull MoPubReward reward) {
                // Only sets the flag; the reward itself is decided in the closed callback. One
                // completion can name several ids, and each is tracked.
                videoSeenCompletely = true;
                Log.d("WordTrip", "mopub log: video: video completed, video seen completely: " + videoSeenCompletely);
                AdUnit adUnit;

                for (String adUnitId : adUnitIds) {
                    adUnit = getAdUnitForAdUnitId(adUnitId);
                    PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "video_completed");
                }
            }

            @Override
            public void onRewardedVideoClicked(@NonNull final String adUnitId) {
                Log.d("WordTrip", "mopub log: video: clicked");
                AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
                PSMopubAds.updateForAdClick(adUnit);
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "click");
            }
        };

        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
        Iterator<Map.Entry<String, AdUnit>> it = adUnitsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdUnit> pair = it.next();
            AdUnit adUnit = pair.getValue();
            adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        }
        isInitDone = true;
        // Tells the Flutter side that init finished, sending fixed type and variant values and the
        // payer flag; a failure while adding a field is ignored and the message is sent anyway.
        JSONObject jsonObject = PSMopubAds.getBaseParamsForDartCall("initComplete", null);
        try {
            jsonObject.put("mType", 3);
            jsonObject.put("isPayer", User.get().getIsPayer());
            jsonObject.put("variant", 0);
        } catch (Exception e) {
        }
        FlutterBridge.sendDataToFlutterModule(jsonObject.toString(), false);
    }

    /**
     * Linear scan over the registered units comparing SDK ids. Unlike the reverse map, this also
     * sees units added after `init`.
     */
    public static boolean isAdUnitInUse(String adUnitId) {
        Iterator<Map.Entry<String, AdUnit>> it = adUnitsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdUnit> pair = it.next();
            AdUnit adUnit = pair.getValue();
            if (adUnitId.equals(adUnit.getAdUnitId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two-step lookup, from id to name and then from name to unit. It yields null when the id is
     * unknown, because a missing name makes the second lookup miss as well.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId) {
        try {
            String placement = adUnitToPlacement.get(adUnitId);
            return adUnitsMap.get(placement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true once a load is posted, not once it succeeds. The counter is raised on the
     * calling thread before posting, so a `load` or `getBids` call made right after already sees
     * the load as in progress.
     */
    public static boolean checkAndLoad(AdUnit adUnit) {
        try {
            if (!PSMopubRewardedVideos.getIsPlacementPlaying()
                    && !MoPubRewardedVideos.hasRewardedVideo(adUnit.getAdUnitId())) {
                synchronized (PSMopubRewardedVideos.class) { loadInProgressCount++; }
                PSMopubAds.sendDebugAdTrackingWithAdUnitId(adUnit, "" + loadInProgressCount);
                activity.runOnUiThread(() -> {
                    // The keyword path wraps the single `mediationSettings` value in an array, so
                    // it is sent even if it is null.
                    if (keywords != null) {
                        MoPubRewardedVideos.loadRewardedVideo(
                                adUnit.getAdUnitId(), new MoPubRewardedVideoManager.RequestParameters(keywords),
                                new MediationSettings[]{mediationSettings});
                    } else {
                        MoPubRewardedVideos.loadRewardedVideo(adUnit.getAdUnitId(), new MediationSettings[0]);
                    }
                    Log.d("WordTrip", "mopub log: video: loading rewarded video for " + adUnit.getAdUnitId());
                    PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");
                });
                return true;
            } else {
                Log.d("WordTrip", "mopub log: video: rewarded video not loading - playing or present:" + adUnit.getAdUnitId() + " - " + PSMopubRewardedVideos.getIsPlacementPlaying());
                return false;
            }
        } catch (Exception e) {
            Log.d("WordTrip", "mopub log: video: exception when loading video " + adUnit.getAdUnitId());
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "exception");
            e.printStackTrace();
        }
        return false;
    }

    public static void load(int adType) {
        // Skips the whole pass while any load is outstanding; the count drops only in the load
        // success and failure callbacks.
        if (loadInProgressCount > 0) {
            Log.i("WordTrip", "mopub log: video: in load fn - load already in progress:" + loadInProgressCount);
            return;
        }

        Iterator<Map.Entry<String, AdUnit>> it = adUnitsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdUnit> pair = it.next();
            AdUnit adUnit = pair.getValue();
            // An `adType` of 0 selects every registered unit; any other value selects only units
            // with that type.
            if (adType == 0 || adUnit.getPsAdType() == adType) {  //load all if no type is passed
                checkAndLoad(adUnit);
            }
        }
    }

    /**
     * Counts registered units that have no ready video, querying the SDK for each one.
     */
    public static int checkVideosToLoadCount() {
        int count = 0;
        Iterator<Map.Entry<String, AdUnit>> it = adUnitsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AdUnit> pair = it.next();
            AdUnit adUnit = pair.getValue();
            if (!MoPubRewardedVideos.hasRewardedVideo(adUnit.getAdUnitId())) {
                count++;
            }
        }
        Log.d("WordTrip", "mopub log: video: checkVideosToLoadCount: " + count);
        return count;
    }

    /**
     * An unknown name leaves `adUnit` null; the resulting exception is caught, tracked with a null
     * unit and reported, and the method returns false.
     */
    public static boolean isPlacementAvailable(String adUnitName) {
        AdUnit adUnit = adUnitsMap.get(adUnitName);
        try {
            return MoPubRewardedVideos.hasRewardedVideo(adUnit.getAdUnitId());
        } catch (Exception ex) {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "exception");
            Log.d("WordTrip", "mopub log: video: is video available exception " + ex.getMessage());
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        return false;
    }

    /**
     * Returns true when the show is posted to the UI thread, not when playback begins; an
     * exception thrown there is only logged. Any other outcome sends a tracking event and returns
     * false.
     */
    public static boolean showPlacement(String adUnitName, String screenName, String puzzleInfo) {
        PSMopubAds.screen = screenName;
        PSMopubAds.puzzleInfo = puzzleInfo;
        AdUnit adUnit = adUnitsMap.get(adUnitName);
        try {
            if (isPlacementAvailable(adUnitName)) {
                Log.d("WordTrip", "mopub log: video: showing rewarded video for " + adUnitName);
                activity.runOnUiThread(() -> {
                    try {
                        MoPubRewardedVideos.showRewardedVideo(adUnit.getAdUnitId());
                    } catch (Exception e) {
                        Log.d("WordTrip", "mopub log: exception when showing video, " + e.getMessage());
                        e.printStackTrace();
                    }
                });
                return true;
            } else {
                PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view_error");
            }
        } catch (Exception ex) {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "exception");
            Log.d("WordTrip", "mopub log: video: exception when showing rewarded video -> " + ex.getMessage());
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        return false;
    }

    /**
     * Adds or replaces the unit under its name and maps its id. An earlier id for the same name
     * stays in the reverse map and still resolves to that name.
     */
    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) {
            return;
        }
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Uses the same in-progress gate as `load` but reports a skip by returning false. When
     * BidMachine is enabled, it asks `PSBidMachine` for rewarded bids; otherwise it loads MoPub
     * units of that type directly.
     */
    public static boolean getBids(int adType) {
        if (loadInProgressCount > 0) {
            Log.i("WordTrip", "mopub log: video: load already in progress:" + loadInProgressCount);
            return false;
        }
        if (PSBidMachine.isBidMachineEnabled()) {
            PSBidMachine.getRewardedBids(adType);
        } else {
            PSMopubRewardedVideos.load(adType);
        }
        return true;
    }

    public static boolean getIsPlacementPlaying() {
        return isPlacementPlaying;
    }

    public static void setKeywords(String keywordsAdded) {
        keywords = keywordsAdded;
    }

    public static void setMediationSettings(MediationSettings settings){
        mediationSettings = settings;
    }
}
