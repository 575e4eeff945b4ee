package in.mellavo;

import in.mellavo.server.GameServer;

import java.net.BindException;
import java.net.URI;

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
}
