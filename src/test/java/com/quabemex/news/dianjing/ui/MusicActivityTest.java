package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.MusicTestSupport;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.AlbumBean;
import com.quabemex.news.dianjing.util.lyric.LyricView;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicActivityTest extends AppTest {

    @Before
    public void startService() {
        MusicTestSupport.freshPlayer();
        // the spinning disk asks for frames without end: frames come only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        // AppStart starts the service before any screen
        Robolectric.buildService(MusicService.class).create();
    }

    /** Runs what is due now (broadcasts go to the front of the queue), then lets the clock move on. */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(MusicActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row of the track list popup, which opens by itself on an idle player. */
    private static void pickTrack(int row) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lv_music_special);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(300);
    }

    private MusicActivity openAlbum(AlbumBean album) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class)
                .putExtra("AlbumBean", album).putExtra("musicIndex", "0");
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        for (int i = 0; i < 150; i++) { idle(10); System.out.println("DBGSTEP " + android.os.SystemClock.uptimeMillis() + " " + a.findViewById(R.id.ll_music).isAttachedToWindow() + " " + shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() + " q=" + shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); }
        return a;
    }

    @Test
    public void albumPlaysTrackOneNextPlaysTrackTwoAndTheLyricFollows() throws Exception {
        MusicActivity a = openAlbum(MusicTestSupport.firstAudioAlbum());
        assertEquals("晨光", text(a, R.id.tv_music_name));

        pickTrack(0);
        assertTrue(MusicService.isPlayerPlaying());
        assertEquals("晨光", MusicService.currentMusic.getTitle());

        a.findViewById(R.id.ib_lyric).performClick();
        LyricView lyric = a.findViewById(R.id.audio_lrc);
        idle(1100);
        waitFor(() -> lyric.getSentences() != null && lyric.currentIndex == 2);
        assertEquals("城市慢慢醒来", lyric.getSentences().get(lyric.currentIndex).getContent());
        idle(500);
        waitFor(() -> lyric.currentIndex == 3);

        a.findViewById(R.id.ib_music_down).performClick();
        idle(300);
        assertTrue(MusicService.isPlayerPlaying());
        assertEquals(1, MusicService.currentIndex);
        assertEquals("街角", text(a, R.id.tv_music_name));
        idle(1100);
        waitFor(() -> lyric.currentIndex == 2 && "路过的人".equals(lyric.getSentences().get(2).getContent()));
    }

    @Test
    public void openedWithoutAlbumLoadsTheAudioChannelsFirstAlbum() {
        MusicActivity a = Robolectric.buildActivity(MusicActivity.class).setup().get();
        waitFor(() -> AppContext.musicList.size() == 2);
        idle(600);
        assertEquals("晨光", text(a, R.id.tv_music_name));
        pickTrack(1);
        assertTrue(MusicService.isPlayerPlaying());
        assertEquals("街角", MusicService.currentMusic.getTitle());
    }

    @Test
    public void sharesTheCurrentTrack() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        PackageInfo wb = new PackageInfo();
        wb.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wb);
        MusicActivity a = openAlbum(MusicTestSupport.firstAudioAlbum());
        pickTrack(1);
        String link = ApiConstants.ServiceUrls.audioUrl + "30002";

        a.findViewById(R.id.ib_qq).performClick();
        assertEquals(link, Tencent.lastShareParams.getString("targetUrl"));
        assertEquals("街角", Tencent.lastShareParams.getString("title"));

        WXAPIFactory.lastReq = null;
        a.findViewById(R.id.ib_wx).performClick();
        waitFor(() -> WXAPIFactory.lastReq != null);
        assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.lastReq.scene);
        assertEquals(link, ((WXMusicObject) WXAPIFactory.lastReq.message.mediaObject).musicUrl);
        WXAPIFactory.lastReq = null;
        a.findViewById(R.id.ib_wx_circle).performClick();
        waitFor(() -> WXAPIFactory.lastReq != null);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);

        a.findViewById(R.id.ib_wb).performClick();
        assertEquals("街角" + link, WeiboShareSDK.lastRequest.multiMessage.textObject.text);
    }
}
