/*
 * Handles the single button of the failed-test dialog by leaving the step-test heart-rate screen
 * for StepStartActivity. Finishing removes the failed screen from the back stack.
 */
package com.gallarex.camera;

import android.content.Intent;

/**
 * 测试失败对话框回调
 */
class FailDialogListener implements DialogUtils.YesCallback {
    private final HRStepTestActivity activity;

    FailDialogListener(HRStepTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // The step test starts over from its instruction screen.
        activity.startActivity(new Intent(activity, StepStartActivity.class));
        activity.finish();
    }
}
