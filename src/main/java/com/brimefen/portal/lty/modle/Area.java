/*
 * Holds one administrative area record: its code, its name, the code of its parent area and its
 * level, all read-only through getters.
 */
package com.brimefen.portal.lty.modle;

import com.brimefen.portal.lty.base.BaseModel;

/**
 * 行政区域：level "001"省、"002"市、"003"区县，pcode为上级区域编码
 */
public class Area extends BaseModel {

    private String code;
    private String name;
    private String pcode;
    private String level;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPcode() {
        return pcode;
    }

    public String getLevel() {
        return level;
    }
}
