/*
 * Checks the music icon on the home screen in two ways. The first runs through the whole app:
 * starting the home screen starts MusicService, a start broadcast plays the first track of the
 * first audio album, and a toggle broadcast pauses it. The second builds a standalone icon and
 * drives its bars with startAnimation. Movement is read as the first bar's layout height and
 * compared with the height captured before anything plays. The @After hook resets the player so
 * each test begins from a fresh one.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppStartTest;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.MusicTestSupport;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.MusicActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music icon of the news tab: its bars move while music plays, and a tap opens the player. */
public class MyMusicStateIconTest extends AppTest {

    @Test
    public void barsMoveWhileMusicPlaysAndATapOpensThePlayer() throws Exception {
        MusicTestSupport.freshPlayer();
        MainActivity home = AppStartTest.launchHome().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // AppStart starts the music service
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the started intent, so the service is created by hand with that
        // same intent before any broadcast can reach it.
        Robolectric.buildService(MusicService.class, service).create();
        MyMusicStateIcon icon = (MyMusicStateIcon) home.findViewById(R.id.my_music_state_icon);
        assertTrue(icon.isShown());
        int still = barHeight(icon);

        Context app = RuntimeEnvironment.getApplication();
        // The start broadcast's extra is taken from this list, so the list is filled first.
        AppContext.musicList = MusicTestSupport.firstAudioAlbum().getMusic();
        app.sendBroadcast(new Intent(MusicService.ACTION_START).putExtra("PageNewsBean", AppContext.musicList.get(0)));
        idle(200);
        assertTrue(MusicService.isPlayerPlaying());
        waitFor(() -> barHeight(icon) != still); // the bars step every 100 ms, on a timer thread

        app.sendBroadcast(new Intent(MusicService.ACTION_TOGGLE_PLAY)); // paused
        idle(10);
        // The bars' timer thread runs on real time, so a real 350 ms sleep (more than three 100 ms
        // steps) lets any pending step land before the main looper is drained and the height is
        // compared with the resting one.
        Thread.sleep(350);
        idle(0);
        assertEquals(still, barHeight(icon));

        icon.performClick();
        assertEquals(MusicActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anIconMadeInCodeHasBarsThatMove() {
        MyMusicStateIcon icon = new MyMusicStateIcon(RuntimeEnvironment.getApplication());
        assertEquals(4, icon.getChildCount());
        int still = barHeight(icon);
        icon.startAnimation();
        waitFor(() -> barHeight(icon) != still);
        icon.stopAnimation();
    }

    @After
    public void forgetTheMusic() {
        MusicTestSupport.freshPlayer(); // the player's statics outlive the test
    }

    /**
     * Only the first bar is read; the other three are not checked.
     */
    private static int barHeight(MyMusicStateIcon icon) {
        return icon.getChildAt(0).getLayoutParams().height;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
