/*
 * Helpers shared by the music tests. freshPlayer puts the static playback state of MusicService
 * and AppConfig back to fixed start values and sets the media info for every shadowed MediaPlayer.
 * audioAlbums fetches the audio category list from the server synchronously and parses it into
 * album beans.
 */
package com.quabemex.news.dianjing;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.AlbumBean;
import com.quabemex.news.dianjing.bean.LeftMusicJsonBean;
import com.squareup.okhttp.Request;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Shared set-up of the music tests: the player's statics back at their start values, tracks of a given length. */
public final class MusicTestSupport {

    /**
     * Tracks are 10 s long and prepare in 100 ms; the player and the queue start empty, as in a fresh process. A cover
     * still loading is dropped: it would end in the next test, where the service it reports to is gone.
     */
    public static void freshPlayer() {
        // Stopping the image loader here keeps a cover request from an earlier test from reaching
        // a service that no longer exists.
        ImageLoader.getInstance().stop();
        // Every data source gets the same MediaInfo: a 10000 ms duration and a 100 ms preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        AppContext.musicList = new ArrayList<>();
        AppConfig.STATE = 100011;
        AppConfig.selectedIndex = -1;
        AppConfig.clickCount = 0;
        MusicService.player = null;
        // prepared is set through reflection, unlike the fields around it, which are assigned
        // directly.
        ReflectionHelpers.setStaticField(MusicService.class, "prepared", false);
        MusicService.currentIndex = 0;
        MusicService.currentMusic = null;
        MusicService.cover = null;
        MusicService.progressPaused = false;
    }

    /** The audio channel's first album as the stand-in server lists it (category "音频"). */
    public static AlbumBean firstAudioAlbum() throws Exception {
        return audioAlbums().get(0);
    }

    public static List<AlbumBean> audioAlbums() throws Exception {
        // execute() runs the call synchronously on the calling thread, so the albums are parsed
        // before this method returns.
        String body = ApiClient.getClient().newCall(new Request.Builder()
                .url(ApiConstants.ServiceUrls.leftCategoryNewsUrl + "?categoryId=3&page=0&pagenum=20").build()).execute().body().string();
        // getP() holds the albums; an empty list makes firstAudioAlbum throw
        // IndexOutOfBoundsException.
        return JSON.parseObject(body, LeftMusicJsonBean.class).getP();
    }
}
