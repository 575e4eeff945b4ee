// Stand-in for the Facebook SDK's callback manager: no Facebook login or dialog runs here, so no activity result is one it waits for.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    /** Returns whether the result belonged to a Facebook request; none is started here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
