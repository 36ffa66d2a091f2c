/*
 * Pairs a TextView with the option code, type and value it displays, so a form can map each
 * on-screen field back to its key.
 */
package com.brimefen.portal.lty.modle;

import android.widget.TextView;

import java.io.Serializable;

public class PerfectViewItem implements Serializable{

    private TextView tvContent;
    /**
     * Key for this field, kept separately from the text shown in tvContent.
     */
    private String optionInfoCode;//key
    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public void setTvContent(TextView tvContent) {
        this.tvContent = tvContent;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOptionInfoCode() {
        return optionInfoCode;
    }

    public void setOptionInfoCode(String optionInfoCode) {
        this.optionInfoCode = optionInfoCode;
    }
}
