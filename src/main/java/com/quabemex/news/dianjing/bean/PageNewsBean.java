/*
 * Carries one news list item as both Serializable and Parcelable: ids, URLs, text, type, region,
 * video fields, source and a list of child items. writeToParcel and the Parcel constructor move
 * twelve strings in the same order, with iszh placed after provinces rather than in declaration
 * order.
 */
package com.quabemex.news.dianjing.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class PageNewsBean implements Parcelable, Serializable {

    private String newid;
    private String picurl;
    private String title;
    private String summary;
    private String linkurl;
    private String detail;
    private String iszh;
    private String newstype;
    private String provinces;
    /**
     * Not written to the Parcel, so a bean rebuilt through CREATOR has data null; only Java
     * serialization carries it.
     */
    private List<ChildNewsBean> data;
    private String videosrc;
    private String videotime;
    private String from;


    public PageNewsBean() {
    }


    /**
     * Read order must mirror writeToParcel. The seventh string is newstype and the ninth is iszh,
     * so reordering one side alone swaps values between fields.
     */
    protected PageNewsBean(Parcel in) {
        newid = in.readString();
        picurl = in.readString();
        title = in.readString();
        summary = in.readString();
        linkurl = in.readString();
        detail = in.readString();
        newstype = in.readString();
        provinces = in.readString();
        iszh = in.readString();
        videosrc = in.readString();
        videotime = in.readString();
        from = in.readString();
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getVideotime() {
        return videotime;
    }

    public void setVideotime(String videotime) {
        this.videotime = videotime;
    }

    public String getVideosrc() {
        return videosrc;
    }

    public void setVideosrc(String videosrc) {
        this.videosrc = videosrc;
    }

    public String getProvinces() {
        return provinces;
    }

    public void setProvinces(String provinces) {
        this.provinces = provinces;
    }

    public List<ChildNewsBean> getData() {
        return data;
    }

    public void setData(List<ChildNewsBean> data) {
        this.data = data;
    }

    public String getIszh() {
        return iszh;
    }

    public void setIszh(String iszh) {
        this.iszh = iszh;
    }

    public void setNewstype(String newstype) {
        this.newstype = newstype;
    }

    public String getNewstype() {
        return newstype;
    }

    public void setNewid(String newid) {
        this.newid = newid;
    }

    public void setPicurl(String url) {
        this.picurl = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getNewid() {
        return newid;
    }


    public String getPicurl() {
        return picurl;
    }


    public String getTitle() {
        return title;
    }


    public String getSummary() {
        return summary;
    }


    public String getLinkurl() {
        return linkurl;
    }


    public String getDetail() {
        return detail;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newid);
        dest.writeString(picurl);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(linkurl);
        dest.writeString(detail);
        dest.writeString(newstype);
        dest.writeString(provinces);
        dest.writeString(iszh);
        dest.writeString(videosrc);
        dest.writeString(videotime);
        dest.writeString(from);
    }

    /**
     * Android finds this static field by name to recreate PageNewsBean objects; newArray only
     * allocates arrays of the requested size.
     */
    public static final Creator<PageNewsBean> CREATOR = new Creator<PageNewsBean>() {
        @Override
        public PageNewsBean createFromParcel(Parcel in) {
            return new PageNewsBean(in);
        }

        @Override
        public PageNewsBean[] newArray(int size) {
            return new PageNewsBean[size];
        }
    };
}
