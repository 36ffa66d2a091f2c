/*
 * Holds the result of a user lookup: a total count plus a list of UserData records, each a flat
 * set of profile, preference, location, counter, order and authentication fields. All values are
 * Strings, so counts such as total_cnt and the order tallies must be parsed before arithmetic.
 * total_cnt is set independently of the list, so it can differ from user_data_list.size(), for
 * example a total of 120 with 20 entries. toString on the outer object prints the list, which
 * calls UserData.toString for each element.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing this object also serializes the list, so the List implementation stored must itself
 * be serializable, as ArrayList is.
 */
public class UserGetResp implements Serializable {

    /**
     * Text, not a number; if never set it prints as total_cnt='null'.
     */
    private String total_cnt;

    /**
     * Stores the reference passed to the setter and returns that same reference, so changes made
     * through either side are seen by both.
     */
    private List<UserData> user_data_list;

    public String getTotal_cnt() {
        return total_cnt;
    }

    public void setTotal_cnt(String total_cnt) {
        this.total_cnt = total_cnt;
    }

    public List<UserData> getUser_data_list() {
        return user_data_list;
    }

    public void setUser_data_list(List<UserData> user_data_list) {
        this.user_data_list = user_data_list;
    }

    @Override
    public String toString() {
        return "UserGetResp{" +
                "total_cnt='" + total_cnt + '\'' +
                ", user_data_list=" + user_data_list +
                '}';
    }

    /**
     * Static nested, so it is created directly as new UserGetResp.UserData() with no enclosing
     * UserGetResp instance.
     */
    public static class UserData implements Serializable {
        private String acc_nbr;
        private String address;
        private String area;
        private String attrIds;
        private String crops_preference;
        private String date_birth;
        /**
         * The counters here and order_num are strings, so "3" + "4" gives "34" unless both are
         * parsed first.
         */
        private String dynamic;     // 动态数量
        private String evaluate_num;// 评量数量
        private String interest_num;// 关注数量
        private String latitude;
        private String longitude;
        private String nick_name;
        private String order_num;

        /**
         * These three authentication states have accessors but are left out of toString, so
         * printed UserData text never shows them.
         */
        private String user_aut_state; // 用户认证
        private String enterprise_aut_state; // 企业认证
        private String export_aut_state; // 出口认证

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

        public String getAcc_nbr() {
            return acc_nbr;
        }

        public void setAcc_nbr(String acc_nbr) {
            this.acc_nbr = acc_nbr;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getAttrIds() {
            return attrIds;
        }

        public void setAttrIds(String attrIds) {
            this.attrIds = attrIds;
        }

        public String getCrops_preference() {
            return crops_preference;
        }

        public void setCrops_preference(String crops_preference) {
            this.crops_preference = crops_preference;
        }

        public String getDate_birth() {
            return date_birth;
        }

        public void setDate_birth(String date_birth) {
            this.date_birth = date_birth;
        }

        public String getDynamic() {
            return dynamic;
        }

        public void setDynamic(String dynamic) {
            this.dynamic = dynamic;
        }

        public String getEvaluate_num() {
            return evaluate_num;
        }

        public void setEvaluate_num(String evaluate_num) {
            this.evaluate_num = evaluate_num;
        }

        public String getInterest_num() {
            return interest_num;
        }

        public void setInterest_num(String interest_num) {
            this.interest_num = interest_num;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getOrder_num() {
            return order_num;
        }

        public void setOrder_num(String order_num) {
            this.order_num = order_num;
        }

        /**
         * Accessor pairs follow the same pattern as above: plain read or replace, no checks, null
         * when unset.
         */
        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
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

        public String getWork_preference() {
            return work_preference;
        }

        public void setWork_preference(String work_preference) {
            this.work_preference = work_preference;
        }

        /**
         * Declared after the accessors that use them; a Java field is visible throughout its class
         * whatever its position.
         */
        private String sex;
        private String user_id;
        private String user_name;
        private String work_preference;

        //========订单状态（待接单的数量、待评量的数量、待预约完成的数量）======
        private String confirm_order;   // 待接单的数量
        private String evaluation_order; // 待评量的数量
        private String complete_order; // 待预约完成的数量

        /**
         * The three order tallies are independent strings; nothing here ties them to order_num or
         * to each other.
         */
        public String getConfirm_order() {
            return confirm_order;
        }

        public void setConfirm_order(String confirm_order) {
            this.confirm_order = confirm_order;
        }

        public String getEvaluation_order() {
            return evaluation_order;
        }

        public void setEvaluation_order(String evaluation_order) {
            this.evaluation_order = evaluation_order;
        }

        public String getComplete_order() {
            return complete_order;
        }

        public void setComplete_order(String complete_order) {
            this.complete_order = complete_order;
        }

        @Override
        public String toString() {
            // Prints twenty of the twenty-three fields as name='value'; a null field prints as
            // 'null' instead of throwing, e.g. an unset sex gives sex='null'.
            return "UserData{" +
                    "acc_nbr='" + acc_nbr + '\'' +
                    ", address='" + address + '\'' +
                    ", area='" + area + '\'' +
                    ", attrIds='" + attrIds + '\'' +
                    ", crops_preference='" + crops_preference + '\'' +
                    ", date_birth='" + date_birth + '\'' +
                    ", dynamic='" + dynamic + '\'' +
                    ", evaluate_num='" + evaluate_num + '\'' +
                    ", interest_num='" + interest_num + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", longitude='" + longitude + '\'' +
                    ", nick_name='" + nick_name + '\'' +
                    ", order_num='" + order_num + '\'' +
                    ", sex='" + sex + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", user_name='" + user_name + '\'' +
                    ", work_preference='" + work_preference + '\'' +
                    ", confirm_order='" + confirm_order + '\'' +
                    ", evaluation_order='" + evaluation_order + '\'' +
                    ", complete_order='" + complete_order + '\'' +
                    '}';
        }
    }


}
