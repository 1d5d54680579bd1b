/*
 * Starts the demo playback on the step-start screen when the start button is clicked.
 */
package com.gallarex.camera;

import android.view.View;

/**
 * 开始按钮点击监听器
 */
class StepStartButtonListener implements View.OnClickListener {
    private final StepStartActivity activity;

    StepStartButtonListener(StepStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playDemo();
    }
}
