/*
 * Carries price trend data: a list of CardTrans, one per crop, each with display colours, a name,
 * and a list of CardTransData points. Each point holds a date, a high and a low price as floats,
 * and a unit. All three classes extend BaseModel and add only their own fields, accessors and a
 * toString that does not call super.toString().
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

import java.util.List;

public class CardTransResp extends BaseModel {
    /**
     * Left null when the payload lacks the key, so check it before iterating.
     */
    private List<CardTrans> info_data_list;

    public List<CardTrans> getInfo_data_list() {
        return info_data_list;
    }

    public void setInfo_data_list(List<CardTrans> info_data_list) {
        this.info_data_list = info_data_list;
    }

    @Override
    public String toString() {
        return "CardTransResp{" +
                "info_data_list=" + info_data_list +
                '}';
    }

    public static class CardTrans extends BaseModel {
        /**
         * Colours are stored as strings in whatever form the server sends; nothing here parses
         * them into colour values.
         */
        private String crops_color;              //作物显示线条颜色
        private String crops_high_color;         //作物最高价颜色
        private String crops_low_color;          //作物最低价颜色
        private String crops_name;               //作物名称
        /**
         * price_unit is stored on each point, so one crop's list can hold more than one unit
         * unless the sender keeps them uniform.
         */
        private List<CardTransData> price_data_list;   //交易行情数据列表


        public String getCrops_color() {
            return crops_color;
        }

        public void setCrops_color(String crops_color) {
            this.crops_color = crops_color;
        }

        public String getCrops_high_color() {
            return crops_high_color;
        }

        public void setCrops_high_color(String crops_high_color) {
            this.crops_high_color = crops_high_color;
        }

        public String getCrops_low_color() {
            return crops_low_color;
        }

        public void setCrops_low_color(String crops_low_color) {
            this.crops_low_color = crops_low_color;
        }

        public String getCrops_name() {
            return crops_name;
        }

        public void setCrops_name(String crops_name) {
            this.crops_name = crops_name;
        }

        public List<CardTransData> getPrice_data_list() {
            return price_data_list;
        }

        public void setPrice_data_list(List<CardTransData> price_data_list) {
            this.price_data_list = price_data_list;
        }

        @Override
        public String toString() {
            return "CardTrans{" +
                    "crops_color='" + crops_color + '\'' +
                    ", crops_high_color='" + crops_high_color + '\'' +
                    ", crops_low_color='" + crops_low_color + '\'' +
                    ", crops_name='" + crops_name + '\'' +
                    ", price_data_list=" + price_data_list +
                    '}';
        }
    }


    public static class CardTransData extends BaseModel {
        private String price_date;   //交易日期
        /**
         * As primitive floats these default to 0.0 when a key is missing, and nothing checks that
         * price_high is at least price_low. A float keeps only about seven significant digits, so
         * long decimal prices are rounded when decoded.
         */
        private float price_high;   //交易最高价
        private float price_low;    //交易最低价
        private String price_unit;   //交易单位

        public String getPrice_date() {
            return price_date;
        }

        public void setPrice_date(String price_date) {
            this.price_date = price_date;
        }

        public float getPrice_high() {
            return price_high;
        }

        public void setPrice_high(float price_high) {
            this.price_high = price_high;
        }

        public float getPrice_low() {
            return price_low;
        }

        public void setPrice_low(float price_low) {
            this.price_low = price_low;
        }

        public String getPrice_unit() {
            return price_unit;
        }

        public void setPrice_unit(String price_unit) {
            this.price_unit = price_unit;
        }

        /**
         * Prices print unquoted as float text, such as 12.5, while the date and unit are quoted.
         */
        @Override
        public String toString() {
            return "CardTransData{" +
                    "price_date='" + price_date + '\'' +
                    ", price_high=" + price_high +
                    ", price_low=" + price_low +
                    ", price_unit='" + price_unit + '\'' +
                    '}';
        }
    }
}
