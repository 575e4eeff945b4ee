/*
 * Declares a service that cannot be bound: onBind always returns null, so it can only be started
 * and stopped.
 */
package in.mellavo.wordtrip;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The persistent notification service, stopped by AlarmReceiver together with the floating one.
 */
public class PersistentNotifService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
