/*
 * Drives the home screen: an auto-scrolling advert pager, five app tiles, a tabbed pager of chart
 * text, and a dialog that offers the located district as the user's area. Adverts and the home
 * config each load in two stages, first a cached JSON file on a worker thread and then the
 * network, controlled by paired flags and a lock; a network result that passes its checks rewrites
 * the cache file and stops further loads. App lists arrive through EventBus subscriptions and
 * refresh the tiles, and a tile click routes by the app's start page to an activity or web page.
 * initWidget must run before onVisible, because it creates the location client and the adapter
 * that onVisible and the loaders use; onDestroy stops location and unregisters from the bus.
 */
package com.brimefen.portal.lty.delegate;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.kymjs.frame.view.AppDelegate;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.app.AppHelper;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.resp.AdImgResp;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.HPConfigResp;
import com.brimefen.portal.lty.resp.QueryResp;
import com.brimefen.portal.lty.thread.MultiThreadHelper;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.BusinessActivity;
import com.brimefen.portal.lty.ui.activity.MainActivity;
import com.brimefen.portal.lty.ui.activity.QueFinanceActivity;
import com.brimefen.portal.lty.ui.activity.SecurityQueryActivity;
import com.brimefen.portal.lty.ui.activity.WeatherActivity;
import com.brimefen.portal.lty.util.FileUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.util.ViewUtil;
import com.brimefen.portal.lty.view.CustomDialog;
import com.brimefen.portal.lty.widget.NoPreAdaptationViewPager;
import com.brimefen.portal.lty.widget.NoPrePagerSlidingTabStrip;
import com.zenronix.jsplugin.ui.NavigationWebActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HomeFragmentDelegate extends AppDelegate {
    private RollPagerView mRollPagerView;
    private LinearLayout mLlApp1;
    private LinearLayout mLlApp2;
    private LinearLayout mLlApp3;
    private LinearLayout mLlApp4;
    private LinearLayout mLlApp5;
    private ImageView mIvApp1;
    private ImageView mIvApp2;
    private ImageView mIvApp3;
    private ImageView mIvApp4;
    private ImageView mIvApp5;
    private TextView mTvAppName1;
    private TextView mTvAppName2;
    private TextView mTvAppName3;
    private TextView mTvAppName4;
    private TextView mTvAppName5;
    private TextView mTvAppDescribe1;
    private TextView mTvAppDescribe2;
    private LocationClient mLocationClient;
    private final UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
    /**
     * Set when the user taps cancel in the location dialog. After that, a newly located district
     * that differs from the stored area no longer raises a dialog for the rest of this delegate's
     * life.
     */
    private boolean cancelLocation;
    /**
     * Together with hasGetAdQryFromNet this forms the advert loading state: fetchAdvImages reads
     * the file while this is false, goes to the network once it is true, and does nothing once the
     * network flag is true.
     */
    private boolean hasGetAdQryFromFile;
    /**
     * Set only after a network advert list parses; updateAreaWithTag clears it so the next fetch
     * queries the network for the new area.
     */
    private boolean hasGetAdQryFromNet;
    /**
     * Same two-stage scheme as the advert flags, driven by fetchHomeConfig; neither config flag is
     * cleared anywhere here.
     */
    private boolean hasGetHomeConfigFromFile;
    private boolean hasGetHomeConfigFromNet;
    /**
     * Taken when a config load starts and released in that load's completion callback.
     */
    private Lock mGetHomeConfigLock;
    /**
     * Taken when an advert load starts and released in that load's completion callback.
     */
    private Lock mAdQryLock;
    /**
     * The file stage appends into this list, while the network stage swaps in a new list. The
     * pager adapter reads the field on every call, so it sees the swap after notifyDataSetChanged.
     */
    private List<AdImgResp> mAdImgResps = new ArrayList<>();
    /**
     * Replaced wholesale by the EventBus handlers. Tile N shows mApps.get(N) for N from 0 to 4,
     * and click listeners index into it by that same number.
     */
    private List<QueryResp.App> mApps = new ArrayList<>();
    private StaticPagerAdapter mAdapter;
    private KJBitmap kjBitmap;
    private CustomDialog mLocationDialog;
    private NoPreAdaptationViewPager mChartViewPager;
    private NoPrePagerSlidingTabStrip mChartTabStrip;
    /**
     * One inflated chart view per config content entry, rebuilt by notifyConfigView and indexed by
     * pager position.
     */
    private List<View> mChartViews = new ArrayList<>();
    /**
     * First element of the most recently parsed config list; the chart adapter reads it at bind
     * time.
     */
    private HPConfigResp mHPConfigResp;
    /**
     * 14sp converted to pixels in initWidget.
     */
    private int _14sp;
    /**
     * Single builder reused for every image load; each use sets the target view and URL again
     * before display.
     */
    private KJBitmap.Builder builder;
    public static final String CODE123 = "CODE123";
    /**
     * Compared with the config code to choose the price-style chart line over the plain hint line.
     */
    public static final String CODE124 = "CODE124";
    /**
     * Start-page values matched in OnAppClickListener.onClick; each selects one destination.
     */
    private static final String 粮食交易 = "CROP_TRADE";
    private static final String 农业气象 = "CROP_WEATHER";
    private static final String 农技服务 = "AQR_SERVICE";
    private static final String 农账本 = "AQR_ACCOUNT";
    private static final String 防伪查询 = "SECURITY_CHECK";

    /**
     * Both locks are created here, so they exist before initWidget or any fetch runs.
     */
    public HomeFragmentDelegate() {
        mGetHomeConfigLock = new ReentrantLock();
        mAdQryLock = new ReentrantLock();
    }


    public void toWeather() {
        UIHelper.showActivity(getActivity(), WeatherActivity.class);
    }

    /**
     * Opens the web service page for this entry. The user's live coordinates and user id are
     * appended only when a real-time location map exists; without one, the bare URL is opened. A
     * logged-out user is sent to login with request code MainActivity.REQUEST_CODE_TO_NJFW instead.
     */
    public void toWebActivityForNJFW() {

        UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
        if (userInfoUtil.getLoginState()) {
            String url = Constants.NJFW;
            HashMap<String, String> locationMap = UserInfoUtil.getInstance().getUserRealTimeLocationMap();
            String userId = userInfoUtil.getUserId();

            // The appended parameters begin with "&", and toWebActivity later adds the ticket with
            // "?" or "&" depending on whether the final URL contains "?".
            if (locationMap != null) {
                url += "&longitude=" + locationMap.get("longitude")
                        + "&latitude=" + locationMap.get("latitude")
                        + "&userid=" + userId;
            }

            toWebActivity(url);
        } else {
            ((BaseActivity) getActivity()).startActivityForLoginResult(MainActivity.REQUEST_CODE_TO_NJFW);
        }
    }

    /**
     * Same login gate as toWebActivityForNJFW, using request code
     * MainActivity.REQUEST_CODE_TO_NZB. The user id is always appended with "&".
     */
    public void toWebActivityForNZB() {
        if (UserInfoUtil.getInstance().getLoginState()) {
            String url = Constants.NZB;
            String userId = userInfoUtil.getUserId();
            toWebActivity(url + "&userid=" + userId);
        } else {
            ((BaseActivity) getActivity()).startActivityForLoginResult(MainActivity.REQUEST_CODE_TO_NZB);
        }
    }

    /**
     * Adds the session ticket as the last query parameter. For example, "page" becomes
     * "page?ticket=T", and "page?a=1" becomes "page?a=1&ticket=T".
     */
    private void toWebActivity(String url) {
        Bundle bundle = new Bundle();
        String ticket = UserInfoUtil.getInstance().getTicket();
        bundle.putString("url", url.contains("?") ? url + "&ticket=" + ticket : url + "?ticket=" + ticket);
        UIHelper.showActivity(getActivity(), NavigationWebActivity.class, bundle);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Looks up the widgets, wires the tiles, builds the advert adapter, sizes the pager and tiles
     * from the screen width, creates the location client and registers on EventBus. The EventBus
     * registration here is paired with the unregister in onDestroy.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        mRollPagerView = (RollPagerView) get(R.id.view_for_images);

        mLlApp1 = (LinearLayout) get(R.id.ll_app1);
        mLlApp2 = (LinearLayout) get(R.id.ll_app2);
        mLlApp3 = (LinearLayout) get(R.id.ll_app3);
        mLlApp4 = (LinearLayout) get(R.id.ll_app4);
        mLlApp5 = (LinearLayout) get(R.id.ll_app5);

        mIvApp1 = (ImageView) get(R.id.iv_app1);
        mIvApp2 = (ImageView) get(R.id.iv_app2);
        mIvApp3 = (ImageView) get(R.id.iv_app3);
        mIvApp4 = (ImageView) get(R.id.iv_app4);
        mIvApp5 = (ImageView) get(R.id.iv_app5);

        mTvAppName1 = (TextView) get(R.id.tv_app1_name);
        mTvAppName2 = (TextView) get(R.id.tv_app2_name);
        mTvAppName3 = (TextView) get(R.id.tv_app3_name);
        mTvAppName4 = (TextView) get(R.id.tv_app4_name);
        mTvAppName5 = (TextView) get(R.id.tv_app5_name);

        mTvAppDescribe1 = (TextView) get(R.id.tv_app1_describe);
        mTvAppDescribe2 = (TextView) get(R.id.tv_app2_describe);

        mChartViewPager = (NoPreAdaptationViewPager) get(R.id.chart_viewpager);
        mChartTabStrip = (NoPrePagerSlidingTabStrip) get(R.id.chart_tabs);


        // Each index matches the mApps position that refresh draws into that tile, so these
        // numbers and the branches in refresh must stay aligned.
        mLlApp1.setOnClickListener(new OnAppClickListener(0));
        mLlApp2.setOnClickListener(new OnAppClickListener(1));
        mLlApp3.setOnClickListener(new OnAppClickListener(2));
        mLlApp4.setOnClickListener(new OnAppClickListener(3));
        mLlApp5.setOnClickListener(new OnAppClickListener(4));


        mChartTabStrip.setHasLeftIcon(true);
        mChartTabStrip.setLeftIcon(R.drawable.selector_chart_item);
        // Gives the tab strip's left icon 6dp of padding.
        mChartTabStrip.setLeftIconPadding((int) (BaseActivity._1dp * 6));

        _14sp = DensityUtils.sp2px(getActivity(), 14);

        // The builder and loader must exist before the adapter binds, since onBind and setAppInfo
        // both use them.
        builder = new KJBitmap.Builder();
        kjBitmap = new KJBitmap();

        // getCount follows mAdImgResps.size(), so the pager holds exactly as many pages as there
        // are adverts.
        mAdapter = new StaticPagerAdapter() {
            @Override
            public View getView(ViewGroup container, int position) {
                return View.inflate(getActivity(), R.layout.item_recom_advpager_item, null);
            }

            @Override
            public void onBind(@NonNull View view, int position) {
                super.onBind(view, position);
                ViewHolder holder;
                // The first bind of a page view caches its child views in a ViewHolder tag; later
                // binds reuse it instead of calling findViewById again.
                if (view.getTag() == null) {
                    holder = new ViewHolder();
                    holder.imageView = (ImageView) view.findViewById(R.id.pager_img);
                    holder.textView = (TextView) view.findViewById(R.id.page_item_title);

                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                // With no adverts loaded, tapping the page retries fetchAdvImages instead of
                // opening a link.
                if (mAdImgResps.size() == 0) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fetchAdvImages();
                        }
                    });
                } else {
                    final AdImgResp item = mAdImgResps.get(position);

                    // Clears the title text.
                    holder.textView.setText(null);

                    if (!TextUtils.isEmpty(item.getFile_url())) {
                        // The advert URL is BASE_DOWN_URL directly followed by file_url with no
                        // separator. The loading image is also used on error, and an empty
                        // file_url shows it without a request.
                        builder.view(holder.imageView)
                                .size(holder.imageView.getWidth(), holder.imageView.getHeight())
                                .imageUrl(Constants.BASE_DOWN_URL + item.getFile_url())
                                .loadBitmapRes(R.drawable.img_adv_loading)
                                .errorBitmapRes(R.drawable.img_adv_loading)
                                .display(kjBitmap);
                    } else {
                        holder.imageView.setImageResource(R.drawable.img_adv_loading);
                    }
                    // Opens QueFinanceActivity with the advert's web_url under "key_url", but only
                    // when that URL is non-empty.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = item.getWeb_url();
                            if (!TextUtils.isEmpty(url)) {
                                Intent intent = new Intent(getActivity(), QueFinanceActivity.class);
                                intent.putExtra("key_url", url);
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                }
            }

            @Override
            public int getCount() {
                return mAdImgResps.size();
            }
        };

        mRollPagerView.setAnimationDurtion(1000);
        mRollPagerView.setAdapter(mAdapter);

        // The advert pager is sized from the full screen width with the 320:160 pair. The two
        // large tiles use half the width with 160:93, and the three small tiles use a third with
        // 1:1.
        ViewUtil.setViewHeight(DensityUtils.getScreenW(getActivity()), 320, 160, mRollPagerView);


        ViewUtil.setViewHeight(DensityUtils.getScreenW(getActivity()) / 2, 160, 93, mLlApp1, mLlApp2);
        ViewUtil.setViewHeight(DensityUtils.getScreenW(getActivity()) / 3, 1, 1, mLlApp3, mLlApp4, mLlApp5);

        // The client must exist here, because onVisible calls isStarted on it and onDestroy calls
        // stop.
        initMyLocation();

        EventBus.getDefault().register(this);
    }

    /**
     * Redraws the tiles and closes a pending location dialog once an area name is stored. It also
     * restarts location, which the listener stops after a district fix, and then runs the three
     * fetches. Each fetch returns without work once its data is final: adverts and config after a
     * network success, apps when mApps is non-empty.
     */
    public void onVisible() {
        refresh();

        if (mLocationDialog != null && mLocationDialog.isShowing() && !TextUtils.isEmpty(userInfoUtil.getAreaName())) {
            mLocationDialog.dismiss();
            mLocationDialog = null;
        }

        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }

        fetchAdvImages();
        fetchApps();
        fetchHomeConfig();
    }

    /**
     * 获取主页信息配置
     */
    public void fetchHomeConfig() {
        // The first call reads the cache file, and its UI callback sets the file flag and chains
        // to the network. Later calls go straight to the network until a network load sets
        // hasGetHomeConfigFromNet, after which nothing runs.
        if (!hasGetHomeConfigFromNet) {
            if (!hasGetHomeConfigFromFile) {
                getHomeConfigFromFile();
            } else {
                getHomeConfigFromNet();
            }
        }
    }

    private void getHomeConfigFromFile() {
        // The lock taken here is released in onRunUiThread, just before getHomeConfigFromNet takes
        // it again.
        mGetHomeConfigLock.lock();
        MultiThreadHelper.execute(new MultiThreadHelper.RunOrUpdateListener<List<HPConfigResp>>() {
            @Override
            public List<HPConfigResp> onRunInThread() {
                String json = null;
                String fullPath = Constants.HOME_CONFIG_FILE_PATH + "/homeConfig.json";
                File file = new File(fullPath);
                // A read failure deletes the cache file so later reads skip it, and list stays
                // null.
                if (file.exists()) {
                    try {
                        json = FileUtils.readFile(fullPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        json = null;
                        FileUtil.deleteFile(file);
                    }
                }
                List<HPConfigResp> list = null;
                if (json != null) {
                    // The cache holds the whole raw response body written by getHomeConfigFromNet,
                    // so it goes through the same BaseResp step. A null resp or bad JSON is caught
                    // below and leaves list null.
                    BaseResp resp = BaseResp.analyzeResp(json, "获取首页信息配置");
                    try {
                        Type listType = new TypeToken<List<HPConfigResp>>() {
                        }.getType();
                        Gson gson = new Gson();
                        list = gson.fromJson(resp.getData(), listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return list;
            }

            @Override
            public void onRunUiThread(List<HPConfigResp> list) {
                // Set even when no cache existed, so later fetches skip the file and use the
                // network.
                hasGetHomeConfigFromFile = true;
                if (list != null) {
                    mHPConfigResp = list.get(0);
                    // The charts are rebuilt only when the cached config has content entries.
                    if (mHPConfigResp.getConfig_content() != null && !mHPConfigResp.getConfig_content().isEmpty()) {
                        notifyConfigView();
                    }
                }

                mGetHomeConfigLock.unlock();

                // Always chains to the network so the cached view is followed by fresh data.
                getHomeConfigFromNet();
            }
        });
    }

    private void getHomeConfigFromNet() {
        // Released in onFinish, which runs whether the request succeeds or fails.
        mGetHomeConfigLock.lock();
        HttpApi.homePageConfig(getActivity(), new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                BaseResp resp = BaseResp.analyzeResp(t, "获取首页信息配置");
                if (resp != null && resp.getData() != null) {
                    List<HPConfigResp> list = null;
                    try {
                        Type listType = new TypeToken<List<HPConfigResp>>() {
                        }.getType();
                        Gson gson = new Gson();
                        list = gson.fromJson(resp.getData(), listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a non-empty list whose first entry has content counts as a success.
                    // Anything else leaves the net flag false, so the next fetchHomeConfig retries
                    // the network.
                    if (list != null && !list.isEmpty()) {
                        mHPConfigResp = list.get(0);
                        if (mHPConfigResp.getConfig_content() != null && !mHPConfigResp.getConfig_content().isEmpty()) {
                            notifyConfigView();

                            hasGetHomeConfigFromNet = true;
                            // The old cache is deleted before the raw body t is saved, so the next
                            // file read parses exactly this response.
                            File file = new File(Constants.HOME_CONFIG_FILE_PATH, "homeConfig.json");
                            if (file.exists()) {
                                FileUtil.deleteFile(file);
                            }
                            FileUtils.saveFileCache(t.getBytes(), Constants.HOME_CONFIG_FILE_PATH, "homeConfig.json");
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mGetHomeConfigLock.unlock();
            }
        });
    }

    /**
     * Inflates one view per content entry and installs a new adapter on every call, then binds the
     * tab strip. The adapter captures this call's contents list, while isCODE124 reads
     * mHPConfigResp when it runs.
     */
    private void notifyConfigView() {
        mChartViews.clear();
        final List<HPConfigResp.ConfigContent> contents = mHPConfigResp.getConfig_content();
        for (int i = 0; i < contents.size(); i++) {
            mChartViews.add(LayoutInflater.from(getActivity()).inflate(R.layout.item_chart_view, null));
        }

        mChartViewPager.setAdapter(new PagerAdapter() {
            private boolean isCODE124() {
                return CODE124.equals(mHPConfigResp.getConfig_code());
            }

            private Spanned getItemText(int position) {
                Spanned spanned;
                if (isCODE124()) {
                    spanned = Html.fromHtml(mHPConfigResp.getConfig_name() + ":" +
                            "<font font-size:" + _14sp + "px color='#FF0000'>" + getValByCode(contents.get(position).getCrop_info(), "total") +
                            " &#8593最高:" + UIHelper.dealWithPrice(getValByCode(contents.get(position).getCrop_info(), "max")) +
                            "</font> <font font-size:" + _14sp + "px color='#568AF0'>&#8595最低:" +
                            UIHelper.dealWithPrice(getValByCode(contents.get(position).getCrop_info(), "min")) + "</font>");
                } else {
                    String infoName;
                    String infoValue;
                    try {
                        infoName = contents.get(position).getCrop_info().get(0).getInfo_name();
                        infoValue = contents.get(position).getCrop_info().get(0).getInfo_value();
                    } catch (Exception e) {
                        e.printStackTrace();
                        infoName = "今日播报";
                        infoValue = "暂无内容";
                    }

                    spanned = Html.fromHtml("<font font-size:" + _14sp + "px color='#FF0000'>" + infoName + ":</font>" + infoValue);
                }
                return spanned;
            }

            // Linear search that returns the value of the first entry whose info_code matches, or
            // "" when the list is null or has no match. For example, [{total,"12"},{max,"3.5"}]
            // gives "3.5" for "max" and "" for "min".
            private String getValByCode(List<HPConfigResp.CropInfo> cropInfos, String infoCode) {
                if (cropInfos != null) {
                    for (int i = 0; i < cropInfos.size(); i++) {
                        if (infoCode.equals(cropInfos.get(i).getInfo_code())) {
                            return cropInfos.get(i).getInfo_value();
                        }
                    }
                }
                return "";
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Reuses the pre-inflated view for this position and inserts it at child index 0.
                View child = mChartViews.get(position);

                TextView tv = (TextView) child.findViewById(R.id.tv);
                setValue(tv, position);

                container.addView(child, 0);
                child.requestLayout();
                return child;
            }

            // Clears the text and builds it from appended spans. For CODE124 the line is the
            // config name, then the total with "单" in red, then an up icon and "最高:" price in red,
            // then a down icon and "最低:" price in blue. Otherwise the line is red "今日播报:" followed
            // by the "hint" value.
            private void setValue(TextView tv, int position) {
                tv.setText(null);
                final int color1 = Color.parseColor("#FF0000");
                if (isCODE124()) {
                    final int color2 = Color.parseColor("#568AF0");
                    tv.append(new SpannableString(mHPConfigResp.getConfig_name() + ":"));
                    tv.append(getColorSpan(getValByCode(contents.get(position).getCrop_info(), "total") + "单", color1));
                    tv.append(new SpannableString(" "));
                    tv.append(getImgSpan(R.drawable.ic_home_max));
                    tv.append(getColorSpan("最高:" + UIHelper.dealWithPrice(getValByCode(contents.get(position).getCrop_info(), "max")), color1));
                    tv.append(new SpannableString(" "));
                    tv.append(getImgSpan(R.drawable.ic_home_min));
                    tv.append(getColorSpan("最低:" + UIHelper.dealWithPrice(getValByCode(contents.get(position).getCrop_info(), "min")), color2));
                } else {
                    tv.append(getColorSpan("今日播报:", color1));
                    tv.append(getValByCode(contents.get(position).getCrop_info(), "hint"));
                }
            }

            // Replaces a single space with the drawable, bounded half as wide as it is tall at
            // 14sp; if sp2px returns 28, the bounds are 14 by 28. Baseline alignment keeps the
            // icon level with the text.
            private SpannableString getImgSpan(int resId) {
                SpannableString spanString = new SpannableString(" ");
                Drawable d = getActivity().getResources().getDrawable(resId);
                int wh = DensityUtils.sp2px(getActivity(), 14);
                d.setBounds(0, 0, wh / 2, wh);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spanString;
            }

            @NonNull
            private SpannableString getColorSpan(String str, int color) {
                SpannableString spanString = new SpannableString(str);
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                spanString.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spanString;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab titles come from each content entry's crop_name, in list order.
                return contents.get(position).getCrop_name();
            }

            @Override
            public int getCount() {
                return contents.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the inflated views themselves, so identity decides the match.
                return view == object;
            }
        });

        // The adapter is set before the strip binds to the pager, so the strip reads the new
        // titles; both are then notified so they redraw.
        mChartTabStrip.setViewPager(mChartViewPager);
        mChartTabStrip.notifyDataSetChanged();
        mChartViewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * 从数据库中查找apps
     */
    private void fetchApps() {
        // Loads from the database only while no apps are held. The result comes back through the
        // "tag_get_apps_from_db" subscriber, not as a return value.
        if (mApps.isEmpty()) {
            AppHelper.getInstance().findAppsInDB();
        }
    }

    /**
     * 从数据库查找的到的apps
     *
     * @param oldAppLists 从数据库查找的到的apps
     */
    @Subscriber(tag = "tag_get_apps_from_db")
    private void getAppsFromDB(List<QueryResp.App> oldAppLists) {
        // The database and network handlers differ only in tag; whichever list arrives last
        // replaces the tiles.
        mApps.clear();
        mApps.addAll(oldAppLists);
        refresh();
    }

    /**
     * 从网络获得apps
     *
     * @param newAppLists 从网络获得的apps
     */
    @Subscriber(tag = "tag_get_apps_from_net")
    private void getAppsFromNet(List<QueryResp.App> newAppLists) {
        mApps.clear();
        mApps.addAll(newAppLists);
        refresh();
    }

    @Subscriber(tag = "tag_area_changed")
    private void updateAreaWithTag(Boolean b) {
        KJLoger.debug(HomeFragmentDelegate.class.getSimpleName() + ":updateAreaWithTag");
        hasGetAdQryFromNet = false;
        fetchAdvImages();
    }


    /**
     * 刷新5个app
     */
    private void refresh() {
        mLlApp1.setVisibility(View.INVISIBLE);
        mLlApp2.setVisibility(View.INVISIBLE);
        mLlApp3.setVisibility(View.INVISIBLE);
        mLlApp4.setVisibility(View.INVISIBLE);
        mLlApp5.setVisibility(View.INVISIBLE);

        // At most five apps are shown; extra entries are ignored, and tiles beyond the list size
        // stay INVISIBLE.
        int count = (mApps.size() > 5) ? 5 : mApps.size();
        for (int i = 0; i < count; i++) {
            QueryResp.App app = mApps.get(i);
            // The first two tiles also show the app's content text; the other three show only the
            // name.
            if (i == 0) {
                mLlApp1.setVisibility(View.VISIBLE);
                setAppInfo(app, mIvApp1, mTvAppName1, mTvAppDescribe1);
            } else if (i == 1) {
                mLlApp2.setVisibility(View.VISIBLE);
                setAppInfo(app, mIvApp2, mTvAppName2, mTvAppDescribe2);
            } else if (i == 2) {
                mLlApp3.setVisibility(View.VISIBLE);
                setAppInfo(app, mIvApp3, mTvAppName3);
            } else if (i == 3) {
                mLlApp4.setVisibility(View.VISIBLE);
                setAppInfo(app, mIvApp4, mTvAppName4);
            } else if (i == 4) {
                mLlApp5.setVisibility(View.VISIBLE);
                setAppInfo(app, mIvApp5, mTvAppName5);
            }
        }
    }

    private void setAppInfo(QueryResp.App app, ImageView iv, TextView tv1) {
        setAppInfo(app, iv, tv1, null);
    }

    /**
     * Shows the launcher icon when there is no icon URL. Otherwise it loads BASE_DOWN_URL plus
     * File.separator plus the path, with the launcher icon used while loading and on error.
     */
    private void setAppInfo(QueryResp.App app, ImageView iv, TextView tv1, TextView tv2) {
        if (TextUtils.isEmpty(app.getList_icon_url())) {
            iv.setImageResource(R.drawable.ic_launcher);
        } else {
            builder.view(iv).imageUrl(Constants.BASE_DOWN_URL + File.separator + app.getList_icon_url())
                    .loadBitmapRes(R.drawable.ic_launcher)
                    .errorBitmapRes(R.drawable.ic_launcher)
                    .display(kjBitmap);
        }

        // tv2 is passed only for the first two tiles, and the identity check on tv1 chooses that
        // tile's large style.
        if (tv2 != null) { //第0个和第1个
            if (tv1.equals(mTvAppName1)) {
                SpannableString styledText =
                        new SpannableString(app.getName());
                // The name is split after its second character; a five-character name gets 0–2 in
                // HomeText and 2–5 in HomeText_Large1.
                styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.HomeText), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.HomeText_Large1), 2, app.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv1.setText(styledText, TextView.BufferType.SPANNABLE);
            } else if (tv1.equals(mTvAppName2)) {
                SpannableString styledText =
                        new SpannableString(app.getName());
                styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.HomeText), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.HomeText_Large2), 2, app.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv1.setText(styledText, TextView.BufferType.SPANNABLE);
            } else {
                tv1.setText(app.getName());
            }

            tv2.setText(app.getContent());

        } else {
            tv1.setText(app.getName());
        }
    }

    /**
     * Holds the fixed tile index given in initWidget and resolves the app from mApps at click
     * time, so it always acts on the tile's current app.
     */
    class OnAppClickListener implements View.OnClickListener {
        private int index;

        public OnAppClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Only visible tiles have been given an app by refresh, so this check limits
            // mApps.get(index) to filled positions.
            if (v.getVisibility() == View.VISIBLE) {
                // An empty start page and an unknown start page each show a toast; the five known
                // values open their destinations.
                String startPage = mApps.get(index).getStart_page();
                if (TextUtils.isEmpty(startPage)) {
                    ToastUtil.showToast("启动项为空");
                } else if (粮食交易.equals(startPage)) {
                    UIHelper.showActivity(getActivity(), BusinessActivity.class);
                } else if (农业气象.equals(startPage)) {
                    toWeather();
                } else if (农技服务.equals(startPage)) {
                    toWebActivityForNJFW();
                } else if (农账本.equals(startPage)) {
                    toWebActivityForNZB();
                } else if (防伪查询.equals(startPage)) {
                    // The security query screen receives the tapped app's name under "name".
                    Bundle bundle = new Bundle();
                    bundle.putString("name", mApps.get(index).getName());
                    UIHelper.showActivity(getActivity(), SecurityQueryActivity.class, bundle);
                } else {
                    ToastUtil.showToast("错误的启动项");
                }
            }
        }
    }


    /**
     * Must follow initWidget, which creates the client and registers this object on the bus.
     */
    public void onDestroy() {
        mLocationClient.stop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers the listener and sets the options but does not start the client; onVisible starts
     * it.
     */
    private void initMyLocation() {
        mLocationClient = new LocationClient(getActivity()); //声明LocationClient类
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Results are ignored when null or when the activity is finishing.
                if (location != null && !(getActivity().isFinishing())) {
                    try {
                        String province = location.getProvince();
                        String city = location.getCity();
                        String district = location.getDistrict();
                        KJLoger.debug(province + "|" + city + "|" + district);

                        // A fix counts only when the district is non-empty and not the text
                        // "null". Only then is the client stopped and the real-time location
                        // stored; that location later supplies the coordinates in the NJFW URL.
                        // Without a fix the client keeps running.
                        if (!TextUtils.isEmpty(district) && !district.equals("null")) {
                            if (mLocationClient.isStarted()) {
                                mLocationClient.stop();
                            }
                            userInfoUtil.setRealTimeLocation(location);

                            // A dialog is raised only when the located district differs from the
                            // stored area name, and any earlier dialog is closed first so only one
                            // is open.
                            if (!userInfoUtil.getAreaName().equals(district)) {
                                if (mLocationDialog != null && mLocationDialog.isShowing()) {
                                    mLocationDialog.dismiss();
                                    mLocationDialog = null;
                                }
                                if (!cancelLocation) {
                                    // When no area is stored yet, the dialog has no cancel button,
                                    // so the user must accept the located area.
                                    boolean isDirectToTag = TextUtils.isEmpty(userInfoUtil.getAreaName());
                                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity())
                                            .setCancelable(false)
                                            .setTitle(R.string.prompt)
                                            .setMessage("定位到:" + province + city + district)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Accepting stores province, city and district and
                                                    // posts "tag_area_changed", which updateAreaWithTag
                                                    // handles by reloading adverts for the new area.
                                                    userInfoUtil.setProvince(province);
                                                    userInfoUtil.setCity(city);
                                                    userInfoUtil.setAreaName(district);
                                                    EventBus.getDefault().post(true, "tag_area_changed");
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                    if (!isDirectToTag) {
                                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                // Cancelling suppresses every later location dialog
                                                // for this delegate.
                                                cancelLocation = true;
                                                dialogInterface.dismiss();
                                            }
                                        });
                                    }
                                    mLocationDialog = builder.create();
                                    mLocationDialog.show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setPriority(LocationClientOption.GpsFirst);//设置GPS优先
        option.setIsNeedAddress(true);//需要返回具体地址
        mLocationClient.setLocOption(option);
    }

    /**
     * Same state machine as fetchHomeConfig: file first, then network, then nothing once a network
     * list has parsed.
     */
    public void fetchAdvImages() {
        if (!hasGetAdQryFromNet) {
            if (!hasGetAdQryFromFile) {
                getAdQryFromFile();
            } else {
                getAdQryFromNet();
            }
        }
    }

    private void getAdQryFromNet() {
        mAdQryLock.lock();
        UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
        // An empty area name becomes "全国". The same name keys the cache file, so area X is cached
        // as adQry_X.json.
        String areaName = userInfoUtil.getAreaName();
        if (TextUtils.isEmpty(areaName)) {
            areaName = "全国";
        }
        final String areaName_ = areaName;
        HttpApi.qry(getActivity(), areaName, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BaseResp resp = BaseResp.analyzeResp(t, "广告区图片查询");
                if (resp != null && resp.getData() != null) {
                    List<AdImgResp> list = null;
                    try {
                        Type listType = new TypeToken<List<AdImgResp>>() {
                        }.getType();
                        Gson gson = new Gson();
                        list = gson.fromJson(resp.getData(), listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (list != null) {
                        // The network result replaces the list. Hint dots are shown only for more
                        // than one advert, so an empty or single list hides them.
                        mAdImgResps = list;
                        mAdapter.notifyDataSetChanged();
                        if (mAdImgResps.size() > 1) {
                            mRollPagerView.setHintViewVisibility(View.VISIBLE);
                        } else {
                            mRollPagerView.setHintViewVisibility(View.GONE);
                        }

                        // The net flag is set once the list parses, even when it is empty, and the
                        // raw body is then written over the cache file.
                        hasGetAdQryFromNet = true;
                        String name = String.format("adQry_%s.json", areaName_);
                        File file = new File(Constants.AD_QRY_FILE_PATH, name);
                        if (file.exists()) {
                            FileUtil.deleteFile(file);
                        }
                        FileUtils.saveFileCache(t.getBytes(), Constants.AD_QRY_FILE_PATH, name);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mAdQryLock.unlock();
            }
        });
    }

    private void getAdQryFromFile() {
        mAdQryLock.lock();
        MultiThreadHelper.execute(new MultiThreadHelper.RunOrUpdateListener<List<AdImgResp>>() {
            @Override
            public List<AdImgResp> onRunInThread() {
                String json = null;
                UserInfoUtil userInfoUtil = UserInfoUtil.getInstance();
                // Uses the same "全国" default as the network path, so both stages name the same
                // cache file.
                String areaName = userInfoUtil.getAreaName();
                if (TextUtils.isEmpty(areaName)) {
                    areaName = "全国";
                }
                String areaName_ = areaName;
                String name = String.format("adQry_%s.json", areaName_);
                File file = new File(Constants.AD_QRY_FILE_PATH + "/" + name);
                if (file.exists()) {
                    try {
                        json = FileUtils.readFile(Constants.AD_QRY_FILE_PATH + "/" + name);
                    } catch (Exception e) {
                        e.printStackTrace();
                        json = null;
                        FileUtil.deleteFile(file);
                    }
                }
                List<AdImgResp> list = null;
                if (json != null) {
                    BaseResp resp = BaseResp.analyzeResp(json, "广告区图片查询");
                    try {
                        Type listType = new TypeToken<List<AdImgResp>>() {
                        }.getType();
                        Gson gson = new Gson();
                        list = gson.fromJson(resp.getData(), listType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return list;
            }

            @Override
            public void onRunUiThread(List<AdImgResp> list) {
                hasGetAdQryFromFile = true;
                if (list != null) {
                    // Appends rather than replaces. This runs once, because the file flag is never
                    // cleared, and the network stage later swaps in its own list.
                    mAdImgResps.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    if (mAdImgResps.size() > 1) {
                        mRollPagerView.setHintViewVisibility(View.VISIBLE);
                    } else {
                        mRollPagerView.setHintViewVisibility(View.GONE);
                    }
                }

                mAdQryLock.unlock();

                // Always chains to the network after the cache, whether or not a file was found.
                getAdQryFromNet();
            }
        });
    }

    /**
     * Per-page cache of the advert image and title views, stored in the page view's tag.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
