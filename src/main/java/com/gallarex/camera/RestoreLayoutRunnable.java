/*
 * Undoes the upward slide by putting the heart-rate panel back at the stored chartY and making it
 * visible; savedChartY is not touched.
 */
package com.gallarex.camera;

import android.view.View;

/**
 * 心率面板回到原位置并显示
 */
class RestoreLayoutRunnable implements Runnable {
    private final HeartRateActivity activity;

    RestoreLayoutRunnable(HeartRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.rateLayout.setY(activity.chartY);
        activity.rateLayout.setVisibility(View.VISIBLE);
    }
}
