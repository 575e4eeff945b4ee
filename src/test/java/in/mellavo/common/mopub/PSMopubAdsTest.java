/*
 * Checks the ad start from the launcher. After launch, the banner, interstitial and rewarded video
 * classes must have registered their placements. One initComplete message for each mType from 1 to
 * 3 must appear on the MethodChannel log even though FlutterBridge's channel starts out unset.
 */
package in.mellavo.common.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import in.mellavo.common.flutter.FlutterBridge;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSMopubAdsTest {

    /**
     * The start registers each class's placements, and the three initComplete messages reach the
     * Flutter module although PSUtil's timer opens its channel only after PSMopubAds.init.
     */
    @Test
    public void startRegistersPlacementsAndInitCompleteReachesFlutter() throws Exception {
        // Clearing the channel puts FlutterBridge back to its process-start state, so messages
        // sent before the channel opens are covered.
        AdsRun.reset(FlutterBridge.class, "channel", null);
        AdsRun.launch();

        assertTrue(PSMopubBanners.getAdUnitsMap().containsKey("banner"));
        assertTrue(PSMopubInterstitials.getAdUnitsMap().keySet().containsAll(Set.of("interstitial", "rewarded_interstitial")));
        assertTrue(PSMopubRewardedVideos.getAdUnitsMap().containsKey("w2e"));
        for (int mType = 1; mType <= 3; mType++)
            assertEquals(1, AdsRun.logged("MethodChannel", "\"method\":\"initComplete\"", "\"mType\":" + mType + ","));
    }
}
