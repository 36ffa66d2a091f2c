/*
 * Describes one rating category by id, code and display name. Only the code and the name have
 * setters, so the id stays as received while the other two can be changed on the client.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

/**
 * 评价项（诚信、服务、品质、态度）
 */
public class CommentItemResp extends BaseModel {

    private String type_id;
    private String type_code;
    private String type_name;

    public String getType_id() {
        return type_id;
    }

    public String getType_code() {
        return type_code;
    }

    public void setType_code(String type_code) {
        this.type_code = type_code;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
