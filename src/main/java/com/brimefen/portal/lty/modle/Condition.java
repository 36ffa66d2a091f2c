/*
 * Node of a serializable tree of filter conditions, with an id, code and name, child nodes in
 * childs and a back reference in parent. The static constants name dictionary codes and display
 * labels.
 */
package com.brimefen.portal.lty.modle;

import java.io.Serializable;
import java.util.List;

public class Condition implements Serializable {
    public static final String DIC_CODE_VERIETY = "VERIETY";//品种
    public static final String DIC_CODE_MATURATION = "MATURATION";//成熟度
    public static final String DIC_CODE_PRICE_INFO = "PRICE_INFO";//价格
    public static final String DIC_CODE_EVALUATE = "EVALUATE";//评价等级
    public static final String DIC_CODE_RICE_RATE = "RICE_RATE";//出米率
    public static final String DIC_CODE_WEIGHT = "WEIGHT";//单包重量
    public static final String DIC_CODE_WATER_RATE = "WATER_RATE";//水份率
    public static final String TYPE_NAME_PZH = "品类";
    public static final String TYPE_NAME_PZ = "品质";
    public static final String TYPE_NAME_CML = "出米率";
    public static final String TYPE_NAME_PJ = "评价";
    public static final String TYPE_NAME_SL = "数量";
    public static final String TYPE_NAME_CSQ = "成熟期";
    public static final String TYPE_NAME_JG = "价格";
    public static final String TYPE_NAME_SF = "水分";
    public static final String TYPE_NAME_MORE = "更多";
    public static final String NAME_NO_LIMIT = "不限";
    public static final String NAME_USER_DIFINED = "自定义";
    public String id;
    public String name;
    public String code;
    public List<Condition> childs;
    /**
     * Neither constructor sets parent, so code that builds the tree must link each child back to
     * its parent itself.
     */
    public Condition parent;

    public Condition(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * in this node.
     */
    public Condition(String id, String code, String name, List<Condition> childs) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.childs = childs;
    }

    @Override
    public String toString() {
        return "Condition{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
