/*
 * Robolectric tests of StepStartActivity. On the first launch it plays a roughly 10 s demo
 * animation, during which the start button does nothing, then moves to a start state whose button
 * opens StepTestVoiceActivity. The stored flag startStepOneGuide set to false skips the demo,
 * textViewShow replays it, and the static showDemo asks for it once and is then cleared.
 */
package com.gallarex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import common.data.local.PrefsUtil;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StepStartTest {

    private static String buttonText(StepStartActivity a) {
        // The button texts carry leading and trailing spaces, so the assertions match them
        // exactly.
        return ((Button) a.findViewById(R.id.buttonStartStep)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstLaunchPlaysDemoThenStartOpensVoiceTest() {
        StepStartActivity a = Robolectric.buildActivity(StepStartActivity.class).setup().get();
        View show = a.findViewById(R.id.textViewShow);
        assertEquals(" 请先观看以上10秒演示 ", buttonText(a));
        assertTrue(((AnimationDrawable) ((ImageView) a.findViewById(R.id.imageViewPerson)).getDrawable()).isRunning());
        assertEquals(View.GONE, a.findViewById(R.id.imageViewTestCurve).getVisibility());

        // The start button does nothing during the demo.
        a.findViewById(R.id.buttonStartStep).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // 8.5 s of demo, then the move-up animation, then the start state.
        idle(8000);
        assertEquals(View.GONE, show.getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, show.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewTestCurve).getVisibility());
        assertEquals("  开始  ", buttonText(a));

        a.findViewById(R.id.buttonStartStep).performClick();
        assertEquals(StepTestVoiceActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void laterLaunchGoesToStartStateAndShowReplaysDemo() {
        // With the guide flag false, launch skips the demo and reaches the start state within 1.5
        // s.
        PrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "startStepOneGuide", false);
        StepStartActivity a = Robolectric.buildActivity(StepStartActivity.class).setup().get();
        View show = a.findViewById(R.id.textViewShow);
        idle(1500);
        assertEquals(View.VISIBLE, show.getVisibility());
        assertEquals("  开始  ", buttonText(a));

        // Tapping textViewShow hides itself, sets the demo button text and brings the start state
        // back after 10 s.
        show.performClick();
        assertEquals(View.GONE, show.getVisibility());
        assertEquals(" 请先观看以上10秒演示 ", buttonText(a));
        idle(10000);
        assertEquals(View.VISIBLE, show.getVisibility());

        // A one-shot request plays the demo again, then is cleared.
        StepStartActivity.showDemo = true;
        StepStartActivity b = Robolectric.buildActivity(StepStartActivity.class).setup().get();
        assertEquals(View.GONE, b.findViewById(R.id.textViewShow).getVisibility());
        assertFalse(StepStartActivity.showDemo);

        // Back leaves.
        ((android.support.v7.widget.Toolbar) a.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(a.isFinishing());
    }
}
