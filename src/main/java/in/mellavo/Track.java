/*
 * Counts tracking events locally and sends them to the game server in batches. trackCounter turns
 * the nine fields into a JSON array string and uses it as a key whose value counts repeats. save
 * writes the map to local storage. syncTracking posts every pending counter once the player has a
 * ref id, then clears the map. get and the mutating methods are synchronized, so counters added
 * from several threads are not lost between an add and a sync.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.common.Controller;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracking counters waiting for the game server ("wotr_track.json"). A counter is its nine fields
 * (the first names the source, such as "local", "install" or "ad_tracking"; the second the
 * event) and how many times it was tracked. They are sent with the player's ref id, so they wait
 * until the player has one.
 */
public class Track {
    private static final String KEY = "wotr_track.json";
    private static Track track = null;
    // JSON array of the nine fields -> count
    private JSONObject pending;

    private Track() {
        pending = GameSpecific.loadJSON(KEY);
    }

    public static void setContext(Context ctx) {
        GameSpecific.setContext(ctx);
    }

    /**
     * Reads the counters left by an earlier run on the first call only.
     */
    public static synchronized Track get() {
        if (track == null)
            track = new Track();
        return track;
    }

    /**
     * Adds in memory only; the counter reaches storage on save or on a successful sync.
     */
    public static void trackCounter(String f1, String f2, String f3, String f4, String f5, String f6, String f7, String f8, String f9) {
        get().add(new String[]{f1, f2, f3, f4, f5, f6, f7, f8, f9});
    }

    /** For the native side's own events; the same counters as trackCounter. */
    public static void trackCounterNative(String f1, String f2, String f3, String f4, String f5, String f6, String f7, String f8, String f9) {
        trackCounter(f1, f2, f3, f4, f5, f6, f7, f8, f9);
    }

    /**
     * Adds, then tries to send at once. While the ref id is still empty, the counter just stays
     * pending.
     */
    public static void trackCounterImmediate(String f1, String f2, String f3, String f4, String f5, String f6, String f7, String f8, String f9) {
        trackCounter(f1, f2, f3, f4, f5, f6, f7, f8, f9);
        get().syncTracking();
    }

    private synchronized void add(String[] fields) {
        // A JSONArray keeps the field order, so equal fields in equal order always give the same
        // key.
        String key = new JSONArray(Arrays.asList(fields)).toString();
        Log.i("WordTrip", "Track counter:" + key);
        try {
            // optInt gives 0 for a new key, so the first track of a counter stores 1.
            pending.put(key, pending.optInt(key) + 1);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public synchronized void save() {
        try {
            GameSpecific.saveToLocalStorage(KEY, pending.toString());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Posts the pending counters to the game server as "counter0", "counter1", ... (each the
     * nine fields and the count, as a JSON array) after the base parameters, then drops them:
     * Controller never reports a failed post back.
     */
    public synchronized void syncTracking() {
        if (pending.length() == 0)
            return;
        HashMap<String, String> map = User.getBaseMap();
        // getBaseMap puts "" for an absent ref id, never null, so this test covers the player
        // without one.
        if (map.get("refId").equals("")) {
            Log.i("WordTrip", "Tracking kept until the player has a ref id:" + pending.length());
            return;
        }
        try {
            int i = 0;
            // i advances with the iterator, giving counter0, counter1 and so on, in the object's
            // key order.
            for (Iterator<String> keys = pending.keys(); keys.hasNext(); i++) {
                String key = keys.next();
                // The key's array gets the count appended, so a counter tracked 3 times is sent as
                // a ten-element array ending in 3.
                map.put("counter" + i, new JSONArray(key).put(pending.getInt(key)).toString());
            }
        } catch (Exception e) {
            // One unreadable key aborts the whole batch before anything is posted, and every
            // counter stays pending.
            Crashlytics.logException(e);
            return;
        }
        new Controller(Constants.SERVER_URL + "track/sync").sendHttpRequest("track", "sync", map);
        // Cleared and saved right after sending, so storage matches memory and a later run does
        // not send these counters again.
        pending = new JSONObject();
        save();
    }
}
