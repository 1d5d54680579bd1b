// Stand-in for the Pangle (CSJ) ad SDK, com.bytedance.sdk.openadsdk: the ad service is not rebuilt here and its SDK
// is not served on Maven Central, so this plain stand-in, written from the app's callers, answers "no ad".
package com.bytedance.sdk.openadsdk;

/** Progress of an app download started from a download-type ad. */
public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
