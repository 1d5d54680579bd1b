/*
 * Decides, for the camera permission, whether to open the camera at once, show the activity's
 * rationale dialog, or ask the system. It then turns the system's answer into an open, denied or
 * never-ask-again callback on the activity. State lives only in the calling activity and in the
 * rationale callback, which holds that activity weakly. Every private dispatcher casts to
 * HRStepTestActivity or else HeartRateActivity, so any other Activity throws ClassCastException.
 */
package com.gallarex.camera;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Camera permission flow for HeartRateActivity and HRStepTestActivity under request code 0. The
 * result must be routed back through handlePermissionResult.
 */
final class CameraPermissionHelper {
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    static void requestCameraPermission(Activity activity) {
        // Already granted: no dialog or system prompt, the camera opens straight away.
        if(PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            openCamera(activity);
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
            // The system says an explanation is due, so the activity's dialog gets a callback
            // whose proceed asks the system and whose cancel reports a denial.
            showCameraDialog(activity, new PermissionRationaleCallback(activity));
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS,0);
        }
    }

    private static final class PermissionRationaleCallback implements PermissionRequest {
        /**
         * Held weakly so a dialog still holding this callback does not keep a destroyed activity
         * alive; once cleared, proceed and cancel do nothing.
         */
        private final WeakReference<Activity> activityRef;

        private PermissionRationaleCallback(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override public void proceed() {
            final Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 0);
        }

        @Override public void cancel() {
            final Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            onCameraDenied(activity);
        }
    }

    static void handlePermissionResult(Activity activity, int requestCode, int[] results) {
        // Results for any other request code are ignored.
        if(requestCode != 0) {
            return;
        }

        // For targets below API 23 the result array is not used; the permission is checked
        // directly and its absence counts as denied.
        if(PermissionUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            onCameraDenied(activity);
            return;
        }

        if(PermissionUtils.verifyPermissions(results)) {
            openCamera(activity);
        } else {
            // Refused but a rationale may still be shown means an ordinary denial; no rationale
            // after a refusal is treated as never-ask-again.
            if(PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                onCameraDenied(activity);
            } else {
                onCameraNeverAskAgain(activity);
            }
        }
    }

    private static void openCamera(Activity a) {
        if (a instanceof HRStepTestActivity) ((HRStepTestActivity) a).openCamera(); else ((HeartRateActivity) a).openCamera();
    }

    private static void showCameraDialog(Activity a, PermissionRequest r) {
        if (a instanceof HRStepTestActivity) ((HRStepTestActivity) a).showCameraDialog(r); else ((HeartRateActivity) a).showCameraDialog(r);
    }

    private static void onCameraDenied(Activity a) {
        if (a instanceof HRStepTestActivity) ((HRStepTestActivity) a).onCameraDenied(); else ((HeartRateActivity) a).onCameraDenied();
    }

    private static void onCameraNeverAskAgain(Activity a) {
        if (a instanceof HRStepTestActivity) ((HRStepTestActivity) a).onCameraNeverAskAgain(); else ((HeartRateActivity) a).onCameraNeverAskAgain();
    }
}
