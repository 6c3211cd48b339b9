/*
 * Builds DialogActivity with a title and a posstep extra and checks which step sections show.
 * posstep 2 shows the second step's layout and hides the first, the divider and the step-three
 * text; posstep 1 shows the first and hides the second. The confirm button finishes the activity,
 * and for step 1 so does the dialog text.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lock-screen permission guide dialog: its title and the step section chosen by posstep; confirm closes it. */
public class DialogActivityTest extends AppTest {

    /**
     * posstep is passed as a string, "1" or "2" here, and both tests use the same title.
     */
    private static DialogActivity open(String posstep) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("title", "温馨提示").putExtra("posstep", posstep);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheStepItIsGivenAndClosesOnConfirm() {
        DialogActivity step2 = open("2");
        assertEquals("温馨提示", ((TextView) step2.findViewById(R.id.tv_dialog_title_text)).getText().toString());
        // Only the step-2 layout stays visible; the step line and the step-3 text are hidden as
        // well.
        assertEquals(View.VISIBLE, step2.findViewById(R.id.step2_dialog_linearlayout).getVisibility());
        assertEquals(View.GONE, step2.findViewById(R.id.step1_dialog_linearlayout).getVisibility());
        assertEquals(View.GONE, step2.findViewById(R.id.step_line).getVisibility());
        assertEquals(View.GONE, step2.findViewById(R.id.step3_text_dialog).getVisibility());
        // Confirming must mark the activity as finishing, which isFinishing reports.
        step2.findViewById(R.id.submit_btn).performClick();
        assertTrue(step2.isFinishing());

        DialogActivity step1 = open("1"); // step 1's text closes it too
        assertEquals(View.VISIBLE, step1.findViewById(R.id.step1_dialog_linearlayout).getVisibility());
        assertEquals(View.GONE, step1.findViewById(R.id.step2_dialog_linearlayout).getVisibility());
        step1.findViewById(R.id.tv_dialog_text).performClick();
        assertTrue(step1.isFinishing());
    }
}
