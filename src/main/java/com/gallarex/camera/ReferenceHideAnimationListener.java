/*
 * Removes the reference panel from the layout when the animation ends, using GONE so it no longer
 * takes space; start and repeat events are ignored.
 */
package com.gallarex.camera;

import android.view.View;
import android.view.animation.Animation;

class ReferenceHideAnimationListener implements android.view.animation.Animation.AnimationListener {

    final HeartRateActivity activity;

    ReferenceHideAnimationListener(HeartRateActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {
        activity.referenceContainer.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
