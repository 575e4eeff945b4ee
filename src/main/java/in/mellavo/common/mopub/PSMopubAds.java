/*
 * Reads three arrays from the ad settings into AdUnit objects and registers them with the banner,
 * interstitial and rewarded classes, then starts each class. Every ad event goes out in two ways.
 * Track counters carry the unit's kind, which getKind finds by looking the unit up in each class's
 * map. Messages to the Flutter side are JSON objects built by getBaseParamsForDartCall and sent
 * through FlutterBridge as data. The public screen and puzzleInfo fields are copied into both
 * kinds of report, so their last values label every event.
 */
package in.mellavo.common.mopub;

import android.util.Log;

import in.mellavo.AdsGameSpecific;
import in.mellavo.Track;
import in.mellavo.Util;
import in.mellavo.common.AdUnit;
import in.mellavo.common.PSConstants;
import in.mellavo.common.bidmachine.PSBidMachine;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the MoPub banners, interstitials and rewarded videos from the ad settings, and reports
 * their ad events: as Track counters, and to the module that decides ads through FlutterBridge.
 */
public class PSMopubAds {

    /** The screen and puzzle the last show or hide was asked from. */
    public static String screen = "";
    /**
     * Both start as "" and are never assigned in this class; whatever value they hold at report
     * time is what gets sent.
     */
    public static String puzzleInfo = "";

    public static void init(AppActivity activity) {
        PSMopubBanners.setActivity(activity);
        PSMopubInterstitials.setActivity(activity);
        PSMopubRewardedVideos.setActivity(activity);

        // The settings must be read first: PSBidMachine and the banner ask AdsGameSpecific.
        JSONObject settings = AdsGameSpecific.loadAdSettings(activity);
        PSBidMachine.init(activity);

        // All units of a kind are registered through initAdUnit before that kind's init runs
        // below.
        for (AdUnit adUnit : readAdUnits(settings, "banners"))
            PSMopubBanners.initAdUnit(adUnit);
        for (AdUnit adUnit : readAdUnits(settings, "interstitials"))
            PSMopubInterstitials.initAdUnit(adUnit);
        for (AdUnit adUnit : readAdUnits(settings, "rewardedVideos"))
            PSMopubRewardedVideos.initAdUnit(adUnit);

        PSMopubBanners.init();
        PSMopubInterstitials.init();
        PSMopubRewardedVideos.init();
        Log.i("WordTrip", "mopub log: ads initialised");
    }

    /**
     * A missing array gives an empty result. Missing fields read as "" or 0 through optString and
     * optInt. An entry that is not an object makes optJSONObject return null, and the optString
     * call on it then throws. Example: {"banners":[{"name":"b1","adUnitId":"x","psAdType":2}]}
     * gives one AdUnit("b1", "x", 2).
     */
    private static AdUnit[] readAdUnits(JSONObject settings, String kind) {
        JSONArray list = settings.optJSONArray(kind);
        if (list == null)
            return new AdUnit[0];
        AdUnit[] adUnits = new AdUnit[list.length()];
        for (int i = 0; i < list.length(); i++) {
            JSONObject unit = list.optJSONObject(i);
            adUnits[i] = new AdUnit(unit.optString("name"), unit.optString("adUnitId"), unit.optInt("psAdType"));
        }
        return adUnits;
    }

    /**
     * The banner is hidden and no longer wanted once the activity is gone.
     */
    public static void onDestroy() {
        PSMopubBanners.hidePlacement(screen, puzzleInfo);
    }

    /**
     * The unit's kind as tracked ("banner", "interstitial", "w2e"), found from the class that
     * holds it; "" for a null or unregistered unit.
     */
    private static String getKind(AdUnit adUnit) {
        // The lookup is by name and is then checked with equals, so an unequal unit that shares a
        // registered name gets "". Banners are checked first, so a name registered in several maps
        // reports as a banner.
        if (adUnit == null)
            return "";
        if (adUnit.equals(PSMopubBanners.getAdUnitsMap().get(adUnit.getName())))
            return PSConstants.TRACK_BANNER;
        if (adUnit.equals(PSMopubInterstitials.getAdUnitsMap().get(adUnit.getName())))
            return PSConstants.TRACK_INTERSTITIAL;
        if (adUnit.equals(PSMopubRewardedVideos.getAdUnitsMap().get(adUnit.getName())))
            return PSConstants.TRACK_W2E;
        return "";
    }

