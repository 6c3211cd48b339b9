/*
 * Checks the "视频" channel. Its VideoListAdapter shows the server's video items and an ad row. It
 * owns one videoView that it moves into a row's rl_video_container, either on a tap or by autoplay
 * on Wi-Fi. openVideoChannel taps the tab, steps the pager's scroll by hand, and waits until the
 * visible list holds a VideoListAdapter. The list-finding, row-scrolling and failed-pull helpers
 * are shared with LeftNewsPagerTest. StandInServer's fail and failNone switch a path's reply for
 * the ad and pull-up tests.
 */
package com.quabemex.news.dianjing.ui.page.leftnews;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.adapter.VideoListAdapter;
import com.quabemex.news.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.news.dianjing.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "视频" channel: the server's video items and the ad row, inline playback and autoplay. */
public class CategoryNewsPagerTest extends AppTest {

    /**
     * MusicService.player is static, so the player set by the first test is cleared before the
     * next test runs.
     */
    @After
    public void stopMusic() {
        MusicService.player = null;
    }

    @Test
    public void videoChannelListsServerItemsWithAdRowAndPlaysATappedRowInline() throws Exception {
        MediaPlayer music = new MediaPlayer();
        // The shadow player can only prepare a source it has media info for; here it is given a
        // duration of 10000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("music"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        music.setDataSource("music");
        music.prepare();
        music.start();
        // With a started player in MusicService.player, music is playing when the video tap below
        // sends its broadcast.
        MusicService.player = music;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = openVideoChannel(activity);
        VideoListAdapter adapter = adapter(list);

        // the five video items of category 4, the ad row at 2 where the ad positions put it for "视频"
        assertEquals(6, adapter.getCount());
        // Item view type 1 is the ad row's layout; the video rows use another type.
        assertEquals(1, adapter.getItemViewType(2));
        // rowAt takes list positions, and the list header shifts items by one: position 1 is item
        // 0, 2 is item 1, and 3 is item 2, the ad row.
        View first = LeftNewsPagerTest.rowAt(list, 1);
        assertEquals("三分钟看懂城市垃圾分类", ((TextView) first.findViewById(R.id.tv_video_title)).getText().toString());
        assertEquals("点睛视频", ((TextView) first.findViewById(R.id.tv_video_from_and_time)).getText().toString());
        assertCoverShown((ImageView) first.findViewById(R.id.iv_video_pic), "http://htmlnew.staging.example/images/video1.png");
        View adRow = LeftNewsPagerTest.rowAt(list, 3);
        assertCoverShown((ImageView) adRow.findViewById(R.id.lianluo_ad_iv), "http://htmlnew.staging.example/images/ad2.png");
        // The ad reports state "2" once its row is shown; LeftNewsPagerTest expects state "1"
        // after a click.
        waitFor(() -> hasAdEvent("ad1003", "2"));

        View second = LeftNewsPagerTest.rowAt(list, 2);
        second.findViewById(R.id.iv_video_play).performClick();
        assertTrue(sentBroadcast("com.news.dianjing.music.ispaly"));
        ViewGroup container = (ViewGroup) second.findViewById(R.id.rl_video_container);
        // The adapter's single videoView is moved into the tapped row's container, and the second
        // row's video is loaded into it.
        assertSame(adapter.videoView, container.getChildAt(0));
        assertEquals("http://htmlnew.staging.example/media/video2.mp4", shadowOf(adapter.videoView).getVideoURIString());
        // The shadow video view does not prepare by itself, so the prepared callback is fired by
        // hand before playback is checked.
        shadowOf(adapter.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(adapter.videoView.isPlaying());
    }

    @Test
    public void onWifiTheTopRowPlaysByItselfAndTheCentredOneAfterScrolling() {
        wifi();
        new Instrumentation().setInTouchMode(true); // a finger works the screen, as on a phone
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = openVideoChannel(activity);
        VideoListAdapter adapter = adapter(list);
        // One second of looper time lets autoplay pick the top row and load its video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("http://htmlnew.staging.example/media/video1.mp4", shadowOf(adapter.videoView).getVideoURIString());
        // viewHolders index 0 belongs to item 0, the first video row.
        assertSame(adapter.viewHolders.get(0).videoContainer, adapter.videoView.getParent());

        // half a row up: the first row is cut at the top, the second one is in the middle
        drag(list, 0.5f * list.getRefreshableView().getChildAt(1).getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("http://htmlnew.staging.example/media/video2.mp4", shadowOf(adapter.videoView).getVideoURIString());
        assertSame(adapter.viewHolders.get(1).videoContainer, adapter.videoView.getParent());
    }

    @Test
    public void withAutoPlayOffNothingPlaysByItself() {
        wifi();
        AppPreferences.setBoolean("auto_play", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        VideoListAdapter adapter = adapter(openVideoChannel(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // A null URI means no video was ever given to the view.
        assertNull(shadowOf(adapter.videoView).getVideoURIString());
    }

    @Test
    public void videosShowWithoutAdRowWhenTheAdReplyIsNoJsonAndFailedPullUpsEndTheirFooter() {
        // The ad reply is HTML with a stray brace, so it cannot be parsed as JSON.
        StandInServer.fail("/appService/adpush", 200, "<html>{</html>");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        PullToRefreshListView list = openVideoChannel(activity);
        // 5 is the video items alone, with no ad row.
        assertEquals(5, adapter(list).getCount());
        // Normal replies are restored before the helper, which sets up its own failures on the
        // news path.
        StandInServer.failNone();
        LeftNewsPagerTest.pullUpsFailThenPageOneLoads(list);
    }

    /** Taps the "视频" tab and returns its list once the server's items are shown. */
    public static PullToRefreshListView openVideoChannel(MainActivity activity) {
        // The indicator's first child holds the tab views, one TextView per channel.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
        waitFor(() -> tabs.getChildCount() > 0);
        // The loop does not stop at the first match, so every tab titled "视频" is tapped.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("视频".equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        // no frames are drawn here, so the pager's scroll to the tapped page is stepped as they would step it
        View pager = activity.findViewById(R.id.vp_left_news_page);
        // 60 steps of 16 ms advance the pager's scroller by about 960 ms of animation, calling
        // computeScroll as drawing would.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        PullToRefreshListView[] list = new PullToRefreshListView[1];
        // The list found during or just after the scroll may still be another channel's, so the
        // wait also requires a VideoListAdapter inside the wrapper.
        waitFor(() -> (list[0] = LeftNewsPagerTest.shownList(activity.getWindow().getDecorView())) != null
                && list[0].getRefreshableView().getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list[0].getRefreshableView().getAdapter()).getWrappedAdapter() instanceof VideoListAdapter);
        return list[0];
    }

    public static VideoListAdapter adapter(PullToRefreshListView list) {
        // Throws ClassCastException if the list shows another channel's adapter.
        return (VideoListAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** The device is on Wi-Fi, as the app learns from the connectivity broadcast. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.instance.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppContext.instance.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the URL's bitmap is in ImageLoader's memory cache and the view's drawable wraps
     * one of those very bitmaps. This proves the view shows this image, not merely that it was
     * loaded.
     */
    public static void assertCoverShown(ImageView view, String url) {
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty()
                && view.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }

    /**
     * True if any recorded ad event request carries this ad id and state.
     */
    private static boolean hasAdEvent(String adId, String state) {
        for (Map<String, String> p : StandInServer.received("/appService/adevent")) {
            if (adId.equals(p.get("adId")) && state.equals(p.get("state"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks through every broadcast sent from the app context during the test, not only the
     * latest.
     */
    private static boolean sentBroadcast(String action) {
        List<Intent> sent = shadowOf(AppContext.instance).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Drags the list up by dy with the finger, slowly enough not to fling. */
    private static void drag(PullToRefreshListView list, float dy) {
        ListView listView = list.getRefreshableView();
        float x = listView.getWidth() / 2f;
        float y = listView.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y - dy, 0));
    }
}
