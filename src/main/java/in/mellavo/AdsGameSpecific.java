/*
 * Loads the game's ad settings JSON into one static object, answers ad questions from it, and
 * passes ad reward events on to the JS game. loadAdSettings must run before the getters can see
 * the file. Until then, and after a failed read, they see an empty object and return their
 * defaults. The reward methods call adsObj.grantVideoReward and adsObj.rewardedVideoClosed through
 * Util.sendJSCallBack with an empty argument.
 */
package in.mellavo;

import android.content.Context;
import android.util.Log;

import in.mellavo.wordtrip.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The game's ad settings (res/raw/ad_units.json) and the ad events the JS game hears about.
 */
public class AdsGameSpecific {

    /**
     * Starts empty, so a getter called before loadAdSettings returns its default instead of
     * throwing.
     */
    private static JSONObject settings = new JSONObject();

    /**
     * Reads the ad settings file; later calls here answer from it. A file that cannot be read
     * leaves empty settings: no ad units, defaults everywhere.
     */
    public static JSONObject loadAdSettings(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.ad_units)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at end of stream, so every chunk of up to 4096 bytes is
            // appended and the whole file is read before parsing.
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            settings = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.i("WordTrip", "ad settings not read: " + e.getMessage());
            // Reset here rather than left as it was, so a failed reload never keeps the previously
            // read ad units.
            settings = new JSONObject();
        }
        return settings;
    }

    /**
     * The BidMachine rounding config in PSBidMachine's format, or null for its default.
     */
    public static String getBidMachineRounding() {
        // isNull is true both for a missing key and for JSON null, and either gives null. Any
        // other value comes back as a string, so a number 5 becomes "5".
        return settings.isNull("bidMachineRounding") ? null : settings.optString("bidMachineRounding");
    }

    public static boolean getIsBannerAtTop() {
        return settings.optBoolean("bannerAtTop", false);
    }

    public static boolean isAmazonAdsEnabled() {
        return settings.optBoolean("amazonAdsEnabled", false);
    }

    public static void grantVideoReward() {
        Util.sendJSCallBack("adsObj.grantVideoReward", "");
    }

    public static void rewardedVideoClosed() {
        Util.sendJSCallBack("adsObj.rewardedVideoClosed", "");
    }
}
