/*
 * Turns a pushed message id into a system notification. startService wraps the id in an Intent.
 * onStartCommand takes the topmost Activity from AppManager as context, or the service itself if
 * there is none, and calls handleMsg. handleMsg fetches the message through HttpApi.msgContentQry,
 * decodes the first entry of the returned list and passes it to showMsgNotification. That method
 * maps the message type to a target Activity Intent and posts a notification. The two static
 * counters are shared by every call and give each notification and PendingIntent a fresh number.
 */
package com.brimefen.portal.lty.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brimefen.portal.lty.AppManager;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.MsgListResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AuthMainActivity;
import com.brimefen.portal.lty.ui.activity.BuyInfoActivity;
import com.brimefen.portal.lty.ui.activity.ChatActivity;
import com.brimefen.portal.lty.ui.activity.IndentDetailActivity;
import com.brimefen.portal.lty.ui.activity.MsgInfoActivity;
import com.brimefen.portal.lty.ui.activity.SaleInfoActivity;
import com.brimefen.portal.lty.util.UserInfoUtil;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 消息处理服务
 */
public class HandlerMsgService extends Service {

    /**
     * Intent extra key that startService writes the message id under and that onStartCommand reads
     * back.
     */
    public static final String KEY_MSG_ID = "key_msg_id"; // 消息id
    /**
     * Pre-incremented before each notify, so ids start at 1 and each notification gets its own
     * slot instead of replacing the previous one; being static, the count lasts for the life of
     * the process.
     */
    private static int notificationId = 0; // 通知id
    /**
     * Pre-incremented for each PendingIntent; a distinct request code keeps FLAG_UPDATE_CURRENT
     * from overwriting the extras of an earlier notification whose Intent would otherwise match.
     */
    private static int requestCode = 0; // 请求码

