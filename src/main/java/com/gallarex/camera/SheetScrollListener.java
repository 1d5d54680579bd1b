/*
 * Keeps the screen in step with the bottom sheet. While the sheet moves, the toolbar fades, the
 * tab row and banner hide, and the title shows. When it settles, the camera, chart and navigation
 * are set for the closed or opened state. Progress of exactly 0 or 100 decides whether closing
 * stops the camera and whether opening starts a new measurement.
 */
package com.gallarex.camera;

import android.support.v7.app.ActionBar;
import android.view.View;

import com.yinglan.scrolllayout.ScrollLayout;

class SheetScrollListener implements ScrollLayout.OnScrollChangedListener {
    final HeartRateActivity activity;

    SheetScrollListener(HeartRateActivity activity) {
        this.activity = activity;
    }

    /**
     * Turns f into toolbar opacity. For example, f 0.4 gives 102, so alpha is 153. Values are
     * clamped to 0..255, and negative f is ignored.
     */
    public void onScrollProgressChanged(float f) {
        if(f >= 0.0F) {
            f = f * 255F;
            if(f > 255F)
                f = 255F;
            else
            if(f < 0.0F)
                f = 0.0F;
            activity.toolbar.getBackground().setAlpha(255 - (int)f);
            activity.findViewById(R.id.function_tab).setVisibility(View.GONE);
            activity.findViewById(R.id.toolbarTitle).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.bannerContainer).setVisibility(View.GONE);
        }
    }

    public void onScrollFinished(ScrollLayout.Status status) {
        if(status.equals(ScrollLayout.Status.CLOSED)) {
            activity.arrowView.setVisibility(View.VISIBLE);
            // Progress strictly between 0 and 100 leaves the camera running; any non-zero
            // progress, 100 included, enters rate mode.
            if(activity.progressView.getProgress() == 100F || activity.progressView.getProgress() == 0.0F)
                activity.stopCamera();
            if(activity.progressView.getProgress() != 0.0F)
                activity.enterRateMode();
            ActionBar actionbar = activity.getSupportActionBar();
            // The up arrow is enabled here and disabled when the sheet opens.
            if(actionbar != null)
                actionbar.setDisplayHomeAsUpEnabled(true);
        } else
        if(status.equals(ScrollLayout.Status.OPENED)) {
            activity.findViewById(R.id.bannerContainer).setVisibility(View.VISIBLE);
            activity.checkUnlockStepTest();
            if(activity.referenceContainer.getVisibility() == View.VISIBLE)
                activity.toggleReference();
            activity.arrowView.setVisibility(View.GONE);
            if(activity.progressView.getProgress() == 100F || activity.progressView.getProgress() == 0.0F)
            {
                // isCameraPermitted gates the permission request and startMeasuring, but the chart
                // is reset in either case.
                if(activity.isCameraPermitted)
                {
                    try
                    {
                        CameraPermissionHelper.requestCameraPermission(activity);
                    }
                    catch(Exception exception)
                    {
                        CameraPermissionHelper.requestCameraPermission(activity);
                    }
                    activity.startMeasuring();
                }
                activity.heartRateChart.reset();
            }
            activity.restoreLayout();
            ActionBar actionbar1 = activity.getSupportActionBar();
            if(actionbar1 != null)
                actionbar1.setDisplayHomeAsUpEnabled(false);
        }
    }

    public void onChildScroll(int i) {
    }
}
