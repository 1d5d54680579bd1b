package com.gallarex.camera;

import android.app.Activity;
import android.view.View;

/**
 * 帮助按钮点击监听器
 */
class HeartRateStartListener implements View.OnClickListener {
    private final Activity activity;

    HeartRateStartListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Shows help; it does not start a measurement.
        DensityUtil.showHelp(activity);
    }
}
