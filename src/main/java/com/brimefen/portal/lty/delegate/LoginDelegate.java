/*
 * Drives the login screen: it validates the phone number and password typed by the user, sends
 * them to the server, stores the returned user data and password, broadcasts a login event and
 * chooses the next screen. While a request runs, the login button is disabled and a progress
 * dialog is shown; onSuccess, onFailure and onFinish each restore both. Each callback first
 * returns if the hosting activity is finishing, so none of them touches the views of a closing
 * screen.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.PerfectActivity;
import com.brimefen.portal.lty.ui.activity.RegisterActivity;
import com.brimefen.portal.lty.ui.activity.RetrievePwdActivity;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.kymjs.kjframe.http.HttpCallBack;
import org.simple.eventbus.EventBus;

public class LoginDelegate extends BaseDelegate implements View.OnClickListener {

    private EditText etUserName;
    private EditText etUserPwd;
    private TextView tvForgetPwd;
    private Button btnLogin;
    public ProgressDialog dialog;
    /**
     * When true, a successful login opens PerfectActivity and a failed one closes this screen.
     */
    private boolean isToPerfect;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        mTvLeft.setText("返回");
        mTvTitle.setText("登录");
        mTvRight.setText("注册");

        mIvTitle.setVisibility(View.GONE);

        etUserName = (EditText) get(R.id.et_username);
        etUserPwd = (EditText) get(R.id.et_password);
        tvForgetPwd = (TextView) get(R.id.tv_forget_pwd);
        btnLogin = (Button) get(R.id.btn_login);

        // Prefills the user name stored for the last user id.
        String lastUserId = UserInfoUtil.getInstance().getLastUserId();
        etUserName.setText(UserInfoUtil.getInstance().getLoginUserNameByUserId(lastUserId));

        dialog = DialogUtil.newProgressDialog(getActivity(), R.string.logining,false);
        // Touches outside the dialog do not close it, so it stays up until a callback dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);

        setOnClickListener(this, R.id.tv_left, R.id.tv_right, R.id.tv_forget_pwd, R.id.btn_login);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_pwd: //忘记密码
                UIHelper.showActivity(getActivity(), RetrievePwdActivity.class);
                break;
            case R.id.btn_login: //登录
                login();
                break;
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.tv_right: // 跳转到注册
                UIHelper.showActivity(getActivity(), RegisterActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 登录验证
     */
    private void login() {
        // Both fields are trimmed before use, so the password sent and stored has no leading or
        // trailing spaces.
        String userName = etUserName.getText().toString().trim();
        String password = etUserPwd.getText().toString().trim();

        // Checks run in order (empty name, empty password, phone format), and only the first
        // failing one shows a toast.
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.showToast(R.string.null_username);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.null_pwd);
        } else if (!UIHelper.isPhone(userName)) {
            ToastUtil.showToast(R.string.unvalidated_phone);
        } else {
            login(userName, password);
        }
    }

    /**
     * 用户登录
     *
     * @param userName
     */
    private void login(final String userName, final String password) {
        HttpApi.login(getActivity(), userName, password, new HttpCallBack() {

            @Override
            public void onPreStart() {
                super.onPreStart();
                dialog.show();
                // Disabling the button blocks a second login while this one runs.
                btnLogin.setEnabled(false);
            }

            @Override
            public void onSuccess(String t) {
                // The host activity must be a BaseActivity for this cast to succeed.
                final BaseActivity activity = (BaseActivity) getActivity();
                if (activity.isFinishing()) {
                    return;
                }

                // When the activity is finishing, the return above also skips this super call and
                // the cleanup below.
                super.onSuccess(t);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                btnLogin.setEnabled(true);

                if (t != null) {
                    BaseResp baseResp = BaseResp.analyzeResp(t, "登录", "AT00");
                    // A null response or empty data stores no login state and leaves the screen
                    // where it is.
                    if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                        LoginResp resp = BaseResp.analyzeData(baseResp.getData(), LoginResp.class);
                        UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
                        userInfoUtil.setLoginResp(resp);
                        userInfoUtil.setPassword(password);

                        //登录成功处理
                        userInfoUtil.setLoginState(true);
                        // Subscribers to the tag "tag_login" receive true only after the login
                        // response and login state have been stored.
                        EventBus.getDefault().post(Boolean.valueOf(true), "tag_login");

                        // Destinations are tried in this order: return RESULT_OK to a caller that
                        // asked for the result, open PerfectActivity, just close when opened from
                        // system settings, otherwise open MainActivity.
                        if (activity.getIntent().
                                getBooleanExtra("key_request_code_login_success", false)) {
                            //调用方等待登录结果时返回结果
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                            //需要完善信息时前往PerfectActivity
                        } else if (isToPerfect) {
                            Intent intent = new Intent(activity, PerfectActivity.class);
                            intent.putExtra("key_from", 1);
                            UIHelper.skipActivity(activity, intent);
                            //从系统设置界面登录后返回
                        } else if (activity.getIntent().
                                getBooleanExtra("key_is_from_system_setting", false)) {
                            activity.finish();
                            //登录成功后跳转到主页
                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);
                            UIHelper.skipActivity(activity, intent);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                final BaseActivity activity = (BaseActivity) getActivity();
                if (activity.isFinishing()) {
                    return;
                }
                super.onFailure(errorNo, strMsg);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                btnLogin.setEnabled(true);
                UIHelper.showError(strMsg, "登录失败");

                // In the PerfectActivity flow a failed login closes this screen instead of letting
                // the user retry.
                if (isToPerfect) {
                    activity.finish();
                }
            }

            @Override
            public void onFinish() {
                final BaseActivity activity = (BaseActivity) getActivity();
                if (activity.isFinishing()) {
                    return;
                }
                // Repeats the cleanup of onSuccess and onFailure; the isShowing check makes a
                // second dismiss harmless.
                super.onFinish();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                btnLogin.setEnabled(true);
            }

        });
    }


}
