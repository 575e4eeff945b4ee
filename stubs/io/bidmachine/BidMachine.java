// Stand-in for the BidMachine SDK's entry point: keeps the settings it is given and logs them on initialize.
package io.bidmachine;

import android.content.Context;
import android.util.Log;

import io.bidmachine.ads.networks.AmazonConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BidMachine {

    private static boolean testMode, loggingEnabled, subjectToGDPR, coppa, consent;
    private static String consentString;
    private static final List<AmazonConfig> networks = new ArrayList<>();

    public static void setTestMode(boolean enabled) { testMode = enabled; }
    public static void setLoggingEnabled(boolean enabled) { loggingEnabled = enabled; }
    public static void setSubjectToGDPR(boolean subject) { subjectToGDPR = subject; }
    public static void setCoppa(boolean enabled) { coppa = enabled; }

    public static void setConsentConfig(boolean hasConsent, String consentStr) {
        consent = hasConsent;
        consentString = consentStr;
    }

    public static void registerNetworks(AmazonConfig... configs) {
        networks.addAll(Arrays.asList(configs));
    }

    /**
     * Only logs the stored settings, unlike the BidMachine SDK, whose initialize starts the SDK
     * for the given seller id.
     */
    public static void initialize(Context context, String sellerId) {
        Log.i("BidMachine", "initialize: seller " + sellerId + " testMode=" + testMode + " logging=" + loggingEnabled
                + " gdpr=" + subjectToGDPR + " consent=" + consent + "/" + consentString + " coppa=" + coppa + " networks=" + networks);
    }
}
