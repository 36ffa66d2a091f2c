/*
 * Holds one sale posting's details as mutable fields with paired getters and setters and no other
 * behaviour. All scalar values, from counts and prices to dates and coordinates, are Strings, so
 * callers parse them before any arithmetic and must expect null for anything never set. Pictures
 * and specs are lists of the nested static PicDataList and Spec types. Its sale_ fields line up
 * with the buy_ fields of EditPublishBuyResp, except that there is no water percent value here.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 编辑出售信息
 */

public class EditPublishSaleResp extends BaseModel {

    /**
     * Held as text, so "5" and "05" are unequal here even though they parse to the same number.
     */
    private String total_cnt;
    private String info_title;
    /**
     * sale_user_id and the three fields after it are independent values; setting the id does not
     * fill in any of the others.
     */
    private String sale_user_id;
    private String sale_user_name;
    private String sale_acc_nbr;
    private String sale_user_head_url;
    /**
     * Class and breed each come as text plus a code, set through separate setters; nothing keeps a
     * text and its code in step.
     */
    private String sale_crops_class;
    private String sale_crops_class_code;
    private String sale_crops_breed;
    private String sale_crops_breed_code;
    /**
     * Count, area and period are text with no unit or range enforced, so a negative or non-numeric
     * value is stored unchanged.
     */
    private String sale_cnt;
    private String sale_plant_area;
    private String sale_period_month;
    /**
     * Quantity and price are kept as text; "30" and "4" give 120 only after parsing both, since
     * joining the strings with + would give "304".
     */
    private String sale_num;
    private String sale_price;
    private String sale_rice_rate;
    /**
     * pub_date is unvalidated text; string comparison orders it correctly only when every value
     * uses the same fixed-width format.
     */
    private String pub_date;
    /**
     * These state fields accept any text; no allowed values are checked.
     */
    private String info_state;
    private String interest_state;
    private String collect_state;
    /**
     * No range check is made on coordinates, so parse and validate both before use.
     */
    private String longitude;
    private String latitude;
    private String info_area;
    private String info_area_address;
    private String info_desc;
    /**
     * The totals are strings, so comparing them as text puts "9" after "10"; parse before sorting.
     */
    private String turnover_num;
    private String evaluation_sum_num;
    private String interest_num;
    private String user_aut_state;
    private String enterprise_aut_state;
    private String export_aut_state;
    /**
     * Stays null until setPic_data_list is called; check for null before looping, as an unset list
     * and an empty one differ.
     */
    private List<PicDataList> pic_data_list;
    private List<Spec> spec;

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

    public String getSale_crops_class_code() {
        return sale_crops_class_code;
    }

    public void setSale_crops_class_code(String sale_crops_class_code) {
        this.sale_crops_class_code = sale_crops_class_code;
    }

    public String getSale_crops_breed() {
        return sale_crops_breed;
    }

    public void setSale_crops_breed(String sale_crops_breed) {
        this.sale_crops_breed = sale_crops_breed;
    }

    public String getSale_crops_breed_code() {
        return sale_crops_breed_code;
    }

    public void setSale_crops_breed_code(String sale_crops_breed_code) {
        this.sale_crops_breed_code = sale_crops_breed_code;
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

    public String getSale_num() {
        return sale_num;
    }

    public void setSale_num(String sale_num) {
        this.sale_num = sale_num;
    }

    public String getSale_price() {
        return sale_price;
    }

    public void setSale_price(String sale_price) {
        this.sale_price = sale_price;
    }

    public String getSale_rice_rate() {
        return sale_rice_rate;
    }

    public void setSale_rice_rate(String sale_rice_rate) {
        this.sale_rice_rate = sale_rice_rate;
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
     * Hands out the stored list itself, so callers that modify it modify this response.
     */
    public List<PicDataList> getPic_data_list() {
        return pic_data_list;
    }

    /**
     * Stores the reference without copying; a caller that keeps and edits the same list changes
     * what getPic_data_list returns.
     */
    public void setPic_data_list(List<PicDataList> pic_data_list) {
        this.pic_data_list = pic_data_list;
    }

    public List<Spec> getSpec() {
        return spec;
    }

    /**
     * Keeps the given list reference as is, null included.
     */
    public void setSpec(List<Spec> spec) {
        this.spec = spec;
    }

    /**
     * A static type distinct from EditPublishBuyResp.PicDataList even though both have the same
     * two fields, so elements must be copied one by one to move pictures between the two
     * responses.
     */
    public static class PicDataList implements Serializable{

        /**
         * attach_id and download_url are set separately, so an entry may carry either one without
         * the other.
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
     * Static, so entries are made with new EditPublishSaleResp.Spec(); repeated spec_id values in
     * a list are not detected here.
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
