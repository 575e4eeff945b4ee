/*
 * Manages a single banner view. init builds the view, places it at the top or bottom of the
 * activity's frame layout and reports initComplete to Flutter. After that, getBids or
 * showPlacement start a load, either directly or through PSBidMachine. The callback methods update
 * the shared load flags and send tracking for the active ad unit. All state is static, so
 * setActivity and initAdUnit must run before init, and init must run before any load, because the
 * view and the active ad unit id are set there.
 */
package in.mellavo.common.mopub;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import in.mellavo.AdsGameSpecific;
import in.mellavo.User;
import in.mellavo.common.AdUnit;
import in.mellavo.common.bidmachine.PSBidMachine;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class PSMopubBanners{

    /**
     * Set true by onLoaded and false by onFailed; showPlacement makes the view visible straight
     * away only when this is true, and otherwise starts a new request.
     */
    private static boolean isBannerLoaded = false;
    private static boolean isInitDone = false;
    /**
     * Raised on the UI thread just before loadAd and cleared by onLoaded or onFailed; while it is
     * true, showPlacement returns false instead of starting a second request.
     */
    private static boolean loadInProgress = false;

    private static MoPubView moPubView = null;
    private static AppActivity activity = null;
    /**
     * Active ad unit id picked by updateBannerPlacement; every callback looks its AdUnit up
     * through this id for tracking.
     */
    private static String MOPUB_BANNER_PLACEMENT = "";
    /**
     * Last request from showPlacement or hidePlacement; load reads it to decide whether the view
     * stays visible while a new ad loads.
     */
    private static boolean shouldShow = false;
    /**
     * Ad unit id to placement name; together with adUnitsMap (name to AdUnit) it forms the
     * two-step lookup in getAdUnitForAdUnitId.
     */
    private static HashMap<String, String> adUnitToPlacement = new HashMap<>();
    private static HashMap<String, AdUnit> adUnitsMap = new HashMap<>();
    /**
     * Pending values stored by setKeywords and setLocalExtras while no view exists; load applies
     * them to the view on every request.
     */
    private static String keywords = null;
    private static Map<String, Object> localExtras = null;


    public static void setActivity(AppActivity activity){
        PSMopubBanners.activity = activity;
    }

    public static void initAdUnit(AdUnit placement) {
        adUnitsMap.put(placement.getName(), placement);
    }


    /**
     * Initialise the banner ad units
     */
    public static void init() {

        // Must come before setAdUnitId below, because it chooses the id that the view loads.
        updateBannerPlacement();

        moPubView = new MoPubView(activity);

        RelativeLayout layout = new RelativeLayout(activity);
        // A wrapper layout goes into the frame layout, and the banner inside it is full width and
        // 50 dp high; applyDimension scales that height by screen density, e.g. 100 px at density
        // 2.0 or 150 px at 3.0.
        activity.getmFrameLayout().addView(layout);

        // Calculate Banner Height.
        int adSize = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());

        // Set parameter to display at the bottom (by default).
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, adSize);

        // Vertical position comes from AdsGameSpecific, while horizontal centring is added in both
        // cases.
        if(AdsGameSpecific.getIsBannerAtTop()){
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else{
          layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(moPubView, layoutParams);

        Log.i("WordTrip", "mopub log: banner: calling to load banner " + MOPUB_BANNER_PLACEMENT);
        moPubView.setAdUnitId(MOPUB_BANNER_PLACEMENT);
        // Listener events go to the activity rather than to this class.
        moPubView.setBannerAdListener(activity);

        // Gates updateAdUnit, and is set only after the view has its id and listener.
        isInitDone = true;

        // Banners report mType 2 with a fixed variant of 0; a failure while filling the fields is
        // swallowed, so the message is still sent with whatever was added.
        JSONObject dicttoSend = PSMopubAds.getBaseParamsForDartCall("initComplete", null);

        try{
            dicttoSend.put("mType", 2);
            dicttoSend.put("isPayer", User.get().getIsPayer());
            dicttoSend.put("variant", 0);
        }catch (Exception exception){}

        FlutterBridge.sendDataToFlutterModule(dicttoSend.toString(),false);
    }


    /**
     * Set the current active banner placement id
     */
    private static void updateBannerPlacement() {

        // With no registered units the loop never runs and the active id stays empty.
        String adUnitId = "";

        // Takes one entry and breaks, recording its id to name mapping; HashMap iteration order is
        // not insertion order, so with several units the chosen one depends on the map's hashing.
        for(Map.Entry<String, AdUnit> entry:adUnitsMap.entrySet()){
            AdUnit val = entry.getValue();
            adUnitToPlacement.put(val.getAdUnitId(), val.getName());
            adUnitId = val.getAdUnitId();
            break;
        }

        MOPUB_BANNER_PLACEMENT = adUnitId;
    }

    /**
     * Maps id to name, then name to AdUnit; an unknown id yields null, which callers pass on to
     * tracking unchanged.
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
     * Returns false, after sending request_fail, only when init has not built the view; otherwise
     * it posts the request to the UI thread and returns true before any result, which arrives
     * later through onLoaded or onFailed.
     */
    public static boolean load() {

        Log.d("WordTrip", "mopub log: banner: calling to load banner");

        AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);

        if (moPubView == null) {
            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request_fail");
            Log.d("WordTrip", "mopub log: banner: mopub view is null, so not loading");
            return false;
        }

        activity.runOnUiThread(() -> {

            PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "request");

            loadInProgress = true;

            // Pending keywords and extras are not cleared here, so they are applied again on every
            // load.
            if (keywords != null)
                moPubView.setKeywords(keywords);

            if (localExtras != null)
                moPubView.setLocalExtras(localExtras);

            moPubView.loadAd();

            // Keep it hidden while loading unless it should be shown
            if (!shouldShow)
                moPubView.setVisibility(View.GONE);
        });

        return true;

    }


    /**
     * Updates the banner details for a new ad unit
     * */
    public static void updateAdUnit(AdUnit adUnit){
        // Updates arriving before init are dropped rather than queued; startup units go through
        // initAdUnit instead.
        if (!isInitDone)
            return;
        // Registers the unit in both maps, then re-picks the active id.
        adUnitToPlacement.put(adUnit.getAdUnitId(), adUnit.getName());
        adUnitsMap.put(adUnit.getName(), adUnit);
        updateBannerPlacement();
        // The view reloads with the active id that tracking reports.
        moPubView.setAdUnitId(MOPUB_BANNER_PLACEMENT);
        Log.d("WordTrip", "mopub log: banner: update ad unit");
        // Starts a request immediately whatever the show state; load itself keeps the view hidden
        // unless a show was requested.
        load();
    }

    public static void setShouldShowPlacement(boolean shouldShow){
        PSMopubBanners.shouldShow = shouldShow;
    }

    /**
     * Returns true when the view was made visible or a request was started, and false when a load
     * is already running or there is no view.
     */
    public static boolean showPlacement(String screen, String puzzleInfo) {

        Log.d("WordTrip", "mopub log: banner: coming here to show banner ad");

        // The previous screen is captured before it is overwritten, so view tracking fires only on
        // a screen change: moving from game to menu sends it, but menu to menu does not.
        String prevScreen = PSMopubAds.screen;
        PSMopubAds.screen = screen;
        PSMopubAds.puzzleInfo = puzzleInfo;

        // Set before the early returns, so any load started now or later leaves the view visible.
        setShouldShowPlacement(true);

        if (loadInProgress) {
            Log.i("WordTrip", "mopub log: banner: load already in progress");
            return false;
        }

        if (moPubView == null) {
            Log.i("WordTrip", "mopub log: banner: banner view is null");
            return false;
        }

        // The result here is whether a request started, not whether a banner is on screen.
        if (!isBannerLoaded)
            return PSMopubBanners.getBids(0);

        if(moPubView != null) {
            activity.runOnUiThread(() -> {
                moPubView.setVisibility(View.VISIBLE);
                if (!prevScreen.equals(screen))
                    PSMopubAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT), "view");
            });
            return true;
        }
        return false;
    }

    /**
     * Always returns true; the hidden event is sent on every call that finds a view, even when the
     * view was already hidden.
     */
    public static boolean hidePlacement(String screen, String puzzleInfo) {

        Log.d("WordTrip", "mopub log: banner: coming here to hide banner ad");
        PSMopubAds.screen = screen;
        PSMopubAds.puzzleInfo = puzzleInfo;

        setShouldShowPlacement(false);
        if(moPubView != null) {
            activity.runOnUiThread(() -> {
                moPubView.setVisibility(View.GONE);
                PSMopubAds.sendAdTrackingWithAdUnitId(getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT), "hidden");
            });
            return true;
        }
        return true;
    }


    public static HashMap<String, AdUnit> getAdUnitsMap() {
        return adUnitsMap;
    }

    /**
     * psAdType is not read in this method.
     */
    public static boolean getBids(int psAdType) {
        if (moPubView == null) {
            Log.i("WordTrip", "mopub log: banner: banner view is null");
            return false;
        }

        // Reapplies the active id before every request, so an id changed by updateAdUnit is the
        // one requested.
        if (moPubView != null)
            moPubView.setAdUnitId(MOPUB_BANNER_PLACEMENT);

        // When BidMachine is enabled, the request goes through PSBidMachine.getBannerBids(true)
        // and this method does not call load.
        if (PSBidMachine.isBidMachineEnabled()) {
            PSBidMachine.getBannerBids(true);
        } else {
            PSMopubBanners.load();
        }
        return true;
    }


    //Mopub Banner callbacks
    public static void onLoaded(MoPubView moPubView) {
        Log.d("WordTrip", "mopub log: banner: banner loaded: id " + MOPUB_BANNER_PLACEMENT);
        loadInProgress = false;
        // Marked as loaded before reporting, so a showPlacement arriving after this reveals the
        // view directly.
        isBannerLoaded = true;

        AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
        PSMopubAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "success");

        // Each successful load is followed by a fresh BidMachine request made with false.
        if (PSBidMachine.isBidMachineEnabled()) {
            // Refresh the BidMachine banner request
            Log.d("WordTrip", "mopub log: banner: banner loaded - refreshing BidMachine request: id " + MOPUB_BANNER_PLACEMENT);
            PSBidMachine.getBannerBids(false);
        }

    }

    public static void onFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
        Log.d("WordTrip", "mopub log: banner: banner failed, " + errorCode.toString() + " - " + MOPUB_BANNER_PLACEMENT);
        loadInProgress = false;
        // Clearing the flag makes the next showPlacement start a new request instead of showing.
        isBannerLoaded = false;

        AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
        PSMopubAds.updatePlacementLoadStatus(isBannerLoaded, adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "fail");
    }

    public static void onClicked(MoPubView moPubView) {
        Log.d("WordTrip", "mopub log: banner: banner clicked");

        AdUnit adUnit = getAdUnitForAdUnitId(MOPUB_BANNER_PLACEMENT);
        PSMopubAds.updateForAdClick(adUnit);
        PSMopubAds.sendAdTrackingWithAdUnitId(adUnit, "click");
    }

    public static void onExpanded(MoPubView moPubView) {
        Log.d("WordTrip", "mopub log: banner: banner expanded");
    }

    public static void onCollapsed(MoPubView moPubView) {
        Log.d("WordTrip", "mopub log: banner: banner collapsed");
    }

    /**
     * With a view present the keywords are applied at once and the pending copy is cleared;
     * otherwise they wait for load. The log prints the pending value and then the argument.
     */
    public static void setKeywords(String keywords){
        if (moPubView != null) {
            moPubView.setKeywords(keywords);
            PSMopubBanners.keywords = null;
        }
        else
            PSMopubBanners.keywords = keywords;
        Log.d("WordTrip", "mopub log: banner: setting keywords - " + PSMopubBanners.keywords + " - " + keywords);
    }

    /**
     * Follows the same apply-now-or-keep-pending rule as setKeywords.
     */
    public static void setLocalExtras(Map<String, Object> localExtras){
        if (moPubView != null) {
            moPubView.setLocalExtras(localExtras);
            PSMopubBanners.localExtras = null;
        }
        else
            PSMopubBanners.localExtras = localExtras;
        Log.d("WordTrip", "mopub log: banner: setting local extras - " + PSMopubBanners.localExtras + " - " + localExtras);
    }
}
