/*
 * Moves the guide's pager to the page at index 1 when the attached view is clicked.
 */
package com.gallarex.camera;

import android.view.View;

/**
 * 引导页面1按钮点击监听器
 */
class GuidePageOneListener implements View.OnClickListener {
    private final GuideActivity activity;

    GuidePageOneListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(1);
    }
}
