/*
 * Hosts a two-page grain trading screen, sale on page 0 and buy on page 1, and wires the title
 * bar, tab controls, search bar, voice input and condition menus to whichever page is current. The
 * current pager index picks which set of public condition fields is read or written, and after
 * each change the matching fragment's conditionSearch is called. The area and condition overlay
 * views, then each fragment's map mode, are closed in that order by both the back key and the left
 * title button. initWidget registers with EventBus and onDestroy unregisters, so the two must stay
 * paired.
 */
package com.brimefen.portal.lty.delegate;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.config.ConfigHelper;
import com.brimefen.portal.lty.iflytek.IFlyTekHelper;
import com.brimefen.portal.lty.iflytek.JsonParser;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.ConfigResp.CodeItem;
import com.brimefen.portal.lty.resp.ConfigResp.ParamData;
import com.brimefen.portal.lty.resp.LoginResp;
import com.brimefen.portal.lty.ui.activity.BusinessActivity;
import com.brimefen.portal.lty.ui.activity.BuyPublishActivity;
import com.brimefen.portal.lty.ui.activity.SalePublishActivity;
import com.brimefen.portal.lty.ui.dialog.CommonSearchFragment;
import com.brimefen.portal.lty.ui.fragment.BuyFragment;
import com.brimefen.portal.lty.ui.fragment.SaleFragment;
import com.brimefen.portal.lty.util.AnimUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.view.AreaSelectView;
import com.brimefen.portal.lty.view.ConditionSelectView2;
import com.brimefen.portal.lty.widget.NoPreViewPager;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BusinessDelegate extends BaseDelegate implements View.OnClickListener {
    private TextView mTvTab;
    private RadioGroup mRg;
    private NoPreViewPager mViewpager;
    private LinearLayout mLlPz;
    private TextView mTvPz;
    private ImageView mIvPz;
    private LinearLayout mLlSx;
    private TextView mTvSx;
    private ImageView mIvSx;
    private LinearLayout mLlSearch;
    private ImageView mIvSearch;
    private EditText mEtSearch;
    private ImageView mIvVoice;

    /**
     * Page titles, also used as the adapter's page count, so the adapter is only usable after
     * initWidget fills this array.
     */
    private String[] mTabNames;

    private AreaSelectView mAreaSelectView;

    /**
     * Fragments are cached here and created lazily by the adapter, the page listener, tv_right or
     * the back handling, so every path works on the same instance.
     */
    private SaleFragment mSaleFragment;
    private BuyFragment mBuyFragment;

    //售种品种搜索条件
    public CodeItem mSaleCategoryItem;
    /**
     * Category and spec picked in the breed menu for the sale page; null until the first
     * selection, and passed back into initPZ so the menu can open with the previous choice.
     */
    public CodeItem mSaleSpecItem;
    //收种品种搜索条件
    public CodeItem mBuyCategoryItem;
    /**
     * Buy-page counterpart of the sale category and spec, kept separately so switching tabs does
     * not mix the two pages' conditions.
     */
    public CodeItem mBuySpecItem;
    //售种筛选搜索条件
    public List<ParamData> mSaleSelectParamDatas;
    //收种筛选搜索条件
    public List<ParamData> mBuySelectParamDatas;
    //售种搜索文本（保留用户输入）
    public String mSaleSearchText = "";
    //收种搜索文本（保留用户输入）
    public String mBuySearchText = "";


    /**
     * Shared overlay that shows either the breed menu or the filter menu; isPZType tells which one
     * is currently loaded.
     */
    private ConditionSelectView2 mConditionSelectView;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_business;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The title bar views come from BaseDelegate and are assumed to be bound by
        // super.initWidget, which is why it runs first.
        mTvLeft.setText("返回");
        //标题显示当前区域，点击进入区域选择
        String areaName = UserInfoUtil.getInstance().getAreaName();
        mTvTitle.setText(TextUtils.isEmpty(areaName) ? "选择区域" : areaName);
        mTvRight.setText("列表");

        mTvTab = (TextView) get(R.id.tv_tab);
        // The tag records which page the text toggle shows, 0 for sale and 1 for buy, and the
        // click listener below flips it.
        mTvTab.setTag(0);

        mRg = (RadioGroup) get(R.id.rb_top);
        mLlPz = (LinearLayout) get(R.id.ll_breed);
        mTvPz = (TextView) get(R.id.tv_pz);
        mIvPz = (ImageView) get(R.id.iv_pz);
        mLlSx = (LinearLayout) get(R.id.ll_sx);
        mTvSx = (TextView) get(R.id.tv_sx);
        mIvSx = (ImageView) get(R.id.iv_sx);
        mLlSearch = (LinearLayout) get(R.id.ll_search);
        mIvSearch = (ImageView) get(R.id.iv_search);
        mEtSearch = (EditText) get(R.id.et_search);
        mIvVoice = (ImageView) get(R.id.iv_voice);

        mViewpager = (NoPreViewPager) get(R.id.viewpager);

        mAreaSelectView = (AreaSelectView) get(R.id.asv);
        mConditionSelectView = (ConditionSelectView2) get(R.id.csv);

        mTabNames = new String[]{"卖粮", "买粮"};
        // Each call hands back the cached fragment field, so the pager and this delegate always
        // hold the same fragment objects.
        mViewpager.setAdapter(new FragmentPagerAdapter(((BaseActivity) getActivity()).getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabNames.length;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                if (position == 0) {
                    if (mSaleFragment == null) {
                        mSaleFragment = SaleFragment.newInstance();
                    }
                    fragment = mSaleFragment;
                } else {
                    if (mBuyFragment == null) {
                        mBuyFragment = BuyFragment.newInstance();
                    }
                    fragment = mBuyFragment;
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabNames[position];
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes the pager treat every page as changed whenever the
                // adapter is notified, so pages are rebuilt instead of kept.
                return POSITION_NONE;
            }
        });
        // With only two pages, a limit of 1 keeps the other page alive while this one is shown.
        mViewpager.setOffscreenPageLimit(1);


        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Closing an open condition menu first keeps a menu built for one page from
                // staying over the other page.
                if (mConditionSelectView.getVisibility() == View.VISIBLE) {
                    mConditionSelectView.hideFromTopOut();
                }

                if (checkedId == R.id.tab1) {
                    // The sale and buy texts are stored separately, so switching tabs shows the
                    // text last searched on that page; both start as empty strings and so never
                    // put null into the field.
                    mEtSearch.setText(mSaleSearchText);

                    // Passing false switches pages without the scroll animation.
                    mViewpager.setCurrentItem(0, false);
                } else if (checkedId == R.id.tab2) {
                    mEtSearch.setText(mBuySearchText);

                    mViewpager.setCurrentItem(1, false);
                }
            }
        });

        mTvTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConditionSelectView.getVisibility() == View.VISIBLE) {
                    mConditionSelectView.hideFromTopOut();
                }

                // Comparing with == works here because setTag(0) and setTag(1) autobox through
                // Integer.valueOf, which returns the same cached objects for small values. The
                // toggle does not update the radio group, and the radio group does not update this
                // tag.
                if (mTvTab.getTag() == Integer.valueOf(1)) {
                    mTvTab.setTag(0);
                    mTvTab.setText("我要卖粮");

                    mEtSearch.setText(mSaleSearchText);

                    mViewpager.setCurrentItem(0, false);
                } else if (mTvTab.getTag() == Integer.valueOf(0)) {
                    mTvTab.setTag(1);
                    mTvTab.setText("我要买粮");

                    mEtSearch.setText(mBuySearchText);

                    mViewpager.setCurrentItem(1, false);
                }
            }
        });

        // Keeps the right title button in line with the newly shown page: it reads list while that
        // page shows its map and map while it shows its list, so it always names the view a tap
        // switches to.
        mViewpager.addOnPageChangeListener(new NoPreViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    if (mSaleFragment == null) {
                        mSaleFragment = SaleFragment.newInstance();
                    }
                    if (mSaleFragment.isShowMap()) {
                        mTvRight.setText("列表");
                    } else {
                        mTvRight.setText("地图");
                    }
                } else if (position == 1) {
                    if (mBuyFragment == null) {
                        mBuyFragment = BuyFragment.newInstance();
                    }
                    if (mBuyFragment.isShowMap()) {
                        mTvRight.setText("列表");
                    } else {
                        mTvRight.setText("地图");
                    }
                }
            }
        });

        //设置某个view统一点击事件
        setOnClickListener(this,
                R.id.tv_left,
                R.id.ll_title,
                R.id.tv_right,
                R.id.ll_breed,
                R.id.ll_sx,
                R.id.ll_search,
                R.id.et_search,
                R.id.iv_voice
        );

        //注册事件接收
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        // Releases the area view and unregisters from EventBus, undoing the registration done at
        // the end of initWidget.
        mAreaSelectView.release();
        //注销事件接收
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called through EventBus for events posted with this tag; the Boolean value is not read.
     * Unlike initWidget, the title is set without the empty-name fallback.
     */
    @Subscriber(tag = "tag_area_changed")
    private void updateAreaWithTag(Boolean b) {
        KJLoger.debug(BusinessDelegate.class.getSimpleName() + ":updateAreaWithTag");
        mTvTitle.setText(UserInfoUtil.getInstance().getAreaName());

        //更新最近选择区域
        mAreaSelectView.addRecentAreasToFileIfNeed();
    }

    //处理Activity里由于按返回按键引起的事件
    public boolean onKeyBack() {
        // The checks run from the topmost layer down: area overlay, condition overlay, then a page
        // showing its list. Returning true consumes the back press; false means nothing was left
        // to close, so the activity may handle it.
        if (mAreaSelectView.getVisibility() == View.VISIBLE) {
            mAreaSelectView.hideFromTopOut();
            return true;
        } else if (mConditionSelectView.getVisibility() == View.VISIBLE) {
            mConditionSelectView.hideFromTopOut();
            return true;
        } else if (mViewpager.getCurrentItem() == 0 && mSaleFragment != null && !mSaleFragment.isShowMap()) {
            mSaleFragment.showMap(true);
            mTvRight.setText("列表");
            return true;
        } else if (mViewpager.getCurrentItem() == 1 && mBuyFragment != null && !mBuyFragment.isShowMap()) {
            mBuyFragment.showMap(true);
            mTvRight.setText("列表");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Same order as onKeyBack, but when nothing is open it finishes the activity instead
            // of returning false.
            case R.id.tv_left:
                if (mAreaSelectView.getVisibility() == View.VISIBLE) {
                    mAreaSelectView.hideFromTopOut();
                } else if (mConditionSelectView.getVisibility() == View.VISIBLE) {
                    mConditionSelectView.hideFromTopOut();
                } else if (mViewpager.getCurrentItem() == 0 && mSaleFragment != null && !mSaleFragment.isShowMap()) {
                    mSaleFragment.showMap(true);
                    mTvRight.setText("列表");
                } else if (mViewpager.getCurrentItem() == 1 && mBuyFragment != null && !mBuyFragment.isShowMap()) {
                    mBuyFragment.showMap(true);
                    mTvRight.setText("列表");
                } else {
                    getActivity().finish();
                }
                break;

            case R.id.ll_title:
                mAreaSelectView.showOrHideAreaSelectView();
                break;

            case R.id.ll_breed:
                //显示品种menu
                if (mConditionSelectView.getVisibility() == View.VISIBLE) {
                    // Tapping breed while the breed menu is open closes it. If the filter menu is
                    // open, it is animated out, and only when the animation ends is it hidden and
                    // the breed menu built, so the two menus never load into the view at the same
                    // time.
                    if (mConditionSelectView.isPZType()) {
                        mConditionSelectView.hideFromTopOut();
                    } else {
                        AnimUtil.animTopOut(mConditionSelectView, new AnimUtil.SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mConditionSelectView.setVisibility(View.GONE);
                                conditionPZ();
                            }
                        });
                    }
                } else {
                    conditionPZ();
                }
                break;


            case R.id.ll_sx:
                //显示筛选menu
                if (mConditionSelectView.getVisibility() == View.VISIBLE) {
                    // Mirror of the breed case: a second tap closes the filter menu, and an open
                    // breed menu is animated out before the filter menu is built.
                    if (!mConditionSelectView.isPZType()) {
                        mConditionSelectView.hideFromTopOut();
                    } else {
                        AnimUtil.animTopOut(mConditionSelectView, new AnimUtil.SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mConditionSelectView.setVisibility(View.GONE);
                                conditionSX();
                            }
                        });
                    }
                } else {
                    conditionSX();
                }
                break;

            case R.id.ll_search:
            case R.id.et_search:
                BaseActivity activity = (BaseActivity) getActivity();
                android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
                // Any earlier search panel with the "search" tag is removed in the same
                // transaction that adds the new one, so only one panel holds the tag.
                CommonSearchFragment commonSearchFragment = (CommonSearchFragment) fm.findFragmentByTag("search");

                android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                if (commonSearchFragment != null) {
                    ft.remove(commonSearchFragment);
                }
                // The new panel starts with the current search text, trimmed.
                commonSearchFragment = CommonSearchFragment.newInstance(mEtSearch.getText().toString().trim());
                commonSearchFragment.setOnCommonSearchListener(new CommonSearchFragment.OnCommonSearchListener() {
                    @Override
                    public void onSearch(String text) {
                        search(text);
                    }

                    @Override
                    public void onShow(boolean isOnTopIn) {
                        // The inline search bar is hidden while the search panel covers the top
                        // and shown again when the panel leaves.
                        if (isOnTopIn) {
                            mLlSearch.setVisibility(View.GONE);
                        } else {
                            mLlSearch.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // commitAllowingStateLoss lets the transaction commit even after the activity
                // state has been saved, at the cost of that change being lost if the state is
                // restored.
                ft.add(commonSearchFragment, "search").show(commonSearchFragment).commitAllowingStateLoss();
                break;

            case R.id.iv_voice:
                //语音听写dialog
                IFlyTekHelper iFlyTekHelper = new IFlyTekHelper(getActivity());
                // The current time in milliseconds, as a string, is the name passed to speak.
                String nameMedia = System.currentTimeMillis() + "";
                // Recognition can arrive in several partial results; they are appended here and
                // searched only once the last one arrives, and an empty result starts no search.
                final StringBuilder dictated = new StringBuilder();
                iFlyTekHelper.speak(nameMedia, new RecognizerDialogListener() {
                    @Override
                    public void onResult(RecognizerResult results, boolean isLast) {
                        dictated.append(JsonParser.parseIatResult(results.getResultString()));
                        if (isLast && !TextUtils.isEmpty(dictated)) {
                            search(dictated.toString());
                        }
                    }

                    @Override
                    public void onError(SpeechError error) {
                        ToastUtil.showToast(error.getPlainDescription(true));
                    }
                });
                break;

            case R.id.tv_right:
                // The area overlay is closed first so the map or list switch is not hidden behind
                // it.
                if (mAreaSelectView.getVisibility() == View.VISIBLE) {
                    mAreaSelectView.hideFromTopOut();
                }

                // Toggles the current page between map and list and sets the label to the other
                // mode, the same labels onPageSelected uses.
                if (mViewpager.getCurrentItem() == 0) {
                    if (mSaleFragment == null) {
                        mSaleFragment = SaleFragment.newInstance();
                    }
                    if (mSaleFragment.isShowMap()) {
                        mSaleFragment.showMap(false);
                        mTvRight.setText("地图");
                    } else {
                        mSaleFragment.showMap(true);
                        mTvRight.setText("列表");
                    }
                } else if (mViewpager.getCurrentItem() == 1) {
                    if (mBuyFragment == null) {
                        mBuyFragment = BuyFragment.newInstance();
                    }
                    if (mBuyFragment.isShowMap()) {
                        mBuyFragment.showMap(false);
                        mTvRight.setText("地图");
                    } else {
                        mBuyFragment.showMap(true);
                        mTvRight.setText("列表");
                    }
                }
                break;
        }
    }

    /**
     * Shows the text in the inline field, stores it for the current page so a tab switch can
     * restore it, then asks that page's fragment to search again. It is reached from the search
     * panel and from voice input.
     */
    private void search(String text) {
        mEtSearch.setText(text);
        boolean isSalePage = mViewpager.getCurrentItem() == 0;
        if (isSalePage) {
            mSaleSearchText = text;
            mSaleFragment.conditionSearch();
        } else {
            mBuySearchText = text;
            mBuyFragment.conditionSearch();
        }
    }

    private void conditionPZ() {

        // The page is chosen before the config request, so the result goes to the page that was
        // current at the tap even if the user switches pages before it returns.
        boolean isSalePage = mViewpager.getCurrentItem() == 0;
        if (isSalePage) {
            // The breed menu is built only in onSuccess, after the ConfigHelper request finishes;
            // on error a toast is shown and the menu stays closed.
            ConfigHelper.getInstance().init(getActivity(), new ConfigHelper.OnConfigResultListener() {
                @Override
                public void onSuccess(ConfigResp configResp) {
                    mConditionSelectView.initPZ(mSaleCategoryItem, mSaleSpecItem, new ConditionSelectView2.OnSelectSpecListener() {
                        @Override
                        public void onSelect(CodeItem categoryItem, CodeItem specItem) {
                            // The view's items are stored through ConfigHelper.copyItem instead of
                            // being kept directly.
                            mSaleCategoryItem = ConfigHelper.copyItem(categoryItem);
                            mSaleSpecItem = ConfigHelper.copyItem(specItem);
                            KJLoger.debug("BusinessDelegate->mSaleCategoryItem:" + mSaleCategoryItem + " mSaleSpecItem:" + mSaleSpecItem);
                            mSaleFragment.conditionSearch();
                        }
                    }, new ConditionSelectView2.ConditionViewVisibilityListener() {
                        @Override
                        public void onViewVisibility(ConfigHelper.ConditionType conditionType, int visibility) {
                            setConditionViewIndicatorTextColor(conditionType, visibility);
                        }
                    });

                    // The menu is shown only after initPZ has set its contents and listeners.
                    mConditionSelectView.showFromTopIn();
                }

                @Override
                public void onError(String error) {
                    ToastUtil.showToast(error);
                }
            });
        } else {
            ConfigHelper.getInstance().init(getActivity(), new ConfigHelper.OnConfigResultListener() {
                @Override
                public void onSuccess(ConfigResp configResp) {
                    // Same as the sale branch, but it reads and writes the buy fields and searches
                    // the buy fragment.
                    mConditionSelectView.initPZ(mBuyCategoryItem, mBuySpecItem, new ConditionSelectView2.OnSelectSpecListener() {
                        @Override
                        public void onSelect(CodeItem categoryItem, CodeItem specItem) {
                            mBuyCategoryItem = ConfigHelper.copyItem(categoryItem);
                            mBuySpecItem = ConfigHelper.copyItem(specItem);
                            KJLoger.debug("BusinessDelegate->mBuyCategoryItem:" + mBuyCategoryItem + " mBuySpecItem:" + mBuySpecItem);
                            mBuyFragment.conditionSearch();
                        }
                    }, new ConditionSelectView2.ConditionViewVisibilityListener() {
                        @Override
                        public void onViewVisibility(ConfigHelper.ConditionType conditionType, int visibility) {
                            setConditionViewIndicatorTextColor(conditionType, visibility);
                        }
                    });

                    mConditionSelectView.showFromTopIn();
                }

                @Override
                public void onError(String error) {
                    ToastUtil.showToast(error);
                }
            });
        }

    }

    /**
     * GONE sets the indicator for that menu to black; any other visibility sets it to the blue
     * category color. Condition types other than the two shown leave both indicators unchanged.
     */
    private void setConditionViewIndicatorTextColor(ConfigHelper.ConditionType conditionType, int visibility) {
        if (visibility == View.GONE) {
            if (conditionType == ConfigHelper.ConditionType.品种) {
                mTvPz.setTextColor(getActivity().getResources().getColor(R.color.black));
            } else if (conditionType == ConfigHelper.ConditionType.筛选) {
                mTvSx.setTextColor(getActivity().getResources().getColor(R.color.black));
            }
        } else {
            if (conditionType == ConfigHelper.ConditionType.品种) {
                mTvPz.setTextColor(getActivity().getResources().getColor(R.color.text_color_category_blue));
            } else if (conditionType == ConfigHelper.ConditionType.筛选) {
                mTvSx.setTextColor(getActivity().getResources().getColor(R.color.text_color_category_blue));
            }
        }
    }

    /**
     * Unlike conditionPZ, the page is read inside onSuccess, so the filter menu is built for the
     * page that is current when the config arrives.
     */
    private void conditionSX() {
        ConfigHelper.getInstance().init(getActivity(), new ConfigHelper.OnConfigResultListener() {
            @Override
            public void onSuccess(ConfigResp configResp) {
                boolean isSalePage = mViewpager.getCurrentItem() == 0;
                if (isSalePage) {
                    mConditionSelectView.initSX(mSaleSelectParamDatas, ConfigHelper.BusinessType.卖, new ConditionSelectView2.OnSelectConditionListener() {
                        @Override
                        public void onSelect(List<ParamData> selectParamDatas) {
                            // The list is created on first use and then refilled instead of
                            // replaced. A selection with no items therefore leaves an empty list,
                            // not null.
                            if (mSaleSelectParamDatas == null) {
                                mSaleSelectParamDatas = new ArrayList<>();
                            }
                            mSaleSelectParamDatas.clear();
                            mSaleSelectParamDatas.addAll(selectParamDatas);
                            KJLoger.debug("BusinessDelegate->mSaleSelectParamDatas:" + mSaleSelectParamDatas);
                            mSaleFragment.conditionSearch();
                        }
                    }, new ConditionSelectView2.ConditionViewVisibilityListener() {
                        @Override
                        public void onViewVisibility(ConfigHelper.ConditionType conditionType, int visibility) {
                            setConditionViewIndicatorTextColor(conditionType, visibility);
                        }
                    });
                } else {
                    // The buy branch passes the buy business type and its own list, so each page
                    // keeps its own filter selection.
                    mConditionSelectView.initSX(mBuySelectParamDatas, ConfigHelper.BusinessType.买, new ConditionSelectView2.OnSelectConditionListener() {
                        @Override
                        public void onSelect(List<ParamData> selectParamDatas) {
                            if (mBuySelectParamDatas == null) {
                                mBuySelectParamDatas = new ArrayList<>();
                            }
                            mBuySelectParamDatas.clear();
                            mBuySelectParamDatas.addAll(selectParamDatas);
                            KJLoger.debug("BusinessDelegate->mBuySelectParamDatas:" + mBuySelectParamDatas);
                            mBuyFragment.conditionSearch();
                        }
                    }, new ConditionSelectView2.ConditionViewVisibilityListener() {
                        @Override
                        public void onViewVisibility(ConfigHelper.ConditionType conditionType, int visibility) {
                            setConditionViewIndicatorTextColor(conditionType, visibility);
                        }
                    });
                }

                // Runs for either page once initSX has loaded the filter menu.
                mConditionSelectView.showFromTopIn();
            }

            @Override
            public void onError(String error) {
                ToastUtil.showToast(error);
            }
        });

    }

    /**
     * Used when the user wants to publish an offer for the current page. A user who fails a check
     * is sent to login or profile completion, while one who passes every check opens the sale or
     * buy publish screen.
     */
    public void buyOrSale() {
        //发布前判断是否登录，未登录则提示并跳转登录
        BaseActivity activity = (BaseActivity) getActivity();

        UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();

        // The checks run in order: login, then the expert role, then profile fields, then location
        // fields. Only a user passing all four reaches a publish screen. REQUEST_CODE_PUBLISH_LOGIN
        // and REQUEST_CODE_PUBLISH_PERFECT are the request codes the activity uses to handle the
        // results.
        if (!userInfoUtil.getLoginState()) {
            ToastUtil.showToast(getActivity().getString(R.string.need_login_hint));
            activity.startActivityForLoginResult(BusinessActivity.REQUEST_CODE_PUBLISH_LOGIN);
        } else if (userInfoUtil.isAdmin()) {
            ToastUtil.showToast("专家不能发布粮食交易信息");
        } else {
            //判断用户信息和地理信息是否完整
            LoginResp loginResp = userInfoUtil.getLoginResp();
            // Login code and user name count as profile data, while area, address, longitude and
            // latitude count as location data; an empty value in either group sends the user to
            // the same completion screen with a different message.
            String loginCode = loginResp.getLogin_code();
            String userName = loginResp.getUser_name();
            String address = loginResp.getAddress();
            String area = loginResp.getArea();
            String longitude = loginResp.getLongitude();
            String latitude = loginResp.getLatitude();
            if (TextUtils.isEmpty(loginCode) || TextUtils.isEmpty(userName)) {
                ToastUtil.showToast("用户信息不完善，请完善资料");
                activity.startActivityForPerfectResult(BusinessActivity.REQUEST_CODE_PUBLISH_PERFECT);
            } else if (TextUtils.isEmpty(area) || TextUtils.isEmpty(address) || TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                ToastUtil.showToast("地理信息不完善，请重新选择地址");
                activity.startActivityForPerfectResult(BusinessActivity.REQUEST_CODE_PUBLISH_PERFECT);
            } else {
                // The publish screen follows the current page, sale for page 0 and buy otherwise,
                // and takes the user's stored area, address and coordinates as extras.
                boolean isSalePage = mViewpager.getCurrentItem() == 0;
                Intent intent = new Intent();
                if (isSalePage) {
                    intent.setClass(activity, SalePublishActivity.class);
                } else {
                    intent.setClass(activity, BuyPublishActivity.class);
                }
                intent.putExtra("area", area);
                intent.putExtra("address", address);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                activity.startActivity(intent);
            }
        }
    }
}
