/*
 * Holds an evaluation list response: three summary strings plus a list of EvaluationList rows,
 * each a flat set of text fields for one evaluation. Every value is a String, so percentages,
 * counts, prices and dates must be parsed by the caller. The JSON key for the list differs from
 * the Java field name, and @SerializedName bridges the two.
 */
package com.brimefen.portal.lty.resp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommentListQryResp implements Serializable {

    private String evaluation_percen;
    private String evaluation_all_sum;
    private String evaluation_sum;
    /**
     * Gson reads the JSON key evaluation_list into the camel-case field evaluationList. Without
     * this annotation the names would not match, and the list would stay null after parsing.
     */
    @SerializedName("evaluation_list")
    private List<EvaluationList> evaluationList;

    public String getEvaluation_percen() {
        return evaluation_percen;
    }

    public void setEvaluation_percen(String evaluation_percen) {
        this.evaluation_percen = evaluation_percen;
    }

    public String getEvaluation_all_sum() {
        return evaluation_all_sum;
    }

    public void setEvaluation_all_sum(String evaluation_all_sum) {
        this.evaluation_all_sum = evaluation_all_sum;
    }

    public String getEvaluation_sum() {
        return evaluation_sum;
    }

    public void setEvaluation_sum(String evaluation_sum) {
        this.evaluation_sum = evaluation_sum;
    }

    public List<EvaluationList> getEvaluationList() {
        return evaluationList;
    }

    public void setEvaluationList(List<EvaluationList> evaluationList) {
        this.evaluationList = evaluationList;
    }

    /**
     * EvaluationList is a non-static inner class, so each row holds a reference to its enclosing
     * CommentListQryResp. Java serialization writes that enclosing object along with the row.
     */
    public class EvaluationList implements Serializable {
        private String evaluation_sum_fraction;
        private String crops_class;
        private String evaluation_user;
        private String evaluation_content;
        private String order_num;
        private String order_price;
        private String evaluation_date;
        private String INFO_ID;



        public String getEvaluation_sum_fraction() {
            return evaluation_sum_fraction;
        }

        public void setEvaluation_sum_fraction(String evaluation_sum_fraction) {
            this.evaluation_sum_fraction = evaluation_sum_fraction;
        }

        public String getCrops_class() {
            return crops_class;
        }

        public void setCrops_class(String crops_class) {
            this.crops_class = crops_class;
        }

        public String getEvaluation_user() {
            return evaluation_user;
        }

        public void setEvaluation_user(String evaluation_user) {
            this.evaluation_user = evaluation_user;
        }

        public String getEvaluation_content() {
            return evaluation_content;
        }

        public void setEvaluation_content(String evaluation_content) {
            this.evaluation_content = evaluation_content;
        }

        public String getOrder_num() {
            return order_num;
        }

        public void setOrder_num(String order_num) {
            this.order_num = order_num;
        }

        public String getOrder_price() {
            return order_price;
        }

        public void setOrder_price(String order_price) {
            this.order_price = order_price;
        }

        public String getEvaluation_date() {
            return evaluation_date;
        }

        public void setEvaluation_date(String evaluation_date) {
            this.evaluation_date = evaluation_date;
        }

        public String getINFO_ID() {
            return INFO_ID;
        }

        public void setINFO_ID(String INFO_ID) {
            this.INFO_ID = INFO_ID;
        }

    }
}
