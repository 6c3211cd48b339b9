/*
 * Exercises the music player screen against a MusicService that each test creates. openAlbum
 * starts MusicActivity with an album and index, pickTrack taps the track list popup, and seek
 * drags the progress bar. Between steps the main looper is advanced with idle or polled with
 * waitFor. The player keeps static state such as isPlayerPlaying, currentMusic, currentIndex and
 * AppContext.musicList, so every test begins and ends with MusicTestSupport.freshPlayer. Sharing
 * goes through the platform SDK classes, whose last request each assertion reads.
 */
package com.quabemex.news.dianjing.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.MusicTestSupport;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.AlbumBean;
import com.quabemex.news.dianjing.bean.MusicBean;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.adapter.MusicListAdapter;
import com.quabemex.news.dianjing.util.lyric.LyricView;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.squareup.okhttp.Interceptor;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player screen: an album's tracks through the service, the lyric following the position, the first album when none is given, sharing. */
public class MusicActivityTest extends AppTest {

    /**
     * Created fresh before each test; one test destroys it to show an album still opens without
     * it.
     */
    private ServiceController<MusicService> service;

    @Before
    public void startService() {
        MusicTestSupport.freshPlayer();
        // animations end at once (as with the system's animation scale off), else the ever spinning disk keeps the
        // looper drawing frames and moving the clock
        ValueAnimator.setDurationScale(0);
        // AppStart starts the service before any screen
        service = Robolectric.buildService(MusicService.class).create();
    }

    @After
    public void forgetTheMusic() {
        MusicTestSupport.freshPlayer(); // the player's statics outlive the test
    }

