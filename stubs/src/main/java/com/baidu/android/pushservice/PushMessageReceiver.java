/* Stand-in for Baidu Push's com.baidu.android.pushservice.PushMessageReceiver: dispatches the push broadcasts (PushConstants) to the callbacks. */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);

    @Override
    public void onReceive(Context c, Intent i) {
        String action = i.getAction(), custom = i.getStringExtra(PushConstants.EXTRA_EXTRA);
        String title = i.getStringExtra(PushConstants.EXTRA_NOTIFICATION_TITLE), text = i.getStringExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT);
        if (PushConstants.ACTION_MESSAGE.equals(action)) {
            onMessage(c, i.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING), custom);
        } else if (PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(c, title, text, custom);
        } else if (PushConstants.ACTION_RECEIVER_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(c, title, text, custom);
        } else if (PushConstants.ACTION_RECEIVE.equals(action)) {
            String method = i.getStringExtra(PushConstants.EXTRA_METHOD), req = i.getStringExtra(PushConstants.EXTRA_REQUEST_ID);
            int error = i.getIntExtra(PushConstants.EXTRA_ERROR_CODE, 0);
            List<String> tags = i.getStringArrayListExtra(PushConstants.EXTRA_TAGS), failed = i.getStringArrayListExtra(PushConstants.EXTRA_FAIL_TAGS);
            if (PushConstants.METHOD_BIND.equals(method)) {
                onBind(c, error, i.getStringExtra(PushConstants.EXTRA_APP_ID), i.getStringExtra(PushConstants.EXTRA_USER_ID),
                        i.getStringExtra(PushConstants.EXTRA_CHANNEL_ID), req);
            } else if (PushConstants.METHOD_UNBIND.equals(method)) {
                onUnbind(c, error, req);
            } else if (PushConstants.METHOD_SET_TAGS.equals(method)) {
                onSetTags(c, error, tags, failed, req);
            } else if (PushConstants.METHOD_DEL_TAGS.equals(method)) {
                onDelTags(c, error, tags, failed, req);
            } else if (PushConstants.METHOD_LIST_TAGS.equals(method)) {
                onListTags(c, error, tags, req);
            }
        }
    }
}
