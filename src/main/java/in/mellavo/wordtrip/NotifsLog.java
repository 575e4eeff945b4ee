/*
 * Reads and extends the "log" string of the stored notif log through GameSpecific. getNotifsLogStr
 * is static and rereads storage on every call, returning "" when there is no log. save loads the
 * whole document, appends, and writes the whole document back.
 */
package in.mellavo.wordtrip;

import android.content.Context;

import in.mellavo.GameSpecific;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log of local notifs sent ("wotr_notifs_log.json"): "day-name-timestamp" entries joined by
 * ":", for example "L2-hint-1500000000:C3-spin_db-1500090000".
 */
public class NotifsLog {
    private static final String KEY = "wotr_notifs_log.json";

    public static void setContext(Context ctx) {
        GameSpecific.setContext(ctx);
    }

    public static NotifsLog get() {
        return new NotifsLog();
    }

    public static String getNotifsLogStr() {
        return GameSpecific.loadJSON(KEY).optString("log");
    }

    /**
     * Appends entry, which carries its own ":" separator when the log is not empty.
     */
    public void save(String entry) throws JSONException {
        JSONObject data = GameSpecific.loadJSON(KEY);
        // Plain concatenation: an absent log reads as "". Example: log "L2-hint-1500000000" plus
        // entry ":C3-spin_db-1500090000" gives both entries joined by ":".
        data.put("log", data.optString("log") + entry);
        GameSpecific.saveToLocalStorage(KEY, data.toString());
    }
}
