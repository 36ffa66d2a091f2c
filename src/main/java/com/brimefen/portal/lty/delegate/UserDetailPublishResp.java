/*
 * Holds the response body of a user's published items: code and msg describe the result, and data
 * holds one UDPublsih per item. Only getters exist, and nothing in these classes sets the fields.
 */
package com.brimefen.portal.lty.delegate;

import com.brimefen.portal.lty.base.BaseModel;

import java.util.List;

/**
 * 用户主页的发布列表（整个响应体）
 */
public class UserDetailPublishResp extends BaseModel {

    private String code;
    private String msg;
    /**
     * Has no initialiser, so it is null until a value is set.
     */
    private List<UDPublsih> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<UDPublsih> getData() {
        return data;
    }

    /**
     * info_type: CROPS_BUY、CROPS_SALE 或 QUESTION
     */
    public static class UDPublsih extends BaseModel {
        /**
         * Counts such as view_num and prices such as info_price are kept as strings, so any
         * numeric use needs a parse first.
         */
        private String info_id;
        private String info_type;
        private String info_title;
        private String crt_date;
        private String crops_class_name;
        private String view_num;
        private String answer_num;
        private String info_num;
        private String info_price;

        public String getInfo_id() {
            return info_id;
        }

        public String getInfo_type() {
            return info_type;
        }

        public String getInfo_title() {
            return info_title;
        }

        public String getCrt_date() {
            return crt_date;
        }

        public String getCrops_class_name() {
            return crops_class_name;
        }

        public String getView_num() {
            return view_num;
        }

        public String getAnswer_num() {
            return answer_num;
        }

        public String getInfo_num() {
            return info_num;
        }

        public String getInfo_price() {
            return info_price;
        }
    }
}
