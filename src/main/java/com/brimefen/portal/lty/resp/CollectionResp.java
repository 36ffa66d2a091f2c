/*
 * Holds a collection list response: a count string and a list of CollectItem entries, each a flat
 * record of listing fields. Gson fills the fields from JSON, with the list key pinned by
 * @SerializedName. Every value is kept as a String, including counts, prices and dates, so callers
 * must parse numbers themselves and expect null for absent keys. Both classes implement
 * Serializable, so a response can be passed whole through Java serialization.
 */
package com.brimefen.portal.lty.resp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CollectionResp implements Serializable {

    /**
     * The count arrives as text and is separate from the list; nothing here checks it against
     * collect_data_list.size().
     */
    private String collect_cnt;
    /**
     * The annotation fixes the JSON key as collect_data_list, so the Java field can be renamed
     * without changing what is read. The list is null when the key is absent from the JSON.
     */
    @SerializedName("collect_data_list")
    private List<CollectItem> collect_data_list;

    public String getCollect_cnt() {
        return collect_cnt;
    }

    public void setCollect_cnt(String collect_cnt) {
        this.collect_cnt = collect_cnt;
    }

    public List<CollectItem> getCollect_data_list() {
        return collect_data_list;
    }

    public void setCollect_data_list(List<CollectItem> collect_data_list) {
        this.collect_data_list = collect_data_list;
    }

    /**
     * CollectItem is a non-static inner class, so each instance keeps a hidden reference to its
     * enclosing CollectionResp. Java serialization of a single item therefore also writes that
     * enclosing response and its whole list. The outer class must stay Serializable, or
     * serializing an item throws NotSerializableException.
     */
    public class CollectItem implements Serializable {
        private String info_id;// 信息ID,
        private String pub_user_id;//	发布信息用户id
        private String info_title;// 信息标题,
        private String info_type;// 信息类型
        private String pub_date;// 发布日期
        private String info_state;// 信息状态,
        private String crops_class_text;//	作物种类
        /**
         * Purchase figures are stored as raw text. Convert them with Double or BigDecimal parsing,
         * and handle null or non-numeric values, because no format is enforced here.
         */
        private String buy_price;// 采购价格
        private String buy_num;// 采购数量,
        private String buy_water_percent;// 采购含水率,
        private String buy_rice_rate;// 采购出米率
        private String sale_cnt;//	销售数量
        /**
         * Only the URL text is stored; fetching or displaying the image is left to the caller.
         */
        private String pic_url;//	图片网络路径
        private String sale_plant_area;	// 种植区域
        private String sale_period_month;// 收购期限
        /**
         * The area is kept twice: as a code here, and as readable text in pub_area_address. The
         * two are set independently, and this class does nothing to keep them in step.
         */
        private String pub_area;// 收购地区代码
        private String pub_area_address;// 收购地区
        private String pub_user_name;// 发布人姓名
        private String RN1;
        private String RN2;

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public String getPub_user_id() {
            return pub_user_id;
        }

        public void setPub_user_id(String pub_user_id) {
            this.pub_user_id = pub_user_id;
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

        public String getCrops_class_text() {
            return crops_class_text;
        }

        public void setCrops_class_text(String crops_class_text) {
            this.crops_class_text = crops_class_text;
        }

        public String getBuy_price() {
            return buy_price;
        }

        public void setBuy_price(String buy_price) {
            this.buy_price = buy_price;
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

        public String getPub_user_name() {
            return pub_user_name;
        }

        public void setPub_user_name(String pub_user_name) {
            this.pub_user_name = pub_user_name;
        }

        public String getRN1() {
            return RN1;
        }

        public void setRN1(String RN1) {
            this.RN1 = RN1;
        }

        public String getRN2() {
            return RN2;
        }

        public void setRN2(String RN2) {
            this.RN2 = RN2;
        }
    }
}
