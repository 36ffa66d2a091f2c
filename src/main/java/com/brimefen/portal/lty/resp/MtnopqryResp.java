/*
 * Holds one selectable option as five Strings, an icon address, a code, an id, a name and an
 * is_perfect flag, each read and written through plain accessors with no checks.
 */
package com.brimefen.portal.lty.resp;

import java.io.Serializable;

public class MtnopqryResp implements Serializable {
    private String icon_url;
    /**
     * is_perfect is text, not a boolean, so its meaning rests on whatever values the caller
     * compares it with.
     */
    private String is_perfect;
    private String option_code;
    private String option_id;
    private String option_name;

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getIs_perfect() {
        return is_perfect;
    }

    public void setIs_perfect(String is_perfect) {
        this.is_perfect = is_perfect;
    }

    public String getOption_code() {
        return option_code;
    }

    public void setOption_code(String option_code) {
        this.option_code = option_code;
    }

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getOption_name() {
        return option_name;
    }

    public void setOption_name(String option_name) {
        this.option_name = option_name;
    }
}
