/*
 * Routes the heart-rate screen's back button to the activity's own back handling, so it behaves
 * the same as the system back key.
 */
package com.gallarex.camera;

import android.view.View;

/**
 * 返回按钮点击监听器
 */
class HeartRateBackListener implements View.OnClickListener {
    private final HRStepTestActivity activity;

    HeartRateBackListener(HRStepTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
