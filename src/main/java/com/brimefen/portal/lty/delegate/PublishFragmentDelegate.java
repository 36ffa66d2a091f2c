/*
 * Lays out the publish tab and keeps a public handle to the location text. It sizes three tiles as
 * squares scaled to the screen width, so they keep their proportions on any device.
 */
package com.brimefen.portal.lty.delegate;

import android.view.ViewGroup;
import android.widget.TextView;

import com.kymjs.frame.view.AppDelegate;
import com.brimefen.portal.lty.R;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 发布
 */

public class PublishFragmentDelegate extends AppDelegate {

    public TextView mTvLocation;

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_publish;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLocation = get(R.id.tv_location);
        //初始化方块排列
        int screenW = DensityUtils.getScreenW(getActivity());
        // The tile side is 65/360 of the screen width. A 1080 px screen gives 1080 × 65 / 360 =
        // 195 px, and a 720 px screen gives 130 px.
        int widthAndHeight = (int) (screenW * 65f / 360f);
        //01
        ViewGroup.LayoutParams params1 = get(R.id.tv1).getLayoutParams();
        params1.width = widthAndHeight;
        // Both reads return the same view's params object, so width and height land on one object
        // and make the tile square.
        ViewGroup.LayoutParams params2 = get(R.id.tv1).getLayoutParams();
        params2.height = widthAndHeight;

        //02
        ViewGroup.LayoutParams params3 = get(R.id.tv2).getLayoutParams();
        params3.width = widthAndHeight;
        ViewGroup.LayoutParams params4 = get(R.id.tv2).getLayoutParams();
        params4.height = widthAndHeight;
        //03
        ViewGroup.LayoutParams params5 = get(R.id.tv3).getLayoutParams();
        params5.height = widthAndHeight;
        ViewGroup.LayoutParams params6 = get(R.id.tv3).getLayoutParams();
        params6.width = widthAndHeight;
    }

}
