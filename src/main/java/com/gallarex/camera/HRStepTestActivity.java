/*
 * Runs a heart-rate step test in three stages, using the camera with its torch on. onResume calls
 * CameraPermissionHelper.requestCameraPermission and resets all measurement state. onPause
 * releases the wake lock and the camera, which sets permissionPending so that the next resume
 * starts over. processSample reads the newest value at the end of sampleValues and finds beats in
 * a sliding window whose middle must hold the lowest value. It sorts beat intervals into 100 ms
 * buckets and derives heartRate from the fullest bucket and its connected neighbours. updatePhase
 * checks elapsed time against three checkpoints, shows each stage result, and after the last one
 * opens StepReslutActivity with a score computed from pulseValues.
 */
package com.gallarex.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beiing.flikerprogressbar.FlikerProgressBar;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import permissions.dispatcher.PermissionRequest;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Serves as the click listener only for the start button; the other views get their own listener
 * objects.
 */
public class HRStepTestActivity extends AppCompatActivity implements View.OnClickListener {
    private static String[] requiredPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    Toolbar toolbar;

    HeartRateChart heartRateChart;

    private Button startButton;

    /**
     * Holds samples in arrival order. windowStart, minIndex, maxIndex, peakIndex and peakMaxIndex
     * are all positions in this list, and resetMeasurement empties it.
     */
    LinkedList<Float> sampleValues = new LinkedList<>();

    private Snackbar permissionSnackbar;
    FrameLayout instructionLayout;
    TextView instructionText;

    private TickerView primaryTicker;

    private TickerView secondaryTicker;

    FlikerProgressBar progressBar;
    RelativeLayout rateLayout;
    LinearLayout heartRateGroup;
    long nextPhaseTime = 0;
    private MediaPlayer voicePlayer;

    private Camera camera = null;
    PowerManager.WakeLock wakeLock = null;

    /**
     * True while the camera still has to be set up on the next onResume. releaseCamera sets it;
     * onCameraNeverAskAgain clears it, so later resumes neither ask again nor reset the
     * measurement.
     */
    private boolean permissionPending = true;
    /**
     * showResult reads indexes 2, 4 and 6, so this list needs at least seven values by the last
     * checkpoint; resetMeasurement empties it.
     */
    ArrayList<Integer> pulseValues;

    long sampleTime = 0;

    long frameTime = 0;

    // 阶段时间单位（毫秒），三次心率分别在它的3、5、7倍时结束
    int phaseLength = 30000;

    // 整个测试的时间（毫秒）
    int totalTestLength = 210000;

    int calibrationLength = 2000;

    // 识别窗口，比较窗口里的低谷和高峰是否构成一次心跳
    int frameCount = 0;
    /**
     * Window length in samples. resetMeasurement sets it to 0, and since pendingSamples is at
     * least 1 after its increment, the window never slides while it stays 0.
     */
    int windowSize = 0;
    boolean windowRetried = false;

    // 波形的高度
    private int chartHeightPx = 0;

    int badFrameCount = 5;
    int currentPhase = 0;
    private Camera.Parameters cameraParameters;

    private Camera.PreviewCallback previewCallback = new HeartRatePreviewCallback(this);

    /**
     * Highest and lowest value in the current window, with their positions in sampleValues; a
     * minValue of 0 marks that no sample has been taken since the reset.
     */
    float maxValue = 0;
    float minValue = 0;

    int maxIndex = 0;
    int minIndex = 0;

    // 用于维护心率窗口的索引
    int windowStart = 0;
    /**
     * Counts the samples in the current window; the slide at the end of processSample keeps it
     * from passing windowSize.
     */
    int pendingSamples = 0;
    // 上一次识别到心跳的时间
    long lastPeakTime = 0;
    /**
     * Wall-clock time at which the current window minimum was recorded; a beat counts only if this
     * is later than lastPeakTime.
     */
    long minTimestamp = 0;

    // 上次识别到心跳时低谷的索引
    int peakIndex = -1;
    // 上次识别到心跳时高峰的索引
    int peakMaxIndex = -1;
    // 有效心跳的数目
    int validBeatCount = 0;
    // 标识已经记录了几个心跳
    int beatCountInWindow = 0;

