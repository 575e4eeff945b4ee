/*
 * Runs a BidMachine auction ahead of each MoPub ad load and feeds the result into the MoPub
 * wrappers. init configures the SDK and builds per-format price rounding tables from a config
 * string. Each get*Bids method requests an auction; on success it picks a rounding step for the
 * winning price, fetches targeting params, hands them to the banner, interstitial or rewarded
 * wrapper, and then loads the MoPub ad. A failed auction or empty params still lead to a load,
 * while an expired request is only tracked. Each stage is counted through Track under
 * "ad_tracking".
 */
package in.mellavo.common.bidmachine;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.BidMachineMediationSettings;
import com.mopub.mobileads.BidMachineUtils;

import in.mellavo.AdsGameSpecific;
import in.mellavo.Track;
import in.mellavo.Util;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSConstants;
import in.mellavo.common.PSUtil;
import in.mellavo.common.mopub.PSMopubAds;
import in.mellavo.common.mopub.PSMopubBanners;
import in.mellavo.common.mopub.PSMopubInterstitials;
import in.mellavo.common.mopub.PSMopubRewardedVideos;

import io.bidmachine.AdRequest;
import io.bidmachine.AdsFormat;
import io.bidmachine.BidMachine;
import io.bidmachine.BidMachineFetcher;
import io.bidmachine.ads.networks.AmazonConfig;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.utils.BMError;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;

public class PSBidMachine {

    private static AppActivity activity;
    /**
     * Parallel tables indexed first by format (0 interstitial, 1 banner, 2 rewarded, matching
     * roundBids' adType minus one) and then by bucket. They hold each bucket's upper price bound
     * and its rounding step.
     */
    private static double[][] bidsRounding, bidsRoundingThresholds;
    /**
     * Used when the game supplies no config. Categories are split by ":", buckets by "^", and each
     * bucket is "threshold-step". For example, the first category holds interstitial buckets 20-1,
     * 40-2, 100-5 and 0-10.
     */
    private static String defaultRounding = "20-1^40-2^100-5^0-10:7-0.1^0-0.2:20-1^40-2^100-5^150-10^0-25";

    public static boolean isBidMachineEnabled(){
        return !Experiment.getChosenVariant(PSConstants.EXP_BID_MACHINE).equals("0");
    }

    public static void init(AppActivity act) {
        activity = act;
        BidMachine.setTestMode( false );
        BidMachine.setLoggingEnabled( false );
        // Marked as subject to GDPR here until grantConsent decides from MoPub's consent state.
        BidMachine.setSubjectToGDPR( true );
        BidMachine.setCoppa( false );
        if( AdsGameSpecific.isAmazonAdsEnabled() ) {
            AmazonConfig amazonConfig = new AmazonConfig("")
                .withMediationConfig(AdsFormat.Banner_320x50, "")
                .withMediationConfig(AdsFormat.Banner_728x90, "")
                .withMediationConfig(AdsFormat.InterstitialStatic, "")
                .withMediationConfig(AdsFormat.InterstitialVideo, "");
            BidMachine.registerNetworks(amazonConfig);
        }
        // The tables are built before initialize, so roundBids has buckets when the first auction
        // returns.
        updateRoundingConfig();
        BidMachine.initialize( activity, "YOUR_BIDMACHINE_SELLER_ID");
    }

    @SuppressLint("LongLogTag")
    public static void grantConsent(){
        if( !isBidMachineEnabled() ) return;
        Log.i( "WordTrip", "mopub log: grantBidMachine consent called");
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        if(personalInfoManager != null && personalInfoManager.gdprApplies() ){
            Log.d("WordTrip", "mopub log: grantBidMachine consent gdpr applies");
            BidMachine.setSubjectToGDPR(true);
            BidMachine.setConsentConfig(true, MoPub.getPersonalInformationManager().getConsentData().getConsentedVendorListIabFormat());
        }else{
            BidMachine.setSubjectToGDPR(false);
        }
    }

    /**
     * Returns a new empty map on each call.
     */
    public static Map<String, String> getBidMachineConfiguration(){
        return new HashMap<>();
    }

