/*
 * Serializable wrapper around one list of RightO2OBusinessBean; getBusiness returns the stored
 * list itself, or null if it was never set.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 按分类取得的商家列表
 */
public class RightO2OBusinessByIdBean implements Serializable {

    private List<RightO2OBusinessBean> business;

    public List<RightO2OBusinessBean> getBusiness() {
        return business;
    }

    public void setBusiness(List<RightO2OBusinessBean> business) {
        this.business = business;
    }
}
