/*
 * Describes a page of the user's own supply and demand postings: a total count and a list of
 * MPGrainItem entries. Each entry holds one posting's picture, quantities, counters, identifiers,
 * title, type, date, state, crop, pricing, area and publisher name. Both the response and each
 * entry extend BaseModel. The counts collect_cnt, comment_num and order_num are ints and so read 0
 * when never set, while every other field is a String that stays null.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

import java.util.List;

public class MyPublish_GrainResp extends BaseModel {

    /**
     * 我的供求信息总数
     */
    private int collect_cnt;
    /**
     * 我的供求列表内容
     */
    private List<MPGrainItem> collect_data_list;

    /**
     * As a primitive int this returns 0 both for a real empty result and for a response whose
     * count was never filled in, and the two cases cannot be told apart here.
     */
    public int getCollect_cnt() {
        return collect_cnt;
    }

    public void setCollect_cnt(int collect_cnt) {
        this.collect_cnt = collect_cnt;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it are visible
     * through this response. It is null until set.
     */
    public List<MPGrainItem> getCollect_data_list() {
        return collect_data_list;
    }

    public void setCollect_data_list(List<MPGrainItem> collect_data_list) {
        this.collect_data_list = collect_data_list;
    }

    /**
     * Static nested class, so entries can be created without an enclosing MyPublish_GrainResp. It
     * repeats many field names of PublishedResp.DataInfoList but types comment_num and order_num
     * as int and has no buy_water_percent.
     */
    public static class MPGrainItem extends BaseModel{
        /**
         * 图片地址
         */
        private String pic_url;

        /**
         * 供应数量
         */
        private String buy_num;
        /**
         * 评论数量
         */
        private int comment_num;
        /**
         * 订单数量
         */
        private int order_num;
        /**
         * 信息id
         */
        private String info_id;
        /**
         * 信息标题
         */
        private String info_title;
        /**
         * 信息类型
         */
        private String info_type;
        /**
         * 发布时间
         */
        private String pub_date;
        /**
         * 信息状态
         */
        private String info_state;
        /**
         * 作物
         */
        private String crops_class_text;
        /**
         * 买入出成率
         */
        private String buy_rice_rate;
        /**
         * 买入的价格
         */
        private String buy_price;
        /**
         * 交易量
         */
        private String sale_cnt;
        /**
         * 种植面积
         */
        private String sale_plant_area;
        /**
         * 新鲜周期
         */
        private String sale_period_month;
        /**
         * 出售地址
         */
        private String pub_area;
        /**
         * 具体地址
         */
        private String pub_area_address;
        /**
         * 姓名
         */
        private String pub_user_name;

        public String getBuy_num() {
            return buy_num;
        }

        public void setBuy_num(String buy_num) {
            this.buy_num = buy_num;
        }

        /**
         * A missing comment count reads as 0, the same value as a real count of zero.
         */
        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }

        public int getOrder_num() {
            return order_num;
        }

        public void setOrder_num(int order_num) {
            this.order_num = order_num;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public String getInfo_id() {
            return info_id;
        }

        public void setInfo_id(String info_id) {
            this.info_id = info_id;
        }

        public String getInfo_title() {
            return info_title;
        }

        public void setInfo_title(String info_title) {
            this.info_title = info_title;
        }

        public String getInfo_type() {
            return info_type;
        }

        public void setInfo_type(String info_type) {
            this.info_type = info_type;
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

        /**
         * RN2 and RN1 are declared next to their accessors, after the other fields. They are plain
         * Strings passed through unchanged.
         */
        public String getRN2() {
            return RN2;
        }

        public void setRN2(String RN2) {
            this.RN2 = RN2;
        }

        private String RN2;

        public String getRN1() {
            return RN1;
        }

        public void setRN1(String RN1) {
            this.RN1 = RN1;
        }

        private String RN1;

        public String getCrops_class_text() {
            return crops_class_text;
        }

        public void setCrops_class_text(String crops_class_text) {
            this.crops_class_text = crops_class_text;
        }

        /**
         * Price and rate are Strings, so no rounding or numeric checks happen in this class. Any
         * arithmetic belongs to the caller after parsing.
         */
        public String getBuy_price() {
            return buy_price;
        }

        public void setBuy_price(String buy_price) {
            this.buy_price = buy_price;
        }

        public String getBuy_rice_rate() {
            return buy_rice_rate;
        }

        public void setBuy_rice_rate(String buy_rice_rate) {
            this.buy_rice_rate = buy_rice_rate;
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

        /**
         * Nothing in this class joins pub_area with pub_area_address; each getter returns only its
         * own stored value.
         */
        public String getPub_area() {
            return pub_area;
        }

        public void setPub_area(String pub_area) {
            this.pub_area = pub_area;
        }

        public String getPub_area_address() {
            return pub_area_address;
        }

        public void setPub_area_address(String pub_area_address) {
            this.pub_area_address = pub_area_address;
        }

        /**
         * Returns null if the publisher name was never set; no default text is substituted.
         */
        public String getPub_user_name() {
            return pub_user_name;
        }

        public void setPub_user_name(String pub_user_name) {
            this.pub_user_name = pub_user_name;
        }
    }
}
