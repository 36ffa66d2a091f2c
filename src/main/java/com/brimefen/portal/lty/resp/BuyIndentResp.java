/*
 * Serializable bean for one item of the purchase listing. Each field is named after the JSON key
 * it is filled from when parsed with Gson, for example through BaseResp.analyzeData(data, entity).
 * Every value, including quantities, prices and coordinates, is held as a String, so callers parse
 * numbers themselves and must expect null for any key the reply leaves out.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;

/**
 *              购销信息实体
 *      购销信息 信息列表
 */
public class BuyIndentResp implements Serializable{

    private String info_title;  //信息标题
    private String buy_user_id;     //用户ID
    private String buy_user_name;   //用户名称
    private String buy_acc_nbr;     //用户账号
    private String buy_user_head_url;   //用户头像
    private String buy_crops_class;  //农作物类型
    /**
     * Kept as text rather than a number, so whatever the server sends passes through unchanged and
     * reading the reply raises no number parse error.
     */
    private String buy_num;     //购销量
    private String info_area_address; //地址
    private String buy_price;   //收购价
    /**
     * The detail bean reads buy_water_percent and buy_rice_rate, while this listing reads the
     * _range keys, so neither bean fills these values from the other's JSON.
     */
    private String buy_water_percent_range; //含水率范围
    private String buy_rice_rate_range; //出米率范围
    /**
     * Held as a String like the other counts; any numeric use needs parsing and a null check.
     */
    private String total_cnt;
    /**
     * Both coordinates share one declaration and stay as text; a caller placing them on a map must
     * parse them and handle null or empty values.
     */
    private String latitude,longitude;

    public String getTotal_cnt() {
        return total_cnt;
    }

    public void setTotal_cnt(String total_cnt) {
        this.total_cnt = total_cnt;
    }

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }

    public String getBuy_user_id() {
        return buy_user_id;
    }

    public void setBuy_user_id(String buy_user_id) {
        this.buy_user_id = buy_user_id;
    }

    public String getBuy_user_name() {
        return buy_user_name;
    }

    public void setBuy_user_name(String buy_user_name) {
        this.buy_user_name = buy_user_name;
    }

    public String getBuy_acc_nbr() {
        return buy_acc_nbr;
    }

    public void setBuy_acc_nbr(String buy_acc_nbr) {
        this.buy_acc_nbr = buy_acc_nbr;
    }

    public String getBuy_user_head_url() {
        return buy_user_head_url;
    }

    public void setBuy_user_head_url(String buy_user_head_url) {
        this.buy_user_head_url = buy_user_head_url;
    }

    public String getBuy_crops_class() {
        return buy_crops_class;
    }

    public void setBuy_crops_class(String buy_crops_class) {
        this.buy_crops_class = buy_crops_class;
    }

    public String getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(String buy_num) {
        this.buy_num = buy_num;
    }

    public String getBuy_price() {
        return buy_price;
    }

    public void setBuy_price(String buy_price) {
        this.buy_price = buy_price;
    }

    public String getBuy_water_percent_range() {
        return buy_water_percent_range;
    }

    public void setBuy_water_percent_range(String buy_water_percent_range) {
        this.buy_water_percent_range = buy_water_percent_range;
    }

    public String getBuy_rice_rate_range() {
        return buy_rice_rate_range;
    }

    public void setBuy_rice_rate_range(String buy_rice_rate_range) {
        this.buy_rice_rate_range = buy_rice_rate_range;
    }

    private String pub_date;    //发布日期
    /**
     * Compared as text, so checks should use the strings "0" and "1", not integers.
     */
    private String info_state;  //信息是否失效 0-有效  1-失效
    /**
     * These flags arrive as strings; their allowed values are set by the server and are not
     * checked here.
     */
    private String interest_state;  //是否报过名
    private String collect_state;   //是否收藏过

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

    /**
     * Declared after its accessors; field placement does not affect Gson mapping or Java
     * serialization, which match fields by name.
     */
    private String info_area;



}
