/*
 * Catches uncaught exceptions as a last resort: logs the throwable's full stack trace at error
 * level under the tag CRASH, then ends the process with exit status 0.
 */
package com.gallarex.camera;

import android.util.Log;

class CrashExitHandler implements java.lang.Thread.UncaughtExceptionHandler {

    final HeartRateActivity activity;

    CrashExitHandler(HeartRateActivity activity) {
        this.activity = activity;
    }

    public void uncaughtException(Thread thread, Throwable throwable) {
        String stackTrace = Log.getStackTraceString(throwable);
        Log.e("CRASH", stackTrace);
        System.exit(0);
    }
}
