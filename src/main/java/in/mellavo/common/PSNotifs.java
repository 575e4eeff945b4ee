/*
 * Stores the activity given to init in a static field of the notification module.
 */
package in.mellavo.common;

import org.cocos2dx.javascript.AppActivity;

/** Notification module; keeps the activity PSUtil.init hands it. */
public class PSNotifs {

    private static AppActivity activity;

    public static void init(AppActivity act) {
        activity = act;
    }
}
