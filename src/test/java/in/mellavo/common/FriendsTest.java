/*
 * Tests Friends against Facebook data read from a JSON file named by the facebook.friends
 * property, and against the local game server for pictures and ps friends. setUp wires the
 * application into GameSpecific, Util and Friends. It also makes the bitmap decoder return null
 * for bad data, nulls the static Friends instance and clears the log. tearDown drops the property
 * so later tests see no Facebook file. The friends state is read back from the wotr_friends.json
 * local-storage entry, covering the once-a-day Facebook fetch, the ps-friends request, picture
 * downloads and getRandomInvitable's negative result codes.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.FacebookSdk;

import in.mellavo.Constants;
import in.mellavo.GameSpecific;
import in.mellavo.TestServer;
import in.mellavo.Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * The picture URLs point at the game server, which serves files placed next to its friends
     * file.
     */
    private static final String PIC = Constants.SERVER_URL + "picture/";
    /**
     * One playing friend, Ann, and two invitables, Bea and Cal, each with a picture URL nested
     * under picture.data.url.
     */
    private static final String FB = "{\"friends\":[{\"id\":\"7\",\"name\":\"Ann\"}],\"invitable_friends\":["
            + "{\"name\":\"Bea\",\"picture\":{\"data\":{\"url\":\"" + PIC + "bea.png\"}}},"
            + "{\"name\":\"Cal\",\"picture\":{\"data\":{\"url\":\"" + PIC + "cal.png\"}}}]}";
    private Application app;
    /**
     * Output arrays for getRandomInvitable, sized for the two pictures and names it fills.
     */
    private final Bitmap[] pics = new Bitmap[2];
    private final String[] names = new String[2];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GameSpecific.setContext(app);
        Util.setContext(app);
        // As an alarm leaves it, for this process's application.
        Friends.setContext(app);
        // As on a device: a missing or unreadable file decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        forget();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.friends");
    }

    /** A fresh process: no friends instance in memory. */
    private static void forget() throws Exception {
        Field f = Friends.class.getDeclaredField("friends");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Writes the JSON to the build directory, points facebook.friends at that file and returns the
     * file's path.
     */
    private static String facebook(String json) throws Exception {
        File file = new File(System.getProperty("buildDir", "target"), "facebook-friends.json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("facebook.friends", file.getPath());
        return file.getPath();
    }

    private static JSONObject stored(String key) throws Exception {
        return new JSONObject(Cocos2dxLocalStorage.getItem(key));
    }

    /**
     * Unlike ControllerTest's helper, this matches only the start of a message.
     */
    private static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.startsWith(start))
                return true;
        return false;
    }

    @Test
    public void friendsAreFetchedAndInvitablesShownWithTheirPictures() throws Exception {
        TestServer.start();
        for (String name : new String[]{"bea.png", "cal.png"})
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", Paths.get(TestServer.FRIENDS).resolveSibling(name).toFile());
        facebook(FB);
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Start alone stores no friends entry; Friends.get then creates one with no invitables,
        // and only attemptUpdate reads the Facebook file.
        assertNull(Cocos2dxLocalStorage.getItem("wotr_friends.json"));
        Friends.get();
        assertEquals(0, stored("wotr_friends.json").getJSONArray("invitableFriends").length());
        Friends.attemptUpdate();
        JSONObject friends = stored("wotr_friends.json");
        assertEquals("Ann", friends.getJSONArray("playingFriends").getJSONObject(0).getString("name"));
        assertEquals(2, friends.getJSONArray("invitableFriends").length());
        // lastUpdate must be within 5 of Util.getCurrentTimestamp, which shows the stamp was taken
        // during this run.
        assertTrue(Util.getCurrentTimestamp() - friends.getLong("lastUpdate") < 5);
        assertTrue(stored("wotr_flags.json").getBoolean("friendsFetched"));

        Friends.downloadTopKInvitableFriends(2);
        // Downloads finish without the looper being idled, so the loop polls up to 100 times at 50
        // ms until at least three Downloaded lines appear.
        for (int i = 0; i < 100 && ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Downloaded ")).count() < 3; i++)
            Thread.sleep(50);
        assertTrue(Friends.getRandomInvitable(pics, names, 2) >= 0);
        // Names may come back in either order, hence the comparison as sets.
        assertEquals(new HashSet<>(Arrays.asList("Bea", "Cal")), new HashSet<>(Arrays.asList(names)));
        assertNotNull(pics[0]);
        assertNotNull(pics[1]);
    }

    /** From the start: the server's ps friends are asked for only once the player has a ref id, a Facebook id and a token. */
    @Test
    public void psFriendsArePostedForAReadyPlayerOnly() throws Exception {
        TestServer.start();
        Files.write(Paths.get(TestServer.FRIENDS), "{\"Friends\":[{\"refId\":\"r2\",\"name\":\"Dee\"}]}".getBytes("UTF-8"));
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GameSpecific.saveToLocalStorage("wotr_user.json", "{\"refId\":\"r1\",\"fbid\":\"7\"}");
        Friends.attemptPsFriendsUpdate();
        // With a ref id and a Facebook id but no token, the request is refused and only logged.
        assertTrue(logged("Not yet ready to fetch ps friends"));

        GameSpecific.saveToLocalStorage("wotr_user.json", "{\"refId\":\"r1\",\"fbid\":\"7\",\"fbAccessToken\":\"t\"}");
        Friends.attemptPsFriendsUpdate();
        TestServer.awaitReply("sync");
        // After the sync reply, a short real wait and a looper idle give any second reply time to
        // arrive, so the count of exactly one stored-counters line catches a duplicate request.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.equals("Server stored tracking counters:0")).count());
        assertEquals("Dee", stored("wotr_friends.json").getJSONArray("psFriends").getJSONObject(0).getString("name"));
    }

    /**
     * Builds a complete stored friends entry with the given fetch time and invitables; every other
     * field is empty or zero.
     */
    private static String friendsFile(long lastUpdate, String invitable) {
        return "{\"playingFriends\":[],\"invitableFriends\":" + invitable + ",\"lastUpdate\":" + lastUpdate
                + ",\"lastReqTo\":0,\"lastInviteTo\":0,\"sentAtMap\":{},\"psFriends\":[],\"lastPsUpdate\":0}";
    }

    @Test
    public void facebookIsAskedAtMostOnceADayAndPsFriendsAlways() throws Exception {
        FacebookSdk.sdkInitialize(app);
        // 86000 is just under the 86400 seconds of a day, so the stored stamp still counts as
        // recent and the Facebook fetch is refused.
        long dayAgo = Util.getCurrentTimestamp() - 86000;
        GameSpecific.saveToLocalStorage("wotr_friends.json", friendsFile(dayAgo, "[]"));
        facebook(FB);
        Friends.attemptUpdate();
        // One call logs both lines: the Facebook fetch is skipped for the recent stamp, yet ps
        // friends are still attempted.
        assertTrue(logged("DEBUG:: Unable to fetch friends right now " + dayAgo));
        assertTrue(logged("DEBUG:: Friends.java attemptPsFriendsUpdate"));
        assertEquals(0, stored("wotr_friends.json").getJSONArray("playingFriends").length());

        // reset clears memory only; a failed fetch stamps nothing, so the next attempt fetches.
        Friends.reset();
        assertEquals(dayAgo, stored("wotr_friends.json").getLong("lastUpdate"));
        System.setProperty("facebook.friends", "/nonexistent/friends.json");
        // This attempt goes to Facebook even though the stored stamp is still under a day old, and
        // it fails on the missing file.
        Friends.attemptUpdate();
        assertTrue(logged("Playing friends request failed"));
        assertEquals(dayAgo, stored("wotr_friends.json").getLong("lastUpdate"));
        facebook(FB);
        Friends.attemptUpdate();
        assertEquals(1, stored("wotr_friends.json").getJSONArray("playingFriends").length());
        assertTrue(stored("wotr_friends.json").getLong("lastUpdate") > dayAgo);
    }

    @Test
    public void randomInvitableCodes() throws Exception {
        // The result is -2 before any Friends instance exists and -3 once one exists with no
        // invitables. It is -4 when invitables are stored but none of their pictures has been
        // downloaded in this process.
        assertEquals(-2, Friends.getRandomInvitable(pics, names, 2));
        Friends.get();
        assertEquals(-3, Friends.getRandomInvitable(pics, names, 2));
        forget();
        // The stored invitables are Bea and Cal from FB, loaded by Friends.get after forget
        // dropped the old instance.
        GameSpecific.saveToLocalStorage("wotr_friends.json", friendsFile(0, new JSONObject(FB).getJSONArray("invitable_friends").toString()));
        Friends.get();
        assertEquals(-4, Friends.getRandomInvitable(pics, names, 2));
    }
}
