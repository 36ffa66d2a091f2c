/*
 * Holds one order's detail as Serializable mutable state, filled through setters and read through
 * getters with no logic between them. All scalar values are Strings, so prices, quantities, dates
 * and coordinates must be parsed by the caller, and anything never set reads as null. Pictures and
 * specs are kept as lists of Spec and PicUrl, which are declared as inner, non-static classes and
 * so each belong to an enclosing IndentDetailResp. Crop class and breed arrive as names only, with
 * no code fields as in EditPublishBuyResp and EditPublishSaleResp.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes both lists too, so the list objects and their elements must be
 * Serializable at runtime; Spec and PicUrl are, and as inner classes each of them also carries its
 * enclosing IndentDetailResp into the stream.
 */
public class IndentDetailResp implements Serializable {
    private String crops_breed_name;
    /**
     * The sponsor, publisher and dealing user each have their own id and name fields; none is
     * derived from another, so every one must be set separately.
     */
    private String sponsor_user_id;
    private String sponsor_name;
    private String sponsor_acc_nbr;
    private String order_id;
    /**
     * Order state and type accept any text; no allowed values are checked.
     */
    private String order_state;
    private String order_type;
    private String info_id;
    private String info_title;
    /**
     * Coordinates are plain text with no range check; parse both before any distance maths.
     */
    private String longitude;
    private String latitude;
    private String info_area;  //订单对应的信息区域编码
    private String info_area_address;  //订单对应的信息区域地址
    private String crops_class_name;
    private String pub_user_id;
    private String pub_user_name;
    private String deal_user_id;
    private String deal_user_name;
    private String deal_user_acc_nbr;
    /**
     * Held as text with no unit or range enforced, so a non-numeric value is stored unchanged.
     */
    private String product_period_month;
    /**
     * No date format is enforced; comparing two order_date values compares them as strings unless
     * they are parsed first.
     */
    private String order_date;
    private String info_desc;
    /**
     * Price and quantity sit in shared buy_sale fields rather than separate buy and sale ones, and
     * as text they need parsing: "3" and "50" give 150 only through Double.parseDouble on both.
     */
    private String buy_sale_price;
    private String buy_sale_num;
    /**
     * The three aut_state values are independent strings with no check on their contents.
     */
    private String user_aut_state;
    private String enterprise_aut_state;
    private String export_aut_state;
    /**
     * Null until setPic_data_list is called, which is a different state from an empty list.
     */
    private List<PicUrl> pic_data_list;
    private List<Spec> spec;

    public String getCrops_breed_name() {
        return crops_breed_name;
    }

    public void setCrops_breed_name(String crops_breed_name) {
        this.crops_breed_name = crops_breed_name;
    }

    /**
     * Returns the stored list itself, so changes made through the result alter this object.
     */
    public List<PicUrl> getPic_data_list() {
        return pic_data_list;
    }

    /**
     * Keeps the caller's reference without copying, so later edits to that list show through the
     * getter.
     */
    public void setPic_data_list(List<PicUrl> pic_data_list) {
        this.pic_data_list = pic_data_list;
    }

    public List<Spec> getSpec() {
        return spec;
    }

    public void setSpec(List<Spec> spec) {
        this.spec = spec;
    }

    public String getDeal_user_name() {
        return deal_user_name;
    }

    public void setDeal_user_name(String deal_user_name) {
        this.deal_user_name = deal_user_name;
    }

    public String getOrder_state() {
        return order_state;
    }

    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }

    public String getSponsor_user_id() {
        return sponsor_user_id;
    }

    public void setSponsor_user_id(String sponsor_user_id) {
        this.sponsor_user_id = sponsor_user_id;
    }

    public String getSponsor_acc_nbr() {
        return sponsor_acc_nbr;
    }

    public void setSponsor_acc_nbr(String sponsor_acc_nbr) {
        this.sponsor_acc_nbr = sponsor_acc_nbr;
    }

    public String getInfo_area_address() {
        return info_area_address;
    }

    public void setInfo_area_address(String info_area_address) {
        this.info_area_address = info_area_address;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getEnterprise_aut_state() {
        return enterprise_aut_state;
    }

    public void setEnterprise_aut_state(String enterprise_aut_state) {
        this.enterprise_aut_state = enterprise_aut_state;
    }

    public String getDeal_user_id() {
        return deal_user_id;
    }

    public void setDeal_user_id(String deal_user_id) {
        this.deal_user_id = deal_user_id;
    }

    public String getDeal_user_acc_nbr() {
        return deal_user_acc_nbr;
    }

    public void setDeal_user_acc_nbr(String deal_user_acc_nbr) {
        this.deal_user_acc_nbr = deal_user_acc_nbr;
    }

    public String getSponsor_name() {
        return sponsor_name;
    }

    public void setSponsor_name(String sponsor_name) {
        this.sponsor_name = sponsor_name;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getInfo_desc() {
        return info_desc;
    }

    public void setInfo_desc(String info_desc) {
        this.info_desc = info_desc;
    }

    public String getBuy_sale_num() {
        return buy_sale_num;
    }

    public void setBuy_sale_num(String buy_sale_num) {
        this.buy_sale_num = buy_sale_num;
    }

    public String getInfo_id() {
        return info_id;
    }

    public void setInfo_id(String info_id) {
        this.info_id = info_id;
    }

    public String getUser_aut_state() {
        return user_aut_state;
    }

    public void setUser_aut_state(String user_aut_state) {
        this.user_aut_state = user_aut_state;
    }

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }

    public String getBuy_sale_price() {
        return buy_sale_price;
    }

    public void setBuy_sale_price(String buy_sale_price) {
        this.buy_sale_price = buy_sale_price;
    }

    public String getPub_user_id() {
        return pub_user_id;
    }

    public void setPub_user_id(String pub_user_id) {
        this.pub_user_id = pub_user_id;
    }

    public String getPub_user_name() {
        return pub_user_name;
    }

    public void setPub_user_name(String pub_user_name) {
        this.pub_user_name = pub_user_name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }


    public String getCrops_class_name() {
        return crops_class_name;
    }

    public void setCrops_class_name(String crops_class_name) {
        this.crops_class_name = crops_class_name;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getProduct_period_month() {
        return product_period_month;
    }

    public void setProduct_period_month(String product_period_month) {
        this.product_period_month = product_period_month;
    }

    public String getExport_aut_state() {
        return export_aut_state;
    }

    public void setExport_aut_state(String export_aut_state) {
        this.export_aut_state = export_aut_state;
    }

    public String getInfo_area() {
        return info_area;
    }

    public void setInfo_area(String info_area) {
        this.info_area = info_area;
    }

    //供求信息规格
    public class Spec implements Serializable {
        /**
         * Spec is an inner class, so it is created through an instance, e.g. resp.new Spec(), and
         * each Spec keeps an implicit reference to that IndentDetailResp.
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
    /**
     * Also inner, so creating one needs an outer instance, e.g. resp.new PicUrl(); its attach_id
     * and download_url are set independently and the URL is not validated.
     */
    public class PicUrl implements Serializable {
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





}
