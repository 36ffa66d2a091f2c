/*
 * Holds the parsed detail of one sell listing: its text, seller identity, location, crop class and
 * breed (each with a separate code field), quantities, states and price. It also carries a list of
 * Spec entries and a list of PicDataList attachments. Gson's default naming binds each snake_case
 * field to the JSON key of the same name, so renaming a field changes which key it reads. Every
 * value except the two lists is a String, including coordinates and counts, so callers parse text
 * before doing arithmetic. Spec is a static nested class, while PicDataList is an inner class tied
 * to an enclosing instance.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable as a whole only because Spec and PicDataList also implement Serializable. A list
 * element type without it would make Java serialization of this object throw
 * NotSerializableException.
 */
public class SellInfoDetailResp implements Serializable {
    private String info_desc;//信息描述
    private String info_title;//标题
    private String sale_user_id;
    private String sale_user_name;
    private String sale_user_head_url;
    private String sale_acc_nbr;//账号
    private String info_area_address;
    /**
     * The class text and sale_crops_class_code arrive as two independent fields, and nothing here
     * keeps them consistent with each other. The same holds for sale_crops_breed and
     * sale_crops_breed_code.
     */
    private String sale_crops_class;
    private String sale_crops_class_code;

    private String sale_plant_area;
    private String sale_cnt;
    private String sale_period_month;

    private String interest_num;//关注人数
    private String info_state;
    private String info_id;
    private String collect_state;//0,未收藏1，已收藏
    private String interest_state;//0,未关注1，已关注

    /**
     * Coordinates are Strings here, unlike the doubles in SaleInfoQryResp.SaleInfoQry. A missing
     * key gives null rather than 0.0, and a value such as "30.5" must go through
     * Double.parseDouble before use.
     */
    private String latitude;
    private String longitude;
    private String info_area;

    private String pub_date;
    private String sale_crops_breed;
    private String sale_crops_breed_code;

    private String sale_rice_rate;
    private String sale_water_percent;
    private String sale_num;
    private String turnover_num;//成交数量
    private String evalution_sum_num;//评价数量
    /**
     * Text like the counts. Gson turns a JSON number such as 12 into "12", so callers must parse
     * the value and handle null when the key is absent.
     */
    private String sale_price;
    private String user_aut_state;
    private String enterprise_aut_state;
    /**
     * Each element is a Spec built from one object of the JSON spec array. The list stays null
     * when the key is missing, and getSpec returns this same list rather than a copy.
     */
    private List<Spec> spec;
    private String export_aut_state;

    public String getExport_aut_state() {
        return export_aut_state;
    }

    public void setExport_aut_state(String export_aut_state) {
        this.export_aut_state = export_aut_state;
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

    public List<Spec> getSpec() {
        return spec;
    }

    public void setSpec(List<Spec> spec) {
        this.spec = spec;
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

    public String getEvalution_sum_num() {
        return evalution_sum_num;
    }

    public void setEvalution_sum_num(String evalution_sum_num) {
        this.evalution_sum_num = evalution_sum_num;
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

    public String getSale_rice_rate() {
        return sale_rice_rate;
    }

    public void setSale_rice_rate(String sale_rice_rate) {
        this.sale_rice_rate = sale_rice_rate;
    }

    public String getInfo_id() {
        return info_id;
    }

    public void setInfo_id(String info_id) {
        this.info_id = info_id;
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

    public String getSale_plant_area() {
        return sale_plant_area;
    }

    public void setSale_plant_area(String sale_plant_area) {
        this.sale_plant_area = sale_plant_area;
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

    public String getSale_cnt() {
        return sale_cnt;
    }

    public void setSale_cnt(String sale_cnt) {
        this.sale_cnt = sale_cnt;
    }

    public String getInterest_state() {
        return interest_state;
    }

    public void setInterest_state(String interest_state) {
        this.interest_state = interest_state;
    }

    public String getSale_period_month() {
        return sale_period_month;
    }

    public void setSale_period_month(String sale_period_month) {
        this.sale_period_month = sale_period_month;
    }

    public String getSale_water_percent() {
        return sale_water_percent;
    }

    public void setSale_water_percent(String sale_water_percent) {
        this.sale_water_percent = sale_water_percent;
    }

    /**
     * Reads pic_data_list, which is declared near the end of the class; inside a method, Java
     * allows a field to be used before its declaration.
     */
    public List<PicDataList> getPic_data_list() {
        return pic_data_list;
    }

    public void setPic_data_list(List<PicDataList> pic_data_list) {
        this.pic_data_list = pic_data_list;
    }

    public String getSale_user_head_url() {
        return sale_user_head_url;
    }

    public void setSale_user_head_url(String sale_user_head_url) {
        this.sale_user_head_url = sale_user_head_url;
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

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSale_user_id() {
        return sale_user_id;
    }

    public void setSale_user_id(String sale_user_id) {
        this.sale_user_id = sale_user_id;
    }

    public String getInfo_area() {
        return info_area;
    }

    public void setInfo_area(String info_area) {
        this.info_area = info_area;
    }

    /**
     * Declared after the accessors, which has no effect because Gson binding and Java
     * serialization both go by field name, not position. The field is null when the key is absent.
     */
    private List<PicDataList> pic_data_list;// 图片集
    /**
     * An inner class, so each instance refers to an enclosing SellInfoDetailResp. Code outside
     * this class must create one as detail.new PicDataList(), and Java serialization writes the
     * enclosing response along with it.
     */
    public class PicDataList implements Serializable{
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
     * Declared static, unlike PicDataList, so it carries no reference to an enclosing response and
     * can be created directly with new SellInfoDetailResp.Spec().
     */
    public static class  Spec implements Serializable{
        private String spec_id;
        private String spec_name;
        /**
         * A String even when it holds a number, and linked to spec_name only by sitting in the
         * same Spec object. A lookup by spec_id or spec_name has to scan the spec list, since no
         * map is built.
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
}
