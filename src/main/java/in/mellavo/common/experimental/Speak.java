/*
 * Keeps the AppActivity passed to setActivity in one static field; each call replaces the previous
 * one.
 */
package in.mellavo.common.experimental;

import org.cocos2dx.javascript.AppActivity;

/** Voice input module (its results come back as request 100); keeps the activity PSUtil.init hands it. */
public class Speak {

    private static AppActivity activity;

    public static void setActivity(AppActivity act) {
        activity = act;
    }
}
