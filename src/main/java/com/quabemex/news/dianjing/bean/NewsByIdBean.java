/*
 * Response for a single news item: a result string, the nested NewsBean with the article, and a
 * barrage string.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;

/**
 * 新闻详情 json解析Bean
 */
public class NewsByIdBean implements Serializable {
	private String result;
	private NewsBean news;
	private String barrage;

	public String getResult () {
		return result;
	}

	public void setResult (String result) {
		this.result = result;
	}

	public NewsBean getNews () {
		return news;
	}

	public void setNews (NewsBean news) {
		this.news = news;
	}

	public String getBarrage () {
		return barrage;
	}
	public void setBarrage (String barrage) {
		this.barrage = barrage;
	}

}
