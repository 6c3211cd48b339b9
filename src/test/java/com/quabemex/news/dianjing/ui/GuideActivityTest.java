/*
 * Follows a first launch from AppStart into GuideActivity and through its two permission steps.
 * Each step starts two activities together: an implicit system settings intent and a
 * GuideCoverActivity page placed over it. So `started` drains Robolectric's queue of started
 * intents, and `coverOf` / `settingsOf` tell the two apart by whether the intent names a
 * component. The finish button is pressed twice. Before the steps it only shows a dialog and
 * clears the first-use flag; after them it opens MainActivity and closes the guide.
 */
package com.quabemex.news.dianjing.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.quabemex.news.dianjing.AppStart;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The permission guide a first start opens (GuideActivity), with its cover pages (GuideCoverActivity). */
public class GuideActivityTest extends AppTest {

    private static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity removes what it returns, so the loop empties the queue. Each
        // later call then sees only intents started after it.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            intents.add(i);
        }
        return intents;
    }

    private static Intent coverOf(List<Intent> intents) {
        for (Intent i : intents) {
            // Settings intents carry no component, so the null check keeps them from throwing
            // here.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(GuideCoverActivity.class.getName())) {
                return i;
            }
        }
        throw new AssertionError("no cover page among " + intents);
    }

    private static Intent settingsOf(List<Intent> intents) {
        for (Intent i : intents) {
            // Cover pages always name their class, so the first intent with no component is the
            // settings page.
            if (i.getComponent() == null) {
                return i;
            }
        }
        throw new AssertionError("no settings page among " + intents);
    }

    @Test
    public void firstStartGuidesThroughBothStepsToHome() {
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        // On a first start the very first activity AppStart opens is the guide.
        Intent guideIntent = shadowOf(start).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();

        // done before the steps: the guide dialog, and the guide is not forced again
        guide.findViewById(R.id.guide_step_success).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(guide.isFinishing());
        // The default is true, so reading false proves the flag was written as false.
        assertFalse(AppPreferences.getBooleanWithDefault("firstuse", true));
        dialog.findViewById(R.id.submit_btn).performClick();
        assertFalse(dialog.isShowing());

        guide.findViewById(R.id.guide_step1).performClick();
        List<Intent> step1 = started(guide); // the settings page, with the cover page on top of it
        assertEquals(2, step1.size());
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, settingsOf(step1).getAction());
        // The openpage extra tells the cover which page to show: "openautosystem" for step one,
        // "openauto" for step two.
        assertEquals("openautosystem", coverOf(step1).getStringExtra("openpage"));

        guide.findViewById(R.id.guide_step2).performClick();
        List<Intent> step2 = started(guide);
        assertEquals(2, step2.size());
        // The settings action and the package: URI of this app together open the app's own details
        // page.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settingsOf(step2).getAction());
        assertEquals("package:" + guide.getPackageName(), settingsOf(step2).getDataString());
        assertEquals("openauto", coverOf(step2).getStringExtra("openpage"));

        GuideCoverActivity cover = Robolectric.buildActivity(GuideCoverActivity.class, coverOf(step2)).setup().get();
        View image = cover.findViewById(R.id.guide_cover_image);
        // getCreatedFromResId names the drawable the background was inflated from, which shows
        // that the "openauto" cover chose open_auto.
        assertEquals(R.drawable.open_auto, shadowOf(image.getBackground()).getCreatedFromResId());
        // Tapping the image is what closes the cover.
        image.performClick();
        assertTrue(cover.isFinishing());

        guide.findViewById(R.id.guide_step_success).performClick();
        // The queue was drained after each step, so the first new intent is the one the finish
        // button started.
        assertEquals(MainActivity.class.getName(), started(guide).get(0).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
