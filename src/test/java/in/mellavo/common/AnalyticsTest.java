/*
 * Calls the static Analytics methods after launching AppActivity and clearing the log. Each test
 * then compares the exact lines every analytics SDK logs under its own tag. Because the lists must
 * match exactly, any change to event names, parameter order or null handling shows up here. The
 * Adjust partner maps include b, the app's version code, which is read at run time so the expected
 * lines follow the build.
 */
package in.mellavo.common;

import static in.mellavo.Logs.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The analytics facade, called as the JS game calls it once the app runs. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Activity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Clearing after launch drops the launch's own lines, so each test sees only what its own
        // calls log.
        ShadowLog.clear();
    }

    @Test
    public void customEventReachesAnswersAndReportJoinedWithSemicolons() {
        // The null argument appears as the text null in both outputs, and the Crashlytics line
        // joins all ten values with semicolons after the "1 WordTrip" prefix.
        Analytics.customEvent("level", "k1", "p1", null, "o1", "f1", "g1", "s1", 7, "opp");
        assertEquals(Arrays.asList("logCustom: CustomEvent Track {k=k1, p=p1, c=null, o=o1, f=f1, g=g1, s=s1, co=7, oppId=opp}"), logs("Answers"));
        assertEquals(Arrays.asList("log: 1 WordTrip level;k1;p1;null;o1;f1;g1;s1;7;opp"), logs("Crashlytics"));
    }

    /** purchase only when newpay; install drops a null source and blanks other nulls. */
    @Test
    public void purchaseOnlyWhenNewpayAndInstallNeedsSource() {
        Analytics.purchase(false, 1.99f, "USD", "coins", "consumable", "coins_100", "T1", "P1", "card");
        Analytics.install("install", null, "cpc", "t", "c", "x");
        // With newpay false and a null install source, nothing at all is logged under any tag.
        assertTrue(ShadowLog.getLogs().isEmpty());

        Analytics.purchase(true, 1.5f, "USD", "coins", "consumable", "coins_100", "T1", "P1", "card");
        assertEquals(1, logs("Answers").size());
        assertTrue(logs("Answers").get(0).startsWith("logPurchase: PurchaseEvent"));
        // One newpay purchase fans out to five SDKs. Firebase gets only the currency, the
        // transaction id and the value.
        assertEquals(Arrays.asList("trackPurchase: coins_100 USD 1.5 null"), logs("Tapjoy"));
        assertEquals(Arrays.asList("trackEvent: e0h1pg revenue=1.5 USD callback={} partner={}"), logs("Adjust"));
        assertEquals(Arrays.asList("logEvent: ecommerce_purchase {currency=USD, transaction_id=T1, value=1.5}"), logs("Firebase"));
        assertEquals(Arrays.asList("logPurchase: 1.5 USD"), logs("AppEventsLogger"));

        ShadowLog.clear();
        // The null medium, term, content and campaign become empty strings. Answers keeps the
        // call's parameter order, while the Firebase map lists its keys alphabetically.
        Analytics.install("react", "google", null, null, null, null);
        assertEquals(Arrays.asList("logCustom: CustomEvent react {source=google, medium=, term=, content=, campaign=}"), logs("Answers"));
        assertEquals(Arrays.asList("logEvent: react {campaign=, content=, medium=, source=google, term=}"), logs("Firebase"));
    }

    /** installEvent once per ref id ("logout" once a kycrqb key is stored); custom Adjust events once per token and ref id. */
    @Test
    public void adjustEventsFireOncePerRefId() {
        // b is read from the app rather than written in, so the expected partner maps match any
        // build.
        int b = in.mellavo.Util.getVersionCode();
        Analytics.installEvent("R1");
        // The repeated R1 call logs nothing; storing last_kycrqb_sent makes the next new ref id
        // report evty=logout instead of install.
        Analytics.installEvent("R1");
        activity.getSharedPreferences("GamePrefs", Context.MODE_PRIVATE).edit().putString("last_kycrqb_sent", "1").apply();
        Analytics.installEvent("R2");
        assertEquals(Arrays.asList(
                "trackEvent: kycrqb revenue=null null callback={} partner={refid=R1, gid=9, cli=0, b=" + b + ", evty=install}",
                "trackEvent: kycrqb revenue=null null callback={} partner={refid=R2, gid=9, cli=0, b=" + b + ", evty=logout}"), logs("Adjust"));

        ShadowLog.clear();
        Analytics.triggerAdjustCustomEvent("R1", "wdft80", "5");
        // Events are de-duplicated on token plus ref id, not on the timestamp: R1 with wdft80 and
        // ts 6 is dropped after ts 5, while a new token or a new ref id each fire once.
        Analytics.triggerAdjustCustomEvent("R1", "wdft80", "6");
        Analytics.triggerAdjustCustomEvent("R1", "abc123", "6");
        Analytics.triggerAdjustCustomEvent("R2", "wdft80", "6");
        assertEquals(Arrays.asList(
                "trackEvent: wdft80 revenue=null null callback={ts=5} partner={refid=R1, gid=9, cli=0, b=" + b + ", ts=5}",
                "trackEvent: abc123 revenue=null null callback={ts=6} partner={refid=R1, gid=9, cli=0, b=" + b + ", ts=6}",
                "trackEvent: wdft80 revenue=null null callback={ts=6} partner={refid=R2, gid=9, cli=0, b=" + b + ", ts=6}"), logs("Adjust"));
    }
}
