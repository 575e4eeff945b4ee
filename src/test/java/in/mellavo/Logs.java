/*
 * Reads back the messages Robolectric's ShadowLog captured under one tag, in logged order,
 * optionally keeping only those that start with a prefix.
 */
package in.mellavo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** The log lines the app and the stand-ins wrote under a tag, as a run reads them. */
public class Logs {
    public static List<String> logs(String tag) {
        // An empty prefix matches every message, so this overload returns all of the tag's lines.
        return logs(tag, "");
    }

    public static List<String> logs(String tag, String prefix) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.equals(tag) && item.msg.startsWith(prefix))
                msgs.add(item.msg);
        return msgs;
    }
}
