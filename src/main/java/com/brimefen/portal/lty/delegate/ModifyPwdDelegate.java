/*
 * Runs the change-password screen for the signed-in user. initWidget sets up the title bar, finds
 * the form fields, caches the stored login response and sends clicks on the back text and the
 * submit button to onClick. Submitting runs modifyPwd, which checks every input locally, including
 * the old password against the locally stored copy, before it calls HttpApi.modifyPwd. Only a
 * server code of "0000" saves the new password locally and closes the screen. The progress dialog
 * is shown when the request starts and dismissed when it finishes, whatever the outcome.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

public class ModifyPwdDelegate extends BaseDelegate implements View.OnClickListener {

    private EditText mMp_old_pwd;
    private EditText mMp_new_pwd;
    private EditText mMp_new_pwd_again;
    private Button mMp_commit;
    /**
     * Read once in initWidget; if it was null then, modifyPwd closes the screen instead of
     * submitting, even if a login happened later.
     */
    private LoginResp loginResp;
    public ProgressDialog progressDialog;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("修改密码");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        mMp_old_pwd = (EditText) get(R.id.mp_old_pwd);
        mMp_new_pwd = (EditText) get(R.id.mp_new_pwd);
        mMp_new_pwd_again = (EditText) get(R.id.mp_new_pwd_again);
        mMp_commit = (Button) get(R.id.mp_commit);

        loginResp = UserInfoUtil.getInstance().getLoginResp();

        // Created up front but only shown and dismissed by the request callbacks, so it must exist
        // before the first submit.
        progressDialog = DialogUtil.newProgressDialog(getActivity(), "提交中...", true);

        // The back text and the submit button both go to this delegate's onClick.
        setOnClickListener(this, R.id.tv_left, R.id.mp_commit);

    }

    private void modifyPwd() {
        if (loginResp == null) {
            ToastUtil.showToast("用户信息为空");
            getActivity().finish();
            return;
        }
        // Both the ticket and the phone number sent with the request come from the cached login
        // response, not from the form.
        final String ticket = loginResp.getTicket();
        String phone = loginResp.getAcc_nbr();

        // Inputs are trimmed, so leading or trailing spaces never count toward the comparisons or
        // the six-character minimum.
        final String old_pwd = mMp_old_pwd.getText().toString().trim();
        final String new_pwd = mMp_new_pwd.getText().toString().trim();
        final String new_pwd_again = mMp_new_pwd_again.getText().toString().trim();

        if (TextUtils.isEmpty(old_pwd)) {
            ToastUtil.showToast("请输入当前密码");
            return;
        }

        // The old password is compared with the locally stored copy, so a wrong entry is rejected
        // without any request.
        String pwd = UserInfoUtil.getInstance().getPassword();
        if (!old_pwd.equals(pwd)) {
            ToastUtil.showToast("当前密码错误");
            return;
        }

        if (TextUtils.isEmpty(new_pwd)) {
            ToastUtil.showToast("请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(new_pwd_again)) {
            ToastUtil.showToast("请输入确认密码");
            return;
        }
        // Both entries are length-checked. For example "abc12" (5 chars) is rejected even when
        // both fields hold it.
        if (new_pwd.length() < 6 || new_pwd_again.length() < 6) {
            ToastUtil.showToast("新密码至少6位");
            return;
        }
        if (!new_pwd.equals(new_pwd_again)) {
            ToastUtil.showToast("两次输入密码不一致");
            return;
        }
        HttpApi.modifyPwd(getActivity(), ticket, old_pwd, new_pwd, phone, new HttpCallBack() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // A null body is ignored. Malformed JSON or a missing "code" or "msg" key throws
                // and is only printed, leaving the screen open.
                if (t != null) {
                    try {
                        JSONObject obj = new JSONObject(t);
                        String code = obj.getString("code");
                        String msg = obj.getString("msg");
                        // The server message is shown for every parsed response, success or not.
                        ToastUtil.showToast(msg);
                        if (code.equals("0000")) {
                            // Saving the new password keeps the local old-password check above in
                            // step with the server for the next change.
                            UserInfoUtil.getInstance().setPassword(new_pwd);
                            getActivity().finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                UIHelper.showError(strMsg, "修改密码失败");

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish dismisses the dialog, so the dialog closes after both the success and
                // the failure path.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mp_commit:
                modifyPwd();
                break;
            case R.id.tv_left:
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
