/*
 * When a finger lifts off the watched view, closes the bottom sheet unless it is already closed,
 * and toggles the reference panel if it is showing.
 */
package com.gallarex.camera;

import android.view.MotionEvent;
import android.view.View;

import com.yinglan.scrolllayout.ScrollLayout;

class CollapseOnTouchListener implements android.view.View.OnTouchListener {

    final HeartRateActivity activity;

    CollapseOnTouchListener(HeartRateActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Runs once per lift, not on every move.
        if(motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            if(activity.scrollLayout.getCurrentStatus() != ScrollLayout.Status.CLOSED)
                activity.scrollLayout.scrollToClose();
            if(activity.referenceContainer.getVisibility() == View.VISIBLE)
                activity.toggleReference();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
