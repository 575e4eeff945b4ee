/*
 * Keeps one Tapjoy placement per key in a static map: get builds it on first use and starts a
 * content request, and later callers reuse the same wrapper. The placement's listener asks for the
 * currency balance after a request succeeds, a reward is requested, or content is dismissed, and
 * it requests fresh content after each dismissal.
 */
package in.mellavo.common;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

public class TapjoyContent {

    /**
     * Created lazily by get. Entries are never removed, so each key keeps its first placement.
     */
    static HashMap<String, TapjoyContent> contentMap;
    String key;
    TJPlacement placement;

    private TapjoyContent(){
    }

    public void showContent(){
        Log.d("WordTrip", "showing tapjoy content");
        placement.showContent();
    }

    /**
     * The constructor already requests content, so the requestContent call here repeats it only
     * when the placement reports no content available.
     */
    public static TapjoyContent get( Context context, String key ){
        if( contentMap== null ) {
            contentMap = new HashMap<String, TapjoyContent>();
        }
        if( !contentMap.containsKey(key) ){
            TapjoyContent tapjoyContent = new TapjoyContent(context, key);
            contentMap.put( key, tapjoyContent );
            tapjoyContent.key = key;
            tapjoyContent.requestContent();
        }
        return contentMap.get(key);
    }

    public void requestContent(){
        if( placement.isContentAvailable() == false )
            placement.requestContent();
    }

    public boolean isContentReady(){
        return placement.isContentReady();
    }

    /**
     * The listener reads the placement field, which is assigned before the first request is sent.
     */
    private TapjoyContent( Context context, String key){
        TJPlacementListener listener = new TJPlacementListener() {
            @Override public void onRequestSuccess(TJPlacement tjPlacement) {
                Log.d("WordTrip", "content available succesfull");
                checkTapjoyCash();
            }
            @Override public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                Log.d("WordTrip", "no content available - failure");
            }
            @Override public void onContentReady(TJPlacement tjPlacement) {
                Log.d("WordTrip", "Tapjoy content ready ");
            }
            @Override public void onContentShow(TJPlacement tjPlacement) { }
            // After a dismissal, requests the next content and refreshes the balance. Any
            // exception goes to Crashlytics instead of escaping the callback.
            @Override public void onContentDismiss(TJPlacement tjPlacement) { try {
                    placement.requestContent();
                    Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
                }catch(Exception e){
                    Crashlytics.logException(e);
                }
            }
            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
            }
            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                checkTapjoyCash();
            }
            @Override public void onClick(TJPlacement placement) {
                Log.i( "WordTrip", "Tapjoy element clicked");
            }
        };
        placement = new TJPlacement(context, key, listener);
        placement.requestContent();
    }

    public static void checkTapjoyCash(){
        Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
    }
}
