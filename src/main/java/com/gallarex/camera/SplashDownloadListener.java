/*
 * Reports an app download started from the splash ad as messages, reaching the splash activity
 * through the load listener's field. Active, pause and failure events log messages. Finish, idle
 * and install events are ignored.
 */
package com.gallarex.camera;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

/**
 * 应用下载监听器
 */
class SplashDownloadListener implements TTAppDownloadListener {
    final SplashAdLoadListener splashLoadListener;
    /**
     * Set on the first active event, so the "downloading" message appears once per listener even
     * though onDownloadActive repeats as bytes arrive.
     */
    boolean downloadStarted;

    SplashDownloadListener(SplashAdLoadListener splashLoadListener) {
        this.splashLoadListener = splashLoadListener;
        this.downloadStarted = false;
    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        if (!downloadStarted) {
            splashLoadListener.splashActivity.logMessage("下载中...");
            downloadStarted = true;
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
        // Unlike the active message, pause and failure messages are logged every time they occur.
        splashLoadListener.splashActivity.logMessage("下载暂停...");
    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        splashLoadListener.splashActivity.logMessage("下载失败...");
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {}

    @Override
    public void onIdle() {}

    @Override
    public void onInstalled(String fileName, String appName) {}
}
