/*
 * Stores the activity given to init in a static field of the runtime module.
 */
package in.mellavo.common;

import org.cocos2dx.javascript.AppActivity;

/** Runtime module; keeps the activity PSUtil.init hands it. */
public class PSRuntime {

    private static AppActivity activity;

    public static void init(AppActivity act) {
        activity = act;
    }
}
