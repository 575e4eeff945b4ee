/*
 * Looks up which variant of a named experiment the player is in. It reads the stored document on
 * every call, so a change made by the JS game is seen at once.
 */
package in.mellavo.common;

import android.content.Context;

import in.mellavo.GameSpecific;

import org.json.JSONObject;

/**
 * The experiment variants the player was put in ("wotr_experiments.json": experiment name to
 * variant). get() reads the stored document each time.
 */
public class Experiment {
    private static final String KEY = "wotr_experiments.json";
    private final JSONObject variants;

    private Experiment() {
        variants = GameSpecific.loadJSON(KEY);
    }

    public static void setContext(Context ctx) {
        GameSpecific.setContext(ctx);
    }

    public static Experiment get() {
        return new Experiment();
    }

    /**
     * The stored variant, or "0" (the control) when none is stored.
     */
    public static String getChosenVariant(String name) {
        // A missing entry gives "0". A stored number comes back in its string form, so 2 gives
        // "2".
        return get().variants.optString(name, "0");
    }
}
