/*
 * Drives the video page end to end, starting from MainActivity's video channel and using
 * Robolectric shadows for the media player and the main looper. Each test builds VideoActivity
 * from the Intent that a row click starts, or from one made by hand. It then waits for the item's
 * detail to arrive and checks the texts, the cover, the video URI and what playback does. The
 * first test carries a playing position from the list into the page and toggles full screen
 * through the page's MediaController. The second starts from a row that is not playing, and the
 * third fails the detail request.
 */
package com.quabemex.news.dianjing.ui;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.adapter.VideoListAdapter;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.ui.page.leftnews.CategoryNewsPagerTest;
import com.quabemex.news.dianjing.ui.page.leftnews.LeftNewsPagerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video page: the item fetched by id, its video source parsed out of the detail, playback and full screen. */
public class VideoActivityTest extends AppTest {

    @Test
    public void tappedPlayingRowOpensThePageThatGoesOnFromThereAndSwitchesFullScreen() throws Exception {
        // Sets up the Wi-Fi case through CategoryNewsPagerTest. The second test skips this and
        // gets a row that does not play by itself.
        CategoryNewsPagerTest.wifi();
        new Instrumentation().setInTouchMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = CategoryNewsPagerTest.openVideoChannel(main);
        VideoListAdapter adapter = CategoryNewsPagerTest.adapter(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // the top row plays by itself
        // The list's inline player is prepared before seekTo so the row has a 1500 ms position to
        // hand on. The page later asserts that it resumes there.
        shadowOf(adapter.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        adapter.videoView.seekTo(1500); // 1.5 s into the video
        // Row 1 is the playing row. Robolectric records the activity its click starts instead of
        // launching it, so the Intent is taken from the main activity.
        LeftNewsPagerTest.rowAt(list, 1).findViewById(R.id.rl_video_container).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();

        VideoActivity page = Robolectric.buildActivity(VideoActivity.class, opened).setup().get();
        TextView title = (TextView) page.findViewById(R.id.tv_video_title);
        // The detail arrives asynchronously, so the title is polled until it is filled before any
        // text is read.
        waitFor(() -> title.length() > 0);
        assertEquals("三分钟看懂城市垃圾分类", title.getText().toString());
        assertEquals("点睛视频", text(page, R.id.tv_from));
        assertEquals("2024-06-19 09:30:00", text(page, R.id.tv_time));
        // tv_up holds the title followed by a newline, and tv_down puts a prefix before the source
        // name.
        assertEquals("三分钟看懂城市垃圾分类\n", text(page, R.id.tv_up));
        assertEquals("来源：点睛视频", text(page, R.id.tv_down));
        CategoryNewsPagerTest.assertCoverShown((ImageView) page.findViewById(R.id.iv_cover), "http://htmlnew.staging.example/images/video1.png");
        VideoView video = (VideoView) page.findViewById(R.id.videoview);
        // Coming from a playing row, the page sets the video URI at once. In the second test it
        // stays null until the play tap.
        assertEquals("http://htmlnew.staging.example/media/video1.mp4", shadowOf(video).getVideoURIString());

        // A 10000 ms duration puts the 1500 ms resume position inside the media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer player = new MediaPlayer();
        // The data source must be set so the shadow player finds the media info just registered.
        player.setDataSource(page, Uri.parse(shadowOf(video).getVideoURIString()));
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // Advances the main looper by 100 ms so anything the page posted on prepare has run before
        // the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1500, video.getCurrentPosition());
        // Once the seek completes, the video must be playing with the cover hidden.
        shadowOf(player).invokeSeekCompleteListener();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, page.findViewById(R.id.iv_cover).getVisibility());

        // mediaController is read by reflection to reach its buttons.
        MediaController controller = ReflectionHelpers.getField(page, "mediaController");
        // Full screen hides the title bar and sets SCREEN_ORIENTATION_USER. Leaving it brings the
        // bar back and locks portrait again.
        button(controller, "全屏").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.top_back_title_bar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, page.getRequestedOrientation());
        button(controller, "退出全屏").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.top_back_title_bar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
    }

    @Test
    public void onMobileDataARowNotPlayingOpensAPageThatLoadsTheVideoOnlyOnThePlayTap() {
        // Without the Wi-Fi setup of the first test, row 2 is not playing. Its page therefore gets
        // no position and no video URI.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = CategoryNewsPagerTest.openVideoChannel(main);
        LeftNewsPagerTest.rowAt(list, 2).findViewById(R.id.rl_video_container).performClick();
        VideoActivity page = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_video_title)).length() > 0);
        VideoView video = (VideoView) page.findViewById(R.id.videoview);
        assertNull(shadowOf(video).getVideoURIString());

        // The play tap alone is what sets the URI.
        page.findViewById(R.id.iv_play).performClick();
        assertEquals("http://htmlnew.staging.example/media/video2.mp4", shadowOf(video).getVideoURIString());
        // no position came with the page, so it plays from the start as soon as it is ready
        MediaPlayer portrait = new MediaPlayer(); // a 9:16 video
        // Sets the shadow's size fields by reflection, so the prepare callback sees a 1080 by 1920
        // video.
        ReflectionHelpers.setField(shadowOf(portrait), "videoWidth", 1080);
        ReflectionHelpers.setField(shadowOf(portrait), "videoHeight", 1920);
        shadowOf(video).getOnPreparedListener().onPrepared(portrait);
        assertTrue(video.isPlaying());
        assertEquals(0, video.getCurrentPosition());
        // The container keeps the item height and narrows to 1080 / 1920 = 0.5625 of it. For
        // example, an item height of 400 px gives a width of 225 px.
        int itemHeight = (int) page.getResources().getDimension(R.dimen.video_item_height);
        assertEquals(itemHeight, page.findViewById(R.id.rl_video_container).getLayoutParams().height);
        assertEquals((int) (itemHeight * 0.5625), page.findViewById(R.id.rl_video_container).getLayoutParams().width);

        // Each round completes playback and taps play again. The progress container must be hidden
        // after every replay, not only the first.
        for (int i = 0; i < 2; i++) { // the video ends and is played again
            shadowOf(video).getOnCompletionListener().onCompletion(portrait);
            page.findViewById(R.id.iv_play).performClick();
            assertEquals(View.GONE, page.findViewById(R.id.rl_progress_container).getVisibility());
        }
    }

    @Test
    public void offlineAPlayTapBeforeTheVideoHasComeOnlySaysSo() {
        // Fails requests to /service/newdetail, so the page opened directly with videoId 10071
        // never gets a source.
        StandInServer.fail("/service/newdetail", 0, "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("videoId", "10071");
        VideoActivity page = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Tapping play before any source exists only shows the toast, which ShadowToast reports.
        page.findViewById(R.id.iv_play).performClick();
        assertTrue(ShadowToast.showedToast("数据异常"));
    }

    /**
     * Reads a TextView's text as a String.
     */
    private static String text(VideoActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * findViewsWithText matches content descriptions that contain the text, ignoring case, so 全屏
     * would also match 退出全屏. Requiring exactly one hit with an equal description proves that only
     * the expected button is present.
     */
    private static View button(MediaController controller, String description) {
        ArrayList<View> found = new ArrayList<>();
        controller.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        assertEquals(description, found.get(0).getContentDescription().toString());
        return found.get(0);
    }
}
