/*
 * Sets up the "my publish" header and keeps two radio buttons in step with a ViewPager. Selecting
 * page 0 checks the grain button and page 1 checks the farm-supplies button. publishVp is public,
 * and no adapter is set on it here.
 */
package com.brimefen.portal.lty.delegate;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;

public class  MyPublishDelegate extends BaseDelegate{
    private RadioButton mypublish_Grain;//粮食
    private RadioButton mypublish_agric;//农资
    public ViewPager publishVp;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_publish;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("我的发布");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);
        mypublish_Grain = get(R.id.mypublish_grain);
        mypublish_agric = get(R.id.mypublish_agric);
        publishVp = get(R.id.publish_vp);
        // The sync runs one way only, from pager to buttons. setOnPageChangeListener holds a
        // single listener, so a later call would replace this one.
        publishVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions other than 0 and 1 leave both buttons as they are.
                switch (position) {
                    case 0:
                        mypublish_Grain.setChecked(true);
                        break;
                    case 1:
                        mypublish_agric.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
