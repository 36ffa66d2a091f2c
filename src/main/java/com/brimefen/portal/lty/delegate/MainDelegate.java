/*
 * Runs the main screen: five tab fragments sit in a view pager that changes page only through the
 * bottom radio group, and a title bar adjusts itself to the selected tab. initWidget looks up the
 * views and registers with EventBus. init must then be called to fill the pager and attach the tab
 * listener, and onDestroy releases the area selector and unregisters. Checking a radio button,
 * whether by a tap, the back key, the middle button or an EventBus tag, goes through
 * onCheckedChanged. That handler may send a logged-out user to login, or else move the pager and
 * update the title bar.
 */
package com.brimefen.portal.lty.delegate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.fragment.AttentionFragment;
import com.brimefen.portal.lty.ui.fragment.HomeFragment;
import com.brimefen.portal.lty.ui.fragment.MeFragment;
import com.brimefen.portal.lty.ui.fragment.MsgFragment;
import com.brimefen.portal.lty.ui.fragment.PublishFragment;
import com.brimefen.portal.lty.util.ShareUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.view.AreaSelectView;
import com.brimefen.portal.lty.widget.NoPreViewPager;
import com.brimefen.portal.lty.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 首页Main
 */
public class MainDelegate extends BaseDelegate implements View.OnClickListener {

    public AreaSelectView mAreaSelectView;
    public List<Fragment> mFragments = new ArrayList<>();
    public RadioGroup mBottomGroup;
    private NoScrollViewPager mViewPager;
    private RadioButton mRbOne; // 首页
    private RadioButton mRbTwo; // 信息
    private RadioButton mRbThree; // 发布
    private RadioButton mRbFour; // 关注
    private RadioButton mRbFive; // 我的
    private LinearLayout mLlFb;
    private ImageView mIvFb;
    /**
     * Updated on every page selection, so the login gate can put the radio check back on the tab
     * the pager is still showing.
     */
    private int previousPos = 0; //上一个ViewPager的pos

    /**
     * A static reference to the root view, assigned in initWidget, so other code can reach it
     * without holding this delegate.
     */
    public static View ROOT_VIEW;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvLeft.setText("返回");
        
        String areaName = UserInfoUtil.getInstance().getAreaName();
        // An empty stored area name shows the "选择区域" placeholder instead of a blank title.
        mTvTitle.setText(TextUtils.isEmpty(areaName) ? "选择区域" : areaName);

        mTvLeft.setVisibility(View.INVISIBLE);
        mTvRight.setVisibility(View.GONE);
        mIvRight.setVisibility(View.VISIBLE);
        mIvRight.setImageResource(R.drawable.ic_top_share);

        mAreaSelectView = get(R.id.asv);
        mViewPager = get(R.id.viewpager);
        mBottomGroup = get(R.id.rb_bottom);

        mRbOne = get(R.id.tab_one);
        mRbTwo = get(R.id.tab_two);
        mRbThree = get(R.id.tab_three);
        mRbFour = get(R.id.tab_four);
        mRbFive = get(R.id.tab_five);

        mLlFb = get(R.id.ll_fb);
        mIvFb = get(R.id.iv_fb);

