package com.gallarex.camera;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for HeartRateActivity under request code 0. The result must be routed
 * back through handlePermissionResult.
 */
final class CameraPermissionHelper {
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    static void requestCameraPermission(HeartRateActivity activity) {
        if(PermissionUtils.hasSelfPermissions((Context) activity, CAMERA_PERMISSIONS)) {
            activity.openCamera();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            activity.showCameraDialog(new PermissionRationaleCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS,0);
        }
    }

    private static final class PermissionRationaleCallback implements PermissionRequest {
        /**
         * Weak reference so a pending dialog does not keep a destroyed activity alive; proceed and
         * cancel then do nothing.
         */
        private final WeakReference<HeartRateActivity> activityRef;

        private PermissionRationaleCallback(HeartRateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override public void proceed() {
            final HeartRateActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 0);
        }

        @Override public void cancel() {
            final HeartRateActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onCameraDenied();
        }
    }

    static void handlePermissionResult(HeartRateActivity activity, int requestCode, int[] results) {
        // Only request code 0 belongs to this flow.
        if(requestCode != 0) {
            return;
        }

        // Below target SDK M, the outcome is decided from the actual granted state rather than
        // from the results array.
        if(PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions((Context)activity, CAMERA_PERMISSIONS)) {
            activity.onCameraDenied();
            return;
        }

        if(PermissionUtils.verifyPermissions(results)) {
            activity.openCamera();
        } else {
            // No rationale after a denial means the user chose "never ask again".
            if(PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                activity.onCameraDenied();
            } else {
                activity.onCameraNeverAskAgain();
            }
        }
    }
}
