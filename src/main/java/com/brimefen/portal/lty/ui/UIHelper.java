/*
 * Gathers the static helpers that screens share: starting activities with or without finishing the
 * caller, requiring login before a chat, restoring and performing login, reporting messages as
 * read, storing the notification preference, and formatting values for display with placeholders
 * and units. The network helpers use HttpApi callbacks and announce their results on the default
 * EventBus under string tags, so subscribers to tag_login or tag_msg_read can react. The class
 * holds no state of its own; user state lives in the UserInfoUtil singleton.
 */
package com.brimefen.portal.lty.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.resp.MsgListResp;
import com.brimefen.portal.lty.ui.activity.ChatActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.ViewLocationActivity;
import com.brimefen.portal.lty.ui.activity.WeatherActivity;
import com.brimefen.portal.lty.ui.fragment.MsgFragment;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.simple.eventbus.EventBus;

import java.util.Calendar;
import java.util.Locale;

/**
 * 界面跳转、登录与显示格式的公共方法
 */
public class UIHelper {

    /**
     * 空值的占位显示，同 MsgFragmentDelegate.getResult
     */
    private static final String EMPTY = "-- --";

    /**
     * For each completed login request, login calls exactly one of these methods.
     */
    public interface OnLoginStateListener {
        void onSuccess();

        void onFail();
    }

    /*------------------------------ 界面跳转 ------------------------------*/

    public static void showActivity(Context context, Class<?> cls) {
        // Starts cls with no extras.
        showActivity(context, new Intent(context, cls));
    }

    /**
     * A null cls shows the under-construction toast and starts nothing. Null extras start the
     * activity without extras.
     */
    public static void showActivity(Context context, Class<?> cls, Bundle extras) {
        // OpenNativePlugin passes null for a page code it does not know.
        if (cls == null) {
            isBuilding();
            return;
        }
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        showActivity(context, intent);
    }

    public static void showActivity(Context context, Intent intent) {
        // A caller that passes a non-Activity context must put FLAG_ACTIVITY_NEW_TASK on the
        // intent itself.
        context.startActivity(intent);
    }

    /**
     * 跳转并结束当前界面
     */
    public static void skipActivity(Activity activity, Class<?> cls) {
        skipActivity(activity, new Intent(activity, cls));
    }

