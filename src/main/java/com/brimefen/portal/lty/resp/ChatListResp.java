/*
 * Row of a chat list: the sender's id and name, a time, a message count as text, and chat_content,
 * which holds JSON text. getChatContent turns that text into a ChatConcent with Gson on first use
 * and caches the result in chatContent, so later calls return the same object.
 */
package com.brimefen.portal.lty.resp;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brimefen.portal.lty.base.BaseModel;

import java.io.Serializable;

public class ChatListResp extends BaseModel {
    private String chat_content;
    private String chat_user_id;
    private String chat_user_name;
    private String chat_time;
    private String msg_count;

    /**
     * Cache for the parsed chat_content; null means either not parsed yet or the last parse
     * failed.
     */
    private ChatConcent chatContent;

    public String getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(String msg_count) {
        this.msg_count = msg_count;
    }

    // parsed lazily from the chat_content JSON and cached
    public ChatConcent getChatContent() {
        // The cache is checked first and is not cleared by setChat_content. Once it is filled, the
        // returned object keeps the old parse even if the raw string is replaced.
        if (chatContent != null) {
            return chatContent;
        } else if (chat_content == null) {
            return null;
        } else {
            // A JsonSyntaxException is only printed, so chatContent stays null and null is
            // returned. Because nothing was cached, the next call parses again, and a new Gson
            // instance is built for each attempt.
            try {
                chatContent = new Gson().fromJson(chat_content, ChatConcent.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return chatContent;
        }
    }

    public String getChat_content() {
        return chat_content;
    }

    public void setChat_content(String chat_content) {
        this.chat_content = chat_content;
    }

    public String getChat_user_id() {
        return chat_user_id;
    }

    public void setChat_user_id(String chat_user_id) {
        this.chat_user_id = chat_user_id;
    }

    public String getChat_user_name() {
        return chat_user_name;
    }

    public void setChat_user_name(String chat_user_name) {
        this.chat_user_name = chat_user_name;
    }

    public String getChat_time() {
        return chat_time;
    }

    public void setChat_time(String chat_time) {
        this.chat_time = chat_time;
    }

    /**
     * Target type for the chat_content JSON. With a plain new Gson(), each key fills the field of
     * exactly the same name, so the key msg_type fills msg_type.
     */
    public class ChatConcent implements Serializable {
        private String title;
        private String app_id;
        private String content;
        private String msg_type;
        private String app_name;
        private String action_page;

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

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getAction_page() {
            return action_page;
        }

        public void setAction_page(String action_page) {
            this.action_page = action_page;
        }

        public String getMsg_type() {
            return msg_type;
        }

        public void setMsg_type(String msg_type) {
            this.msg_type = msg_type;
        }
    }
}
