/*
 * Describes one message category entry, with its text, image, names, time and a list of sub-items,
 * on top of whatever ChatListResp carries. isMsg reports whether a category id was set, and
 * toString prints only the fields declared here, since it does not call the parent's toString.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

import java.util.List;

/**
 * Message分类信息
 */
public class MsgSortResp extends ChatListResp {
    /**
     * All own fields are Strings with no format check; date_time in particular is kept as text and
     * never parsed here.
     */
    private String content;
    private String msg_code;
    private String msg_img;
    private String msg_name;
    private String msg_sort_id;
    private String title;
    private String date_time;
    /**
     * Null until setSort_items runs; the setter stores the given list itself, so later changes to
     * that list show through getSort_items.
     */
    private List<SortItem> sort_items;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsg_code() {
        return msg_code;
    }

    public void setMsg_code(String msg_code) {
        this.msg_code = msg_code;
    }

    public String getMsg_img() {
        return msg_img;
    }

    public void setMsg_img(String msg_img) {
        this.msg_img = msg_img;
    }

    public String getMsg_name() {
        return msg_name;
    }

    public void setMsg_name(String msg_name) {
        this.msg_name = msg_name;
    }

    public String getMsg_sort_id() {
        return msg_sort_id;
    }

    public void setMsg_sort_id(String msg_sort_id) {
        this.msg_sort_id = msg_sort_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public List<SortItem> getSort_items() {
        return sort_items;
    }

    public void setSort_items(List<SortItem> sort_items) {
        this.sort_items = sort_items;
    }

    @Override
    public String toString() {
        return "MsgSortResp{" +
                "content='" + content + '\'' +
                ", msg_code='" + msg_code + '\'' +
                ", msg_img='" + msg_img + '\'' +
                ", msg_name='" + msg_name + '\'' +
                ", msg_sort_id='" + msg_sort_id + '\'' +
                ", title='" + title + '\'' +
                ", date_time='" + date_time + '\'' +
                ", sort_items=" + sort_items +
                '}';
    }

    /**
     * True as soon as msg_sort_id holds any non-null value and false only while it is null; the
     * other fields play no part, so an object with a title and content but no msg_sort_id still
     * returns false.
     */
    public boolean isMsg(){
        return msg_sort_id != null;
    }
    /**
     * Message分类项
     */
    public static class SortItem extends BaseModel {
        /**
         * SortItem's four Strings are set and read as given; its toString prints them in
         * declaration order, e.g. SortItem{sort_code='a', sort_id='1', sort_img='null',
         * sort_name='b'} when sort_img is unset.
         */
        private String sort_code;
        private String sort_id;
        private String sort_img;
        private String sort_name;

        public String getSort_code() {
            return sort_code;
        }

        public void setSort_code(String sort_code) {
            this.sort_code = sort_code;
        }

        public String getSort_id() {
            return sort_id;
        }

        public void setSort_id(String sort_id) {
            this.sort_id = sort_id;
        }

        public String getSort_img() {
            return sort_img;
        }

        public void setSort_img(String sort_img) {
            this.sort_img = sort_img;
        }

        public String getSort_name() {
            return sort_name;
        }

        public void setSort_name(String sort_name) {
            this.sort_name = sort_name;
        }

        @Override
        public String toString() {
            return "SortItem{" +
                    "sort_code='" + sort_code + '\'' +
                    ", sort_id='" + sort_id + '\'' +
                    ", sort_img='" + sort_img + '\'' +
                    ", sort_name='" + sort_name + '\'' +
                    '}';
        }
    }
}
