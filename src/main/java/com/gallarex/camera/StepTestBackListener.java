/*
 * Stops the running step test, reopens the step-start screen, and finishes the test screen.
 */
package com.gallarex.camera;

import android.content.Intent;
import android.view.View;

/**
 * 返回按钮点击监听器
 */
class StepTestBackListener implements View.OnClickListener {
    private final StepTestVoiceActivity activity;

    StepTestBackListener(StepTestVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopTest();
        activity.startActivity(new Intent(activity, StepStartActivity.class));
        activity.finish();
    }
}
