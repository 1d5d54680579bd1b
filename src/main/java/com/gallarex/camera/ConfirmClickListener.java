/*
 * Closes a single-button dialog and notifies its YesCallback when the confirm button is tapped.
 */
package com.gallarex.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * 确认按钮点击监听器
 */
final class ConfirmClickListener implements View.OnClickListener {
    private final Activity activity;
    private final AlertDialog dialog;
    private final DialogUtils.YesCallback callback;

    ConfirmClickListener(Activity activity, AlertDialog dialog, DialogUtils.YesCallback callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed only while the activity is alive and the dialog is showing, but
        // onConfirm runs either way.
        if (activity != null && !activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
        callback.onConfirm();
    }
}
