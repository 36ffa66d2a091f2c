/*
 * Carries a list of published grain-source postings: a count string and a list of DataInfoList
 * entries. Each entry has identifiers, title, type, date, state, crop, buying terms (water
 * percent, rice rate, price, quantity), selling figures, area and publisher name. Gson's
 * @SerializedName on the list field reads the JSON key collect_data_list into info_data_list,
 * while info_cnt maps by its own name. No serialVersionUID is declared, so the JVM derives one
 * from the class shape, and adding, removing or retyping fields makes earlier Java-serialized
 * instances fail with InvalidClassException.
 */
package com.brimefen.portal.lty.resp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**  
    * 类名: 发布粮源列表
*/
public class PublishedResp implements Serializable{
    /**
     * Not annotated, so Gson maps it by the field name info_cnt. It is text set independently of
     * the list length: parse it and allow for null.
     */
    private String info_cnt;
    /**
     * The Java name differs from the JSON key. Renaming the field does not affect Gson, but
     * changing the annotation value leaves the list null when the response still uses
     * collect_data_list.
     */
    @SerializedName("collect_data_list")
    private List<DataInfoList> info_data_list;

    public String getInfo_cnt() {
        return info_cnt;
    }

    public void setInfo_cnt(String info_cnt) {
        this.info_cnt = info_cnt;
    }

    public List<DataInfoList> getInfo_data_list() {
        return info_data_list;
    }

    public void setInfo_data_list(List<DataInfoList> info_data_list) {
        this.info_data_list = info_data_list;
    }

    /**
     * Non-static inner class: each entry keeps a hidden reference to its PublishedResp, and
     * outside the outer class a new one needs an outer instance, written outer.new DataInfoList().
     */
    public class DataInfoList implements Serializable{
        /**
         * Exposed through getRN1 and setRN1 only as a raw String.
         */
        private String RN1;
        private String RN2;
        /**
         * 信息id
         */
        private  String info_id;
        /**
         * 信息标题
         */
        private  String info_title;
        /**
         * 信息类型
         */
        private  String info_type;
        /**
         * 发布时间
         */
        private  String pub_date;
        /**
         * 信息状态
         */
        private  String info_state;
        /**
         * 作物
         */
        private  String crops_class_text;
        /**
         * 买入水分
         */
        private  String buy_water_percent;
        /**
         * 买入出成率
         */
        private  String buy_rice_rate;
        /**
         *买入的价格
         */
        private  String buy_price;
        /**
         * 买入数量
         */
        private String buy_num;
        /**
         * 交易量
         */
        private  String sale_cnt;
        /**
         * 种植面积
         */
        private  String sale_plant_area;
        /**
         * 新鲜周期
         */
        private  String sale_period_month;
        /**
         * 出售地址
         */
        private  String pub_area;
        /**
         * 详细地址
         */
        private  String pub_area_address;
        /**
         * 姓名
         */
        private  String pub_user_name;

        
        
        public String getRN1() {
            return RN1;
        }

        public void setRN1(String RN1) {
            this.RN1 = RN1;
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

        /**
         * The buying figures are all text, so comparing them needs parsing first. As strings, "10"
         * sorts before "9" because '1' is less than '9'.
         */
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

        /**
         * This entry type carries buy_water_percent, which MyPublish_GrainResp.MPGrainItem has no
         * field to receive when copying between the two.
         */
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
    }
}
