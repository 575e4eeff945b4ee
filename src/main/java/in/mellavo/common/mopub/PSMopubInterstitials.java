/*
 * Runs several interstitial ad units, each with its own MoPubInterstitial object keyed by ad unit
 * id. init builds those objects for the units registered by initAdUnit and reports initComplete to
 * Flutter. getBids and load then start loads per psAdType, counted in loadInProgressCount, and the
 * callbacks map the reporting object back to its AdUnit, lower that count and send tracking.
 * showPlacement shows a ready object on the UI thread, and onShown and onDismissed bracket the
 * playing flag that blocks new loads. setActivity must run before init, since every object and its
 * listener use the activity.
 */
package in.mellavo.common.mopub;

import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import in.mellavo.AdsGameSpecific;
import in.mellavo.Track;
import in.mellavo.User;
import in.mellavo.common.AdUnit;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSConstants;
import in.mellavo.common.bidmachine.PSBidMachine;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class PSMopubInterstitials{

    private static boolean isInitDone = false;
    /**
     * Indexed by psAdType, so every psAdType must be 0 to 3; any other value throws
     * ArrayIndexOutOfBoundsException. checkAndLoad increments a slot, and onLoaded or onFailed
     * decrement it, on the game and UI threads, so each change holds the class lock.
     */
    private static int loadInProgressCount[] = new int[4];
    /**
     * Set by onShown and cleared by onDismissed; checkAndLoad starts no load while it is true.
     */
    private static boolean isPlacementPlaying = false;
    private static AppActivity activity = null;
    /**
     * Keyed by ad unit id; getAdUnitForInterstitial scans its values to find which unit a callback
     * concerns.
     */
    private static HashMap<String, MoPubInterstitial> mopubInterstitials = new HashMap<>();
    /**
     * Keyed by placement name; initAdUnitHelper stores false, and a true value makes checkAndLoad
     * rebuild that unit's object before loading.
     */
    private static HashMap<String, Boolean> updateInterstitials = new HashMap<>();
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    /**
     * Unlike the banner class, these are simply stored and applied to whichever object loads next.
     */
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;

    public static void setActivity(AppActivity activity) {
        PSMopubInterstitials.activity = activity;
    }

    public static void initAdUnit(AdUnit adUnit){
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    /**
     * Units registered after this call need updateAdUnit, because this loop runs only over the
     * units present now.
     */
    public static void init(){
        for(Map.Entry<String, AdUnit> entry:adUnitsMap.entrySet()){
            AdUnit val = entry.getValue();

            initAdUnitHelper(val);

            adUnitToPlacement.put(val.getAdUnitId(), val.getName());
        }

        isInitDone = true;

        // Interstitials report mType 1 with the variant parsed from the render-rate experiment; a
        // failure there, such as a non-numeric variant, is swallowed and the message is still
        // sent.
        JSONObject dicttoSend = PSMopubAds.getBaseParamsForDartCall("initComplete", null);

        try{
            dicttoSend.put("mType", 1);
            dicttoSend.put("isPayer", User.get().getIsPayer());
            dicttoSend.put("variant", Integer.parseInt(Experiment.getChosenVariant(PSConstants.EXP_RENDER_RATE_INTERSTITIALS)));
        }catch (Exception exception){}

        FlutterBridge.sendDataToFlutterModule(dicttoSend.toString(),false);
    }

    /**
     * Replaces any object already stored for the id; the old object is then absent from the map,
     * so its callbacks can no longer be matched to a unit.
     */
    private static void initAdUnitHelper(AdUnit adUnit) {
        MoPubInterstitial mopubInterstitial = new MoPubInterstitial(activity, adUnit.getAdUnitId());
        mopubInterstitial.setInterstitialAdListener(activity);
        mopubInterstitials.put(adUnit.getAdUnitId(), mopubInterstitial);
        updateInterstitials.put(adUnit.getName(), false);
    }

    /**
     * Expects an object already stored for the unit's id. Returns false without counting when an
     * ad is playing or this object already holds a ready ad; otherwise it counts the load and
     * posts it to the UI thread. The count rises before that post, so a getBids call in between
     * already sees it.
     */
    public static boolean checkAndLoad(AdUnit adUnit){

        Log.d("WordTrip", "mopub log: interstitial: is loading " + adUnit.getAdUnitId());
        MoPubInterstitial mopubInterstitial = mopubInterstitials.get(adUnit.getAdUnitId());

        if(getIsPlacementPlaying() || mopubInterstitial.isReady()){
            Log.d("WordTrip", "mopub log: interstitial: not loading - playing or present:" + adUnit + " - " + getIsPlacementPlaying());
            return false;
        }

        synchronized (PSMopubInterstitials.class) { loadInProgressCount[adUnit.getPsAdType()]++; }
        // The debug event carries the count after the increment, e.g. 1 for the first load in
        // flight of this type.
        PSMopubAds.sendDebugAdTrackingWithAdUnitId(adUnit, loadInProgressCount[adUnit.getPsAdType()] + "");

        PSMopubInterstitials.activity.runOnUiThread(() -> {
            String name = adUnit.getName();

            // containsKey comes first because unboxing the null that get returns for a missing
            // name would throw.
            if (updateInterstitials.containsKey(name) && updateInterstitials.get(name)) {
                initAdUnitHelper(adUnit);
            }

            // Fetched again after a possible rebuild, so the load goes to the current object.
            MoPubInterstitial interstitial = mopubInterstitials.get(adUnit.getAdUnitId());
            if (keywords != null)
                interstitial.setKeywords(keywords);

            if (localExtras != null)
                interstitial.setLocalExtras(localExtras);
            interstitial.load();

            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");
        });

        return true;
    }


    /**
     * Skips when the slot for psAdType is busy. A psAdType of 0 loads every unit whatever its
     * type, while other values load only matching units; with units of types 1 and 3, load(3)
     * loads one unit and load(0) loads both. Only slot 0 is checked for load(0).
     */
    public static void load(int psAdType) {

        if(loadInProgressCount[psAdType] > 0){
            Log.i("WordTrip", "mopub log: interstitial: in load fn - load already in progress:" + loadInProgressCount[psAdType]);
            return;
        }

        for(Map.Entry<String, AdUnit> entry:adUnitsMap.entrySet()){
            AdUnit adUnit = entry.getValue();
            if(psAdType == 0 || adUnit.getPsAdType() == psAdType) {
                checkAndLoad(adUnit);
            }
        }
    }

    /**
     * Maps id to name, then name to AdUnit; an unknown id gives null.
     */
    public static AdUnit getAdUnitForAdUnitId(String adUnitId){

        AdUnit adUnit = null;
        try {
            String placementName = adUnitToPlacement.get(adUnitId);
            adUnit = adUnitsMap.get(placementName);
        }catch (Exception e){
            e.printStackTrace();
        }

        return adUnit;
    }

    /**
     * Matches the object by equals against the stored ones and resolves the unit through its id
     * key; an object that is not stored, or an exception, gives null.
     */
    private static AdUnit getAdUnitForInterstitial(MoPubInterstitial interstitial) {

        try {
            for (Map.Entry<String, MoPubInterstitial> entry : mopubInterstitials.entrySet()) {
                if (entry.getValue().equals(interstitial)) {
                    return getAdUnitForAdUnitId(entry.getKey());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }


    /**
     * returns the mopub interstitial object for the placement name
     */
    private static MoPubInterstitial getObjectForPlacementName(String placementName){
        MoPubInterstitial obj = null;

        // An unknown name leaves adUnit null; the resulting exception is caught and null is
        // returned.
        try{
            AdUnit adUnit = adUnitsMap.get(placementName);
            obj = mopubInterstitials.get(adUnit.getAdUnitId());
        }catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Returns if the interstitial is available (loaded) to show for a placement name
     */
    public static boolean isPlacementAvailable(String placementName){
        // Returns false for an unknown name, and otherwise the object's own ready state.
        MoPubInterstitial obj = getObjectForPlacementName(placementName);

        if(obj != null)
            return obj.isReady();

        return false;
    }

    /**
     * Shows the interstitial for a placement name
     */
    public static boolean showPlacement(String placementName, String screen, String extraParam){
        boolean showResult = false;

        PSMopubAds.screen = screen;
        PSMopubAds.puzzleInfo = extraParam;

        // Readiness is checked on the calling thread, while the show runs later on the UI thread
        // after fetching the object by name again. True means the show was posted, not that the ad
        // appeared; onShown marks when it does.
        if(isPlacementAvailable(placementName)) {
            Log.d("WordTrip", "mopub log: interstitial is ready and is shown");
            PSMopubInterstitials.activity.runOnUiThread(() -> {
                MoPubInterstitial ad = getObjectForPlacementName(placementName);
                ad.show();
            });
            showResult = true;
        }
        else {
            Log.d("WordTrip", "mopub log: interstitial is not ready and not shown");
        }

        return showResult;
    }


    public static void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone)
            return;

        // An object already stored for this id is kept, so a load in flight on it still reports
        // to this unit and ends its count.
        if (!mopubInterstitials.containsKey(adUnit.getAdUnitId()))
            initAdUnitHelper(adUnit);
        // The mappings are rewritten even when the object is kept, so lookups follow the unit's
        // current name.
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
    }

    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * Sums all four slots, e.g. counts of 0, 1, 0 and 2 give 3.
     */
    private static int getTotalLoadInProgress() {

        int total = 0;
        for (int i = 0; i < loadInProgressCount.length; i++) {
            total += loadInProgressCount[i];
        }

        return total;
    }

    public static boolean getBids(int psAdType) {

        int total = getTotalLoadInProgress();

        // Type 0 means every type, so it is refused while any slot is busy, whereas a specific
        // type is refused only when its own slot is busy. With counts 0, 1, 0, 0: getBids(0) and
        // getBids(1) return false, and getBids(3) proceeds.
        if (psAdType == 0 && total > 0) {
            Log.i("WordTrip", "mopub log: interstitial: load already in progress:" + total);
            return false;
        }
        else if (loadInProgressCount[psAdType] > 0) {
            Log.i("WordTrip", "mopub log: interstitial: load already in progress - for psAdType:" + psAdType + " - " + loadInProgressCount[psAdType]);
            return false;
        }

        // With BidMachine enabled the request goes to PSBidMachine.getInterstitialBids; otherwise
        // load runs directly. True means a request was started.
        if (PSBidMachine.isBidMachineEnabled()) {
            PSBidMachine.getInterstitialBids(psAdType);
        } else {
            load(psAdType);
        }

        return true;
    }


    /**
     * Interstitial ad callbacks.
     */
    public static void onLoaded(MoPubInterstitial interstitial) {

        AdUnit adUnit = getAdUnitForInterstitial(interstitial);

        // An object that cannot be matched is only counted for debugging, and no slot is
        // decremented.
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }

        synchronized (PSMopubInterstitials.class) { loadInProgressCount[adUnit.getPsAdType()]--; }
        Log.i("WordTrip", "mopub log: interstitial is loaded:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + adUnit.getAdUnitId());

        // Ready state is checked again: a load callback without a ready ad is reported as
        // load_s_fail rather than success.
        boolean isPlacementPresent = interstitial.isReady();

        String notificationKey = "load_s_fail";
        if (isPlacementPresent) {
            notificationKey = "success";
        }

        PSMopubAds.updatePlacementLoadStatus(isPlacementPresent, adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, notificationKey);
    }


    public static void onFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode errorCode) {

        AdUnit adUnit = getAdUnitForInterstitial(moPubInterstitial);

        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }

        // Matches the increment made in checkAndLoad, under the same class lock.
        synchronized (PSMopubInterstitials.class) { loadInProgressCount[adUnit.getPsAdType()]--; }
        Log.i("WordTrip", "mopub log: interstitial failed to load:" + loadInProgressCount[adUnit.getPsAdType()] + " - " + errorCode);

        PSMopubAds.updatePlacementLoadStatus(false, adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail");

    }

    public static void onShown(MoPubInterstitial moPubInterstitial) {
        // Set before the lookup, so new loads are blocked even when the unit is unknown.
        isPlacementPlaying = true;
        AdUnit adUnit = getAdUnitForInterstitial(moPubInterstitial);

        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "view");
        PSMopubAds.updateForAdView(adUnit);
    }

    public static void onClicked(MoPubInterstitial moPubInterstitial) {
        AdUnit adUnit = getAdUnitForInterstitial(moPubInterstitial);

        PSMopubAds.updateForAdClick(adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "click");
    }

    public static void onDismissed(MoPubInterstitial moPubInterstitial) {

        AdUnit adUnit = getAdUnitForInterstitial(moPubInterstitial);

        // Status update and playing flag run before the null check, so an unknown unit still
        // unblocks loads and still triggers grantVideoReward.
        PSMopubAds.updatePlacementStatus(true, 1, adUnit);
        isPlacementPlaying = false;

        if(adUnit == null) {
            AdsGameSpecific.grantVideoReward();
            return;
        }

        // psAdType 3 is a rewarded placement
        if(adUnit.getPsAdType() == 3)
            AdsGameSpecific.grantVideoReward();

        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "close");

        //if interstitial render rate experiment is not active, load the next ad when this ad is dismissed
        int interstitialRenderRateVariant = Integer.parseInt(Experiment.getChosenVariant(PSConstants.EXP_RENDER_RATE_INTERSTITIALS));
        // Variant 0 requests the next ad of the same type through getBids, which refuses when that
        // type's slot is still busy.
        if (interstitialRenderRateVariant == 0) {
            PSMopubInterstitials.getBids(adUnit.getPsAdType());
        }
    }

    public static boolean getIsPlacementPlaying(){
        return PSMopubInterstitials.isPlacementPlaying;
    }


    /**
     * Only stored; checkAndLoad applies the value on each later load.
     */
    public static void setKeywords(String keywords){
        PSMopubInterstitials.keywords = keywords;
    }

    public static void setLocalExtras(Map<String, Object> localExtras){
        PSMopubInterstitials.localExtras = localExtras;
    }


}
