/*
 * Moves the guide's pager back to the first page, index 0, when the attached view is clicked.
 */
package com.gallarex.camera;

import android.view.View;

/**
 * 引导页面0按钮点击监听器
 */
class GuidePageZeroListener implements View.OnClickListener {
    private final GuideActivity activity;

    GuidePageZeroListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(0);
    }
}
