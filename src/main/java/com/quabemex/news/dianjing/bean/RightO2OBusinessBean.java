/*
 * Holds one item's fields, the strings carr, linkurl, desc, name, pic and summary plus the int zf,
 * behind plain getters and setters that do no checks or conversion. It implements Serializable so
 * it can be written out with Java serialization, and RightO2OJsonBean keeps these items in nested
 * lists.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;

public class RightO2OBusinessBean implements Serializable {
    private String carr;
    private String linkurl;
    private String desc;
    private String name;
    private String pic;
    /**
     * Because it is a primitive int, zf reads as 0 until setZf is called, while every String field
     * reads as null until it is set.
     */
    private int zf;
    private String summary;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCarr(String carr) {
        this.carr = carr;
    }

    public String getCarr() {
        return this.carr;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public String getLinkurl() {
        return this.linkurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return this.pic;
    }

    public void setZf(int zf) {
        this.zf = zf;
    }

    public int getZf() {
        return this.zf;
    }

}
