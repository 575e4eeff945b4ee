/*
 * Reads the leaderboard event document the JS game keeps in local storage. Every getter reads it
 * again, so values are never older than the last JS save. Separately, refreshLeaderboard zeroes
 * the two volatile fields and asks the game server for a fresh rank and group score. respHandler
 * fills them in when GameSpecific.processResponse routes the "leaderboard" part of a reply here.
 * Callers of getUserNewRank and getUserGroupScore treat 0 as no answer yet.
 */
package in.mellavo;

import android.util.Log;

import in.mellavo.common.Controller;

import org.json.JSONObject;

/**
 * The running leaderboard event as the JS game stored it ("wotr_event.json"; timestamps in
 * seconds, 0 when unknown), and the new rank and group score the game server gives on a refresh.
 */
public class Event {
    private static final String KEY = "wotr_event.json";
    /**
     * Null until the first load; every reader goes through data(), which loads first.
     */
    private static JSONObject data = null;
    /**
     * volatile so a value written by respHandler on one thread is seen by readers on others.
     */
    private static volatile int userNewRank = 0;
    private static volatile int userGroupScore = 0;

    /**
     * Reads the event document again; false when there is none.
     */
    public static boolean load() {
        data = GameSpecific.loadJSON(KEY);
        // loadJSON never returns null, so an absent or unreadable document gives length 0 and
        // false.
        return data.length() > 0;
    }

    // Read on each call: the JS game may have stored another event since the last read.
    private static JSONObject data() {
        load();
        return data;
    }

    public static boolean isUserPutInLeaderboard() {
        return data().optBoolean("isUserPutInLeaderboard");
    }

    public static long getEventEndTimestamp() {
        return data().optLong("eventEndTimestamp");
    }

    /** The end of the time to claim the reward, after the event end. */
    public static long getEventExpireTimestamp() {
        return data().optLong("eventExpireTimestamp");
    }

    /** A treasure hunt is a co-op event: the group fills a chest. */
    public static boolean getTreasureHuntEvent() {
        return data().optBoolean("isTreasureHuntEvent");
    }

    public static boolean isEventRewardClaimed() {
        return data().optBoolean("isEventRewardClaimed");
    }

    /** The rank the JS game last showed. */
    public static int getUserRank() {
        return data().optInt("userRank");
    }

    /** The group score that cracks the chest. */
    public static int getCurrentGroupTarget() {
        return data().optInt("currentGroupTarget");
    }

    /** 0 until a refresh answered. */
    public static int getUserNewRank() {
        return userNewRank;
    }

    /** 0 until a refresh answered. */
    public static int getUserGroupScore() {
        return userGroupScore;
    }

    /**
     * Asks the game server for the player's leaderboard place. The request runs in the
     * background; its reply reaches respHandler through GameSpecific.processResponse.
     */
    public static void refreshLeaderboard() {
        // Zeroed before the request, so a reader waiting on this refresh sees 0 until a reply
        // arrives.
        userNewRank = 0;
        userGroupScore = 0;
        new Controller(Constants.SERVER_URL + "event/leaderboard").sendHttpRequest("event", "leaderboard", User.getBaseMap());
    }

    /**
     * The "leaderboard" part of a server reply: "rank" and "groupScore".
     */
    public static void respHandler(JSONObject part) {
        // optInt gives 0 for a missing key, so a reply without "rank" looks the same as no reply
        // yet.
        userNewRank = part.optInt("rank");
        userGroupScore = part.optInt("groupScore");
        Log.i("WordTrip", "Leaderboard refreshed: rank " + userNewRank + ", group score " + userGroupScore);
    }
}
