/*
 * Takes toolbar commands from the web page by action name and applies them to the hosting
 * NavigationWebActivity. The two configuration actions take two JSON strings and choose between
 * hiding everything, showing one item or showing two. Each string is parsed with Gson into an item
 * before it is passed to the matching activity overload. The title, exit and home-page actions
 * call straight into the activity. Failures report through the callback, mostly via success with a
 * message; successful actions invoke no callback.
 */
package com.zenronix.jsplugin.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenronix.jsplugin.model.NavigationCenterItem;
import com.zenronix.jsplugin.model.NavigationRightItem;
import com.zenronix.jsplugin.ui.NavigationWebActivity;
import com.zenronix.nj.NJCallback;
import com.zenronix.nj.NJPlugin;

import org.json.JSONArray;
import org.json.JSONException;

public class ToobarPlugin extends NJPlugin {
    private static final String TAG = ToobarPlugin.class.getSimpleName();
    private static final boolean DBG = true;
    //设置顶部bar文本
    private static final String ACTION_SET_TITLE = "setTitle";
    //按钮行配置
    private static final String ACTION_ITEMBAR_CONFIG = "itembarConfig";
    //tab行配置
    private static final String ACTION_TABBAR_CONFIG = "tabbarConfig";
    //退出当前Activity
    private static final String ACTION_EXIT = "exit";
    //是否是首页
    private static final String ACTION_TO_HOME_PAGE = "toHomePage";

    @Override
    public void execute(String action, JSONArray args, final NJCallback callback) throws JSONException {
        NavigationWebActivity activity = (NavigationWebActivity) mActivity;
        switch (action) {
            case ACTION_ITEMBAR_CONFIG:
                String itemRightJS1 = null;
                String itemRightJS2 = null;
                NavigationRightItem itemRight1;
                NavigationRightItem itemRight2 = null;

                try {
                    // Both arguments are required even when the first is "null"; an array with
                    // fewer than two entries raises JSONException and ends here with "参数错误".
                    itemRightJS1 = args.getString(0);
                    itemRightJS2 = args.getString(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.success("参数错误");
                    break;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    callback.success("参数的格式错误");
                    break;
                }

                try {
                    // The literal string "null", in any letter case, selects the mode: first
                    // "null" hides both buttons (["null","x"] hides both and ignores "x"); second
                    // "null" shows one button; otherwise both are parsed and shown.
                    if (itemRightJS1 != null && "null".equalsIgnoreCase(itemRightJS1)) {
                        activity.setNavigationRightButton();
                    } else {
                        if (itemRightJS2 != null && "null".equalsIgnoreCase(itemRightJS2)) {
                            Gson gson = new Gson();
                            itemRight1 = gson.fromJson(itemRightJS1, NavigationRightItem.class);
                            activity.setNavigationRightButton(itemRight1);
                        } else {
                            Gson gson = new Gson();
                            itemRight1 = gson.fromJson(itemRightJS1, NavigationRightItem.class);
                            itemRight2 = gson.fromJson(itemRightJS2, NavigationRightItem.class);
                            activity.setNavigationRightButton(itemRight1, itemRight2);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    callback.success("参数的格式错误");
                }
                break;
            // Mirrors the item bar case but targets the tab row and parses NavigationCenterItem,
            // whose checked flag the activity applies to the tab.
            case ACTION_TABBAR_CONFIG:
                String itemCenterJS1 = null;
                String itemCenterJS2 = null;
                NavigationCenterItem itemCenter1 = null;
                NavigationCenterItem itemCenter2 = null;

                try {
                    itemCenterJS1 = args.getString(0);
                    itemCenterJS2 = args.getString(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.success("参数错误");
                    break;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    callback.success("参数的格式错误");
                    break;
                }

                try {
                    if (itemCenterJS1 != null && "null".equalsIgnoreCase(itemCenterJS1)) {
                        activity.setNavigationCenterButton();
                    } else {
                        if (itemCenterJS2 != null && "null".equalsIgnoreCase(itemCenterJS2)) {
                            Gson gson = new Gson();
                            itemCenter1 = gson.fromJson(itemCenterJS1, NavigationCenterItem.class);
                            activity.setNavigationCenterButton(itemCenter1);
                        } else {
                            Gson gson = new Gson();
                            itemCenter1 = gson.fromJson(itemCenterJS1, NavigationCenterItem.class);
                            itemCenter2 = gson.fromJson(itemCenterJS2, NavigationCenterItem.class);
                            activity.setNavigationCenterButton(itemCenter1, itemCenter2);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    callback.success("参数的格式错误");
                    break;
                }
                break;
            case ACTION_SET_TITLE:
                try {
                    // Any exception here, including a missing argument, is reported through
                    // callback.error, unlike the other actions.
                    String title = args.getString(0);
                    activity.setNavigationTitle(title);
                } catch (Exception e) {
                    callback.error("设置标题失败,错误信息:" + e.getMessage());
                }
                break;
            case ACTION_EXIT:
                // Closes the activity directly without consulting the home-page flag or WebView
                // history.
                activity.finish();
                break;
            case ACTION_TO_HOME_PAGE:
                boolean isHome = false;
                try {
                    // A missing or non-boolean first argument throws JSONException before the flag
                    // is changed.
                    isHome = args.getBoolean(0);
                    activity.isHomePage(isHome);
                    // Marking the page as home also clears WebView history, so the page cannot
                    // navigate back past this point.
                    if (isHome) {
                        activity.clearWebViw();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.success("参数的格式错误");
                    break;
                }
                break;
            // Unknown actions are ignored without any callback.
            default:
        }
    }
}
