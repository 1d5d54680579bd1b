/*
 * Runs the camera step test one preview frame at a time. Each frame becomes a mean red value plus
 * green, blue and dark-pixel figures; it is drawn on the chart and, if it passes the brightness
 * and colour checks, handed to the activity's beat detection. The first frame fixes sampleTime,
 * and frames within calibrationLength only measure the frame rate, from which an odd windowSize is
 * derived once. At each phaseLength boundary, the heart rate, or 0 for a phase without beats, goes
 * into pulseValues, and the per-phase detector state is cleared. All state lives in fields of the
 * activity, read and written here directly.
 */
package com.gallarex.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 预览回调
 */
class HeartRatePreviewCallback implements Camera.PreviewCallback {
    private static final String TAG = "HeartRateActivity";

    private final HRStepTestActivity activity;

    HeartRatePreviewCallback(HRStepTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        int previewHeight = size.height;
        int previewWidth = size.width;
        // A copy of the frame buffer is passed, so the analysis cannot change the array the camera
        // handed in.
        float imgAvg = FrameAnalyzer.averageRed(data.clone(), previewHeight, previewWidth, 1);
        float green = FrameAnalyzer.meanGreen;
        float blue = FrameAnalyzer.meanBlue;
        // Integer percentage of pixels counted dark. Example: a 640x480 preview has 307200 pixels,
        // so 153600 dark pixels give 50, which still passes the check below.
        int blackPercent = FrameAnalyzer.darkCount * 100 / (previewHeight * previewWidth);
        
        // Highlight follows heartRateGroup's visibility; the chart clears its series and changes
        // colour when this turns true.
        activity.heartRateChart.addSample(imgAvg, activity.heartRateGroup.getVisibility() == View.VISIBLE);
        Log.d(TAG, "!!!!!!!!!!!!!!green= " + green + " blue= " + blue);
        activity.frameTime = System.currentTimeMillis();
        
        if (activity.sampleTime == 0) {
            activity.sampleTime = activity.frameTime;
            // This branch also runs after a window retry, since the retry sets sampleTime back to
            // 0.
            activity.startPhaseAnimation(0);
            Log.d(TAG, "!!!!!!!!!!!!!!ccccstartReadyTime= " + activity.sampleTime);
        }
        
        if (activity.nextPhaseTime == 0) {
            // nextPhaseTime marks the first phase boundary, one phaseLength after sampleTime.
            activity.nextPhaseTime = activity.sampleTime + activity.phaseLength;
        }
        
        // Frames inside calibrationLength are only counted, to measure the frame rate.
        if (activity.frameTime - activity.sampleTime <= activity.calibrationLength) {
            activity.frameCount++;
            Log.e(TAG, "onPreviewFrame WATCH_WINDOW_SIZE readyFrameCount" + activity.frameCount);
        } else {
            if (activity.windowSize == 0 && activity.frameCount != 0) {
                // Integer division. Example: calibrationLength 2000 and 100 frames give 20 ms per
                // frame, so 400/20 = 20, which is bumped to 21. The size is always odd.
                activity.windowSize = 400 / (activity.calibrationLength / activity.frameCount);
                if (activity.windowSize % 2 == 0) {
                    activity.windowSize++;
                }
                Log.e(TAG, "WATCH_WINDOW_SIZE " + activity.windowSize);
            }
            
            // This also catches windowSize left at 0 because no frame was counted during
            // calibration.
            if (activity.windowSize < 3) {
                // windowRetried marks that one recalibration has already been tried. A second result
                // below 3 gives up.
                if (activity.windowRetried) {
                    Log.e(TAG, "WATCH_WINDOW_SIZE " + activity.windowSize + "已经尝试过就提示用户性能太低");
                    activity.releaseCamera();
                    activity.showWhyNotWorkDialog();
                    activity.instructionText.setText(R.string.why_not_work_desc);
                    // The rest of the frame would overwrite the text with guide_3.
                    return;
                } else {
                    Log.e(TAG, "WATCH_WINDOW_SIZE " + activity.windowSize + "先自动重试获取新WATCH_WINDOW_SIZE");
                    activity.windowRetried = true;
                    activity.windowSize = 0;
                    activity.sampleTime = 0;
                    activity.frameCount = 0;
                    // The phases start over from the next frame, which sets both times again.
                    activity.nextPhaseTime = 0;
                    return;
                }
            }
        }
        
        // Bad frames are counted in badFrameCount, which a good frame resets. The first five
        // consecutive bad frames still pass; from the sixth on, the guide shows and the frame is
        // dropped.
        if (imgAvg == 0 || imgAvg == 255 || imgAvg < 150 || blackPercent > 50 || green > 60 || blue > 60) {
            if (activity.badFrameCount >= 5) {
                if (activity.instructionLayout.getVisibility() != View.VISIBLE) {
                    activity.instructionText.setText(R.string.guide_1);
                    ((TextView) activity.findViewById(R.id.step_test_tip)).setText(R.string.step_test_attention);
                    activity.findViewById(R.id.step_test_tip).setBackgroundResource(R.drawable.step_test_tip_red);
                    activity.instructionLayout.setVisibility(View.VISIBLE);
                    activity.heartRateGroup.setVisibility(View.GONE);
                }
                return;
            } else {
                activity.badFrameCount++;
            }
        } else {
            activity.badFrameCount = 0;
        }
        
        // Runs on every frame while exactly one sample is held, including after each clear at a
        // phase boundary.
        if (activity.sampleValues.size() == 1) {
            activity.heartRateChart.setScale(10);
        }
        
        if (activity.nextPhaseTime != 0 && activity.frameTime != 0) {
            // Percent of totalTestLength elapsed since sampleTime. Example: 30000 ms of 120000
            // gives 25.
            activity.progressBar.setProgress((activity.frameTime - activity.sampleTime) * 100f / activity.totalTestLength);
        }
        
        if (activity.instructionLayout.getVisibility() == View.VISIBLE) {
            activity.instructionLayout.setVisibility(View.INVISIBLE);
            // The tip depends on elapsed time. Example: with phaseLength 10000 ms, recovering 25 s
            // in shows the phase-one tip, and recovering 35 s in shows the phase-two tip.
            if (activity.frameTime - activity.sampleTime < activity.phaseLength * 3) {
                ((TextView) activity.findViewById(R.id.step_test_tip)).setText(R.string.step_test_phase1);
                activity.findViewById(R.id.step_test_tip).setBackgroundResource(R.drawable.step_test_tip_yellow);
            } else {
                activity.findViewById(R.id.step_test_tip).setBackgroundResource(R.drawable.step_test_tip_green);
                ((TextView) activity.findViewById(R.id.step_test_tip)).setText(R.string.step_test_phase2);
            }
        }
        
        activity.instructionText.setText(R.string.guide_3);
        if (activity.frameTime - activity.sampleTime > activity.calibrationLength) {
            // A value equal to the last stored sample is skipped; peekLast's Float is unboxed for
            // a numeric comparison with imgAvg.
            if (activity.sampleValues.peekLast() == null || activity.sampleValues.peekLast() != imgAvg) {
                Log.e(TAG, "onPreviewFrame add imgAvg" + imgAvg);
                if (activity.windowSize >= 3) {
                    activity.sampleValues.add(imgAvg);
                    activity.processSample(imgAvg);
                }
            }
        }
        
        if (activity.heartRateGroup.getVisibility() == View.GONE) {
            activity.heartRateGroup.setVisibility(View.VISIBLE);
        }
        
        activity.updateHeartRateDisplay();
        // Read again after the UI work so the boundary test below uses the latest time.
        activity.frameTime = System.currentTimeMillis();
        
        if (activity.frameTime >= activity.nextPhaseTime) {
            // currentPhase grows only when a phase ends with no beats; once it exceeds 2 the
            // camera is released and the failure dialog shown, while the rest of this block still
            // runs.
            if (activity.beatCountInWindow > 0) {
                activity.pulseValues.add(activity.heartRate);
            } else {
                activity.currentPhase++;
                activity.pulseValues.add(0);
            }
            
            if (activity.currentPhase > 2) {
                activity.releaseCamera();
                activity.showFailDialog();
            }
            
            activity.updatePhase((int) (activity.frameTime - activity.sampleTime), activity.heartRate);
            // Adding phaseLength keeps boundaries on a fixed grid from sampleTime. Example:
            // sampleTime 0, phaseLength 10000 and a frame at 10040 set the next boundary to 20000,
            // not 20040.
            activity.nextPhaseTime += activity.phaseLength;
            
            // 重置测试状态
            activity.maxValue = 0;
            activity.minValue = 0;
            activity.maxIndex = 0;
            activity.minIndex = 0;
            activity.windowStart = 0;
            activity.pendingSamples = 0;
            activity.lastPeakTime = 0;
            activity.minTimestamp = 0;
            activity.intervalsByBucket = new HashMap<>();
            activity.bestBucket = -1;
            activity.peakIndex = -1;
            activity.peakMaxIndex = -1;
            activity.validBeatCount = 0;
            activity.beatCountInWindow = 0;
            activity.phaseOneDone = false;
            activity.phaseTwoDone = false;
            // targetRate returns to baseRate and sampleValues is emptied, so each phase's
            // detection starts without earlier samples.
            activity.targetRate = activity.baseRate;
            activity.sampleValues.clear();
        }
    }
}
