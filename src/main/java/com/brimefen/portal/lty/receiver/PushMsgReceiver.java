package com.brimefen.portal.lty.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.brimefen.portal.lty.service.HandlerMsgService;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.PushUtils;
import com.brimefen.portal.lty.util.UserInfoUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 *              推送消息接收器
 */
public class PushMsgReceiver extends PushMessageReceiver {
    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这些请求完成后才能完成这次绑定。
     *
     * @param context
     * @param errorCode 错误码。0表示绑定成功；非0表示失败。
     * @param appid
     *            应用的appId
     * @param userId
     *            绑定后对应的userId
     * @param channelId
     *            绑定后对应的channelId
     * @param requestId
     *            此次绑定请求的请求id，原样返回
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // The pair is logged as received, before any check on errorCode, so a failed bind still
        // shows up here.
        KJLoger.debug("onBind:"+userId+"|"+channelId);

        // Both values are read before deciding, because a save is needed if either one is missing
        // locally.
        String localUserId = PushUtils.getBindValue("userId", context);
        String localChannelId = PushUtils.getBindValue("channelId", context);
        //本地未保存userId或channelId时才需要保存
        boolean isNeedSave = TextUtils.isEmpty(localUserId) || TextUtils.isEmpty(localChannelId);
        // A pair already stored is never overwritten, so a later bind that returns a different
        // userId or channelId leaves the old values in place.
        if (errorCode == 0 && isNeedSave && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(channelId)) {
            //保存userId与channelId
            PushUtils.saveBind(userId, channelId, context);
        }
    }

    /**
     * 接收透传消息,透传消息纯粹的只是一条消息，用户很可能会屏蔽该消息，因些使用范围相对要窄一些，一般为程序内提示
     * 透传消息的可开发性比较高，开发者完全可以根据后台返回的JSON数据，作出不同的反应，
     *
     * @param context
     *            接收推送消息到来的上下文
     * @param message
     *            消息的内容 {"msg_id":""}
     * @param customContentString
     *            自定义消息参数
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        // A ticket marks a logged-in user; when it is empty the user state is reloaded once and
        // the ticket is read again before giving up.
        String ticket = UserInfoUtil.getInstance().getTicket();
        if(TextUtils.isEmpty(ticket)){
            UIHelper.initUserState();
            ticket = UserInfoUtil.getInstance().getTicket();
        }

        KJLoger.debug("ticket:"+ticket);
        //校验用户是否登录
        if(TextUtils.isEmpty(ticket)) return;

        // Messages are dropped silently when the user has turned off notifications, even if the
        // user is logged in.
        boolean isNotification = UIHelper.isNotificationAccept(context);
        //判断是否允许消息推送
        if(!isNotification) return;

        KJLoger.debug("onMessage:"+message);

        // msgId stays null when the message is not JSON or has no "msg_id", since getString throws
        // and the catch only logs.
        String msgId = null;
        try {
            JSONObject messageJson = new JSONObject(message);
            msgId = messageJson.getString("msg_id");
        }catch (Exception e){
            KJLoger.debug("message format error");
        }
        // Only a non-empty msg_id starts the service, so a message with an empty id is ignored.
        if(!TextUtils.isEmpty(msgId)){
            //手动调用
            HandlerMsgService.startService(context,msgId);
        }
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        // The custom content is parsed and "mykey" is read, but the value is not used, so a click
        // has no effect beyond a possible stack trace for bad JSON.
        if (customContentString != null & !TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> successTags, List<String> failTags, String requestId) {
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // 解绑定成功，设置未绑定flag，
        if (errorCode == 0) {
            // The bound flag is cleared only on a successful unbind; the stored userId and
            // channelId are left as they are.
            PushUtils.setBind(context,false);
        }
    }
}
