/*
 * Click handler that closes a dialog and reports a positive answer to a YesNoCallback.
 */
package com.gallarex.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.gallarex.camera.DialogUtils.YesNoCallback;

final class DismissDialogClickListener implements View.OnClickListener {
    final Activity activity;
    final AlertDialog dialog;
    final YesNoCallback callback;

    DismissDialogClickListener(Activity activity, AlertDialog dialog, YesNoCallback callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Dismisses only while the activity is alive and the dialog is open; the callback still
        // gets true either way.
        if(activity != null && !activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
        callback.onResult(true);
    }
}
