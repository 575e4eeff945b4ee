/*
 * Takes the banner through its whole life from process-start state. Keywords and local extras are
 * set before any view exists, the first show starts the load, later shows make the view visible
 * and track screen changes, hide hides it, and ad unit updates reload. Assertions count MoPub load
 * lines and WordTrip counters through AdsRun.
 */
package in.mellavo.common.mopub;

import static in.mellavo.common.mopub.AdsRun.idle;
import static in.mellavo.common.mopub.AdsRun.logged;
import static in.mellavo.common.mopub.AdsRun.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubView;

import in.mellavo.common.AdUnit;

import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSMopubBannersTest {

    private static final String ID = "YOUR_MOPUB_BANNER_AD_UNIT_ID";

    /**
     * From the start: keywords set before the view exists go with the load the first show starts;
     * the next show makes the banner visible, with "view" tracked once per screen change; hide
     * hides it; an ad unit update reloads.
     */
    @Test
    public void firstShowLoadsNextShowsHideHidesUpdateReloads() throws Exception {
        // No banner view nor loaded banner, as at process start.
        AdsRun.reset(PSMopubBanners.class, "moPubView", null);
        // The loaded flag is cleared too, so the first show below has to load.
        AdsRun.reset(PSMopubBanners.class, "isBannerLoaded", false);
        // The activity is built directly, not through AdsRun.launch, so the keywords and extras
        // are set before the two-second idle starts the ads.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        PSMopubBanners.setKeywords("age:20");
        PSMopubBanners.setLocalExtras(Map.of("k", "v"));
        idle(2);

        // The first show returns true and starts the load; a second show while that load is in
        // flight returns false.
        assertTrue(PSMopubBanners.showPlacement("level", "p1"));
        assertFalse(PSMopubBanners.showPlacement("level", "p1"));  // load in progress
        assertEquals(1, logged("MoPub", "banner loadAd: " + ID + " keywords=age:20 extras={k=v}"));
        assertEquals(1, tracked("ad_tracking", "banner", "request", "level"));
        // Success is tracked only once the looper delivers the load result.
        idle(0);
        assertEquals(1, tracked("ad_tracking", "banner", "success", "level"));

        ViewGroup frame = activity.getmFrameLayout();
        // The banner view is the first child of the last container added to the game's frame
        // layout.
        View banner = ((ViewGroup) frame.getChildAt(frame.getChildCount() - 1)).getChildAt(0);
        assertTrue(PSMopubBanners.showPlacement("level", "p2"));
        assertTrue(PSMopubBanners.showPlacement("menu", "p2"));
        assertTrue(PSMopubBanners.showPlacement("menu", "p2"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The screen name stays "level" from the first show, so it tracks no view. Changing to
        // "menu" tracks one, and repeating "menu" tracks none.
        assertEquals(0, tracked("ad_tracking", "banner", "view", "level"));
        assertEquals(1, tracked("ad_tracking", "banner", "view", "menu"));
        MoPubView.clickShown();
        // A click is tracked under the last screen shown, and Flutter is told with mType 2.
        assertEquals(1, tracked("ad_tracking", "banner", "click", "menu"));
        assertEquals(1, logged("MethodChannel", "\"method\":\"updateForAdClick\"", "\"mType\":2"));

        // Hiding with an empty placement still hides the view and tracks "hidden" under the screen
        // given.
        assertTrue(PSMopubBanners.hidePlacement("shop", ""));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, tracked("ad_tracking", "banner", "hidden", "shop"));

        PSMopubBanners.updateAdUnit(new AdUnit("banner", "NEW_BANNER_ID", 0));
        assertEquals(1, logged("MoPub", "banner loadAd: NEW_BANNER_ID "));
        idle(0);
        // Putting the first id back reloads again, which makes two loads for that id.
        PSMopubBanners.updateAdUnit(new AdUnit("banner", ID, 0));
        assertEquals(2, logged("MoPub", "banner loadAd: " + ID));
        // Keywords and extras are cleared because they are static and would otherwise go with
        // loads in later tests.
        PSMopubBanners.setKeywords(null);
        PSMopubBanners.setLocalExtras(null);
        idle(0);
    }
}
