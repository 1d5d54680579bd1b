package com.gallarex.camera;

import android.widget.FrameLayout;

/**
 * 移除视图Runnable
 */
class HeartRateRemoveViewRunnable implements Runnable {
    private final HRStepTestActivity activity;
    private final FrameLayout layout;

    HeartRateRemoveViewRunnable(HRStepTestActivity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void run() {
        // Removes the second child, so the layout must hold at least two children when this runs.
        layout.removeViewAt(1);
    }
}
