/*
 * Screen shown after a non-farmer sign-up, offering to complete the profile or go straight to the
 * main screen. Opening the profile page passes a flag marking the visit as coming from
 * registration and closes this screen, while both the "use now" button and back go to
 * MainActivity.
 */
package com.brimefen.portal.lty.delegate;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.PerfectActivity;

public class RegisterSucceedDelegate extends BaseDelegate implements View.OnClickListener {
    public Button btnPerfect;
    public Button btnUseNow;
    /**
     * Intent extra key that both this screen and RegisterDelegate set to true when opening a
     * follow-up page after sign-up.
     */
    public static final String IS_FROM_REGISTER = "is_from_register";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_register_success;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvTitle.setText("注册成功");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);
        mIvTitle.setVisibility(View.GONE);

        btnPerfect = get(R.id.btn_perfect);
        btnUseNow = get(R.id.btn_use_soon);

        setOnClickListener(this, R.id.btn_perfect, R.id.btn_use_soon, R.id.tv_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_perfect:
                // The extra tells PerfectActivity it was opened from registration, and finish
                // removes this screen from the back stack.
                Intent intent = new Intent(getActivity(), PerfectActivity.class);
                intent.putExtra(IS_FROM_REGISTER, true);
                getActivity().startActivity(intent);
                getActivity().finish();
                break;

            case R.id.btn_use_soon:
                UIHelper.skipActivity(getActivity(), MainActivity.class);
                break;

            case R.id.tv_left:
                UIHelper.skipActivity(getActivity(), MainActivity.class);
                break;
        }
    }
}
