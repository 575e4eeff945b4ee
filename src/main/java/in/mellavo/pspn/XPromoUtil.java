/*
 * Stores the AppActivity given to setActivity in one static field, overwriting the earlier value.
 */
package in.mellavo.pspn;

import org.cocos2dx.javascript.AppActivity;

/** Cross-promotion helper; keeps the activity PSUtil.init hands it. */
public class XPromoUtil {

    private static AppActivity activity;

    public static void setActivity(AppActivity act) {
        activity = act;
    }
}
