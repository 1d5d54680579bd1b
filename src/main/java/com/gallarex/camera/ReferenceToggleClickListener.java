/*
 * Toggles the activity's reference panel each time the view this listener is attached to is
 * tapped.
 */
package com.gallarex.camera;

import android.view.View;

class ReferenceToggleClickListener implements android.view.View.OnClickListener {

    final HeartRateActivity activity;

    ReferenceToggleClickListener(HeartRateActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.toggleReference();
    }
}
