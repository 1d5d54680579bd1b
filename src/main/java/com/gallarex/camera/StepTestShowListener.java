/*
 * Lets the user leave the voice-guided test to watch the demo. The flag is set before the start
 * screen opens, then the running test is stopped and this screen finishes.
 */
package com.gallarex.camera;

import android.content.Intent;
import android.view.View;

/**
 * 观看演示点击监听器
 */
class StepTestShowListener implements View.OnClickListener {
    private final StepTestVoiceActivity activity;

    StepTestShowListener(StepTestVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // StepStartActivity plays the demo once for this request.
        StepStartActivity.showDemo = true;
        activity.stopTest();
        activity.startActivity(new Intent(activity, StepStartActivity.class));
        activity.finish();
    }
}
