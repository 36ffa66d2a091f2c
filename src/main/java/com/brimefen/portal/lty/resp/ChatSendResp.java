/*
 * Read-only model of the whole response to sending a private message, giving only its result code
 * and message text.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

/**
 * 私信发送的返回（整个响应体），code为"0000"时发送成功
 */
public class ChatSendResp extends BaseModel {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
