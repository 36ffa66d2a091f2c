/*
 * Holds the parsed result of a sale-information query as plain data objects: a top-level count
 * plus two lists, one of SaleInfoQry listings and one of NoPub entries, with each NoPub carrying
 * its own list of Crop rows. Gson binds the fields, and its default naming matches each field to
 * the JSON key of the same name. The snake_case field names are therefore the wire format, and
 * renaming one changes which key it reads. Values come in through parsing or setters and go out
 * through getters; no value is derived or validated. Every type here implements Serializable, so a
 * whole response tree can pass through Java serialization.
 */
package com.brimefen.portal.lty.resp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Top-level object the JSON response is mapped onto. No serialVersionUID is declared, so the JVM
 * derives one from the class shape, and adding or renaming a field makes earlier serialized copies
 * unreadable.
 */
public class SaleInfoQryResp implements Serializable {

    /**
     * A primitive int, so a response without this key leaves it at 0. Nothing in this class ties
     * it to the size of either list, so a value of 40 can sit beside a list of 10 entries.
     */
    private int total_cnt;
    /**
     * Has no initializer, so it stays null rather than empty when the key is absent; callers
     * iterating it must check for null first.
     */
    private List<NoPub> no_pub_list;
    /**
     * Follows the same null rule as no_pub_list; each element is a SaleInfoQry built from one JSON
     * object in the array.
     */
    private List<SaleInfoQry> info_data_list;

    /**
     * Returns the stored list itself rather than a copy, so adding or removing elements through
     * the result changes this response.
     */
    public List<NoPub> getNo_pub_list() {
        return no_pub_list;
    }

    public void setNo_pub_list(List<NoPub> no_pub_list) {
        this.no_pub_list = no_pub_list;
    }

    public List<SaleInfoQry> getInfo_data_list() {
        return info_data_list;
    }

    public void setInfo_data_list(List<SaleInfoQry> info_data_list) {
        this.info_data_list = info_data_list;
    }

    public int getTotal_cnt() {
        return total_cnt;
    }

    public void setTotal_cnt(int total_cnt) {
        this.total_cnt = total_cnt;
    }

    /**
     * Declared static, so an instance needs no enclosing SaleInfoQryResp and can be created
     * anywhere with new SaleInfoQryResp.SaleInfoQry().
     */
    public static class SaleInfoQry implements Serializable {

        private String pic_url;
        private String sale_crops_breed;

        private String sale_rice_rate;
        private String sale_water_percent;
        private String info_area_address;

        /**
         * Gson reads and writes this field under the JSON key sale_crops_class, not its Java name.
         * For example, {"sale_crops_class":"x"} sets buy_crops_class_text to "x", while a key
         * spelled buy_crops_class_text is ignored. Without the annotation the field would stay
         * null for responses that use sale_crops_class.
         */
        @SerializedName("sale_crops_class")
        private String buy_crops_class_text;
        private String collect_state;
        private String info_id;
        private String info_state;
        private String info_title;
        private String interest_state;
        /**
         * Unlike most fields here, this is a primitive double. A missing key leaves 0.0, which
         * cannot be told apart from a real coordinate of 0.0, and longitude below follows the same
         * rule.
         */
        private double latitude;
        private double longitude;
        private String pub_date;
        private String RN1;
        private String RN2;
        /**
         * Counts and amounts in this class are kept as String. Gson fills a String field from a
         * JSON number as its text, so 12 becomes "12", and callers must parse the value before
         * doing arithmetic.
         */
        private String sale_cnt;
        private String sale_period_month;
        private String sale_plant_area;

        private String sale_user_head_url;
        private String sale_user_id;
        private String sale_user_name;
        private String user_aut_state;
        private String enterprise_aut_state;

        private String creator_info_rate;
        private String info_area;
        private String info_desc;
        private String space_distance;
        private String export_aut_state;

        private String order_num;//订单量
        private String comment_num;//评论量

