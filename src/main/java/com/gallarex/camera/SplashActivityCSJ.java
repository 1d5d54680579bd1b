/*
 * Splash screen that requests a splash ad and leaves for HeartRateActivity on whichever comes
 * first. That can be the 3-second timeout message, the ad being skipped or finishing, or a return
 * from the background. Each exit goes through goToMain, which clears the static
 * SplashActivity.splashShowing flag, starts the main screen and finishes. adShown and stopped are
 * the state that the timeout and resume paths consult.
 */
package com.gallarex.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;

public class SplashActivityCSJ extends Activity implements CallbackHandler.MessageCallback {
    final CallbackHandler timeoutHandler = new CallbackHandler(this);
    FrameLayout splashContainer;
    private TTAdNative adNative;
    private boolean stopped;
    boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_csj);

        splashContainer = findViewById(R.id.splash_container);
        adNative = AdManagerHolder.getAdManager().createAdNative(this);

        // wait 3s for the splash ad; on timeout jump to the main activity
        timeoutHandler.sendEmptyMessageDelayed(1, 3000L);

        requestSplashAd();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are consumed so a key press cannot leave the splash early.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // not show ad if resumed after jumping to background
        if(stopped) {
            // The pending timeout is dropped so it cannot fire after this exit.
            timeoutHandler.removeCallbacksAndMessages(null);
            goToMain();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the activity left the foreground, which onResume turns into an immediate
        // exit.
        stopped = true;
    }

    private void requestSplashAd() {
        AdSlot adSlot = new AdSlot.Builder()
                // splash ad unit id
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                // accepted splash image size
                .setImageAcceptedSize(1080, 1920)
                .build();
        // ad load timeout in ms
        adNative.loadSplashAd(adSlot, new SplashAdLoadListener(this), 3000);
    }

    final void goToMain() {
        // The timeout message and the SDK's answer may both arrive; only the first leaves.
        if (isFinishing()) {
            return;
        }
        SplashActivity.splashShowing = false;
        startActivity(new Intent(this, HeartRateActivity.class));
        // Ad views are removed from the container before finishing.
        splashContainer.removeAllViews();
        finish();
    }

    void logMessage(String msg) {
        Log.d("SplashA", msg);
    }

    @Override
    public void onTimeoutMessage(Message msg) {
        // Acts only on message 1 and only while no ad is shown, so a displayed ad is not cut short
        // by the timer.
        if(msg.what == 1 && !adShown) {
            logMessage("广告已超时，跳到主页面");
            goToMain();
        }
    }
}
