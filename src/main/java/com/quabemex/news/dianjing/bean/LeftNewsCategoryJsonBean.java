/*
 * Holds a news category response: a message, a size and a list of Category entries, all reached
 * through plain accessors.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻类目
 */
public class LeftNewsCategoryJsonBean implements Serializable{

	private String msg;
	private int size;
	private List<Category> categorys;


	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public void setCategorys(List<Category> categorys) {
		this.categorys = categorys;
	}
	public String getMsg() {
		return msg;
	}
	public int getSize() {
		return size;
	}
	public List<Category> getCategorys() {
		return categorys;
	}

}
