/*
 * Holds either kind of right-screen item, with every field as an unparsed string. The paired
 * fields position/pos, pic/picurl and link/url are independent, so setting one never fills the
 * other. position must be parsed as a number before sorting, because as strings "10" sorts before
 * "9".
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;

/**
 * 右屏条目（p）和广告（pad）。Base.JSONParser 按字段名取值，所以字段都是 String；
 * position 是排序用的数字字符串。
 */
public class RightJsonInfoBean implements Serializable {

	private String position;
	private String pos;
	private String pic;
	private String picurl;
	private String link;
	private String url;
	private String title;

	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getPos() {
		return pos;
	}
	public void setPos(String pos) {
		this.pos = pos;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
