/*
 * Static helpers that query or delete the user's devices through HttpApi with the current user
 * ticket, showing a progress dialog from request start to finish. Responses are JSON with "code"
 * and "msg": "0000" is success, and the message from any other code is shown as a toast. Results
 * reach callers only through DeviceQueryCallBack and DeviceDeleteCallBack, and only when a
 * response body parses; network failures fire no callback. Both helpers share one static dialog
 * field.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.MyDevicesDelegrate;
import com.brimefen.portal.lty.resp.MyDeviceResp;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

public class MyDevicesActivity extends BaseActivity<MyDevicesDelegrate>{
    /**
     * Each helper call overwrites this field, and the show and dismiss callbacks read it when they
     * run, so overlapping calls act on whichever dialog was created last.
     */
    private static ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Class<MyDevicesDelegrate> getDelegateClass() {
        return MyDevicesDelegrate.class;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * equipe_type picks the response model: "DRYING", "STORAGE" and "FARM" map to HGDDResp,
     * CCDResp and NJDResp. The parsed data is passed on as an Object that the caller must cast to
     * match.
     */
    public static void queryDevice(final Context context, final String equipe_type, final DeviceQueryCallBack deviceCallBack){
        final String ticket = UserInfoUtil.getInstance().getTicket();
        progressDialog = DialogUtil.newProgressDialog(context, "查询中...", true);
        HttpApi.queryDeviceInfo(context, ticket, equipe_type, new HttpCallBack() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // A null body, malformed JSON or a missing code or msg key leads to no callback;
                // parse exceptions are only printed.
                if (t != null) {
                    try {
                        JSONObject obj = new JSONObject(t);
                        String code = obj.getString("code");
                        String msg = obj.getString("msg");
                        if (code.equals("0000")) {
                            // getString throws when "data" is absent, so a success response
                            // without it ends in the catch and no callback fires.
                            obj.getString("data");
                            // Switching on a null type throws NullPointerException, which is
                            // caught below; any other unmatched type falls out of the switch
                            // without a callback.
                            switch (equipe_type) {
                                case "DRYING":
                                    MyDeviceResp.HGDDResp hgDevice = new Gson().fromJson(t, MyDeviceResp.HGDDResp.class);
                                    deviceCallBack.deviceObj(hgDevice.getData());
                                    break;
                                case "STORAGE":
                                    MyDeviceResp.CCDResp ccDevice = new Gson().fromJson(t, MyDeviceResp.CCDResp.class);
                                    deviceCallBack.deviceObj(ccDevice.getData());
                                    break;
                                case "FARM":
                                    MyDeviceResp.NJDResp njDevice = new Gson().fromJson(t, MyDeviceResp.NJDResp.class);
                                    deviceCallBack.deviceObj(njDevice.getData());
                                    break;
                            }

                        } else {
                            ToastUtil.showToast(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only the superclass runs on failure, so the caller gets no callback; onFinish still
            // dismisses the dialog.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Deletes one device by type and id; the server's msg is toasted in both outcomes before
     * deleteSuccess or deleteFaliure is called.
     */
    public static void deleteDevice(final Context context, final String equipe_type, final String equipe_id, final DeviceDeleteCallBack deviceDeleteCallBack){
        final String ticket = UserInfoUtil.getInstance().getTicket();
        progressDialog = DialogUtil.newProgressDialog(context, "删除中...", true);
        HttpApi.deleteDeviceInfo(context, ticket, equipe_type, equipe_id, new HttpCallBack() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (t != null) {
                    try {
                        JSONObject obj = new JSONObject(t);
                        String code = obj.getString("code");
                        String msg = obj.getString("msg");
                        if (code.equals("0000")) {
                            ToastUtil.showToast(msg);
                            deviceDeleteCallBack.deleteSuccess();
                        } else {
                            ToastUtil.showToast(msg);
                            deviceDeleteCallBack.deleteFaliure();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Receives the data of the response model chosen by equipe_type.
     */
    public interface DeviceQueryCallBack{
       void deviceObj(Object o);
    }

    public interface DeviceDeleteCallBack{
        void deleteSuccess();
        void deleteFaliure();
    }
}