    /**
     * Stays -1 until the first bucketed beat; updateHeartRateDisplay shows ## while it is not
     * positive.
     */
    int heartRate = -1;

    // 以100毫秒为间距，分区保存各个心跳的间隔时间，interval分别为300~399, 400~499毫秒等,300毫秒对应200次每分钟心率
    Map<Integer, ArrayList<BeatSample>> intervalsByBucket;
    // 存放心跳数目最多的一个
    int bestBucket = -1;
    boolean phaseOneDone = false;
    boolean phaseTwoDone = false;

    /**
     * targetRate is put back to baseRate by every resetMeasurement.
     */
    final int baseRate = 75;
    int targetRate = 75;
    private boolean whyDialogShown = false;
    private float thresholdValue = 0.0F;
    float savedChartY = 0;
    Animation handAnimation;
    Animation fingerTipAnimation;
    Animation fingerTipAnimSet;
    Animation rotateAnimation;
    Runnable delayedTask = new HeartRateScrollRunnable(this);

    @Override
    public void onBackPressed() {
        // Back asks for confirmation in a dialog instead of closing at once.
        confirmQuit();
    }

    @Override
    public void onClick(View v) {
        // The start button restarts the measurement state only; the camera is left as it is.
        if (v.getId() == R.id.btn_action_start) {
            resetMeasurement();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //检测错误日志的收集
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        // Set before super.onCreate, so crashes during the rest of the setup also reach
        // StepCrashExitHandler.
        Thread.setDefaultUncaughtExceptionHandler(new StepCrashExitHandler(this));

        super.onCreate(savedInstanceState);
        // The prompt plays as soon as the activity is created; the player is kept until onDestroy
        // releases it.
        voicePlayer = loadAudio("voice_next_step.mp3");
        voicePlayer.start();
        Log.e("HeartRateActivity", "onCreate");
        SharedPreferences preferences = getSharedPreferences("User", Context.MODE_PRIVATE);
        boolean isGuide = preferences.getBoolean("isGuide1.0", false);
        if (!isGuide) {
            // commit writes the flag synchronously, so the guide opens only while the flag is
            // still unset.
            preferences.edit().putBoolean("isGuide1.0", true).commit();

            Intent intent = new Intent(HRStepTestActivity.this, GuideActivity.class);
            startActivity(intent);
            // finish does not end this method, so the layout and views below are still set up for
            // this instance.
            this.finish();
        }

        setContentView(R.layout.activity_hr_steptest);
        pulseValues = new ArrayList<>();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A full wake lock keeps the screen on; it is acquired on every onResume and released on every
        // onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        // Converts 270 dp to pixels for the waveform height.
        chartHeightPx = (int) DensityUtil.dpToPx(this, 270.0F);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        heartRateChart = (HeartRateChart) findViewById(R.id.heart_rate_chart);
        startButton = (Button) findViewById(R.id.btn_action_start);
        startButton.setOnClickListener(this);

        instructionLayout = (FrameLayout) findViewById(R.id.imageViewIns);
        instructionText = (TextView) findViewById(R.id.textViewIns);
        primaryTicker = (TickerView) findViewById(R.id.tickerView);
        // Both tickers roll through digits only.
        primaryTicker.setCharacterList(TickerUtils.getDefaultNumberList());
        secondaryTicker = (TickerView) findViewById(R.id.tickerView2);
        secondaryTicker.setCharacterList(TickerUtils.getDefaultNumberList());
        heartRateGroup = (LinearLayout) findViewById(R.id.hr_group);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationOnClickListener(new HeartRateBackListener(this));
        progressBar = (FlikerProgressBar) findViewById(R.id.progressBar);
        rateLayout = (RelativeLayout) findViewById(R.id.rl_show_rate);

        // Highlights function2 as the current tab; see switchTab.
        switchTab(1);
        findViewById(R.id.function1).setOnClickListener(new Function1ClickListener(this));
        startFingerTipAnimations();

        TextView tipText = (TextView) findViewById(R.id.step_test_tip);
        setMarqueeText(tipText);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the prompt player created in onCreate.
        voicePlayer.release();
    }


    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            // Overflow menus are MenuBuilder instances whose non-public setOptionalIconsVisible
            // makes item icons show; it is called by reflection, and any failure is only printed.
            if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // onResume acquires the lock and, with permissionPending set here, opens the camera again.
        wakeLock.release();
        releaseCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CameraPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Paired with the release in onPause; a wake lock is reference counted by default, so each
        // acquire needs exactly one release.
        wakeLock.acquire();
        if (permissionPending) {
            try {
                // If the request throws, a snackbar with a settings action is shown instead; it is
                // built once and reused until releaseCamera drops it.
                CameraPermissionHelper.requestCameraPermission(this);
            } catch (Exception e) {
                if (permissionSnackbar == null) {
                    permissionSnackbar = Snackbar.make(this.findViewById(android.R.id.content), R.string.permission_camera_never_ask_again, Snackbar.LENGTH_INDEFINITE);
                    permissionSnackbar.setAction(R.string.setting, new PermissionSettingListener(this));
                }

                if (!permissionSnackbar.isShown())
                    permissionSnackbar.show();
            }

            // Each resume that sets up the camera also starts the measurement from zero.
            resetMeasurement();
        }
    }


