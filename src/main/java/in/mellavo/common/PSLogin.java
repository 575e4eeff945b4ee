/*
 * Holds the activity given to init and logs each sign-in result it receives, with its request
 * code, result code and intent; it starts no sign-in itself.
 */
package in.mellavo.common;

import android.content.Intent;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;

/**
 * Sign-in module; keeps the activity PSUtil.init hands it. The sign-in service is not here, so a
 * result handed to it is only logged.
 */
public class PSLogin {

    private static AppActivity activity;

    public static void init(AppActivity act) {
        activity = act;
    }

    public static void handleSignInResult(int requestCode, int resultCode, Intent data) {
        Log.i("WordTrip", "Sign-in result: requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
    }
}
