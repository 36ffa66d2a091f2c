/*
 * Serializable bean for the full detail of one purchase listing, filled by Gson from the reply's
 * data text. Field names match the JSON keys, except that key buy_crops_class lands in
 * buy_crops_class_text. Beyond the listing fields, it adds the poster's certification states,
 * trade and evaluation counts, a list of Spec entries and a list of PicDataList images. Every
 * scalar is a String, and any key missing from the reply leaves its field null, including both
 * lists.
 */
package com.brimefen.portal.lty.resp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 *              购销信息详情
 */
public class BuyInfoDetailResp implements Serializable {

    private String info_title;  //信息标题
    /**
     * The listing bean has no info_id field, so of the two classes only this one carries the id.
     */
    private String info_id;     //信息id
    private String info_area;   //信息区域
    private String info_area_address; //区域地址
    private String buy_user_id;     //用户ID
    private String buy_user_name;   //用户名称
    private String buy_acc_nbr;     //用户账号
    /**
     * Certification flags such as user_aut_state, enterprise_aut_state and export_aut_state are
     * plain strings whose values are defined by the server and are not checked here.
     */
    private String user_aut_state; //认证状态
    private String buy_user_head_url;   //用户头像
    private String buy_crops_breed;     //农作物名称
    /**
     * Read from key buy_cnt, which is separate from buy_num further down; each field is filled
     * only from its own key.
     */
    private String buy_cnt;

    public String getBuy_cnt() {
        return buy_cnt;
    }

