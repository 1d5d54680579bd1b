/*
 * Pins down the rules under the main screen: FrameAnalyzer's finger check on synthetic NV21
 * frames, processSample's arithmetic from beats to bpm, isStableHeartRate's acceptance,
 * HeartRateChart's outlier reporting, the camera permission flow and how stored records come back.
 * The beat tests bypass the camera. feed pushes values straight into the activity, and beats
 * shapes them into one dip per interval, backdating lastBeatMs so that the interval the activity
 * measures is the one given. Frames, camera access and the start, idle and started helpers come
 * from HeartRateActivityTest.
 */
package com.gallarex.camera;

import static com.gallarex.camera.HeartRateActivityTest.camera;
import static com.gallarex.camera.HeartRateActivityTest.frame;
import static com.gallarex.camera.HeartRateActivityTest.idle;
import static com.gallarex.camera.HeartRateActivityTest.start;
import static com.gallarex.camera.HeartRateActivityTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import common.data.local.HeartRecordStore;
import ui.timeline.list.TimelineItem;

/** The rules the main screen's measuring, records and permission flow rest on. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateRulesTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("User", 0).edit().putBoolean("isGuide1.0", true).commit();
    }

    private static void feed(HeartRateActivity activity, float value) {
        // The value joins recentValues before processSample runs, so the window that processSample
        // inspects already holds it.
        activity.recentValues.add(value);
        activity.processSample(value);
    }

    /** A fresh run whose signal has one minimum per given beat interval (ms), a window of 3 samples. */
    private static HeartRateActivity beats(HeartRateActivity activity, int... intervals) {
        // startMeasuring resets the run so each call starts with no beats, and a window of 3 makes
        // each 10,5,10 triple a single minimum.
        activity.startMeasuring();
        activity.windowSize = 3;
        feed(activity, 10);
        for (int interval : intervals) {
            // Backdating lastBeatMs by the interval makes the next beat land that many ms after
            // the previous one, plus the few ms the calls take.
            activity.lastBeatMs = System.currentTimeMillis() - interval;
            feed(activity, 5);
            feed(activity, 10);
        }
        return activity;
    }

    @Test
    public void fingerCheckWantsBrightRedAndTheSixthBadFrameInARowRestarts() throws Exception {
        // frame(220,20,20) averages close to 220 red, keeps its green and blue means low and has
        // no dark pixel; FrameAnalyzer holds these results in static fields that are read after
        // the call.
        assertEquals(220f, FrameAnalyzer.averageRed(frame(220, 20, 20), 640, 480, 4), 2f);
        assertTrue(FrameAnalyzer.meanGreen <= 60 && FrameAnalyzer.meanBlue <= 60);
        assertEquals(0, FrameAnalyzer.darkCount);
        // An uncovered lens in a grey room: every pixel of the 160x120 centre is dark red.
        FrameAnalyzer.averageRed(frame(120, 120, 120), 640, 480, 4);
        // 160*120 = 19200 pixels, which is 640/4 by 480/4.
        assertEquals(160 * 120, FrameAnalyzer.darkCount);

        shadowOf(app).grantPermissions(CAMERA);
        HeartRateActivity activity = start(Robolectric.buildActivity(HeartRateActivity.class));
        Camera camera = camera(activity);
        TextView instruction = activity.findViewById(R.id.textViewIns);
        // One good frame starts a run, and five bad ones in a row leave it running with a deadline
        // set; the sixth ends the run and brings back the first instruction.
        shadowOf(camera).invokePreviewCallback(frame(210, 20, 20));
        for (int i = 0; i < 5; i++) {
            shadowOf(camera).invokePreviewCallback(frame(120, 120, 120));
        }
        assertEquals(app.getString(R.string.guide_3), instruction.getText().toString());
        assertTrue(activity.deadline != 0);
        shadowOf(camera).invokePreviewCallback(frame(120, 120, 120));
        assertEquals(app.getString(R.string.guide_1), instruction.getText().toString());
        assertEquals(0, activity.deadline);
    }

    @Test
    public void processSampleTurnsBeatIntervalsIntoBpm() {
        HeartRateActivity activity = start(Robolectric.buildActivity(HeartRateActivity.class));
        // 60000/1200 = 50 bpm.
        assertEquals(50, beats(activity, 1200).bpm);
        // Intervals outside 300..2000 ms are no beats.
        beats(activity, 1200, 2500);
        assertEquals(50, activity.bpm);
        assertEquals(1, activity.totalBeats);
        // Only beats within three 100 ms buckets of the fullest one are averaged.
        beats(activity, 1000, 1000, 1900);
        // Both 1000 ms beats fall in bucket 10 and 1900 falls in bucket 19, nine buckets away, so
        // only the two 1000 ms beats are averaged: 60000/1000 = 60 bpm, with 3 beats seen and 2
        // valid.
        assertEquals(60, activity.bpm);
        assertEquals(3, activity.totalBeats);
        assertEquals(2, activity.validBeats);
    }

    @Test
    public void stableHeartRateNeedsEnoughValidBeatsAndOneFullestBucket() {
        HeartRateActivity activity = start(Robolectric.buildActivity(HeartRateActivity.class));
        activity.startMeasuring();
        assertFalse(activity.isStableHeartRate());
        // Intervals 100 ms apart pass as steady, while intervals 300 ms apart do not.
        assertTrue(beats(activity, 1000, 1000, 1100, 1100).isStableHeartRate());
        assertFalse(beats(activity, 1000, 1000, 1300, 1300).isStableHeartRate());
        // 2 of 3 beats valid: below the target of 75 %, which drops by 5 on each miss.
        beats(activity, 1000, 1000, 1900);
        assertFalse(activity.isStableHeartRate());
        assertFalse(activity.isStableHeartRate());
        // 2 of 3 valid is 67 %, which is below 75 and then below 70, but on the third call it
        // reaches the target of 65.
        assertTrue(activity.isStableHeartRate());
    }

    @Test
    public void chartReportsAnOutlierAtMostOncePerFiftySamples() {
        HeartRateChart chart = new HeartRateChart(app);
        // The chart gets a 500x100 size and one draw before any samples arrive, as it would on
        // screen.
        chart.layout(0, 0, 500, 100);
        chart.draw(new Canvas(Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888)));
        for (int i = 1; i <= 50; i++) {
            // None of the first fifty samples is reported, not even the 300 at the tenth.
            assertTrue(chart.addSample(i == 10 ? 300 : 100, false));
        }
        assertTrue(chart.addSample(140, false));
        // After samples near 100, 250 is reported as an outlier, but the same value straight after
        // is not, since one report holds off the next for fifty samples.
        assertFalse(chart.addSample(250, false));
        assertTrue(chart.addSample(250, false));
        // Samples that come before the first draw keep a true average too.
        HeartRateChart undrawn = new HeartRateChart(app);
        for (int i = 1; i <= 60; i++) {
            assertTrue(undrawn.addSample(100, false));
        }
    }

    @Test
    public void cameraPermissionIsAskedAndRefusedForGoodLeadsToSettings() throws Exception {
        HeartRateActivity activity = start(Robolectric.buildActivity(HeartRateActivity.class));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screen asks for the camera with request code 0.
        assertEquals(0, request.requestCode);
        assertArrayEquals(CAMERA, request.requestedPermissions);
        FrameLayout frame = activity.findViewById(R.id.frame_layout);
        int views = frame.getChildCount();
        // A result under any other code is ignored, so no view is added.
        activity.onRequestPermissionsResult(1, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(views, frame.getChildCount());

        activity.onRequestPermissionsResult(0, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(activity.isCameraPermitted);
        // A refusal shows a snackbar, and its action opens this app's settings page.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.gallarex.camera", started());

        shadowOf(app).grantPermissions(CAMERA);
        activity.onRequestPermissionsResult(0, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant under code 0 puts the camera preview first in the frame.
        assertTrue(frame.getChildAt(0) instanceof CameraPreview);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cameraRationaleDialogAsksAgainOrEndsTheScreen() {
        // When a rationale is wanted, the screen explains first and asks only once the positive
        // button is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], true);
        HeartRateActivity activity = start(Robolectric.buildActivity(HeartRateActivity.class));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Refused while the rationale is still wanted: a plain denial.
        activity.onRequestPermissionsResult(0, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_camera_denied_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The rationale flag still holds, so the second screen shows the dialog too, and declining
        // ends that screen.
        HeartRateActivity other = start(Robolectric.buildActivity(HeartRateActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void recordsOutliveTheScreenNewestFirstWithTheirStateIcon() {
        ActivityController<HeartRateActivity> controller = Robolectric.buildActivity(HeartRateActivity.class);
        start(controller);
        HeartRecordStore store = HeartRecordStore.getInstance(app);
        store.addRecord(app, 70, 2, "饭后", 1000L, "meal");
        store.addRecord(app, 80, -1, "状态未知", 3000L, "unknown");
        store.addRecord(app, 60, 100, "体质：良好", 2000L, "step");
        // State 9 lies past the tag icons and falls back to the unknown icon.
        store.addRecord(app, 75, 9, "?", 500L, "past the tags");
        // The screen is destroyed and the store closed, so the next screen has to read the records
        // back from storage.
        controller.pause().stop().destroy();
        store.close();

        List<TimelineItem> items = start(Robolectric.buildActivity(HeartRateActivity.class)).timelineItems;
        assertEquals(4, items.size());
        // Newest first by time gives 3000, 2000, 1000, 500; state -1 and any state past the icon
        // table share the unknown icon, and 100 gets the step-test icon.
        int[] states = {-1, 100, 2, 9};
        int[] icons = {R.mipmap.un_known, R.mipmap.step_test_record, HeartRecordStore.stateIcons[2], R.mipmap.un_known};
        for (int i = 0; i < 4; i++) {
            assertEquals(states[i], items.get(i).state);
            assertEquals(icons[i], shadowOf(items.get(i).icon).getCreatedFromResId());
        }
        assertEquals("meal", items.get(2).headline);
        assertEquals(70, items.get(2).bpm);
    }
}
