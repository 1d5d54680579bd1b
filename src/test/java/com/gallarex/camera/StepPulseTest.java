/*
 * Robolectric tests of HRStepTestActivity, which turns camera preview frames into pulse readings
 * over 30 s phases. It reads three recovery pulses at checkpoints near 90, 150 and 210 s, then
 * sends a score to StepReslutActivity. The tests skip real time by writing the package-visible
 * timing fields (frameCount, sampleTime, nextPhaseTime, beatCountInWindow, heartRate) before
 * feeding a synthetic frame, and read private fields through ReflectionHelpers. They also cover
 * the camera permission flow, failed checks, slow phones, back and function1, and each test
 * restores the default uncaught exception handler afterwards.
 */
package com.gallarex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StepPulseTest {
    /**
     * One array serves both as the permission list to grant and as the names passed to
     * onRequestPermissionsResult.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any activity is launched, so tearDown can
     * put back the JVM's own handler.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private HRStepTestActivity a;

    @Before
    public void setUp() {
        // Gives every media source a 60 s length and no preparation delay, so the shadow players
        // can prepare and play the voice prompt.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putBoolean("isGuide1.0", true).commit();
    }

    @After
    public void tearDown() {
        // The activity installs StepCrashExitHandler, which would end the test JVM.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private HRStepTestActivity launch() {
        return Robolectric.buildActivity(HRStepTestActivity.class).setup().get();
    }

    private Camera startPreview() {
        a = launch();
        return preview();
    }

    /** The camera of the preview on top, its surface created by the host. */
    private Camera preview() {
        // The preview is the first child of frame_layout. surfaceCreated is called by hand with
        // its own holder, and the camera field is read only afterwards.
        CameraPreview p = (CameraPreview) ((FrameLayout) a.findViewById(R.id.frame_layout)).getChildAt(0);
        p.surfaceCreated(p.getHolder());
        return ReflectionHelpers.getField(a, "camera");
    }

    /** A 640x480 NV21 frame of a lit fingertip: mean red about 205, green and blue under 60. */
    private static byte[] finger() {
        // NV21 at 640x480 takes 640*480*3/2 = 460800 bytes: a 307200-byte Y plane filled with one
        // value, then 153600 bytes of interleaved chroma.
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, 0, 640 * 480, (byte) 96);
        // Chroma comes in byte pairs, so the loop steps by 2 and writes both bytes of each pair.
        for (int i = 640 * 480; i < f.length; i += 2) {
            f[i] = (byte) 198;
            f[i + 1] = (byte) 108;
        }
        return f;
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int tipBackground() {
        // Gives the drawable resource the tip background was inflated from, so the yellow and
        // green states can be compared by id.
        return shadowOf(a.findViewById(R.id.step_test_tip).getBackground()).getCreatedFromResId();
    }

    private String started() {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, so tests can assert that no screen was opened.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void framesGiveThreeRecoveryPulsesAndTheScore() {
        shadowOf(app).grantPermissions(CAMERA);
        // Built step by step, without visible(), and the controller is kept so the same activity
        // can be paused and resumed later.
        ActivityController<HRStepTestActivity> controller = Robolectric.buildActivity(HRStepTestActivity.class)
                .create().start().postCreate(null).resume();
        a = controller.get();
        Camera camera = preview();
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(a, "voicePlayer")).isPlaying());
        // A phase passes, then the screen is left and reopened within 600 ms of the start: the camera,
        // torch and wake lock are let go while away, one new preview stays and the phases start over.
        a.frameCount = 100;
        a.sampleTime = System.currentTimeMillis() - 30000;
        a.nextPhaseTime = a.sampleTime + 30000;
        a.beatCountInWindow = 1;
        a.heartRate = 80;
        shadowOf(camera).invokePreviewCallback(finger());
        // Pausing must release the camera and the wake lock.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Resuming takes the wake lock again, and preview() then creates the new surface and reads
        // the new camera.
        controller.resume().visible();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        camera = preview();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two children are also what launch leaves, so the reopen added no second preview.
        assertEquals(2, ((FrameLayout) a.findViewById(R.id.frame_layout)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.function1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.toolbarTitle).getVisibility());

        // The first frame after the reopen starts phase 1 again: the pulse group shows, the tip
        // turns yellow and pulse 1 is still being calculated.
        shadowOf(camera).invokePreviewCallback(finger());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hr_group).getVisibility());
        assertEquals(app.getString(R.string.step_test_phase1), text(R.id.step_test_tip));
        assertEquals(R.drawable.step_test_tip_yellow, tipBackground());
        assertEquals("心率1：计算中", text(R.id.textView_hr1));

        // Each frame below lands on the next 30 s boundary as if the test had run that long
        // (System.currentTimeMillis is real time); about 100 frames came in the first 2 s.
        a.frameCount = 100;
        int[] rates = {130, 125, 120, 110, 101, 95, 90};
        for (int k = 1; k <= 7; k++) {
            // sampleTime is set k*30000 ms in the past and nextPhaseTime works out to about now,
            // so every frame lands on the boundary of phase k.
            a.sampleTime = System.currentTimeMillis() - k * 30000;
            a.nextPhaseTime = a.sampleTime + k * 30000;
            a.beatCountInWindow = 1;
            a.heartRate = rates[k - 1];
            shadowOf(camera).invokePreviewCallback(finger());
            // Pulses are kept at phases 3, 5 and 7 (90, 150, 210 s), so rates[2]=120, rates[4]=101
            // and rates[6]=90 are the ones shown. After three of seven phases the progress is
            // 300/7, about 42.9.
            if (k == 3) {
                assertEquals("心率1：120", text(R.id.textView_hr1));
                assertEquals("心率2：计算中", text(R.id.textView_hr2));
                assertEquals(app.getString(R.string.step_test_phase2), text(R.id.step_test_tip));
                assertEquals(R.drawable.step_test_tip_green, tipBackground());
                assertEquals(300f / 7, a.progressBar.getProgress(), 0.5f);
            } else if (k == 5) {
                assertEquals("心率2：101", text(R.id.textView_hr2));
                assertEquals("心率3：计算中", text(R.id.textView_hr3));
            }
        }
        // 9000 / (120/2 + 101/2 + 90/2) = 9000 / 155 = 58.
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(StepReslutActivity.class.getName(), result.getComponent().getClassName());
        // 9000 / 155 is about 58.06, and the extra carries 58.
        assertEquals(58, result.getIntExtra("myPoint", -1));
        assertEquals("心率3：90", text(R.id.textView_hr3));
        // Finishing the test also releases the camera and closes the screen.
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cameraPermissionFlow() {
        // Not granted and no rationale: the system is asked under request code 0.
        a = launch();
        // No permission is held, so launch asks for the camera under code 0; frame_layout already
        // has two children.
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(2, ((FrameLayout) a.findViewById(R.id.frame_layout)).getChildCount());
        // Denied for good: the snackbar offers the settings.
        a.onRequestPermissionsResult(0, CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the posted work so the snackbar is laid out before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = a.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(app.getString(R.string.permission_camera_never_ask_again), snack.getText().toString());
        // Granted: the camera opens.
        shadowOf(app).grantPermissions(CAMERA);
        // Once granted, a CameraPreview sits at index 0 of frame_layout.
        a.onRequestPermissionsResult(0, CAMERA, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((FrameLayout) a.findViewById(R.id.frame_layout)).getChildAt(0) instanceof CameraPreview);

        // With a rationale the scanner dialog comes first; denying there leaves with a toast.
        shadowOf(app).denyPermissions(CAMERA);
        // When a rationale should be shown, the scanner dialog comes up before any system request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        a = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_camera_dialog_msg_scanner), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the posted toast and finish that follow the negative button.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.permission_camera_denied_msg)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void updatePhaseChecksAtThreeFiveAndSevenPhasesWithinTwoSeconds() {
        shadowOf(app).grantPermissions(CAMERA);
        Camera camera = startPreview();
        // One beat counted in the window lets each check pass.
        a.beatCountInWindow = 1;
        // pulseValues is preloaded with seven entries, holding the same checkpoint pulses 120, 101
        // and 90 as the frame test.
        a.pulseValues.addAll(Arrays.asList(0, 0, 120, 0, 101, 0, 90));
        // 87999 and 92001 each fall 1 ms outside the first window, so neither changes pulse 1;
        // 92000 is accepted.
        a.updatePhase(87999, 70);
        a.updatePhase(92001, 70);
        assertEquals(app.getString(R.string.step_hr1), text(R.id.textView_hr1));
        a.updatePhase(92000, 70);
        assertEquals("心率1：70", text(R.id.textView_hr1));
        assertEquals(R.drawable.step_test_tip_green, tipBackground());

        // Second window: 147999 and 152001 are ignored, and 148000 is accepted as its lower edge.
        a.updatePhase(147999, 71);
        a.updatePhase(152001, 71);
        assertEquals("心率2：计算中", text(R.id.textView_hr2));
        a.updatePhase(148000, 71);
        assertEquals("心率2：71", text(R.id.textView_hr2));

        // Third window: nothing starts until 212000 is accepted, which shows pulse 3, opens the
        // result and releases the camera.
        a.updatePhase(207999, 72);
        a.updatePhase(212001, 72);
        assertNull(started());
        a.updatePhase(212000, 72);
        assertEquals("心率3：72", text(R.id.textView_hr3));
        assertEquals(StepReslutActivity.class.getName(), started());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void checkWithoutBeatFailsAndStartsOver() {
        shadowOf(app).grantPermissions(CAMERA);
        // Each elapsed value is inside one of the three check windows.
        for (int elapsed : new int[]{90000, 150000, 210000}) {
            Camera camera = startPreview();
            // No beat in the window makes the check fail, releasing the camera and showing the
            // failure dialog.
            a.beatCountInWindow = 0;
            a.updatePhase(elapsed, 0);
            assertTrue(shadowOf(camera).isReleased());
            Dialog fail = ShadowDialog.getLatestDialog();
            // The failure dialog cannot be cancelled, so its confirm button is the only way out,
            // and it leads to StepStartActivity.
            assertFalse(shadowOf(fail).isCancelable());
            assertEquals(app.getString(R.string.why_fail_step_test_title),
                    ((TextView) fail.findViewById(R.id.dialog_choose_yes_tv_title)).getText().toString());
            fail.findViewById(R.id.dialog_choose_yes_btn_confirm).performClick();
            assertEquals(StepStartActivity.class.getName(), started());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void slowPhoneShowsWhyNotWorkAndItsFeedback() {
        shadowOf(app).grantPermissions(CAMERA);
        Camera camera = startPreview();
        // One frame in the first 2 s gives a window under 3 frames: one retry, then the dialog.
        for (int round = 0; round < 2; round++) {
            shadowOf(camera).invokePreviewCallback(finger());
            // The retry starts the phases over from its next frame.
            assertEquals(a.sampleTime + a.phaseLength, a.nextPhaseTime);
            // Moving the sample start 2001 ms back makes the next frame fall past the 2 s mark
            // with only one frame counted.
            a.sampleTime -= 2001;
            shadowOf(camera).invokePreviewCallback(finger());
            // A retry or a failure leaves the progress bar at zero.
            assertEquals(0f, a.progressBar.getProgress(), 0f);
        }
        // After the second round the camera is released and both the instructions text and a
        // yes/no dialog explain the failure.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(app.getString(R.string.why_not_work_desc), text(R.id.textViewIns));
        Dialog why = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.why_not_work_title),
                ((TextView) why.findViewById(R.id.dialog_choose_yes_or_no_tv_title)).getText().toString());
        // Cancelling the yes/no dialog opens the feedback dialog.
        why.findViewById(R.id.dialog_choose_yes_or_no_btn_cancel).performClick();
        assertEquals(app.getString(R.string.feedback_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_yes_tv_title)).getText().toString());
    }

    @Test
    public void backAsksToQuitAndFunction1GoesToHeartRate() {
        shadowOf(app).grantPermissions(CAMERA);
        Camera camera = startPreview();
        // Back opens a yes/no dialog: cancel keeps the camera and the screen, confirm releases the
        // camera and finishes.
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_yes_or_no_btn_cancel).performClick();
        assertFalse(a.isFinishing());
        assertFalse(shadowOf(camera).isReleased());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choose_yes_or_no_btn_confirm).performClick();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(a.isFinishing());

        camera = startPreview();
        // Tapping function1 turns its text white, releases the camera and goes to the heart rate
        // screen.
        a.findViewById(R.id.function1).performClick();
        assertEquals(a.getResources().getColor(R.color.white), ((TextView) a.findViewById(R.id.function1)).getCurrentTextColor());
        assertEquals(HeartRateActivity.class.getName(), started());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(a.isFinishing());
    }
}
