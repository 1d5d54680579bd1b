/*
 * Moves the guide's pager to the page at index 2 when the attached view is clicked.
 */
package com.gallarex.camera;

import android.view.View;

/**
 * 引导页面2按钮点击监听器
 */
class GuidePageTwoListener implements View.OnClickListener {
    private final GuideActivity activity;

    GuidePageTwoListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(2);
    }
}