        /**
         * Text like the counts above; a missing key leaves null, so price parsing must handle both
         * null and non-numeric text.
         */
        private String sale_price;


        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public String getSale_crops_breed() {
            return sale_crops_breed;
        }

        public void setSale_crops_breed(String sale_crops_breed) {
            this.sale_crops_breed = sale_crops_breed;
        }

        public String getSale_rice_rate() {
            return sale_rice_rate;
        }

        public void setSale_rice_rate(String sale_rice_rate) {
            this.sale_rice_rate = sale_rice_rate;
        }

        public String getSale_water_percent() {
            return sale_water_percent;
        }

        public void setSale_water_percent(String sale_water_percent) {
            this.sale_water_percent = sale_water_percent;
        }

        public String getInfo_area_address() {
            return info_area_address;
        }

        public void setInfo_area_address(String info_area_address) {
            this.info_area_address = info_area_address;
        }

        /**
         * The getter and setter keep the Java name, so code reads the value as
         * buy_crops_class_text even though the JSON key is sale_crops_class.
         */
        public String getBuy_crops_class_text() {
            return buy_crops_class_text;
        }

        public void setBuy_crops_class_text(String buy_crops_class_text) {
            this.buy_crops_class_text = buy_crops_class_text;
        }

        public String getCollect_state() {
            return collect_state;
        }

        public void setCollect_state(String collect_state) {
            this.collect_state = collect_state;
        }

        public String getInfo_id() {
            return info_id;
        }

