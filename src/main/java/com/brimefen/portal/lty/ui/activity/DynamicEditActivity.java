/*
 * Shows a popup editor for the user's status text. It slides in the edit panel, rejects empty
 * trimmed text, and posts the text through HttpApi.userProperty with the stored login ticket. The
 * JSON reply decides what happens: "0000" returns the text under "dynamic_content" and finishes,
 * "AT01" opens LoginActivity, and any other code toasts the server's msg. A progress dialog covers
 * the request from onPreStart to onFinish. init must run after setContentView, because it looks up
 * views in the custom_dynamin layout.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.fragment.MeFragment;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

public class DynamicEditActivity extends Activity {

    private RelativeLayout mDynamic_edit_rl1;
    private RelativeLayout mDynamic_edit_rl2;
    private EditText mDynamic_edit;
    private TextView mDynamic_cancel;
    private TextView mDynamic_commit;
    private LoginResp loginResp;
    private ProgressDialog progressDialog;
    /**
     * Passed to setResult on success, so callers must compare the result code against 101 rather
     * than RESULT_OK.
     */
    public static final int DYNAMIC_RESULT_CODE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dynamin);
        // Created once and reused for every submission in this activity.
        progressDialog = DialogUtil.newProgressDialog(this, "提交中...", false);

        //获取登陆信息
        loginResp = UserInfoUtil.getInstance().getLoginResp();

        init();
    }

    private void init() {
        mDynamic_edit_rl1 = (RelativeLayout) findViewById(R.id.dynamic_edit_rl1);
        mDynamic_edit_rl2 = (RelativeLayout) findViewById(R.id.dynamic_edit_rl2);
        mDynamic_edit = (EditText) findViewById(R.id.dynamic_edit);
        mDynamic_cancel = (TextView) findViewById(R.id.dynamic_cancel);
        mDynamic_commit = (TextView) findViewById(R.id.dynamic_commit);
        // Gives the panel the popup_enter animation as it first appears.
        mDynamic_edit_rl2.setAnimation(enterAnimation());

        /**
         * 取消
         */
        mDynamic_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 发表
         */
        mDynamic_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before checking, so input of only whitespace counts as empty
                // and is rejected.
                dynmicEdit(mDynamic_edit.getText().toString().trim());
            }
        });
    }


    /**
     * 个人属性修改
     */
    private void dynmicEdit(final String editStr) {
        String ticket = loginResp.getTicket();

        // Empty input shows a toast and sends no request.
        if (TextUtils.isEmpty(editStr)) {
            ToastUtil.showToast("动态不能为空!");
        } else {
            HttpApi.userProperty(this, ticket, editStr, new HttpCallBack() {

                @Override
                public void onPreStart() {
                    super.onPreStart();
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success and after failure alike, so the dialog is always
                    // dismissed.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // A failed request shows no message here; the dialog is still dismissed in
                    // onFinish.
                    super.onFailure(errorNo, strMsg);
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        JSONObject obj = new JSONObject(t);
                        String msg = obj.getString("msg");
                        String code = obj.getString("code");
                        if (code.equals("0000")) {
                            mDynamic_edit_rl2.setAnimation(exitAnimation());
                            // The component set on this intent plays no part in delivering the
                            // result. Only the "dynamic_content" extra and DYNAMIC_RESULT_CODE
                            // reach the caller.
                            Intent intent = new Intent(DynamicEditActivity.this, MeFragment.class);
                            intent.putExtra("dynamic_content", editStr);
                            setResult(DYNAMIC_RESULT_CODE, intent);
                            finish();
                            ToastUtil.showToast(msg);
                        } else if (code.equals("AT01")) {
                            // Opens login but leaves this editor on the back stack with its text,
                            // so the user returns to it afterwards.
                            UIHelper.showActivity(DynamicEditActivity.this, LoginActivity.class);
                        } else {
                            ToastUtil.showToast(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private Animation enterAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.popup_enter);
    }

    /**
     * Once popup_exit ends, its listener finishes the activity.
     */
    private Animation exitAnimation() {
        Animation exit = AnimationUtils.loadAnimation(this, R.anim.popup_exit);
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });
        return exit;
    }


}
