/*
 * Wraps a list of PageNewsBean so it can travel as one Serializable object; the list passed in is
 * stored as given, not copied.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻列表
 */
public class LeftNewsListBean implements Serializable{
	private List<PageNewsBean> newsList;

	public LeftNewsListBean() {

	}

	public LeftNewsListBean(List<PageNewsBean> list) {
		this.newsList = list;
	}

	public void setNewsList(List<PageNewsBean> newsList) {
		this.newsList = newsList;
	}



	public List<PageNewsBean> getNewsList() {
		return newsList;
	}
}
