/*
 * Runnable that clears the static splash-showing flag and finishes the given splash activity.
 */
package com.gallarex.camera;

class SplashTimeoutTask implements Runnable {
    final SplashActivity splashActivity;

    SplashTimeoutTask(SplashActivity activity) {
        splashActivity = activity;
    }

    @Override
    public void run() {
        SplashActivity.splashShowing = false;
        splashActivity.finish();
    }
}
