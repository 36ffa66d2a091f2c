/*
 * Models a price ranking card for one crop: its name and picture URL, then a list of PriceData
 * entries. Each entry is tied to a trans_date and carries its own list of RankData rows with
 * price, unit, time and user fields. PriceData is Comparable, so a list of them can be sorted
 * directly, putting the greatest trans_date string first. All three classes are Serializable plain
 * holders whose toString output nests the lists, so printing the top object prints every row.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;
import java.util.List;

public class CardRankQryResp implements Serializable {
    private String crops_name;
    private String crops_pic_url;
    /**
     * Order is whatever the payload gives, and nothing sorts it on decode. Callers wanting the
     * compareTo order must sort it, for example with Collections.sort.
     */
    private List<PriceData> price_data_list;

    public String getCrops_name() {
        return crops_name;
    }

    public void setCrops_name(String crops_name) {
        this.crops_name = crops_name;
    }

    public String getCrops_pic_url() {
        return crops_pic_url;
    }

    public void setCrops_pic_url(String crops_pic_url) {
        this.crops_pic_url = crops_pic_url;
    }

    public List<PriceData> getPrice_data_list() {
        return price_data_list;
    }

    public void setPrice_data_list(List<PriceData> price_data_list) {
        this.price_data_list = price_data_list;
    }

    @Override
    public String toString() {
        return "CardRankQryResp{" +
                "crops_name='" + crops_name + '\'' +
                ", crops_pic_url='" + crops_pic_url + '\'' +
                ", price_data_list=" + price_data_list +
                '}';
    }

    /**
     * Natural order compares only trans_date, so two entries with the same date compare as 0. A
     * TreeSet or TreeMap built on this order would keep just one of them, while Collections.sort,
     * being stable, keeps their relative order.
     */
    public static class PriceData implements Serializable, Comparable<PriceData> {
        private List<RankData> rank_data_list;
        /**
         * Compared as raw text, so descending order matches time order only if every value has the
         * same fixed-width, most-significant-first layout.
         */
        private String trans_date;
        private String trans_date_alias;

        public List<RankData> getRank_data_list() {
            return rank_data_list;
        }

        public void setRank_data_list(List<RankData> rank_data_list) {
            this.rank_data_list = rank_data_list;
        }

        public String getTrans_date() {
            return trans_date;
        }

        public void setTrans_date(String trans_date) {
            this.trans_date = trans_date;
        }

        public String getTrans_date_alias() {
            return trans_date_alias;
        }

        public void setTrans_date_alias(String trans_date_alias) {
            this.trans_date_alias = trans_date_alias;
        }

        @Override
        public String toString() {
            return "PriceData{" +
                    "rank_data_list=" + rank_data_list +
                    ", trans_date='" + trans_date + '\'' +
                    ", trans_date_alias='" + trans_date_alias + '\'' +
                    '}';
        }

        // newest date first
        @Override
        public int compareTo(PriceData priceData) {
            // String.compareTo gives a positive value when this date is larger, and multiplying by
            // -1 flips the sign. For "20" against "19" the result is -1, so "20" sorts first. A
            // null trans_date on either side throws NullPointerException during the sort.
            return getTrans_date().compareTo(priceData.getTrans_date()) * -1;
        }

    }

    public static class RankData implements Serializable {
        private String info_id;
        private String trans_datetime;
        /**
         * The price arrives as text and its unit sits in the next field, so display or arithmetic
         * must combine the two.
         */
        private String trans_price;
        private String trans_price_unit;
        private String trans_user_head_url;
        private String trans_user_id;
        private String trans_user_nick_name;

        public String getInfo_id() {
            return info_id;
        }

        public void setInfo_id(String info_id) {
            this.info_id = info_id;
        }

        public String getTrans_datetime() {
            return trans_datetime;
        }

        public void setTrans_datetime(String trans_datetime) {
            this.trans_datetime = trans_datetime;
        }

        public String getTrans_price() {
            return trans_price;
        }

        public void setTrans_price(String trans_price) {
            this.trans_price = trans_price;
        }

        public String getTrans_price_unit() {
            return trans_price_unit;
        }

        public void setTrans_price_unit(String trans_price_unit) {
            this.trans_price_unit = trans_price_unit;
        }

        public String getTrans_user_head_url() {
            return trans_user_head_url;
        }

        public void setTrans_user_head_url(String trans_user_head_url) {
            this.trans_user_head_url = trans_user_head_url;
        }

        public String getTrans_user_id() {
            return trans_user_id;
        }

        public void setTrans_user_id(String trans_user_id) {
            this.trans_user_id = trans_user_id;
        }

        public String getTrans_user_nick_name() {
            return trans_user_nick_name;
        }

        public void setTrans_user_nick_name(String trans_user_nick_name) {
            this.trans_user_nick_name = trans_user_nick_name;
        }

        @Override
        public String toString() {
            return "RankData{" +
                    "info_id='" + info_id + '\'' +
                    ", trans_datetime='" + trans_datetime + '\'' +
                    ", trans_price='" + trans_price + '\'' +
                    ", trans_price_unit='" + trans_price_unit + '\'' +
                    ", trans_user_head_url='" + trans_user_head_url + '\'' +
                    ", trans_user_id='" + trans_user_id + '\'' +
                    ", trans_user_nick_name='" + trans_user_nick_name + '\'' +
                    '}';
        }
    }

}
