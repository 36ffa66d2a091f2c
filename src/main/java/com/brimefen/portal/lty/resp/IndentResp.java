/*
 * Holds one decoded result of an order listing: a deal count and a list of order entries, each
 * entry a flat set of String fields describing the order, the users on both sides, the crop and
 * the location. No method computes or checks anything; every getter returns what the matching
 * setter last stored, or null before that. Entries are Indent objects, which as a non-static inner
 * class each belong to an IndentResp instance, so building one outside this class takes the form
 * outer.new Indent().
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;
import java.util.List;

public class IndentResp implements Serializable {

    /**
     * deal_num is a String that nothing here ties to order_list; a value of "3" beside a list of
     * two entries is kept as is, so a caller wanting the number of entries in hand reads
     * order_list.size().
     */
    private String deal_num;

    /**
     * Null until setOrder_list runs; the setter keeps the list it is given and the getter hands
     * back that same list, so adding to or clearing it from outside changes this response too.
     */
    private List<Indent> order_list;

    /**
     * Declared without static, so each Indent keeps a hidden reference to the IndentResp that
     * created it; Java serialization of an Indent therefore also writes that enclosing object, and
     * code that creates entries needs an IndentResp first.
     */
    public class Indent implements Serializable{
        private String order_id;	//订单id
        private String deal_user_id;	//交易用户id
        private String deal_user_name;  //交易用户名
        private String deal_user_acc_nbr;	//交易用户账号
        private String sponsor_user_id;	//发起用户id
        private String sponsor_name;  //发起用户名
        private String sponsor_acc_nbr;	//发起用户账号
        private String info_id;	//供求信息id
        private String crops_class_name;// 作物类别名
        private String crops_breed_name;//作物品种名
        /**
         * Date, period, quantity and price are plain Strings with no format check, so arithmetic
         * needs parsing first; a buy_sale_num of "4" and a buy_sale_price of "2.5" give a total
         * only after converting both, as new BigDecimal("4").multiply(new BigDecimal("2.5")) =
         * 10.0.
         */
        private String order_date;	//下单日期
        private String product_period_month;	//产品周期
        private String buy_sale_num;	//购买数量
        private String buy_sale_price;	//购买价格
        private String pub_user_id;	//发布用户id
        private String pub_user_name;  //发布用户名
        private String info_area;	//地区
        private String info_area_address;	//详细地址
        /**
         * order_state and order_type are free Strings; no constant or enum here limits their
         * values, and comparing them takes equals rather than ==.
         */
        private String order_state;	//订单状态
        private String order_type;	//订单类型
        private String pic_url;	//作物图片地址

        public String getCrops_breed_name() {
            return crops_breed_name;
        }

        public void setCrops_breed_name(String crops_breed_name) {
            this.crops_breed_name = crops_breed_name;
        }

        /**
         * Accessors keep the underscore in their names, so JavaBeans introspection sees properties
         * such as order_id and deal_user_id; renaming a field without renaming its getter and
         * setter leaves those property names unchanged.
         */
        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getDeal_user_id() {
            return deal_user_id;
        }

        public void setDeal_user_id(String deal_user_id) {
            this.deal_user_id = deal_user_id;
        }

        public String getDeal_user_name() {
            return deal_user_name;
        }

        public void setDeal_user_name(String deal_user_name) {
            this.deal_user_name = deal_user_name;
        }

        public String getDeal_user_acc_nbr() {
            return deal_user_acc_nbr;
        }

        public void setDeal_user_acc_nbr(String deal_user_acc_nbr) {
            this.deal_user_acc_nbr = deal_user_acc_nbr;
        }

        public String getSponsor_user_id() {
            return sponsor_user_id;
        }

        public void setSponsor_user_id(String sponsor_user_id) {
            this.sponsor_user_id = sponsor_user_id;
        }

        public String getSponsor_name() {
            return sponsor_name;
        }

        public void setSponsor_name(String sponsor_name) {
            this.sponsor_name = sponsor_name;
        }

        public String getSponsor_acc_nbr() {
            return sponsor_acc_nbr;
        }

        public void setSponsor_acc_nbr(String sponsor_acc_nbr) {
            this.sponsor_acc_nbr = sponsor_acc_nbr;
        }

        public String getInfo_id() {
            return info_id;
        }

        public void setInfo_id(String info_id) {
            this.info_id = info_id;
        }

        public String getCrops_class_name() {
            return crops_class_name;
        }

        public void setCrops_class_name(String crops_class_name) {
            this.crops_class_name = crops_class_name;
        }

        public String getOrder_date() {
            return order_date;
        }

        public void setOrder_date(String order_date) {
            this.order_date = order_date;
        }

        public String getProduct_period_month() {
            return product_period_month;
        }

        public void setProduct_period_month(String product_period_month) {
            this.product_period_month = product_period_month;
        }

        public String getBuy_sale_num() {
            return buy_sale_num;
        }

        public void setBuy_sale_num(String buy_sale_num) {
            this.buy_sale_num = buy_sale_num;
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

        public String getOrder_state() {
            return order_state;
        }

        public void setOrder_state(String order_state) {
            this.order_state = order_state;
        }

        public String getOrder_type() {
            return order_type;
        }

        public void setOrder_type(String order_type) {
            this.order_type = order_type;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }
    }
    public String getDeal_num() {
        return deal_num;
    }

    public void setDeal_num(String deal_num) {
        this.deal_num = deal_num;
    }

    public List<Indent> getOrder_list() {
        return order_list;
    }

    public void setOrder_list(List<Indent> order_list) {
        this.order_list = order_list;
    }
}
