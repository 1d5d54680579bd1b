/*
 * Uncaught-exception handler that reduces any crash on the thread it covers to one error log entry
 * holding the full stack trace, followed by an immediate process exit.
 */
package com.gallarex.camera;

import android.util.Log;

/**
 * 崩溃处理器（用于HR测试Activity）
 */
class StepCrashExitHandler implements Thread.UncaughtExceptionHandler {
    private final HRStepTestActivity activity;

    StepCrashExitHandler(HRStepTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String trace = Log.getStackTraceString(e);
        // Logs the trace, then exits the process with status 0 without passing the exception to
        // any other handler.
        Log.e("ZCHU", trace);
        System.exit(0);
    }
}
