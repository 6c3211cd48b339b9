/*
 * Parsed form of a JSON response in which Base.JSONParser turns both the p and pad arrays into
 * lists of RightJsonInfoBean.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;
import java.util.List;

public class RightJsonBean implements Serializable {

	@BeanTools(key = "p", type = List.class, arrayBean = RightJsonInfoBean.class)
	private List<RightJsonInfoBean> p;
	@BeanTools(key = "pad", type = List.class, arrayBean = RightJsonInfoBean.class)
	private List<RightJsonInfoBean> pad;
	/**
	 * These two fields are package-private and un-annotated, so the parser fills them from the
	 * keys "msg" and "size" as Strings, and size stays text.
	 */
	String msg;
	String size;

	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public List<RightJsonInfoBean> getPad() {
		return pad;
	}
	public void setPad(List<RightJsonInfoBean> pad) {
		this.pad = pad;
	}
	public List<RightJsonInfoBean> getP() {
		return p;
	}
	public void setP(List<RightJsonInfoBean> p) {
		this.p = p;
	}
	
	@Override
	public String toString() {
		return "RightJsonBean [msg=" + msg + ", size=" + size + ", pad=" + pad
				+ ", p=" + p + "]";
	}
	
	
}