    public void setBuy_cnt(String buy_cnt) {
        this.buy_cnt = buy_cnt;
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

    public String getBuy_period_month() {
        return buy_period_month;
    }

    public void setBuy_period_month(String buy_period_month) {
        this.buy_period_month = buy_period_month;
    }

    public String getBuy_plant_area() {
        return buy_plant_area;
    }

    public void setBuy_plant_area(String buy_plant_area) {
        this.buy_plant_area = buy_plant_area;
    }

    public String getEvalution_sum_num() {
        return evalution_sum_num;
    }

    public void setEvalution_sum_num(String evalution_sum_num) {
        this.evalution_sum_num = evalution_sum_num;
    }

    public String getExport_aut_state() {
        return export_aut_state;
    }

    public void setExport_aut_state(String export_aut_state) {
        this.export_aut_state = export_aut_state;
    }

    /**
     * Returns null when the reply has no spec key, because Gson leaves absent fields at their
     * default; iterate only after a null check.
     */
    public List<Spec> getSpec() {
        return spec;
    }

    public void setSpec(List<Spec> spec) {
        this.spec = spec;
    }

    /**
     * Null when the reply has no pic_data_list key; an empty JSON array gives an empty list
     * instead.
     */
    public List<PicDataList> getPic_data_list() {
        return pic_data_list;
    }

    public void setPic_data_list(List<PicDataList> pic_data_list) {
        this.pic_data_list = pic_data_list;
    }

    private String buy_crops_breed_code;    //购销作物品种
    private String buy_period_month;        //购销期期限
    private String buy_plant_area;          //购销期面积
    private String evalution_sum_num;
    private String export_aut_state;        //出口商资质认证
    private List<Spec> spec;                //购销期规格
    private List<PicDataList> pic_data_list;        //图片列表

    /**
     * Nested types are static and Serializable because the outer bean is Serializable. Writing it
     * with Java serialization needs every element in these lists to be serializable too, or it
     * fails with NotSerializableException.
     */
    public static class Spec implements Serializable{
        private String spec_id;
        private String spec_name;
        /**
         * All three values are text exactly as received, with null for any key the entry omits.
         */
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

    public static class PicDataList implements Serializable{
        private String attach_id;       //图片id
        /**
         * Filled from the entry's download_url key; an entry without it leaves null, so image
         * loading must handle a missing address.
         */
        private String download_url;    //图片url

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

    public String getInfo_desc() {
        return info_desc;
    }

    public void setInfo_desc(String info_desc) {
        this.info_desc = info_desc;
    }

    private String enterprise_aut_state;    //企业认证
    private String turnover_num;    //成交数量
    private String evaluation_sum_num;  //订单评价

    public String getBuy_user_head_url() {
        return buy_user_head_url;
    }

    public void setBuy_user_head_url(String buy_user_head_url) {
        this.buy_user_head_url = buy_user_head_url;
    }

    public String getInfo_id() {
        return info_id;
    }

    public void setInfo_id(String info_id) {
        this.info_id = info_id;
    }

    /**
     * Counts such as interest_num and turnover_num arrive as text and need parsing with a fallback
     * for null or non-numeric values.
     */
    private String interest_num;    //报名数量
    private String info_desc;   //信息描述【收购须知】

    /**
     * Fields are declared between accessors throughout; placement has no effect on Gson or
     * serialization, which match fields by name.
     */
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

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }

    public String getInfo_area_address() {
        return info_area_address;
    }

    public void setInfo_area_address(String info_area_address) {
        this.info_area_address = info_area_address;
    }

    public String getCollect_state() {
        return collect_state;
    }

    public void setCollect_state(String collect_state) {
        this.collect_state = collect_state;
    }

    public String getBuy_user_name() {
        return buy_user_name;
    }

    public void setBuy_user_name(String buy_user_name) {
        this.buy_user_name = buy_user_name;
    }

    public String getBuy_price() {
        return buy_price;
    }

    public void setBuy_price(String buy_price) {
        this.buy_price = buy_price;
    }

    public String getInterest_state() {
        return interest_state;
    }

    public void setInterest_state(String interest_state) {
        this.interest_state = interest_state;
    }

    public String getBuy_crops_class_text() {
        return buy_crops_class_text;
    }

    public void setBuy_crops_class_text(String buy_crops_class_text) {
        this.buy_crops_class_text = buy_crops_class_text;
    }

    public String getBuy_crops_class_code() {
        return buy_crops_class_code;
    }

    public void setBuy_crops_class_code(String buy_crops_class_code) {
        this.buy_crops_class_code = buy_crops_class_code;
    }

    private String pub_date;    //发布日期
    /**
     * Held as a String, so compare it with the text "0" or "1", not an int.
     */
    private String info_state;  //信息是否失效 0-有效  1-失效
    private String collect_state;   //是否收藏过
    private String buy_price;       //购销方价格
    private String interest_state;  //是否报过名
    /**
     * Gson reads JSON key buy_crops_class into this field, so renaming the field does not change
     * the key; buy_crops_class_code below is read from its own key of that name.
     */
    @SerializedName("buy_crops_class")
    private String buy_crops_class_text;    //农作物类型
    private String buy_crops_class_code;

    public String getBuy_acc_nbr() {
        return buy_acc_nbr;
    }

    public void setBuy_acc_nbr(String buy_acc_nbr) {
        this.buy_acc_nbr = buy_acc_nbr;
    }

    public String getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(String buy_num) {
        this.buy_num = buy_num;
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

    public String getBuy_user_id() {
        return buy_user_id;
    }

    public void setBuy_user_id(String buy_user_id) {
        this.buy_user_id = buy_user_id;
    }

    public String getInfo_area() {
        return info_area;
    }

    public void setInfo_area(String info_area) {
        this.info_area = info_area;
    }

    private String buy_num;         //购销量
    /**
     * These are single values, while the listing bean reads buy_water_percent_range and
     * buy_rice_rate_range; a listing item's JSON does not fill these fields.
     */
    private String buy_water_percent;   //水分
    private String buy_rice_rate;       //出米率
    /**
     * Coordinates are text; parse them before use and expect null or empty values when the reply
     * omits them.
     */
    private String latitude, longitude;     //坐标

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

}
