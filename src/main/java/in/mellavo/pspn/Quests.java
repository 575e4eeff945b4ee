/*
 * Wraps the stored quest document. setContext hands the context to GameSpecific, which does the
 * loading. Each instance keeps the document as loaded by its constructor, and absent keys read as
 * false, or as 0 for the unlock time, through the opt getters.
 */
package in.mellavo.pspn;

import android.content.Context;

import in.mellavo.GameSpecific;

import org.json.JSONObject;

/**
 * The JS game's daily quest ("wotr_quests.json"); times in seconds. get() reads the stored
 * document each time.
 */
public class Quests {
    private static final String KEY = "wotr_quests.json";
    private final JSONObject data;

    private Quests() {
        data = GameSpecific.loadJSON(KEY);
    }

    public static void setContext(Context ctx) {
        GameSpecific.setContext(ctx);
    }

    public static Quests get() {
        return new Quests();
    }

    public boolean getShouldShowDailyQuestNotif() {
        return data.optBoolean("showDailyQuestNotif");
    }

    public boolean getIsDailyQuestCompleted() {
        return data.optBoolean("isDailyQuestCompleted");
    }

    /** When today's daily quest opens. */
    public long getDailyQuestUnlockTime() {
        return data.optLong("dailyQuestUnlockTime");
    }
}
