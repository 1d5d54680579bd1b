/*
 * Drives the main screen end to end under Robolectric: each test builds HeartRateActivity as the
 * launcher would, runs the main looper with idle or tap, and checks its views, dialogs, started
 * intents and the record store. Camera input is made by frame as uniform NV21 buffers and pushed
 * through the shadow of the camera that camera() reads out of the activity. measure loops those
 * frames against both the wall clock and the looper until a record appears. The helpers are static
 * so HeartRateRulesTest reuses them, and started consumes one queued start per call, so assertions
 * must follow the order in which the screen starts things.
 */
package com.gallarex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yinglan.scrolllayout.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileWriter;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import common.config.OnlineConfig;
import common.data.local.HeartRecordStore;
import common.data.local.PrefsUtil;
import me.gujun.android.taggroup.TagGroup;
import model.heart.record.HeartRecord;

/** What the main screen does, each through HeartRateActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Marks the guide as seen so every launch goes straight to the main screen; the
        // first-launch test clears this file to get the guide back, and commit writes it before
        // the activity reads it.
        app.getSharedPreferences("User", 0).edit().putBoolean("isGuide1.0", true).commit();
    }

    static HeartRateActivity start(ActivityController<HeartRateActivity> controller) {
        // setup runs create, start, postCreate, resume and visible in one go; idle then lets the
        // work the screen posts during startup, up to a second ahead, run before the caller
        // asserts.
        HeartRateActivity activity = controller.setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Advances the main looper's clock by one second and runs every task due by then, so
        // delayed posts and short animations complete; tasks due later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String started() {
        // Takes the oldest start not yet read from the application's queue, so each call consumes
        // one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An explicit intent yields its short class name, such as .GuideActivity; an implicit one
        // yields its action and data joined by a space.
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getAction() + " " + next.getData();
    }

    /** A uniform NV21 preview frame (640x480) of the given colour. */
    static byte[] frame(int r, int g, int b) {
        // NV21 is a full-size luma plane (640*480 = 307200 bytes) followed by interleaved chroma
        // pairs at quarter resolution, 460800 bytes in all.
        byte[] data = new byte[640 * 480 * 3 / 2];
        // Luma by the studio-range BT.601 weights, with 0.5 added so the cast rounds; for
        // 220,20,20 this gives 85.
        Arrays.fill(data, 0, 640 * 480, (byte) (0.257 * r + 0.504 * g + 0.098 * b + 16.5));
        for (int i = 640 * 480; i < data.length; i += 2) {
            // NV21 puts V before U in each pair; for 220,20,20 V is 216 and U is 98, and values
            // above 127 wrap to negative bytes, which is how Java holds unsigned pixel data.
            data[i] = (byte) (0.439 * r - 0.368 * g - 0.071 * b + 128.5);
            data[i + 1] = (byte) (-0.148 * r - 0.291 * g + 0.439 * b + 128.5);
        }
        return data;
    }

    /** The camera the screen opened, with its preview surface created by the host. */
    static Camera camera(HeartRateActivity activity) throws Exception {
        // The preview is the frame's first child; calling surfaceCreated by hand gives it the
        // surface callback the host would deliver.
        CameraPreview preview = (CameraPreview) ((FrameLayout) activity.findViewById(R.id.frame_layout)).getChildAt(0);
        preview.surfaceCreated(preview.getHolder());
        // The camera is read by reflection from HeartRateActivity's field named camera, so
        // renaming that field breaks every test that feeds frames.
        Field field = HeartRateActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(activity);
    }

    static void click(Dialog dialog, int id) {
        // Clicks the button directly rather than by touch, then idles so the dismissal and any
        // intent it fires are done before the caller asserts.
        dialog.findViewById(id).performClick();
        idle();
    }

    private void touchList(HeartRateActivity activity) {
        // A lone ACTION_UP at (5,5) in the list's own coordinates, with no DOWN before it; the
        // tests show this is enough to close the panel.
        activity.findViewById(R.id.timeline_listView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    @Test
    public void firstLaunchOpensTheGuideOnce() {
        // Dropping the guide flag makes this launch count as the first.
        app.getSharedPreferences("User", 0).edit().clear().commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Finishing in onCreate, it is neither started nor resumed by the host.
        HeartRateActivity activity = Robolectric.buildActivity(HeartRateActivity.class).create().get();
        assertEquals(".GuideActivity", started());
        assertTrue(activity.isFinishing());
        // A second launch stays open, so the first one must have recorded the guide as seen.
        assertFalse(start(Robolectric.buildActivity(HeartRateActivity.class)).isFinishing());
    }

    /** A tap as a finger gives it: a DOWN and an UP dispatched to the window at the view's centre on the screen. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: a 100x40 view at (20,300) is hit at (70,320), so the
        // touch reaches the view only if nothing laid over it takes it first.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Both events share down time 0, and the UP at 10 ms keeps the gesture far short of a long
        // press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The view posts its click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Feeds a finger over the lens (bright red, its red pulsing once every 800 ms: 75 bpm), the main looper run
     * between frames as the host runs it, until a record is saved; midway the tag is tapped on the screen.
     */
    private static void measure(HeartRateActivity activity, Camera camera, int tag) throws Exception {
        TextView instruction = activity.findViewById(R.id.textViewIns);
        // The loop ends when the list grows past this count, which happens when the screen saves a
        // record, or after 30 s of wall time.
        int records = activity.timelineItems.size();
        long begin = System.currentTimeMillis();
        boolean tagged = false;
        // red ranges over 0..40, so 41 slots cover every level; each 460800-byte frame is built
        // once and then reused.
        byte[][] frames = new byte[41][];
        while (activity.timelineItems.size() == records && System.currentTimeMillis() - begin < 30000) {
            long t = System.currentTimeMillis() - begin;
            // One sine period per 800 ms is 60000/800 = 75 beats a minute; at t=200 red is 40 and
            // at t=600 it is 0, so the red channel swings from 180 to 220.
            int red = (int) (20 * Math.sin(2 * Math.PI * t / 800)) + 20;
            if (frames[red] == null) {
                frames[red] = frame(180 + red, 20, 20);
            }
            // The shadow hands the frame to the preview callback that the screen registered on
            // this camera.
            shadowOf(camera).invokePreviewCallback(frames[red]);
            // Looper time and wall time both advance about 10 ms per frame: posted work runs on
            // the looper clock, while beat timing reads the wall clock, which is why the real
            // sleep below is needed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Two seconds in, a measurement must be under way; the tag is tapped once, mid-run,
            // and must show as checked.
            if (!tagged && t > 2000) {
                assertEquals(activity.getString(R.string.guide_3), instruction.getText().toString());
                assertTrue(activity.progressView.getProgress() > 0);
                tap(activity.tagGroup.getChildAt(tag));
                assertTrue("tag " + tag + " checked by a tap", ((TagGroup.TagView) activity.tagGroup.getChildAt(tag)).checked);
                tagged = true;
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void measuresPulseFromFingerFramesAndSavesRecordWithChosenState() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Left and back within 600 ms of the start: one preview, the live one, stays in the frame.
        ActivityController<HeartRateActivity> controller = Robolectric.buildActivity(HeartRateActivity.class)
                .create().start().postCreate(null).resume();
        HeartRateActivity activity = controller.pause().resume().visible().get();
        idle();
        assertEquals(2, ((FrameLayout) activity.findViewById(R.id.frame_layout)).getChildCount());
        // A shorter run than the app's 15 s; the host draws the screen once before frames arrive.
        activity.measureDuration = 4000;
        // With a 4 s run sampled every second, measure ends within a few seconds instead of the
        // screen's usual length.
        activity.sampleInterval = 1000;
        // Drawing the decor once into a 320x470 bitmap is that first draw; it comes before
        // camera() so it precedes every frame.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        Camera camera = camera(activity);
        TextView instruction = activity.findViewById(R.id.textViewIns);
        String[] tags = app.getResources().getStringArray(R.array.tagNames);
        // The last tag, on the second row of tags while the card is narrow.
        measure(activity, camera, 5);
        assertEquals(app.getString(R.string.guide_4), instruction.getText().toString());
        HeartRecord record = (HeartRecord) activity.timelineItems.get(0);
        // The frames carry 75 bpm, and 70..80 allows for jitter in frame timing.
        assertTrue("bpm " + record.bpm, record.bpm >= 70 && record.bpm <= 80);
        // The tag tapped mid-run supplies the record's state, its name and its description.
        assertEquals(5, record.state);
        assertEquals(tags[5], record.stateDesc);
        assertEquals(app.getResources().getStringArray(R.array.tagDescriptions)[5], record.headline);
        assertEquals(100f, activity.progressView.getProgress(), 0f);
        // Closing the panel runs on the looper, so the panel is checked only after idling.
        idle();
        // The record list covers the screen below the header; the camera is stopped.
        assertEquals(ScrollLayout.Status.CLOSED, activity.scrollLayout.getCurrentStatus());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewDataEmpty).getVisibility());
        assertEquals(1, activity.timelineAdapter.getCount());
        assertTrue(shadowOf(camera).isReleased());

        // A state chosen on the screen after the end rewrites the newest record, in the store too.
        tap(activity.tagGroup.getChildAt(3));
        assertEquals(app.getString(R.string.guide_5), instruction.getText().toString());
        // Read back from the store rather than the list, so the rewrite is known to have reached
        // storage.
        HeartRecord stored = (HeartRecord) HeartRecordStore.getInstance(app).loadRecords(app).get(0);
        assertEquals(3, stored.state);
        assertEquals(tags[3], stored.stateDesc);
        // Unchecking it puts the unknown state back.
        tap(activity.tagGroup.getChildAt(3));
        assertEquals(-1, ((HeartRecord) HeartRecordStore.getInstance(app).loadRecords(app).get(0)).state);

        // Opening the panel measures again, in the taller card that the first one leaves.
        activity.onBackPressed();
        idle();
        measure(activity, camera(activity), 4);
        assertEquals(2, activity.timelineItems.size());
        assertEquals(4, activity.timelineItems.get(0).state);
    }

    @Test
    public void timelineListsRecordsNewestFirstAndPanelFollowsTouchAndBackKey() {
        HeartRateActivity empty = start(Robolectric.buildActivity(HeartRateActivity.class));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textViewDataEmpty).getVisibility());

        // The times 1000 and 2000 decide the order, so the record with the later time must be
        // listed first.
        HeartRecordStore.getInstance(app).addRecord(app, 70, 0, "平静", 1000L, "older");
        HeartRecordStore.getInstance(app).addRecord(app, 90, -1, "状态未知", 2000L, "newer");
        HeartRateActivity activity = start(Robolectric.buildActivity(HeartRateActivity.class));
        assertEquals(View.GONE, activity.findViewById(R.id.textViewDataEmpty).getVisibility());
        assertEquals(2, activity.timelineAdapter.getCount());
        assertEquals("newer", activity.timelineItems.get(0).headline);
        // getView with no recycled view inflates a new row, and a heart record shows its bpm with
        // the bpm unit.
        View row = activity.timelineAdapter.getView(0, null, null);
        assertEquals("90 bpm", ((TextView) row.findViewById(R.id.timeline_value)).getText().toString());

        // A touch on the list closes the panel over the screen: the toolbar fades out, the arrow shows.
        assertEquals(ScrollLayout.Status.OPENED, activity.scrollLayout.getCurrentStatus());
        touchList(activity);
        assertEquals(ScrollLayout.Status.CLOSED, activity.scrollLayout.getCurrentStatus());
        assertEquals(0, activity.toolbar.getBackground().getAlpha());
        assertEquals(View.VISIBLE, activity.arrowView.getVisibility());
        // Back opens it again, a second back leaves.
        activity.onBackPressed();
        idle();
        assertEquals(ScrollLayout.Status.OPENED, activity.scrollLayout.getCurrentStatus());
        assertEquals(255, activity.toolbar.getBackground().getAlpha());
        assertEquals(View.GONE, activity.arrowView.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void referencePanelShowsTabContentsAndSlidesWithArrowListTouchAndBack() {
        HeartRateActivity activity = start(Robolectric.buildActivity(HeartRateActivity.class));
        String[] titles = app.getResources().getStringArray(R.array.baike_titles);
        String[] contents = app.getResources().getStringArray(R.array.baike_contents);
        TabLayout tabs = activity.findViewById(R.id.baike_tab);
        assertEquals(titles.length, tabs.getTabCount());
        assertEquals(titles[2], tabs.getTabAt(2).getText().toString());
        // The first tab's content shows before any tab is selected.
        assertEquals(contents[0], activity.baikeText.getText().toString());
        tabs.getTabAt(2).select();
        assertEquals(contents[2], activity.baikeText.getText().toString());

        View parent = activity.findViewById(R.id.referenceContainerParent);
        activity.arrowView.performClick();
        assertEquals(View.VISIBLE, activity.referenceContainer.getVisibility());
        // The animation is checked at once, before the looper runs.
        assertTrue(parent.getAnimation() != null);
        idle();
        activity.arrowView.performClick();
        idle();
        assertEquals(View.GONE, activity.referenceContainer.getVisibility());

        activity.arrowView.performClick();
        idle();
        // An open reference panel closes on a list touch, and the same touch also closes the
        // record panel.
        touchList(activity);
        assertEquals(View.GONE, activity.referenceContainer.getVisibility());
        assertEquals(ScrollLayout.Status.CLOSED, activity.scrollLayout.getCurrentStatus());
        activity.arrowView.performClick();
        idle();
        // Back also closes the reference panel but leaves the record panel closed, instead of
        // opening it as it does when no reference panel is shown.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.referenceContainer.getVisibility());
        assertEquals(ScrollLayout.Status.CLOSED, activity.scrollLayout.getCurrentStatus());
    }

    @Test
    public void menuOpensStepTestFeedbackRateAndStore() {
        HeartRateActivity activity = start(Robolectric.buildActivity(HeartRateActivity.class));
        // Rate, share and update all lead to this same store-page view intent.
        String market = "android.intent.action.VIEW market://details?id=com.gallarex.camera";
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu0_steptest, 0);
        assertEquals(".StepStartActivity", started());

        activity.toolbar.getMenu().performIdentifierAction(R.id.menu1_feedback, 0);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.feedback_title), ((TextView) feedback.findViewById(R.id.dialog_choose_yes_tv_title)).getText().toString());
        click(feedback, R.id.dialog_choose_yes_btn_confirm);
        // Confirming the feedback dialog sends a mail intent and dismisses the dialog.
        assertEquals("android.intent.action.SENDTO mailto:feedback@example.com", started());
        assertFalse(feedback.isShowing());

        activity.toolbar.getMenu().performIdentifierAction(R.id.menu2_rate, 0);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_choose_yes_or_no_btn_confirm);
        assertEquals(market, started());
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu2_rate, 0);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_choose_yes_or_no_btn_cancel);
        // Declining to rate brings up the feedback dialog.
        assertEquals(app.getString(R.string.feedback_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_yes_tv_title)).getText().toString());

        activity.toolbar.getMenu().performIdentifierAction(R.id.menu3_share, 0);
        assertEquals(market, started());
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu4_update, 0);
        assertEquals(market, started());
    }

    @Test
    public void twoRecordsUnlockTheStepTestOnceAndItsTabs() {
        HeartRecordStore.getInstance(app).addRecord(app, 70, 0, "平静", 1000L, "a");
        HeartRecordStore.getInstance(app).addRecord(app, 72, 1, "运动后", 2000L, "b");
        HeartRateActivity activity = start(Robolectric.buildActivity(HeartRateActivity.class));
        // With two records the function tab stays hidden until the panel is closed and then
        // opened.
        assertEquals(View.GONE, activity.findViewById(R.id.function_tab).getVisibility());
        touchList(activity);
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.function_tab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbarTitle).getVisibility());
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertEquals("测体质", ((TextView) unlock.findViewById(R.id.dialog_choose_yes_or_no_tv_title)).getText().toString());
        click(unlock, R.id.dialog_choose_yes_or_no_btn_confirm);
        assertEquals(".StepStartActivity", started());
        touchList(activity);
        activity.onBackPressed();
        idle();
        // A second close and reopen shows no new dialog, because the latest one is still the
        // first, so the unlock offer appears only once.
        assertTrue(unlock == ShadowDialog.getLatestDialog());

        TextView heart = activity.findViewById(R.id.function1);
        TextView step = activity.findViewById(R.id.function2);
        step.performClick();
        assertEquals(".StepStartActivity", started());
        // The selected function's text turns white and the other one goes back to the dark primary
        // colour.
        assertEquals(app.getResources().getColor(R.color.white), step.getCurrentTextColor());
        heart.performClick();
        assertEquals(app.getResources().getColor(R.color.white), heart.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.colorPrimaryDark), step.getCurrentTextColor());
    }

    @Test
    public void onlineConfigIsRefreshedOnTheFirstLaunchOfADay() throws Exception {
        File file = new File(app.getFilesDir(), "online_config.properties");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("notice=one");
        }
        start(Robolectric.buildActivity(HeartRateActivity.class));
        // DAY_OF_WEEK runs from 1 to 7, so the stored day is a weekday number, not a date.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        assertEquals(today, PrefsUtil.getInt(app, "checkUpdateDay", -1));
        assertEquals("one", OnlineConfig.getInstance(app).getValue(app, "notice"));
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("notice=two");
        }
        start(Robolectric.buildActivity(HeartRateActivity.class));
        // On the same day the changed file is not read again.
        assertEquals("one", OnlineConfig.getInstance(app).getValue(app, "notice"));
        // today%7+1 is the next weekday number, with 7 wrapping to 1 and 3 giving 4, so it always
        // differs from today and the next launch counts as a new day.
        PrefsUtil.putInt(app, "checkUpdateDay", today % 7 + 1);
        start(Robolectric.buildActivity(HeartRateActivity.class));
        assertEquals("two", OnlineConfig.getInstance(app).getValue(app, "notice"));
    }

    @Test
    public void stepResultReturnsToTheRecordList() {
        ActivityController<HeartRateActivity> controller = Robolectric.buildActivity(HeartRateActivity.class);
        HeartRateActivity activity = start(controller);
        // As StepReslutActivity does: store the score with state 100, then start the main screen again.
        HeartRecordStore.getInstance(app).addRecord(app, 64, 100, "体质：良好", System.currentTimeMillis(), "台阶测试");
        // newIntent delivers the extra to the running screen, which reloads the list and closes
        // the panel without being recreated.
        controller.newIntent(new Intent(app, HeartRateActivity.class).putExtra("showRecordList", true));
        idle();
        assertEquals(100, activity.timelineItems.get(0).state);
        assertEquals(View.GONE, activity.findViewById(R.id.textViewDataEmpty).getVisibility());
        assertEquals(ScrollLayout.Status.CLOSED, activity.scrollLayout.getCurrentStatus());
        View row = activity.timelineAdapter.getView(0, null, null);
        // State 100 marks a step-test score, which the row shows with a score unit instead of bpm.
        assertEquals("64 分", ((TextView) row.findViewById(R.id.timeline_value)).getText().toString());
    }
}
