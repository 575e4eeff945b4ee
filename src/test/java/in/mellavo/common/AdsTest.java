/*
 * Checks how Ads drives the Tapjoy offerwall. Each test resets the static placement cache, the
 * offerwall and Tapjoy's user tags. It then starts AppActivity and advances the main looper two
 * seconds so the startup connect runs. Assertions read the Tapjoy, Answers, WordTrip and
 * Cocos2dxJS log lines; the coin balance reaches JS as an evalString call of
 * adsObj.updateTapjoyCash with the amount quoted.
 */
package in.mellavo.common;

import static in.mellavo.Logs.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The Tapjoy offerwall, set up by PSUtil.init's timer when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The placement cache and user tags live as long as the process; each test starts as a fresh one. */
    @Before
    public void freshProcess() {
        // Nulling these static fields by name makes the next start rebuild them; renaming either
        // field breaks this reflection at run time.
        ReflectionHelpers.setStaticField(TapjoyContent.class, "contentMap", null);
        ReflectionHelpers.setStaticField(Ads.class, "offerwall", null);
        Tapjoy.clearUserTags();
    }

    private static void startApp() {
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void offerwallReadyAfterStartAndBalanceReachesJs() {
        Tapjoy.setCurrencyBalance("coins", 150);
        Robolectric.buildActivity(AppActivity.class).setup();
        assertFalse(Ads.hasTapjoyOfferWall());
        // Before idling the offerwall is not ready; after two seconds of looper time the connect
        // has run, and the 150-coin balance set beforehand reaches JS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(logs("Tapjoy").contains("connect: YOUR_TAPJOY_SDK_KEY {TJC_OPTION_DISABLE_PERSISTENT_IDS=true}"));
        assertTrue(Ads.hasTapjoyOfferWall());
        assertTrue(logs("Cocos2dxJS").contains("evalString: adsObj.updateTapjoyCash(\"150\")"));
    }

    /**
     * Showing uses the content up and logs one view; closing it requests new content and sends the
     * balance to JS; a new user tag replaces the old one.
     */
    @Test
    public void showLogsViewOnceCloseRefreshesAndNewTagReplacesOld() {
        startApp();
        // Clearing after start leaves only the lines produced by the show calls below.
        ShadowLog.clear();
        Ads.showTapjoyOfferWall();
        // The second show finds the content used up, so only one showContent line and one view
        // event are logged, plus the not-available warning.
        Ads.showTapjoyOfferWall();
        assertEquals(Arrays.asList("showContent: offerwall"), logs("Tapjoy"));
        assertEquals(Arrays.asList("logCustom: CustomEvent offerwallAds {status=view, offerwallType=Tapjoy}"), logs("Answers"));
        assertTrue(logs("WordTrip").contains("Offerwall not available when attempting to show"));
        Tapjoy.setCurrencyBalance("coins", 320);
        // Dismissing the shown placement is the close path: once the looper runs, new content is
        // ready and the 320 balance is pushed to JS.
        TJPlacement.dismissShown();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Ads.hasTapjoyOfferWall());
        assertTrue(logs("Cocos2dxJS").contains("evalString: adsObj.updateTapjoyCash(\"320\")"));

        Ads.checkAndAddUserTagsForTapjoyOfferwall("payer");
        // Adding the same tag twice logs the tag update once; a different tag replaces the old one
        // instead of joining it.
        Ads.checkAndAddUserTagsForTapjoyOfferwall("payer");
        assertEquals(1, logs("WordTrip").stream().filter(m -> m.startsWith("tapjoy user tags")).count());
        Ads.checkAndAddUserTagsForTapjoyOfferwall("lapsed");
        assertEquals(Collections.singleton("lapsed"), Tapjoy.getUserTags());
    }
}
