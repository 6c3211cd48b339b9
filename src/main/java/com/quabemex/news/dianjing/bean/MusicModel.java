package com.quabemex.news.dianjing.bean;

import android.graphics.Bitmap;

import com.quabemex.news.dianjing.MusicService;

/**
 * 正在播放的显示信息。新建时是默认的歌名和歌手，表示还没有选中歌曲。
 */
public class MusicModel {

    private String musicName = MusicService.DEFAULT_MUSIC_NAME;
    private String singer = MusicService.DEFAULT_SINGER;
    /**
     * 封面图
     */
    private Bitmap bg;

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public Bitmap getBg() {
        return bg;
    }

    public void setBg(Bitmap bg) {
        this.bg = bg;
    }
}
