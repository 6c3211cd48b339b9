/*
 * Groups the data for one screen: lists of banners, categories, hot searches and pad ads, two
 * nested lists of RightO2OBusinessBean for activity and business, and a msg string. Each field is
 * set and read whole through plain accessors, with no copying, sorting or validation. The list a
 * caller sets is the same reference later returned, so changes to it show through, and a field
 * that was never set reads as null. The four item types are declared as inner classes of this
 * bean.
 */
package com.quabemex.news.dianjing.bean;

import java.io.Serializable;
import java.util.List;

public class RightO2OJsonBean implements Serializable {
    private List<Banner> banner;
    /**
     * activity and business are lists of lists, where each inner list is one group of
     * RightO2OBusinessBean items, so reaching an item takes two indexes; for example,
     * getBusiness().get(0).get(1) is the second item of the first group.
     */
    private List<List<RightO2OBusinessBean>> activity;
    private List<List<RightO2OBusinessBean>> business;
    private List<Category> category;
    private List<Hotsearch>  hotsearch;
    private List<PadAds> pad;
    /**
     * msg is a single string kept beside the lists, and nothing here reads or checks it.
     */
    private String msg;

    public void setBanner(List<Banner> banner) {
        this.banner = banner;
    }

    public List<Banner> getBanner() {
        return this.banner;
    }

    public List<List<RightO2OBusinessBean>> getActivity() {
        return activity;
    }

    public void setActivity(List<List<RightO2OBusinessBean>> activity) {
        this.activity = activity;
    }

    public void setBusiness(List<List<RightO2OBusinessBean>> business) {
        this.business = business;
    }

    public List<List<RightO2OBusinessBean>> getBusiness() {
        return this.business;
    }

    public void setCategory(List<Category> category) {
        this.category = category;
    }

    public List<Category> getCategory() {
        return this.category;
    }

    public void setHotsearch(List<Hotsearch> hotsearch) {
        this.hotsearch = hotsearch;
    }

    public List<Hotsearch> getHotsearch() {
        return this.hotsearch;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setPad(List<PadAds> pad) {
        this.pad = pad;
    }

    public List<PadAds> getPad() {
        return this.pad;
    }

    /**
     * Hotsearch is a non-static inner class, so each instance holds a hidden reference to its
     * enclosing RightO2OJsonBean. Creating one therefore needs an outer instance, and Java
     * serialization writes that outer object along with the item.
     */
    public  class Hotsearch implements Serializable{
        private String carr;
        private String linkurl;
        private String desc;
        private String pic;
        private String name;
        /**
         * isgameurl is stored as a String rather than a boolean, so any test of its value is left
         * to the caller.
         */
        private String isgameurl;

        public String getIsgameurl() {
            return isgameurl;
        }

        public void setIsgameurl(String isgameurl) {
            this.isgameurl = isgameurl;
        }

        public void setCarr(String carr) {
            this.carr = carr;
        }

        public String getCarr() {
            return this.carr;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return this.desc;
        }

        public void setLinkurl(String linkurl) {
            this.linkurl = linkurl;
        }

        public String getLinkurl() {
            return this.linkurl;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPic() {
            return this.pic;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Category is also a non-static inner class, with the same need for an enclosing instance as
     * Hotsearch, and it is the only item type with a numeric id.
     */
    public  class Category implements Serializable{
        private int categoryId;
        private String linkurl;
        private String name;
        private String pic;
        /**
         * picgray is a second image string kept beside pic, and both are stored exactly as given.
         */
        private String picgray;
        /**
         * sort is an int that defaults to 0, and no code here orders the category list by it.
         */
        private int sort;


        public String getPicgray() {
            return picgray;
        }

        public void setPicgray(String picgray) {
            this.picgray = picgray;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setLinkurl(String linkurl) {
            this.linkurl = linkurl;
        }

        public String getLinkurl() {
            return this.linkurl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPic() {
            return this.pic;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public int getSort() {
            return this.sort;
        }

    }

    /**
     * Banner shares linkurl, pic, name and isgameurl with Hotsearch but adds an int sort that
     * defaults to 0. Like the other item types, it is a non-static inner class.
     */
    public   class Banner  implements Serializable{
        private String linkurl;
        private String pic;
        private int sort;
        private String name;
        private String isgameurl;




        public void setLinkurl(String linkurl) {
            this.linkurl = linkurl;
        }

        public String getLinkurl() {
            return this.linkurl;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPic() {
            return this.pic;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public int getSort() {
            return this.sort;
        }

        public String getIsgameurl() {
            return isgameurl;
        }

        public void setIsgameurl(String isgameurl) {
            this.isgameurl = isgameurl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }



    /**
     * PadAds keeps every field as a String, including starttime, endtime and createtime, so no
     * date parsing, ordering or range check happens here. Comparing those times is up to the
     * caller.
     */
    public  class PadAds implements Serializable{
        private String endtime;
        private String createtime;
        private String title;
        private String adid;
        private String desc;
        private String starttime;
        private String province;
        private String picurl;
        /**
         * rgb is kept as a raw string, and no colour parsing happens in this class.
         */
        private String rgb;
        private String monitorurl;
        private String type;
        /**
         * url and monitorurl are separate strings that are stored independently; nothing here
         * links or validates them.
         */
        private String url;
        private String pos;



        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        public void setAdid(String adid) {
            this.adid = adid;
        }

        public String getAdid() {
            return this.adid;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return this.desc;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getStarttime() {
            return this.starttime;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getProvince() {
            return this.province;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }

        public String getPicurl() {
            return this.picurl;
        }

        public void setRgb(String rgb) {
            this.rgb = rgb;
        }

        public String getRgb() {
            return this.rgb;
        }

        public void setMonitorurl(String monitorurl) {
            this.monitorurl = monitorurl;
        }

        public String getMonitorurl() {
            return this.monitorurl;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public String getPos() {
            return this.pos;
        }

    }
}
