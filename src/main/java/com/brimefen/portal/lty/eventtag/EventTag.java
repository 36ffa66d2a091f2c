package com.brimefen.portal.lty.eventtag;

/**
 * app内各模块通信事件的参数
 */
public class EventTag {
    /*实体被关注或取消关注*/
    public static final String TAG_ADD_OR_CANCEL_ATTENTION = "tag_add_or_cancel_attention";

    /*跳转到首页*/
    public static final String TAG_TO_HOME = "tag_to_home";

    /*跳转到首页消息的位置*/
    public static final String TAG_TO_MESSAGE = "tag_to_message";

    /*跳转到首页上报的位置*/
    public static final String TAG_TO_PUBLISH = "tag_to_publish";

    /*选择区域后通知app的其他模块更改areacode*/
    public static final String TAG_AREA_SELECT = "tag_area_select";

    /*重置登陆信息*/
    public static final String TAG_LOGIN = "tag_login";

    /*需要重新请求该用户用户关注的业务信息功能*/
    public static final String TAG_COLLECTION_CHANGED = "tag_collection_changed";

    /*需要重新请求该用户有权限功能*/
    public static final String TAG_GET_APPS_FROM_NET = "tag_get_apps_from_net";

    /*需要重新从数据库获取app功能*/
    public static final String TAG_GET_APPS_FROM_DB = "tag_get_apps_from_db";

    /*切换了新用户*/
    public static final String TAG_USER_CHANGED = "tag_user_changed";

    /*切换了新区域*/
    public static final String TAG_AREA_CHANGED = "tag_area_changed";

    /*未读消息点击查看*/
    public static final String TAG_MSG_READ = "tag_msg_read";
}
