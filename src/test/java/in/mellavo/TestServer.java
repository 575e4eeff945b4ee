/*
 * Shares one game server across tests. start() launches it on the port of the app's server URL and
 * ignores the bind failure when that port is already held, for example by an earlier start in the
 * same run. awaitReply polls the captured log while draining the main looper, until the Controller
 * logs its reply to the given action.
 */
package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.mellavo.server.GameServer;

import java.net.BindException;
import java.net.URI;

import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game-server stand-in once, on the app's server URL, answering from
 * target/leaderboard.csv and target/friends.json, which tests write.
 */
public class TestServer {
    public static final String LEADERBOARD = System.getProperty("buildDir", "target") + "/leaderboard.csv";
    public static final String FRIENDS = System.getProperty("buildDir", "target") + "/friends.json";

    public static void start() throws Exception {
        try {
            GameServer.main(new String[]{"" + URI.create(Constants.SERVER_URL).getPort(), LEADERBOARD, FRIENDS});
        } catch (BindException alreadyRunning) {
        }
    }

    /** Waits for the Controller's reply to this action: Volley answers on the main looper once the real request is done. */
    public static void awaitReply(String action) throws InterruptedException {
        // Polls at most 200 times at 25 ms, about five seconds, and returns quietly on timeout,
        // leaving the caller's assertions to fail.
        for (int i = 0; i < 200 && ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(";Action:" + action + " ")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
