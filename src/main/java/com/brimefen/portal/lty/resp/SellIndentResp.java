/*
 * Holds the parsed result of a sell-order query: a count kept as text and a single Crops_data_list
 * object, which in turn holds a single Pic_data_list. Values arrive through Gson or the setters
 * and leave through the getters, and nothing is derived or checked. Both nested classes are inner
 * (non-static) classes, so each instance is tied to an enclosing SellIndentResp.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;

/**
 * Response for sell orders. It implements Serializable, as do its nested classes below. Gson
 * parsing is not affected.
 */
public class SellIndentResp implements Serializable {
    /**
     * A String, so a missing key leaves null rather than 0, and callers must parse it before
     * comparing or summing.
     */
    private String total_cnt;//出售订单总数

    public String getTotal_cnt() {
        return total_cnt;
    }

    public void setTotal_cnt(String total_cnt) {
        this.total_cnt = total_cnt;
    }

    public Crops_data_list getCrops_data_list() {
        return crops_data_list;
    }

    public void setCrops_data_list(Crops_data_list crops_data_list) {
        this.crops_data_list = crops_data_list;
    }

    /**
     * Holds one object, not a List, so Gson expects a JSON object under crops_data_list; a JSON
     * array there makes parsing throw instead of producing a list. The field sits below its
     * accessors, which Java allows because member order does not matter.
     */
    private Crops_data_list crops_data_list;//出售订单集

    /**
     * Non-static, so outside of parsing an instance can only be made through an existing response,
     * as response.new Crops_data_list(). It keeps a hidden reference to that response, which Java
     * serialization writes along with it.
     */
    public  class Crops_data_list implements Serializable {
        private String info_title;
        private String sale_user_id;
        private String sale_user_name;
        private String sale_user_head_url;
        private String sale_acc_nbr;//订单账号
        private String sale_crops_class;

        private String sale_cnt;
        private String sale_plant_area;
        private String sale_period_month;
        private String pub_date;
        private String info_state;

        private String interest_state;//0,未关注1，已关注
        private String collect_state;//0,未收藏1，已收藏
        /**
         * Longitude and latitude are Strings in this class, unlike the double coordinates in
         * SaleInfoQryResp. They keep whatever text the server sent and must be parsed for any
         * numeric use.
         */
        private String longitude;
        private String latitude;
        private String info_area;

        private String info_area_address;


        /**
         * Also a single object rather than a list, so one record holds only one attachment and the
         * JSON value under this key must be an object.
         */
        private Pic_data_list pic_data_list;

        public String getInfo_title() {
            return info_title;
        }

        public void setInfo_title(String info_title) {
            this.info_title = info_title;
        }

        public String getSale_user_id() {
            return sale_user_id;
        }

        public void setSale_user_id(String sale_user_id) {
            this.sale_user_id = sale_user_id;
        }

        public String getSale_user_name() {
            return sale_user_name;
        }

        public void setSale_user_name(String sale_user_name) {
            this.sale_user_name = sale_user_name;
        }

        public String getSale_acc_nbr() {
            return sale_acc_nbr;
        }

        public void setSale_acc_nbr(String sale_acc_nbr) {
            this.sale_acc_nbr = sale_acc_nbr;
        }

        public String getSale_user_head_url() {
            return sale_user_head_url;
        }

        public void setSale_user_head_url(String sale_user_head_url) {
            this.sale_user_head_url = sale_user_head_url;
        }

        public String getSale_crops_class() {
            return sale_crops_class;
        }

        public void setSale_crops_class(String sale_crops_class) {
            this.sale_crops_class = sale_crops_class;
        }

        public String getSale_cnt() {
            return sale_cnt;
        }

        public void setSale_cnt(String sale_cnt) {
            this.sale_cnt = sale_cnt;
        }

        public String getSale_plant_area() {
            return sale_plant_area;
        }

        public void setSale_plant_area(String sale_plant_area) {
            this.sale_plant_area = sale_plant_area;
        }

        public String getSale_period_month() {
            return sale_period_month;
        }

        public void setSale_period_month(String sale_period_month) {
            this.sale_period_month = sale_period_month;
        }

        public String getPub_date() {
            return pub_date;
        }

        public void setPub_date(String pub_date) {
            this.pub_date = pub_date;
        }

        public String getInfo_state() {
            return info_state;
        }

        public void setInfo_state(String info_state) {
            this.info_state = info_state;
        }

        public String getInterest_state() {
            return interest_state;
        }

        public void setInterest_state(String interest_state) {
            this.interest_state = interest_state;
        }

        public String getCollect_state() {
            return collect_state;
        }

        public void setCollect_state(String collect_state) {
            this.collect_state = collect_state;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getInfo_area() {
            return info_area;
        }

        public void setInfo_area(String info_area) {
            this.info_area = info_area;
        }

        public String getInfo_area_address() {
            return info_area_address;
        }

        public void setInfo_area_address(String info_area_address) {
            this.info_area_address = info_area_address;
        }

        public Pic_data_list getPic_data_list() {
            return pic_data_list;
        }

        public void setPic_data_list(Pic_data_list pic_data_list) {
            this.pic_data_list = pic_data_list;
        }
    }
    /**
     * Also a non-static inner class that is Serializable, the same as Crops_data_list.
     */
    public  class Pic_data_list implements Serializable {
        /**
         * Both fields are plain text. Nothing here checks that download_url is well formed, and
         * either field may be null if its key is missing.
         */
        private String attach_id;
        private String download_url;

        public String getAttach_id() {
            return attach_id;
        }

        public void setAttach_id(String attach_id) {
            this.attach_id = attach_id;
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }
    }
}
