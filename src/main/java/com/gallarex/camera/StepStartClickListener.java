/*
 * Click handler that switches its HeartRateActivity to tab 1, then starts StepStartActivity from
 * that activity.
 */
package com.gallarex.camera;

import android.content.Intent;
import android.view.View;

class StepStartClickListener implements View.OnClickListener {
    final HeartRateActivity heartRateActivity;

    StepStartClickListener(HeartRateActivity activity) {
        heartRateActivity = activity;
    }

    @Override
    public void onClick(View v) {
        heartRateActivity.switchTab(1);
        heartRateActivity.startActivity(new Intent(heartRateActivity, StepStartActivity.class));
    }
}
