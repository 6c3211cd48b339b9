/*
 * Holds one track's data: audio, picture and lyric URLs, a title, an iszh string, a summary and a
 * media id. It can be passed between Android components as a Parcelable. writeToParcel writes the
 * seven strings in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Both must change together, or values shift into the wrong fields.
 */
package com.quabemex.news.dianjing.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicBean implements Parcelable {

    private String musicurl;
    private String title;
    private String iszh;
    private String picurl;
    private String lrcurl;
    private String summary;
    private String mediaId;

    public MusicBean(String musicurl, String title, String iszh, String picurl, String lrcurl, String summary, String mediaId) {
        this.musicurl = musicurl;
        this.title = title;
        this.iszh = iszh;
        this.picurl = picurl;
        this.lrcurl = lrcurl;
        this.summary = summary;
        this.mediaId = mediaId;
    }

    public MusicBean() {
    }

    /**
     * If two readString calls were swapped, for example the first two, the title would land in
     * musicurl and the URL in title.
     */
    protected MusicBean(Parcel in) {
        musicurl = in.readString();
        title = in.readString();
        iszh = in.readString();
        picurl = in.readString();
        lrcurl = in.readString();
        summary = in.readString();
        mediaId = in.readString();
    }

    public String getMusicurl() {
        return musicurl;
    }

    public void setMusicurl(String musicurl) {
        this.musicurl = musicurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIszh() {
        return iszh;
    }

    public void setIszh(String iszh) {
        this.iszh = iszh;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getLrcurl() {
        return lrcurl;
    }

    public void setLrcurl(String lrcurl) {
        this.lrcurl = lrcurl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * mediaId is left out of this text, so two beans that differ only in mediaId print the same.
     */
    @Override
    public String toString() {
        return "MusicBean{" +
                "musicurl='" + musicurl + '\'' +
                ", title='" + title + '\'' +
                ", iszh='" + iszh + '\'' +
                ", picurl='" + picurl + '\'' +
                ", lrcurl='" + lrcurl + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicurl);
        dest.writeString(title);
        dest.writeString(iszh);
        dest.writeString(picurl);
        dest.writeString(lrcurl);
        dest.writeString(summary);
        dest.writeString(mediaId);
    }

    /**
     * Android finds this static field by name to rebuild MusicBean objects from a Parcel, and
     * newArray supplies arrays of the requested size for the framework to fill.
     */
    public static final Creator<MusicBean> CREATOR = new Creator<MusicBean>() {
        @Override
        public MusicBean createFromParcel(Parcel in) {
            return new MusicBean(in);
        }

        @Override
        public MusicBean[] newArray(int size) {
            return new MusicBean[size];
        }
    };
}
