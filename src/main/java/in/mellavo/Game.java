/*
 * Gives the notification code a cached, read-only snapshot of the JS game's progress document.
 * get() builds the snapshot on first use. init(), which onPause() also calls, replaces it with a
 * fresh read, so the next notif check sees what the JS game saved during play. Every getter uses
 * an opt accessor, so a missing key gives 0, false or an empty string instead of an exception.
 */
package in.mellavo;

import android.content.Context;

import org.json.JSONObject;

/**
 * The JS game's progress ("wotr_game.json"), as the notifications read it. Days are days of the
 * year (Util.getDayOfYear), timestamps are seconds. The instance is read once and read again at
 * app start and on pause, as the JS game saves while it is played.
 */
public class Game {
    private static final String KEY = "wotr_game.json";
    /**
     * Replaced whole by init; a caller still holding an older instance keeps that instance's data.
     */
    private static Game game = null;
    private final JSONObject data;

    private Game() {
        data = GameSpecific.loadJSON(KEY);
    }

    public static void setContext(Context ctx) {
        GameSpecific.setContext(ctx);
    }

    public static Game get() {
        if (game == null)
            game = new Game();
        return game;
    }

    public static void init() {
        // Always reads again, unlike get, which reuses the cached copy.
        game = new Game();
    }

    public static void onPause() {
        init();
    }

    /**
     * A day of the year starts again at 1 in the new year, so a last login on day 365 and today as
     * day 2 differ by -363, not by 2.
     */
    public int getLastLogin() { return data.optInt("lastLogin"); }
    public int getConsecutiveLogins() { return data.optInt("consecutiveLogins"); }
    public int getPuzCompleted() { return data.optInt("puzCompleted"); }
    public int getTotalPuzzles() { return data.optInt("totalPuzzles"); }
    public int getEventsNotifVariant() { return data.optInt("eventsNotifVariant"); }
    public int getPersistentNotifsVariant() { return data.optInt("persistentNotifsVariant"); }
    public long getGameInstallTimeStamp() { return data.optLong("gameInstallTimeStamp"); }
    public boolean getIsEligibleForRux() { return data.optBoolean("isEligibleForRux"); }
    public int getNextDailyRewardDay() { return data.optInt("nextDailyRewardDay"); }
    public long getNextdailyClaimTime() { return data.optLong("nextDailyClaimTime"); }
    public boolean shouldShowDailyBonusCalendarNotif() { return data.optBoolean("showDailyBonusCalendarNotif"); }
    public int getNumSpinsAvailable() { return data.optInt("numSpinsAvailable"); }
    /** When the current spelling bee puzzle came out. */
    public long getSpellingBeePuzzleToPlay() { return data.optLong("spellingBeePuzzleToPlay"); }
    public boolean getShouldShowDailyBSpellingBeeNotif() { return data.optBoolean("showDailySpellingBeeNotif"); }
    /** An answer of the current puzzle. */
    public String getAnsWord() { return data.optString("ansWord"); }
    public String getCurCountry() { return data.optString("curCountry"); }
    public String getNextCountry() { return data.optString("nextCountry"); }
    public int getDBCVariant() { return data.optInt("dbcVariant"); }
    public boolean isEligibleForVipNotification() { return data.optBoolean("eligibleForVipNotification"); }
    /** 1 without a VIP subscription, 2 with one. */
    public int getIsSubscriptionActive() { return data.optInt("isSubscriptionActive"); }
    public boolean getIsWeeksContentViewed() { return data.optBoolean("isWeeksContentViewed"); }
    public int getVipNotifIndexToSend() { return data.optInt("vipNotifIndexToSend"); }
    /** Puzzles completed in this week's set. */
    public int getCurWeekPuzzleProgress() { return data.optInt("curWeekPuzzleProgress"); }
    public boolean getIsFlcEnabledOnClient() { return data.optBoolean("isFlcEnabledOnClient"); }
}
