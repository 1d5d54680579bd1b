/*
 * Handles the outcome of the splash ad request for SplashActivityCSJ. On an error or a timeout, it
 * logs the message and moves to the main screen. On a successful load, it clears the activity's
 * timeout handler, places the ad's view in the splash container, and attaches an interaction
 * listener. Download-type ads also get a download listener. Every outcome sets adShown first.
 */
package com.gallarex.camera;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * 开屏广告加载监听器
 */
class SplashAdLoadListener implements TTAdNative.SplashAdListener {
    private static final String TAG = "SplashActivityCSJ";

    final SplashActivityCSJ splashActivity;

    SplashAdLoadListener(SplashActivityCSJ splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.d(TAG, errorMessage);
        // adShown is set even on failure, so it marks that the request has finished, not that an
        // ad was displayed.
        splashActivity.adShown = true;
        splashActivity.logMessage(errorMessage);
        splashActivity.goToMain();
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        Log.d(TAG, "开屏广告请求成功");
        splashActivity.adShown = true;
        // Drops every pending callback and message on timeoutHandler, so nothing queued there runs
        // after the load succeeds.
        splashActivity.timeoutHandler.removeCallbacksAndMessages(null);
        
        // With no ad to show, the splash ends at once.
        if (ad == null) {
            splashActivity.goToMain();
            return;
        }
        
        View splashView = ad.getSplashView();
        // Without a view the activity moves on, but the listeners below are still attached to the
        // ad.
        if (splashView != null) {
            splashActivity.splashContainer.removeAllViews();
            splashActivity.splashContainer.addView(splashView);
        } else {
            splashActivity.goToMain();
        }

        ad.setSplashInteractionListener(new SplashAdInteractionListener(this));
        
        // Download progress tracking is attached only for ads whose interaction is a download.
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new SplashDownloadListener(this));
        }
    }

    @Override
    public void onTimeout() {
        // A timeout is handled like an error, with a fixed message instead of one from the
        // request.
        splashActivity.adShown = true;
        splashActivity.logMessage("开屏广告加载超时");
        splashActivity.goToMain();
    }
}
