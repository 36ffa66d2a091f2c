/*
 * Models a chat response: three state strings, a dynamic string and a list of messages. Each
 * message carries its body as a JSON string, which is parsed on demand into a ChatInfoContent and
 * then cached on the message. MsgList is Comparable by its time string, so a list of messages can
 * be ordered with Collections.sort. All types implement Serializable, so the whole tree can pass
 * through Java serialization, including any cached parsed content.
 */
package com.brimefen.portal.lty.resp;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.List;

public class ChatResp implements Serializable {

    private String user_aut_state;
    private String export_aut_state;
    private String enterprise_aut_state;
    private String dynamic;
    private List<MsgList> msg_list;

    public String getUser_aut_state() {
        return user_aut_state;
    }

    public void setUser_aut_state(String user_aut_state) {
        this.user_aut_state = user_aut_state;
    }

    public String getExport_aut_state() {
        return export_aut_state;
    }

    public void setExport_aut_state(String export_aut_state) {
        this.export_aut_state = export_aut_state;
    }

    public String getEnterprise_aut_state() {
        return enterprise_aut_state;
    }

    public void setEnterprise_aut_state(String enterprise_aut_state) {
        this.enterprise_aut_state = enterprise_aut_state;
    }

    public String getDynamic() {
        return dynamic;
    }

    public void setDynamic(String dynamic) {
        this.dynamic = dynamic;
    }

    public List<MsgList> getMsg_list() {
        return msg_list;
    }

    public void setMsg_list(List<MsgList> msg_list) {
        this.msg_list = msg_list;
    }

    public static class MsgList implements Serializable, Comparable<MsgList> {
        private String CHAT_INFO_TIME;
        private String CHAT_INFO_CONTENT;
        /**
         * Cache for the parsed form of CHAT_INFO_CONTENT; it stays null until getChatInfoContent
         * parses successfully or setChatInfoContent assigns it.
         */
        private ChatInfoContent chatInfoContent;
        private String CHAT_INFO_SOURCE;
        private String CHAT_INFO_ID;

        /**
         * Orders by plain String comparison of the time text, so the order is chronological only
         * when every time string has the same fixed-width layout. For example, "09:30" sorts
         * before "10:00", but "9:30" sorts after it because '9' > '1'. Both time values must be
         * non-null, or this throws NullPointerException.
         */
        @Override
        public int compareTo(@NonNull MsgList another) {
            return CHAT_INFO_TIME.compareTo(another.getCHAT_INFO_TIME());
        }

        public ChatInfoContent getChatInfoContent() {
            if (chatInfoContent != null) {
                return chatInfoContent;
            } else if (CHAT_INFO_CONTENT == null) {
                return null;
            }

            // A malformed string is logged and null is returned. Because the cache stays null,
            // every later call parses the same bad text again.
            try {
                chatInfoContent = new Gson().fromJson(CHAT_INFO_CONTENT, ChatInfoContent.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return chatInfoContent;
        }

        public String getCHAT_INFO_TIME() {
            return CHAT_INFO_TIME;
        }

        public void setCHAT_INFO_TIME(String CHAT_INFO_TIME) {
            this.CHAT_INFO_TIME = CHAT_INFO_TIME;
        }

        public String getCHAT_INFO_CONTENT() {
            return CHAT_INFO_CONTENT;
        }

        /**
         * Setting new raw text does not clear chatInfoContent. After a first successful parse,
         * getChatInfoContent keeps returning the old object until setChatInfoContent replaces it.
         */
        public void setCHAT_INFO_CONTENT(String CHAT_INFO_CONTENT) {
            this.CHAT_INFO_CONTENT = CHAT_INFO_CONTENT;
        }

        public String getCHAT_INFO_SOURCE() {
            return CHAT_INFO_SOURCE;
        }

        public void setCHAT_INFO_SOURCE(String CHAT_INFO_SOURCE) {
            this.CHAT_INFO_SOURCE = CHAT_INFO_SOURCE;
        }

        public String getCHAT_INFO_ID() {
            return CHAT_INFO_ID;
        }

        public void setCHAT_INFO_ID(String CHAT_INFO_ID) {
            this.CHAT_INFO_ID = CHAT_INFO_ID;
        }

        public void setChatInfoContent(ChatInfoContent chatInfoContent) {
            this.chatInfoContent = chatInfoContent;
        }
    }

    /**
     * Target type for parsing CHAT_INFO_CONTENT. Gson maps by field name here, so these names must
     * match the keys inside that JSON text, and any key that is missing leaves its field null.
     */
    public static class ChatInfoContent implements Serializable {
        private String expand_data;
        private String title;
        private String content;
        private String msg_type;
        private String msg_file_path;
        private String msg_kind;

        public String getExpand_data() {
            return expand_data;
        }

        public void setExpand_data(String expand_data) {
            this.expand_data = expand_data;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getMsg_type() {
            return msg_type;
        }

        public void setMsg_type(String msg_type) {
            this.msg_type = msg_type;
        }

        public String getMsg_file_path() {
            return msg_file_path;
        }

        public void setMsg_file_path(String msg_file_path) {
            this.msg_file_path = msg_file_path;
        }

        public String getMsg_kind() {
            return msg_kind;
        }

        public void setMsg_kind(String msg_kind) {
            this.msg_kind = msg_kind;
        }
    }
}
