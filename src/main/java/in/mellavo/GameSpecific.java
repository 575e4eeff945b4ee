/*
 * Links the native side to the JS engine's local storage. setContext opens the storage, and
 * loadFromLocalStorage and saveToLocalStorage read and write raw strings by key. loadJSON turns a
 * stored document into a JSONObject for the Event, Flags, Game, Track, User and Experiment
 * readers. processResponse takes a game server reply and hands each top-level part to its handler.
 * The storage must have been opened before any read or write.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.mellavo.common.Friends;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * The JS game keeps its state in the engine's local storage ("jsb.sqlite", table "data"), one
 * JSON document per key. Replies of the game server come back here.
 */
public class GameSpecific {
    /**
     * The application context the storage was opened with. It stays null while init fails, so the
     * next setContext tries again.
     */
    private static Context app = null;

    /**
     * The engine opens its local storage when the JS game starts, but the native side can run
     * first (app start, alarms), so the storage is opened once per application here.
     */
    public static void setContext(Context ctx) {
        if (ctx == null)
            return;
        Context a = ctx.getApplicationContext();
        // Activities, receivers and services share one application context, so only the first
        // successful call opens the storage and later calls do nothing.
        if (a != app) {
            Cocos2dxLocalStorage.setContext(a);
            if (Cocos2dxLocalStorage.init("jsb.sqlite", "data"))
                app = a;
        }
    }

    /**
     * Returns null when the key is absent.
     */
    public static String loadFromLocalStorage(String key) {
        return Cocos2dxLocalStorage.getItem(key);
    }

    public static void saveToLocalStorage(String key, String value) {
        Cocos2dxLocalStorage.setItem(key, value);
    }

    /**
     * The document under key; a missing or broken one gives an empty document, so the reader
     * keeps its defaults.
     */
    public static JSONObject loadJSON(String key) {
        try {
            String contents = loadFromLocalStorage(key);
            // A missing key and an unparsable value both end as an empty object, so callers never
            // get null.
            return contents == null ? new JSONObject() : new JSONObject(contents);
        } catch (Exception e) {
            Log.i("WordTrip", "Unreadable " + key + ", using defaults");
            return new JSONObject();
        }
    }

    /**
     * The reply is a JSON object with one part per handler: "sync" (ps friends), "leaderboard"
     * (event refresh) and "track" (counters the server stored).
     */
    public static void processResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getJSONObject throws when a part is not an object, which ends the loop and
                // leaves every later part unhandled.
                JSONObject part = json.getJSONObject(key);
                if (key.equals("sync")) {
                    // Friends.get() runs first. Then respHandler gets the key, the part and its
                    // "update" flag, which is false when absent.
                    Friends.get();
                    Friends.respHandler(key, part, part.optBoolean("update"));
                } else if (key.equals("leaderboard")) {
                    Event.respHandler(part);
                } else if (key.equals("track")) {
                    Log.i("WordTrip", "Server stored tracking counters:" + part.optInt("stored"));
                } else {
                    Log.i("WordTrip", "No handler for server response part:" + key);
                }
            }
        } catch (Exception e) {
            // A reply that is not JSON, or a handler that throws, is reported here and not
            // rethrown to the caller.
            Crashlytics.logException(e);
        }
    }
}
