/*
 * Album model passed between components as a Parcelable, with its track list travelling inside it.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * Parcel data carries no field names.
 */
package com.quabemex.news.dianjing.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 音频专辑。type 为 "lianluoadtype" 的是列表里的广告占位。
 */
public class AlbumBean implements Parcelable {

    private String albumId;
    private String title;
    private String singer;
    private String source;
    private String pictureUrl;
    private String type;
    /**
     * Written with writeTypedList and read back with createTypedArrayList, so a null list comes
     * back null and a filled one comes back as a new ArrayList of new MusicBean objects.
     */
    private List<MusicBean> music;

    /**
     * Empty constructor for code that fills the fields through the setters; every field starts
     * null.
     */
    public AlbumBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected AlbumBean(Parcel in) {
        albumId = in.readString();
        title = in.readString();
        singer = in.readString();
        source = in.readString();
        pictureUrl = in.readString();
        type = in.readString();
        music = in.createTypedArrayList(MusicBean.CREATOR);
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<MusicBean> getMusic() {
        return music;
    }

    public void setMusic(List<MusicBean> music) {
        this.music = music;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added to this class must be written here and read at the same point in the
        // Parcel constructor; otherwise every later field is read shifted.
        dest.writeString(albumId);
        dest.writeString(title);
        dest.writeString(singer);
        dest.writeString(source);
        dest.writeString(pictureUrl);
        dest.writeString(type);
        dest.writeTypedList(music);
    }

    /**
     * Android finds the creator through the public static field named CREATOR, so its name and
     * modifiers must stay as they are.
     */
    public static final Creator<AlbumBean> CREATOR = new Creator<AlbumBean>() {
        @Override
        public AlbumBean createFromParcel(Parcel in) {
            return new AlbumBean(in);
        }

        @Override
        public AlbumBean[] newArray(int size) {
            return new AlbumBean[size];
        }
    };
}
