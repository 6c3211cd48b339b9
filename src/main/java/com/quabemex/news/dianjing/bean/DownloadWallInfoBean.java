/*
 * Holds one entry of the il list in DownloadWallBean, as filled by Base.JSONParser.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;

public class DownloadWallInfoBean implements Serializable {
    /**
     * Un-annotated String fields are read from the JSON key equal to the field name, and get ""
     * when that key is absent.
     */
    private String id;
    /**
     * Ignored so the parser never assigns a String to this int; it stays 0 unless setDown is
     * called.
     */
    @BeanTools(key = "down", ignore = true)
    private int down;
    private String down_stat;
    private String pub_date;
    private String thumb;
    private String ori;
    public void setId(String id) {
        this.id = id;
    }
    public void setDown_stat(String down_stat) {
        this.down_stat = down_stat;
    }

    public void setPub_date(String pub_date) {
        this.pub_date = pub_date;
    }
    public void setDown(int down) {
        this.down = down;
    }


    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
    public void setOri(String ori) {
        this.ori = ori;
    }

    public String getId() {
        return id;
    }
    public String getDown_stat() {
        return down_stat;
    }
    public String getPub_date() {
        return pub_date;
    }
    public int getDown() {
        return down;
    }
    public String getThumb() {
        return thumb;
    }
    public String getOri() {
        return ori;
    }

}
