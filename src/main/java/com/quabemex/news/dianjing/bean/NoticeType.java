/*
 * Describes one notification: a call or SMS/MMS count, an update with its URL and version name, or
 * a message with URL, text and image. The first constructor takes its Type from the caller, while
 * the other two fix it to UPDATE or MESSAGE.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;

public class NoticeType implements Serializable {

    public enum Type {
        Call, SMS_MMS, UPDATE, MESSAGE
    }

    private int count;
    private String url;
    private String versionName;
    private Type type;
    private String adimage;
    /**
     * Defaults to empty so getadText is not null for the first two constructors; adimage has no
     * such default.
     */
    private String adtext = "";

    public NoticeType(Type type, int count) {
        this.count = count;
        this.type = type;
    }

    public NoticeType(String url, String versionName) {
        this.url = url;
        this.versionName = versionName;
        this.type = Type.UPDATE;
    }
    public NoticeType(String url,String adtext,String adimage) {
        this.url = url;
        this.adtext = adtext;
        this.adimage=adimage;
        this.type = Type.MESSAGE;
    }
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionName() {
        return versionName;
    }

    public Type getType() {
        return type;
    }


    public String getadImage() {
        return adimage;
    }

    public String getadText() {
        return adtext;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Equality looks only at type, so two UPDATE notices are equal whatever their URLs or
     * versions.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof NoticeType) && (((NoticeType) o).getType() == this.type);
    }
}
