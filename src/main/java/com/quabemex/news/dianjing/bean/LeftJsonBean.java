/*
 * Parsed form of a JSON response whose p and top_ad arrays both become lists of LeftJsonInfoBean
 * through Base.JSONParser.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;
import java.util.List;

public class LeftJsonBean implements Serializable {

	/**
	 * Not annotated, so the parser reads it from the key "result" as a String, giving "" when the
	 * key is absent.
	 */
	private String result;
	@BeanTools(key = "p", type = List.class, arrayBean = LeftJsonInfoBean.class)
	private List<LeftJsonInfoBean> p;
	@BeanTools(key = "top_ad", type = List.class, arrayBean = LeftJsonInfoBean.class)
	private List<LeftJsonInfoBean> top_ad;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public List<LeftJsonInfoBean> getP() {
		return p;
	}
	public void setP(List<LeftJsonInfoBean> p) {
		this.p = p;
	}

	public List<LeftJsonInfoBean> getTop_ad() {
		return top_ad;
	}

	public void setTop_ad(List<LeftJsonInfoBean> top_ad) {
		this.top_ad = top_ad;
	}

	@Override
	public String toString() {
		return "LeftJsonBean{" +
				"result='" + result + '\'' +
				", P=" + p +
				", top_ad=" + top_ad +
				'}';
	}
}