    public HandlerMsgService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null so the service cannot be bound; work arrives only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent, as delivered on a sticky restart, or an empty id returns
        // START_NOT_STICKY, so nothing is redelivered; otherwise the message is handled and the
        // service asks to be kept sticky.
        if (intent != null) {
            final String msgId = intent.getStringExtra(KEY_MSG_ID);
            if (!TextUtils.isEmpty(msgId)) {
                // The topmost Activity is preferred so the target Intent can be started without a
                // new task; any exception from AppManager is printed and the service is used
                // instead.
                Context context = null;
                try {
                    context = AppManager.getAppManager().currentActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With the service as context, showMsgNotification adds FLAG_ACTIVITY_NEW_TASK to
                // the target Intent.
                if (context == null)
                    context = this;
                KJLoger.debug("msgId:" + msgId);
                KJLoger.debug("context:" + context.getClass().getName());

                handleMsg(context, msgId); // 处理消息
                return START_STICKY; // 如果服务进程在运行时被杀死，系统会将服务状态转为开始状态，不保留最后传入的Intent对象。之后系统会尝试重新创建服务
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * 开启服务
     *
     * @param context
     * @param msgId
     */
    public static void startService(Context context, String msgId) {
        // A null or empty id is ignored, so a start request sent from here always carries a
        // non-empty id.
        if (!TextUtils.isEmpty(msgId)) {
            Intent service = new Intent(context, HandlerMsgService.class);
            service.putExtra(KEY_MSG_ID, msgId);
            context.startService(service);
        }
    }

    /**
     * 处理消息
     *
     * @param context
     * @param msgId
     */
    public static void handleMsg(final Context context, String msgId) {
        // If the stored ticket is empty, UIHelper.initUserState is called and the value is read
        // once more; if it is still empty the request is skipped and only a debug line is logged.
        String ticket = UserInfoUtil.getInstance().getTicket();
        if (TextUtils.isEmpty(ticket)) {
            UIHelper.initUserState();
            ticket = UserInfoUtil.getInstance().getTicket();
        }
        if (TextUtils.isEmpty(ticket)) {
            KJLoger.debug("user's ticket error");
            return;
        }
        // The request is asynchronous and only onSuccess is overridden here, so a failed request
        // produces no notification from this code.
        HttpApi.msgContentQry(context, ticket, msgId, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The response must parse and carry a non-empty code; any code other than 0000
                // logs the server message, or a fallback text when it is empty, and stops.
                BaseResp resp = BaseResp.analyzeData(t);
                if (resp != null && !TextUtils.isEmpty(resp.getCode())) {
                    if (!resp.getCode().equals("0000")) {
                        KJLoger.debug(TextUtils.isEmpty(resp.getMsg()) ? "消息获取失败" : resp.getMsg());
                    } else {
                        if (resp.getData() != null) {
                            List<MsgListResp> list = null;
                            try {
                                // The data payload is decoded as a list of MsgListResp; a parse
                                // error is printed and leaves list null, which skips the
                                // notification. Only index 0 is used, so a three-item array still
                                // yields one notification.
                                Type listType = new TypeToken<List<MsgListResp>>() {
                                }.getType();
                                list = new Gson().fromJson(resp.getData(), listType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (list != null && !list.isEmpty()) {
                                MsgListResp msgListResp = list.get(0); // 获取到的首条消息
                                showMsgNotification(context, msgListResp);
                            }
                        }
                    }
                } else {
                    KJLoger.debug("数据解析失败");
                }
            }

        });
    }

    /**
     * 展示消息通知
     *
     * @param context
     * @param msgListResp
     */
    private static void showMsgNotification(final Context context, MsgListResp msgListResp) {
        // A message without an id is dropped before its content is parsed.
        String msgId = msgListResp.getMsg_id(); // 消息ID
        if (TextUtils.isEmpty(msgId))
            return;
        String msg = msgListResp.getMsg_content();
        try {
            // msg_content is itself a JSON string and is parsed a second time into MsgConent; any
            // exception from here down, whether from bad JSON or from building the notification,
            // is caught and logged as msg content error.
            MsgListResp.MsgConent msgConent = new Gson().fromJson(msg, MsgListResp.MsgConent.class);
            if (msgConent != null) {
                String msgType = msgConent.getMsg_type(); // 消息类型
                String objID = msgConent.getObj_id(); // 对象ID
                // Stays null for APP_RUN and unmatched types, and no notification is posted for
                // them; the two CROPS branches instead return early when obj_id is empty.
                Intent intent = null;

                // Each type is matched as constant.equals(msgType), so a null msg_type falls
                // through to the final branch without throwing.
                if ("APP_RUN".equals(msgType)) {
                    // 此类消息不发通知
                } else if ("NONE".equals(msgType)) {
                    // 不附带业务信息
                    intent = new Intent(context, MsgInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The whole MsgListResp is passed as an extra, so its class must be
                    // Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("key_msg_info", msgListResp);
                } else if ("OPEN_ORDER_BUY".equals(msgType)) {
                    // 需求订单详情
                    intent = new Intent(context, IndentDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("order_id", objID);
                    // The branch below builds the same Intent for OPEN_ORDER_SALE and differs only
                    // in this key_msg_type value.
                    intent.putExtra("key_msg_type", msgType);
                    intent.putExtra("is_from_notifycation", true);
                } else if ("OPEN_ORDER_SALE".equals(msgType)) {
                    // 供应订单详情
                    intent = new Intent(context, IndentDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("order_id", objID);
                    intent.putExtra("key_msg_type", msgType);
                    intent.putExtra("is_from_notifycation", true);
                } else if ("OPEN_BUY_CROPS".equals(msgType)) {
                    // 跳转到求购信息详情
                    String objId = msgConent.getObj_id();
                    // Unlike the order branches, an empty obj_id here aborts with no notification.
                    if (TextUtils.isEmpty(objId))
                        return;
                    intent = new Intent(context, BuyInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("info_id", objId);
                } else if ("OPEN_SALE_CROPS".equals(msgType)) {
                    // 跳转到供应信息详情
                    String objId = msgConent.getObj_id();
                    if (TextUtils.isEmpty(objId))
                        return;
                    intent = new Intent(context, SaleInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("info_id", objId);
                } else if ("OPEN_AUT".equals(msgType)) {
                    // 跳转到认证页面
                    intent = new Intent(context, AuthMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if ("QX_MSG".equals(msgType)) {
                    // 跳转到气象咨讯详情
                    intent = UIHelper.qXMessageIntent(context, msg);
                } else if ("MSG_CHAT".equals(msgType)) {
                    // 跳转到聊天页面
                    intent = new Intent(context, ChatActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The chat name goes through UIHelper.getResult before it is passed to
                    // ChatActivity.
                    intent.putExtra("key_chat_userid", msgConent.getChat_id());
                    intent.putExtra("key_chat_username"
                            , UIHelper.getResult(msgConent.getChat_name()));
                } else {
                    KJLoger.debug("no match msg type");
                }
                if (intent != null) {
                    if (context instanceof HandlerMsgService) // 服务中启动Activity 需添加此参数
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(NOTIFICATION_SERVICE);
                    // The application context is used for the PendingIntent, and a new request
                    // code is used each time, so taps on older notifications keep their own
                    // extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext()
                            , ++requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Title and text come from the decoded content; auto-cancel removes the
                    // notification on tap, and DEFAULT_ALL turns on sound, vibration and lights.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                            .setContentTitle(msgConent.getTitle()).setContentText(msgConent.getContent())
                            .setSmallIcon(R.drawable.ic_launcher).setTicker("你有新消息啦").setWhen(System.currentTimeMillis())
                            .setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL) // 需要权限(android.permission.VIBRATE)
                            .setContentIntent(pendingIntent);
                    // A fresh id each time, so the third notification posted in this process uses
                    // id 3 and earlier ones stay visible.
                    notificationManager.notify(++notificationId, builder.build());
                }
            }
        } catch (Exception e) {
            KJLoger.debug("msg content error");
        }
    }

    /**
     * 弹出消息对话框
     *
     * @param context
     * @param title
     * @param content
     * @param intent
     */
    private static void showMsgDialog(final Context context, String title, String content, final Intent intent) {
        // Builds a full-width overlay at the top of the screen. TYPE_SYSTEM_ALERT needs the system
        // overlay permission, so addView can fail without it.
        final WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(); // 屏幕参数
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 确保没有焦点
        windowParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH; // 点击区外的视图
        windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // 定义其它屏幕参数 
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.windowAnimations = R.style.popupAnimation;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupWindowView = inflater.inflate(R.layout.message_dialog, null);
        Button confirmButton = (Button) popupWindowView.findViewById(R.id.confirmButton);
        Button cancleButton = (Button) popupWindowView.findViewById(R.id.cancleButton);
        TextView titleTV = (TextView) popupWindowView.findViewById(R.id.tv_title);
        TextView contentTV = (TextView) popupWindowView.findViewById(R.id.tv_content);

        mWindowManager.addView(popupWindowView, windowParams);
        titleTV.setText(title);
        contentTV.setText(content);
        popupWindowView.setTag(false); // 标记是否移除

        // 监听事件
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag makes removal happen once, so a click after the view is already gone
                // does not call removeView again.
                boolean isRemove = (boolean) popupWindowView.getTag();
                if (!isRemove) {
                    popupWindowView.setTag(true);
                    mWindowManager.removeView(popupWindowView);
                }
                // The target Activity is started on every confirm click, whether or not the view
                // had already been removed.
                context.startActivity(intent); // 启动目标应用
            }

        });
        // Cancel only dismisses the overlay and starts nothing.
        cancleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isRemove = (boolean) popupWindowView.getTag();
                if (!isRemove) {
                    popupWindowView.setTag(true);
                    mWindowManager.removeView(popupWindowView);
                }
            }

        });
    }

    /**
     * 判断应用是否在前台运行
     *
     * @param context
     * @return
     */
    public static boolean isOnForeground(Context context) {
        // Scans running processes for one whose name equals the package name exactly and whose
        // importance is foreground. A null list gives false, and so does a process named like
        // package:remote.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

}