    /**
     * Chooses 728x90 on tablets, otherwise 320x50. After success, missing params or failure, load
     * alone decides whether a MoPub banner load follows; an expired request never loads.
     */
    public static void getBannerBids( final boolean load ){
        BannerSize bannerSize = BannerSize.Size_320x50;
        if(PSUtil.isTablet())   bannerSize = BannerSize.Size_728x90;

        BannerRequest bannerRequest = new BannerRequest.Builder()
                .setSize( bannerSize )
                .setListener(new AdRequest.AdRequestListener<BannerRequest>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onRequestSuccess(@NonNull BannerRequest bannerRequest, @NonNull AuctionResult auctionResult) {
                        Log.i( "WordTrip", "mopub log: banner: BidMachine: request success" );
                        // roundBids runs before fetch so the fetched params reflect the step
                        // chosen for this price; 2 selects the banner table.
                        roundBids( 2, auctionResult.getPrice() );
                        Map<String, String> param = BidMachineFetcher.fetch( bannerRequest );

                        if (param != null) {
                            // Reports the raw auction price as "response" and the fetched "bm_pf"
                            // param as "rounded".
                            trackSuccessResponse("banner", "response", auctionResult.getDemandSource(), "" + auctionResult.getPrice(), auctionResult.getSeat());
                            trackSuccessResponse("banner", "rounded", auctionResult.getDemandSource(), "" + param.get("bm_pf"), auctionResult.getSeat());
                            // Keywords go on the MoPub request, and the raw params travel as local
                            // extras.
                            PSMopubBanners.setKeywords(BidMachineUtils.toMoPubKeywords(param));
                            PSMopubBanners.setLocalExtras(new HashMap<String, Object>(param));
                            checkAndLoadBanner( load );
                        } else {
                            trackAction("banner", "error");
                            Log.i( "WordTrip", "mopub log: banner: BidMachine: params fetching failed" );
                            checkAndLoadBanner( load );
                        }
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onRequestFailed(@NonNull BannerRequest bannerRequest, @NonNull BMError bmError) {
                        trackAction("banner", "fail");
                        Log.i( "WordTrip", "mopub log: banner: BidMachine: request failed - "+bmError.getMessage());
                        checkAndLoadBanner( load );
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onRequestExpired(@NonNull BannerRequest bannerRequest) {
                        Log.i( "WordTrip", "mopub log: banner: BidMachine: request expired - "+bannerRequest.toString());
                        trackAction("banner", "expired");
                    }
                })
                .build();
        Log.i( "WordTrip", "mopub log: banner: BidMachine: making banner request" + bannerRequest.toString());
        bannerRequest.request( activity );
        trackAction("banner", "request");
    }

    private static void checkAndLoadBanner( boolean load ){
        if( load == false )    return;
        PSMopubBanners.load();
    }

    /**
     * Same flow as banners, using table 1. The MoPub interstitial for psAdType is loaded after
     * success, missing params or failure, but not after expiry.
     */
    public static void getInterstitialBids( final int psAdType ){
        InterstitialRequest interstitialRequest = new InterstitialRequest.Builder()
                .setListener(new AdRequest.AdRequestListener<InterstitialRequest>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onRequestSuccess(@NonNull InterstitialRequest interstitialRequest, @NonNull AuctionResult auctionResult) {
                        Log.i( "WordTrip", "mopub log: interstitial: BidMachine: request success");
                        roundBids( 1, auctionResult.getPrice() );
                        Map<String, String> param = BidMachineFetcher.fetch( interstitialRequest );
                        if (param != null) {
                            trackSuccessResponse("interstitial", "response", auctionResult.getDemandSource(), "" + auctionResult.getPrice(), auctionResult.getSeat());
                            trackSuccessResponse("interstitial", "rounded", auctionResult.getDemandSource(), "" + param.get("bm_pf"), auctionResult.getSeat());
                            PSMopubInterstitials.setKeywords(BidMachineUtils.toMoPubKeywords(param) );
                            PSMopubInterstitials.setLocalExtras(new HashMap<String, Object>(param));
                            PSMopubInterstitials.load( psAdType );
                        } else {
                            trackAction("interstitial", "error");
                            PSMopubInterstitials.load( psAdType );
                        }
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onRequestFailed(@NonNull InterstitialRequest interstitialRequest, @NonNull BMError bmError) {
                        trackAction("interstitial", "fail");
                        Log.i( "WordTrip", "mopub log: interstitial: BidMachine: request failed - "+bmError.getMessage());
                        PSMopubInterstitials.load( psAdType );
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onRequestExpired(@NonNull InterstitialRequest interstitialRequest) {
                        Log.i( "WordTrip", "mopub log: interstitial: BidMachine: request expired - "+interstitialRequest.toString());
                        trackAction("interstitial", "expired");
                    }
                })
                .build();
        interstitialRequest.request( activity );
        trackAction("interstitial", "request");
    }

    /**
     * Same flow using table 3 and the "w2e" label. Params reach MoPub as
     * BidMachineMediationSettings instead of local extras.
     */
    public static void getRewardedBids( final int psAdType ){
        RewardedRequest rewardedRequest = new RewardedRequest.Builder()
                .setListener(new AdRequest.AdRequestListener<RewardedRequest>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onRequestSuccess(@NonNull RewardedRequest rewardedRequest, @NonNull AuctionResult auctionResult) {
                        Log.i( "WordTrip", "mopub log: video: BidMachine: request success");
                        roundBids( 3, auctionResult.getPrice() );
                        Map<String, String> param = BidMachineFetcher.fetch( rewardedRequest );
                        if (param != null) {
                            trackSuccessResponse("w2e", "response", auctionResult.getDemandSource(), "" + auctionResult.getPrice(), auctionResult.getSeat());
                            trackSuccessResponse("w2e", "rounded", auctionResult.getDemandSource(), "" + param.get("bm_pf"), auctionResult.getSeat());
                            PSMopubRewardedVideos.setKeywords(BidMachineUtils.toMoPubKeywords(param));
                            PSMopubRewardedVideos.setMediationSettings(new BidMachineMediationSettings(param));
                            PSMopubRewardedVideos.load( psAdType );
                        } else {
                            trackAction("w2e", "error");
                            PSMopubRewardedVideos.load( psAdType );
                        }
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onRequestFailed(@NonNull RewardedRequest rewardedRequest, @NonNull BMError bmError) {
                        trackAction("w2e", "fail");
                        Log.i( "WordTrip", "mopub log: video: BidMachine: request failed - "+bmError.getMessage());
                        PSMopubRewardedVideos.load( psAdType );
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onRequestExpired(@NonNull RewardedRequest rewardedRequest) {
                        Log.i( "WordTrip", "mopub log: video: BidMachine: request expired - "+rewardedRequest.toString());
                        trackAction("w2e", "expired");
                    }
                })
                .build();
        rewardedRequest.request( activity );
        trackAction("w2e", "request");
    }

    /**
     * Counts an auction stage together with the current ad screen and online state.
     */
    private static void trackAction( String adType, String event ){
        Track.trackCounter("ad_tracking", adType, event, PSMopubAds.screen, ""+Util.isOnline(), "bidmachine", "", "", "");
    }

    @SuppressLint("LongLogTag")
    private static void trackSuccessResponse(String adType, String event, String demandSource, String amtOffered, String seat){
        Log.i( "WordTrip", "mopub log: BidMachine success:"+adType+" - "+event+" - "+demandSource+" - "+amtOffered+" - "+seat );
        Track.trackCounter("ad_tracking", adType, event, demandSource, amtOffered, "bidmachine", seat, "", "");
    }

    @SuppressLint("LongLogTag")
    public static void updateRoundingConfig(){
        String config = AdsGameSpecific.getBidMachineRounding();
        if (config == null) {
            config = defaultRounding;
        }
        String[] categories = config.split(":");
        bidsRounding = new double[categories.length][];
        bidsRoundingThresholds = new double[categories.length][];
        for(int i=0; i < categories.length; i++){
            String category = categories[i];
            String[] categoryRoundingLevels = category.split("\\^");
            bidsRounding[i] = new double[categoryRoundingLevels.length];
            bidsRoundingThresholds[i] = new double[categoryRoundingLevels.length];
            for(int j=0; j < categoryRoundingLevels.length; j++){
                String[] roundingLevel = categoryRoundingLevels[j].split("-");
                try {
                    bidsRoundingThresholds[i][j] = Double.parseDouble(roundingLevel[0]);
                    bidsRounding[i][j] = ((double) Math.round(Double.parseDouble(roundingLevel[1]) * 10)) / 10;
                    Log.i( "WordTrip",
                            "mopub log: Bid rounding - "+bidsRoundingThresholds[i][j]+" - "+bidsRounding[i][j]);
                }catch(Exception e){
                    Log.i( "WordTrip", "mopub log: Bid rounding - Exception in rounding of bids - "+e.getMessage());
                }
            }
        }
    }

    @SuppressLint("LongLogTag")
    public static void roundBids(int adType, double price){
        Log.i( "WordTrip", "mopub log: Bid rounding start - rounding for adType - "+adType+" - price - "+price);
        int adTypeIndex = adType-1;
        boolean foundBucket = false;
        for(int i = 0; i < bidsRoundingThresholds[adTypeIndex].length; i++){
            if( price < bidsRoundingThresholds[adTypeIndex][i] ){
                Log.i( "WordTrip", "mopub log: Bid rounding - rounding for adType - "+adType+" - price - "+price+" - rounding - "+bidsRounding[adTypeIndex][i]);
                BidMachineFetcher.setPriceRounding( bidsRounding[adTypeIndex][i] );
                foundBucket = true;
                break;
            }
        }

        // A trailing threshold of 0 never exceeds a non-negative price, so this fallback is what
        // makes the last bucket the catch-all.
        if(foundBucket == false){
            BidMachineFetcher.setPriceRounding( bidsRounding[adTypeIndex][bidsRounding[adTypeIndex].length-1] );
            Log.i( "WordTrip", "mopub log: Bid rounding - rounding for adType - "+adType+" - price - "+price+" - rounding - "+bidsRounding[adTypeIndex][bidsRounding[adTypeIndex].length-1]);
        }
    }

}
