/*
 * Shows the service-agreement page with a back label on the left and no title icon or right
 * action. A click on the left title text closes the activity.
 */
package com.brimefen.portal.lty.delegate;

import android.view.View;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;

public class ProtocalDelegate extends BaseDelegate implements View.OnClickListener{
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_agreement;
    }
    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("服务协议");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the left title id is handled; other ids are ignored.
        switch (v.getId()){
            case R.id.tv_left:
                getActivity().finish();
                break;
        }
    }
}
