/*
 * Reads the Play install referrer and turns its utm parameters into an install or reactivation
 * event. The event goes to Analytics at once, and thirty seconds later to Track along with whether
 * the Play Store was the installer. startConnection opens the client, the listener callback
 * fetches the details, and handleReferrer parses them and schedules timer tasks that share the
 * static context and user fields. A preference flag written by the delayed task stops later calls
 * from repeating this work.
 */
package in.mellavo.common;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.crashlytics.android.Crashlytics;

import in.mellavo.Flags;
import in.mellavo.Game;
import in.mellavo.Track;
import in.mellavo.User;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class InstallReferrer implements InstallReferrerStateListener {
	private static Context context;
	private static User user;
	private static Game game;
	InstallReferrerClient referrerClient;
	
	public InstallReferrer() {
	}
	
	/**
	 * Must run before the callback fires, because handleReferrer and its timer tasks use the
	 * static context set here. The flag checked here is written only by the delayed tracking task,
	 * so until that task completes, each call opens a new connection.
	 */
	public void startConnection(Context ctx) {
		InstallReferrer.context = ctx;
		if ((ctx.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE)).getBoolean("install_referrer", false)) {
			Log.d("WordTrip", "install referrer data: details already fetched");
			return;
		}
		referrerClient = InstallReferrerClient.newBuilder(ctx).build();
		// The connection is asynchronous, and its outcome arrives in
		// onInstallReferrerSetupFinished on this same object.
		referrerClient.startConnection(this);
	}

    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    Log.v("WordTrip", "InstallReferrer connected");
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    handleReferrer(response);
                    referrerClient.endConnection();
                } catch (RemoteException e) {
                }				
                break;
            // For this and the other non-OK results nothing is retried and the flag stays unset,
            // so the next startConnection tries again.
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
				Log.w("WordTrip", "InstallReferrer not supported");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
				Log.w("WordTrip", "Unable to connect to the service");
                break;
            default:
				Log.w("WordTrip", "responseCode not found.");
        }	
	}
	
    public void onInstallReferrerServiceDisconnected() {
    }	
    
    public void handleReferrer(ReferrerDetails response) {
    	try {
    		String referrer = response.getInstallReferrer();
    		// Joins the ad-click and install-begin times in seconds, e.g. 120 and 185 give
    		// "120_185", and passes the result unchanged to the deferred Track call.
    		final String timestampTracking = response.getReferrerClickTimestampSeconds() + "_" + response.getInstallBeginTimestampSeconds();
    		//users who already have a ref id are tracked as reactivations
    		String trackName = "install";
    		try {
	    		// The contexts are set before User.get and Track.get are called. A non-empty refId
	    		// turns the event into "react", and if this block throws, the name stays
	    		// "install".
	    		Controller.setContext(context);
				User.setContext(context);
				Track.setContext(context);
				Flags.setContext(context);
				user = User.get();
				Track.get();
				if (!user.getRefId().equals(""))
				trackName = "react";
    		} catch(Exception ex) {
    			ex.printStackTrace();
    		}
			String source;
			String medium = "";
			String term = "";
			String content = "";
			String campaign = "";
	    		if (referrer == null)
	    			source = "unknown";
	    		else {
		    		// A "%" not followed by two hex digits is kept as a literal "%".
		    		final String referrer_decoded = URLDecoder.decode(referrer.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
		    		Log.d("WordTrip", "install referrer data: referrer decoded: " + referrer_decoded);
		    		// Splitting happens after decoding, so an encoded & or = inside a value also
		    		// acts as a separator. A piece with no "=" throws when index 1 is read and is
		    		// skipped, and "a=b=c" keeps only "b". For example, "utm_source=fb&utm_medium"
		    		// yields source "fb" and an empty medium.
		    		String [] referrerDetails = referrer_decoded.split("&");
					HashMap<String, String> valuePairs = new HashMap<String, String>();
					for(int i = 0 ; i < referrerDetails.length; i++) {
					    String[] keyValuePair = referrerDetails[i].split("=");  
						try {
							valuePairs.put(keyValuePair[0], keyValuePair[1]);
						} catch (Exception ex) {
							ex.printStackTrace();
						}						
					}
					if (valuePairs.containsKey("utm_source")) {
						source = valuePairs.get("utm_source");
					} else {
						source = "unknown";
					}
					if (valuePairs.containsKey("utm_medium"))
						medium = valuePairs.get("utm_medium");
					if (valuePairs.containsKey("utm_term"))
						term = valuePairs.get("utm_term");
					if (valuePairs.containsKey("utm_content"))
						content = valuePairs.get("utm_content");
					if (valuePairs.containsKey("utm_campaign"))
						campaign = valuePairs.get("utm_campaign");
		
				//utm_term=ref : user has shared code, so misc has that info. 
				//utm_content=ABCDEF: refcode of sharing user
				//if content.equals("") no tracking required as share info is missing.
				if (term != null && term.equals("ref") && content != null && !content.equals("")) {
					// tryRefCode reads the refId again when the timer fires, so the longer wait
					// applies when this user has no refId yet.
					int timerDelay = 10000; //10 seconds
					if (user.getRefId().equals(""))
						timerDelay = 30000; //30 seconds
					//start timer to try the referrer's code after the delay
					final String refContent = content;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Try the referrer's code for this user
							tryRefCode(user.getRefId(), refContent);
						}
					}, timerDelay);
				}
	    			}
					// Analytics gets the event immediately, while the Track call below waits 30
					// seconds and runs on the timer's own thread.
					Analytics.install(trackName, source, medium, term, content, campaign);
	    				Log.i("WordTrip","Install info:" + trackName + ";"+ source + ";" + medium + ";" + term + ";" + content + ";" + campaign);
		    		// Copies the values into final locals so the anonymous TimerTask can capture
		    		// them.
		    		final String finalSource = source;
		    		final String finalMedium = medium;
					final String finalContent = content;
					final String finalCampaign = campaign;
					final String finalTrackName = trackName;
					//start timer to track the install after 30 seconds
					final Context appContext = context;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								user = User.get();
								Track.setContext(appContext);
    							Track.get();
								// Starts as unknown_dl and becomes playstore_dl only when
								// verifyInstallerId accepts the installer.
								String winner = PSConstants.TRACK_UNKNOWN_DL;
								if (InstallReferrer.verifyInstallerId(InstallReferrer.context))
									winner = PSConstants.TRACK_PLAY_STORE_DL;
								// An empty refId selects trackCounter, and a non-empty one selects
								// trackCounterImmediate, with the same arguments.
								if (user.getRefId().equals(""))
			    					Track.trackCounter(finalTrackName,finalSource,finalMedium,winner,finalContent,finalCampaign,timestampTracking,"0","");
								else
			    					Track.trackCounterImmediate(finalTrackName,finalSource,finalMedium,winner,finalContent,finalCampaign,timestampTracking,"0","");
								// The done flag is written only after the Track call returns. Any
								// exception skips it, so the referrer is processed again on a
								// later startConnection.
								Log.i("WordTrip", "Install - Attempting pending tracking sync:" + user.getRefId());
	    						(InstallReferrer.context.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE)).edit().putBoolean("install_referrer", true).apply();
							} catch (Exception ex) {
								Crashlytics.logException(ex);
							}
						}
					}, 30000); //30 seconds
    	} catch (UnsupportedEncodingException ex) {
    		Crashlytics.logException(ex);
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Returns true only when the package manager names one of the two listed installer packages. A
     * null installer or any exception gives false.
     */
    public static boolean verifyInstallerId(Context context) {
      // A list with valid installers package name
      ArrayList<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
      // The package name of the app that has installed your app
		try {
		      final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		      // true if your app has been downloaded from Play Store
		      return installer != null && validInstallers.contains(installer);
		} catch(Exception ex) {
			Crashlytics.logException(ex);
		}
      return false;
    }
    
    /**
     * An empty refId records a "missing" event and stops. Otherwise a "validating" event carrying
     * the tried code is recorded and logged.
     */
    private void tryRefCode(String user_refcode, String try_refcode) {
    	
    	if (user_refcode.equals("")) {
			Track.trackCounter("install","code","missing","refid",try_refcode,"","","0","");
			
    		return;
    	}
    	
		Track.trackCounter("install","code","validating","server",try_refcode,"auto","","0","");
    	Log.i("WordTrip", "Trying refcode:" + try_refcode);
      }
}
