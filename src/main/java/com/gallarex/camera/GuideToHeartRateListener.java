/*
 * Leaves the guide for the heart-rate screen when clicked.
 */
package com.gallarex.camera;

import android.content.Intent;
import android.view.View;

/**
 * 引导页跳转心率测试按钮点击监听器
 */
class GuideToHeartRateListener implements View.OnClickListener {
    private final GuideActivity activity;

    GuideToHeartRateListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HeartRateActivity.class));
        // Finishing the guide drops it from the back stack, so back from the heart-rate screen
        // does not return to it.
        activity.finish();
    }
}
