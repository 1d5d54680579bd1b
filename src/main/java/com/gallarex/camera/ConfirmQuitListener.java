/*
 * Answers the quit confirmation on the step-test heart-rate screen. On quit, the camera is
 * released before the activity finishes, so nothing is left holding it.
 */
package com.gallarex.camera;

/**
 * 退出确认对话框回调
 */
class ConfirmQuitListener implements DialogUtils.YesNoCallback {
    private final HRStepTestActivity activity;

    ConfirmQuitListener(HRStepTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean pass) {
        // "quit" is the left button (true); "continue" only closes the dialog.
        if (pass) {
            activity.releaseCamera();
            activity.finish();
        }
    }
}
