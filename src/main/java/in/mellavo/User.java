/*
 * Reads the player's account document afresh on every get(). It also builds the parameters every
 * post to the game server begins with: refId, fbid and fbAccessToken, each as stored, or "" when
 * absent.
 */
package in.mellavo;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The player's account ("wotr_user.json"). The ref id is the server's id for the player, ""
 * until the server has given one. get() reads the stored document each time.
 */
public class User {
    private static final String KEY = "wotr_user.json";
    private final JSONObject data;

    private User() {
        data = GameSpecific.loadJSON(KEY);
    }

    public static void setContext(Context ctx) {
        GameSpecific.setContext(ctx);
    }

    public static User get() {
        return new User();
    }

    public String getRefId() {
        return data.optString("refId");
    }

    public boolean getIsPayer() {
        return data.optBoolean("isPayer");
    }

    /**
     * The parameters every post to the game server starts with; absent values are "".
     */
    public static HashMap<String, String> getBaseMap() {
        User user = get();
        HashMap<String, String> map = new HashMap<>();
        map.put("refId", user.getRefId());
        // Reads data directly, since these two fields have no getters; optString turns a missing
        // key into "".
        map.put("fbid", user.data.optString("fbid"));
        map.put("fbAccessToken", user.data.optString("fbAccessToken"));
        return map;
    }
}
