/*
 * Holds one news article's details through getters and setters: id, title, entry date, body text,
 * source, type and two picture URLs. It serves as the news field of NewsByIdBean.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;

/**
 * 新闻详情 json解析Bean
 */
public class NewsBean implements Serializable {

    /**
     * Every field is a String, so dates and type codes are kept as text and are never parsed here.
     */
    private String newsId;
    private String title;
    private String enteringdate;
    private String contentdetail;
    private String from;
    private String newstype;
    private String detailpicurl;
    private String listpic;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getEnteringdate() {
        return enteringdate;
    }

    public void setEnteringdate(String enteringdate) {
        this.enteringdate = enteringdate;
    }

    public String getContentdetail() {
        return contentdetail;
    }

    public void setContentdetail(String contentdetail) {
        this.contentdetail = contentdetail;
    }

	public String getFrom () {
		return from;
	}
	public void setFrom (String from) {
		this.from = from;
	}
	public String getNewstype () {
		return newstype;
	}
	public void setNewstype (String newstype) {
		this.newstype = newstype;
	}
	public String getDetailpicurl () {
		return detailpicurl;
	}
	public void setDetailpicurl (String detailpicurl) {
		this.detailpicurl = detailpicurl;
	}
	public String getListpic () {
		return listpic;
	}
	public void setListpic (String listpic) {
		this.listpic = listpic;
	}
    
    
}
