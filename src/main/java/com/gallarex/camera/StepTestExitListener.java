/*
 * Stops the running step test, goes back to the step-start screen, and finishes the test screen,
 * the same steps as the back button.
 */
package com.gallarex.camera;

import android.content.Intent;
import android.view.View;

/**
 * 退出按钮点击监听器
 */
class StepTestExitListener implements View.OnClickListener {
    private final StepTestVoiceActivity activity;

    StepTestExitListener(StepTestVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopTest();
        activity.startActivity(new Intent(activity, StepStartActivity.class));
        activity.finish();
    }
}
