/*
 * Holds one decoded result page of buy listings: a total count, the listing rows, and a second
 * list whose element type is the NoPub class nested in SaleInfoQryResp. The outer object only
 * carries data, and each BuyInfoQry row is a flat set of listing, crop, poster and location fields
 * with plain accessors. Both classes here implement Serializable, so a page can go through Java
 * serialization as long as the list contents can too. No serialVersionUID is declared, so the JVM
 * derives one from the class shape, and adding or renaming a field changes it.
 */
package com.brimefen.portal.lty.resp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BuyInfoQryResp implements Serializable {
    /**
     * As a primitive int this stays 0 when the payload has no total_cnt key, so zero can mean
     * either an empty result or a missing field. Nothing here ties it to info_data_list.size().
     */
    private int total_cnt;
    /**
     * Stays null, not empty, when the payload omits the key, so callers must null-check before
     * iterating.
     */
    private List<BuyInfoQry> info_data_list;

    /**
     * Typed with the nested class declared in SaleInfoQryResp, so a change to that class also
     * changes how this list decodes.
     */
    private List<SaleInfoQryResp.NoPub> no_pub_list;


    /**
     * Returns the stored list itself rather than a copy, so edits made through the result change
     * this response.
     */
    public List<SaleInfoQryResp.NoPub> getNo_pub_list() {
        return no_pub_list;
    }

    public void setNo_pub_list(List<SaleInfoQryResp.NoPub> no_pub_list) {
        this.no_pub_list = no_pub_list;
    }


    public int getTotal_cnt() {
        return total_cnt;
    }

    public void setTotal_cnt(int total_cnt) {
        this.total_cnt = total_cnt;
    }

    /**
     * Like the other list getter, this hands back the live reference, so sorting or filtering it
     * in place alters what later readers of this response see.
     */
    public List<BuyInfoQry> getInfo_data_list() {
        return info_data_list;
    }

    public void setInfo_data_list(List<BuyInfoQry> info_data_list) {
        this.info_data_list = info_data_list;
    }

    /**
     * The summary prints total_cnt and info_data_list only and leaves out no_pub_list; each row is
     * rendered through BuyInfoQry.toString().
     */
    @Override
    public String toString() {
        return "BuyInfoQryResp{" +
                "total_cnt=" + total_cnt +
                ", info_data_list=" + info_data_list +
                '}';
    }


    /**
     * One buy listing row. Almost every field is a String, including counts, prices and rates, so
     * numeric text is kept exactly as sent and any arithmetic needs parsing by the caller; only
     * latitude and longitude are doubles.
     */
    public static class BuyInfoQry implements Serializable {
        private String buy_crops_breed;
        private String creator_info_rate;
        private String info_area;//: 发布区域,
        private String info_desc;//: 信息描述,
        /**
         * Arrives already computed as text; nothing in this class derives it from latitude and
         * longitude.
         */
        private String space_distance;//: 两个坐标间距离
        private String export_aut_state; //导出登记
        private String order_num; //订单数
        private String comment_num; //点评数


        /**
         * The annotation binds this field to the JSON key buy_crops_class, so renaming the Java
         * field keeps the wire name. Unannotated fields are matched by their exact Java name under
         * Gson's default naming.
         */
        @SerializedName("buy_crops_class")
        private String buy_crops_class_text;//收购作物分类名称,
        private String buy_num;//收购数量,
        private String buy_price;//价格,
        private String buy_rice_rate;//大米率,
        private String buy_user_head_url;//发布人头像url,
        private String buy_user_id;//发布人id,
        private String buy_user_name;//发布人姓名,
        private String buy_water_percent;//水分,
        /**
         * These state fields are strings, not booleans; whatever values the payload sends are
         * stored as they are, and no conversion happens here.
         */
        private String collect_state;//是否已收藏,
        private String info_id;//信息id,
        private String info_state;//审核状态
        private String info_title;//标题,
        private String interest_state;//是否已关注,
        /**
         * Primitive doubles default to 0.0 when the key is absent, which cannot be told apart here
         * from a real 0.0 coordinate.
         */
        private double latitude;//纬度;,
        private double longitude;//经度,
        private String pub_date;//发布时间,
        /**
         * RN1 and RN2 are upper case, so under default naming the JSON keys must match that exact
         * case.
         */
        private String RN1;
        private String RN2;
        private String user_aut_state; //个人认证状态
        private String enterprise_aut_state;//企业认证状态
        /**
         * toString below prints info_area_address but does not print pic_url.
         */
        private String pic_url;
        private String info_area_address;

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public String getInfo_area_address() {
            return info_area_address;
        }

        public void setInfo_area_address(String info_area_address) {
            this.info_area_address = info_area_address;
        }

        public String getBuy_crops_class_text() {
            return buy_crops_class_text;
        }

        /**
         * Sets the same field that Gson fills from buy_crops_class, so a value set here is what a
         * Gson serializer would write under that key.
         */
        public void setBuy_crops_class_text(String buy_crops_class_text) {
            this.buy_crops_class_text = buy_crops_class_text;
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

        public String getBuy_rice_rate() {
            return buy_rice_rate;
        }

        public void setBuy_rice_rate(String buy_rice_rate) {
            this.buy_rice_rate = buy_rice_rate;
        }

        public String getBuy_user_head_url() {
            return buy_user_head_url;
        }

        public void setBuy_user_head_url(String buy_user_head_url) {
            this.buy_user_head_url = buy_user_head_url;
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

        public String getBuy_water_percent() {
            return buy_water_percent;
        }

        public void setBuy_water_percent(String buy_water_percent) {
            this.buy_water_percent = buy_water_percent;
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

        public String getBuy_crops_breed() {
            return buy_crops_breed;
        }

        public void setBuy_crops_breed(String buy_crops_breed) {
            this.buy_crops_breed = buy_crops_breed;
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

        /**
         * String values are wrapped in single quotes and null ones print as 'null', while the two
         * coordinates print bare. The annotated field appears under its Java name
         * buy_crops_class_text, not its JSON key.
         */
        @Override
        public String toString() {
            return "BuyInfoQry{" +
                    "buy_crops_breed='" + buy_crops_breed + '\'' +
                    ", creator_info_rate='" + creator_info_rate + '\'' +
                    ", info_area='" + info_area + '\'' +
                    ", info_desc='" + info_desc + '\'' +
                    ", space_distance='" + space_distance + '\'' +
                    ", export_aut_state='" + export_aut_state + '\'' +
                    ", order_num='" + order_num + '\'' +
                    ", comment_num='" + comment_num + '\'' +
                    ", buy_crops_class_text='" + buy_crops_class_text + '\'' +
                    ", buy_num='" + buy_num + '\'' +
                    ", buy_price='" + buy_price + '\'' +
                    ", buy_rice_rate='" + buy_rice_rate + '\'' +
                    ", buy_user_head_url='" + buy_user_head_url + '\'' +
                    ", buy_user_id='" + buy_user_id + '\'' +
                    ", buy_user_name='" + buy_user_name + '\'' +
                    ", buy_water_percent='" + buy_water_percent + '\'' +
                    ", collect_state='" + collect_state + '\'' +
                    ", info_id='" + info_id + '\'' +
                    ", info_state='" + info_state + '\'' +
                    ", info_title='" + info_title + '\'' +
                    ", interest_state='" + interest_state + '\'' +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", pub_date='" + pub_date + '\'' +
                    ", user_aut_state='" + user_aut_state + '\'' +
                    ", enterprise_aut_state='" + enterprise_aut_state + '\'' +
                    ", info_area_address='" + info_area_address + '\'' +
                    ", RN1='" + RN1 + '\'' +
                    ", RN2='" + RN2 + '\'' +
                    '}';
        }
    }

}
