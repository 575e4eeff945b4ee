// Stand-in for the Flutter engine's method channel: the Flutter module is not here, so it logs each call it is given.
package io.flutter.plugin.common;

import android.util.Log;

public class MethodChannel {

    private final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        Log.i("MethodChannel", name + " invokeMethod: " + method + " " + arguments);
    }
}
