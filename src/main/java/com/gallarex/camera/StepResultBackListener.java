/*
 * Sends the step result screen's back button through the activity's own back handling.
 */
package com.gallarex.camera;

import android.view.View;

/**
 * 返回按钮点击监听器
 */
class StepResultBackListener implements View.OnClickListener {
    private final StepReslutActivity activity;

    StepResultBackListener(StepReslutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
