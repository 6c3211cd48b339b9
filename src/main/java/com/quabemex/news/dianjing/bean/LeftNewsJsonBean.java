/*
 * Holds one page of news for a category: result and vtime strings, a page size, the category name
 * and id, the main and top lists of PageNewsBean, and page ads.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻 json解析Bean
 */
public class LeftNewsJsonBean implements Serializable{

	private String result;
	private String vtime;
	private int psize;
	private String categoryName;
	private String categoryId;
	/**
	 * p and top_ad share the PageNewsBean element type, so the same item handling works for both
	 * lists.
	 */
	private List<PageNewsBean> p;
	private List<PageAd> pad;
	private List<PageNewsBean> top_ad;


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
	public void setP(List<PageNewsBean> p) {
		this.p = p;
	}
	public void setPad(List<PageAd> pad) {
		this.pad = pad;
	}

	public List<PageNewsBean> getTop_ad() {
		return top_ad;
	}

	public void setTop_ad(List<PageNewsBean> top_ad) {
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
	public List<PageNewsBean> getP() {
		return p;
	}

	public List<PageAd> getPad() {
		return pad;
	}

	/**
	 * A non-static inner class with no members. It is a separate type from
	 * LeftMusicJsonBean.PageAd, so the two pad lists cannot be assigned to each other.
	 */
	public class PageAd implements Serializable{


	}

}
