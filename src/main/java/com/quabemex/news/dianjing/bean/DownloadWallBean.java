/*
 * Holds a parsed download list: Base.JSONParser turns the il array into DownloadWallInfoBean
 * objects, while ps is skipped and is set only through setPs.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;
import java.util.List;

public class DownloadWallBean implements Serializable{

	public void setIl(List<DownloadWallInfoBean> il) {
		this.il = il;
	}
	public void setPs(int ps) {
		this.ps = ps;
	}

	@BeanTools(key = "il", type = List.class, arrayBean = DownloadWallInfoBean.class)
	private List<DownloadWallInfoBean> il;
	@BeanTools(key = "ps", ignore = true)
	private int ps;

	public List<DownloadWallInfoBean> getIl() {
		return il;
	}
	public int getPs() {
		return ps;
	}
}
