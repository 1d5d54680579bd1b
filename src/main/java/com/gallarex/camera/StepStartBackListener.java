/*
 * Sends the step-start screen's back button through the activity's own back handling.
 */
package com.gallarex.camera;

import android.view.View;

/**
 * 返回按钮点击监听器
 */
class StepStartBackListener implements View.OnClickListener {
    private final StepStartActivity activity;

    StepStartBackListener(StepStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
