/*
 * Tests the interstitial placements. getBids(psAdType) starts loads, with 0 for both placements, 1
 * for the plain one and 3 for the rewarded one, as the tests use them. Loads in flight are counted
 * per type, which makes repeated calls return false. Showing, tapping and dismissing are checked,
 * along with the reward and reload after dismissal and the render-rate variant that stops the
 * reload.
 */
package in.mellavo.common.mopub;

import static in.mellavo.common.mopub.AdsRun.idle;
import static in.mellavo.common.mopub.AdsRun.logged;
import static in.mellavo.common.mopub.AdsRun.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mopub.mobileads.MoPubInterstitial;

import in.mellavo.common.AdUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSMopubInterstitialsTest {

    private static final String PLAIN = "interstitial load: YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID";
    private static final String REWARDED = "interstitial load: YOUR_MOPUB_REWARDED_INTERSTITIAL_AD_UNIT_ID";

    /** Bids for all types load both placements; the rewarded one shows, counts a tap, grants on dismissal and reloads. */
    @Test
    public void loadShowClickDismissGrantsAndReloads() {
        AdsRun.launch();
        // Before any bid, the rewarded placement is not available.
        assertFalse(PSMopubInterstitials.isPlacementAvailable("rewarded_interstitial"));
        // getBids(0) loads both placements, so two successes are tracked once the looper runs.
        assertTrue(PSMopubInterstitials.getBids(0));
        idle(0);
        assertEquals(1, logged("MoPub", PLAIN));
        assertEquals(2, tracked("ad_tracking", "interstitial", "success"));

        assertTrue(PSMopubInterstitials.showPlacement("rewarded_interstitial", "level", "p1"));
        assertEquals(1, tracked("ad_tracking", "interstitial", "view", "level"));
        MoPubInterstitial.clickShown();
        assertEquals(1, tracked("ad_tracking", "interstitial", "click", "level"));
        assertEquals(1, logged("MethodChannel", "\"method\":\"updateForAdClick\"", "\"mType\":1"));
        // Dismissing the rewarded one grants the reward in the JS game, tracks a close with true,
        // and reloads only that placement: two rewarded loads and still one plain.
        MoPubInterstitial.dismissShown();
        idle(0);
        assertEquals(1, logged("Cocos2dxJS", "adsObj.grantVideoReward"));
        assertEquals(1, tracked("ad_tracking", "interstitial", "close", "level", "true", "mopub", "rewarded_interstitial"));
        assertEquals(2, logged("MoPub", REWARDED));
        assertEquals(1, logged("MoPub", PLAIN));
        assertTrue(PSMopubInterstitials.isPlacementAvailable("rewarded_interstitial"));
    }

    /** Loads in flight are counted per psAdType; 0 waits for all; both a load and a failure end one. */
    @Test
    public void inFlightCountsPerType() {
        AdsRun.launch();
        assertTrue(PSMopubInterstitials.getBids(1));
        // Type 1 is busy, so asking for it again fails. Type 0 waits for all types and fails too,
        // while type 3 has nothing in flight and starts.
        assertFalse(PSMopubInterstitials.getBids(1));
        assertFalse(PSMopubInterstitials.getBids(0));
        assertTrue(PSMopubInterstitials.getBids(3));
        assertEquals(1, logged("MoPub", PLAIN));
        assertEquals(1, logged("MoPub", REWARDED));
        // The same unit given again while its load is in flight: that load still ends the count.
        PSMopubInterstitials.updateAdUnit(PSMopubInterstitials.getAdUnitsMap().get("interstitial"));
        idle(0);
        assertTrue(PSMopubInterstitials.getBids(0));

        // A unit without an ad unit id fails to load.
        PSMopubInterstitials.updateAdUnit(new AdUnit("interstitial", "", 1));
        // The load of a unit with an empty id fails; "load_fail" is tracked and the count is
        // released, so getBids(0) is accepted again.
        assertTrue(PSMopubInterstitials.getBids(1));
        idle(0);
        assertEquals(1, tracked("ad_tracking", "interstitial", "load_fail"));
        assertTrue(PSMopubInterstitials.getBids(0));
        idle(0);
    }

    /** A plain interstitial grants nothing, and with the render-rate variant on, dismissal does not reload. */
    @Test
    public void noRewardNorReloadWithRenderRateVariant() {
        AdsRun.launch();
        AdsRun.variants("{\"psciRenderRateInterstitials\":\"1\"}");
        PSMopubInterstitials.getBids(1);
        idle(0);
        // Only type 1 was loaded, so the rewarded placement cannot show.
        assertFalse(PSMopubInterstitials.showPlacement("rewarded_interstitial", "level", "p1"));
        assertTrue(PSMopubInterstitials.showPlacement("interstitial", "level", "p1"));
        MoPubInterstitial.dismissShown();
        idle(0);
        assertEquals(0, logged("Cocos2dxJS", "adsObj.grantVideoReward"));
        // Still a single plain load after the dismissal, and the placement is left unavailable.
        assertEquals(1, logged("MoPub", PLAIN));
        assertFalse(PSMopubInterstitials.isPlacementAvailable("interstitial"));
    }
}
