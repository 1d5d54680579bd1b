/*
 * Initializes the ad SDK at most once per process, guarded by a static flag, using the application
 * context and the app id held in HeartRateActivity; getAdManager simply forwards to the SDK.
 */
package com.gallarex.camera;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Sets the ad SDK up once per process and hands out its manager (SplashActivityCSJ creates its ad loader from it).
 */
final class AdManagerHolder {
    private static boolean initialized;

    static void init(Context context) {
        if (!initialized) {
            TTAdSdk.init(context.getApplicationContext(), HeartRateActivity.appIdOne);
            initialized = true;
        }
    }

    static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
