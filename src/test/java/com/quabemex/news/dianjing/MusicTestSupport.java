package com.quabemex.news.dianjing;

import com.alibaba.fastjson.JSON;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.AlbumBean;
import com.quabemex.news.dianjing.bean.LeftMusicJsonBean;
import com.squareup.okhttp.Request;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

/** Shared set-up of the music tests: the player's statics back at their start values, tracks of a given length. */
public final class MusicTestSupport {

    /** Tracks are 10 s long and prepare in 100 ms; the player and the queue start empty, as in a fresh process. */
    public static void freshPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        AppContext.musicList = new ArrayList<>();
        AppConfig.STATE = 100011;
        AppConfig.selectedIndex = -1;
        AppConfig.clickCount = 0;
        MusicService.player = null;
        MusicService.currentIndex = 0;
        MusicService.currentMusic = null;
        MusicService.cover = null;
        MusicService.progressPaused = false;
    }

    /** The audio channel's first album as the stand-in server lists it (category "音频"). */
    public static AlbumBean firstAudioAlbum() throws Exception {
        String body = ApiClient.getClient().newCall(new Request.Builder()
                .url(ApiConstants.ServiceUrls.leftCategoryNewsUrl + "?categoryId=3&page=0&pagenum=20").build()).execute().body().string();
        return JSON.parseObject(body, LeftMusicJsonBean.class).getP().get(0);
    }
}
