/*
 * Click handler that switches its HeartRateActivity to tab 0, whatever view was clicked.
 */
package com.gallarex.camera;

import android.view.View;

class HeartRateClickListener implements View.OnClickListener {
    final HeartRateActivity heartRateActivity;

    HeartRateClickListener(HeartRateActivity activity) {
        heartRateActivity = activity;
    }

    @Override
    public void onClick(View v) {
        heartRateActivity.switchTab(0);
    }
}
