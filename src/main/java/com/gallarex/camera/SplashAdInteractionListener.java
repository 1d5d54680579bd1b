/*
 * Relays splash ad events to the activity held by its SplashAdLoadListener. Clicks and impressions
 * are only logged, while a skip or the end of the countdown leaves for the main screen.
 */
package com.gallarex.camera;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;

class SplashAdInteractionListener implements TTSplashAd.AdInteractionListener {
    final SplashAdLoadListener host;

    SplashAdInteractionListener(SplashAdLoadListener host) {
        this.host = host;
    }

    @Override
    public void onAdClicked(View v, int type) {
        Log.d("SplashActivityCSJ","onAdClicked");
        host.splashActivity.logMessage("开屏广告点击");
    }

    @Override
    public void onAdShow(View v, int type) {
        Log.d("SplashActivityCSJ","onAdShow");
        host.splashActivity.logMessage("开屏广告展示");
    }

    @Override
    public void onAdSkip() {
        Log.d("SplashActivityCSJ","onAdSkip");
        host.splashActivity.logMessage("开屏广告跳过");
        // goToMain returns early when already finishing, so a skip after another exit does nothing
        // more.
        host.splashActivity.goToMain();
    }

    @Override
    public void onAdTimeOver() {
        Log.d("SplashActivityCSJ","onAdTimeOver");
        host.splashActivity.logMessage("开屏广告倒计时结束");
        host.splashActivity.goToMain();
    }
}
