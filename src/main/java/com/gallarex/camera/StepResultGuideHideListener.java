/*
 * Hides the result type guide when clicked, without changing the isMan or isAdult choices.
 */
package com.gallarex.camera;

import android.view.View;

/**
 * 引导页面隐藏监听器
 */
class StepResultGuideHideListener implements View.OnClickListener {
    private final StepReslutActivity activity;

    StepResultGuideHideListener(StepReslutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.result_type_guide).setVisibility(View.GONE);
    }
}
