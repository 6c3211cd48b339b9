/*
 * Holder for per-channel ad positions, with one DataBean per channel in data. Nothing here
 * converts the positions, so readers parse them themselves, e.g. "5" with Integer.parseInt, and
 * must cope with a null or non-numeric value.
 */
package com.quabemex.news.dianjing.bean;

import java.util.List;

/**
 * 各频道的广告位：nativeAd、photoAd 是广告插入列表的行号（数字字符串）
 */
public class LianluoAdposition {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Name of the channel this entry is for.
         */
        private String categoryName;
        private String nativeAd;
        private String photoAd;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getNativeAd() {
            return nativeAd;
        }

        public void setNativeAd(String nativeAd) {
            this.nativeAd = nativeAd;
        }

        public String getPhotoAd() {
            return photoAd;
        }

        public void setPhotoAd(String photoAd) {
            this.photoAd = photoAd;
        }
    }
}