        setOnClickListener(this, R.id.tv_left, R.id.ll_title, R.id.iv_right, R.id.ll_fb, R.id.iv_fb);
        //注册
        EventBus.getDefault().register(this);
        // Set after the EventBus registration; it is overwritten each time initWidget runs.
        ROOT_VIEW = getRootView();
    }

    @Override
    public void onDestroy() {
        mAreaSelectView.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接受EventBus过来的区域选择
     */
    @Subscriber(tag = "tag_area_changed")
    private void updateAreaWithTag(Boolean change) {
        KJLoger.debug(MainDelegate.class.getSimpleName() + ":" + "updateAreaWithTag");
        // The Boolean payload is ignored; the title is re-read from UserInfoUtil whenever this tag
        // is posted.
        mTvTitle.setText(UserInfoUtil.getInstance().getAreaName());
        mAreaSelectView.addRecentAreasToFileIfNeed();
    }

    /**
     * Returns true when the back press was consumed. An open area selector is closed first, and
     * any tab other than the first is sent back to it. Only on page 0 with no selector showing
     * does it return false, so the caller can handle the press itself.
     */
    public boolean onKeyBack() {
        //兼容优先级，优先消除AreaListView
        if (mAreaSelectView.getVisibility() == View.VISIBLE) {
            mAreaSelectView.hideFromTopOut();
            return true;
        }
        // 是否在首页
        if (mViewPager.getCurrentItem() == 0) {
            return false;
        }else {
            toHome();
            return true;
        }
    }

    private void toHome() {
        // Checking the first child fires onCheckedChanged, and that listener does the actual page
        // switch and title update.
        mBottomGroup.check(mBottomGroup.getChildAt(0).getId());
    }

    public void init(FragmentActivity activity) {
        mFragments.add(HomeFragment.newInstance());
        mFragments.add(MsgFragment.newInstance());
        mFragments.add(PublishFragment.newInstance());
        mFragments.add(AttentionFragment.newInstance());
        mFragments.add(MeFragment.newInstance());

        mViewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE tells the pager to treat every item as changed whenever the
                // adapter is notified, so pages are rebuilt rather than kept.
                return POSITION_NONE;
            }

        });
        mViewPager.addOnPageChangeListener(new NoPreViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //记住position
                previousPos = position;
                // Page 2 is the publish tab, and the middle button's icon shows the pressed state
                // only while it is selected.
                if(position != 2){
                    mIvFb.setImageResource(R.drawable.icon_middle);
                }else{
                    mIvFb.setImageResource(R.drawable.icon_middle_pressed);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With the limit equal to the fragment count (5), every tab stays alive offscreen, so
        // switching tabs never recreates a fragment.
        mViewPager.setOffscreenPageLimit(mFragments.size());

        // 未登录时点击消息、关注tab，恢复原选中项并跳转登录
        mBottomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!UserInfoUtil.getInstance().getLoginState() && R.id.tab_two == checkedId) {
                    // Re-checking the previous tab fires this listener again with that tab's id,
                    // which lands in the else branch. For example, a logged-out user on home
                    // (previousPos 0) taps tab_two: child 0 is re-checked, getIndexByTabId gives
                    // 0, checkTab sees the pager already at 0 and returns, and then login starts
                    // with the message request code.
                    mBottomGroup.check(mBottomGroup.getChildAt(previousPos).getId());
                    ((BaseActivity) getActivity()).startActivityForLoginResult(MainActivity.REQUEST_CODE_MSG_LOGIN);
                } else if (!UserInfoUtil.getInstance().getLoginState() && R.id.tab_four == checkedId) {
                    mBottomGroup.check(mBottomGroup.getChildAt(previousPos).getId());
                    ((BaseActivity) getActivity()).startActivityForLoginResult(MainActivity.REQUEST_CODE_ATTENTION_LOGIN);
                } else {
                    // Maps the checked id to a pager index; the switch in getIndexByTabId must
                    // stay in the same order as the fragments added above.
                    int currentIndex = getIndexByTabId(checkedId);
                    checkTab(currentIndex);
                }
            }
        });
    }

    /**
     * select tab by currentIndex
     */
    private void checkTab(int currentIndex) {
        // Returns early when the pager is already on the target page, so a repeated check causes
        // no title or selector changes.
        int position = mViewPager.getCurrentItem();
        if (position == currentIndex)
            return;
        // false jumps straight to the page without a scroll animation.
        mViewPager.setCurrentItem(currentIndex, false);
        if (mAreaSelectView.getVisibility() == View.VISIBLE)
            mAreaSelectView.hideFromTopOut();
        changeTopMenuByIndex(currentIndex);
    }

        /**
         * Only the home tab has the area dropdown. Index 0 restores the title click and the
         * area-name title, and every other index removes the click listener and uses the radio
         * button's text as the title. getChildAt(currentIndex) assumes the group's children are in
         * tab order.
         */
        private void changeTopMenuByIndex(int currentIndex) {
        if (currentIndex == 0) {
            mTvLeft.setVisibility(View.INVISIBLE);
            mIvRight.setVisibility(View.VISIBLE);
            mIvTitle.setVisibility(View.VISIBLE);
            mLlTitle.setOnClickListener(this);

            // 改变标题
            String areaName = UserInfoUtil.getInstance().getAreaName();
            mTvTitle.setText(TextUtils.isEmpty(areaName) ? "选择区域" : areaName);
        } else {
            mTvLeft.setVisibility(View.INVISIBLE);
            mIvRight.setVisibility(View.INVISIBLE);
            mIvTitle.setVisibility(View.GONE);
            mLlTitle.setOnClickListener(null);

            // 改变标题
            RadioButton rb = (RadioButton) mBottomGroup.getChildAt(currentIndex);
            CharSequence title = rb.getText();
            mTvTitle.setText(title);
        }
    }

    /**
     * 0 首页 1 消息 2 发布 3 关注 4 我的
     */
    private int getIndexByTabId(int id) {
        // An unknown id falls through to index 0, the home tab.
        int index = 0;
        switch (id) {
            case R.id.tab_one:
                index = 0;
                break;
            case R.id.tab_two:
                index = 1;
                break;
            case R.id.tab_three:
                index = 2;
                break;
            case R.id.tab_four:
                index = 3;
                break;
            case R.id.tab_five:
                index = 4;
                break;
            default:
                break;
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_fb:
            case R.id.iv_fb: {
                // Checks child 2 only when publish is not already showing; the check change then
                // drives the pager through the listener.
                if (mViewPager.getCurrentItem() != 2) {
                    mBottomGroup.check(mBottomGroup.getChildAt(2).getId());
                }
                break;
            }
            case R.id.tv_left: {
                //先隐藏区域选择视图
                if (mAreaSelectView.getVisibility() == View.VISIBLE) {
                    mAreaSelectView.hideFromTopOut();
                }
                //返回判断是否去到首页
                if (mViewPager.getCurrentItem() != 0) {
                    toHome();
                }
                break;
            }
            case R.id.ll_title: {
                // Title taps reach here only on the home tab, because changeTopMenuByIndex clears
                // the title click listener for other tabs.
                mAreaSelectView.showOrHideAreaSelectView();
                break;
            }
            case R.id.iv_right: {
                ShareUtil.showSharedDialog(getActivity(), "粮田易",
                        "粮食交易种植服务的好帮手，赶快来下载吧\n", ShareUtil.SHARE_URL);
                break;
            }

        }
    }

    //通过EventBus切换底部tab
    @Subscriber(tag = "tag_to_home")
    public void toHome(Boolean toHome) {
        // These three subscribers check a tab by id directly. For tab_two, the same login gate
        // applies as for a user tap, so a logged-out user is sent to login instead of to messages.
        mBottomGroup.check(R.id.tab_one);
    }

    @Subscriber(tag = "tag_to_message")
    public void toMessage(Boolean toMessage) {
        mBottomGroup.check(R.id.tab_two);
    }

    @Subscriber(tag = "tag_to_publish")
    public void toPublish(Boolean toPublish) {
        mBottomGroup.check(R.id.tab_three);
    }

}
