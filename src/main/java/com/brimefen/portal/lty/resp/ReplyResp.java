/*
 * Holds a comment thread: a total count and a list of Data entries. Each Data is one comment with
 * ids, nicknames and follow, evaluation and turnover figures for the commenter and the replied-to
 * user, plus a sub_reply_list of further Data. This nesting makes each entry a tree node, so
 * walking a thread means recursing into sub_reply_list, which may be null at any level. Every
 * scalar, counts included, is a String.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no serialVersionUID, so the JVM derives one from the class shape. Changing
 * fields here or in Data makes earlier Java-serialized instances fail with InvalidClassException.
 */
public class ReplyResp implements Serializable{
    /**
     * 评论总数
     */

    private String total_count;


    /**
     * Holds only the top-level entries, and replies sit inside each element's sub_reply_list.
     * Counting every comment therefore means adding the nested list sizes too.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * Text set independently of data, so parse it and allow for null rather than expecting it to
     * match a list size.
     */
    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    /**
     * Static nested and self-referencing through sub_reply_list. A top comment with two replies,
     * one of which has its own reply, is a Data whose list holds two Data, the first holding one
     * more: three levels in all.
     */
    public static class Data implements Serializable{

        /**
         * 被回复人的昵称
         */

        private String replay_user_nick_name;
        /**
         * 评论内容
         */
        private String comment_content;
        /**
         * 评论时间
         */
        private String comment_datetime;
        /**
         * 评论id
         */
        private String comment_id;
        /**
         * 评论人id
         */
        private String comment_user_id;
        /**
         * 评论人的昵称
         */
        private String comment_user_nick_name;
        /**
         * 评论人的关注量
         */
        private String interest_num;
        /**
         * 回复id
         */
        private String reply_comment_id;
        /**
         * 被回复人的被关注量
         */
        private String reply_interest_num;
        /**
         * 被回复人的评论数量
         */
        private String reply_user_evaluation_sum;
        /**
         * 被回复人id
         */
        private String reply_user_id;

        /**
         * 被回复人的成交量
         */
        private String reply_user_turnover_num;
        /**
         * 子回复数量
         */
        private String sub_count;
        /**
         * 子回复列表
         */
        private List<Data> sub_reply_list;
        /**
         * 用户住址
         */
        private String user_address;
        /**
         * 用户评论总量
         */
        private String user_evaluation_sum;
        /**
         * 用户成交量
         */

        private String user_turnover_num;

        /**
         * The accessors keep the field's replay spelling, so callers must write
         * getReplay_user_nick_name exactly.
         */
        public String getReplay_user_nick_name() {
            return replay_user_nick_name;
        }

        public void setReplay_user_nick_name(String replay_user_nick_name) {
            this.replay_user_nick_name = replay_user_nick_name;
        }

        public String getComment_content() {
            return comment_content;
        }

        public void setComment_content(String comment_content) {
            this.comment_content = comment_content;
        }

        public String getComment_datetime() {
            return comment_datetime;
        }

        public void setComment_datetime(String comment_datetime) {
            this.comment_datetime = comment_datetime;
        }

        public String getComment_id() {
            return comment_id;
        }

        public void setComment_id(String comment_id) {
            this.comment_id = comment_id;
        }

        public String getComment_user_id() {
            return comment_user_id;
        }

        public void setComment_user_id(String comment_user_id) {
            this.comment_user_id = comment_user_id;
        }

        public String getComment_user_nick_name() {
            return comment_user_nick_name;
        }

        public void setComment_user_nick_name(String comment_user_nick_name) {
            this.comment_user_nick_name = comment_user_nick_name;
        }

        public String getInterest_num() {
            return interest_num;
        }

        public void setInterest_num(String interest_num) {
            this.interest_num = interest_num;
        }

        /**
         * Nothing in this class links entries through comment_id or reply_comment_id; the only
         * structural relation it builds is the sub_reply_list nesting.
         */
        public String getReply_comment_id() {
            return reply_comment_id;
        }

        public void setReply_comment_id(String reply_comment_id) {
            this.reply_comment_id = reply_comment_id;
        }

        public String getReply_interest_num() {
            return reply_interest_num;
        }

        public void setReply_interest_num(String reply_interest_num) {
            this.reply_interest_num = reply_interest_num;
        }

        public String getReply_user_evaluation_sum() {
            return reply_user_evaluation_sum;
        }

        public void setReply_user_evaluation_sum(String reply_user_evaluation_sum) {
            this.reply_user_evaluation_sum = reply_user_evaluation_sum;
        }

        public String getReply_user_id() {
            return reply_user_id;
        }

        public void setReply_user_id(String reply_user_id) {
            this.reply_user_id = reply_user_id;
        }

        public String getReply_user_turnover_num() {
            return reply_user_turnover_num;
        }

        public void setReply_user_turnover_num(String reply_user_turnover_num) {
            this.reply_user_turnover_num = reply_user_turnover_num;
        }

        /**
         * Text, and nothing keeps it equal to sub_reply_list's size.
         */
        public String getSub_count() {
            return sub_count;
        }

        public void setSub_count(String sub_count) {
            this.sub_count = sub_count;
        }

        /**
         * Recursive code must test this for null before iterating, at every depth.
         */
        public List<Data> getSub_reply_list() {
            return sub_reply_list;
        }

        public void setSub_reply_list(List<Data> sub_reply_list) {
            this.sub_reply_list = sub_reply_list;
        }

        public String getUser_address() {
            return user_address;
        }

        public void setUser_address(String user_address) {
            this.user_address = user_address;
        }

        public String getUser_evaluation_sum() {
            return user_evaluation_sum;
        }

        public void setUser_evaluation_sum(String user_evaluation_sum) {
            this.user_evaluation_sum = user_evaluation_sum;
        }

        /**
         * Returns the turnover figure as text, null when unset; arithmetic needs parsing first.
         */
        public String getUser_turnover_num() {
            return user_turnover_num;
        }

        public void setUser_turnover_num(String user_turnover_num) {
            this.user_turnover_num = user_turnover_num;
        }
    }
}
