/*
 * Three-page intro pager: two guide images, then the splash image, with the title bar hidden. The
 * skip button shows on every page but the last. The start button shows only once the last page is
 * fully settled. Its size and bottom margin scale with the screen against a 720 by 1280 reference.
 */
package com.brimefen.portal.lty.delegate;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * app引导页由三页面组成，最后一页为app启动图
 */
public class GuideDelegate  extends BaseDelegate {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mRlTitle.setVisibility(View.GONE);
        final Button btnIgnore = get(R.id.btn_ignore);
        final Button btnStart = get(R.id.btn_start);
        final ViewPager viewPager = get(R.id.viewpager);
        btnIgnore.setVisibility(View.VISIBLE);
        btnStart.setVisibility(View.GONE);
        // The adapter and both listeners share this list. Its size defines the page count and
        // which index is the last page.
        final List<ImageView> imageViews = new ArrayList<>();
        imageViews.add(getImageView(R.drawable.guide1));
        imageViews.add(getImageView(R.drawable.guide2));
        imageViews.add(getImageView(R.drawable.splash_new));
        viewPager.setAdapter(new StaticPagerAdapter() {
            @Override
            public View getView(ViewGroup container, int position) {
                return imageViews.get(position);
            }

            @Override
            public int getCount() {
                return imageViews.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On the last page the skip button is swapped for the start button. Any earlier
                // page restores skip and hides start.
                if(position == imageViews.size() -1 ){
                    btnIgnore.setVisibility(View.GONE);
                    btnStart.setVisibility(View.VISIBLE);
                }else{
                    btnIgnore.setVisibility(View.VISIBLE);
                    btnStart.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // A positionOffset of 0 on the last index means the page has fully settled. Any
                // drag away hides start again, even if onPageSelected showed it.
                if(position == imageViews.size() -1 && positionOffset == 0){
                    btnStart.setVisibility(View.VISIBLE);
                }else{
                    btnStart.setVisibility(View.GONE);
                }
            }
        });

        int screenW = DensityUtils.getScreenW(getActivity());
        int screenH = DensityUtils.getScreenH(getActivity());
        // On a 1080 by 1920 screen this gives a bottom margin of 1920*270/1280 = 405, a width of
        // 1080*345/720 = 517.5 truncated to 517, and a height of 135.
        int bottomMargin = (int) (screenH*270/1280f);
            RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btnStart.getLayoutParams();
            btnParams.bottomMargin = bottomMargin;
            btnParams.width = (int) (screenW*345/720f);
            btnParams.height = (int) (screenH*90/1280f);

    }

    /**
     * Builds a full-size page whose image is scaled to fill and cropped at the edges. Each call
     * returns a new view.
     */
    private ImageView getImageView(int drawable){
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(drawable);
        return imageView;
    }

}
