/*
 * Converts dp to pixels using the current display metrics and supplies two helpers for the
 * camera-permission flow. One is a rationale dialog whose buttons resolve a PermissionsDispatcher
 * request, and the other opens this app's system settings page.
 */
package com.gallarex.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;

import permissions.dispatcher.PermissionRequest;

/**
 * 尺寸与权限提示工具类
 */
public class DensityUtil {

    /**
     * For example, 16 dp on a display with density 2.0 gives 32.0 px; the result is a float and is
     * not rounded.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 允许按钮调用 proceed(), 拒绝按钮调用 cancel()
     */
    public static Dialog createPermissionDialog(Activity activity, int titleRes, int messageRes, PermissionRequest request) {
        // One listener serves both buttons and tells them apart by the button constant it
        // receives.
        PermissionDialogListener listener = new PermissionDialogListener(request);
        return new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.permission_allow, listener)
                .setNegativeButton(R.string.permission_deny, listener)
                .create();
    }

    /**
     * 打开本应用的系统设置页, 在那里可以允许相机权限
     */
    public static void showAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme tells the settings screen which app's details page to show.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    private static final class PermissionDialogListener implements DialogInterface.OnClickListener {
        private final PermissionRequest request;

        PermissionDialogListener(PermissionRequest request) {
            this.request = request;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any button other than the positive one cancels the request.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                request.proceed();
            } else {
                request.cancel();
            }
        }
    }
}
