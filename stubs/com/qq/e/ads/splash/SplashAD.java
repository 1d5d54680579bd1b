// Stand-in for the Tencent YLH (GDT) ad SDK, com.qq.e: the ad service is not rebuilt here and its SDK is not served
// on Maven Central, so this plain stand-in, written from the app's callers, answers "no ad".
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.Map;

/** A splash ad for one placement; fetchAndShowIn always ends in onNoAD, on the main thread after it returns. */
public class SplashAD {
    private static final int NO_AD = 1;

    private final SplashADListener listener;

    /**
     * Keeps only the listener; the ids, skip view and fetch delay, which GDT uses to fetch and
     * show the ad, are ignored.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener,
            int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD, "no ad"));
            }
        });
    }

    /** Extra data of the shown ad; null, as none is ever shown. */
    public Map<String, String> getExt() {
        return null;
    }
}
