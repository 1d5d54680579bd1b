/*
 * On each tab selection, puts the baike_contents string-array entry at the selected tab's position
 * into the activity's baikeText; unselect and reselect events do nothing.
 */
package com.gallarex.camera;

import android.support.design.widget.TabLayout;

class BaikeTabListener implements TabLayout.OnTabSelectedListener {
    final HeartRateActivity activity;
    final TabLayout tabLayout;

    BaikeTabListener(HeartRateActivity activity, TabLayout tabLayout) {
        this.activity = activity;
        this.tabLayout = tabLayout;
    }

    public void onTabUnselected(TabLayout.Tab tab) {
    }

    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void onTabSelected(TabLayout.Tab tab) {
        String[] baikeContents = activity.getResources().getStringArray(R.array.baike_contents);
        // The array needs an entry for every tab position, or this lookup throws.
        int i = tabLayout.getSelectedTabPosition();
        activity.baikeText.setText(baikeContents[i]);
    }
}
