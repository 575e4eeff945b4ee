/*
 * Tests the rewarded video placement "w2e". The @Before method launches the app and has a video
 * loaded. Tests show it, tap it and close it through MoPubRewardedVideos, setting videoStartedTime
 * to control the watched seconds. They then check whether the JS game hears grantVideoReward or
 * rewardedVideoClosed, and when a new load is logged.
 */
package in.mellavo.common.mopub;

import static in.mellavo.common.mopub.AdsRun.idle;
import static in.mellavo.common.mopub.AdsRun.logged;
import static in.mellavo.common.mopub.AdsRun.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mopub.mobileads.MoPubRewardedVideos;

import in.mellavo.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PSMopubRewardedVideosTest {

    private static final String LOAD = "rewarded video load: YOUR_MOPUB_REWARDED_VIDEO_AD_UNIT_ID";

    /** Starts the app and has a video loaded (the stand-in keeps one loaded by an earlier test). */
    @Before
    public void startWithVideo() {
        AdsRun.launch();
        // getBids(0) and an idle leave a video loaded before each test.
        PSMopubRewardedVideos.getBids(0);
        idle(0);
    }

    /** The video shows and counts a tap; closed after being watched it grants the reward and loads the next. */
    @Test
    public void showClickWatchCloseGrantsAndReloads() {
        assertTrue(PSMopubRewardedVideos.isPlacementAvailable("w2e"));
        // The load count is taken as a baseline, since the launch and the setup have already
        // logged loads.
        int loads = logged("MoPub", LOAD);
        assertTrue(PSMopubRewardedVideos.showPlacement("w2e", "level", "p1"));
        assertEquals(1, tracked("ad_tracking", "w2e", "view", "level"));
        // The shown video stops being available until the next load finishes.
        assertFalse(PSMopubRewardedVideos.isPlacementAvailable("w2e"));
        MoPubRewardedVideos.clickShown();
        assertEquals(1, tracked("ad_tracking", "w2e", "click", "level"));
        assertEquals(1, logged("MethodChannel", "\"method\":\"updateForAdClick\"", "\"mType\":3"));

        // videoStartedTime holds whole seconds, so subtracting 6 makes the watch 6 s long, enough
        // with completion to grant.
        PSMopubRewardedVideos.videoStartedTime -= 6;
        MoPubRewardedVideos.closeShown(true);
        idle(0);
        assertEquals(1, logged("Cocos2dxJS", "adsObj.grantVideoReward"));
        assertEquals(1, tracked("ad_tracking", "w2e", "close", "level"));
        assertEquals(loads + 1, logged("MoPub", LOAD));
        assertTrue(PSMopubRewardedVideos.isPlacementAvailable("w2e"));
    }

    /** Reward: completed and at least 5 s, or more than 15 s; otherwise the game hears of a close. */
    @Test
    public void rewardRule() throws Exception {
        // Each case is {completed, seconds watched, granted}. The pairs sit on both sides of each
        // limit: 5 against 4 when completed, and 16 against 15 when not.
        Object[][] cases = {{true, 5, true}, {true, 4, false}, {false, 16, true}, {false, 15, false}};
        for (Object[] c : cases) {
            int granted = logged("Cocos2dxJS", "adsObj.grantVideoReward");
            int closed = logged("Cocos2dxJS", "adsObj.rewardedVideoClosed");
            assertTrue(PSMopubRewardedVideos.showPlacement("w2e", "level", "p1"));
            while (System.currentTimeMillis() % 1000 > 800)
                Thread.sleep(50);  // the whole seconds counted must not tick over during the close
            // The start is set after the show, because the show resets it.
            PSMopubRewardedVideos.videoStartedTime = Util.getCurrentTimestamp() - (int) c[1];
            MoPubRewardedVideos.closeShown((boolean) c[0]);
            idle(0);
            boolean grant = (boolean) c[2];
            // Each close sends exactly one of the two messages: the reward or the plain close.
            assertEquals(granted + (grant ? 1 : 0), logged("Cocos2dxJS", "adsObj.grantVideoReward"));
            assertEquals(closed + (grant ? 0 : 1), logged("Cocos2dxJS", "adsObj.rewardedVideoClosed"));
        }
    }

    /** No second load while one is in flight, nor while a video is on screen or already loaded. */
    @Test
    public void noLoadWhileInFlightPlayingOrPresent() {
        int loads = logged("MoPub", LOAD);
        // A loaded video is present, so getBids logs no new load.
        PSMopubRewardedVideos.getBids(0);
        assertEquals(loads, logged("MoPub", LOAD));

        PSMopubRewardedVideos.showPlacement("w2e", "level", "p1");
        // load(3) while a video is on screen logs no load either.
        PSMopubRewardedVideos.load(3);
        assertEquals(loads, logged("MoPub", LOAD));

        // The close itself starts exactly one load.
        MoPubRewardedVideos.closeShown(false);
        assertEquals(loads + 1, logged("MoPub", LOAD));
        // While that load is in flight, getBids(3) returns false and load(0) adds nothing.
        assertFalse(PSMopubRewardedVideos.getBids(3));
        PSMopubRewardedVideos.load(0);
        assertEquals(loads + 1, logged("MoPub", LOAD));
        idle(0);
        // Once the looper has run, the in-flight load is over and getBids(3) is accepted again.
        assertTrue(PSMopubRewardedVideos.getBids(3));
        idle(0);
    }
}
