/*
 * Serializable news channel holding an int id, a name and an icon address. Instances are kept in
 * AppContext.categories, and toString prints all three fields for logging.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;

/**
 * 新闻频道（分类）
 */
public class Category implements Serializable {

	private int id;
	private String name;
	/**
	 * 频道图标地址
	 */
	private String pic;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}

	@Override
	public String toString() {
		return "Category{" +
				"id=" + id +
				", name='" + name + '\'' +
				", pic='" + pic + '\'' +
				'}';
	}
}
