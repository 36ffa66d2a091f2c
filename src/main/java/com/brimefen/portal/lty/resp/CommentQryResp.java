/*
 * Holds one evaluation query response: free-text content, a type string and a list of Fraction
 * entries, each pairing a value with a type code. All values are Strings, and every class is
 * Serializable.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;
import java.util.List;

public class CommentQryResp implements Serializable {
    private String evaluation_content;
    private String evaluation_type;
    private List<Fraction> evaluation_fraction;

    public String getEvaluation_content() {
        return evaluation_content;
    }

    public void setEvaluation_content(String evaluation_content) {
        this.evaluation_content = evaluation_content;
    }

    public String getEvaluation_type() {
        return evaluation_type;
    }

    public void setEvaluation_type(String evaluation_type) {
        this.evaluation_type = evaluation_type;
    }

    public List<Fraction> getEvaluation_fraction() {
        return evaluation_fraction;
    }

    public void setEvaluation_fraction(List<Fraction> evaluation_fraction) {
        this.evaluation_fraction = evaluation_fraction;
    }

    /**
     * Fraction is a non-static inner class, so each entry keeps a reference to its CommentQryResp.
     * Values stay as text and are not checked against any list of type codes.
     */
    public class Fraction implements Serializable {
        private String value;
        private String type_code;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getType_code() {
            return type_code;
        }

        public void setType_code(String type_code) {
            this.type_code = type_code;
        }
    }
}
