// Stand-in for the Pangle (CSJ) ad SDK, com.bytedance.sdk.openadsdk: the ad service is not rebuilt here and its SDK
// is not served on Maven Central, so this plain stand-in, written from the app's callers, answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** Entry point of the ad SDK: init sets it up for an app id; getAdManager hands out the one manager. */
public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, String appId) {
        // Nothing to set up: the stand-in never reaches an ad service.
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
