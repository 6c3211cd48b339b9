/*
 * Serializable left-screen entry with title, picture address, link and detail text, each stored
 * exactly as given.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;

/**
 * 左屏图文条目。Base.JSONParser 按字段名取值，所以字段都是 String。
 */
public class LeftJsonInfoBean implements Serializable {

	private String title;
	private String picurl;
	private String linkurl;
	private String detail;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getLinkurl() {
		return linkurl;
	}
	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Quotes each field for logging; a null field prints as the word null inside the quotes, e.g.
	 * title='null'.
	 */
	@Override
	public String toString() {
		return "LeftJsonInfoBean{" +
				"title='" + title + '\'' +
				", picurl='" + picurl + '\'' +
				", linkurl='" + linkurl + '\'' +
				", detail='" + detail + '\'' +
				'}';
	}
}
