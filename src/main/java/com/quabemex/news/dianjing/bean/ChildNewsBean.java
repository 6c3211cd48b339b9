/*
 * Serializable holder of one picture in a photo-set news item: title, detail text, link and
 * picture address. All are strings kept exactly as set, and anything never set is null.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;

/**
 * 组图新闻中的一张图
 */
public class ChildNewsBean implements Serializable {

    private String title;
    private String detail;
    private String linkurl;
    private String picurl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
