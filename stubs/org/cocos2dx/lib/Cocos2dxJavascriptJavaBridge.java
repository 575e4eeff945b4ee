// Stand-in for the Cocos2d-x JS bridge: there is no JS engine here, so it logs the script it would run.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        Log.i("Cocos2dxJS", "evalString: " + script);
        return 0;
    }
}
