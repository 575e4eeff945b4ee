/*
 * Wraps the Tapjoy offerwall. setActivity must run first, because initializeTapjoy reads the
 * stored activity's application context and loadTapjoyContent passes that activity on. A
 * successful connect loads the offerwall content and calls TapjoyContent.checkTapjoyCash.
 * showTapjoyOfferWall then shows the content only once it reports ready.
 */
package in.mellavo.common;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import in.mellavo.Util;

import java.util.Hashtable;
import java.util.Set;

import org.cocos2dx.javascript.AppActivity;

public class Ads {

    private static AppActivity activity;
    private static AdView adView;
    private static TapjoyContent offerwall;

    public static String puzzleInfo = "", screen = "";
    public static boolean check = false;

    public static void setActivity(AppActivity act)
    {
        activity = act;

    }

	/**
	 * Passes the amount to the script callback as a decimal string, so a balance of 250 arrives as
	 * "250".
	 */
	public static void updateTapjoyCash(final int amount) {
        Util.sendJSCallBack("adsObj.updateTapjoyCash", "" + amount);
	}

	
	public static void loadTapjoyContent() {
                offerwall = TapjoyContent.get(activity, "offerwall");
	}
	
	/**
	 * Returns false both before a successful connect, while offerwall is still null, and while
	 * loaded content is not yet ready.
	 */
	public static boolean hasTapjoyOfferWall() {
		if(offerwall != null && offerwall.isContentReady()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void showTapjoyOfferWall() {
        Log.i("WordTrip","Offerwall show attempt");
		
		if(hasTapjoyOfferWall()) {
			offerwall.showContent();
            Analytics.offerwallEventFor("view", "Tapjoy");
		} else {
            Log.i("WordTrip","Offerwall not available when attempting to show");
		}
	}
	
	
	public static void initializeTapjoy() {
		try {
			final Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
			
			String disablePersistentIdsFlag = "TJC_OPTION_DISABLE_PERSISTENT_IDS";
			connectFlags.put(disablePersistentIdsFlag, "true");
			
			Tapjoy.setDebugEnabled(false);
			
			Tapjoy.connect(activity.getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags, new TJConnectListener() {
	
				@Override
				public void onConnectSuccess() {
                    Log.i("WordTrip","Tapjoy connected successfully");
					loadTapjoyContent();
					TapjoyContent.checkTapjoyCash();

				}

				@Override
				public void onConnectFailure() {
					Log.i("WordTrip","Tapjoy connection failure");
				}
	
			});
		} catch(Exception e) {
            // Any exception thrown while connecting, including one from a null activity, goes to
            // Crashlytics instead of the caller.
            Crashlytics.logException(e);
		}
	}

    /**
     * Replaces every existing user tag with the given one, but only when that tag is missing. If
     * the tag is already present, the other tags are kept.
     */
    public static void checkAndAddUserTagsForTapjoyOfferwall(String tag)
    {
        Set<String> tapjoyTags = Tapjoy.getUserTags();
        if(!tapjoyTags.contains(tag))
        {
            Tapjoy.clearUserTags();
            Tapjoy.addUserTag(tag);
            Log.d("WordTrip", "tapjoy user tags: clearing and setting tag: "+tag);
        }

    }



}