    final void showWhyNotWorkDialog() {
        // Shown at most once per activity instance; showFailDialog sets the same flag, so this
        // dialog does not appear after a failure.
        if (!whyDialogShown) {
            DialogUtils.showYesOrNoDialog(this, getString(R.string.why_not_work_title), getString(R.string.why_not_work_desc), getString(R.string.why_not_work_ok), getString(R.string.why_not_work_feedback), new WhyNotWorkListener(this));
            whyDialogShown = true;
        }
    }

    private void startFingerTipAnimations() {
        // Clearing first restarts any running animations from the beginning; each Animation is
        // loaded once and then reused.
        clearFingerTipAnimations();
        if (handAnimation == null) {
            handAnimation = AnimationUtils.loadAnimation(this, R.anim.finger_tip_cam_hand);
        }
        findViewById(R.id.imageViewIns1).startAnimation(handAnimation);
        if (fingerTipAnimation == null) {
            fingerTipAnimation = AnimationUtils.loadAnimation(this, R.anim.finger_tip);
        }
        findViewById(R.id.imageViewIns2).startAnimation(fingerTipAnimation);
        if (fingerTipAnimSet == null) {
            fingerTipAnimSet = AnimationUtils.loadAnimation(this, R.anim.finger_tip_cam_animset);
        }
        findViewById(R.id.imageViewIns3).startAnimation(fingerTipAnimSet);
    }

    private void clearFingerTipAnimations() {
        findViewById(R.id.imageViewIns1).clearAnimation();
        findViewById(R.id.imageViewIns2).clearAnimation();
        findViewById(R.id.imageViewIns3).clearAnimation();
    }

    final void updateHeartRateDisplay() {
        // The new text is compared with the ticker's content description. A change in digit count
        // sets the text without animation, a same-length change animates, and an equal value does
        // nothing. Example: 98 to 102 jumps, while 98 to 99 rolls.
        if (heartRate > 0) {
            if (primaryTicker.getContentDescription().length() != Integer.toString(heartRate).length()) {
                primaryTicker.setVisibility(View.VISIBLE);
                primaryTicker.setText(heartRate + "", false);
            } else if (!Integer.toString(heartRate).equals(primaryTicker.getContentDescription())) {
                primaryTicker.setText(heartRate + "", true);
            }
        } else {
            // No rate yet (heartRate is -1 after a reset), so both tickers show ##.
            primaryTicker.setText("##");
            secondaryTicker.setText("##");
        }
    }

    /**
     * 测试完成后 显示最终的结果
     */
    private void showResult() {
        // pulseValues needs at least seven entries here, or get throws IndexOutOfBoundsException.
        int group1 = pulseValues.get(2);
        int group2 = pulseValues.get(4);
        int group3 = pulseValues.get(6);
        // Each value is halved by integer division before summing. Example: 120, 110 and 100 give
        // 60 + 55 + 50 = 165, and 9000 / 165 = 54. A sum of 0 throws ArithmeticException.
        int myPoint = 9000 / (group1 / 2 + group2 / 2 + group3 / 2);

        Intent intent = new Intent(HRStepTestActivity.this, StepReslutActivity.class);
        intent.putExtra("myPoint", myPoint);

        this.startActivity(intent);
    }

