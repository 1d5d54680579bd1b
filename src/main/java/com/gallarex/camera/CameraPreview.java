/*
 * Shows a camera preview on a SurfaceView and feeds its frames to a supplied preview callback. The
 * camera and callback come in through the constructor. The surface callbacks then attach the
 * display, pick a preview size no larger than the surface, and start the preview, making the view
 * visible only after a successful start. A null camera or a disabled view leaves the preview
 * untouched in both callbacks.
 */
package com.gallarex.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;

        // register to get notifications about changes to the underlying surface
        holder = getHolder();
        holder.addCallback(this);
        // Push buffers are required for camera preview surfaces on older Android versions; later
        // versions set the type automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // picks the smallest supported preview size that fits into width x height
    private Camera.Size findBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size bestPreviewSize = null;

        for(Camera.Size previewSize : parameters.getSupportedPreviewSizes()) {
            // Example: supported 1280x720, 640x480 and 320x240 on an 800x600 surface; 1280x720 is
            // too wide, and 320x240 (76800) has less area than 640x480 (307200), so 320x240 wins.
            // Returns null when nothing fits.
            if(previewSize.width <= width && previewSize.height <= height &&
                    (bestPreviewSize == null || previewSize.width * previewSize.height <
                        bestPreviewSize.width * bestPreviewSize.height)) {
                bestPreviewSize = previewSize;
            }
        }

        return bestPreviewSize;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(camera == null || !isEnabled()) {
            return;
        }

        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // Reached only when every camera call above succeeded; on IOException the visibility
            // is left as it was.
            setVisibility(View.VISIBLE);
        } catch (IOException e) {
            Log.e("CameraPreview", "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * Does nothing; the preview is neither stopped nor the camera released here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    // If your preview can change or rotate, take care of those events here
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // nothing to do without a surface or a camera
        if(this.holder.getSurface() == null || !isEnabled() || camera == null) {
            return;
        }

        // stop preview before changing parameters
        try {
            // Failures while stopping are swallowed so the parameter update below still runs.
            camera.stopPreview();
        } catch (Exception e) {
            // ignore
        }

        try {
            // set preview size
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = findBestPreviewSize(width, height, parameters);
            // With no fitting size the camera keeps its current preview size.
            if(size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }

            camera.setParameters(parameters);

            // start preview with new settings
            camera.startPreview();
            camera.setPreviewDisplay(this.holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            setVisibility(View.VISIBLE);
        } catch (Exception e){
            Log.e("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }
}
