/*
 * Customer service screen. Back closes the activity. The service row opens the phone dialer with a
 * fixed hotline number. The feedback row opens FeedBackActivity when the user is logged in;
 * otherwise it starts the login flow for a result, passing request code 2321.
 */
package com.brimefen.portal.lty.delegate;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.FeedBackActivity;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

//客服热线页面
public class CustomServiceDelegate extends BaseDelegate implements View.OnClickListener{

    private LinearLayout mCs_service;
    private LinearLayout mCs_feedback;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_customer_service;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("客服热线");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        mCs_service = get(R.id.cs_service);
        mCs_feedback = get(R.id.cs_feedback);

        setOnClickListener(this,R.id.tv_left,R.id.cs_service,R.id.cs_feedback);
    }

    /**
     * 拨打电话
     */
    private void phoneCall(String telNumber){
        // An empty number shows a toast instead of opening the dialer.
        if(TextUtils.isEmpty(telNumber)){
            ToastUtil.showToast("客服暂停服务，无法拨打热线");
        }else {
            Uri uri = Uri.parse("tel:"+telNumber);
            // ACTION_DIAL only opens the dialer with the number filled in. The user still has to
            // place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL,uri);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.cs_service:
                phoneCall("999999999");
                break;
            case R.id.cs_feedback:
                // The cast below requires the hosting activity to be a BaseActivity.
                if (UserInfoUtil.getInstance().getLoginState()) {
                    //已登录
                    UIHelper.showActivity(getActivity(), FeedBackActivity.class);
                } else {
                    //登录
                    UIHelper.startActivityForLoginResult(
                            (BaseActivity) getActivity(),
                            2321);
                }
                break;
        }
    }
}
