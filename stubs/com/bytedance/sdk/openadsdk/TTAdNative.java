// Stand-in for the Pangle (CSJ) ad SDK, com.bytedance.sdk.openadsdk: the ad service is not rebuilt here and its SDK
// is not served on Maven Central, so this plain stand-in, written from the app's callers, answers "no ad".
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/** Loads ads; every splash request is answered with onError(NO_AD, ...) on the main thread after the call returns. */
public class TTAdNative {
    private static final int NO_AD = 1;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    /**
     * Slot and timeout are ignored; onTimeout and onSplashAdLoad, which the SDK can call, never
     * come.
     */
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, "no ad");
            }
        });
    }
}
