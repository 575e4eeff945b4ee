/*
 * Stores the AppActivity passed to init in one static field, replacing any earlier value.
 */
package in.mellavo.common.experimental;

import org.cocos2dx.javascript.AppActivity;

/** Ad decision module; keeps the activity PSUtil.init hands it. */
public class AdIntelligence {

    private static AppActivity activity;

    public static void init(AppActivity act) {
        activity = act;
    }
}
