/*
 * Plain holder for a music category page, filled and read only through accessors: result and vtime
 * strings, a page size, category name and id, and album and page-ad lists.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;
import java.util.List;

public class LeftMusicJsonBean implements Serializable{

    private String result;
    private String vtime;
    private int psize;
    private String categoryName;
    private String categoryId;
    /**
     * p and top_ad both hold AlbumBean, while pad uses the nested PageAd type.
     */
    private List<AlbumBean> p;
    private List<PageAd> pad;
    private List<AlbumBean> top_ad;


public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    public void setResult(String result) {
        this.result = result;
    }
    public void setVtime(String vtime) {
        this.vtime = vtime;
    }
    public void setPsize(int psize) {
        this.psize = psize;
    }
    public void setP(List<AlbumBean> p) {
        this.p = p;
    }
    public void setPad(List<PageAd> pad) {
		this.pad = pad;
	}

    public List<AlbumBean> getTop_ad() {
        return top_ad;
    }

    public void setTop_ad(List<AlbumBean> top_ad) {
        this.top_ad = top_ad;
    }

    public String getResult() {
        return result;
    }
    public String getVtime() {
        return vtime;
    }
    public int getPsize() {
        return psize;
    }
    public List<AlbumBean> getP() {
        return p;
    }

    /**
     * A non-static inner class with no members, so each instance keeps a reference to an enclosing
     * LeftMusicJsonBean. It is a distinct type from LeftNewsJsonBean.PageAd.
     */
    public class PageAd implements Serializable{


    }

	public List<PageAd> getPad() {
		return pad;
	}

}
