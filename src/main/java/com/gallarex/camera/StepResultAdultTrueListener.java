/*
 * Hides the type guide, records that the user is an adult, then refreshes the profile state.
 */
package com.gallarex.camera;

import android.view.View;

/**
 * 成年-是 选项点击监听器
 */
class StepResultAdultTrueListener implements View.OnClickListener {
    private final StepReslutActivity activity;

    StepResultAdultTrueListener(StepReslutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.result_type_guide).setVisibility(View.GONE);
        activity.isAdult = true;
        // Runs after the flag is set, so the refresh sees the new choice.
        activity.updateProfileState();
    }
}
