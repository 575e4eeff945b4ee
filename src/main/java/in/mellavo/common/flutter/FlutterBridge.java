/*
 * Wraps route/state pairs and JSON payloads into argument maps and invokes them as the "state" or
 * "data" method on a single static channel. Until setActivity builds that channel, send queues
 * each method name and map in pending. setActivity then replays the queue in arrival order and
 * empties it. Everything is static, so one channel serves the whole process, and a later
 * setActivity replaces it.
 */
package in.mellavo.common.flutter;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;

/**
 * Hands messages to the Flutter module over one method channel. The channel is opened in
 * setActivity, which PSUtil calls 1.5 s after init; messages sent before that are kept and handed
 * on then, in order.
 */
public class FlutterBridge {

    private static final String CHANNEL_NAME = "ps/native";
    private static AppActivity activity;
    private static MethodChannel channel;
    /**
     * Each entry is {method name, argument map}, kept in the order send received them.
     */
    private static final List<Object[]> pending = new ArrayList<>();

    public static void setActivity(AppActivity act) {
        activity = act;
        channel = new MethodChannel(CHANNEL_NAME);
        for (Object[] message : pending)
            channel.invokeMethod((String) message[0], message[1]);
        // Emptied after the replay so that a second setActivity does not send the queued messages
        // again.
        pending.clear();
    }

    public static void sendStateToFlutterModule(String route, String state) {
        Map<String, Object> args = new HashMap<>();
        args.put("route", route);
        args.put("state", state);
        send("state", args);
    }

    public static void sendDataToFlutterModule(String json, boolean flag) {
        Map<String, Object> args = new HashMap<>();
        args.put("data", json);
        args.put("flag", flag);
        send("data", args);
    }

    private static void send(String method, Map<String, Object> args) {
        if (channel == null) {
            Log.i("WordTrip", "Flutter channel not set up yet, kept " + method + ":" + args);
            pending.add(new Object[]{method, args});
            return;
        }
        channel.invokeMethod(method, args);
    }
}
