/*
 * Holds a server reply split into code, msg and data strings. analyzeResp parses the raw JSON
 * through analyzeData(String), then returns null with a toast unless the code equals the expected
 * key. The data text it keeps can be turned into a typed entity with the generic
 * analyzeData(String, Class), which uses Gson.
 */
package com.brimefen.portal.lty.resp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brimefen.portal.lty.base.BaseModel;
import com.brimefen.portal.lty.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 *              通用数据返回实体
 */
public class BaseResp extends BaseModel {

    /**
     * Expected code for the two-argument analyzeResp; the check is exact string equality, so "0"
     * or "0000 " counts as a failure.
     */
    public final static String CODE_SUCCESS = "0000";
    public final static String CODE_TIME_OUT = "AT01";

    private String code;
    private String msg;
    /**
     * Raw text of the reply's data value, whether the server sent a string or a nested object;
     * null if the key was missing.
     */
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     *      Json字符串转实体
     * @param data json数据
     * @param entity 数据实体类
     * @param <T> 实体类型
     * @return t实体对象
     */
    public static <T> T analyzeData(String data,Class<? extends T> entity){
        T t;

        try {
            // Malformed or mismatched JSON is caught and becomes a null result, so callers must
            // check for null.
            t = new Gson().fromJson(data,entity);
        }catch (Exception e){
            e.printStackTrace();
            t = null;
        }

        return t;
    }

    /**
     * 解析接口数据
     * @param json 接口返回数据
     */
    public static BaseResp analyzeData(String json){
        BaseResp baseResp;
        JSONObject object = null;

        try {
            object = new JSONObject(json);
            String strData = null;
            try {
                strData = object.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            baseResp = new BaseResp();
            // code and msg are required: if either key is missing, getString throws and the outer
            // catch makes the whole result null.
            baseResp.setCode(object.getString("code"));
            baseResp.setMsg(object.getString("msg"));
            // Reached only when getString failed; if getJSONObject also fails, data stays null but
            // the response is still returned.
            if(strData == null){
                try {
                    baseResp.setData(object.getJSONObject("data").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                baseResp.setData(strData);
            }
        }catch (Exception e){
            e.printStackTrace();
            baseResp = null;
        }
        return baseResp;
    }

    /**
     *      解析请求返回
     */
    public static BaseResp analyzeResp(String json,String action,String codeKey){
        KJLoger.debug(action+":" + json);

        BaseResp baseResp = null;
        //解析数据
        baseResp = BaseResp.analyzeData(json);
        // Example: {"code":"AT01","msg":""} with action "login" passes this check, then fails the
        // code check below, toasts "login失败" and returns null.
        if (baseResp == null || TextUtils.isEmpty(baseResp.getCode())) {
            ToastUtil.showToast("数据解析失败");
            return baseResp = null;
        }
        //请求失败显示消息
        if(!baseResp.getCode().equals(codeKey)){
            ToastUtil.showToast(TextUtils.isEmpty(baseResp.getMsg()) ? action + "失败" : baseResp.getMsg());
            return baseResp = null;
        }

        return baseResp;
    }

    /**
     *      解析请求返回 默认
     *
     */
    public static BaseResp analyzeResp(String json,String action){
        return analyzeResp(json, action, CODE_SUCCESS);
    }
}
