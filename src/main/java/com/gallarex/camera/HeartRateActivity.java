/*
 * Runs the main heart-rate screen. It sets up the toolbar, a bottom sheet listing saved
 * measurement records, a tabbed reference panel and a camera preview with the torch on, and turns
 * a stream of sampled values into a beats-per-minute figure. processSample tracks the window
 * minimum and maximum over recentValues, counts a beat when the minimum sits at the window centre,
 * and files each beat interval into 100 ms buckets; bpm is averaged from the fullest bucket and up
 * to three neighbours on each side. startMeasuring resets that shared state, isStableHeartRate
 * reads it, and enterRateMode and restoreLayout switch between the compact chart and the large
 * readout. onResume acquires the wake lock and may restart measuring, while onPause releases it
 * and stopCamera frees the camera.
 */
package com.gallarex.camera;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beiing.flikerprogressbar.FlikerProgressBar;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.robinhood.ticker.TickerView;
import com.umeng.commonsdk.UMConfigure;
import com.yinglan.scrolllayout.ScrollLayout;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import common.config.OnlineConfig;
import common.data.local.HeartRecordStore;
import common.data.local.PrefsUtil;
import common.data.store.TagStore;
import com.umeng.analytics.MobclickAgent;
import common.update.UpdateChecker;
import me.gujun.android.taggroup.TagGroup;
import permissions.dispatcher.PermissionRequest;
import ui.timeline.list.TimelineAdapter;
import ui.timeline.list.TimelineItem;

/**
 * 主界面
 */

