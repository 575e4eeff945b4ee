/*
 * Helpers shared by the ad tests. launch builds AppActivity and runs the main looper past the
 * delayed ad start. variants writes the experiment JSON where the game reads it. logged and
 * tracked count ShadowLog lines so tests can assert on what was logged. reset writes a private
 * static field by reflection so a test can begin from the state at process start.
 */
package in.mellavo.common.mopub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Shared by the ad tests: the app's start, the main looper, the variants and what was logged. */
public class AdsRun {

    /** Launches AppActivity as the launcher does; PSUtil.init's timer starts the ads after 1.5 s. */
    public static AppActivity launch() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Two seconds covers the 1.5 s timer, so every ad class is started on return.
        idle(2);
        return activity;
    }

    /** Runs the main looper's due work, then its work of the next seconds. */
    public static void idle(int seconds) {
        // idleFor runs the tasks due within the window; the plain idle then runs work those tasks
        // posted for now, so idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The experiment variants, stored as the JS game stores them. */
    public static void variants(String json) {
        Cocos2dxLocalStorage.setItem("wotr_experiments.json", json);
    }

    /** How many lines the tag logged that contain every part. */
    public static int logged(String tag, String... parts) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.equals(tag) && Arrays.stream(parts).allMatch(item.msg::contains))
                n++;
        return n;
    }

    /** How many Track counters were tracked that start with these fields. */
    public static int tracked(String... fields) {
        // Counter lines hold a JSON array. Dropping its closing bracket turns the fields into a
        // prefix, so tracked("a","b") also counts ["a","b","c"].
        String key = new JSONArray(Arrays.asList(fields)).toString();
        return logged("WordTrip", "Track counter:" + key.substring(0, key.length() - 1));
    }

    /** Gives a static field its value at process start, where the class has no setter for it. */
    public static void reset(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        // setAccessible lets private fields be written; passing null as the target works only for
        // static fields.
        f.setAccessible(true);
        f.set(null, value);
    }
}
