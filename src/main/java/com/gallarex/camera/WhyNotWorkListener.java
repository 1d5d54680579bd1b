/*
 * Serves the cannot-measure dialog on either heart-rate screen. Exactly one of the two activity
 * fields is set, depending on which constructor was used. Only the negative answer acts, and it
 * calls that screen's feedback method.
 */
package com.gallarex.camera;

/**
 * "无法测量"对话框: 知道了只关闭, 反馈打开反馈对话框
 */
class WhyNotWorkListener implements DialogUtils.YesNoCallback {
    private HeartRateActivity activity;
    private HRStepTestActivity stepActivity;

    WhyNotWorkListener(HeartRateActivity activity) {
        this.activity = activity;
    }

    WhyNotWorkListener(HRStepTestActivity activity) {
        this.stepActivity = activity;
    }

    @Override
    public void onResult(boolean pass) {
        if (!pass) {
            if (activity != null) {
                activity.showFeedback();
            } else {
                stepActivity.showFeedbackDialog();
            }
        }
    }
}
