/*
 * Shows a short toast for a string resource id from any context.
 */
package com.gallarex.camera;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
class ToastHelper {
    static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
