/*
 * Gson-mapped, serializable record of one option entry: an option code, its value and a comment
 * note, each bound to a snake_case JSON key.
 */
package com.brimefen.portal.lty.modle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 参数
 */
public class PerfectInfo implements Serializable{
    /**
     * option_info_code : B_JIA_GNAME
     * value : 我是谁
     */
    @SerializedName("option_info_code")
    private String optionInfoCode;
    /**
     * The SerializedName annotations fix the JSON keys, so renaming these fields does not change
     * the JSON that is read or written.
     */
    @SerializedName("value")
    private String value;
    @SerializedName("comment_note")
    private String commentNote;

    public String getOptionInfoCode() {
        return optionInfoCode;
    }

    public void setOptionInfoCode(String optionInfoCode) {
        this.optionInfoCode = optionInfoCode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCommentNote() {
        return commentNote;
    }

    public void setCommentNote(String commentNote) {
        this.commentNote = commentNote;
    }
}
