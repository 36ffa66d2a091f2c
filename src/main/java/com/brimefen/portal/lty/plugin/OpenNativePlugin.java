/*
 * Web-bridge plugin whose open action launches a native activity picked by page code from the
 * static NativeConfig map, passing extras in a Bundle. For code 002 it also parses a JSON string
 * argument and passes its id and name to the chat screen.
 */
package com.brimefen.portal.lty.plugin;

import android.os.Bundle;

import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AgricultureAskQuestionActivity;
import com.brimefen.portal.lty.ui.activity.ChatActivity;
import com.zenronix.nj.NJCallback;
import com.zenronix.nj.NJPlugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview跳转，常用打开原生页面
 */

public class OpenNativePlugin extends NJPlugin {
    private static final String TAG = OpenNativePlugin.class.getSimpleName();
    private static final boolean DBG = true;
    private static final String ACTION_OPEN_NATIVE_PAGE = "open";

    @Override
    public void execute(String action, JSONArray args, NJCallback callback) throws JSONException {
        switch (action) {
            case ACTION_OPEN_NATIVE_PAGE:
                try {
                    // A missing page code, or for 002 a missing or malformed second argument or a
                    // missing id or name key, throws JSONException, which is caught below and
                    // returned as an error.
                    String pageCode = args.getString(0);
                    Bundle bundle = new Bundle();
                    // 002是聊天界面
                    if ("002".equals(pageCode)) {
                        String paramJS = args.getString(1);
                        JSONObject paramJO = new JSONObject(paramJS);
                        bundle.putString("key_chat_userid", paramJO.getString("id"));
                        bundle.putString("key_chat_username", paramJO.getString("name"));
                    }
                    // A code that is not in nativeMap passes null as the class, and success is
                    // reported right after this call returns.
                    UIHelper.showActivity(mActivity, NativeConfig.nativeMap.get(pageCode), bundle);
                    callback.success("启动成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.error("获取参数错误,错误信息：" + e.getMessage());
                }
                break;

            default:
                callback.error("Action not found.");
                break;
        }
    }

    static class NativeConfig {
        /**
         * Static page-code table, filled once when NativeConfig loads: 001 and 002 each map to one
         * activity class.
         */
        public static Map<String, Class> nativeMap = new HashMap<>();

        static {
            nativeMap.put("001", AgricultureAskQuestionActivity.class);
            nativeMap.put("002", ChatActivity.class);
        }
    }


}