    /**
     * 开始测试时 向各种数据 赋值
     */
    private void resetMeasurement() {
        // Clears all beat-detection state, so processSample starts with an empty window, no
        // buckets and no reference beat time.
        maxValue = 0;
        minValue = 0;
        maxIndex = 0;
        minIndex = 0;
        windowStart = 0;
        pendingSamples = 0;
        lastPeakTime = 0;
        minTimestamp = 0;

        intervalsByBucket = new HashMap<>();
        bestBucket = -1;
        heartRate = -1;
        frameCount = 0;
        windowSize = 0;
        peakIndex = -1;
        peakMaxIndex = -1;
        validBeatCount = 0;
        beatCountInWindow = 0;

        phaseOneDone = false;
        phaseTwoDone = false;
        targetRate = baseRate;
        sampleValues.clear();
        // The phases start over with the next frame, without the pulses of the last run.
        sampleTime = 0;
        nextPhaseTime = 0;
        currentPhase = 0;
        pulseValues.clear();
        // Shows the finger instructions again, hides the stage results and sets the progress back
        // to 0.
        instructionLayout.setVisibility(View.VISIBLE);
        updateHeartRateDisplay();
        progressBar.setProgress(0f);
        heartRateGroup.setVisibility(View.GONE);

    }


    /**
     * 释放相机资源
     */
    final void releaseCamera() {
        if (camera != null) {
            try {
                // The surface is detached first and then the callback, so no preview frame is
                // delivered after release. release comes last because the Camera object cannot be
                // used after it.
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            cameraParameters = null;
            // previewView is set in openCamera together with camera, so it is non-null whenever
            // this branch runs.
            previewView.setEnabled(false);
        }

        if (permissionSnackbar != null) {
            permissionSnackbar.dismiss();
            permissionSnackbar = null;
        }

        // Makes the next onResume request permission and reset the measurement again.
        permissionPending = true;
    }

    final void confirmQuit() {
        DialogUtils.showYesOrNoDialog(this, getString(R.string.confirm_quit_title), getString(R.string.confirm_quit_desc), getString(R.string.confirm_quit_yes), getString(R.string.confirm_quit_continue),new ConfirmQuitListener(this));
    }

    final void showFeedbackDialog() {
        DialogUtils.showYesDialog(this, getString(R.string.feedback_title), getString(R.string.feedback_desc), getString(R.string.feedback_btn_text), new FeedbackListener(this));
    }

    /**
     * 在关键步骤没有识别到心率，提示测试失败，要求重新测
     */
    final void showFailDialog() {
        // setCancelable(false) prevents dismissal by back or by touching outside, so the dialog
        // closes only through its button and FailDialogListener.
        DialogUtils.showYesDialog(this, getString(R.string.why_fail_step_test_title), getString(R.string.why_fail_step_test_desc), getString(R.string.why_not_work_ok), new FailDialogListener(this)).setCancelable(false);


        // Also stops showWhyNotWorkDialog from appearing afterwards.
        whyDialogShown = true;
    }

    private CameraPreview previewView;

    void openCamera() {
        if (camera == null) {
            FrameLayout previewLayout = (FrameLayout) findViewById(R.id.frame_layout);
            // Camera.open() with no id opens the first back-facing camera.
            camera = Camera.open();
            // Rotates the preview 90 degrees for portrait; torch mode keeps the flash lit for as
            // long as the preview runs.
            camera.setDisplayOrientation(90);
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            previewView = new CameraPreview(this, camera, previewCallback);
            // Index 0 places the preview beneath the other children of the frame.
            previewLayout.addView(previewView, 0);
            // The toolbar turns transparent over the preview, and the tab buttons take the place
            // of the title.
            toolbar.getBackground().setAlpha(0);
            findViewById(R.id.function1).setVisibility(View.VISIBLE);
            findViewById(R.id.function2).setVisibility(View.VISIBLE);
            findViewById(R.id.toolbarTitle).setVisibility(View.GONE);

            // Each opening adds one preview and removes one child after 600 ms: the cover on the first
            // opening, then the preview of the last one.
            if (previewLayout.getChildCount() >= 3) {
                previewLayout.postDelayed(new HeartRateRemoveViewRunnable(this, previewLayout), 600L);
            }
        }
    }

    void onCameraDenied() {
        // When camera permission is refused, the user is told why and the activity closes.
        ToastHelper.show(this, R.string.permission_camera_denied_msg);
        finish();
    }

    /**
     * 检测三个识别活动 是否正常结束
     */
    final void updatePhase(int elapsed, int rate) {
        Log.d("ffff", "updatePhase time" + elapsed + "TEST_LENGTH * 3" + phaseLength * 3);
        // Each checkpoint is an odd multiple of phaseLength with 2000 ms of tolerance on either
        // side. With phaseLength 30000 the windows are 88 to 92 s, 148 to 152 s and 208 to 212 s;
        // the last matches totalTestLength.
        if (elapsed <= phaseLength * 3 + 2000 && elapsed >= phaseLength * 3 - 2000) {
            // beatCountInWindow is the number of intervals behind the latest heart rate. It is 0
            // only if no valid beat was bucketed since the reset, in which case the stage fails
            // and the camera is freed.
            if (beatCountInWindow == 0) {
                releaseCamera();
                // 进入第一次心率测试,需要有心跳，否则报错
                showFailDialog();

            } else {
                // The stage shows the rate argument, not heartRate; the spinner for the next stage
                // starts and the tip turns green.
                showPhaseResult(0, rate);
                startPhaseAnimation(1);

                findViewById(R.id.step_test_tip).setBackgroundResource(R.drawable.step_test_tip_green);
                ((TextView) findViewById(R.id.step_test_tip)).setText(R.string.step_test_phase2);
            }


        } else if (elapsed <= phaseLength * 5 + 2000 && elapsed >= phaseLength * 5 - 2000) {
            if (beatCountInWindow == 0) {
                releaseCamera();
                // 进入第二次心率测试,需要有心跳，否则报错
                showFailDialog();
            } else {
                showPhaseResult(1, rate);
                startPhaseAnimation(2);
            }

        } else if (elapsed <= phaseLength * 7 + 2000 && elapsed >= phaseLength * 7 - 2000) {
            if (beatCountInWindow == 0) {
                releaseCamera();
                // 进入第三次心率测试,需要有心跳，否则报错
                showFailDialog();
            } else {
                showPhaseResult(2, rate);
                releaseCamera();
                // At the last checkpoint the camera is freed before the result screen opens and
                // this activity finishes.
                showResult();
                finish();
            }

        }

    }

    /**
     * 显示权限请求Snackbar
     */
    void onCameraNeverAskAgain() {
        // Cleared so that later resumes neither request the permission again nor reset the
        // measurement; the snackbar offers the settings screen instead.
        permissionPending = false;
        permissionSnackbar = Snackbar.make(HRStepTestActivity.this.findViewById(android.R.id.content), R.string.permission_camera_never_ask_again, Snackbar.LENGTH_INDEFINITE);
        permissionSnackbar.setAction(R.string.setting, new PermissionSettingListener(this));
        permissionSnackbar.show();
    }

    // 处理sampleValues末尾新采集到的数据
    void processSample(float value) {

        // The value's position is taken as the last index of sampleValues, so the caller must
        // append it there before this call.
        pendingSamples++;
        // 窗口里的索引
        int windowIdx = sampleValues.size() - 1;

        // 维护窗口的最大最小值，如果最小值是0，则这是第一个采集到的
        if (this.minValue == 0) {
            this.minValue = value;
        }

        // The maximum is tested first, so a value equal to both extremes updates only the maximum;
        // minTimestamp changes only when a new minimum arrives.
        if (value >= maxValue) {
            // 取最大值, 记下最大值的索引
            maxValue = value;
            maxIndex = windowIdx;
        } else if (value <= this.minValue) {
            // 取最小值， 记下最小值的索引
            this.minValue = value;
            this.minIndex = windowIdx;
            this.minTimestamp = System.currentTimeMillis();
        }

        // 窗口比较是否构成高峰，首先低峰在中点
        int middleIndex = this.windowStart + (windowSize - 1) / 2;
        // Example: windowStart 10 and windowSize 7 give a middle index of 10 + 3 = 13, the fourth
        // sample in the window. waveSize is the window's peak-to-trough span.
        float waveSize = maxValue - this.minValue;

        // 找到了一个窗口中点的低谷
        if (this.minTimestamp > this.lastPeakTime && this.minIndex == middleIndex && waveSize > 0.2) {
            // The first detection after a reset measures from lastPeakTime 0. Its interval is then
            // the whole clock value, which fails the range check below, so it only sets the
            // reference time.
            long beatInterval = this.minTimestamp - this.lastPeakTime;
            lastPeakTime = minTimestamp;
            this.peakIndex = this.minIndex;
            this.peakMaxIndex = this.maxIndex;

            // 判断间隔时间是否满足条件
            if (beatInterval > 300 && beatInterval < 2000) {
                ++validBeatCount;
                heartRateChart.calibrate(maxValue);
                // 放进桶里
                int bucketIdx = (int) beatInterval / 100;
                ArrayList<BeatSample> bucket = this.intervalsByBucket.get(bucketIdx);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    this.intervalsByBucket.put(bucketIdx, bucket);
                }

                // Only interval is read back in this class.
                bucket.add(new BeatSample(this.minValue, beatInterval, this.minValue));

                // This local shadows the field: it is the list of the current best bucket, or null
                // while the field is still -1.
                ArrayList<BeatSample> bestBucket = this.intervalsByBucket.get(this.bestBucket);
                int bestSize = bestBucket == null ? 0 : bestBucket.size();
                // Only a strictly larger count moves the best bucket, so on a tie the earlier best
                // stays.
                if (bucket.size() > bestSize) {
                    this.bestBucket = bucketIdx;
                    bestBucket = bucket;
                }

                // 当最佳桶不为空时，重新计算心率
                if (bestBucket != null) {
                    // 计算最佳桶前后6个桶里相连的间隔的平均值
                    int totalInterval = 0;
                    // Buckets within six of the best are summed only if they are the best or have
                    // a filled neighbour. Example: with buckets 7, 8 and 12 and best bucket 8,
                    // buckets 7 and 8 are used and 12 is not.
                    this.beatCountInWindow = 0;
                    for (int i = this.bestBucket - 6; i <= this.bestBucket + 6; ++i) {
                        if (!this.intervalsByBucket.containsKey(i)) {
                            continue;
                        }
                        if (i == this.bestBucket || this.intervalsByBucket.containsKey(i - 1) || this.intervalsByBucket.containsKey(i + 1)) {
                            ArrayList<BeatSample> intervals = this.intervalsByBucket.get(i);
                            for (BeatSample interval1 : intervals) {
                                totalInterval += interval1.interval;
                                beatCountInWindow++;
                            }
                        }
                    }
                    // The best bucket is included and is never empty, so the count is never 0
                    // here. Example: intervals 800, 820 and 760 sum to 2380, average 793 by
                    // integer division, and 60000 / 793 ≈ 75.66 rounds to 76.
                    int averageInterval = totalInterval / this.beatCountInWindow;
                    double rate = 60000.0F / averageInterval;
                    this.heartRate = (int) (rate + 0.5);

                }

            }

        }

        // 判断是否窗口结束, 如果结束， 把minValue和maxValue设置为新的
        if (pendingSamples == this.windowSize) {
            // Only the sample at windowStart leaves the window, so an extreme is rescanned only if
            // it sat there, over positions windowStart+1 to windowStart+windowSize-1. If the
            // minimum and maximum both sit there, only the minimum is rescanned.
            if (this.minIndex == this.windowStart) {
                this.minValue = this.sampleValues.get(this.windowStart + 1);
                this.minIndex = this.windowStart + 1;
                for (int i = this.windowStart + 2; i < this.windowStart + windowSize; i++) {
                    Float value1 = this.sampleValues.get(i);
                    if (value1 < this.minValue) {
                        this.minValue = value1;
                        this.minIndex = i;
                    }
                }
            } else if (this.maxIndex == this.windowStart) {
                this.maxValue = this.sampleValues.get(this.windowStart + 1);
                this.maxIndex = this.windowStart + 1;
                for (int i = this.windowStart + 2; i < this.windowStart + windowSize; i++) {
                    Float value1 = this.sampleValues.get(i);
                    if (value1 > this.maxValue) {
                        this.maxValue = value1;
                        this.maxIndex = i;
                    }
                }
            }

            // Sliding by one leaves pendingSamples at windowSize - 1, so every later sample ends a
            // window again.
            ++this.windowStart;
            --pendingSamples;
        }
    }

