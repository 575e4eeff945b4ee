/*
 * Keeps one lazily built billing helper for the app, created with the activity setActivity stored.
 * tryToConsume uses it to consume every product it reports as owned.
 */
package in.mellavo;

import com.android.vending.billing.IabHelper;

import org.cocos2dx.javascript.AppActivity;

/**
 * Single shared billing instance; setActivity must run before the first get.
 */
public class Payments {

    private static AppActivity activity;
    private static Payments payments;
    public IabHelper mHelper;

    /**
     * Reads the static activity when it is built, so a later setActivity does not change a helper
     * that already exists.
     */
    private Payments() {
        mHelper = new IabHelper(activity);
    }

    public static void setActivity(AppActivity act) {
        activity = act;
    }

    public static Payments get() {
        if (payments == null)
            payments = new Payments();
        return payments;
    }

    /**
     * Consumes every purchase the billing helper reports as owned, so it can be bought again.
     */
    public static void tryToConsume() {
        IabHelper helper = get().mHelper;
        for (String sku : helper.getOwnedSkus())
            helper.consume(sku);
    }
}
