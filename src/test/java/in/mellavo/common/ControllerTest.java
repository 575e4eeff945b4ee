/*
 * Exercises the Controller's HTTP path against the local game server. setUp points Controller and
 * Track at the application, clears the static Friends instance and the log, and starts the shared
 * server. One test syncs a tracked counter and waits for the real reply. The other feeds
 * GameSpecific.processResponse a composed reply, then sends requests to a path the server does not
 * serve. That checks failure logging and that Volley's queue is reused. Results are read from
 * GameServer.counters, the log and the wotr_friends.json local-storage entry.
 */
package in.mellavo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.NetworkDispatcher;

import in.mellavo.Constants;
import in.mellavo.Event;
import in.mellavo.GameSpecific;
import in.mellavo.TestServer;
import in.mellavo.Track;
import in.mellavo.User;
import in.mellavo.server.GameServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Controller.setContext(app);
        Track.setContext(app);
        // Nulling Friends.friends by reflection makes each test build a fresh instance, so friends
        // from an earlier test cannot leak into psFriend.
        Field f = Friends.class.getDeclaredField("friends");
        f.setAccessible(true);
        f.set(null, null);
        ShadowLog.clear();
        TestServer.start();
    }

    /**
     * Matches the fragment anywhere in any message, under any tag.
     */
    private static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.contains(part))
                return true;
        return false;
    }

    private static JSONObject psFriend(int i) throws Exception {
        return new JSONObject(Cocos2dxLocalStorage.getItem("wotr_friends.json")).getJSONArray("psFriends").getJSONObject(i);
    }

    @Test
    public void trackingSyncReachesTheServerAndItsReplyIsHandled() throws Exception {
        // The server answers the sync with this friends file, so the reply's ps friends should
        // contain Dee.
        Files.write(Paths.get(TestServer.FRIENDS), "{\"Friends\":[{\"refId\":\"r2\",\"name\":\"Dee\"}]}".getBytes("UTF-8"));
        GameSpecific.saveToLocalStorage("wotr_user.json", "{\"refId\":\"r1\"}");
        Track.trackCounter("local", "controller_test", "L1", "", "", "", "", "1", "");
        Track.get().syncTracking();
        // The tracking entry is emptied as soon as the sync is sent, before any reply comes back.
        assertEquals("{}", Cocos2dxLocalStorage.getItem("wotr_track.json"));
        TestServer.awaitReply("sync");

        // The server stores the ref id, then the nine tracked fields and a trailing 1.
        assertTrue(GameServer.counters.contains("r1 [\"local\",\"controller_test\",\"L1\",\"\",\"\",\"\",\"\",\"1\",\"\",1]"));
        assertTrue(logged("Server stored tracking counters:"));
        assertEquals("Dee", psFriend(0).getString("name"));
    }

    @Test
    public void replyPartsReachTheirHandlersAndAFailureIsOnlyLogged() throws Exception {
        // The reply has four parts: track, leaderboard and sync reach their handlers, while news
        // has no handler and is only logged.
        GameSpecific.processResponse("{\"track\":{\"stored\":2},\"leaderboard\":{\"rank\":3,\"groupScore\":40},\"news\":{},"
                + "\"sync\":{\"update\":true,\"psfriends\":\"{\\\"Friends\\\":[{\\\"name\\\":\\\"Eve\\\"}]}\"}}");
        assertTrue(logged("Server stored tracking counters:2"));
        assertEquals(3, Event.getUserNewRank());
        assertEquals(40, Event.getUserGroupScore());
        assertTrue(logged("No handler for server response part:news"));
        assertEquals("Eve", psFriend(0).getString("name"));
        // With update false, the psfriends carried in the reply are ignored, so Eve stays.
        GameSpecific.processResponse("{\"sync\":{\"update\":false,\"psfriends\":\"{\\\"Friends\\\":[{\\\"name\\\":\\\"Fay\\\"}]}\"}}");
        assertEquals("Eve", psFriend(0).getString("name"));

        // A path the server does not serve makes Volley report an error; the Controller logs it,
        // and no success line may appear.
        Controller failing = new Controller(Constants.SERVER_URL + "no/such");
        failing.sendHttpRequest("no", "such", User.getBaseMap());
        TestServer.awaitReply("such");
        assertTrue(logged("Controller:no;Action:such error response"));
        assertFalse(logged("success response"));

        // Later requests share the first one's queue: no new dispatcher threads.
        long dispatchers = dispatcherThreads();
        failing.sendHttpRequest("no", "again", User.getBaseMap());
        TestServer.awaitReply("again");
        assertEquals(dispatchers, dispatcherThreads());
    }

    private static long dispatcherThreads() {
        // Counts live threads that are Volley NetworkDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
