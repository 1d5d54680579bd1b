/*
 * Calls the step-start screen's showStartState once an animation ends. Start and repeat events do
 * nothing.
 */
package com.gallarex.camera;

import android.view.animation.Animation;

/**
 * 动画监听器
 */
class StepStartAnimationListener implements Animation.AnimationListener {
    private final StepStartActivity activity;

    StepStartAnimationListener(StepStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {
        activity.showStartState();
    }
}
