/*
 * Holds shared string and int constants for tracking event labels, experiment keys and variant
 * numbers, consent preference keys, and ad-decisioning settings. It contains only declarations, so
 * other classes read the values and nothing is computed here.
 */
package in.mellavo.common;

public class PSConstants {
//Utility settings
    public static final String TAG = "MellaVo";
    public static final String PACKAGE_NAME = "in.mellavo.common";
    
//Common tracking values
    public static final String TRACK_REQUEST = "request";
    /**
     * Tracking labels are the literal strings sent with events, so changing one changes what gets
     * recorded.
     */
    public static final String TRACK_RESPONSE = "response";
    public static final String TRACK_FAIL = "fail";
    public static final String TRACK_ERROR = "error";
    public static final String TRACK_START = "start";
    public static final String TRACK_EXPIRED = "expired";
    public static final String TRACK_MINIMIZE = "minimize";
    public static final String TRACK_DEBUG = "debug";
    public static final String TRACK_ROUNDED = "rounded";
    public static final String TRACK_BANNER = "banner";
    public static final String TRACK_INTERSTITIAL = "interstitial";
    
//Related to bidmachine
    public static final String TRACK_BIDMACHINE = "bidmachine";
    
//Tracking consts
    public static final String TRACK_PLAY_STORE_DL = "playstore_dl";
    /**
     * InstallReferrer's delayed task chooses playstore_dl or unknown_dl as the installer value it
     * passes to Track.
     */
    public static final String TRACK_UNKNOWN_DL = "unknown_dl";
    public static final String TRACK_FIRST_LAUNCH = "first_launch";
    //Related to firebase
    public static final String TRACK_AD_TRACKING = "ad_tracking";
    public static final String TRACK_FIREBASE = "firebase";
    public static final String TRACK_GOOGLE_INSTALL = "google_install";
    public static final String TRACK_W2E = "w2e";
    
//Render rate
    public static final String RUNTIME_RENDER_RATE_THRESHOLD = "psciMinRRT";
    
//Experiment specific
    public static final String EXP_BID_MACHINE = "psciBidMachine";
    public static final String EXP_RENDER_RATE_INTERSTITIALS = "psciRenderRateInterstitials";
    
    //Experiment variants
    public static final int EXP_VAR_1 = 1;
    /**
     * Variant numbers start at 1, and the control group is 0.
     */
    public static final int EXP_VAR_2 = 2;
    public static final int EXP_VAR_3 = 3;
    public static final int EXP_VAR_CONTROL = 0;
    
//Related to Smaato
	public static final String PREFS_SMAATO_CONSENT 		= "IABConsent_CMP";
	
	//Consent preference keys
	public static final String PREFS_SMAATO_CONSENT_PRESENT_KEY 		= "IABConsent_CMPresent";
	/**
	 * These are keys for values in shared preferences, and each must match the stored key exactly
	 * or a read falls back to its default.
	 */
	public static final String PREFS_SMAATO_GDPR_APPLICABLE_KEY 		= "IABConsent_SubjectToGDPR";

//Related to ad decisioning
	public static final String AD_INTEL_SERVER = "https://ads-server.example:2096/";
	/**
	 * The server value ends with a slash, so a path can be appended to it directly.
	 */
	public static final String AD_INTELLIGENCE_FILE = "ad_intelligence.json";
	
}
