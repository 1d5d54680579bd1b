/*
 * Click handler that calls DensityUtil.showAppSettings with the activity given at construction; it
 * keeps no other state.
 */
package com.gallarex.camera;

import android.app.Activity;
import android.view.View;

/**
 * 权限提示的"设置"按钮: 打开本应用的系统设置页
 */
class PermissionSettingListener implements View.OnClickListener {
    private final Activity activity;

    PermissionSettingListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DensityUtil.showAppSettings(activity);
    }
}
