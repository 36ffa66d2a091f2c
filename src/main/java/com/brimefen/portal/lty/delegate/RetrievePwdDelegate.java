/*
 * Runs the password-recovery screen: it reads a phone number, requests an SMS code for it, and
 * submits a reset with the code and a twice-typed new password. initWidget must run before any
 * click, because it looks up every view and builds the counter that the click handlers use. Both
 * requests go through HttpApi, and their callbacks update the views, show toasts, and on a
 * successful reset move the user to LoginActivity.
 */
package com.brimefen.portal.lty.delegate;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.widget.TimeCounter;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

/**
 * 找回密码
 */
public class RetrievePwdDelegate extends BaseDelegate implements
        View.OnClickListener {
    /**
     * These view references are only assigned in initWidget, so they are null until it has run.
     */
    private EditText  etPhone;
    private EditText  etAuthCode;
    private EditText  etNewPwd;
    private EditText  etNewPwdAgain;
    private TimeCounter mTimeCounter;

    private TextView tvSucceed;
    private TextView tvTick;

    /**
     * Holds the number most recently read by either action, so the code callback can show it after
     * the request returns.
     */
    private String phone;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_find_password;
    }


    @Override
    public void initWidget() {
        super.initWidget();

        // mTvTitle, mTvRight and mIvTitle come from BaseDelegate; here the right-hand view keeps
        // its space but is hidden, while the image view takes no space.
        mTvTitle.setText("找回密码");
        mTvRight.setVisibility(View.INVISIBLE);
        mIvTitle.setVisibility(View.GONE);


        etPhone  = get(R.id.et_phone);
        etAuthCode = get(R.id.et_validcode);
        etNewPwd  = get(R.id.et_password);
        etNewPwdAgain = get(R.id.et_repassword);
        Button btnGetCode = get(R.id.btn_getcode);
        tvSucceed = get(R.id.tv_succeed);
        tvTick    = get(R.id.tv_tick);
        // The counter is handed the get-code button and the tick view, with 60 * 1000 and 1000 as
        // its two timing arguments.
        mTimeCounter = new TimeCounter(getActivity(), 60 * 1000, 1000,
                btnGetCode,tvTick);

        // Only these three ids reach onClick; a view that is not listed here never triggers any of
        // its branches.
        setOnClickListener(this, R.id.btn_getcode, R.id.btn_reset,R.id.tv_left);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getcode: // 获取验证码
                getValidCode();
                break;
            case R.id.btn_reset: // 提交
                retrievePwd();
                break;
            case R.id.tv_left: // 返回
                getActivity().finish();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getValidCode() {
        // Only emptiness is checked, so any non-empty text is sent as the phone number.
        phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入您的手机号");
        } else {
            // The old success line is hidden and the counter started before the request is sent,
            // so they change even if the request later fails.
            tvSucceed.setVisibility(View.INVISIBLE);
            mTimeCounter.start();
            tvTick.setVisibility(View.VISIBLE);
            HttpApi.validCode(getActivity(), phone, new HttpCallBack() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        // getString throws JSONException when "code" or "msg" is missing, which
                        // lands in the catch below.
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        // Only the exact code "0000" counts as success; for example "0001" or an
                        // empty code shows the failure toast.
                        if (TextUtils.isEmpty(code) || !"0000".equals(code)) {
                            ToastUtil.showToast("获取短信验证码失败");
                            return;
                        }
                        // With code "0000" but an empty msg, neither a toast nor the success line
                        // appears.
                        if (!TextUtils.isEmpty(msg)) {
                            tvSucceed.setVisibility(View.VISIBLE);
                            String tip = "短信已成功发送至:"+phone;
                            tvSucceed.setText(tip);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast("数据解析异常");
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    // Hides the success line left over from an earlier request.
                    if (tvSucceed.isShown()) {
                        tvSucceed.setVisibility(View.INVISIBLE);
                    }
                    // onFinish is called directly here instead of waiting for the counter to run
                    // out.
                    mTimeCounter.onFinish();
                    UIHelper.showError(strMsg, "获取短信验证码失败");
                }

            });
        }
    }


    /**
     * 找回密码
     */
    private void retrievePwd() {

        phone = etPhone.getText().toString();
        String validCode = etAuthCode.getText().toString();
        String conformPwd = etNewPwdAgain.getText().toString();
        String newPwd = etNewPwd.getText().toString();

        // The checks run in order and only the first failure is shown; for example, two filled but
        // different passwords reach the mismatch branch.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入您的手机号");
        } else if (TextUtils.isEmpty(validCode)) {
            ToastUtil.showToast("请输入您的验证码");
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.showToast("请设置您的密码");
        } else if (TextUtils.isEmpty(conformPwd)) {
            ToastUtil.showToast("请再次确认您的密码");
        } else if (!newPwd.equals(conformPwd)) {
            ToastUtil.showToast("两次输入不一致，请重新输入");
        } else {
            // An empty string is passed as the second value after the phone number.
            HttpApi.reset(getActivity(), phone,"",
                    validCode,newPwd, new HttpCallBack() {

                        @Override

                        public void onSuccess(String t) {
                            super.onSuccess(t);

                            BaseResp resp = BaseResp.analyzeResp(t, "重置密码");
                            // A null result or an empty message returns silently, leaving the user
                            // on this screen with no feedback.
                            if (resp == null || TextUtils.isEmpty(resp.getMsg())) {
                                return;
                            }
                            ToastUtil.showToast(resp.getMsg());
                            UIHelper.skipActivity(getActivity(), LoginActivity.class);
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            // showError receives the server text along with a fallback message.
                            UIHelper.showError(strMsg, "重置密码失败");
                        }

                    });
        }
    }


}
