/*
 * Registers a Play Store package in Robolectric's package manager, together with its referrer
 * service and an intent filter for the bind action, and marks that package as this app's
 * installer. It then binds that service to a stub that always answers with the given referrer.
 * Call it before a referrer client connects. Calling it again registers the stub again, and
 * InstallReferrerTest relies on the latest referrer being the one answered.
 */
package in.mellavo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * The host's part for the real installreferrer library: the Play Store with its referrer
 * service, answering the referrer given, as installer of this app.
 */
public class PlayStore {
    public static void provide(Context app, final String referrer) {
        String vending = "com.android.vending";
        ComponentName service = new ComponentName(vending, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo info = new PackageInfo();
        info.packageName = vending;
        info.versionCode = 90000000;
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = vending;
        serviceInfo.name = service.getClassName();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateService(serviceInfo);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Both the install-source info and the older installer-name field are set, so code that
        // reads either one sees the Play Store.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), vending, vending);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), vending);
        shadowOf((android.app.Application) app.getApplicationContext()).setComponentNameAndServiceForBindService(service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle bundle) {
                        // Every request bundle gets the same reply, whatever it asks; the two
                        // timestamps show up in tracked counters as "1500_1520".
                        Bundle reply = new Bundle();
                        reply.putString("install_referrer", referrer);
                        reply.putLong("referrer_click_timestamp_seconds", 1500);
                        reply.putLong("install_begin_timestamp_seconds", 1520);
                        return reply;
                    }
                });
    }
}
