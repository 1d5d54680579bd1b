/*
 * Builds two kinds of custom-layout alert dialogs, a two-button yes/no dialog and a single confirm
 * dialog, and wires their buttons to listener objects that dismiss the dialog and report to a
 * callback. Each builder shows the dialog first, then puts its own layout into the window, fills
 * in title and body, and overrides button labels only when given. The caller receives the Dialog
 * and can dismiss it later. Both kinds can also be cancelled by touching outside.
 */
package com.gallarex.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 对话框工具类
 */
public class DialogUtils {

    /**
     * 显示是/否选择对话框
     */
    public static Dialog showYesOrNoDialog(Activity activity, String title, String content,
                                         String leftButton, String rightButton, YesNoCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // Showing first lets AlertDialog set up its window, and the setContentView below then
        // replaces that content. If the activity is finishing, show is skipped.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        dialog.getWindow().setContentView(R.layout.dialog_choose_yes_or_no);
        TextView btnConfirm = (TextView) dialog.findViewById(R.id.dialog_choose_yes_or_no_btn_confirm);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.dialog_choose_yes_or_no_btn_cancel);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_choose_yes_or_no_tv_title);
        TextView txtContent = (TextView) dialog.findViewById(R.id.dialog_choose_yes_or_no_tv_content);

        txtTitle.setText(title);
        txtContent.setText(content);

        // A null or empty label keeps the button text set in the layout.
        if (!TextUtils.isEmpty(leftButton)) {
            btnConfirm.setText(leftButton);
        }
        // The confirm button's listener gets the same YesNoCallback as the cancel button, so both
        // choices come back through one callback.
        btnConfirm.setOnClickListener(new DismissDialogClickListener(activity, dialog, callback));

        if (!TextUtils.isEmpty(rightButton)) {
            btnCancel.setText(rightButton);
        }
        btnCancel.setOnClickListener(new CancelClickListener(activity, dialog, callback));

        // An outside touch cancels the dialog without going through either button listener, so the
        // YesNoCallback is not called in that case.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * 显示只能确认对话框
     */
    public static Dialog showYesDialog(Activity activity, String title, String content, YesCallback callback) {
        // Passes a null button label, so the layout's default confirm text is kept.
        return showYesDialog(activity, title, content, null, callback);
    }

    public static Dialog showYesDialog(Activity activity, String title, String content,
                                     String confirmButton, YesCallback callback) {
        // Passes a null cancel listener, so an outside touch or back press closes the dialog
        // without telling the caller.
        return showYesDialog(activity, title, content, confirmButton, callback, null);
    }

    public static Dialog showYesDialog(Activity activity, String title, String content,
                                     String confirmButton, YesCallback callback,
                                     DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        dialog.getWindow().setContentView(R.layout.dialog_choose_yes);
        TextView btnConfirm = (TextView) dialog.findViewById(R.id.dialog_choose_yes_btn_confirm);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_choose_yes_tv_title);
        TextView txtContent = (TextView) dialog.findViewById(R.id.dialog_choose_yes_tv_content);

        txtTitle.setText(title);
        txtContent.setText(content);
        if (!TextUtils.isEmpty(confirmButton)) {
            btnConfirm.setText(confirmButton);
        }
        btnConfirm.setOnClickListener(new ConfirmClickListener(activity, dialog, callback));

        dialog.setCanceledOnTouchOutside(true);
        // Fires on outside touch or back press. This is the only way the caller learns that the
        // dialog was closed without confirming.
        dialog.setOnCancelListener(onCancelListener);
        return dialog;
    }

    /**
     * Receives the yes/no choice. The cancel button always passes false.
     */
    public interface YesNoCallback {
        void onResult(boolean pass);
    }

    public interface YesCallback {
        void onConfirm();
    }
}
