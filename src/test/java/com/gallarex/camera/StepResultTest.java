/*
 * Robolectric tests of StepReslutActivity, which shows the score from the myPoint extra and ranks
 * it into one of four bands for the chosen adult/not-adult and man/woman toggles. The band is read
 * from the private constitutionType field. On the first visit a guide is shown until a toggle is
 * tapped. The toggles are kept for later visits, and pausing saves a HeartRecord and returns to
 * the main screen's record list.
 */
package com.gallarex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import common.data.local.HeartRecordStore;
import model.heart.record.HeartRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StepResultTest {

    private static ActivityController<StepReslutActivity> launch(int score) {
        // The score goes under the same myPoint key that the pulse test reads from its result
        // intent.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StepReslutActivity.class).putExtra("myPoint", score);
        return Robolectric.buildActivity(StepReslutActivity.class, i).setup();
    }

    private static String band(StepReslutActivity a) {
        return ReflectionHelpers.getField(a, "constitutionType");
    }

    @Test
    public void firstVisitGuideTogglesKeptAndLeavingSavesRecord() {
        ActivityController<StepReslutActivity> c = launch(55);
        StepReslutActivity a = c.get();
        assertEquals("55", ((TextView) a.findViewById(R.id.textView_result)).getText().toString());
        View guide = a.findViewById(R.id.result_type_guide);
        // The guide appears only on the first visit.
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Defaults: not adult, man.
        assertTrue(a.findViewById(R.id.type_not_adult).isSelected());
        assertTrue(a.findViewById(R.id.type_man).isSelected());

        a.findViewById(R.id.type_adult).performClick();
        a.findViewById(R.id.type_woman).performClick();
        // Tapping the toggles hides the guide and selects the tapped choices.
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(a.findViewById(R.id.type_adult).isSelected());
        assertTrue(a.findViewById(R.id.type_woman).isSelected());

        // Leaving saves the score and opens the record list on the main screen.
        c.pause();
        HeartRecord r = (HeartRecord) HeartRecordStore.getInstance(a).loadRecords(a).get(0);
        assertEquals(55, r.bpm);
        // 55 for an adult woman falls between her limits 49 and 60, in band 2, which is stored as
        // state 100 with its band text.
        assertEquals(100, r.state);
        assertEquals("体质：良好", r.stateDesc);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HeartRateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showRecordList", false));
        assertTrue(a.isFinishing());

        // The second visit shows no guide and keeps the toggles.
        StepReslutActivity b = launch(55).get();
        assertEquals(View.GONE, b.findViewById(R.id.result_type_guide).getVisibility());
        assertTrue(b.findViewById(R.id.type_adult).isSelected());
        assertTrue(b.findViewById(R.id.type_woman).isSelected());
    }

    @Test
    public void fourBandsForEachAdultAndManChoice() {
        // Limits: adult man 46/53/67, boy 46/53/62, women and girls 42/49/60.
        String[] b = {"不及格", "及格", "良好", "优秀"};
        // score, band for adult man, adult woman, boy, girl
        int[][] cases = {
                {41, 0, 0, 0, 0}, {42, 0, 1, 0, 1}, {45, 0, 1, 0, 1}, {46, 1, 1, 1, 1},
                {48, 1, 1, 1, 1}, {49, 1, 2, 1, 2}, {52, 1, 2, 1, 2}, {53, 2, 2, 2, 2},
                {59, 2, 2, 2, 2}, {60, 2, 3, 2, 3}, {61, 2, 3, 2, 3}, {62, 2, 3, 3, 3},
                {66, 2, 3, 3, 3}, {67, 3, 3, 3, 3}};
        // Each limit is an inclusive lower bound. For example, 60 is band 2 for an adult man (53
        // <= 60 < 67) but band 3 for an adult woman (60 >= 60). The band is recomputed as soon as
        // a toggle is clicked, so one activity serves all four choices.
        for (int[] k : cases) {
            StepReslutActivity a = launch(k[0]).get();
            a.findViewById(R.id.type_adult).performClick();
            a.findViewById(R.id.type_man).performClick();
            assertEquals("adult man " + k[0], b[k[1]], band(a));
            a.findViewById(R.id.type_woman).performClick();
            assertEquals("adult woman " + k[0], b[k[2]], band(a));
            a.findViewById(R.id.type_not_adult).performClick();
            a.findViewById(R.id.type_man).performClick();
            assertEquals("boy " + k[0], b[k[3]], band(a));
            a.findViewById(R.id.type_woman).performClick();
            assertEquals("girl " + k[0], b[k[4]], band(a));
        }

        // Without a score the result reads invalid and the bar hides.
        StepReslutActivity none = Robolectric.buildActivity(StepReslutActivity.class).setup().get();
        assertEquals("无效", ((TextView) none.findViewById(R.id.textView_result)).getText().toString());
        assertEquals(View.GONE, none.findViewById(R.id.bg_colors_bar_view).getVisibility());
    }
}