    /**
     * Runs the main looper tasks due within the given milliseconds and moves the shadow clock by
     * that much; updates the screen posts with a delay happen only through this.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drags the progress bar's thumb to the given share of the track. */
    private static void seek(MusicActivity a, double share) {
        SeekBar bar = a.findViewById(R.id.setting_view_bright_seekbar);
        // x is the padded track's left edge plus the given share of its usable width. For example,
        // a 200 px bar with 10 px padding on each side at share 0.22 gives 10 + 180 × 0.22 = 49.6.
        float x = (float) (bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * share);
        float y = bar.getHeight() / 2f;
        // Down, move and up share one down time and one point, making a complete drag, so SeekBar
        // both starts and stops tracking.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(MusicActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row of the track list popup, which opens by itself on an idle player. */
    private static void pickTrack(int row) {
        // The app's most recent popup must be the track list and still showing; the row view is
        // made fresh for performItemClick, so the list's item listener runs as for a tap.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lv_music_special);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // 300 ms of looper time let the service start the picked track before the caller checks
        // it.
        idle(300);
    }

    /**
     * musicIndex is passed as the string "0". The 600 ms idle lets delayed main-looper work run,
     * such as showing the track popup that pickTrack expects.
     */
    private MusicActivity openAlbum(AlbumBean album) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)
                .putExtra("AlbumBean", album).putExtra("musicIndex", "0");
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        idle(600);
        return a;
    }

    @Test
    public void albumPlaysTrackOneNextPlaysTrackTwoAndTheLyricFollows() throws Exception {
        MusicActivity a = openAlbum(MusicTestSupport.firstAudioAlbum());
        assertEquals("晨光", text(a, R.id.tv_music_name));

        pickTrack(0);
        assertTrue(MusicService.isPlayerPlaying());
        assertEquals("晨光", MusicService.currentMusic.getTitle());
        // A MusicBean with no title is rendered through a separate adapter to check that the row
        // shows the unknown-music text.
        View untitled = new MusicListAdapter(Collections.singletonList(new MusicBean()), a).getView(0, null, null);
        assertEquals("未知音乐", ((TextView) untitled.findViewById(R.id.tv_music_special)).getText().toString());

        LyricView lyric = a.findViewById(R.id.audio_lrc);
        waitFor(() -> lyric.getSentences() != null && "清晨的第一缕光".equals(lyric.getSentences().get(0).getContent())); // the .lrc has come
        // The lyric button makes the lyric view shown; 10 ms of idle lets the toggle apply before
        // isShown is checked.
        a.findViewById(R.id.ib_lyric).performClick();
        idle(10);
        assertTrue(lyric.isShown());
        seek(a, 0.22); // 2.2 s
        waitFor(() -> lyric.currentIndex == 3);
        assertEquals("新的一天开始了", lyric.getSentences().get(lyric.currentIndex).getContent());
        // Seeking back from 2.2 s to 1.2 s must move currentIndex down from 3 to 2, so the lyric
        // follows the position in both directions.
        seek(a, 0.12); // 1.2 s
        waitFor(() -> lyric.currentIndex == 2);
        assertEquals("城市慢慢醒来", lyric.getSentences().get(lyric.currentIndex).getContent());

        // Next moves currentIndex to 1 and loads that track's own lyric file; the same 1.2 s seek
        // then lands on sentence 2 of the new lyric.
        a.findViewById(R.id.ib_music_down).performClick();
        idle(300);
        assertTrue(MusicService.isPlayerPlaying());
        assertEquals(1, MusicService.currentIndex);
        assertEquals("街角", text(a, R.id.tv_music_name));
        waitFor(() -> "街角的面包店".equals(lyric.getSentences().get(0).getContent()));
        seek(a, 0.12);
        waitFor(() -> lyric.currentIndex == 2);
        assertEquals("路过的人", lyric.getSentences().get(lyric.currentIndex).getContent());

        // The play button toggles and its tag names the action of the next tap: while paused it
        // reads play, while playing it reads pause.
        a.findViewById(R.id.ib_music_play).performClick();
        idle(10);
        assertFalse(MusicService.isPlayerPlaying());
        assertEquals("play", a.findViewById(R.id.ib_music_play).getTag());
        a.findViewById(R.id.ib_music_play).performClick();
        idle(10);
        assertTrue(MusicService.isPlayerPlaying());
        assertEquals("pause", a.findViewById(R.id.ib_music_play).getTag());
    }

    @Test
    public void aLyricErrorPageIsNotKeptAsTheLyric() throws Exception {
        // The lyric URL answers 500 with an HTML body; the track's name must not appear as a .lrc
        // file in the cache folder.
        StandInServer.fail("/lyrics/30001.lrc", 500, "<html>server error</html>");
        openAlbum(MusicTestSupport.firstAudioAlbum());
        pickTrack(0);
        Thread.sleep(200); // the lyric is fetched on a thread of its own
        // The wait for no running calls ensures the fetch has ended before the file check; the
        // sleep before it gives the lyric thread time to start its call.
        waitFor(() -> ApiClient.getClient().getDispatcher().getRunningCallCount() == 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "newsdianjing/cache/晨光.lrc").exists());
    }

    @Test
    public void playAfterAPauseStartsTheAlbumOpenedWhileTheQueuePlayed() throws Exception {
        // The first screen plays track one of the first album. A second screen then opens the
        // third album at index 2 while that queue is still playing.
        openAlbum(MusicTestSupport.firstAudioAlbum());
        pickTrack(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)
                .putExtra("AlbumBean", MusicTestSupport.audioAlbums().get(2)).putExtra("musicIndex", "2");
        ActivityController<MusicActivity> other = Robolectric.buildActivity(MusicActivity.class, intent).setup();
        idle(600);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MusicService.ACTION_TOGGLE_PLAY)); // as a call pauses it
        idle(10);
        // After the pause, the second screen goes through pause and resume, and its play button
        // must start its own album instead of resuming the old queue.
        other.pause().resume();
        other.get().findViewById(R.id.ib_music_play).performClick();
        idle(300);
        assertEquals("出发", MusicService.currentMusic.getTitle());
    }

    @Test
    public void anAlbumStillOpensOnceTheServiceAndTheQueueAreGone() throws Exception {
        // With the service destroyed and the shared queue null, opening an album must still reach
        // setting the page title.
        service.destroy();
        AppContext.musicList = null;
        assertEquals("点睛音乐漫步", text(openAlbum(MusicTestSupport.firstAudioAlbum()), R.id.tv_page_title));
    }

    @Test
    public void openedWithoutAlbumLoadsTheAudioChannelsFirstAlbum() {
        // With no extras the screen loads the audio channel's albums itself; musicList must hold
        // two tracks before the first title shows.
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class).setup().get();
        waitFor(() -> AppContext.musicList.size() == 2);
        idle(600);
        assertEquals("晨光", text(a, R.id.tv_music_name));
        pickTrack(1);
        assertTrue(MusicService.isPlayerPlaying());
        assertEquals("街角", MusicService.currentMusic.getTitle());
    }

    @Test
    public void openedWithoutAlbumSaysSoWhenTheAlbumsFailWithoutMessage() {
        // Only the album request (categoryId=3) throws, and with an IOException that has no
        // message, so the screen must fall back to its generic failure toast.
        Interceptor noMessage = chain -> {
            if (chain.request().urlString().contains("categoryId=3")) {
                throw new IOException();
            }
            return chain.proceed(chain.request());
        };
        ApiClient.getClient().interceptors().add(noMessage);
        try {
            Robolectric.buildActivity(MusicActivity.class).setup();
            waitFor(() -> ShadowToast.showedToast("加载音乐失败!"));
        } finally {
            // Removed in finally because the client is shared, so a failing wait does not leave
            // later tests with broken album requests.
            ApiClient.getClient().interceptors().remove(noMessage);
        }
    }

    @Test
    public void sharesTheCurrentTrack() throws Exception {
        // Both packages are registered with the shadow package manager, so they are present when
        // the share buttons run.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        PackageInfo wb = new PackageInfo();
        wb.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wb);
        MusicActivity a = openAlbum(MusicTestSupport.firstAudioAlbum());
        pickTrack(1);
        // the covers have come (no load of the picture for 0.3 s): a share loads the same picture, and of two loads
        // of one picture at a time UIL drops one
        NonViewAware cover = new NonViewAware(MusicService.currentMusic.getPicurl(), new ImageSize(0, 0), ViewScaleType.CROP);
        // The loop ends only after three checks in a row, 100 ms apart, find no load of the cover
        // in progress; any load found resets the count to 0.
        for (int quiet = 0; quiet < 3; quiet = ImageLoader.getInstance().getLoadingUriForView(cover) == null ? quiet + 1 : 0) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every share target must carry this link, built from audioUrl and the literal the second
        // track's link ends in.
        String link = ApiConstants.ServiceUrls.audioUrl + "30002";

        a.findViewById(R.id.ib_qq).performClick();
        assertEquals(link, Tencent.lastShareParams.getString("targetUrl"));
        assertEquals("街角", Tencent.lastShareParams.getString("title"));

        // lastReq is cleared before each WeChat tap and polled for afterwards, so each assertion
        // reads the request that tap sent.
        WXAPIFactory.lastReq = null;
        a.findViewById(R.id.ib_wx).performClick();
        waitFor(() -> WXAPIFactory.lastReq != null);
        assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
        assertEquals(link, ((WXMusicObject) WXAPIFactory.lastReq.message.mediaObject).musicUrl);
        WXAPIFactory.lastReq = null;
        // The circle button must send to the timeline scene, while the plain button above sends to
        // a chat session.
        a.findViewById(R.id.ib_wx_circle).performClick();
        waitFor(() -> WXAPIFactory.lastReq != null);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);

        a.findViewById(R.id.ib_wb).performClick();
        // The Weibo text is the title followed directly by the link, with no separator.
        assertEquals("街角" + link, WeiboShareSDK.lastRequest.multiMessage.textObject.text);
    }
}
