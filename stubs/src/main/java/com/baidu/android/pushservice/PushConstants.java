/* Stand-in for Baidu Push's com.baidu.android.pushservice.PushConstants: the push broadcast actions (the manifest registers them) and their extras. */
package com.baidu.android.pushservice;

public final class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;

    /** A pass-through message: EXTRA_PUSH_MESSAGE_STRING, EXTRA_EXTRA. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    /** The answer to a request: EXTRA_METHOD, EXTRA_ERROR_CODE, EXTRA_REQUEST_ID and the method's own extras. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** A notification clicked or arrived: EXTRA_NOTIFICATION_TITLE, EXTRA_NOTIFICATION_CONTENT, EXTRA_EXTRA. */
    public static final String ACTION_RECEIVER_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
    public static final String ACTION_RECEIVER_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";

    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "method_bind";
    public static final String METHOD_UNBIND = "method_unbind";
    public static final String METHOD_SET_TAGS = "method_set_tags";
    public static final String METHOD_DEL_TAGS = "method_del_tags";
    public static final String METHOD_LIST_TAGS = "method_listtags";

    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    /** String array lists: tags set, or listed; tags that failed. */
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_FAIL_TAGS = "fail_tags";
    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String EXTRA_EXTRA = "extra_extra_custom_content";
    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";

    private PushConstants() {
    }
}