public class HeartRateActivity extends AppCompatActivity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    // 广告ID
    public static String appIdOne = "YOUR_AD_APP_ID";
    public static String appIdTwo = "YOUR_AD_PLACEMENT_ID";

    Toolbar toolbar;
    HeartRateChart heartRateChart;
    private CameraPreview preview;
    private Button startButton;
    FrameLayout instructionImage;
    TextView instructionText;
    Animation fingerTipHandAnim;
    Animation fingerTipAnim;

    Animation fingerTipSetAnim;
    private TickerView tickerView;
    private TickerView tickerView2;

    ScrollLayout scrollLayout;
    TagGroup tagGroup;
    TagGroup.TagView selectedTag;
    FlikerProgressBar progressView;
    RelativeLayout rateLayout;


    /**
     * The adapter holds this same list object, so showRecordList refills it in place rather than
     * replacing it.
     */
    ArrayList<TimelineItem> timelineItems;
    ArrayAdapter<TimelineItem> timelineAdapter;
    TextView baikeText, arrowView;
    RelativeLayout referenceContainer;
    private RelativeLayout referenceContainerParent;

    /*存放标签信息*/
    private TagStore tagStore;

    //采样值
    LinkedList<Float> recentValues = new LinkedList<>();
    long deadline = 0L;

    /**
     * Non-null only between openCamera and stopCamera; openCamera does nothing while it is set,
     * and stopCamera nulls it so the next call can open the camera again.
     */
    private Camera camera = null;
    private Camera.Parameters cameraParams;

    private PowerManager.WakeLock wakeLock = null;

    private static String[] storagePermissions = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 相机权限
     */
    boolean isCameraPermitted = true;

    /**
     * 权限申请SnackBar
     */
    private Snackbar permissionSnackbar;


    long startTime = 0, frameTime = 0;

    /**
     * Guards enterRateMode and restoreLayout so each layout change runs once per switch, and
     * selects which ticker updateBpmDisplay writes to.
     */
    private boolean inRateMode = false;
    int measureDuration = 15 * 1000;//默认的测量时间,即15秒

    /**
     * windowSize is the sliding-window length used by processSample; the window only slides when
     * sampleCounter reaches it, so it must hold a positive length before samples arrive, because
     * startMeasuring sets it to 0.
     */
    int sampleInterval = 2 * 1000, sampleCount = 0, windowSize = 0;

    boolean windowRetried = false;

    //心率面板的高度
    int chartHeightPx = 0;

    //连续的不合格帧数
    int badFrameCount = 5;

    /**
     * Back is consumed in order of precedence: first the open reference panel is collapsed, then a
     * closed sheet is reopened, and only when neither applies does the activity handle back
     * normally.
     */
    @Override
    public void onBackPressed() {
        // 收缩悬屏
        if (referenceContainer.getVisibility() == View.VISIBLE) {
            toggleReference();
        } else if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            scrollLayout.scrollToOpen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_action_start) {
            startMeasuring();
        }
    }

    /*统计数据事件的*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDKs and the default uncaught exception handler are set up before super.onCreate, so
        // an exception in any later setup step already reaches CrashExitHandler.
        AdManagerHolder.init(this);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        Thread.setDefaultUncaughtExceptionHandler(new CrashExitHandler(this));
        super.onCreate(savedInstanceState);
        Log.e("HeartRateActivity","onCreate");
        /*首次安装该版本时需引导页,以前安装用户无需开启引导页*/
        SharedPreferences preferencesForIsGuide = getSharedPreferences("User", Context.MODE_PRIVATE);
        //首次启动用户
        if (!preferencesForIsGuide.getBoolean("isGuide1.0", false)) {
            //将状态设为已启动
            preferencesForIsGuide.edit().putBoolean("isGuide1.0", true).commit();
            // The flag is committed synchronously before the guide starts, so the next launch of
            // this screen skips the guide.
            Intent intentStart = new Intent(HeartRateActivity.this, GuideActivity.class);
            startActivity(intentStart);
            // The guide opens the main screen again when it ends, so this instance sets up nothing.
            this.finish(); // finish掉此Activity
            return;
        }
        //开屏广告
        SplashActivity.splashShowing = true;
        /*开屏广告启动*/
        if ("false".equals(OnlineConfig.getInstance(this).getValue(this, "chuanshanjia"))) {
            //优量汇广告
            Intent intentStart = new Intent(HeartRateActivity.this, SplashActivity.class);
            startActivity(intentStart);
        } else if ("true".equals(OnlineConfig.getInstance(this).getValue(this, "chuanshanjia"))) {
            //穿山甲广告
            Intent intentStart = new Intent(HeartRateActivity.this, SplashActivityCSJ.class);
            startActivity(intentStart);
        } else {
            // Any config value other than exactly "true" or "false", including a missing one,
            // shows no splash; clearing splashShowing here lets onResume go on to request the
            // camera.
            SplashActivity.splashShowing = false;
        }

        setContentView(R.layout.activity_heart_rate);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is acquired in onResume and released in onPause, so the screen stays on only
        // while this activity is in the foreground.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        // 270 dp converted to pixels once; enterRateMode subtracts the toolbar height from it to
        // size the rate panel.
        chartHeightPx = (int) DensityUtil.dpToPx(this, 270);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        heartRateChart = (HeartRateChart) findViewById(R.id.heart_rate_chart);
        startButton = (Button) findViewById(R.id.btn_action_start);
        startButton.setOnClickListener(this);
        instructionImage = (FrameLayout) findViewById(R.id.imageViewIns);
        instructionText = (TextView) findViewById(R.id.textViewIns);
        tickerView = (TickerView) findViewById(R.id.tickerView);
        //滚动条数字
        tickerView.setCharacterList(com.robinhood.ticker.TickerUtils.getDefaultNumberList());
        tickerView2 = (TickerView) findViewById(R.id.tickerView2);
        //滚动条数字
        tickerView2.setCharacterList(com.robinhood.ticker.TickerUtils.getDefaultNumberList());

        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // homeAsUp 隐藏
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        toolbar.setOnMenuItemClickListener(this);

        scrollLayout = (ScrollLayout) findViewById(R.id.scroll_down_layout);
        scrollLayout.setVisibility(View.VISIBLE);
        scrollLayout.setOnScrollChangedListener(scrollListener);
        // 滚动面板背景透明
        scrollLayout.getBackground().setAlpha(0);

        tagStore = TagStore.getInstance(getApplicationContext());

        String[] tagNames = tagStore.getTagNames();
        // When the store has no tags, it is seeded from the paired name and description resource
        // arrays and read back, so the tag group always gets the stored form of the names.
        if (tagNames == null || tagNames.length == 0) {
            tagStore.saveTags(getResources().getStringArray(R.array.tagNames),
                    getResources().getStringArray(R.array.tagDescriptions));
            tagNames = tagStore.getTagNames();
        }

        tagGroup = (TagGroup) findViewById(R.id.tag_group);
        tagGroup.setTags(tagNames);
        tagGroup.setOnTagClickListener(new StateTagClickListener(this));

        progressView = (FlikerProgressBar) findViewById(R.id.progressBar);

        /*存放数据的匹配*/
        timelineItems = HeartRecordStore.getInstance(this).loadRecords(this);
        // The final true and the 0 resource id are passed straight to TimelineAdapter; the list
        // shown is timelineItems itself.
        timelineAdapter = new TimelineAdapter(this, 0, timelineItems, true);
        // The empty-state text is hidden only when at least one record was loaded; otherwise it
        // keeps the visibility the layout gives it.
        if (timelineItems != null && timelineItems.size() > 0) {
            findViewById(R.id.textViewDataEmpty).setVisibility(View.GONE);
        }

        /*开始数据下移面板*/
        ListView timelineListView = (ListView) findViewById(R.id.timeline_listView);
        timelineListView.setAdapter(timelineAdapter);
        timelineListView.setOnItemClickListener(new NoOpItemClickListener(this));
        timelineListView.setOnTouchListener(new CollapseOnTouchListener(this));

        rateLayout = (RelativeLayout) findViewById(R.id.rl_show_rate);

        initBaike();

        /*切换功能的按钮*/
        findViewById(R.id.function1).setOnClickListener(new HeartRateClickListener(this));
        findViewById(R.id.function2).setOnClickListener(new StepStartClickListener(this));

        startInstructionAnims();

        checkUpdate();
        TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
        // The launch intent is handled here and later intents in onNewIntent, so the
        // showRecordList extra works both when the activity is created and when it is reused.
        showRecordList(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showRecordList(intent);
    }

    /**
     * 测体质结果页带 showRecordList 回来时, 重新读取记录并打开记录列表
     */
    final void showRecordList(Intent intent) {
        // Clearing and refilling keeps the list instance the adapter holds. The empty text is
        // toggled both ways here because records may have appeared or vanished since onCreate.
        // scrollToClose puts the sheet in the state in which onResume skips starting a
        // measurement.
        if (intent.getBooleanExtra("showRecordList", false)) {
            timelineItems.clear();
            timelineItems.addAll(HeartRecordStore.getInstance(this).loadRecords(this));
            timelineAdapter.notifyDataSetChanged();
            findViewById(R.id.textViewDataEmpty).setVisibility(timelineItems.isEmpty() ? View.VISIBLE : View.GONE);
            scrollLayout.scrollToClose();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu0_steptest: {
                startActivity(new Intent(this, StepStartActivity.class));
                break;
            }
            case R.id.menu1_feedback: {
                // 反馈事件统计
                MobclickAgent.onEvent(this, "feedback");
                showFeedback();
                break;
            }
            case R.id.menu2_rate: {
                //调出评价页面
                showRateDialog();
                break;
            }
            case R.id.menu3_share: {
                // Opens this app's page through a market: URI; when no installed app handles that
                // scheme, startActivity throws ActivityNotFoundException and a toast asks for an
                // app store instead.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()))
                            .setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(this, "请先安装任何一款应用商店", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.menu4_update: {
                try {
                    // Same store page as the share item above, reached through the same market:
                    // URI and fallback toast.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()))
                            .setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(this, "请先安装任何一款应用商店", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            // Only for menus whose class is named MenuBuilder, the non-public
            // setOptionalIconsVisible(true) is called through reflection so overflow items show
            // their icons; any reflection failure is printed and the menu opens without icons.
            if (menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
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
        /*第三方统计数据部分*/
        super.onPause();
        //页面结束的统计
        MobclickAgent.onPause(this);
        // The lock is released before the camera is stopped; stopCamera also dismisses any
        // permission snackbar and resets isCameraPermitted for the next resume.
        if (wakeLock != null) {
            wakeLock.release();
        }
        // 停止camera,防止后台录像&挂起时录像
        stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are handed to CameraPermissionHelper, which dispatches to the matching
        // handler such as onCameraDenied or onCameraNeverAskAgain.
        CameraPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /*统计第三方数据*/
    @Override
    protected void onResume() {
        super.onResume();
        //页面开始的统计
        MobclickAgent.onResume(this);
        // Index 0 highlights the heart-rate function tab each time the screen returns.
        switchTab(0);

        // 当用户切换到其他软件时, 会回调onPause(). 从系统设置重新回到activity时, 回调onResume(), 此时应该打开camera.
        wakeLock.acquire();
        // Camera work waits while a splash screen is up, is skipped after a permanent denial
        // (isCameraPermitted false), and is skipped when the sheet is closed so the record list
        // stays in view.
        if (!SplashActivity.splashShowing) {
            // 没有camera权限申请过权限
            if (isCameraPermitted) {
                // 如果用户用滑动面板, 则不开start camera
                if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.CLOSED) {
                    try {
                        //请求相机权限
                        CameraPermissionHelper.requestCameraPermission(this);
                    } catch (Exception e) {
                        // 被永久拒绝
                        if (permissionSnackbar == null) {
                            // The snackbar is built once and kept in permissionSnackbar; it is
                            // shown only if not already visible, and stopCamera dismisses and
                            // clears it so a later resume builds a fresh one.
                            permissionSnackbar = Snackbar.make(findViewById(android.R.id.content),
                                    R.string.permission_camera_never_ask_again, Snackbar.LENGTH_INDEFINITE);
                            permissionSnackbar.setAction(R.string.setting, new PermissionSettingListener(this));
                        }
                        if (!permissionSnackbar.isShown()) {
                            permissionSnackbar.show();
                        }
                    }
                    // Measurement state is reset whether or not the permission request threw.
                    startMeasuring();
                }
            }
        }
    }

    /**
     * 恢复到原标题, 显示各种图表
     */
    final void restoreLayout() {
        // The flag is cleared before updateBpmDisplay so the value goes to tickerView. The chart
        // returns to 120 dp and is rescaled to that pixel height, and rateLayout is hidden and
        // resized to 250 x 380 dp before RestoreLayoutRunnable is posted.
        if (inRateMode) {
            inRateMode = false;
            updateBpmDisplay();
            ViewGroup.LayoutParams chartParams = heartRateChart.getLayoutParams();
            chartParams.height = (int) DensityUtil.dpToPx(this, 120);
            heartRateChart.setLayoutParams(chartParams);
            heartRateChart.scaleFromAmplitude(chartParams.height);
            instructionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tickerView.setVisibility(View.VISIBLE);
            tickerView2.setVisibility(View.GONE);
            rateLayout.setVisibility(View.INVISIBLE);
            final ViewGroup.LayoutParams rateParams = rateLayout.getLayoutParams();
            rateLayout.setBackgroundResource(R.drawable.shape_corner_up);
            rateParams.height = (int) DensityUtil.dpToPx(this, 380);
            rateParams.width = (int) DensityUtil.dpToPx(this, 250);
            rateLayout.setLayoutParams(rateParams);
            // RestoreLayoutRunnable runs 50 ms later on the UI thread, after this method has
            // returned and the new size has been requested.
            rateLayout.postDelayed(new RestoreLayoutRunnable(this), 50);
            findViewById(R.id.textViewHeart).setVisibility(View.VISIBLE);
            findViewById(R.id.textViewHeartUnit).setVisibility(View.VISIBLE);
            findViewById(R.id.textViewHeart2).setVisibility(View.GONE);
        }
    }

    /**
     * 展开和收回面板
     */
    final void toggleReference() {
        // Showing makes the container visible at once and slides its parent up from one of its own
        // heights below (fromY 1 to 0) over 400 ms. Hiding slides it down (0 to 1) and leaves
        // visibility unchanged here; ReferenceHideAnimationListener is attached to that animation.
        // onBackPressed relies on the VISIBLE check.
        if (referenceContainer.getVisibility() == View.GONE) {
            Drawable drawableBottom = ContextCompat.getDrawable(this, R.mipmap.arrow_down);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic
            // minimum size is set first.
            drawableBottom.setBounds(0, 0, drawableBottom.getMinimumWidth(), drawableBottom.getMinimumHeight());
            arrowView.setCompoundDrawables(null, null, drawableBottom, null);
            referenceContainer.setVisibility(View.VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            anim.setDuration(400);
            anim.setInterpolator(new AccelerateInterpolator());
            referenceContainerParent.startAnimation(anim);
        } else {
            Drawable drawableBottom = ContextCompat.getDrawable(this, R.mipmap.arrow_up);
            drawableBottom.setBounds(0, 0, drawableBottom.getMinimumWidth(), drawableBottom.getMinimumHeight());
            arrowView.setCompoundDrawables(null, null, drawableBottom, null);
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            anim.setDuration(400);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setAnimationListener(new ReferenceHideAnimationListener(this));
            referenceContainerParent.startAnimation(anim);
        }
    }

    /**
     * 目标信噪比
     */
    private int targetPercent = 75;

    private final int defaultBpm = 75;//默认bpm

    /**
     * 目标信噪比稳定:
     * 有效心跳占比达到目标, 并且心率无突变
     * 未达到时降低目标信噪比
     *
     * @return true if target achieved
     */
    final boolean isStableHeartRate() {
        // With no valid beats yet, the required percentage drops by 5 and the result is not
        // stable. Each failing call lowers targetPercent by 5 with no lower bound until
        // startMeasuring restores 75.
        if (validBeats == 0) {
            targetPercent -= 5;
            return false;
        }
        // Integer percentage of counted beats that fall near the best bucket. For example, 12 of
        // 15 gives 80, which passes 75; 10 of 15 gives 66, so the target drops to 70. totalBeats
        // is at least 1 here, because validBeats is only set after totalBeats has been
        // incremented.
        final int target = (validBeats * 100 / totalBeats);
        if (target < targetPercent) {
            // 没有达到目标信噪比, 降低目标信噪比
            targetPercent -= 5;
            return false;
        }
        // resultReady is set once the ratio is met, even if the bucket check below then returns
        // false.
        resultReady = true;
        // Every bucket that ties the best bucket's count must be the best bucket itself or
        // adjacent to it. For example, with best bucket 8 holding 5 beats, bucket 9 with 5 still
        // passes, but bucket 10 with 5 returns false.
        final int maxBeats = intervalBuckets.get(bestIntervalIndex).size();
        // 最大的桶只能有一个
        for (int index : intervalBuckets.keySet()) {
            if (intervalBuckets.get(index).size() == maxBeats) {
                if (index < bestIntervalIndex - 1 || index > (bestIntervalIndex + 1)) {
                    // 桶的序号不连续
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // 每天第一次启动时刷新在线配置
        int resume_day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int check_update_day = PrefsUtil.getInt(this, "checkUpdateDay", -1);
        if (resume_day != check_update_day) {
            PrefsUtil.putInt(this, "checkUpdateDay", resume_day);
            OnlineConfig.getInstance(this).refresh(this);
        }
        /*检查更新*/
        UpdateChecker updateChecker = new UpdateChecker(this, true);
        updateChecker.check();
    }

    /**
     * 初始化百科部分
     */
    private void initBaike() {
        // Tabs are built from baike_titles, and the text comes from baike_contents at the same
        // position, so the two arrays must line up index for index.
        baikeText = (TextView) findViewById(R.id.textViewBaike);
        arrowView = (TextView) findViewById(R.id.textViewArrow);
        referenceContainerParent = (RelativeLayout) findViewById(R.id.referenceContainerParent);
        referenceContainer = (RelativeLayout) findViewById(R.id.referenceContainer);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.baike_tab);
        String[] headers = getResources().getStringArray(R.array.baike_titles);
        for (int i = 0; i < headers.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(headers[i]);
            tabLayout.addTab(tab);
        }
        // 内容改变
        tabLayout.setOnTabSelectedListener(new BaikeTabListener(this, tabLayout));
        arrowView.setOnClickListener(new ReferenceToggleClickListener(this));

        // TabLayout selects the first tab added to an empty layout, so this reads the content for
        // position 0.
        String title = getResources().getStringArray(R.array.baike_contents)[tabLayout.getSelectedTabPosition()];
        baikeText.setText(title);
    }

    /**
     * 恢复系统默认状态, 然后开始测量
     */
    final void startMeasuring() {
        // Every field that processSample and isStableHeartRate read is cleared here.
        // intervalBuckets gets a fresh map, bestIntervalIndex and bpm go back to -1, and
        // targetPercent returns to 75, so no earlier run influences the new one.
        sampleCounter = 0;
        maxValue = 0;
        minValue = 0;
        maxIndex = 0;
        minIndex = 0;
        windowStart = 0;
        lastBeatMs = 0;
        lastMinTime = 0;
        intervalBuckets = new HashMap<>();
        bestIntervalIndex = -1;
        bpm = -1;
        startTime = 0;
        deadline = 0;
        sampleCount = 0;
        windowSize = 0;
        peakIndex = -1;
        peakMaxIndex = -1;
        totalBeats = 0;
        validBeats = 0;
        resultReady = false;
        resultSaved = false;
        targetPercent = 75;
        recentValues.clear();
        instructionImage.setVisibility(View.VISIBLE);
        // bpm is -1 at this point, so both tickers show "##".
        updateBpmDisplay();
        progressView.setProgress(0);
        tagGroup.setVisibility(View.GONE);
        // Opening the sheet here matters because onResume only starts measuring when the sheet is
        // not closed.
        if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
            scrollLayout.scrollToOpen();
        }
        scrollLayout.setMinOffset(toolbar.getHeight());
        if (selectedTag != null) {
            selectedTag.setChecked(false);
        }
    }

    /**
     * 停止camera, 减轻CPU负担
     */
    final void stopCamera() {
        // The steps run in order: the preview surface is detached, the frame callback is cleared
        // so no more frames reach previewCallback, then preview is stopped and the camera
        // released. Nulling the fields afterwards lets openCamera reopen it.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            cameraParams = null;
            preview.setEnabled(false);
        }
        if (permissionSnackbar != null) {
            permissionSnackbar.dismiss();
            permissionSnackbar = null;
        }
        // Reset to true so the next onResume asks for the camera again, even after a permanent
        // denial.
        isCameraPermitted = true;
    }

    /**
     * 显示反馈界面
     */
    final void showFeedback() {
        DialogUtils.showYesDialog(this,
                getString(R.string.feedback_title),
                getString(R.string.feedback_desc),
                getString(R.string.feedback_btn_text),
                new FeedbackListener(this));
    }

    /**
     * 显示评价对话框
     */
    private void showRateDialog() {
        DialogUtils.showYesOrNoDialog(this, getString(R.string.store_rate_title),
                getString(R.string.store_rate_desc), getString(R.string.store_rate_btn_good),
                getString(R.string.store_rate_btn_bad),
                new RateClickListener(this));
    }

    /**
     * 是否已显示过why not work
     */
    private boolean notWorkShown = false;

    /**
     * 为什么无法测量
     * 显示必要的提示
     */
    final void showWhyNotWork() {
        // The dialog appears at most once per activity instance, since the flag is never cleared.
        if (!notWorkShown) {
            DialogUtils.showYesOrNoDialog(this,
                    getString(R.string.why_not_work_title),
                    getString(R.string.why_not_work_desc),
                    getString(R.string.why_not_work_ok),
                    getString(R.string.why_not_work_feedback),
                    new WhyNotWorkListener(this));
            notWorkShown = true;
        }
    }

    /**
     * 进入心率界面
     */
    final void enterRateMode() {
        // The flag is set before updateBpmDisplay so the value goes to tickerView2. The chart
        // shrinks to 50 dp, and the rate panel fills the width with a height of chartHeightPx
        // minus the toolbar height. For example, 540 px minus a 112 px toolbar gives 428 px.
        if (!inRateMode) {
            inRateMode = true;
            updateBpmDisplay();

            // heartRateChart
            ViewGroup.LayoutParams params = heartRateChart.getLayoutParams();
            params.height = (int) DensityUtil.dpToPx(this, 50);
            heartRateChart.setLayoutParams(params);

            instructionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tickerView.setVisibility(View.GONE);
            tickerView2.setVisibility(View.VISIBLE);

            // chartY is captured from rateLayout only the first time (while it is 0), so later
            // entries keep that first position; savedChartY receives it below before
            // delayedRunnable is posted.
            if (chartY == 0) {
                chartY = rateLayout.getY();
            }

            final ViewGroup.LayoutParams rateParams = rateLayout.getLayoutParams();
            rateLayout.setBackgroundResource(R.color.colorPrimaryDark);
            rateParams.height = (chartHeightPx - toolbar.getHeight());
            rateParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rateLayout.setLayoutParams(rateParams);
            savedChartY = chartY;
            rateLayout.postDelayed(delayedRunnable, 50);
            findViewById(R.id.textViewHeart).setVisibility(View.GONE);
            findViewById(R.id.textViewHeartUnit).setVisibility(View.GONE);
            findViewById(R.id.textViewHeart2).setVisibility(View.VISIBLE);

            // params.height is already in pixels, so the chart scales to the 50 dp height it was
            // just given.
            heartRateChart.scaleFromAmplitude(params.height);
        }
    }

    /**
     * A single runnable instance is reused for every post from enterRateMode.
     */
    Runnable delayedRunnable = new DelayedRateModeRunnable(this);

    private void startInstructionAnims() {
        // Running animations are cleared first, and each animation is loaded once and cached, so
        // repeated calls restart the same three animations.
        clearInstructionAnims();
        if (fingerTipHandAnim == null) {
            fingerTipHandAnim = AnimationUtils.loadAnimation(this, R.anim.finger_tip_cam_hand);
        }
        findViewById(R.id.imageViewIns1).startAnimation(fingerTipHandAnim);

        if (fingerTipAnim == null) {
            fingerTipAnim = AnimationUtils.loadAnimation(this, R.anim.finger_tip);
        }
        findViewById(R.id.imageViewIns2).startAnimation(fingerTipAnim);

        if (fingerTipSetAnim == null) {
            fingerTipSetAnim = AnimationUtils.loadAnimation(this, R.anim.finger_tip_cam_animset);
        }
        findViewById(R.id.imageViewIns3).startAnimation(fingerTipSetAnim);

    }

    private void clearInstructionAnims() {
        findViewById(R.id.imageViewIns1).clearAnimation();
        findViewById(R.id.imageViewIns2).clearAnimation();
        findViewById(R.id.imageViewIns3).clearAnimation();
    }
    /*解锁测步功能的部分*/
    final void checkUnlockStepTest() {
        // The step test unlocks once two or more records exist. The preference is flipped before
        // the dialog is shown, so the unlock dialog appears only once.
        if (timelineItems.size() >= 2) {
            //show 测步 按钮
            findViewById(R.id.function_tab).setVisibility(View.VISIBLE);
            findViewById(R.id.toolbarTitle).setVisibility(View.GONE);
            //提示出解锁提示框
            if (PrefsUtil.getBoolean(this, "isLockStepTest", true)) {
                PrefsUtil.putBoolean(this, "isLockStepTest", false);
                DialogUtils.showYesOrNoDialog(this, "测体质", "恭喜！已经为您解锁“测体质”功能", "马上试试", "知道了", new StepUnlockListener(this));
            }
        }
    }

    /**
     * 更新bpm
     * 如果是数字第一次出现, 或者长度改变, 显示部分动画
     */
    final void updateBpmDisplay() {
        // The ticker's content description serves as its current text. When the digit count
        // changes (for example 99 to 100) the text is set without animation; when the length is
        // the same but the value differs (for example "##" to "75") it animates; otherwise nothing
        // changes. A bpm of 0 or below shows "##".
        if (bpm > 0) {
            if (!inRateMode) {
                //非心率模式
                if (tickerView.getContentDescription().length() != Integer.toString(bpm).length()) {
                    tickerView.setVisibility(View.VISIBLE);
                    tickerView.setText(bpm + "", false);
                } else if (!Integer.toString(bpm).equals(tickerView.getContentDescription())) {
                    tickerView.setText(bpm + "", true);
                }
            } else {
                //心率模式
                if (tickerView2.getContentDescription().length() != Integer.toString(bpm).length()) {
                    tickerView2.setVisibility(View.VISIBLE);
                    tickerView2.setText(bpm + "", false);
                } else if (!Integer.toString(bpm).equals(tickerView2.getContentDescription())) {
                    tickerView2.setText(bpm + "", true);
                }
            }
        } else {
            tickerView.setText("##");
            tickerView2.setText("##");
        }
    }

    void openCamera() {
        if (camera == null) {
            FrameLayout previewFrame = (FrameLayout) findViewById(R.id.frame_layout);
            // Camera.open() with no argument opens the first back-facing camera. Rotating by 90
            // degrees suits a portrait screen, and the torch lights the fingertip over the lens.
            camera = Camera.open();
            camera.setDisplayOrientation(90);

            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);

            preview = new CameraPreview(this, camera, previewCallback);
            // Index 0 places the new preview behind the frame's other children.
            previewFrame.addView(preview, 0);
            // 开启预览！！
            camera.startPreview();
            // toolbar背景恢复
            toolbar.getBackground().setAlpha(0);
            //初始化切换TAB
            if (PrefsUtil.getBoolean(this, "isLockStepTest", true)) {
                findViewById(R.id.function_tab).setVisibility(View.GONE);
                findViewById(R.id.toolbarTitle).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.function_tab).setVisibility(View.VISIBLE);
                findViewById(R.id.toolbarTitle).setVisibility(View.GONE);
            }
            //调整surface大小
            // Each opening adds one preview and removes one child after 600 ms: the cover on the first
            // opening, then the preview of the last one, so a reopening within 600 ms leaves none behind.
            if (previewFrame.getChildCount() >= 3) {
                previewFrame.postDelayed(new HeartRateRemoveViewRunnable(this, previewFrame), 600);
            }
        }
    }

    void onCameraDenied() {
        // A plain denial ends the activity after a toast.
        ToastHelper.show(this, R.string.permission_camera_denied_msg);
        this.finish();
    }

    void onCameraNeverAskAgain() {
        // Clearing the flag stops onResume from requesting the permission again until stopCamera
        // resets it; the snackbar offers the settings screen instead.
        isCameraPermitted = false;

        permissionSnackbar = Snackbar.make(findViewById(android.R.id.content),
                R.string.permission_camera_never_ask_again, Snackbar.LENGTH_INDEFINITE);
        permissionSnackbar.setAction(R.string.setting, new PermissionSettingListener(this));
        permissionSnackbar.show();
    }


    /**
     * Only 0 and 1 are handled; any other index leaves both tabs unchanged.
     */
    final void switchTab(int index) {
        TextView textFunc1 = (TextView) findViewById(R.id.function1);
        TextView textFunc2 = (TextView) findViewById(R.id.function2);
        if (index == 0) {
            textFunc1.bringToFront();
            textFunc1.setBackgroundResource(R.drawable.title_switch_btn_bg);
            textFunc1.setTextColor(getResources().getColor(R.color.white));
            textFunc2.setBackgroundResource(R.drawable.title_switch_btn_bg_un);
            textFunc2.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        } else if (index == 1) {
            textFunc2.bringToFront();
            textFunc2.setBackgroundResource(R.drawable.title_switch_btn_bg);
            textFunc2.setTextColor(getResources().getColor(R.color.white));
            textFunc1.setBackgroundResource(R.drawable.title_switch_btn_bg_un);
            textFunc1.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    private ScrollLayout.OnScrollChangedListener scrollListener = new SheetScrollListener(this);
    /**
     * Running extremes of the current window; a minValue of 0 counts as unset and is seeded by the
     * next sample.
     */
    private float maxValue = 0, minValue = 0;

    private Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);

    /**
     * Beat intervals grouped by interval / 100. For example, 850 ms goes to key 8, so each key
     * covers 100 ms.
     */
    private Map<Integer, ArrayList<BeatSample>> intervalBuckets;

    float chartY = 0, savedChartY = 0;

    private int minIndex = 0, maxIndex = 0;

    /**
     * bpm stays -1 until the first beat interval in range is counted.
     */
    int peakIndex = -1, peakMaxIndex = -1, totalBeats = 0, validBeats = 0, bpm = -1;

    /**
     * windowStart is the recentValues index where the window begins, and sampleCounter is the
     * number of samples in the window.
     */
    private int windowStart = 0, sampleCounter = 0;

    long lastBeatMs = 0, lastMinTime = 0;

    /**
     * Treats the last element of recentValues as v, so the caller must append v before calling;
     * the window rescans below read earlier values back from that list.
     */
    void processSample(final float v) {
        sampleCounter++;

        // 窗口中心点
        int centerIndex = windowStart + ((windowSize - 1) / 2);

        int currentIndex = recentValues.size() - 1;
        if (minValue == 0) {
            minValue = v;
        }
        if (v >= maxValue) {
            // v > maxValue
            maxValue = v;

            maxIndex = currentIndex;

        } else if (v <= minValue) {
            // v < minValue
            minValue = v;
            minIndex = currentIndex;
            lastMinTime = System.currentTimeMillis();
        }
        float waveWidth = maxValue - minValue;
        // A beat is counted when the newest minimum is later than the last beat, sits exactly at
        // the window centre (so as many later samples confirm it is the lowest), and the max-min
        // swing exceeds 0.2.
        if (lastMinTime > lastBeatMs && minIndex == centerIndex && waveWidth > 0.2) {
            long time = lastMinTime;

            long interval = time - lastBeatMs;
            lastBeatMs = time;
            peakIndex = minIndex;
            peakMaxIndex = maxIndex;
            // 300 to 2000 ms corresponds to 200 down to 30 bpm (60000/300 and 60000/2000).
            // Intervals outside this range still move lastBeatMs but are not counted.
            if (interval > 300 && interval < 2000) {
                // 大于30bpm
                totalBeats++;

                // 画曲线
                heartRateChart.calibrate(maxValue);

                Integer index = (int) (interval) / 100;
                ArrayList<BeatSample> valueList = intervalBuckets.get(index);
                if (valueList == null) {
                    valueList = new ArrayList<>();
                    intervalBuckets.put(index, valueList);
                }
                valueList.add(new BeatSample(minValue, interval, minValue));

                // The best bucket changes only when the new bucket becomes strictly larger, so a
                // tie keeps the earlier best.
                ArrayList<BeatSample> maxIntervals = intervalBuckets.get(bestIntervalIndex);
                int maxSize = maxIntervals == null ? 0 : maxIntervals.size();
                if (valueList.size() > maxSize) {
                    bestIntervalIndex = index;
                } else {
                    valueList = maxIntervals;
                }
                if (valueList != null) {
                    int sum = 0;
                    validBeats = 0;
                    // Intervals from the best bucket and up to three buckets on either side are
                    // summed. For example, with best 8, that covers keys 5 to 11, or 500 to 1199
                    // ms. validBeats is recounted from scratch on each beat.
                    for (int i = bestIntervalIndex - 3; i <= bestIntervalIndex + 3; i++) {
                        if (intervalBuckets.containsKey(i)) {
                            for (BeatSample beat : intervalBuckets.get(i)) {
                                sum = (int) (sum + beat.interval);
                                validBeats++;
                            }
                        }
                    }
                    // The average interval uses integer division, then 60000 divided by it is
                    // rounded to the nearest whole bpm. For example, 4 beats summing 3200 ms
                    // average 800 ms, giving 75.
                    double res = 60000f / (sum / validBeats);
                    bpm = (int) (res + 0.5d);
                }
            }
        }
        // When the window is full and the sample about to drop out (windowStart) holds the minimum
        // or the maximum, that extreme is rescanned over the remaining positions. Only one of the
        // two is rescanned per slide.
        if (sampleCounter == windowSize) {
            if (minIndex == windowStart) {

                // 处理极小值
                minValue = recentValues.get(windowStart + 1);
                minIndex = windowStart + 1;
                for (int i = windowStart + 2; i < windowStart + windowSize; i++) {
                    Float next = recentValues.get(i);
                    if (next < minValue) {
                        minIndex = i;
                        minValue = next;
                    }
                }
            } else if (maxIndex == windowStart) {

                // 处理极大值
                maxValue = recentValues.get(windowStart + 1);
                maxIndex = windowStart + 1;
                for (int i = windowStart + 2; i < windowStart + windowSize; i++) {
                    Float next = recentValues.get(i);
                    if (next > maxValue) {
                        maxIndex = i;
                        maxValue = next;
                    }
                }
            }
            // The window moves one step, and sampleCounter steps back to windowSize - 1, so every
            // following sample slides it again.
            windowStart++;
            sampleCounter--;
        }
    }

    /**
     * Both are cleared by startMeasuring; resultReady is set by isStableHeartRate once the beat
     * ratio is met.
     */
    private boolean resultReady = false, resultSaved = false;
    /**
     * -1 means no bucket yet; the first counted beat always replaces it, because the new bucket's
     * size of 1 exceeds 0.
     */
    private int bestIntervalIndex = -1;

    void showCameraDialog(PermissionRequest cancelListener) {
        // The cancelListener request is handed to the dialog unchanged, so its buttons decide
        // whether the permission request goes ahead.
        DensityUtil.createPermissionDialog(this, R.string.permission_camera_dialog_title,
                R.string.permission_camera_dialog_msg_scanner, cancelListener).show();
    }

}
