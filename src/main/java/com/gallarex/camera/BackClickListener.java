/*
 * Makes the view it is attached to act like the Back key by forwarding each click to the
 * activity's onBackPressed.
 */
package com.gallarex.camera;

import android.view.View;

class BackClickListener implements android.view.View.OnClickListener {

    final HeartRateActivity activity;

    BackClickListener(HeartRateActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.onBackPressed();
    }
}
