/*
 * Feedback form. The commit button checks that the text is non-empty, then posts it together with
 * the stored login ticket. The progress dialog is shown when the request starts and dismissed in
 * onFinish, so it closes after both success and failure. A successful reply that carries a message
 * shows that message and closes the screen. Failures show an error and leave the text in place for
 * another try.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

import org.kymjs.kjframe.http.HttpCallBack;

public class FeedBackDelegate extends BaseDelegate implements View.OnClickListener {

    private EditText mFb_content;
    private TextView mFb_commit;

    /**
     * Created in initWidget, so commitFeed must not run before initWidget.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("问题反馈");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        mFb_content = get(R.id.fb_content);
        mFb_commit = get(R.id.fb_commit);

        progressDialog = DialogUtil.newProgressDialog(getActivity(),"提交中...",true);

        setOnClickListener(this,R.id.tv_left,R.id.fb_commit);
    }
    private void commitFeed(){
        String content = mFb_content.getText().toString();
        String ticket = UserInfoUtil.getInstance().getTicket();
        // TextUtils.isEmpty checks only for zero length, so text made only of spaces is still
        // sent.
        if(TextUtils.isEmpty(content)){
            ToastUtil.showToast("请给我们您最宝贵的意见，劳烦填写");
        }else {
            HttpApi.feedback(getActivity(), ticket, content, new HttpCallBack() {
                @Override
                public void onPreStart() {
                    super.onPreStart();
                    progressDialog.show();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // analyzeResp also gets "0000" as an extra argument here. The screen closes
                    // only if it returns a response with a non-empty message; otherwise it stays
                    // open.
                    BaseResp resp = BaseResp.analyzeResp(t,"提交问题反馈","0000");
                    if(resp!=null && !TextUtils.isEmpty(resp.getMsg())){
                        ToastUtil.showToast(resp.getMsg());
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    UIHelper.showError(strMsg, "提交失败");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.fb_commit:
                commitFeed();
                break;
        }
    }
}
