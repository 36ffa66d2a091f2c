/*
 * Models one message in a list: its id, title, creation date and a content field that is itself a
 * JSON string. MsgConent is the shape that string decodes to. Its msg_type selects what the
 * message opens, and it also carries a target id, text and chat partner fields.
 * UIHelper.qXMessageIntent decodes it through BaseResp.analyzeData.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

/**
 * 消息列表的一条；msg_content是JSON字符串，解析为MsgConent
 */
public class MsgListResp extends BaseModel {

    private String msg_id;
    private String msg_title;
    /**
     * This raw JSON text is not decoded here; callers must parse it into a MsgConent themselves.
     */
    private String msg_content;
    private String create_date;

    public String getMsg_id() {
        return msg_id;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public String getCreate_date() {
        return create_date;
    }

    /**
     * msg_type: NONE, APP_RUN, OPEN_ORDER_BUY, OPEN_ORDER_SALE, OPEN_BUY_CROPS, OPEN_SALE_CROPS,
     * OPEN_AUT, QX_MSG, MSG_CHAT
     */
    public static class MsgConent extends BaseModel {
        private String msg_type;
        private String obj_id;
        private String title;
        private String content;
        private String chat_id;
        private String chat_name;

        public String getMsg_type() {
            return msg_type;
        }

        public String getObj_id() {
            return obj_id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getChat_id() {
            return chat_id;
        }

        public String getChat_name() {
            return chat_name;
        }
    }
}