    /**
     * One rotateAnimation instance is shared by all three spinners; indexes outside 0 to 2 change
     * nothing.
     */
    final void startPhaseAnimation(int phaseIndex) {
        if (rotateAnimation == null)
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_loading);
        if (phaseIndex == 0) {
            ((ImageView) findViewById(R.id.imageView_hr1)).startAnimation(rotateAnimation);
            ((TextView) findViewById(R.id.textView_hr1)).setText("心率1：计算中");
        } else if (phaseIndex == 1) {
            ((ImageView) findViewById(R.id.imageView_hr2)).startAnimation(rotateAnimation);
            ((TextView) findViewById(R.id.textView_hr2)).setText("心率2：计算中");
        } else if (phaseIndex == 2) {
            ((ImageView) findViewById(R.id.imageView_hr3)).startAnimation(rotateAnimation);
            ((TextView) findViewById(R.id.textView_hr3)).setText("心率3：计算中");
        }
    }

    /**
     * 0 highlights function1 and 1 highlights function2, raising the chosen one above the other;
     * any other value leaves both unchanged.
     */
    final void switchTab(int idx) {

        TextView heartRateText = (TextView) findViewById(R.id.function1);
        TextView stepText = (TextView) findViewById(R.id.function2);
        if (idx == 0) {
            heartRateText.bringToFront();
            heartRateText.setBackgroundResource(R.drawable.title_switch_btn_bg);
            heartRateText.setTextColor(getResources().getColor(R.color.white));
            stepText.setBackgroundResource(R.drawable.title_switch_btn_bg_un);
            stepText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        } else if (idx == 1) {
            stepText.bringToFront();
            stepText.setBackgroundResource(R.drawable.title_switch_btn_bg);
            stepText.setTextColor(getResources().getColor(R.color.white));
            heartRateText.setBackgroundResource(R.drawable.title_switch_btn_bg_un);
            heartRateText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    void showCameraDialog(PermissionRequest okListener) {
        DensityUtil.createPermissionDialog(this, R.string.permission_camera_dialog_title, R.string.permission_camera_dialog_msg_scanner, okListener).show();
    }

    private void showPhaseResult(int phaseIndex, int rate) {
        // Indexes outside 0 to 2 are ignored; the number shown is the rate argument.
        if (phaseIndex == 0) {
            findViewById(R.id.imageView_hr1).clearAnimation();
            ((ImageView) findViewById(R.id.imageView_hr1)).setImageResource(R.mipmap.icon_tick);
            ((TextView) findViewById(R.id.textView_hr1)).setText("心率1：" + rate);
        } else if (phaseIndex == 1) {
            findViewById(R.id.imageView_hr2).clearAnimation();
            ((ImageView) findViewById(R.id.imageView_hr2)).setImageResource(R.mipmap.icon_tick);
            ((TextView) findViewById(R.id.textView_hr2)).setText("心率2：" + rate);
        } else if (phaseIndex == 2) {
            findViewById(R.id.imageView_hr3).clearAnimation();
            ((ImageView) findViewById(R.id.imageView_hr3)).setImageResource(R.mipmap.icon_tick);
            ((TextView) findViewById(R.id.textView_hr3)).setText("心率3：" + rate);
        }
    }

    /**
     * A marquee scrolls only on a single line whose view is selected, so all of these are set;
     * focus is requested as well.
     */
    public static void setMarqueeText(TextView textView) {
        if (textView != null) {
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSingleLine(true);
            textView.setSelected(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
            textView.requestFocus();
        }
    }

    //加载音频
    private MediaPlayer loadAudio(String audioFileName) {
        try {
            //将assets目录下的音频文件添加到AssetFileDescriptor对象中
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(audioFileName);
            //然后声音通过AssetFileDescriptor添加到mediaPlayer对象从而播放
            MediaPlayer mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            // The asset descriptor may be closed once setDataSource returns, and prepare runs
            // synchronously, so the player can start right after this method.
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException while opening or preparing the asset yields null instead of a
            // player.
            return null;
        }
    }


}
