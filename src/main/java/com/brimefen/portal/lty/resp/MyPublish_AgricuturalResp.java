/*
 * Models the full response that lists a user's published farming questions: a result code, a
 * message and a list of question records. Each record carries the question text, dates, location,
 * author, counters, audit state and a list of pictures, mostly read-only. is_follow, isAnswer and
 * date_diver have setters so the client can change them, but only the last two of these also have
 * getters.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

import java.util.List;

/**
 * 我的农技问答（整个响应体）
 */
public class MyPublish_AgricuturalResp extends BaseModel {

    private String code;
    private String msg;
    private List<AgricuturalData> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<AgricuturalData> getData() {
        return data;
    }

    /**
     * 一个问题；audit_state "10A"为已审核显示。isAnswer与date_diver只在客户端使用
     */
    public static class AgricuturalData extends BaseModel {
        private String question_id;
        private String question_title;
        private String question_date;
        private String question_adress;
        private String answer_date;
        /**
         * Coordinates are kept as strings, the same form that UIHelper.openCurrentLocation takes.
         */
        private String longitude;
        private String latitude;
        private String staff_id;
        private String name;
        private String icon_portrait_url;
        private String category_or_varieties;
        /**
         * The counters arrive as strings and must be parsed before any arithmetic.
         */
        private String browse_count;
        private String answer_count;
        private String audit_state;
        /**
         * This field can be written through setIs_follow, but this class has no getter for it.
         */
        private String is_follow;
        private List<PicData> pic_data_list;
        /**
         * This is a client-side flag that stays false until setIsAnswer is called.
         */
        private boolean isAnswer;
        private String date_diver;

        public String getQuestion_id() {
            return question_id;
        }

        public String getQuestion_title() {
            return question_title;
        }

        public String getQuestion_date() {
            return question_date;
        }

        public String getQuestion_adress() {
            return question_adress;
        }

        public String getAnswer_date() {
            return answer_date;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getStaff_id() {
            return staff_id;
        }

        public String getName() {
            return name;
        }

        public String getIcon_portrait_url() {
            return icon_portrait_url;
        }

        public String getCategory_or_varieties() {
            return category_or_varieties;
        }

        public String getBrowse_count() {
            return browse_count;
        }

        public String getAnswer_count() {
            return answer_count;
        }

        public String getAudit_state() {
            return audit_state;
        }

        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }

        public List<PicData> getPic_data_list() {
            return pic_data_list;
        }

        public boolean isAnswer() {
            return isAnswer;
        }

        public void setIsAnswer(boolean isAnswer) {
            this.isAnswer = isAnswer;
        }

        public String getDate_diver() {
            return date_diver;
        }

        public void setDate_diver(String date_diver) {
            this.date_diver = date_diver;
        }
    }

    /**
     * Wraps the URL of one picture attached to a question.
     */
    public static class PicData extends BaseModel {
        private String pic_url;

        public String getPic_url() {
            return pic_url;
        }
    }
}
