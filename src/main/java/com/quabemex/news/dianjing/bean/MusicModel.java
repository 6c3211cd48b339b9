/*
 * Mutable holder for what the player shows: track name, singer and cover bitmap. The setter stores
 * the Bitmap reference itself, so recycling that bitmap elsewhere affects what this model returns.
 */
package com.quabemex.news.dianjing.bean;

import android.graphics.Bitmap;

/**
 * 正在播放的显示信息。歌名和歌手只在音乐页载入音频频道的第一张专辑时设置，之前为 null。
 */
public class MusicModel {

    private String musicName;
    private String singer;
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
