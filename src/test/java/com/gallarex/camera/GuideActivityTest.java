/*
 * Robolectric test of the first-launch flow. A fresh HeartRateActivity forwards to the guide and
 * finishes. In the guide, the dots move between pages and show the start button only on the last
 * page, and the start button leads back to the main screen. A second HeartRateActivity then starts
 * nothing, so the guide-seen state must persist between the two creations.
 */
package com.gallarex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void firstLaunchShowsGuideWhoseLastPageStartsMainScreenAndSecondLaunchDoesNot() {
        // Only create() is run, so the redirect must happen in onCreate.
        HeartRateActivity first = Robolectric.buildActivity(HeartRateActivity.class).create().get();
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The redirect intent is reused, so the guide starts the same way it would from
        // HeartRateActivity.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        assertEquals(3, guide.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, guide.startButton.getVisibility());
        guide.findViewById(R.id.guide_dot1).performClick();
        assertEquals(1, guide.viewPager.getCurrentItem());
        assertEquals(View.GONE, guide.startButton.getVisibility());
        guide.findViewById(R.id.guide_dot2).performClick();
        assertEquals(2, guide.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, guide.startButton.getVisibility());
        // Returning to page 0 hides the button again, so its visibility follows the current page
        // rather than being set once.
        guide.findViewById(R.id.guide_dot0).performClick();
        assertEquals(View.GONE, guide.startButton.getVisibility());
        guide.findViewById(R.id.guide_dot2).performClick();

        guide.startButton.performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(HeartRateActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Runs in the same test so that whatever the first pass saved is still there; Robolectric
        // gives each separate test fresh state.
        HeartRateActivity second = Robolectric.buildActivity(HeartRateActivity.class).create().get();
        assertNull(shadowOf(second).getNextStartedActivity());
        assertFalse(second.isFinishing());
    }
}
