/*
 * Forwards each install-referrer broadcast to three third-party receivers (Adjust, Google
 * Analytics campaign tracking and Tapjoy), creating fresh instances on every delivery and giving
 * all three the same context and intent.
 */
package in.mellavo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.tapjoy.InstallReferrerReceiver;

import in.mellavo.User;

public class InstallReceiver extends BroadcastReceiver {
	
	private User user = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each hand-off sits in its own try block, so if one receiver fails it is logged and the
		// rest still run.
		try {
			new AdjustReferrerReceiver().onReceive(context, intent);
		} catch (Exception ex) {
			Log.i("WordTrip", "Failed to send install tracking to Adjust");
			Crashlytics.logException(ex);
		}
		try {
			new CampaignTrackingReceiver().onReceive(context, intent);
		} catch (Exception ex) {
			Log.i("WordTrip", "Failed to send install tracking to Google");
			Crashlytics.logException(ex);
		}
		try {
			new InstallReferrerReceiver().onReceive(context, intent);
		} catch (Exception ex) {
			Log.i("WordTrip", "Failed to send install tracking to Tapjoy");
			Crashlytics.logException(ex);
		}
	}
	
}
