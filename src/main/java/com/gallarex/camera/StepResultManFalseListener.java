/*
 * Hides the type guide, records that the user is not male, then refreshes the profile state.
 */
package com.gallarex.camera;

import android.view.View;

/**
 * 男性-否 选项点击监听器
 */
class StepResultManFalseListener implements View.OnClickListener {
    private final StepReslutActivity activity;

    StepResultManFalseListener(StepReslutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.result_type_guide).setVisibility(View.GONE);
        activity.isMan = false;
        // Runs after the flag is set, so the refresh sees the new choice.
        activity.updateProfileState();
    }
}
