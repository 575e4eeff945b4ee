// Stand-in for a Tapjoy placement: a request succeeds and makes content ready; showing it uses the content up; the person watching closes it (dismissShown plays that for tests).
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TJPlacement {

    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady;
    private static TJPlacement shown;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        contentReady = true;
        listener.onRequestSuccess(this);
        listener.onContentReady(this);
    }

    public boolean isContentAvailable() {
        return contentReady;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        Log.i("Tapjoy", "showContent: " + name);
        contentReady = false;
        shown = this;
        listener.onContentShow(this);
    }

    /** For tests: the person watching closes the content on screen. */
    public static void dismissShown() {
        TJPlacement placement = shown;
        shown = null;
        if (placement != null) placement.listener.onContentDismiss(placement);
    }
}
