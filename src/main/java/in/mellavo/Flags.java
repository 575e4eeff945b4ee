/*
 * Wraps the flags document that both the JS game and the native side use, as a fresh snapshot on
 * each get(). Setters change only the in-memory copy. Nothing is stored until save() writes the
 * whole object back, which overwrites any key the JS game changed after that get().
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flags shared by the JS game and the native side ("wotr_flags.json"); times in seconds. get()
 * reads the stored document, and save() writes it back whole, keeping the keys the JS game set.
 */
public class Flags {
    private static final String KEY = "wotr_flags.json";
    /**
     * Read once per instance; later changes in storage are not seen by it.
     */
    private final JSONObject data;

    private Flags() {
        data = GameSpecific.loadJSON(KEY);
    }

    public static void setContext(Context ctx) {
        GameSpecific.setContext(ctx);
    }

    public static Flags get() {
        return new Flags();
    }

    public long getLastDailyNotif() {
        return data.optLong("lastDailyNotif");
    }

    public void setLastDailyNotif(long ts) throws JSONException {
        data.put("lastDailyNotif", ts);
    }

    public long getLastSenderNotif() {
        return data.optLong("lastSenderNotif");
    }

    public long getLastEventNotif() {
        return data.optLong("lastEventNotif");
    }

    public void setLastEventNotif(long ts) throws JSONException {
        data.put("lastEventNotif", ts);
    }

    public void setFriendsFetched(boolean fetched) throws JSONException {
        data.put("friendsFetched", fetched);
    }

    /**
     * reason names the caller in the log.
     */
    public void save(String reason) {
        // A storage failure goes to Crashlytics and is not rethrown, so the caller cannot tell a
        // failed save from a good one.
        try {
            GameSpecific.saveToLocalStorage(KEY, data.toString());
            Log.i("WordTrip", "Flags saved:" + reason);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
