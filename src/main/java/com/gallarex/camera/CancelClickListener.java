/*
 * Closes a yes/no dialog and reports the "no" choice to its YesNoCallback when the cancel button
 * is tapped.
 */
package com.gallarex.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * 取消按钮点击监听器
 */
final class CancelClickListener implements View.OnClickListener {
    private final Activity activity;
    private final AlertDialog dialog;
    private final DialogUtils.YesNoCallback callback;

    CancelClickListener(Activity activity, AlertDialog dialog, DialogUtils.YesNoCallback callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed only while the activity is alive and the dialog is showing, but
        // the callback below runs either way, so the caller always gets false.
        if (activity != null && !activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
        callback.onResult(false);
    }
}