    /** mType as in the initComplete messages: 1 interstitial, 2 banner, 3 rewarded video. */
    private static final Map<String, Integer> M_TYPES = new HashMap<>();
    static {
        M_TYPES.put(PSConstants.TRACK_INTERSTITIAL, 1);
        M_TYPES.put(PSConstants.TRACK_BANNER, 2);
        M_TYPES.put(PSConstants.TRACK_W2E, 3);
    }

    /**
     * The message for the module that decides ads: the method name, the current screen and puzzle
     * and, when given, the unit's placement, ad unit id, psAdType and mType. Callers add their
     * own fields.
     */
    public static JSONObject getBaseParamsForDartCall(String methodName, AdUnit adUnit) {
        JSONObject params = new JSONObject();
        // Any exception is printed, and the partly filled object is still returned and sent.
        try {
            params.put("method", methodName);
            params.put("screen", screen);
            params.put("puzzleInfo", puzzleInfo);
            if (adUnit != null) {
                params.put("placement", adUnit.getName());
                params.put("adUnitId", adUnit.getAdUnitId());
                params.put("psAdType", adUnit.getPsAdType());
                // An unregistered unit gives getKind "", which has no entry here, so the message
                // has no mType. Example: an interstitial named "i1" adds placement "i1" and mType
                // 1.
                Integer mType = M_TYPES.get(getKind(adUnit));
                if (mType != null)
                    params.put("mType", mType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * A null key sends the base params unchanged. Every message goes to FlutterBridge with flag
     * false.
     */
    private static void sendToDart(JSONObject params, String key, Object value) {
        try {
            if (key != null)
                params.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FlutterBridge.sendDataToFlutterModule(params.toString(), false);
    }

    public static void updatePlacementLoadStatus(boolean isLoaded, AdUnit adUnit) {
        sendToDart(getBaseParamsForDartCall("updatePlacementLoadStatus", adUnit), "isLoaded", isLoaded);
    }

    /**
     * Sent when an ad closes; toLoadCount is how many units of its kind now need a load.
     */
    public static void updatePlacementStatus(boolean isClosed, int toLoadCount, AdUnit adUnit) {
        JSONObject params = getBaseParamsForDartCall("updatePlacementStatus", adUnit);
        try {
            params.put("isClosed", isClosed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The message carries both isClosed, added above, and toLoadCount, added here.
        sendToDart(params, "toLoadCount", toLoadCount);
    }

    public static void updateForAdView(AdUnit adUnit) {
        sendToDart(getBaseParamsForDartCall("updateForAdView", adUnit), null, null);
    }

    public static void updateForAdClick(AdUnit adUnit) {
        sendToDart(getBaseParamsForDartCall("updateForAdClick", adUnit), null, null);
    }

    /**
     * Counter fields: ad kind, status, screen, online flag, source, placement (as PSBidMachine
     * tracks its bids).
     */
    public static void sendAdTrackingWithAdUnitId(AdUnit adUnit, String status) {
        // Util.isOnline is turned into the string "true" or "false". A null unit is tracked with
        // kind "" and placement "ad_unit_null".
        Track.trackCounter(PSConstants.TRACK_AD_TRACKING, getKind(adUnit), status, screen, "" + Util.isOnline(), "mopub",
                adUnit == null ? "ad_unit_null" : adUnit.getName(), "", "");
    }

    /**
     * Debug counter, in the form PSMopubInterstitials uses for a missing unit.
     */
    public static void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String status) {
        // The field order differs from sendAdTrackingWithAdUnitId: the kind follows
        // TRACK_AD_TRACKING, and the placement comes before the screen.
        Track.trackCounter(PSConstants.TRACK_DEBUG, PSConstants.TRACK_AD_TRACKING, getKind(adUnit), status,
                adUnit == null ? "ad_unit_null" : adUnit.getName(), screen, "", "", "");
    }
}
