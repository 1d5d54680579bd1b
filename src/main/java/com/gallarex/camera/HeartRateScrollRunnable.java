package com.gallarex.camera;

/**
 * 滚动动画Runnable
 */
class HeartRateScrollRunnable implements Runnable {
    private final HRStepTestActivity activity;

    HeartRateScrollRunnable(HRStepTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // savedChartY holds the current Y and is changed in place. Each step moves up 20 px,
        // every 10 ms, until reaching the toolbar height.
        activity.savedChartY -= 20;
        if (activity.savedChartY > activity.toolbar.getHeight()) {
            activity.rateLayout.setY(activity.savedChartY);
            activity.rateLayout.postDelayed(activity.delayedTask, 10);
        } else {
            activity.rateLayout.setY(activity.toolbar.getHeight());
        }
    }
}
