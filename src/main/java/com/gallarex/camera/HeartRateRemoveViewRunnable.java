/*
 * Removes the layout's second child, at index 1, when run, so the removal can be posted for later.
 */
package com.gallarex.camera;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * 移除视图Runnable
 */
class HeartRateRemoveViewRunnable implements Runnable {
    private final Activity activity;
    private final FrameLayout layout;

    HeartRateRemoveViewRunnable(Activity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void run() {
        // Needs the layout to have at least two children at run time. Index 0 is left in place.
        layout.removeViewAt(1);
    }
}
