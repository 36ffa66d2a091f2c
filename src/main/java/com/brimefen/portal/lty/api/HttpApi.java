/*
 * Sends the app's backend requests. Nearly every public method rejects a null callback and returns
 * early through noNetCallBack when checkNet finds no usable network. It then fills a LinkedHashMap
 * with a service_code, the common fields from setSameParams and its own fields, and posts the
 * flattened map through one shared KJHttp client. Many methods first call encodeParams, which adds
 * an MD5 check entry to the map and returns a Des3 string; an empty result stops the call with
 * onFailure(-1, "sign is null") and onFinish. Apart from the IllegalArgumentException for a null
 * callback, results and failures reach the caller only through the HttpCallBack. Fields meant to
 * be covered by the check must be put before encodeParams runs, because that call both reads and
 * extends the map.
 */
package com.brimefen.portal.lty.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.encode.Des3;
import com.brimefen.portal.lty.modle.LocationVO;
import com.brimefen.portal.lty.util.PushUtils;
import com.brimefen.portal.lty.util.UserInfoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.CipherUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class HttpApi {
    /**
     * Cached device identifier shared by every request that carries device_id. It is filled lazily
     * from SystemTool.getPhoneIMEI the first time setSameParams or commentSubmit finds it empty.
     * The lookup is repeated on later calls for as long as it keeps yielding an empty value.
     */
    private static String deviceId;
    /**
     * Cached SDK level as text, sent as os_version. It is filled once, the same way as deviceId,
     * and is shared by setSameParams and commentSubmit.
     */
    private static String sdkVersion;
    /**
     * Failure text that noNetCallBack hands to onFailure with code -1. The "sign is null" failure
     * uses the same code -1, so callers can tell the two apart only by comparing the message
     * against this constant.
     */
    public static final String NO_NETWORK_CONNECTION = "无网络连接";

    /**
     * Single KJHttp instance that every post in this class goes through. The HttpConfig set in the
     * static block below therefore applies to all of them, and getDefaultKJHttp hands out the same
     * object.
     */
    private static final KJHttp client = new KJHttp();

    private static final String CONTENT_TYPE = "application/json;charset=UTF-8";

    static {
        // Runs once at class initialisation, after the client field above has been created, so the
        // configuration is in place before any method here can post.
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;// 关闭缓存
        client.setConfig(config);
    }

    /**
     * Exposes the shared, already configured client so callers outside this class post with the
     * same settings. Every method here also reaches the client through this getter rather than
     * through the field.
     */
    public static KJHttp getDefaultKJHttp() {
        return client;
    }

    /**
     * Requests the business-parameter update with service code BUSI_PARAM_UPDATE from
     * m/sys/config. It sends the app's package name as app_id and the caller's
     * last_update_datetime as given, so a null value there is posted as an empty string.
     */
    public static void config(Context context,String last_update_datetime, HttpCallBack callBack) {
        // The callback is checked first because every later outcome, including offline and signing
        // failures, is reported through it. A null callback would otherwise surface as a
        // NullPointerException partway through.
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        // When offline, noNetCallBack has already delivered onFailure and onFinish, so returning
        // here keeps the callback from being driven a second time.
        if (noNetCallBack(context, callBack)) return;
        // A LinkedHashMap keeps insertion order, and Gson walks the map in that order inside
        // encodeParams. The JSON, and so its digest, therefore depend on the order of the puts
        // that follow.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "BUSI_PARAM_UPDATE");
        // Appends the six common fields right after service_code, so in this method they sit
        // between the service code and the request-specific fields.
        setSameParams(context, map);
        map.put("app_id", context.getPackageName());
        map.put("last_update_datetime",last_update_datetime);

        String sign = null;
        try {
            // encodeParams serialises the map, stores a digest in it under check and returns the
            // encoded form. Any exception is only printed, which leaves sign null so that the
            // branch below reports the failure.
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty result ends the call with onFailure(-1, "sign is null") followed by
        // onFinish, the same pair of callbacks the offline path uses.
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            // The posted form is built from the map, which by now also holds the check entry that
            // encodeParams added, so the server receives every field plus check. Every post in
            // this class passes false as the third argument to KJHttp.post.
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/config", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Signs in with service AUTHOR_0001 and posts to m/sys/login. It sends the username as
     * login_code and the password as login_password, plus the push-binding values read at call
     * time.
     */
    public static void login(Context context, String username, String password, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "AUTHOR_0001");
        setSameParams(context, map);
        map.put("login_code", username);
        map.put("login_password", password);
        // Both push values come from PushUtils.getBindValue on every call. If either is null,
        // reSetHttpParamsByMap posts it as an empty string, while encodeParams's JSON leaves that
        // entry out.
        String userId = PushUtils.getBindValue("userId", context);
        map.put("msg_user_id", userId);
        String channelId = PushUtils.getBindValue("channelId", context);
        map.put("msg_channel_id", channelId);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            // Login has its own endpoint. modifyPwd, validCode and reset all share m/intf/call and
            // differ only in service_code and fields.
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/login", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Checks a session ticket with service AUTHOR_0003 at m/sys/ticketValid. The ticket is the
     * only field beyond the common ones, so the check digest covers eight entries: service_code,
     * six common fields and ticket.
     */
    public static void ticketValid(Context context, String ticket, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "AUTHOR_0003");
        setSameParams(context, map);
        map.put("ticket", ticket);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/ticketValid", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service PASSWORD_MODFY to m/intf/call with the ticket, both passwords and the phone
     * argument under the key acc_nbr.
     */
    public static void modifyPwd(Context context, String ticket, String old_password, String new_password, String phone, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "PASSWORD_MODFY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        // Both key names contain "password", so reSetHttpParamsByMap shows *** for them in the
        // debug log while still posting the real values.
        map.put("old_password", old_password);
        map.put("new_password", new_password);
        map.put("acc_nbr", phone);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/intf/call", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service PORTAL_SMS_SEND with acc_nbr to m/intf/call. No ticket is included; acc_nbr is
     * the only request-specific field.
     */
    public static void validCode(Context context, String acc_nbr, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "PORTAL_SMS_SEND");
        setSameParams(context, map);
        map.put("acc_nbr", acc_nbr);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/intf/call", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service USER_REGISTERED to m/sys/user/registered with the account number,
     * recommend_nbr, random_code, user_name and attr_info, each posted as given.
     */
    public static void registered(Context context, String acc_nbr, String recommend_nbr, String random_code, String user_name, String new_password, String attr_info, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "USER_REGISTERED");
        setSameParams(context, map);
        map.put("acc_nbr", acc_nbr);
        map.put("recommend_nbr", recommend_nbr);
        map.put("random_code", random_code);
        map.put("user_name", user_name);
        // The new_password argument travels under the key re_password, which still contains
        // "password", so the debug log masks it.
        map.put("re_password", new_password);
        map.put("attr_info", attr_info);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/registered", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service PASSWORD_RESET to m/intf/call. The staff_code argument is posted under
     * recommend_nbr, the same key that registered uses for its recommend_nbr argument.
     */
    public static void reset(Context context, String acc_nbr, String staff_code, String random_code, String new_password, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "PASSWORD_RESET");
        setSameParams(context, map);
        map.put("acc_nbr", acc_nbr);
        map.put("recommend_nbr", staff_code);
        map.put("random_code", random_code);
        map.put("new_password", new_password);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/intf/call", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Uses the same PASSWORD_RESET service code as reset but adds a ticket and old_password and
     * posts to m/password/edit. The two requests therefore differ in endpoint and fields, not in
     * service code.
     */
    public static void edit(Context context, String ticket, String acc_nbr, String random_code, String old_password, String new_password, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "PASSWORD_RESET");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("acc_nbr", acc_nbr);
        map.put("random_code", random_code);
        map.put("old_password", old_password);
        map.put("new_password", new_password);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/password/edit", reSetHttpParamsByMap(map), false, callBack);
        }

    }

    /**
     * Sends service PORTAL_0002 to m/portal/app/query with app ids, sort ids, name and int paging.
     * cur_page and page_size are written by Gson as JSON numbers for the digest but posted as
     * text: page 2 becomes "2" in the form.
     */
    public static void query(Context context, String ticket, String app_ids, String app_sort_ids, String app_name, int cur_page, int page_size, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "PORTAL_0002");
        setSameParams(context, map);
        map.put("app_ids", app_ids);
        map.put("app_sort_ids", app_sort_ids);
        map.put("app_name", app_name);
        map.put("cur_page", cur_page);
        map.put("page_size", page_size);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/portal/app/query", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Posts caller-built parameters to m/sys/user/update unchanged. Nothing common is added and no
     * check is computed here. The null context makes checkNet fall back to
     * AppContext.getAppContext().
     */
    public static void perfect(HttpParams httpParams, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(null, callBack)) return;
        getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/update", httpParams, false, callBack);
    }

    /**
     * Profile update with service SYS_USER_UPDATE at m/sys/user/update, built from individual
     * fields. It shares the endpoint with the HttpParams overload above but fills the common
     * fields and check itself.
     */
    public static void perfect(Context context, String ticket, String dynamic, String nick_name, String sex, String age, String date_birth, String phone, String userName, String longitude, String latitude, String qq_nbr,
                               String email_address, String area, String adress, String province_id, String area_county_id, String city_id, List<Map> work_preference, List<Map> crops_preference,
                               List<Map> attr_info, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "SYS_USER_UPDATE");
        setSameParams(context, map);
        map.put("ticket", ticket);
        // phone goes out as acc_nbr and userName as user_name. The adress argument below is sent
        // under the key address.
        map.put("acc_nbr", phone);
        map.put("user_name", userName);
        map.put("area", area);
        map.put("address", adress);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("qq_nbr", qq_nbr);
        map.put("email_address", email_address);
        map.put("province_id", province_id);
        map.put("city_id", city_id);
        map.put("area_county_id", area_county_id);
        // The three List<Map> values serialise as JSON arrays inside the digest, but the form
        // posts each through toString. A one-element list holding the map {a=b} is posted as the
        // text [{a=b}].
        map.put("work_preference", work_preference);
        map.put("crops_preference", crops_preference);
        map.put("attr_info", attr_info);
        map.put("dynamic", dynamic);
        map.put("sex", sex);
        map.put("age", age);
        map.put("nick_name", nick_name);
        map.put("date_birth", date_birth);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/update", reSetHttpParamsByMap(map), false, callBack);
        }
    }


    /**
     * Posts caller-built parameters to m/sys/user/get after the network check only. No common
     * fields or check are added.
     */
    public static void userGet(Context context, HttpParams httpParams, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/get", httpParams, false, callback);
    }

    /**
     * Looks a user up by phone with service SYS_USER_QRY at the same m/sys/user/get endpoint as
     * the raw overload, building the common fields and check itself.
     */
    public static void userGet(Context context, String phone, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "SYS_USER_QRY");
        setSameParams(context, map);
        map.put("acc_nbr", phone);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/get", reSetHttpParamsByMap(map), false, callback);
        }
    }

    /**
     * Sends service SYS_USER_PROPERTY_UPDATE with the ticket and the dynamic value to
     * m/sys/user/propertyUpdate.
     */
    public static void userProperty(Context context, String ticket, String dynamic, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        // No noNetCallBack step comes before the map is built. Without a network the request still
        // goes to the client, and no NO_NETWORK_CONNECTION failure is delivered.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "SYS_USER_PROPERTY_UPDATE");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("dynamic", dynamic);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "/m/sys/user/propertyUpdate", reSetHttpParamsByMap(map), false, callback);
        }
    }


    /**
     * Sends service PORTAL_0004 with app_id and portal_version to m/portal/checkForUpdates. Both
     * arguments are posted as given.
     */
    public static void update(Context context, String appID, String portalVersion, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "PORTAL_0004");
        setSameParams(context, map);
        map.put("app_id", appID);
        map.put("portal_version", portalVersion);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/portal/checkForUpdates", reSetHttpParamsByMap(map), false, callback);
        }
    }

    /**
     * Sends service PORTAL_AD_QRY with area_name to m/portal/ad/qry. The check digest covers
     * service_code, the six common fields and area_name.
     */
    public static void qry(Context context, String areaName, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "PORTAL_AD_QRY");
        setSameParams(context, map);
        map.put("area_name", areaName);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/portal/ad/qry", reSetHttpParamsByMap(map), false, callback);
        }
    }


    /**
     * Same shape as qry, with service CARD_TRANS_QRY and endpoint m/portal/card/cardTransQry.
     * area_name is again the only specific field.
     */
    public static void cardTransQry(Context context, String areaName, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "CARD_TRANS_QRY");
        setSameParams(context, map);
        map.put("area_name", areaName);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/portal/card/cardTransQry", reSetHttpParamsByMap(map), false, callback);
        }
    }

    /**
     * Sends service APP_MENU_QRY with the ticket and a caller-supplied key to m/app/menu/qry.
     */
    public static void menuQry(Context context, String ticket, String key, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "APP_MENU_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        // setSameParams already stored key = mkey. This put replaces that value with the caller's
        // key, and because LinkedHashMap keeps a replaced key in its first position, key still
        // sits right after service_code in the JSON.
        map.put("key", key);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/app/menu/qry", reSetHttpParamsByMap(map), false, callback);
        }

    }

    /**
     * Sends service CARD_RANK_QRY with area_name and crops_name to m/portal/card/cardRankQry.
     */
    public static void cardRankQry(Context context, String areaName, String cropsName, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "CARD_RANK_QRY");
        setSameParams(context, map);
        map.put("area_name", areaName);
        map.put("crops_name", cropsName);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/portal/card/cardRankQry", reSetHttpParamsByMap(map), false, callback);
        }
    }

    /**
     * Sends service AREA_QRY to m/portal/area/query with no request-specific fields. The digest
     * covers seven entries, and the posted form has eight once check is added.
     */
    public static void areaQuery(Context context, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "AREA_QRY");
        setSameParams(context, map);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/portal/area/query", reSetHttpParamsByMap(map), false, callback);
        }
    }

    /**
     * Uploads a file with service USER_ICO_UPLOAD to m/file/iconupload. The ticket is signed along
     * with the common fields.
     */
    public static void portraitUpload(Context context, String ticket, File fileContent, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "USER_ICO_UPLOAD");
        setSameParams(context, map);
        map.put("ticket", ticket);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            httpParams.put("file_content", fileContent);
            // The File is added only after the map has been flattened. Passing it through
            // reSetHttpParamsByMap would post its path text via toString, and it also stays out of
            // the check digest.
            HttpParams httpParams2 = reSetHttpParamsByMap(map);
            httpParams2.put("file_content", fileContent);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/file/iconupload", httpParams2, false, callback);
        }
    }

    /**
     * Sends service RET_ADD to m/ret/add. The describtion argument is posted under the key
     * file_content, followed by the ticket.
     */
    public static void feedback(Context context, String ticket, String describtion, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "RET_ADD");
        setSameParams(context, map);
        map.put("file_content", describtion);
        map.put("ticket", ticket);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/ret/add", reSetHttpParamsByMap(map), false, callback);
        }
    }

    /**
     * Sends service HOME_PAGE_CONFIG to m/sys/homePageConfig without any encodeParams step. The
     * form carries only service_code and the six common fields, with no check entry and no "sign
     * is null" path.
     */
    public static void homePageConfig(Context context, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "HOME_PAGE_CONFIG");
        setSameParams(context, map);
        getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/homePageConfig", reSetHttpParamsByMap(map), false, callBack);
    }

    /**
     * Sends service MSG_SORT_0001 with the ticket to m/portal/msg/qrySort.
     */
    public static void msgQrySort(Context context, String ticket, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "MSG_SORT_0001");
        setSameParams(context, map);
        map.put("ticket", ticket);

        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/portal/msg/qrySort", reSetHttpParamsByMap(map), false, callback);
        }
    }

    /**
     * Sends service PORTAL_MSG_LIST_QRY for one msg_sort_id with int paging. With cur_page 1 and
     * page_size 20, the digest JSON holds the numbers 1 and 20 and the form holds "1" and "20".
     */
    public static void msgListQry(Context context, String ticket, String msg_sort_id, int cur_page, int page_size, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "PORTAL_MSG_LIST_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("msg_sort_id", msg_sort_id);
        map.put("cur_page", cur_page);
        map.put("page_size", page_size);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/portal/msg/list/qry", reSetHttpParamsByMap(map), false, callback);
        }
    }

    /**
     * Uses the same service code and endpoint as msgListQry but sends msg_id instead of the sort
     * id and paging fields.
     */
    public static void msgContentQry(Context context, String ticket, String msgId, HttpCallBack callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callback)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "PORTAL_MSG_LIST_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("msg_id", msgId);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callback.onFailure(-1, "sign is null");
            callback.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/portal/msg/list/qry", reSetHttpParamsByMap(map), false, callback);
        }
    }

    /**
     * Sends service MSG_HAD_READ with ticket and msg_id to m/msg/read.
     */
    public static void msgRead(Context context, String ticket, String msg_id, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }

        // There is no noNetCallBack step here. An offline call still reaches the client instead of
        // getting the NO_NETWORK_CONNECTION failure.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "MSG_HAD_READ");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("msg_id", msg_id);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/msg/read", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Posts a buy listing with service BUY_INFO_ADD to crops/buyInfoAdd. No encodeParams step
     * runs, so the form has no check entry and this method cannot produce the "sign is null"
     * failure.
     */
    public static void buyPublish(Context context, String ticket, String buyerID, String buyUserName,
                                  String buyUserNum, String area, String address, String longitude, String latitude,
                                  String infoTitle, String variety, String price, String amount, String description, String crops_breed_id,
                                  String crops_breed_name, String buy_period_month, String pic_data_list, String spec, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "BUY_INFO_ADD");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("buy_user_id", buyerID);
        map.put("buy_user_name", buyUserName);
        // The caller's buyUserNum is sent as buy_user_tel_number. area and address become
        // info_area and info_area_address.
        map.put("buy_user_tel_number", buyUserNum);
        map.put("info_area", area);
        map.put("info_area_address", address);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("info_title", infoTitle);
        map.put("crops_class_id", variety);//作物品种id
        map.put("buy_price", price);
        map.put("buy_num", amount);
        map.put("info_desc", description);
        map.put("crops_breed_id", crops_breed_id);//作物品种id
        map.put("crops_breed_name", crops_breed_name);
        map.put("buy_period_month", buy_period_month);
        // pic_data_list is passed through as the string the caller built; this method does no
        // picture handling.
        map.put("pic_data_list", pic_data_list);
        map.put("spec", spec);
        getDefaultKJHttp().post(Constants.BASE_URL + "crops/buyInfoAdd", reSetHttpParamsByMap(map), false, callBack);
    }

    /**
     * Posts a sale listing with service SALE_INFO_ADD to crops/saleInfoAdd, again without a check
     * step.
     */
    public static void sellPublish(Context context, String ticket, String sellerID, String saleUserName,
                                   String saleUserNum, String area, String address, String longitude, String latitude,
                                   String infoTitle, String crops_class_id, String crops_breed_id, String crops_breed_name,
                                   String sale_price, String sale_num, String output, String plantArea, String mature,
                                   String waterPercent, String riceRate, String picList, String description, String spec, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        // spec is put first, ahead of service_code and the common fields, so the map's order here
        // differs from buyPublish, where spec comes last.
        map.put("spec", spec);
        map.put("service_code", "SALE_INFO_ADD");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("sale_user_id", sellerID);
        map.put("sale_user_name", saleUserName);
        map.put("sale_user_tel_number", saleUserNum);
        map.put("info_area", area);
        map.put("info_area_address", address);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("info_title", infoTitle);//标题（品种）
        map.put("crops_class_id", crops_class_id);//作物品种id
        map.put("crops_breed_id", crops_breed_id);
        map.put("crops_breed_name", crops_breed_name);//品种名称
        map.put("sale_cnt", output);//亩产
        map.put("sale_plant_area", plantArea);//种植面积
        map.put("sale_period_month", mature);//成熟期时间
        map.put("sale_price", sale_price);
        map.put("sale_num", sale_num);
        // waterPercent and riceRate are posted as sale_water_percent and sale_rice_rate.
        // upLoadSellInfoModify sends both of these keys as empty strings instead.
        map.put("sale_water_percent", waterPercent);
        map.put("sale_rice_rate", riceRate);
        map.put("info_desc", description);
        map.put("pic_data_list", picList);
        getDefaultKJHttp().post(Constants.BASE_URL + "crops/saleInfoAdd", reSetHttpParamsByMap(map), false, callBack);
    }


    /**
     * Uploads files with service FILE_UPLOAD and an upload_type to m/file/upload. No check is
     * computed, so the form holds the flattened map plus the files.
     */
    public static void uploadFile(Context context, String ticket, String upload_type, List<File> fileContents, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "FILE_UPLOAD");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("upload_type", upload_type);
        HttpParams httpParams = reSetHttpParamsByMap(map);

        // Each File is added under the same file_content key in list order, after the text fields.
        // An empty list sends only the text fields, and a null list throws NullPointerException
        // here.
        for (File file : fileContents) {
            httpParams.put("file_content", file);
        }

        getDefaultKJHttp().post(Constants.BASE_URL + "m/file/upload", httpParams, false, callBack);
    }

    /**
     * Older buy-listing search built from individual filters. pz goes out as crops_breed_name,
     * waterClew as buy_water_percent_range and pj as evaluation_num.
     */
    @Deprecated
    public static void buyInfoQry(Context context, String ticket, String areaInfo, String keyWords, String variety,
                                  String pz, String priceRange, String amount, String waterClew, String riceRate, String pj, String pageReq,
                                  String pageNum, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "BUY_INFO_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("info_area", areaInfo);
        map.put("qry_key_word", keyWords);
        map.put("crops_class_id", variety);
        map.put("crops_breed_name", pz);
        map.put("buy_price_range", priceRange);
        map.put("buy_num_range", amount);
        map.put("buy_water_percent_range", waterClew);// 水分
        map.put("buy_rice_rate_range", riceRate);//出米率
        map.put("evaluation_num", pj);
        map.put("page_req", pageReq);
        map.put("page_num", pageNum);
        // sort_type is always CRT_DATE in this overload; callers cannot change the ordering
        // through it.
        map.put("sort_type", "CRT_DATE");

        // Location is added before encodeParams so that longitude and latitude fall inside the
        // check digest. A missing location is sent as "0.0" for both values.
        addLocationParams(map);

        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);

            getDefaultKJHttp().post(Constants.BASE_URL + "crops/buyInfoQry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Posts caller-built parameters to crops/buyInfoQry unchanged after the network check. Nothing
     * common, no location and no check are added.
     */
    public static void buyInfoQry(Context context, HttpParams httpParams, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;

        getDefaultKJHttp().post(Constants.BASE_URL + "crops/buyInfoQry", httpParams, false, callBack);
    }

    /**
     * Sale-side counterpart of the deprecated buyInfoQry. output, plantArea and mature become
     * sale_cnt, sale_plant_area and sale_period_month, and the same fixed CRT_DATE sort applies.
     */
    @Deprecated
    public static void sellInfoQry(Context context, String ticket, String areaInfo, String keyWords, String variety,
                                   String pz, String output, String plantArea, String mature, String waterPercent,
                                   String riceRate, String evaluationNum, String pageReq, String pageNum, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        // The map is created before the network check here. On the offline path it is simply
        // dropped, and the outcome is the same as in the other methods.
        Map<String, Object> map = new LinkedHashMap<>();
        if (noNetCallBack(context, callBack)) return;
        map.put("service_code", "SALE_INFO_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("info_area", areaInfo);
        map.put("qry_key_word", keyWords);
        map.put("crops_class_id", variety);
        map.put("crops_breed_name", pz);
        map.put("sale_cnt", output);
        map.put("sale_plant_area", plantArea);
        map.put("sale_period_month", mature);
        map.put("sale_water_percent_range", waterPercent);
        map.put("sale_rice_rate_range", riceRate);
        map.put("evaluation_num", evaluationNum);
        map.put("page_req", pageReq);
        map.put("page_num", pageNum);
        map.put("sort_type", "CRT_DATE");

        // As in buyInfoQry, location is inserted before signing so that the digest covers it.
        addLocationParams(map);

        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);

            getDefaultKJHttp().post(Constants.BASE_URL + "crops/saleInfoQry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Posts caller-built parameters to crops/saleInfoQry unchanged after the network check.
     */
    public static void sellInfoQry(Context context, HttpParams httpParams, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (noNetCallBack(context, callBack)) return;

        getDefaultKJHttp().post(Constants.BASE_URL + "crops/saleInfoQry", httpParams, false, callBack);
    }

    /**
     * Loads one buy listing by info_id with service BUY_INFO_DETAIL_QRY from
     * crops/buyInfoDetailQry.
     */
    public static void buyInfoDetailQry(Context context, String ticket, String infoId, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "BUY_INFO_DETAIL_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("info_id", infoId);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "crops/buyInfoDetailQry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Loads one sale listing by info_id. It matches buyInfoDetailQry apart from the
     * SALE_INFO_DETAIL_QRY code and the crops/saleInfoDetailQry endpoint.
     */
    public static void sellInfoDetailQry(Context context, String ticket, String infoId, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "SALE_INFO_DETAIL_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("info_id", infoId);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "crops/saleInfoDetailQry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service MY_PUB_QRY with by_interest_user_id and string paging fields page_req and
     * page_num to crops/myPubQry. Unlike the int paging in query, these values are posted exactly
     * as the caller wrote them.
     */
    public static void publishedMsgQry(Context context, String ticket, String by_interest_user_id, String pageReq,
                                       String pageNum, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "MY_PUB_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("by_interest_user_id", by_interest_user_id);
        map.put("page_req", pageReq);
        map.put("page_num", pageNum);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);

            getDefaultKJHttp().post(Constants.BASE_URL + "crops/myPubQry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service MY_PUB_DEL with the ticket and info_id to remove one published entry.
     */
    public static void deleteMsg(Context context, String ticket, String infoID, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "MY_PUB_DEL");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("info_id", infoID);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "/crops/myPubDel", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Posts caller-built parameters to the same question query endpoint as the field-based
     * overload below, without adding anything.
     */
    public static void publishedAgricQry(Context context, HttpParams httpParams, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        getDefaultKJHttp().post(Constants.BASE_URL + "/m/agriculture/qa/query", httpParams, false, callBack);
    }

    /**
     * Sends service AGRICULTURE_QA_QUERY with query_type, caller-supplied coordinates and int
     * paging. Unlike buyInfoQry, it takes longitude and latitude as arguments instead of reading
     * the stored location.
     */
    public static void publishedAgricQry(Context context, String ticket, String query_type, String longitude, String latitude, int cur_page, int page_size, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "AGRICULTURE_QA_QUERY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("query_type", query_type);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("cur_page", cur_page);
        map.put("page_size", page_size);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "/m/agriculture/qa/query", reSetHttpParamsByMap(map), false, callBack);
        }
    }


    /**
     * Sends service AGRICULTURE_QA_QUESTION_DELETE with question_id.
     */
    public static void deleteAgricQuestion(Context context, String ticket, String question_id, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        // No noNetCallBack step precedes this map, so without a network no NO_NETWORK_CONNECTION
        // failure is delivered before the request is handed to the client.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "AGRICULTURE_QA_QUESTION_DELETE");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("question_id", question_id);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "/m/agriculture/qa/question_delete", reSetHttpParamsByMap(map), false, callBack);
        }
    }


    /**
     * Posts caller-built parameters to crops/userAgInfo after the network check only.
     */
    public static void userAgInfo(Context context, HttpParams httpParams, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        getDefaultKJHttp().post(Constants.BASE_URL + "/crops/userAgInfo", httpParams, false, callBack);
    }

    /**
     * Sends service INFO_AUDIT_ADD with info_id, audit_result and audit_result_desc. The result
     * argument is posted as audit_result and description as audit_result_desc.
     */
    public static void msgCheck(Context context, String ticket, String infoID, String result, String description, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "INFO_AUDIT_ADD");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("info_id", infoID);
        map.put("audit_result", result);
        map.put("audit_result_desc", description);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);

            getDefaultKJHttp().post(Constants.BASE_URL + "", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Updates an existing buy listing, identified by info_id, with service BUY_INFO_UPDATE. phone
     * and name are posted as buy_user_tel_number and buy_user_name.
     */
    public static void upLoadBuyInfoModify(Context context, String ticket, String phone, String name,
                                           String infoID, String buy_user_id, String info_area, String info_area_address,
                                           String longitude, String latitude, String info_title, String crops_class_id,
                                           String crops_breed_id, String crops_breed_name, String buy_price, String buy_num,
                                           String buy_cnt, String buy_plant_area, String buy_period_month, String info_desc, String pic_data_list, String spec, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "BUY_INFO_UPDATE");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("buy_user_name", name);
        map.put("buy_user_tel_number", phone);
        map.put("info_id", infoID);
        map.put("buy_user_id", buy_user_id);
        map.put("info_area", info_area);
        map.put("info_area_address", info_area_address);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("info_title", info_title);
        map.put("crops_class_id", crops_class_id);
        map.put("crops_breed_id", crops_breed_id);
        map.put("crops_breed_name", crops_breed_name);
        map.put("buy_price", buy_price);
        map.put("buy_num", buy_num);
        map.put("buy_cnt", buy_cnt);
        map.put("buy_plant_area", buy_plant_area);
        map.put("buy_period_month", buy_period_month);
        // buy_water_percent and buy_rice_rate are fixed to empty strings; no argument feeds them.
        // Unlike null values, empty strings are kept in the digest JSON.
        map.put("buy_water_percent", "");
        map.put("buy_rice_rate", "");
        map.put("info_desc", info_desc);
        map.put("pic_data_list", pic_data_list);
        map.put("spec", spec);

        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);

            getDefaultKJHttp().post(Constants.BASE_URL + "crops/buyInfoUpdate", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sale-side update with service SALE_INFO_UPDATE, mirroring upLoadBuyInfoModify. It sends
     * sale_cnt, sale_plant_area, sale_period_month, sale_price and sale_num where the buy version
     * sends its buy fields.
     */
    public static void upLoadSellInfoModify(Context context, String ticket, String phone, String name,
                                            String infoID, String sale_user_id, String info_area, String info_area_address,
                                            String longitude, String latitude, String info_title, String crops_class_id, String crops_breed_id,
                                            String crops_breed_name, String sale_cnt, String sale_plant_area, String sale_period_month, String sale_price, String sale_num, String info_desc, String pic_data_list, String spec, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "SALE_INFO_UPDATE");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("sale_user_name", name);
        map.put("sale_user_tel_number", phone);
        map.put("info_id", infoID);
        map.put("sale_user_id", sale_user_id);
        map.put("info_area", info_area);
        map.put("info_area_address", info_area_address);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("info_title", info_title);
        map.put("crops_class_id", crops_class_id);
        map.put("crops_breed_id", crops_breed_id);
        map.put("crops_breed_name", crops_breed_name);
        map.put("sale_cnt", sale_cnt);
        map.put("sale_plant_area", sale_plant_area);
        map.put("sale_period_month", sale_period_month);
        map.put("sale_price", sale_price);
        map.put("sale_num", sale_num);
        map.put("info_desc", info_desc);
        // sale_water_percent and sale_rice_rate are always posted as empty strings here, whatever
        // the listing held before.
        map.put("sale_water_percent", "");
        map.put("sale_rice_rate", "");
        map.put("pic_data_list", pic_data_list);
        map.put("spec", spec);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);

            getDefaultKJHttp().post(Constants.BASE_URL + "crops/saleInfoUpdate", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Posts caller-built parameters to cmt/commentListQry after the network check only.
     */
    public static void replyListQry(Context context, HttpParams httpParams, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;

        getDefaultKJHttp().post(Constants.BASE_URL + "cmt/commentListQry", httpParams, false, callBack);
    }

    /**
     * Fetches comments for obj_id with service COMMENT_LIST_QRY. Paging is fixed: page_req is "1"
     * and page_num is "1000", and callers cannot set either.
     */
    @Deprecated
    public static void replyListQry(Context context, String ticket, String objID, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "COMMENT_LIST_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("obj_id", objID);
        map.put("page_req", "1");
        map.put("page_num", "1000");
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "cmt/commentListQry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service INFO_ORDER_ADD for a listing with product_price, product_num and info_desc to
     * m/order/add.
     */
    public static void indent(Context context, String ticket, String info_id, String product_price,
                              String product_num, String info_desc, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "INFO_ORDER_ADD");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("info_id", info_id);
        map.put("product_price", product_price);
        map.put("product_num", product_num);
        map.put("info_desc", info_desc);

        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/order/add", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service PRIVATE_MSG_CHAT_QRY with only the ticket beyond the common fields.
     */
    public static void chatListQry(Context context, String ticket, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "PRIVATE_MSG_CHAT_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/portal/msg/list/private_msg_chat_qry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service MSG_CHAT_INFO_QRY with chat_user_id and string paging. No check step runs, so
     * the form holds exactly the map as built.
     */
    public static void chatQry(Context context, String ticket, String chat_user_id, String cur_page, String page_size, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "MSG_CHAT_INFO_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("chat_user_id", chat_user_id);
        map.put("cur_page", cur_page);
        map.put("page_size", page_size);
        getDefaultKJHttp().post(Constants.BASE_URL + "m/portal/msg/list/msg_chat_info_qry", reSetHttpParamsByMap(map), false, callBack);

    }

    /**
     * Posts a message to Constants.MSG_URL instead of BASE_URL. It fills HttpParams directly: of
     * the common fields only key, version and os_type are included, with no device_id, os_version,
     * terminal_type or check.
     */
    public static void sendChat(String send_user_id, String msg_title, String msg_code, String msg_from,
                                String msg_content, String recv_user_id, String from_msg_id,
                                String req_send_date, String msg_type, String msg_file_path, String msg_param, String expand_data, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        // This method has no context, so null is passed and checkNet substitutes
        // AppContext.getAppContext().
        if (noNetCallBack(null, callBack)) return;

        HttpParams params = new HttpParams();
        params.put("service_code", "MSG_PUSH");
        params.put("key", "mkey");
        params.put("version", "1.0.0");
        params.put("os_type", "Android");
        params.put("send_user_id", send_user_id);
        params.put("msg_title", msg_title);
        params.put("msg_code", msg_code);
        params.put("msg_from", msg_from);
        params.put("recv_user_id", recv_user_id);
        params.put("from_msg_id", from_msg_id);
        params.put("req_send_date", req_send_date);
        params.put("msg_param", msg_param);
        params.put("msg_type", msg_type);
        params.put("msg_file_path", msg_file_path);
        params.put("msg_content", msg_content);
        params.put("expand_data", expand_data);
        getDefaultKJHttp().post(Constants.MSG_URL + "mes/m/msg/push", params, false, callBack);
    }

    /**
     * Sends service ORDER_INFO_QRY with order_id to m/order/infoqry.
     */
    public static void indentInfoQry(Context context, String ticket, String order_id, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "ORDER_INFO_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("order_id", order_id);

        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/order/infoqry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service ORDER_LIST_QRY filtered by info_type and order_state with int paging. No check
     * step runs, so cur_page and page_size appear only as toString text in the form.
     */
    public static void indentQry(Context context, String ticket, String info_type, String order_state, int cur_page, int page_size, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "ORDER_LIST_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("info_type", info_type);
        map.put("order_state", order_state);
        map.put("cur_page", cur_page);
        map.put("page_size", page_size);
        getDefaultKJHttp().post(Constants.BASE_URL + "m/order/listqry", reSetHttpParamsByMap(map), false, callBack);

    }

    /**
     * Sends service COMMENT_ADD for obj_id of obj_type to cmt/commentAdd. The content argument is
     * posted as comment_content.
     */
    public static void commentUpdate(Context context, String ticket, String objID, String objType, String content, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "COMMENT_ADD");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("obj_id", objID);
        map.put("obj_type", objType);
        map.put("comment_content", content);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "cmt/commentAdd", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service COMMENT_REPLY_ADD. replyID is posted as reply_comment_id, content as
     * reply_content and UserID as reply_user_id.
     */
    public static void reply(Context context, String ticket, String objID, String replyID, String objType, String content, String UserID, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "COMMENT_REPLY_ADD");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("obj_id", objID);
        map.put("reply_comment_id", replyID);
        map.put("obj_type", objType);
        map.put("reply_content", content);
        map.put("reply_user_id", UserID);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "cmt/commentReplyAdd", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service EVALUATION_LIST_QRY with info_id and paging. user_id is put last, after the
     * paging fields, which fixes its position in the digest JSON.
     */
    public static void commentListQry(Context context, String ticket, String user_id, String info_id, String page_req, String page_num, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "EVALUATION_LIST_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("info_id", info_id);
        map.put("page_req", page_req);
        map.put("page_num", page_num);
        map.put("user_id", user_id);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/evaluation/evaluationlist", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service INTEREST_QRY with key_word and string paging to itr/interestQry.
     */
    public static void focousQry(Context context, String ticket, String key_word, String page_req, String page_num, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "INTEREST_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("key_word", key_word);
        map.put("page_req", page_req);
        map.put("page_num", page_num);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "itr/interestQry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service ORDER_PROCESSUPDATE with order_id and next_order_state, resending price,
     * quantity and info_desc along with the state.
     */
    public static void dealIndent(Context context, String ticket, String order_id, String product_price,
                                  String product_num, String info_desc, String next_order_state, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "ORDER_PROCESSUPDATE");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("order_id", order_id);
        map.put("product_price", product_price);
        map.put("product_num", product_num);
        map.put("info_desc", info_desc);
        map.put("next_order_state", next_order_state);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/order/processupdate", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service INTEREST_OPT with interest_user_id and opt_type to itr/interestOpt. opt_type
     * is posted as given; no value is checked here.
     */
    public static void attention(Context context, String ticket, String interestUserID, String optType, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "INTEREST_OPT");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("interest_user_id", interestUserID);
        map.put("opt_type", optType);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "itr/interestOpt", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service EVALUATION_TYPEQRY with only the common fields to m/evaluation/typeqry. There
     * is no check step.
     */
    public static void commentItem(Context context, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "EVALUATION_TYPEQRY");
        setSameParams(context, map);
        getDefaultKJHttp().post(Constants.BASE_URL + "m/evaluation/typeqry", reSetHttpParamsByMap(map), false, callBack);
    }

    /**
     * Submits an evaluation with service EVALUATION_ADD by filling HttpParams directly rather than
     * through setSameParams. It writes the same six common fields in the same order, and it makes
     * no network check and computes no digest.
     */
    public static void commentSubmit(Context context, String ticket, String order_id, String info_id, String evaluation_content, String evaluation_fraction, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }

        HttpParams params = new HttpParams();
        params.put("service_code", "EVALUATION_ADD");
        params.put("key", "mkey");
        params.put("version", "1.0.0");
        // It shares the static deviceId and sdkVersion caches with setSameParams, so whichever of
        // the two runs first does the IMEI lookup for both.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SystemTool.getPhoneIMEI(context);
        }
        params.put("device_id", deviceId);
        params.put("os_type", "Android");
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = SystemTool.getSDKVersion() + "";
        }
        params.put("os_version", sdkVersion);
        params.put("terminal_type", "Phone");
        params.put("ticket", ticket);
        params.put("order_id", order_id);
        params.put("info_id", info_id);
        params.put("evaluation_content", evaluation_content);
        params.put("evaluation_fraction", evaluation_fraction);
        getDefaultKJHttp().post(Constants.BASE_URL + "m/evaluation/add", params, false, callBack);

    }

    /**
     * Sends service EVALUATION_INFO_QRY with order_id to m/evaluation/infoqry.
     */
    public static void commentQry(Context context, String ticket, String order_id, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "EVALUATION_INFO_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("order_id", order_id);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/evaluation/infoqry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service INTEREST_QRY with only the ticket. focousQry uses the same service code but
     * adds key_word and paging.
     */
    public static void myAttention(Context context, String ticket, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "INTEREST_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service COLLECT_OPT for info_id with info_type and opt_type to itr/collectOpt. Both
     * type values are posted as given.
     */
    public static void collect(Context context, String ticket, String infoId, String infoType, String optType, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "COLLECT_OPT");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("info_id", infoId);
        map.put("info_type", infoType);
        map.put("opt_type", optType);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "itr/collectOpt", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service COLLECT_QRY with only the ticket. qryMyCollections uses the same code with
     * key_word and paging against itr/collectQry.
     */
    public static void myCollection(Context context, String ticket, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "COLLECT_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service code loan_add, lower case unlike the others. phone goes out as acc_nbr,
     * address as user_addr, certNum as cert_nbr, loanUse as loan_for and otherPhone as
     * other_acc_nbr.
     */
    public static void loan(Context context, String ticket, String userName, String phone, String address, String certNum,
                            String loanUse, String amount, String cycle, String otherPhone, String useDate, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "loan_add");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("user_name", userName);
        map.put("acc_nbr", phone);
        map.put("user_addr", address);
        map.put("cert_nbr", certNum);
        map.put("loan_for", loanUse);
        map.put("loan_num", amount);
        map.put("loan_cycle", cycle);
        map.put("loan_use_date", useDate);
        map.put("other_acc_nbr", otherPhone);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service SYS_USER_AUTADD with aut_type, realName as user_name, id_card, the enterprise
     * fields, pic_data_list and export_comment to m/sys/user/autadd.
     */
    public static void commitAuthInfo(Context context, String ticket, String authType, String realName, String idCard,
                                      String enterpriseName, String enterpriseTypeCode, String export_comment, String picDataList, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "SYS_USER_AUTADD");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("aut_type", authType);
        map.put("user_name", realName);
        map.put("id_card", idCard);
        map.put("enterprise_name", enterpriseName);
        map.put("enterprise_type_code", enterpriseTypeCode);
        map.put("pic_data_list", picDataList);
        map.put("export_comment", export_comment);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            // Writes the target URL to the KJLoger debug log just before the post; the parameters
            // themselves were already logged, with masking, by reSetHttpParamsByMap.
            KJLoger.debug(Constants.BASE_URL + "m/sys/user/autadd");
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/autadd", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service SYS_USER_AUTQRY with the ticket to m/sys/user/autqry.
     */
    public static void qryAuthState(Context context, String ticket, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "SYS_USER_AUTQRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/autqry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service SYS_USER_AUTINFOQRY with aut_type to m/sys/user/autinfoqry, the detail
     * counterpart of qryAuthState.
     */
    public static void qryAuthDetail(Context context, String ticket, String authType, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "SYS_USER_AUTINFOQRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("aut_type", authType);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/autinfoqry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service COLLECT_QRY with key_word put before page_req and page_num, which fixes their
     * order in the digest JSON.
     */
    public static void qryMyCollections(Context context, String ticket, String pageReq, String pageNum, String keyWord, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "COLLECT_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("key_word", keyWord);
        map.put("page_req", pageReq);
        map.put("page_num", pageNum);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "itr/collectQry", reSetHttpParamsByMap(map), false, callBack);
        }

    }

    /**
     * Sends service USER_MTN_OPQRY with the ticket to m/sys/user/mtnopqry.
     */
    public static void qryOptionsConfig(Context context, String ticket, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "USER_MTN_OPQRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/mtnopqry", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service USER_MTN_OPINFO_QRY with option_id to m/sys/user/mtnopinfoqry.
     */
    public static void qryOptionsDetail(Context context, String ticket, String optionId, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "USER_MTN_OPINFO_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("option_id", optionId);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/mtnopinfoqry", reSetHttpParamsByMap(map), false, callBack);
        }

    }

    /**
     * Sends service EXPAND_CODE_QRY with option_info_code to m/sys/user/expandcodeqry.
     */
    public static void qryOptionsExpandInfo(Context context, String ticket, String optionInfoCode, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "EXPAND_CODE_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("option_info_code", optionInfoCode);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/expandcodeqry", reSetHttpParamsByMap(map), false, callBack);
        }

    }

    /**
     * Sends service MTN_ADD with option_id and a caller-built JSON string to m/sys/user/mtnadd.
     */
    public static void commitPerfectInfo(Context context, String ticket, String optionId, String dataJsonString, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "MTN_ADD");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("option_id", optionId);
        // mtn_data is already a JSON string, so Gson escapes it as a string value inside the
        // digest JSON. For example, the text {"a":1} appears there as "{\"a\":1}", while the form
        // posts it unescaped.
        map.put("mtn_data", dataJsonString);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/mtnadd", reSetHttpParamsByMap(map), false, callBack);
        }
    }

    /**
     * Sends service MTN_INFO_QRY with option_id to m/sys/user/mtninfoqry.
     */
    public static void qryOptionsDetailData(Context context, String ticket, String optionId, HttpCallBack callBack) {
        if (callBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, callBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "MTN_INFO_QRY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("option_id", optionId);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            callBack.onFailure(-1, "sign is null");
            callBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/mtninfoqry", reSetHttpParamsByMap(map), false, callBack);
        }

    }

    /**
     * Sends service USER_CROPS_QUERY with the ticket. No check step runs, so the form is just
     * service_code, the common fields and ticket.
     */
    public static void userCropsQuery(Context context, String ticket, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "USER_CROPS_QUERY");
        setSameParams(context, map);
        map.put("ticket", ticket);


        getDefaultKJHttp().post(Constants.BASE_URL + "m/sys/user/crops/query", reSetHttpParamsByMap(map), false, httpCallBack);
    }

    /**
     * Sends service USER_CROPS_UPDATE for user_crops_id with the class, breed, plant_area and
     * mu_yield fields. No check is added.
     */
    public static void userCropsUpdate(Context context, String ticket, String user_crops_id, String crops_class_id, String crops_breed_id,
                                       String crops_breed_name, String plant_area, String mu_yield, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "USER_CROPS_UPDATE");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("user_crops_id", user_crops_id);
        map.put("crops_class_id", crops_class_id);
        map.put("crops_breed_id", crops_breed_id);
        map.put("crops_breed_name", crops_breed_name);
        map.put("plant_area", plant_area);
        map.put("mu_yield", mu_yield);
        getDefaultKJHttp().post(Constants.BASE_URL + "/m/sys/user/crops/update", reSetHttpParamsByMap(map), false, httpCallBack);
    }

    /**
     * Sends service USER_CROPS_ADD with the same fields as userCropsUpdate minus user_crops_id,
     * again without a check.
     */
    public static void userCropsAdd(Context context, String ticket, String crops_class_id, String crops_breed_id,
                                    String crops_breed_name, String plant_area, String mu_yield, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "USER_CROPS_ADD");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("crops_class_id", crops_class_id);
        map.put("crops_breed_id", crops_breed_id);
        map.put("crops_breed_name", crops_breed_name);
        map.put("plant_area", plant_area);
        map.put("mu_yield", mu_yield);
        getDefaultKJHttp().post(Constants.BASE_URL + "/m/sys/user/crops/add", reSetHttpParamsByMap(map), false, httpCallBack);
    }

    /**
     * Sends service USER_CROPS_DELETE with user_crops_id and no check.
     */
    public static void userCropsDel(Context context, String ticket, String user_crops_id, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "USER_CROPS_DELETE");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("user_crops_id", user_crops_id);
        getDefaultKJHttp().post(Constants.BASE_URL + "/m/sys/user/crops/del", reSetHttpParamsByMap(map), false, httpCallBack);
    }

    /**
     * Sends service EQUIPE_QUERY filtered by equipe_type. This one is signed, unlike the crop
     * calls above.
     */
    public static void queryDeviceInfo(Context context, String ticket, String equipe_type, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "EQUIPE_QUERY");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("equipe_type", equipe_type);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            httpCallBack.onFailure(-1, "sign is null");
            httpCallBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);

            getDefaultKJHttp().post(Constants.BASE_URL + "/m/sys/equipeQuery", reSetHttpParamsByMap(map), false, httpCallBack);
        }
    }


    /**
     * Sends service EQUIPE_DELETE for equipe_id of equipe_type.
     */
    public static void deleteDeviceInfo(Context context, String ticket, String equipe_type, String equipe_id, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("service_code", "EQUIPE_DELETE");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("equipe_type", equipe_type);
        map.put("equipe_id", equipe_id);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            httpCallBack.onFailure(-1, "sign is null");
            httpCallBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + "/m/sys/equipeDelete", reSetHttpParamsByMap(map), false, httpCallBack);
        }
    }

    /**
     * @param context
     * @param ticket
     * @param operateType //0.添加  1.编辑
     * @param equipe_id
     * @param equipe_name
     * @param equipe_model
     * @param capacity
     * @param httpCallBack
     */
    public static void operateDryingDevice(Context context, String ticket, int operateType, String equipe_id, String equipe_name, String equipe_model, String capacity, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        String interfaceStr = "";
        // operateType 0 selects add. Any other value, such as 1 or 2, selects edit, which alone
        // sends equipe_id and posts to the edit path.
        if (operateType == 0) {
            map.put("service_code", "DRYING_EQUIPE_ADD");
            interfaceStr = "/m/sys/dryingEquipeAdd";
        } else {
            map.put("service_code", "DRYING_EQUIPE_EDIT");
            map.put("equipe_id", equipe_id);
            interfaceStr = "/m/sys/dryingEquipeEdit";
        }

        // setSameParams runs after the branch, so service_code, and for edits equipe_id, precede
        // the common fields in the map and therefore in the digest JSON.
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("equipe_name", equipe_name);
        map.put("equipe_model", equipe_model);
        map.put("capacity", capacity);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            httpCallBack.onFailure(-1, "sign is null");
            httpCallBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + interfaceStr, reSetHttpParamsByMap(map), false, httpCallBack);
        }
    }

    /**
     * @param context
     * @param ticket
     * @param operateType //0.添加  1.编辑
     * @param equipe_id
     * @param equipe_kind
     * @param equipe_model
     * @param equipe_num
     * @param httpCallBack
     */
    public static void operateFarmDevice(Context context, String ticket, int operateType, String equipe_id, String equipe_kind, String equipe_model, String equipe_num, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        String interfaceStr = "";
        // As in operateDryingDevice, 0 means add and every other value means edit. The edit branch
        // puts equipe_id after service_code.
        if (operateType == 0) {
            map.put("service_code", "FARM_EQUIPE_ADD");
            interfaceStr = "/m/sys/farmEquipeAdd";
        } else {//编辑
            map.put("service_code", "FARM_EQUIPE_EDIT");
            interfaceStr = "/m/sys/farmEquipeEdit";
            map.put("equipe_id", equipe_id);
        }

        // Common fields are appended after the branch, followed by ticket, equipe_kind,
        // equipe_model and equipe_num in that order.
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("equipe_kind", equipe_kind);
        map.put("equipe_model", equipe_model);
        map.put("equipe_num", equipe_num);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            httpCallBack.onFailure(-1, "sign is null");
            httpCallBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + interfaceStr, reSetHttpParamsByMap(map), false, httpCallBack);
        }
    }

    /**
     * 提交新提问
     * @param context
     * @param ticket
     * @param questionTitle
     * @param questionContent
     * @param questionType
     * @param questioCategory
     * @param questionVarieties
     * @param questionImageUrls
     * @param longitude
     * @param latitude
     * @param address
     * @param httpCallBack
     */
    public static void commitQuestion(Context context, String ticket, String questionTitle, String questionContent, String questionType, String questioCategory, String questionVarieties, String questionImageUrls,
                                      String longitude, String latitude, String address, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();

        // Here setSameParams runs before service_code is put, so the common fields come first in
        // the map. No check is computed, so this order affects only the form.
        setSameParams(context, map);
        map.put("service_code", "AGRICULTURE_QA_QUESTION_ADD");
        map.put("ticket", ticket);
        map.put("question_title", questionTitle);
        map.put("question_content", questionContent);
        map.put("question_type", questionType);
        // The questioCategory argument is posted under the key question_ategory exactly as
        // written. The server-side name must match that spelling.
        map.put("question_ategory", questioCategory);
        map.put("question_varieties", questionVarieties);
        map.put("question_image_urls", questionImageUrls);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("address", address);

        getDefaultKJHttp().post(Constants.BASE_URL + "/m/agriculture/qa/question_add", reSetHttpParamsByMap(map), false, httpCallBack);
    }


    /**
     * 编辑问题
     * @param context
     * @param ticket
     * @param questionId
     * @param questionTitle
     * @param questionContent
     * @param questionType
     * @param questioCategory
     * @param questionVarieties
     * @param questionImageUrls
     * @param longitude
     * @param latitude
     * @param address
     * @param httpCallBack
     */
    public static void editQuestion(Context context, String ticket, String questionId, String questionTitle, String questionContent, String questionType, String questioCategory, String questionVarieties, String questionImageUrls,
                                    String longitude, String latitude, String address, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();

        // Same ordering as commitQuestion, with the common fields first and then service_code,
        // followed by question_id identifying the question being edited.
        setSameParams(context, map);
        map.put("service_code", "AGRICULTURE_QA_QUESTION_UPDATE");
        map.put("ticket", ticket);
        map.put("question_id", questionId);
        map.put("question_title", questionTitle);
        map.put("question_content", questionContent);
        map.put("question_type", questionType);
        map.put("question_ategory", questioCategory);
        map.put("question_varieties", questionVarieties);
        map.put("question_image_urls", questionImageUrls);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("address", address);
        getDefaultKJHttp().post(Constants.BASE_URL + "/m/agriculture/qa/question_update", reSetHttpParamsByMap(map), false, httpCallBack);
    }


    /**
     * 设备管理-仓储-添加、编辑
     * @param context
     * @param ticket
     * @param operateType //0.添加  1.编辑
     * @param equipe_id
     * @param equipe_name
     * @param equipe_area
     * @param address
     * @param httpCallBack
     */
    public static void operateStorageDevice(Context context, String ticket, int operateType, String equipe_id, String equipe_name, String equipe_area, String is_rent, String address, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();
        String interfaceStr = "";
        // 0 selects add; any other value selects edit, which also sends equipe_id and posts to the
        // edit path.
        if (operateType == 0) {
            map.put("service_code", "STORAGE_EQUIPE_ADD");
            interfaceStr = "/m/sys/storageEquipeAdd";
        } else {
            map.put("service_code", "STORAGE_EQUIPE_EDIT");
            map.put("equipe_id", equipe_id);
            interfaceStr = "/m/sys/storageEquipeEDIT";
        }

        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("equipe_name", equipe_name);
        map.put("equipe_area", equipe_area);
        // is_rent and address are posted as given, after the common fields and ticket.
        map.put("is_rent", is_rent);
        map.put("address", address);
        String sign = null;
        try {
            sign = encodeParams(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(sign)) {
            httpCallBack.onFailure(-1, "sign is null");
            httpCallBack.onFinish();
        } else {
            HttpParams httpParams = new HttpParams();
            httpParams.put("sign", sign);
            getDefaultKJHttp().post(Constants.BASE_URL + interfaceStr, reSetHttpParamsByMap(map), false, httpCallBack);
        }
    }

    /**
     * Sends service AGRICULTURE_QA_QUESTION_DETAIL with question_id. There is no check step, so
     * the form holds only this map.
     */
    public static void questionDetailQuery(Context context, String ticket, String questionId, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();


        map.put("service_code", "AGRICULTURE_QA_QUESTION_DETAIL");
        setSameParams(context, map);
        map.put("ticket", ticket);
        map.put("question_id", questionId);

        getDefaultKJHttp().post(Constants.BASE_URL + "/m/agriculture/qa/question_detail", reSetHttpParamsByMap(map), false, httpCallBack);
    }

    /**
     * Posts only code and ip to Constants.SECURITY_QUERY_URL, a complete URL rather than a path
     * under BASE_URL. No common fields or service code are added.
     */
    public static void securityQuery(Context context, String code, String ip, HttpCallBack httpCallBack) {
        if (httpCallBack == null) {
            throw new IllegalArgumentException("callBack is null");
        }
        if (noNetCallBack(context, httpCallBack)) return;
        Map<String, Object> map = new LinkedHashMap<>();

        map.put("code", code);
        map.put("ip", ip);
        getDefaultKJHttp().post(Constants.SECURITY_QUERY_URL, reSetHttpParamsByMap(map), false, httpCallBack);
    }

    /**
     * Appends the six common fields in a fixed order: key, version, device_id, os_type, os_version
     * and terminal_type. device_id and os_version come from the static caches, and the context is
     * used only for the lookup that fills deviceId.
     */
    private static void setSameParams(Context context, Map<String, Object> map) {
        map.put("key", "mkey");
        map.put("version", "1.0.0");
        // The IMEI lookup runs only while deviceId is empty. After the first non-empty result,
        // every later request in the process reuses it.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SystemTool.getPhoneIMEI(context);
        }
        map.put("device_id", deviceId);
        map.put("os_type", "Android");
        if (TextUtils.isEmpty(sdkVersion)) {
            // The SDK level becomes text by concatenation with an empty string, so a level of 23
            // is stored as "23".
            sdkVersion = SystemTool.getSDKVersion() + "";
        }
        map.put("os_version", sdkVersion);
        map.put("terminal_type", "Phone");
    }

    /**
     * Serialises the map to JSON with Gson, takes CipherUtils.md5 of that text and stores it under
     * check, appended as the last entry. It then serialises the map again and returns Des3.encode
     * of that second JSON. The map is changed in place, so a later flatten of it posts check as
     * well. Gson's default settings omit null-valued entries from both JSON strings, whereas the
     * form posts them as empty strings.
     */
    public static String encodeParams(Map map) throws Exception {
        String json = new Gson().toJson(map);
        String jsonMd5 = CipherUtils.md5(json);

        map.put("check", jsonMd5);
        String checkedJson = new Gson().toJson(map);
        String encrypt = Des3.encode(checkedJson);

        return encrypt;
    }

    /**
     * Flattens the map into form parameters in iteration order. Each value becomes its toString
     * text and null becomes "", so cur_page 3 is posted as "3" and a list as its bracketed text. A
     * parallel copy is built only for the debug log.
     */
    @NonNull
    private static HttpParams reSetHttpParamsByMap(Map<String, Object> map) {
        HttpParams httpParams = new HttpParams();
        // log copy with password values masked
        Map<String, String> logParams = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue() == null ? "" : entry.getValue().toString();
            httpParams.put(key, value);
            // Any key containing "password", such as login_password, old_password or re_password,
            // is logged as *** while its real value still goes into httpParams. Every other key,
            // check included, is logged as is.
            logParams.put(key, key.contains("password") ? "***" : value);
        }
        KJLoger.debug("入参:" + logParams.toString());
        return httpParams;
    }

    /**
     * Copies the stored real-time coordinates from UserInfoUtil into the map, substituting "0.0"
     * when the whole location map is null or a value is null or empty. Both keys are therefore
     * present afterwards: a stored longitude of "113.2" with an empty latitude yields "113.2" and
     * "0.0".
     */
    private static void addLocationParams(@NonNull Map<String, Object> map) {
        HashMap<String, String> realTimeLocation = UserInfoUtil.getInstance().getUserRealTimeLocationMap();
        if (realTimeLocation == null) {
            map.put("longitude", "0.0");
            map.put("latitude", "0.0");

        } else {
            String longitude = realTimeLocation.get("longitude");
            String latitude = realTimeLocation.get("latitude");

            if (TextUtils.isEmpty(longitude)) {
                longitude = "0.0";
            }
            map.put("longitude", longitude);
            if (TextUtils.isEmpty(latitude)) {
                latitude = "0.0";
            }
            map.put("latitude", latitude);

        }
    }

    /**
     * Builds a LocationVO from the same stored location, using "0.0" for missing coordinates and
     * "" for a missing address. Unlike addLocationParams, it also reads the address entry and
     * fills a new object instead of a request map.
     */
    private static LocationVO getUserLocation() {
        LocationVO location = new LocationVO();
        HashMap<String, String> realTimeLocation = UserInfoUtil.getInstance().getUserRealTimeLocationMap();
        String longitude = null;
        String latitude = null;
        String address = null;
        if (realTimeLocation != null) {
            longitude = realTimeLocation.get("longitude");
            latitude = realTimeLocation.get("latitude");
            address = realTimeLocation.get("address");
        }

        if (TextUtils.isEmpty(longitude)) {
            longitude = "0.0";
        }
        location.setLongitude(longitude);

        if (TextUtils.isEmpty(latitude)) {
            latitude = "0.0";
        }
        location.setLantitude(latitude);

        if (TextUtils.isEmpty(address)) {
            address = "";
        }
        location.setAddress(address);

        return location;
    }

    /**
     * Returns true when checkNet reports no usable network, after first calling onFailure(-1,
     * NO_NETWORK_CONNECTION) and then onFinish. Callers return at once on true so the callback is
     * not driven again. On false the callback is left untouched.
     */
    private static boolean noNetCallBack(Context context, HttpCallBack httpCallBack) {
        boolean hasNoNet = false;
        if (!checkNet(context)) {
            httpCallBack.onFailure(-1, HttpApi.NO_NETWORK_CONNECTION);
            httpCallBack.onFinish();
            hasNoNet = true;
        }
        return hasNoNet;
    }

    /**
     * Reports true only when the ConnectivityManager has an active network and that network says
     * it is available. A null context is replaced by AppContext.getAppContext(), which is how
     * perfect(HttpParams) and sendChat still get a check.
     */
    public static boolean checkNet(Context context) {
        context = context == null ? AppContext.getAppContext() : context;

        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();

        return netInfo != null && netInfo.isAvailable();
    }
}
