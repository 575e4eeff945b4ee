/*
 * Tests the BidMachine bid that runs ahead of the MoPub loads when the psciBidMachine variant is
 * stored, checking it for each ad kind. Each test sets the next bid's outcome and price through
 * AdRequest.setNextOutcome and AuctionResult.setNextPrice. It then calls a kind's getBids, runs
 * the main looper so the bid can finish, and counts MoPub load lines and WordTrip track lines in
 * the shadow log through AdsRun. The price that reaches MoPub is the won price floored by
 * PSBidMachine.roundBids, using the config loaded by updateRoundingConfig.
 */
package in.mellavo.common.bidmachine;

import static in.mellavo.common.mopub.AdsRun.idle;
import static in.mellavo.common.mopub.AdsRun.logged;
import static in.mellavo.common.mopub.AdsRun.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;

import in.mellavo.common.mopub.AdsRun;
import in.mellavo.common.mopub.PSMopubBanners;
import in.mellavo.common.mopub.PSMopubInterstitials;
import in.mellavo.common.mopub.PSMopubRewardedVideos;

import io.bidmachine.AdRequest;
import io.bidmachine.BidMachineFetcher;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.models.AuctionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PSBidMachineTest {

    /**
     * Log prefixes of each kind's load; logged matches them by contains, so they also count loads
     * that carry keywords, extras or settings.
     */
    private static final String BANNER = "banner loadAd: YOUR_MOPUB_BANNER_AD_UNIT_ID";
    private static final String PLAIN = "interstitial load: YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID";
    private static final String REWARDED = "interstitial load: YOUR_MOPUB_REWARDED_INTERSTITIAL_AD_UNIT_ID";
    private static final String VIDEO = "rewarded video load: YOUR_MOPUB_REWARDED_VIDEO_AD_UNIT_ID";

    /**
     * Runs before and after every test, so an outcome or price left by one test does not carry
     * into the next.
     */
    @Before
    @After
    public void bidsSucceedAtZero() {
        AdRequest.setNextOutcome("success");
        AuctionResult.setNextPrice(0);
    }

    /**
     * With the variant on, each kind bids first, and the won price, rounded, reaches MoPub as
     * keywords and extras (mediation settings for the video) with the load.
     */
    @Test
    public void variantOnBidsReachMoPubWithTheLoad() {
        AdsRun.launch();
        // Before the variant is stored, getBids(1) loads the plain interstitial with no bid in
        // front of it.
        PSMopubInterstitials.getBids(1);
        assertEquals(1, logged("MoPub", PLAIN));
        AdsRun.variants("{\"psciBidMachine\":\"1\"}");
        AuctionResult.setNextPrice(33);
        // With the variant on, the load waits for the bid, so nothing is logged until the looper
        // runs.
        PSMopubInterstitials.getBids(3);
        assertEquals(0, logged("MoPub", REWARDED));
        idle(0);
        // A price of 33 reaches MoPub floored to 32.0, both as the bm_pf keyword and as a local
        // extra.
        assertEquals(1, logged("MoPub", REWARDED + " keywords=bm_pf:32.0 extras={bm_pf=32.0}"));
        // The raw price and the rounded one are each tracked once, under "response" and "rounded".
        assertEquals(1, tracked("ad_tracking", "interstitial", "response", "stand-in", "33.0", "bidmachine"));
        assertEquals(1, tracked("ad_tracking", "interstitial", "rounded", "stand-in", "32.0", "bidmachine"));

        AuctionResult.setNextPrice(6.97);
        // A banner bid at 6.97 is floored to 6.9.
        PSMopubBanners.getBids(0);
        idle(0);
        assertEquals(1, logged("MoPub", BANNER + " keywords=bm_pf:6.9 extras={bm_pf=6.9}"));

        // The video a bid loads comes after the one shown now is closed.
        AuctionResult.setNextPrice(0);
        // The first video loads at price 0 and is put on screen; the price of 33 is set only
        // before the close, so it belongs to the reload the close starts.
        PSMopubRewardedVideos.getBids(0);
        idle(0);
        PSMopubRewardedVideos.showPlacement("w2e", "level", "p1");
        AuctionResult.setNextPrice(33);
        MoPubRewardedVideos.closeShown(true);
        idle(0);
        // For the rewarded video the price goes into BidMachineMediationSettings instead of local
        // extras.
        assertEquals(1, logged("MoPub", VIDEO + " keywords=bm_pf:32.0 settings=[BidMachineMediationSettings{bm_pf=32.0}]"));
    }

    /** Default config: the first threshold above the price gives the rounding step, else the last. */
    @Test
    public void roundingBuckets() {
        PSBidMachine.updateRoundingConfig();
        // Each case is {adType, price, expected}. For example, adType 1 keeps 19, floors 33 to 32
        // and 157 to 150, while adType 2 floors 8.37 to 8.2.
        double[][] cases = {{1, 19, 19}, {1, 33, 32}, {1, 157, 150}, {2, 6.97, 6.9}, {2, 8.37, 8.2}, {3, 160, 150}};
        for (double[] c : cases) {
            AuctionResult.setNextPrice(c[1]);
            // A real request is made and the looper is idled so it holds an auction result before
            // roundBids rewrites its bm_pf.
            InterstitialRequest request = new InterstitialRequest.Builder().build();
            request.request(RuntimeEnvironment.getApplication());
            idle(0);
            PSBidMachine.roundBids((int) c[0], c[1]);
            // BidMachineFetcher.fetch reads the rewritten bm_pf back; the 1e-9 tolerance absorbs
            // double arithmetic.
            assertEquals("adType " + c[0] + " price " + c[1], c[2], Double.parseDouble(BidMachineFetcher.fetch(request).get("bm_pf")), 1e-9);
        }
    }

    /** A failed or empty bid still loads each kind; an expired one is only tracked. */
    @Test
    public void failedOrEmptyBidStillLoadsExpiredOnlyTracks() {
        AdsRun.launch();
        AdsRun.variants("{\"psciBidMachine\":\"1\"}");
        // A video is loaded first and its load count is taken as the baseline, since the launch
        // can already have logged video loads.
        PSMopubRewardedVideos.getBids(0);
        idle(0);
        int video = logged("MoPub", VIDEO);

        // A failed bid is tracked as "fail" for each kind, and each kind still loads once.
        bidEach("fail", "fail", () -> PSMopubInterstitials.getBids(1));
        assertEquals(1, logged("MoPub", PLAIN));
        assertEquals(1, logged("MoPub", BANNER));
        assertEquals(video + 1, logged("MoPub", VIDEO));

        // An empty bid is tracked as "error"; getBids(3) loads the rewarded interstitial, and the
        // banner and the video each load a second time.
        bidEach("empty", "error", () -> PSMopubInterstitials.getBids(3));
        assertEquals(1, logged("MoPub", REWARDED));
        assertEquals(2, logged("MoPub", BANNER));
        assertEquals(video + 2, logged("MoPub", VIDEO));

        // The interstitial's bid comes with the reload after its dismissal.
        bidEach("expired", "expired", () -> {
            PSMopubInterstitials.showPlacement("interstitial", "level", "p1");
            MoPubInterstitial.dismissShown();
        });
        // With an expired bid the load counts stay where they were: the outcome is only tracked.
        assertEquals(1, logged("MoPub", PLAIN));
        assertEquals(2, logged("MoPub", BANNER));
        assertEquals(video + 2, logged("MoPub", VIDEO));
    }

    /** Bids for each kind end with the outcome: the interstitial's from bid, the video's on its close. */
    private static void bidEach(String outcome, String event, Runnable bid) {
        // The loop below expects this single outcome to reach the interstitial, banner and video
        // bids alike.
        AdRequest.setNextOutcome(outcome);
        bid.run();
        PSMopubBanners.getBids(0);
        // Showing and then closing the current video starts the next video load, and that load
        // carries the video's bid.
        PSMopubRewardedVideos.showPlacement("w2e", "level", "p1");
        MoPubRewardedVideos.closeShown(false);
        idle(0);
        for (String kind : new String[]{"interstitial", "banner", "w2e"})
            assertTrue(kind, logged("WordTrip", "[\"ad_tracking\",\"" + kind + "\",\"" + event + "\"", "\"bidmachine\"") > 0);
    }
}
