/*
 * Shows the guide's start button with a fade-in when the pager reaches its last page, and hides it
 * with a fade-out on any other page.
 */
package com.gallarex.camera;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 页面切换监听器
 */
class GuidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final GuideActivity activity;

    GuidePageChangeListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions start at zero. With 3 pages the last is position 2, and 2 + 1 == 3 selects the
        // show branch.
        if (position + 1 == activity.viewPager.getAdapter().getCount()) {
            // The visibility checks keep the fade from replaying when the button is already in the
            // target state.
            if (activity.startButton.getVisibility() != View.VISIBLE) {
                activity.startButton.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
                activity.startButton.startAnimation(animation);
            }
        } else {
            if (activity.startButton.getVisibility() != View.GONE) {
                activity.startButton.setVisibility(View.GONE);
                Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
                activity.startButton.startAnimation(animation);
            }
        }
    }
}
