/*
 * Carries one buy posting's details as plain mutable state that callers fill through setters and
 * read back through getters, with no logic or validation in between. Every scalar value, counts,
 * prices, ratios, dates and coordinates included, is held as a String, so any arithmetic or
 * comparison needs the caller to parse it and cope with null, empty or malformed text. Pictures
 * and specs are held as lists of the nested PicDataList and Spec types. No call order is needed,
 * and any field never set reads as null.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 编辑收购信息
 */

public class EditPublishBuyResp extends BaseModel {

    /**
     * Stored as text, so using it as a number takes Integer.parseInt(getTotal_cnt()), which throws
     * NumberFormatException when the value is null or empty.
     */
    private String total_cnt;
    private String info_title;
    /**
     * EditPublishSaleResp keeps the matching user and crop values under sale_ names with
     * separately declared accessors, so code that handles both classes has to map each accessor by
     * hand.
     */
    private String buy_user_id;
    private String buy_user_name;
    private String buy_acc_nbr;
    private String buy_user_head_url;
    /**
     * The class text and its code have two independent setters and nothing ties them together, so
     * updating one without the other leaves a pair that no longer matches; the breed pair below
     * behaves the same way.
     */
    private String buy_crops_class;
    private String buy_crops_class_code;
    private String buy_crops_breed;
    private String buy_crops_breed_code;
    /**
     * Quantity, price and count are text too, so a total exists only after parsing: buy_num "40"
     * and buy_price "2.5" give 100.0 through Double.parseDouble on each, while "40" + "2.5" would
     * concatenate to "402.5".
     */
    private String buy_num;
    private String buy_price;
    private String buy_cnt;
    private String buy_plant_area;
    private String buy_period_month;
    /**
     * Only this buy class has a water percent field; EditPublishSaleResp has none, so converting
     * between the two loses this value.
     */
    private String buy_water_percent;
    private String buy_rice_rate;
    /**
     * No date format is enforced, so ordering by pub_date compares strings character by character
     * unless the caller parses them first.
     */
    private String pub_date;
    /**
     * Any text is accepted for these three state fields; no set of allowed values is checked here.
     */
    private String info_state;
    private String interest_state;
    private String collect_state;
    /**
     * Coordinates are unchecked text, so an out-of-range value such as "200" is stored as given;
     * parse both before any distance maths.
     */
    private String longitude;
    private String latitude;
    private String info_area;
    private String info_area_address;
    private String info_desc;
    /**
     * These totals are text as well, so "9" sorts after "10" unless they are parsed to numbers
     * first.
     */
    private String turnover_num;
    private String evaluation_sum_num;
    private String interest_num;
    private String user_aut_state;
    private String enterprise_aut_state;
    private String export_aut_state;
    /**
     * Null until setPic_data_list runs, and null is a different state from an empty list, so
     * readers should check for null before iterating.
     */
    private List<PicDataList> pic_data_list; //图片
    private List<Spec> spec; //规格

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

    public String getBuy_crops_class_code() {
        return buy_crops_class_code;
    }

    public void setBuy_crops_class_code(String buy_crops_class_code) {
        this.buy_crops_class_code = buy_crops_class_code;
    }

    public String getBuy_crops_breed() {
        return buy_crops_breed;
    }

    public void setBuy_crops_breed(String buy_crops_breed) {
        this.buy_crops_breed = buy_crops_breed;
    }

    public String getBuy_crops_breed_code() {
        return buy_crops_breed_code;
    }

    public void setBuy_crops_breed_code(String buy_crops_breed_code) {
        this.buy_crops_breed_code = buy_crops_breed_code;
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

    public String getBuy_cnt() {
        return buy_cnt;
    }

    public void setBuy_cnt(String buy_cnt) {
        this.buy_cnt = buy_cnt;
    }

    public String getBuy_plant_area() {
        return buy_plant_area;
    }

    public void setBuy_plant_area(String buy_plant_area) {
        this.buy_plant_area = buy_plant_area;
    }

    public String getBuy_period_month() {
        return buy_period_month;
    }

    public void setBuy_period_month(String buy_period_month) {
        this.buy_period_month = buy_period_month;
    }

    public String getBuy_water_percent() {
        return buy_water_percent;
    }

    public void setBuy_water_percent(String buy_water_percent) {
        this.buy_water_percent = buy_water_percent;
    }

    public String getBuy_rice_rate() {
        return buy_rice_rate;
    }

    public void setBuy_rice_rate(String buy_rice_rate) {
        this.buy_rice_rate = buy_rice_rate;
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

    public String getInfo_desc() {
        return info_desc;
    }

    public void setInfo_desc(String info_desc) {
        this.info_desc = info_desc;
    }

    public String getTurnover_num() {
        return turnover_num;
    }

    public void setTurnover_num(String turnover_num) {
        this.turnover_num = turnover_num;
    }

    public String getEvaluation_sum_num() {
        return evaluation_sum_num;
    }

    public void setEvaluation_sum_num(String evaluation_sum_num) {
        this.evaluation_sum_num = evaluation_sum_num;
    }

    public String getInterest_num() {
        return interest_num;
    }

    public void setInterest_num(String interest_num) {
        this.interest_num = interest_num;
    }

    public String getUser_aut_state() {
        return user_aut_state;
    }

    public void setUser_aut_state(String user_aut_state) {
        this.user_aut_state = user_aut_state;
    }

    public String getEnterprise_aut_state() {
        return enterprise_aut_state;
    }

    public void setEnterprise_aut_state(String enterprise_aut_state) {
        this.enterprise_aut_state = enterprise_aut_state;
    }

    public String getExport_aut_state() {
        return export_aut_state;
    }

    public void setExport_aut_state(String export_aut_state) {
        this.export_aut_state = export_aut_state;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from the result changes
     * this object.
     */
    public List<PicDataList> getPic_data_list() {
        return pic_data_list;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here as well.
     */
    public void setPic_data_list(List<PicDataList> pic_data_list) {
        this.pic_data_list = pic_data_list;
    }

    public List<Spec> getSpec() {
        return spec;
    }

    /**
     * Stores the given reference unchanged, null included, so getSpec returns exactly this list.
     */
    public void setSpec(List<Spec> spec) {
        this.spec = spec;
    }

    /**
     * Static, so it is created with new EditPublishBuyResp.PicDataList() and holds no reference to
     * an outer object. It is a distinct type from EditPublishSaleResp.PicDataList despite
     * identical fields, so a list of one cannot be assigned to the other without copying element
     * by element.
     */
    public static class PicDataList implements Serializable{

        /**
         * The id and the download link are set independently, and download_url is not checked to
         * be a well-formed URL.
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

    /**
     * Static like PicDataList; each entry holds one id, name and value, and nothing in the list
     * stops two entries sharing the same spec_id.
     */
    public static class Spec implements Serializable{
        /**
         * spec_id : 0001
         * spec_name : 颜色
         * spec_value : 黑色
         */

        private String spec_id;
        private String spec_name;
        private String spec_value;

        public String getSpec_id() {
            return spec_id;
        }

        public void setSpec_id(String spec_id) {
            this.spec_id = spec_id;
        }

        public String getSpec_name() {
            return spec_name;
        }

        public void setSpec_name(String spec_name) {
            this.spec_name = spec_name;
        }

        public String getSpec_value() {
            return spec_value;
        }

        public void setSpec_value(String spec_value) {
            this.spec_value = spec_value;
        }
    }
}
