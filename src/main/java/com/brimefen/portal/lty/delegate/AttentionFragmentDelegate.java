/*
 * Builds a three-tab pager inside a fragment. The tabs are people followed, grain trading, and
 * farming Q&A. initWidget fills the tab titles and creates one fragment per tab. onFirst must be
 * called afterwards with the owning AttentionFragment, which installs the adapter on that
 * fragment's child fragment manager. It also attaches the tab strip and keeps all pages loaded
 * offscreen.
 */
package com.brimefen.portal.lty.delegate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.kymjs.frame.view.AppDelegate;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.ui.fragment.AttentionFragment;
import com.brimefen.portal.lty.ui.fragment.MyAttentionFragment;
import com.brimefen.portal.lty.ui.fragment.MyCollectionFragment;
import com.brimefen.portal.lty.ui.fragment.NJQuestionFragment;
import com.brimefen.portal.lty.widget.NoPrePagerSlidingTabStrip;
import com.brimefen.portal.lty.widget.NoPreViewPager;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragmentDelegate extends AppDelegate {

    private NoPreViewPager        viewPager;
    private NoPrePagerSlidingTabStrip ptSlide;
    private String[]              mTabNames;
    /**
     * Index-aligned with mTabNames; position i in the pager shows mFragments[i] under
     * mTabNames[i].
     */
    private List<Fragment>        mFragments = new ArrayList<>();

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_attention;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        viewPager = get(R.id.first_vp);
        ptSlide = get(R.id.pt);
        // Titles are set in the same order as the fragments added below; swapping one without the
        // other would mislabel tabs.
        mTabNames = new String[3];
        mTabNames[0] = "关注的人";
        mTabNames[1] = "粮食交易";
        mTabNames[2] = "农技问答";
        mFragments.add(MyAttentionFragment.newInstance());
        mFragments.add(MyCollectionFragment.newInstance());
        mFragments.add(NJQuestionFragment.newInstance());
    }

    public void onFirst(AttentionFragment attentionFragment){
        // The child fragment manager is used because the pages are nested inside attentionFragment
        // rather than hosted directly by the activity.
        viewPager.setAdapter(new MyPagerAdapter(attentionFragment.getChildFragmentManager()));
        ptSlide.setViewPager(viewPager);
        // The offscreen limit equals the page count (3), so no tab is destroyed when the user
        // switches away.
        viewPager.setOffscreenPageLimit(mFragments.size());
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns 3 after initWidget; before initWidget the list is empty.
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Always returns the same instance created in initWidget, so recreated pages reuse
            // those fragments.
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabNames[position];
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;//数据更新时重建所有页面
        }
    }


}
