/*
 * Opens the voice-guided step test and closes the start screen when clicked.
 */
package com.gallarex.camera;

import android.content.Intent;
import android.view.View;

/**
 * 测试按钮点击监听器
 */
class StepStartTestListener implements View.OnClickListener {
    private final StepStartActivity activity;

    StepStartTestListener(StepStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until textViewShow is visible, so the test can only begin after that
        // view has been revealed.
        if (activity.findViewById(R.id.textViewShow).getVisibility() == View.VISIBLE) {
            activity.startActivity(new Intent(activity, StepTestVoiceActivity.class));
            activity.finish();
        }
    }
}
