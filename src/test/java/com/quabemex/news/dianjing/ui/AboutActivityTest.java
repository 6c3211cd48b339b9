/*
 * Opens MainActivity, switches to the settings tab and taps the about row. A second tap within one
 * second must start nothing, and a tap after the main looper moves on a second must start the
 * about page again. The test then sets up AboutActivity from the first intent, reads its version
 * and closes it.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about page, from the settings tab's 关于我们 row (one tap a second). */
public class AboutActivityTest extends AppTest {

    @Test
    public void aboutRowOpensVersionPageOncePerSecond() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shezhi).performClick();
        main.findViewById(R.id.rl_setting_about).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        main.findViewById(R.id.rl_setting_about).performClick(); // within a second: ignored
        // getNextStartedActivity hands out each started intent once, so null here means the quick
        // second tap started nothing new.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Advancing the paused looper's clock by a full second is what lets the next tap through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.rl_setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The return button must finish the page, which shows as isFinishing.
        about.findViewById(R.id.iv_about_return).performClick();
        assertTrue(about.isFinishing());
    }
}
