/*
 * Tests InstallReferrer and InstallReceiver. start makes the Play referrer service answer a chosen
 * string, connects a new InstallReferrer and drains the main looper so the reply is handled.
 * Assertions read the Answers and WordTrip lines, including the Track counter lines logged once
 * the 30-second timers fire. They also read the install_referrer flag in prefs_misc, after which
 * later connects fetch nothing. The other tests check which installer names count as the Play
 * Store and that the INSTALL_REFERRER broadcast reaches three receivers.
 */
package in.mellavo.common;

import static in.mellavo.Logs.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import in.mellavo.GameSpecific;
import in.mellavo.PlayStore;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Install attribution: the Play install referrer and the INSTALL_REFERRER broadcast fan-out. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    private static void start(Application app, String referrer) {
        PlayStore.provide(app, referrer);
        new InstallReferrer().startConnection(app);
        // Idling right after connecting lets the bound service's reply be delivered and handled on
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The only test that waits out the referrer's real 30 s timers. */
    @Test
    public void referrerTrackedAtOnceThenCountedAfter30s() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AppActivity.class).setup();
        // A player who already has a ref id is a reactivation.
        GameSpecific.saveToLocalStorage("wotr_user.json", "{\"refId\":\"R7\"}");
        // With a ref id stored, the fb referrer is reported as react; emptying the user before the
        // second start makes the google referrer an install.
        start(app, "utm_source=fb");
        GameSpecific.saveToLocalStorage("wotr_user.json", "{}");
        // The expected fields show the parsing rules: the encoded string is decoded, the junk
        // entry without = is skipped, and spring=sale yields campaign spring.
        start(app, "utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_term%3Dref%26utm_content%3DABCDEF%26junk%26utm_campaign%3Dspring%3Dsale%26off=50%");
        assertEquals(Arrays.asList("logCustom: CustomEvent react {source=fb, medium=, term=, content=, campaign=}",
                "logCustom: CustomEvent install {source=google, medium=cpc, term=ref, content=ABCDEF, campaign=spring}"),
                logs("Answers", "logCustom"));

        // Polls for up to 40 real seconds until three counters and two install attempts are
        // logged, since the counters wait on the 30-second timers.
        for (int i = 0; i < 40 && (logs("WordTrip", "Track counter").size() < 3 || logs("WordTrip", "Install - Attempting").size() < 2); i++)
            Thread.sleep(1000);
        List<String> counters = logs("WordTrip", "Track counter");
        assertEquals(3, counters.size());
        // 1500_1520 joins the two timestamps from PlayStore's reply; the google install also
        // yields a code, missing, refid counter carrying ABCDEF.
        assertTrue(counters.contains("Track counter:[\"react\",\"fb\",\"\",\"playstore_dl\",\"\",\"\",\"1500_1520\",\"0\",\"\"]"));
        assertTrue(counters.contains("Track counter:[\"install\",\"google\",\"cpc\",\"playstore_dl\",\"ABCDEF\",\"spring\",\"1500_1520\",\"0\",\"\"]"));
        assertTrue(counters.contains("Track counter:[\"install\",\"code\",\"missing\",\"refid\",\"ABCDEF\",\"\",\"\",\"0\",\"\"]"));
        assertTrue(app.getSharedPreferences("prefs_misc", 0).getBoolean("install_referrer", false));

        ShadowLog.clear();
        // After the flag is set, a third connect only logs that details were already fetched and
        // sends no Answers event.
        start(app, "utm_source=again");
        assertEquals(Arrays.asList("install referrer data: details already fetched"), logs("WordTrip", "install referrer"));
        assertTrue(logs("Answers", "").isEmpty());
    }

    @Test
    public void installerDecidesPlaystoreOrUnknownDownload() {
        Application app = RuntimeEnvironment.getApplication();
        // Before any installer name is set, verification fails; com.google.android.feedback is
        // then accepted and another store is rejected.
        assertFalse(InstallReferrer.verifyInstallerId(app));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.google.android.feedback");
        assertTrue(InstallReferrer.verifyInstallerId(app));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.otherstore");
        assertFalse(InstallReferrer.verifyInstallerId(app));
    }

    /** The broadcast reaches all three receivers; one failing does not stop the others. */
    @Test
    public void installBroadcastFansOutToThreeReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google"));
        shadowOf(Looper.getMainLooper()).idle();
        // A single broadcast makes each receiver log one onReceive line under its own tag.
        assertEquals(1, logs("Adjust", "onReceive: ").size());
        assertEquals(1, logs("GoogleAnalytics", "onReceive: ").size());
        assertEquals(1, logs("Tapjoy", "onReceive: ").size());

        // A null intent makes every forward fail; the three failures are logged under WordTrip in
        // Adjust, Google, Tapjoy order.
        new InstallReceiver().onReceive(app, null);
        assertEquals(Arrays.asList("Failed to send install tracking to Adjust", "Failed to send install tracking to Google",
                "Failed to send install tracking to Tapjoy"), logs("WordTrip", "Failed to send"));
    }
}