        public void setInfo_id(String info_id) {
            this.info_id = info_id;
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

        public String getInterest_state() {
            return interest_state;
        }

        public void setInterest_state(String interest_state) {
            this.interest_state = interest_state;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getPub_date() {
            return pub_date;
        }

        public void setPub_date(String pub_date) {
            this.pub_date = pub_date;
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

        public String getSale_cnt() {
            return sale_cnt;
        }

        public void setSale_cnt(String sale_cnt) {
            this.sale_cnt = sale_cnt;
        }

        public String getSale_period_month() {
            return sale_period_month;
        }

        public void setSale_period_month(String sale_period_month) {
            this.sale_period_month = sale_period_month;
        }

        public String getSale_plant_area() {
            return sale_plant_area;
        }

        public void setSale_plant_area(String sale_plant_area) {
            this.sale_plant_area = sale_plant_area;
        }

        public String getSale_user_head_url() {
            return sale_user_head_url;
        }

        public void setSale_user_head_url(String sale_user_head_url) {
            this.sale_user_head_url = sale_user_head_url;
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

        public String getCreator_info_rate() {
            return creator_info_rate;
        }

        public void setCreator_info_rate(String creator_info_rate) {
            this.creator_info_rate = creator_info_rate;
        }

        public String getInfo_area() {
            return info_area;
        }

        public void setInfo_area(String info_area) {
            this.info_area = info_area;
        }

        public String getInfo_desc() {
            return info_desc;
        }

        public void setInfo_desc(String info_desc) {
            this.info_desc = info_desc;
        }

        public String getSpace_distance() {
            return space_distance;
        }

        public void setSpace_distance(String space_distance) {
            this.space_distance = space_distance;
        }

        public String getExport_aut_state() {
            return export_aut_state;
        }

        public void setExport_aut_state(String export_aut_state) {
            this.export_aut_state = export_aut_state;
        }

        public String getOrder_num() {
            return order_num;
        }

        public void setOrder_num(String order_num) {
            this.order_num = order_num;
        }

        public String getComment_num() {
            return comment_num;
        }

        public void setComment_num(String comment_num) {
            this.comment_num = comment_num;
        }

        public String getSale_price() {
            return sale_price;
        }

        public void setSale_price(String sale_price) {
            this.sale_price = sale_price;
        }

        /**
         * Prints every field except pic_url, in its own order rather than declaration order.
         * Strings are quoted and a null prints as 'null', for example sale_price='null', while
         * latitude and longitude print unquoted, such as latitude=0.0. The renamed field appears
         * under its Java name, buy_crops_class_text.
         */
        @Override
        public String toString() {
            return "SaleInfoQry{" +
                    "sale_crops_breed='" + sale_crops_breed + '\'' +
                    ", sale_rice_rate='" + sale_rice_rate + '\'' +
                    ", sale_water_percent='" + sale_water_percent + '\'' +
                    ", creator_info_rate='" + creator_info_rate + '\'' +
                    ", info_area='" + info_area + '\'' +
                    ", info_desc='" + info_desc + '\'' +
                    ", space_distance='" + space_distance + '\'' +
                    ", export_aut_state='" + export_aut_state + '\'' +
                    ", order_num='" + order_num + '\'' +
                    ", comment_num='" + comment_num + '\'' +
                    ", sale_price='" + sale_price + '\'' +
                    ", buy_crops_class_text='" + buy_crops_class_text + '\'' +
                    ", collect_state='" + collect_state + '\'' +
                    ", info_id='" + info_id + '\'' +
                    ", info_state='" + info_state + '\'' +
                    ", info_title='" + info_title + '\'' +
                    ", interest_state='" + interest_state + '\'' +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", pub_date='" + pub_date + '\'' +
                    ", RN1='" + RN1 + '\'' +
                    ", RN2='" + RN2 + '\'' +
                    ", sale_cnt='" + sale_cnt + '\'' +
                    ", sale_period_month='" + sale_period_month + '\'' +
                    ", sale_plant_area='" + sale_plant_area + '\'' +
                    ", sale_user_head_url='" + sale_user_head_url + '\'' +
                    ", sale_user_id='" + sale_user_id + '\'' +
                    ", sale_user_name='" + sale_user_name + '\'' +
                    ", user_aut_state='" + user_aut_state + '\'' +
                    ", enterprise_aut_state='" + enterprise_aut_state + '\'' +
                    ", info_area_address='" + info_area_address + '\'' +
                    '}';
        }
    }

    /**
     * One entry of no_pub_list: a user's coordinates, address and identity, with the crops
     * attached to that user. Coordinates are primitive doubles here too, so an absent value reads
     * as 0.0.
     */
    public static class NoPub implements Serializable {

        private double latitude;
        private double longitude;
        private String user_address;
        private String user_id;
        private String user_name;
        /**
         * A nested array of Crop objects. It is null when the key is absent, and the getter hands
         * back this same list object.
         */
        private List<Crop> crops_list;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getUser_address() {
            return user_address;
        }

        public void setUser_address(String user_address) {
            this.user_address = user_address;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public List<Crop> getCrops_list() {
            return crops_list;
        }

        public void setCrops_list(List<Crop> crops_list) {
            this.crops_list = crops_list;
        }
    }

    /**
     * One crop row inside NoPub.crops_list. Every field is a String, so numeric-looking values
     * such as mu_yield and plant_area reach callers as text and need parsing.
     */
    public static class Crop implements Serializable {

        private String crops_id;
        private String crops_name;
        private String mu_yield;
        private String plant_area;

        public String getCrops_id() {
            return crops_id;
        }

        public void setCrops_id(String crops_id) {
            this.crops_id = crops_id;
        }

        public String getCrops_name() {
            return crops_name;
        }

        public void setCrops_name(String crops_name) {
            this.crops_name = crops_name;
        }

        public String getMu_yield() {
            return mu_yield;
        }

        public void setMu_yield(String mu_yield) {
            this.mu_yield = mu_yield;
        }

        public String getPlant_area() {
            return plant_area;
        }

        public void setPlant_area(String plant_area) {
            this.plant_area = plant_area;
        }
    }


    /**
     * Includes info_data_list and total_cnt only, leaving no_pub_list out of the output. A
     * standard list prints each SaleInfoQry through that element's own toString, and a null list
     * prints as info_data_list=null.
     */
    @Override
    public String toString() {
        return "SaleInfoQryResp{" +
                "info_data_list=" + info_data_list +
                ", total_cnt=" + total_cnt +
                '}';
    }
}
