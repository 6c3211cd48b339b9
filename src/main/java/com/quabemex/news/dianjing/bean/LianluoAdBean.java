/*
 * Plain nested holders for one ad response. The outer object has the status code, the report
 * prefix and data; DataBean has the ad's id, click address, name and images; AdImageDatasBean has
 * one image address. None of them validates anything, so a caller must test statusCode before
 * relying on data or its image list.
 */
package com.quabemex.news.dianjing.bean;

import java.util.List;

/**
 * 广告平台（adpush）返回的一条广告。statusCode 为 200 时才有广告。
 */
public class LianluoAdBean {

    private int statusCode;
    /**
     * 展示、点击等事件上报的地址前缀
     */
    private String reportUrl;
    private DataBean data;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The ad itself; it is a static nested class, so it can be created and filled without an outer
     * instance.
     */
    public static class DataBean {
        private String adId;
        private String clickUrl;
        private String name;
        private List<AdImageDatasBean> adImageDatas;

        public String getAdId() {
            return adId;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public void setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<AdImageDatasBean> getAdImageDatas() {
            return adImageDatas;
        }

        public void setAdImageDatas(List<AdImageDatasBean> adImageDatas) {
            this.adImageDatas = adImageDatas;
        }

        /**
         * Wraps a single image address in its own object.
         */
        public static class AdImageDatasBean {
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
