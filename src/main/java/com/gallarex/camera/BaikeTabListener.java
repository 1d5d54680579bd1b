package com.gallarex.camera;

import android.support.design.widget.TabLayout;

/**
 * Shows the baike_contents entry for the selected tab.
 */
class BaikeTabListener implements TabLayout.b_2 {
    final HeartRateActivity activity;
    final TabLayout tabLayout;

    BaikeTabListener(HeartRateActivity activity, TabLayout tabLayout) {
        this.activity = activity;
        this.tabLayout = tabLayout;
    }

    public void a(TabLayout.e tab) {
    }

    public void b(TabLayout.e tab) {
    }

    public void c(TabLayout.e tab) {
        String[] baikeContents = activity.getResources().getStringArray(R.array.baike_contents);
        int i = tabLayout.getSelectedTabPosition();
        // The array needs an entry for every tab index.
        activity.baikeText.setText(baikeContents[i]);
    }
}
