/*
 * The about screen: it shows the app version from UpdateUtil.getAppVersion() and opens
 * ProtocalActivity through UIHelper when the protocol row is tapped. The left title text closes
 * the screen.
 */
package com.brimefen.portal.lty.delegate;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.ProtocalActivity;
import com.brimefen.portal.lty.util.UpdateUtil;

/**
 * 关于页面
 *
 */
public class AboutDelegate extends BaseDelegate implements View.OnClickListener {

    private TextView mAbout_version;
    private RelativeLayout mRl_protocal;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_about;
    }


    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("关于");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);

        mAbout_version = get(R.id.about_version);
        mRl_protocal = get(R.id.rl_protocal);

        // With a version string of "2.1", for example, the label reads "当前版本 :  v2.1".
        mAbout_version.setText("当前版本 :  v" + UpdateUtil.getAppVersion());

        // All three views share the single onClick below, which dispatches on the view id.
        setOnClickListener(this, R.id.tv_left, R.id.about_version, R.id.rl_protocal);

    }


    @Override
    public void onClick(View v) {
        // Ids with no matching case are ignored.
        switch (v.getId()) {
            case R.id.tv_left:
                getActivity().finish();
                break;
            case R.id.about_version:


                break;
            case R.id.rl_protocal:
                UIHelper.showActivity(getActivity(), ProtocalActivity.class);
                break;

        }
    }
}
