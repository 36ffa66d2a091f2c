/*
 * Hosts the weather screen: it supplies the activity_weather layout, sets the title bar to the
 * user's area name, hides the title icon and right-hand text, and sends the left title button back
 * to MainActivity. init fills the fl_weather container with a fragment that it loads by class name
 * through reflection. Any failure there, such as a missing class, a failed instantiation or a
 * failed cast, is printed and shown to the user as a toast.
 */
package com.brimefen.portal.lty.delegate;

import android.support.v4.app.Fragment;
import android.view.View;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;

public class WeatherDelegate extends BaseDelegate implements View.OnClickListener {
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_weather;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        mTvTitle.setText(UserInfoUtil.getInstance().getAreaName());
        mIvTitle.setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the right slot keeps its space and the title stays laid
        // out as before.
        mTvRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initCommonListener() {
        mTvLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_left:
                //返回主菜单
                UIHelper.skipActivity(getActivity(), MainActivity.class);
                break;
            default:
                break;
        }

    }

    public void init(BaseActivity activity) {
        try {
            Class<?> clazz = Class.forName("com.ah.woyi.ltyqx_aar.activity.MainFragment");
            Fragment fragment = (Fragment) clazz.newInstance();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost of the fragment possibly not being restored.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_weather, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("天气模块异常");
        }
    }


}
