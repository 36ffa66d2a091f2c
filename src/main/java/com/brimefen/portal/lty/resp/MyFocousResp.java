/*
 * Carries the list of users that are followed: a count plus a list of CollectDataList entries.
 * Each entry describes one followed person by authentication states, area and address text,
 * contact number, avatar address, names, id, a dynamic figure and an evaluation total. Every value
 * is a String, so callers parse numbers and flags themselves. The count is stored independently of
 * the list's length.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;
import java.util.List;

/**
 * 类名: 关注
 */
public class MyFocousResp implements Serializable {
    /**
     * Kept as text and set apart from collect_data_list, so it can disagree with the list size. A
     * caller wanting a number must parse it and handle null when it was never filled.
     */
    private String collect_cnt;
    /**
     * Check for null before iterating: an absent list and an empty list both mean no entries, but
     * only the empty one can be looped over without a NullPointerException.
     */
    private List<CollectDataList> collect_data_list;

    public String getCollect_cnt() {
        return collect_cnt;
    }

    public void setCollect_cnt(String collect_cnt) {
        this.collect_cnt = collect_cnt;
    }

    public List<CollectDataList> getCollect_data_list() {
        return collect_data_list;
    }

    public void setCollect_data_list(List<CollectDataList> collect_data_list) {
        this.collect_data_list = collect_data_list;
    }

    /**
     * Non-static inner class, so each instance keeps a hidden reference to a MyFocousResp. Outside
     * the outer class a new one can only be made through an existing outer object, written
     * outer.new CollectDataList(), and Java serialization of an entry also writes its enclosing
     * response.
     */
    public class CollectDataList implements Serializable {
        /**
         * 动态量
         */
        private String dynamic;
        /**
         * 是否导出商认证状态
         */
        private String export_aut_state;
        /**
         * 是否实名认证状态
         */
        private String user_aut_state;


        /**
         * Like the two state fields above it, this is a raw String, and the class defines no fixed
         * set of values for it.
         */
        private String enterprise_aut_state;
        /**
         * 被关注人住址描述
         */
        private String by_interest_user_area_address;
        /**
         * 被关注人住址
         */
        private String by_interest_user_area;
        /**
         * 被关注人手机号码
         */
        private String by_interest_user_acc_nbr;
        /**
         * 被关注人头像地址
         */
        private String by_interest_user_head_url;
        /**
         * 被关注人名字
         */
        private String interest_user_name;
        /**
         * 被关注人的昵称
         */
        private String by_interest_user_nick_name;
        /**
         * 被关注人的id
         */
        private String by_interest_user_id;
        /**
         * 用户得到的评论总条数
         */

        private String user_evaluation_sum;

        public String getDynamic() {
            return dynamic;
        }

        public void setDynamic(String dynamic) {
            this.dynamic = dynamic;
        }

        public String getExport_aut_state() {
            return export_aut_state;
        }

        public void setExport_aut_state(String export_aut_state) {
            this.export_aut_state = export_aut_state;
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

        public String getBy_interest_user_area_address() {
            return by_interest_user_area_address;
        }

        public void setBy_interest_user_area_address(String by_interest_user_area_address) {
            this.by_interest_user_area_address = by_interest_user_area_address;
        }

        public String getBy_interest_user_area() {
            return by_interest_user_area;
        }

        public void setBy_interest_user_area(String by_interest_user_area) {
            this.by_interest_user_area = by_interest_user_area;
        }

        /**
         * Returns the stored number text unchanged; no formatting or masking is applied here.
         */
        public String getBy_interest_user_acc_nbr() {
            return by_interest_user_acc_nbr;
        }

        public void setBy_interest_user_acc_nbr(String by_interest_user_acc_nbr) {
            this.by_interest_user_acc_nbr = by_interest_user_acc_nbr;
        }

        public String getBy_interest_user_head_url() {
            return by_interest_user_head_url;
        }

        public void setBy_interest_user_head_url(String by_interest_user_head_url) {
            this.by_interest_user_head_url = by_interest_user_head_url;
        }

        /**
         * Unlike its neighbours, this accessor pair has no By_ prefix, so code referring to it
         * must use this exact name.
         */
        public String getInterest_user_name() {
            return interest_user_name;
        }

        public void setInterest_user_name(String interest_user_name) {
            this.interest_user_name = interest_user_name;
        }

        public String getBy_interest_user_nick_name() {
            return by_interest_user_nick_name;
        }

        public void setBy_interest_user_nick_name(String by_interest_user_nick_name) {
            this.by_interest_user_nick_name = by_interest_user_nick_name;
        }

        public String getBy_interest_user_id() {
            return by_interest_user_id;
        }

        public void setBy_interest_user_id(String by_interest_user_id) {
            this.by_interest_user_id = by_interest_user_id;
        }

        public String getUser_evaluation_sum() {
            return user_evaluation_sum;
        }

        public void setUser_evaluation_sum(String user_evaluation_sum) {
            this.user_evaluation_sum = user_evaluation_sum;
        }
    }
}
