/*
 * Triggers the step-start screen's move-up animation when run, so that call can be posted with a
 * delay.
 */
package com.gallarex.camera;

/**
 * 延迟执行Runnable
 */
class StepStartRunnable implements Runnable {
    private final StepStartActivity activity;

    StepStartRunnable(StepStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startMoveUpAnimation();
    }
}
