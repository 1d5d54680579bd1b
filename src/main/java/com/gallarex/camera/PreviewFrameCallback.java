/*
 * Drives the whole finger-on-camera measurement from the per-frame preview callback. It reads and
 * writes many HeartRateActivity fields directly, including badFrameCount, startTime, sampleCount,
 * windowSize, windowRetried, recentValues, deadline, frameTime and bpm. Each frame is scored for
 * finger coverage and plotted, counted toward a frame-rate estimate during the first
 * sampleInterval, and then fed to processSample. The deadline decides when bpm is checked and a
 * record is stored; outliers and unstable readings push it back. Resets go through startMeasuring
 * or through clearing startTime.
 */
package com.gallarex.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import com.yinglan.scrolllayout.ScrollLayout;

import common.data.local.HeartRecordStore;

/**
 * For each frame, checks finger coverage and feeds the chart. It counts frames during
 * sampleInterval, then collects samples for bpm until deadline, and finally saves a record.
 */
class PreviewFrameCallback implements android.hardware.Camera.PreviewCallback {
    final HeartRateActivity activity;

    PreviewFrameCallback(HeartRateActivity activity) {
        this.activity = activity;
    }

    public void onPreviewFrame(byte data[], Camera camera) {

        android.hardware.Camera.Size previewsize = camera.getParameters().getPreviewSize();
        // 相对于横屏的宽度
        int previewWidth = previewsize.width;
        // 相对于横屏的高度
        int previewHeight = previewsize.height;
        // The analyzer works on a copy of the preview buffer. meanGreen, meanBlue and darkCount
        // are set by this call, so they must be read right after it.
        float imgAvg = FrameAnalyzer.averageRed(data.clone(), previewHeight, previewWidth, 1);
        // The darkCount value from the same analyzer call is turned into a whole-number
        // percentage. For example, 76800 dark pixels in a 640x480 frame give 25; integer division
        // rounds down.
        float green = FrameAnalyzer.meanGreen;
        float blue = FrameAnalyzer.meanBlue;
        //黑点百分比
        int blackPercentage = (FrameAnalyzer.darkCount * 100) / (previewWidth * previewHeight);
        //添加采样点，测量开始后波形高亮
        boolean addSuccess = activity.heartRateChart.addSample(imgAvg, activity.deadline != 0L);
        Log.d("HeartRateActivity", "!!!!!!!!!!!!!!green= " + green + " blue= " + blue);
        // A good frame needs average red of at least 150 and not 255, at most 50% dark pixels, and
        // green and blue at most 60. The sixth bad frame in a row restarts measuring.
        if(imgAvg != 0.0F && imgAvg != 255F && imgAvg >= 150F && blackPercentage <= 50 && green <= 60F && blue <= 60F) {
            // A good frame clears the streak, so only consecutive bad frames count toward a reset.
            activity.badFrameCount = 0;
        } else {
            //如果超过5个采样点
            if(activity.badFrameCount >= 5) {
                // Returning here skips every later step for this frame, so progress, the deadline
                // and the bpm display are left untouched.
                activity.instructionText.setText(R.string.guide_1);
                activity.startTime = 0L;
                activity.startMeasuring();
                //重置波形缩放
                activity.heartRateChart.setScale(1);
                return;
            } else {
                activity.badFrameCount = activity.badFrameCount + 1;
            }
        }
        // When exactly one value is stored, the chart scale is set to 10; a coverage reset sets it
        // back to 1.
        if(activity.recentValues.size() == 1)
            activity.heartRateChart.setScale(10);
        // Set on the first frame that gets this far; it marks the start of the frame-counting
        // phase.
        if(activity.startTime == 0L)
            activity.startTime = System.currentTimeMillis();
        // frameTime still holds the previous frame's time here. Progress is the used share of
        // sampleInterval + measureDuration. For example, with a total of 23000 ms and 11500 ms
        // left, 100 - 11500*100/23000 = 50. The cast applies before the multiplication.
        if(activity.deadline != 0L && activity.frameTime != 0L) {
            //更新进度
            activity.progressView.setProgress(100 - (int)(activity.deadline - activity.frameTime) * 100 / (activity.sampleInterval + activity.measureDuration));
        }
        // Once progress is above 0, the scroll layout's minimum offset is set to chartHeightPx.
        if(activity.progressView.getProgress() > 0.0F)
            activity.scrollLayout.setMinOffset(activity.chartHeightPx);
        if(activity.instructionImage.getVisibility() == View.VISIBLE)
            activity.instructionImage.setVisibility(View.INVISIBLE);
        activity.instructionText.setText(R.string.guide_3);
        //收集有效数据完成，才启动数据分析
        if(System.currentTimeMillis() - activity.startTime <= activity.sampleInterval) {
            //设置监听的数据个数
            activity.sampleCount += 1;
            Log.e("HeartRateActivity", "onPreviewFrame WATCH_WINDOW_SIZE readyFrameCount" + activity.sampleCount);
        } else
        if(activity.recentValues.peekLast() == null || activity.recentValues.peekLast() != imgAvg) {
            Log.e("HeartRateActivity", "onPreviewFrame add imgAvg" + imgAvg);
            // windowSize is computed once, from the frames counted during the first
            // sampleInterval. If sampleCount is zero, windowSize stays at 0, which the check below
            // treats as too small.
            if(activity.windowSize == 0 && activity.sampleCount != 0)
            {
                // Window is about 400 ms worth of frames, kept odd. For example, 3000 ms and 90
                // frames give 33 ms per frame, then 12, then 13.
                activity.windowSize = 400/(activity.sampleInterval/activity.sampleCount);
                if(activity.windowSize % 2 == 0)//保持为奇数
                    activity.windowSize++;

                Log.e("HeartRateActivity", "WATCH_WINDOW_SIZE " + activity.windowSize);
            }
            // A window below 3 first triggers one automatic recount. A second time, the test stops
            // and explains why it cannot run.
            if(activity.windowSize < 3) {
                //判断是否需要重新测试
                if (activity.windowRetried) {
                    Log.e("HeartRateActivity", "WATCH_WINDOW_SIZE " + activity.windowSize + "已经尝试过就提示用户性能太低");
                    activity.instructionText.setText(R.string.why_not_work_desc);
                    //不能测试，停止测试并更新页面
                    activity.stopCamera();
                    activity.showWhyNotWork();
                } else {
                    Log.e("HeartRateActivity", "WATCH_WINDOW_SIZE " + activity.windowSize + "先自动重试获取新WATCH_WINDOW_SIZE");
                    // Nothing in this class clears windowRetried again, so the automatic recount
                    // happens only once.
                    activity.windowRetried = true;
                    //重置数据后尝试重新计算
                    activity.windowSize = 0;
                    // With startTime cleared, the next frame restarts the counting phase from its
                    // own time.
                    activity.startTime = 0L;
                    activity.sampleCount = 0;
                }
            } else {
                // Samples enter recentValues and processSample only here, once a window of 3 or
                // more exists.
                activity.recentValues.add(imgAvg);
                activity.processSample(imgAvg);
                if(!addSuccess) {
                    // An outlier reported by the chart pushes the deadline back 5 s.
                    activity.deadline = activity.deadline + 5000L;
                }
            }
        }
        // The tag group is shown from the first frame that gets past the coverage check.
        if(activity.tagGroup.getVisibility() == View.GONE)
            activity.tagGroup.setVisibility(View.VISIBLE);
        //更新页面数据显示
        activity.updateBpmDisplay();
        // Overwritten on every frame, so it holds the current frame time.
        activity.frameTime = System.currentTimeMillis();
        if(activity.deadline == 0L) {
            // The first counted frame sets the deadline to measureDuration + sampleInterval from
            // now.
            activity.deadline = activity.frameTime + activity.measureDuration + activity.sampleInterval;
        } else {
            if(activity.frameTime >= activity.deadline) {
                // At the deadline, a bpm outside 30..250 restarts measuring. Otherwise a record is
                // added at the head of the timeline.
                if(activity.bpm < 30 || activity.bpm > 250)
                {
                    activity.startMeasuring();
                    return;
                } else
                {
                    activity.instructionText.setText(R.string.guide_4);
                    // The tag is used only if its index is not -1 and it is checked. Otherwise the
                    // fixed unknown-state texts are stored.
                    if(activity.selectedTag != null && activity.selectedTag.index != -1 && activity.selectedTag.checked)
                    {
                        // The record is inserted into the database, and the returned object is put
                        // at position 0. This matches the newest-first order that loadRecords
                        // returns.
                        activity.timelineItems.add(0, HeartRecordStore.getInstance(activity).addRecord(activity, activity.bpm,
                                activity.selectedTag.index, activity.selectedTag.getText().toString(), activity.frameTime,
                                activity.getResources().getStringArray(R.array.tagDescriptions)[activity.selectedTag.index]));
                    } else
                    {
                        // State -1 makes HeartRecordStore choose the unknown icon.
                        activity.timelineItems.add(0, HeartRecordStore.getInstance(activity).addRecord(activity, activity.bpm,
                                -1, "状态未知", activity.frameTime, "指尖心率，得心应手"));
                    }
                    //隐藏“暂无数据”提示
                    activity.findViewById(R.id.textViewDataEmpty).setVisibility(View.GONE);
                    activity.timelineAdapter.notifyDataSetChanged();
                    // Clearing startTime lets a following measurement start its counting phase
                    // afresh.
                    activity.startTime = 0L;
                    // If the panel is open it is closed; the camera is stopped here only when the
                    // panel is already closed.
                    if(activity.scrollLayout.getCurrentStatus() != ScrollLayout.Status.CLOSED)
                        activity.scrollLayout.scrollToClose();
                    else
                        activity.stopCamera();
                    return;
                }
            }
            // Only within the last 500 ms before the deadline can an unstable rate add another 5
            // s.
            if(activity.deadline - activity.frameTime <= 0L || activity.deadline - activity.frameTime >= 500L)
                return;
            // Reached only while 0 < remaining < 500 ms. For example, with 300 ms left and an
            // unstable rate, the deadline moves to 5300 ms from now.
            if(!activity.isStableHeartRate())
                activity.deadline = activity.deadline + 5000L;
        }
    }
}
