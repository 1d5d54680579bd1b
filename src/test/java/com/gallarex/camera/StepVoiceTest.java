/*
 * Robolectric tests of StepTestVoiceActivity. It plays a ready prompt, then a looping cue under a
 * three-minute countdown, then a bell whose end opens HRStepTestActivity. Cancel and textViewShow
 * stop the sounds and return to StepStartActivity, and the wake lock is held until pause. Each
 * media player gets its length from setUp's table in creation order, so the fake clock decides
 * when each sound ends.
 */
package com.gallarex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StepVoiceTest {
    private ActivityController<StepTestVoiceActivity> controller;
    private StepTestVoiceActivity a;
    /**
     * Counts media players made so far. JUnit builds a new test instance per test, so each test
     * starts at 0.
     */
    private int created;

    @Before
    public void setUp() {
        // The activity makes the ready prompt, the cue and the bell in this order: 1 s, 100 s, 1 s.
        int[] durations = {1000, 100000, 1000};
        // The provider is called once per data source in creation order; the count is read before
        // being raised, so the players get 1 s, 100 s and 1 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(durations[created++], 0));
        controller = Robolectric.buildActivity(StepTestVoiceActivity.class).setup();
        a = controller.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String countDown() {
        return ((TextView) a.findViewById(R.id.textViewCountDown)).getText().toString();
    }

    private String started() {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void readyThenThreeMinutesOfCueThenBellOpensPulseTest() {
        // The cue is set to loop but waits until the ready prompt ends.
        assertTrue(a.updownPlayer.isLooping());
        assertFalse(a.updownPlayer.isPlaying());
        // The ready prompt ends: the cue loops and the countdown starts.
        idle(1000);
        assertTrue(a.updownPlayer.isPlaying());
        // 180 s shows as minutes and unpadded seconds.
        assertEquals("3:0", countDown());
        // Minutes and unpadded seconds.
        idle(1000);
        // Time since setup: 2 s gives 179 s (2:59), 56 s gives 125 s (2:5), 120 s gives 61 s
        // (1:1), and 179 s gives 2 s (0:2).
        assertEquals("2:59", countDown());
        idle(54000);
        assertEquals("2:5", countDown());
        idle(64000);
        assertEquals("1:1", countDown());
        idle(59000);
        assertEquals("0:2", countDown());
        assertTrue(a.updownPlayer.isPlaying());
        assertNull(started());

        // At 0:0 the cue stops looping; its end rings the bell, whose end opens the pulse test.
        idle(2100);
        assertEquals("0:0", countDown());
        assertFalse(a.updownPlayer.isLooping());
        assertTrue(a.updownPlayer.isPlaying());
        // The cue's second round ends 200 s after it began.
        idle(19800);
        assertFalse(a.bellPlayer.isPlaying());
        idle(200);
        assertTrue(a.bellPlayer.isPlaying());
        assertNull(started());
        // The bell lasts 1 s, and its end opens the pulse test and finishes this screen.
        idle(1000);
        assertEquals(HRStepTestActivity.class.getName(), started());
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelStopsSoundsAndTimerAndReturnsToStart() {
        idle(1000);
        // Cancel is tapped after the ready prompt, when the cue is playing and the countdown reads
        // 3:0.
        a.findViewById(R.id.buttonCancelStep).performClick();
        assertFalse(a.updownPlayer.isPlaying());
        assertEquals(StepStartActivity.class.getName(), started());
        assertTrue(a.isFinishing());
        // The timer no longer ticks.
        idle(5000);
        assertEquals("3:0", countDown());
        // The screen lets the display dim once it is left.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void showAsksStartScreenForItsDemo() {
        // Cleared first so the assertion shows that the tap sets it, and cleared again at the end
        // since the static value outlives the test.
        StepStartActivity.showDemo = false;
        idle(1000);
        a.findViewById(R.id.textViewShow).performClick();
        assertTrue(StepStartActivity.showDemo);
        assertFalse(a.updownPlayer.isPlaying());
        assertEquals(StepStartActivity.class.getName(), started());
        assertTrue(a.isFinishing());
        StepStartActivity.showDemo = false;
    }
}
