/*
 * Answers the rating dialog. A positive answer opens this app's store page through the market:
 * scheme and shows a toast if no app can handle it. A negative answer opens the activity's
 * feedback dialog.
 */
package com.gallarex.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 评价对话框: 好评打开应用商店, 差评打开反馈
 */
class RateClickListener implements DialogUtils.YesNoCallback {
    private final HeartRateActivity activity;

    RateClickListener(HeartRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean pass) {
        if (pass) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(activity, "请先安装任何一款应用商店", Toast.LENGTH_SHORT).show();
            }
        } else {
            activity.showFeedback();
        }
    }
}
