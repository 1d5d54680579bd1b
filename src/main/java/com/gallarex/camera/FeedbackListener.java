/*
 * On confirm, opens a mail app through a mailto: intent addressed to the feedback_email string
 * resource. No subject or body is set.
 */
package com.gallarex.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 反馈对话框的按钮: 给对话框里写的地址写邮件
 */
class FeedbackListener implements DialogUtils.YesCallback {
    private final Activity activity;

    FeedbackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + activity.getString(R.string.feedback_email))));
    }
}
