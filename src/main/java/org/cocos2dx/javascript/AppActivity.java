/*
 * Extends the engine's activity and calls the matching static PSUtil method from each lifecycle
 * step, intent and activity result. In onCreate, PSUtil.init receives the activity before any
 * other PSUtil call. The activity also implements the MoPub banner and interstitial listener
 * interfaces and passes each callback, with its arguments, straight to the static handler in
 * PSMopubBanners or PSMopubInterstitials. getmFrameLayout exposes the engine's frame layout to
 * other classes.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import in.mellavo.common.InstallReferrer;
import in.mellavo.common.PSUtil;
import in.mellavo.common.mopub.PSMopubBanners;
import in.mellavo.common.mopub.PSMopubInterstitials;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Launcher activity: hosts the engine and forwards its lifecycle and the MoPub callbacks to PSUtil
 * and the MoPub modules.
 */
public class AppActivity extends Cocos2dxActivity implements MoPubView.BannerAdListener, MoPubInterstitial.InterstitialAdListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PSUtil.init(this);
        PSUtil.onCreate(savedInstanceState);
        // The launch intent's extras, which are null when the intent has none, let a notification
        // tap that started the app be handled.
        PSUtil.handleNotifClick(getIntent().getExtras());
        // Reads the Play install referrer once per install.
        new InstallReferrer().startConnection(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called here, so getIntent keeps returning the launch intent. The new
        // intent and its extras are passed on directly instead.
        PSUtil.handleNewIntent(intent);
        PSUtil.handleNotifClick(intent.getExtras());
    }

    @Override
    protected void onStart() {
        super.onStart();
        PSUtil.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PSUtil.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PSUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PSUtil.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PSUtil.onStop();
    }

    @Override
    protected void onDestroy() {
        // super runs first here, while onBackPressed below lets PSUtil run before super's default
        // handling.
        super.onDestroy();
        PSUtil.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // PSUtil runs before super.onBackPressed, whose default handling can finish the activity.
        PSUtil.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive here after super; Speak's voice input is returned with request code 100.
        super.onActivityResult(requestCode, resultCode, data);
        PSUtil.onActivityResult(requestCode, resultCode, data);
    }

    public FrameLayout getmFrameLayout() {
        // mFrameLayout is inherited from Cocos2dxActivity; this getter makes it reachable from
        // outside the activity.
        return mFrameLayout;
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        PSMopubBanners.onLoaded(banner);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        PSMopubBanners.onFailed(banner, errorCode);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        PSMopubBanners.onClicked(banner);
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        PSMopubBanners.onExpanded(banner);
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        PSMopubBanners.onCollapsed(banner);
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        PSMopubInterstitials.onLoaded(interstitial);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        PSMopubInterstitials.onFailed(interstitial, errorCode);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        PSMopubInterstitials.onShown(interstitial);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        PSMopubInterstitials.onClicked(interstitial);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        PSMopubInterstitials.onDismissed(interstitial);
    }
}