    public static void skipActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // finish runs after startActivity, so the caller leaves the back stack and pressing back
        // in the new screen does not return here.
        activity.finish();
    }

    public static void startActivityForLoginResult(BaseActivity activity, int requestCode) {
        activity.startActivityForLoginResult(requestCode);
    }

    /**
     * 未登录先登录（结果以 requestCode 返回），已登录直接进入私信
     */
    public static void openChatCheckLoginIfNeed(BaseActivity activity, String userId, String userName, int requestCode) {
        // When the user is not logged in, this method does not open the chat later; the caller
        // must open it when the login result arrives under requestCode.
        if (!UserInfoUtil.getInstance().getLoginState()) {
            activity.startActivityForLoginResult(requestCode);
            return;
        }
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(MsgFragment.KEY_CHAT_USERID, userId);
        intent.putExtra(MsgFragment.KEY_CHAT_USERNAME, userName);
        activity.startActivity(intent);
    }

    /**
     * 在地图上查看位置
     */
    public static void openCurrentLocation(Activity activity, String longitude, String latitude) {
        Intent intent = new Intent(activity, ViewLocationActivity.class);
        intent.putExtra(ViewLocationActivity.KEY_LONGITUDE, longitude);
        intent.putExtra(ViewLocationActivity.KEY_LATITUDE, latitude);
        activity.startActivity(intent);
    }

    /**
     * 从通知或消息打开的界面返回时，下面没有主页则先打开主页，返回 true 由调用方结束自己
     */
    public static boolean skipToMainForMsg(Activity activity) {
        // isTaskRoot is true when nothing lies beneath this activity, as when it was opened from a
        // notification. In that case MainActivity is started so that leaving this screen lands on
        // the home page.
        if (!activity.isTaskRoot()) {
            return false;
        }
        activity.startActivity(new Intent(activity, MainActivity.class));
        return true;
    }

    /**
     * 气象资讯消息打开天气界面；内容无法解析时返回 null
     */
    public static Intent qXMessageIntent(Context context, String msgContent) {
        // The content is parsed only to check that it is valid; none of its fields are put into
        // the intent.
        MsgListResp.MsgConent conent = BaseResp.analyzeData(msgContent, MsgListResp.MsgConent.class);
        if (conent == null) {
            return null;
        }
        Intent intent = new Intent(context, WeatherActivity.class);
        // CLEAR_TOP reuses a WeatherActivity already in the task, removing the screens above it
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static void isBuilding() {
        ToastUtil.showToast(R.string.is_building);
    }

    public static void showError(String strMsg, String failText) {
        KJLoger.debug(failText + ":" + strMsg);
        // The server's text is shown only when it is the no-network message; any other error shows
        // failText, while the log keeps both.
        ToastUtil.showToast(HttpApi.NO_NETWORK_CONNECTION.equals(strMsg) ? strMsg : failText);
    }

    /*------------------------------ 用户状态 ------------------------------*/

    /**
     * 冷启动时从本地恢复上次登录（三天内有效）
     */
    public static void initUserState() {
        UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
        String userId = userInfoUtil.getLastUserId();
        // Without a saved user id the app simply stays logged out.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        LoginResp resp = userInfoUtil.getLastUserLoginResp(userId);
        // A null saved response leaves the current user state unchanged.
        if (resp != null) {
            userInfoUtil.setLoginResp(resp);
        }
    }

    /**
     * 无界面登录，保存状态同 LoginDelegate.login
     */
    public static void login(Activity activity, String phone, final String pwd, final OnLoginStateListener listener) {
        HttpApi.login(activity, phone, pwd, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BaseResp baseResp = BaseResp.analyzeResp(t, "登录", "AT00");
                // A null result from analyzeResp and an empty data field both count as a failed
                // login.
                LoginResp resp = baseResp == null || TextUtils.isEmpty(baseResp.getData()) ? null
                        : BaseResp.analyzeData(baseResp.getData(), LoginResp.class);
                if (resp == null) {
                    listener.onFail();
                    return;
                }
                UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
                // The response and the password are stored before the login flag is raised and the
                // event is broadcast, so subscribers always see complete user info.
                userInfoUtil.setLoginResp(resp);
                userInfoUtil.setPassword(pwd);
                userInfoUtil.setLoginState(true);
                // Subscribers under tag_login receive true, and listener.onSuccess runs only after
                // that broadcast.
                EventBus.getDefault().post(Boolean.valueOf(true), "tag_login");
                listener.onSuccess();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The error toast appears before the listener is told, so callers do not need to
                // show their own error.
                showError(strMsg, "登录失败");
                listener.onFail();
            }
        });
    }

    /**
     * 上报消息已读，成功后通知消息分类减少未读数
     */
    public static void handlerMsg2Read(Context context, String ticket, String msgId, final String msgSortId) {
        HttpApi.msgRead(context, ticket, msgId, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BaseResp resp = BaseResp.analyzeData(t);
                // Only a parsed response with CODE_SUCCESS is broadcast. Other codes are ignored,
                // and HTTP failures are not handled here, so unread counts stay as they were.
                if (resp != null && BaseResp.CODE_SUCCESS.equals(resp.getCode())) {
                    // The event carries the id of the message category, so the matching category
                    // can lower its unread count.
                    EventBus.getDefault().post(msgSortId, "tag_msg_read");
                }
            }
        });
    }

    public static boolean isNotificationAccept(Context context) {
        // When the preference has never been written this returns true, so notifications count as
        // accepted until the user turns them off.
        return PreferenceHelper.readBoolean(context, "lty.pref", "key_notification_accept", true);
    }

    public static void setNotificationAccept(Context context, boolean accept) {
        PreferenceHelper.write(context, "lty.pref", "key_notification_accept", accept);
    }

    /*------------------------------ 显示格式 ------------------------------*/

    public static String getResult(String result) {
        return getResult(result, EMPTY);
    }

    public static String getResult(String result, String def) {
        // TextUtils.isEmpty treats null and "" alike. Text made only of spaces counts as a real
        // value and is shown unchanged.
        return TextUtils.isEmpty(result) ? def : result;
    }

    public static String getResult(String result, String def, String suffix) {
        return getResult(result, def, "", suffix);
    }

    public static String getResult(String result, String def, String prefix, String suffix) {
        // The prefix and suffix are added only to real values. For example, ("12", EMPTY, "", "斤")
        // gives "12斤", while null gives "-- --" with no unit.
        return TextUtils.isEmpty(result) ? def : prefix + result + suffix;
    }

    /**
     * 用户名称，为空时显示占位符
     */
    public static String getResultForName(String name) {
        return getResult(name);
    }

    public static String dealWithNum(String num) {
        // For example, "300" becomes "300斤", and an empty count becomes the placeholder.
        return dealWithNum(num, EMPTY, "斤");
    }

    public static String dealWithNum(String num, String def, String unit) {
        return getResult(num, def, unit);
    }

    public static String dealWithPrice(String price) {
        // For example, "2.5" becomes "2.5元/斤".
        return getResult(price, EMPTY, "元/斤");
    }

    /**
     * 评分取半星，同 MyAttentionDelegate.countRate
     */
    public static float countRate(float rate) {
        // Any fractional part becomes exactly half a star. For example, 3.2 and 3.9 both give 3.5,
        // while 4.0 stays 4.0.
        int count = (int) Math.floor(rate);
        return rate > count ? count + 0.5f : rate;
    }

    /**
     * 11位大陆手机号
     */
    public static boolean isPhone(String phone) {
        // This needs exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
        // matches tests the whole string, so spaces or a country prefix make it fail.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * "yyyyMM[dd]" 转 "yyyy年MM月[dd日]"，同 BuyInfoDelegate.bindData
     */
    public static String str2AddYearMonthDayStr(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        // Only lengths 6 and 8 are reformatted, and the digits are not checked. For example,
        // "123456" gives "1234年56月", and text of any other length is returned unchanged.
        if (date.length() == 6) {
            return date.substring(0, 4) + "年" + date.substring(4) + "月";
        } else if (date.length() == 8) {
            return date.substring(0, 4) + "年" + date.substring(4, 6) + "月" + date.substring(6) + "日";
        }
        return date;
    }

    /**
     * "yyyy年MM月[dd日]" 转 "yyyyMM[dd]"
     */
    public static String str2RemoveYearMonthDayStr(String date) {
        // This removes every 年, 月 and 日, so it reverses str2AddYearMonthDayStr for the 6- and
        // 8-character forms.
        return TextUtils.isEmpty(date) ? "" : date.replaceAll("[年月日]", "");
    }

    /**
     * 选择年月，以 "yyyy年MM月" 写入 textView
     */
    public static void inputYearMonth2(Activity activity, final TextView textView) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        final NumberPicker npYear = new NumberPicker(activity);
        // The picker offers only the five years on each side of the current year.
        npYear.setMinValue(year - 5);
        npYear.setMaxValue(year + 5);
        npYear.setValue(year);
        final NumberPicker npMonth = new NumberPicker(activity);
        npMonth.setMinValue(1);
        npMonth.setMaxValue(12);
        npMonth.setValue(now.get(Calendar.MONTH) + 1);
        // Starts from the month already shown, if any.
        String shown = str2RemoveYearMonthDayStr(textView.getText().toString().trim());
        // The text is used only when it is 6 or 8 digits after stripping 年月日, and any day part is
        // ignored.
        if (shown.matches("\\d{6}(\\d{2})?")) {
            npYear.setValue(Integer.parseInt(shown.substring(0, 4)));
            npMonth.setValue(Integer.parseInt(shown.substring(4, 6)));
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.addView(npYear);
        layout.addView(newLabel(activity, "年"));
        layout.addView(npMonth);
        layout.addView(newLabel(activity, "月"));

        new AlertDialog.Builder(activity)
                .setTitle("请选择年月")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fixed locale keeps the digits ASCII and zero-padded. For example,
                        // year 1234 with month 5 gives "1234年05月".
                        textView.setText(String.format(Locale.CHINA, "%04d年%02d月", npYear.getValue(), npMonth.getValue()));
                    }
                })
                .show();
    }

    private static TextView newLabel(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        // The padding is in raw pixels, not dp. The right padding separates each label from the
        // picker that follows it.
        tv.setPadding(8, 0, 24, 0);
        return tv;
    }
}
