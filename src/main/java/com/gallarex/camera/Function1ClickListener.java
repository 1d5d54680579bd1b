/*
 * Moves from the step-test screen to heart-rate measurement: tab 0 is selected first, then the
 * camera is released, the heart-rate screen is started and the step-test screen finishes.
 */
package com.gallarex.camera;

import android.content.Intent;
import android.view.View;

/**
 * 切换到心率测量的点击监听器
 */
class Function1ClickListener implements View.OnClickListener {
    private final HRStepTestActivity activity;

    Function1ClickListener(HRStepTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.switchTab(0);
        // The camera is freed first so the heart-rate screen can open it.
        activity.releaseCamera();
        activity.startActivity(new Intent(activity, HeartRateActivity.class));
        activity.finish();
    }
}
