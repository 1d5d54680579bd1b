// Stand-in for the Pangle (CSJ) ad SDK, com.bytedance.sdk.openadsdk: the ad service is not rebuilt here and its SDK
// is not served on Maven Central, so this plain stand-in, written from the app's callers, answers "no ad".
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    /** Interaction type of an ad that downloads an app. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
