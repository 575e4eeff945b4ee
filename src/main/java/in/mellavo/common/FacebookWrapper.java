/*
 * Static bridge to the Facebook SDK for the activity setActivity stores. get() initialises the SDK
 * and makes a new callback manager, so it must run before getCallbackManager returns anything and
 * before any Graph request. Each friend call sends a Graph request, blocks until it is answered,
 * and passes the reply object to Friends, or only logs the error when the request failed.
 */
package in.mellavo.common;

import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.cocos2dx.javascript.AppActivity;

/**
 * Static bridge to the Facebook SDK. get sets the SDK up; the friend lists go to Friends as
 * {"data": [...]}.
 */
public class FacebookWrapper {

    private static AppActivity activity;
    private static CallbackManager callbackManager;

    public static void setActivity(AppActivity act) {
        activity = act;
    }

    public static void get() {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = new CallbackManager();
    }

    /**
     * Null until get has run.
     */
    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public static void getPlayingFriends() {
        // executeAndWait blocks the calling thread until the response arrives.
        GraphResponse response = new GraphRequest("/me/friends").executeAndWait();
        if (response.getError() != null) {
            Log.i("WordTrip", "Playing friends request failed:" + response.getError());
            return;
        }
        Friends.updatePlayingFriends(response.getJSONObject());
    }

    public static void getInvitableFriends() {
        GraphResponse response = new GraphRequest("/me/invitable_friends").executeAndWait();
        if (response.getError() != null) {
            Log.i("WordTrip", "Invitable friends request failed:" + response.getError());
            return;
        }
        Friends.updateInvitableFriends(response.getJSONObject());
    }
}
