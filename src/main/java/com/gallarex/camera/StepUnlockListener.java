/*
 * On the try-now answer, opens the step-test start screen on top of the heart-rate screen, which
 * keeps running. The other answer does nothing here.
 */
package com.gallarex.camera;

import android.content.Intent;

/**
 * 解锁"测体质"对话框: 马上试试打开测步页, 知道了只关闭
 */
class StepUnlockListener implements DialogUtils.YesNoCallback {
    private final HeartRateActivity activity;

    StepUnlockListener(HeartRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean pass) {
        if (pass) {
            activity.startActivity(new Intent(activity, StepStartActivity.class));
        }
    }
}
