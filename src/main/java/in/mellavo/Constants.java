/*
 * Holds the notification channel ids and their visible names, the words tracked when a notif is
 * checked against its channel, and the game server address. Channels 1 to 6 group notifs by kind,
 * and NOTIFICATION_CHANNEL reuses channel 2 instead of defining its own. Every value is a
 * compile-time constant except SERVER_URL, which is read from a system property once, when the
 * class loads.
 */
package in.mellavo;

/**
 * Notification channels, the words tracked about them, and the game server's address.
 */
public class Constants {
    // Daily bonus, calendar, spinner and brain workout notifs
    public static final String NOTIFICATION_CHANNEL_1 = "daily_rewards";
    /**
     * Android identifies a created channel by its id, so changing an id makes a new channel. The
     * _NAME string is only the label the player sees.
     */
    public static final String NOTIFICATION_CHANNEL_1_NAME = "Daily rewards";
    // Daily quest and every lapsed-player notif
    public static final String NOTIFICATION_CHANNEL_2 = "reminders";
    public static final String NOTIFICATION_CHANNEL_2_NAME = "Reminders";
    // Spelling bee (daily puzzle)
    public static final String NOTIFICATION_CHANNEL_3 = "daily_puzzle";
    public static final String NOTIFICATION_CHANNEL_3_NAME = "Daily puzzle";
    // Events and the jigsaw event
    public static final String NOTIFICATION_CHANNEL_4 = "events";
    public static final String NOTIFICATION_CHANNEL_4_NAME = "Events";
    // Booster and starter offers
    public static final String NOTIFICATION_CHANNEL_5 = "offers";
    public static final String NOTIFICATION_CHANNEL_5_NAME = "Offers";
    // VIP
    public static final String NOTIFICATION_CHANNEL_6 = "vip";
    public static final String NOTIFICATION_CHANNEL_6_NAME = "VIP";
    /**
     * The overlay's foreground notification. The overlay shows a lapsed-player hint, so it uses
     * that channel, which AlarmReceiver creates.
     */
    public static final String NOTIFICATION_CHANNEL = NOTIFICATION_CHANNEL_2;

    // Tracked as the second counter field when a notif is checked against its channel
    public static final String CHANNEL_ACTIVE = "channel_active";
    public static final String CHANNEL_BLOCKED = "channel_blocked";
    public static final String GAME_BLOCKED = "game_blocked";

    /**
     * The game server, ending in "/": this machine, unless the system property
     * "gameserver.url" gives another address.
     */
    public static final String SERVER_URL = System.getProperty("gameserver.url", "http://127.0.0.1:8765/");
}
