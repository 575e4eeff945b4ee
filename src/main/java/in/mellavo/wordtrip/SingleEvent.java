/*
 * Caches the stored jigsaw event document in a static field that starts as an empty object. The
 * query methods read only this cache, so before load() runs they return false or 0. Each load()
 * replaces the cache with a fresh read.
 */
package in.mellavo.wordtrip;

import in.mellavo.GameSpecific;
import in.mellavo.Util;

import org.json.JSONObject;

/**
 * The jigsaw event as the JS game stored it ("wotr_single_event.json").
 */
public class SingleEvent {
    private static final String KEY = "wotr_single_event.json";
    private static JSONObject data = new JSONObject();

    /**
     * Reads the document again; false when there is none.
     */
    public static boolean load() {
        data = GameSpecific.loadJSON(KEY);
        // length() counts keys, so a stored empty object also counts as none.
        return data.length() > 0;
    }

    /** True while the event runs and the jigsaw is not done. */
    public static boolean shouldSetJigsawNotification() {
        return data.optBoolean("shouldSetJigsawNotification");
    }

    /** True on the day (of the year) the JS game set the jigsaw alarm for. */
    public static boolean isDayForJigsawNotification() {
        // A missing jigsawNotifDay reads as -1 and matches only if Util.getDayOfYear returns -1.
        return data.optInt("jigsawNotifDay", -1) == Util.getDayOfYear();
    }

    /** Out of 30. */
    public static int getNumJigsawPiecesCollected() {
        return data.optInt("numJigsawPiecesCollected");
    }
}
