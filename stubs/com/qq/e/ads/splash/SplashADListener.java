// Stand-in for the Tencent YLH (GDT) ad SDK, com.qq.e: the ad service is not rebuilt here and its SDK is not served
// on Maven Central, so this plain stand-in, written from the app's callers, answers "no ad".
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();
}
