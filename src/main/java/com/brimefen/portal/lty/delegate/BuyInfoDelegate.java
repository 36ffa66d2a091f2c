/*
 * Drives the buy-request detail screen. initWidget binds the views and listeners. The caller then
 * runs init with an info id and an optional publisher id. init fetches the detail into resp, and
 * on success bindData fills the header, the image strip, a spec table in a WebView and the bottom
 * contact bar, and starts paging the comment list. Paging shares pageReq and isLoading, the follow
 * toggle uses isCollected, and one lazily created progress dialog serves the comment-list, order
 * and follow requests. comment() sends a new comment or a reply, and the EditText's tag set by
 * ReplyClickListener selects between them.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.html.HtmlHelper;
import com.brimefen.portal.lty.iflytek.IFlyTekHelper;
import com.brimefen.portal.lty.iflytek.JsonParser;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.BuyInfoDetailResp;
import com.brimefen.portal.lty.resp.ReplyResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.QueFinanceActivity;
import com.brimefen.portal.lty.ui.activity.UserDetailActivity;
import com.brimefen.portal.lty.ui.dialog.BuyInfoDialogFragment;
import com.brimefen.portal.lty.util.CommentUtil;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.HttpParamsUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.util.ValidUtil;
import com.brimefen.portal.lty.view.CustomDialog;
import com.brimefen.portal.lty.view.PublishPicsView;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.ListViewForScrollView;
import com.brimefen.portal.lty.widget.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * One onClick switch serves every view id registered in initWidget, and the same instance also
 * receives the EventBus login event.
 */
public class BuyInfoDelegate extends BaseDelegate implements OnClickListener {
    private WebView mWv_gh;
    private TextView mTv_name;
    private TextView mTv_location;
    private TextView mTv_num;
    private TextView mTv_pz;
    private ImageView mIv_location;
    private TextView mTv_date;
    private PublishPicsView mPicsView;
    private TextView mTv_msg_num;
    private TextView mTv_jr;
    private TextView mTv_how2jy;
    private ListViewForScrollView mLv_msg;
    /**
     * Package-private so ReplyClickListener can set its tag and hint. The tag holds the
     * ReplyResp.Data being answered, or null when the next submission is a top-level comment.
     */
    EditText mEt_msg;
    private ImageView mIv_msg;
    private Button mBtn_submit;
    private Button mBtn_call;
    private Button mBtn_chat;
    private Button mBtn_trade;
    private LinearLayout mLl_attention;
    private ImageView mIv_attention;
    private TextView mTv_attention;
    private LinearLayout mLlBottom;//底部栏
    /**
     * Package-private because ReplyClickListener makes it visible when the publisher taps a
     * comment; setViewsStatus otherwise shows it only for a logged-in user.
     */
    LinearLayout mLlReplay;//回复栏
    private ImageView mIv_portrait;
    private ImageView mIv_auth;
    /**
     * Shared with MyAdapter and SubReplyAdapter so that the portrait and every comment avatar load
     * through one KJBitmap instance.
     */
    KJBitmap mKJBitmap;
    private EmptyLayout mEmptyLayout;
    private MyAdapter adapter;//回复列表的adapter
    /**
     * Login state, ticket and user id are read from this singleton at each use instead of being
     * cached, so a login that finishes while the screen is open takes effect on the next check.
     */
    final UserInfoUtil mUserInfoUtil = UserInfoUtil.getInstance();
    /**
     * Created on first need by getCommentList, the order callback in showBuy or collectOpt, then
     * reused. onDestroy dismisses it if it is still showing.
     */
    private ProgressDialog mProgressDialog;//进度条

    private String mInfoId;
    /**
     * Publisher id. It may arrive empty from init, in which case bindData fills it from the
     * detail; isMyPublish compares it with the logged-in user's id.
     */
    private String mUserId;
    /**
     * Stays null until the first successful detail fetch, so the handlers that read it before then
     * either check for null or must only be reachable after bindData.
     */
    private BuyInfoDetailResp resp;
    private boolean isCollected;//是否已经收藏
    /**
     * Snapshot of collect_state taken in bindData; onDestroy compares it with the current state to
     * decide whether to announce a change.
     */
    private String initCollect;//初始的是否已经收藏
    private PullToRefreshView pullRefresh;//上拉加载更多
    /**
     * One-based page index sent as page_req. A footer pull increments it before loading, a failed
     * load rolls it back when above 1, and fresh resets it to 1.
     */
    private int pageReq = 1;
    /**
     * Page size sent as page_num; a returned page shorter than this is treated as the last one.
     */
    public static final int PAGE_NUM = 5;
    private static final String COLLECT_STATE_Y = "Y";
    public static final String ADD = "add";
    public static final String CANCEL = "cancel";
    /**
     * True from the start of getCommentList until a response is handled, so a footer pull or fresh
     * during a load does not start a second request.
     */
    private boolean isLoading; //是否正在下载数据

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_buy_info;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mPicsView = get(R.id.view_for_images);
        mTv_pz = get(R.id.tv_pz);
        mTv_num = get(R.id.tv_num);
        mLl_attention = get(R.id.ll_attention);
        mIv_attention = get(R.id.iv_me_applyAuth);
        mTv_attention = get(R.id.tv_me_applyAuth);
        mIv_location = get(R.id.iv_location);
        mTv_location = get(R.id.tv_location);
        mTv_date = get(R.id.tv_date);

        mWv_gh = get(R.id.wv_gh);
        mTv_jr = get(R.id.tv_jr);
        mTv_how2jy = get(R.id.tv_how2jy);
        mTv_msg_num = get(R.id.tv_msg_num);
        mLv_msg = get(R.id.lv_msg);
        mEt_msg = get(R.id.et_msg);
        mIv_msg = get(R.id.iv_msg);
        mBtn_submit = get(R.id.btn_submit);
        mLlReplay = get(R.id.ll_replay);

        mLlBottom = get(R.id.ll_bottom);
        mIv_portrait = get(R.id.iv_potrait);
        mTv_name = get(R.id.tv_name);
        mIv_auth = get(R.id.iv_auth);
        mBtn_call = get(R.id.btn_call);
        mBtn_chat = get(R.id.btn_chat);
        mBtn_trade = get(R.id.btn_trade);
        mEmptyLayout = get(R.id.empty_layout);

        // The title-bar views used here are not declared in this class and come from BaseDelegate.
        mTvLeft.setText("返回");
        mTvTitle.setText("买粮详情");
        mBtn_trade.setText("供应");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.INVISIBLE);
        // The image strip is display-only here; the publisher's pictures cannot be edited from the
        // detail screen.
        mPicsView.setModify(false);//不可修改
        mTv_jr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTv_how2jy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Tapping the error layout repeats init with the ids stored by the previous call, so a
        // retry needs no new arguments.
        mEmptyLayout.setOnLayoutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                init(mInfoId, mUserId);
            }
        });
        // The MyAdapter constructor attaches itself to mLv_msg, so no separate setAdapter call is
        // needed.
        adapter = new MyAdapter(mLv_msg);

        mEt_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables submit, including only spaces; comment() trims before
                // sending.
                mBtn_submit.setEnabled(s.toString().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pullRefresh = get(R.id.pullToRefreshView);
        // Only the footer pull is active, and it is used to load the next page of comments.
        pullRefresh.setEnablePullTorefresh(false);//禁止下拉刷新
        pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A pull while a page is still loading just closes the footer spinner; otherwise
                // pageReq advances before the load so the request asks for the next page.
                if (isLoading) {
                    pullRefresh.onFooterRefreshComplete();
                } else {
                    pageReq++;
                    getCommentList();
                }
            }
        });

        mKJBitmap = new KJBitmap();
        // Applies the message edit type's input rules from EditHelper to the comment box.
        EditHelper.handleEditText(mEt_msg, ValidUtil.EditType.留言);
        setOnClickListener(this, R.id.ll_attention, R.id.location_ll, R.id.tv_jr,
                R.id.tv_how2jy, R.id.iv_msg, R.id.btn_submit, R.id.btn_call, R.id.btn_chat, R.id.btn_trade,
                R.id.iv_potrait, R.id.tv_name);
        // Registers for the tag_login subscriber below; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Stores the ids for later retries and fetches the detail. The outcome is decided in onFinish
     * by whether resp was set, not by which callback ran.
     */
    public void init(String infoId, String userId) {
        mInfoId = infoId;
        mUserId = userId;
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        final Activity activity = getActivity();
        HttpApi.buyInfoDetailQry(activity, mUserInfoUtil.getTicket(), infoId, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                // Callbacks can arrive after the user leaves; every response handler in this class
                // returns early once the activity is finishing.
                if (!activity.isFinishing()) {
                    BaseResp baseResp = BaseResp.analyzeResp(t, "买粮信息详情查询");
                    // resp is assigned only when the envelope parses and carries non-empty data;
                    // otherwise it keeps its previous value.
                    if (baseResp != null && baseResp.getData() != null && !TextUtils.isEmpty(baseResp.getData())) {
                        resp = BaseResp.analyzeData(baseResp.getData(), BuyInfoDetailResp.class);
                    }
                }
            }

            @Override
            public void onFinish() {
                if (!activity.isFinishing()) {
                    // A network failure, an error envelope or empty data all leave resp null,
                    // which shows the error layout whose tap calls init again.
                    if (resp == null) {
                        ToastUtil.showToast("买粮信息详情查询失败");
                        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    } else {
                        mEmptyLayout.dismiss();
                        bindData();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Posts only on a net change. For example, a state of N at load toggled once ends as Y and
        // is posted, while toggling twice returns to N and posts nothing.
        if (initCollect != null && resp != null && !initCollect.equals(resp.getCollect_state())) {
            EventBus.getDefault().post(resp.getInfo_id(), "tag_collection_changed");
        }
        EventBus.getDefault().unregister(this);
    }

    private void bindData() {
        // Taken before any toggle can change resp's collect_state, so it records the state as
        // loaded.
        initCollect = resp.getCollect_state();
        // Opened from a message with info_id alone: the publisher comes with the detail.
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = resp.getBuy_user_id();
        }
        mTv_pz.setText(resp.getInfo_title());
        // Price and quantity share one line, and the leading font tag colours the text red; the
        // number formatting comes from UIHelper.
        mTv_num.setText(Html.fromHtml("<font color='#FF0000'>" + "￥" + UIHelper.dealWithPrice(resp.getBuy_price())
                + " " + UIHelper.dealWithNum(resp.getBuy_num())));
        // Runs after mUserId may have been filled from the detail, so isMyPublish already knows
        // the publisher when it decides what to hide.
        setViewsStatus();//关注部分和底部栏状态
        mTv_location.setText(UIHelper.getResult(resp.getInfo_area_address()));

        try {
            // A period of length 6 is split 4+2 into year and month, and one of length 8 is split
            // 4+2+2 into year, month and day. Any other non-empty length leaves the date text
            // unchanged, and empty input shows UIHelper's placeholder.
            String mature = resp.getBuy_period_month();
            if (!TextUtils.isEmpty(mature)) {
                if (mature.length() == 6) {
                    mTv_date.setText(mature.substring(0, 4) + "年" + mature.substring(4) + "月");
                } else if (mature.length() == 8) {
                    mTv_date.setText(mature.substring(0, 4) + "年" + mature.substring(4, 6) + "月"
                            + mature.substring(6, 8) + "日");
                }
            } else {
                mTv_date.setText(UIHelper.getResult(""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<BuyInfoDetailResp.Spec> specs = resp.getSpec();
        // The comment list loads only after the detail, because getCommentList sends mInfoId and
        // the screen should not page comments for an unknown item.
        loadImgs();
        addSpecs(specs);
        getCommentList();
        setBottomViews();//底部的部分
    }
    /*------------------关注部分-----------------------*/

    @Subscriber(tag = "tag_login")
    private void updateWithTag(Boolean b) {
        // Login can arrive before the detail has loaded; setViewsStatus reads resp, so the event
        // is dropped until bindData has run.
        if (resp != null) {
            setViewsStatus();
        }
    }

    /**
     * The follow toggle is shown only to a logged-in user who is not the publisher. The publisher
     * also loses the bottom contact bar. The reply bar depends on login alone. It reads resp, so
     * the login event is ignored until the detail has loaded.
     */
    private void setViewsStatus() {
        boolean showAttention = true;
        if (!mUserInfoUtil.getLoginState()) {
            showAttention = false;
        }
        if (isMyPublish()) {
            // Only the publisher's own listing hides the contact bar, so a user cannot call, chat
            // or trade with themselves.
            mLlBottom.setVisibility(View.GONE);
            showAttention = false;
        }
        if (showAttention) {
            mLl_attention.setVisibility(View.VISIBLE);
            // The follow state is re-read from resp on each call; Y in any letter case counts as
            // followed.
            isCollected = COLLECT_STATE_Y.equalsIgnoreCase(resp.getCollect_state());
            updateAttentionStatus();
        } else {
            mLl_attention.setVisibility(View.INVISIBLE);
        }
        if (mUserInfoUtil.getLoginState()) {
            mLlReplay.setVisibility(View.VISIBLE);
        } else {
            mLlReplay.setVisibility(View.GONE);
        }
    }

    /**
     * False whenever either id is empty, so an anonymous viewer or an unknown publisher is never
     * treated as the owner. Package-private for ReplyClickListener.
     */
    final boolean isMyPublish() {
        return !TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mUserInfoUtil.getUserId())
                && mUserId.equals(mUserInfoUtil.getUserId());
    }

    /*-----------------------图片部分------------------*/
    private void loadImgs() {
        List<BuyInfoDetailResp.PicDataList> dataList = resp.getPic_data_list();
        List<String> urls = new ArrayList<>();
        // A null picture list throws inside the try and is caught, leaving urls empty so the
        // default image is shown; entries with empty URLs are skipped.
        try {
            for (int i = 0; i < dataList.size(); i++) {
                String url = dataList.get(i).getDownload_url();
                if (!TextUtils.isEmpty(url)) {
                    urls.add(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both branches make the strip visible; they differ only in showing the default image or
        // loading the collected URLs.
        if (urls.isEmpty()) {//如果没有图片就显示默认的图片
            mPicsView.setVisibility(View.VISIBLE);
            mPicsView.setShowDefault(true);
        } else {
            mPicsView.setVisibility(View.VISIBLE);
            mPicsView.loadImgs(urls);
        }
    }

    /*---------------------------底部的部分-------------------------*/
    private void setBottomViews() {
        mTv_name.setText(UIHelper.getResultForName(resp.getBuy_user_name()));
        mIv_auth.setVisibility(View.GONE);
        // The portrait URL is the download base plus a separator plus the relative head path, with
        // default_head shown while loading and on error.
        new KJBitmap.Builder().view(mIv_portrait).imageUrl(Constants.BASE_DOWN_URL + File.separator + resp.getBuy_user_head_url())
                .errorBitmapRes(R.drawable.default_head).loadBitmapRes(R.drawable.default_head).display(mKJBitmap);
    }

    /**
     * 评论或回复
     */
    public void comment() {
        // Trimmed so surrounding spaces are not sent; the tag decides whether this is a new
        // comment or a reply.
        String comment = mEt_msg.getText().toString().trim();
        ReplyResp.Data item = (ReplyResp.Data) mEt_msg.getTag();
        final Activity activity = getActivity();
        String ticket = mUserInfoUtil.getTicket();
        if (item == null) {//没有就是评论
            // CommentUtil receives the button and the edit box together with the text. On success
            // the list restarts from page 1 so the new comment appears.
            CommentUtil.comment(activity, ticket, mBtn_submit, mEt_msg, comment, CommentUtil.SELL, mInfoId, new CommentUtil.OnCommentListener() {
                @Override
                public void onSucceed() {
                    fresh();//刷新留言列表
                }

                @Override
                public void onFail() {
                    ToastUtil.showToast(R.string.comment_failed);
                }
            });
        } else {//回复
            // The reply goes to the item's reply_user_id, or to its comment_user_id when that is
            // empty. If both are empty the user sees a toast and nothing is sent.
            String replyUserId = item.getReply_user_id();
            if (TextUtils.isEmpty(replyUserId)) {
                replyUserId = item.getComment_user_id();
            }
            if (TextUtils.isEmpty(replyUserId)) {
                ToastUtil.showToast("用户信息有误");
            } else {
                // Disabled while the reply is in flight and re-enabled in both callbacks. Only
                // success clears the text, and the tag stays set, so the next submit answers the
                // same comment again.
                mBtn_submit.setEnabled(false);
                CommentUtil.reply(activity, ticket, mInfoId, CommentUtil.REPLY, item.getComment_id()
                        , replyUserId, comment, new CommentUtil.OnCommentListener() {
                            @Override
                            public void onSucceed() {
                                mBtn_submit.setEnabled(true);
                                mEt_msg.setText(null);
                                fresh();
                            }

                            @Override
                            public void onFail() {
                                mBtn_submit.setEnabled(true);
                            }
                        });
            }
        }
    }

    /**
     * Skipped while a load is running so two pages cannot interleave. Otherwise it empties the
     * adapter, re-enables load-more and starts again from page 1.
     */
    private void fresh() {//刷新
        if (!isLoading) {
            adapter.refresh(new ArrayList<ReplyResp.Data>(0));
            pullRefresh.setEnablePullLoadMoreDataStatus(true);
            pageReq = 1;
            getCommentList();//重新获取数据
        }
    }

    private void getCommentList() {//加载一页留言
        // Set before the request and cleared only in the callbacks, which locks out footer pulls
        // and fresh until this page is handled.
        isLoading = true;
        // The list query sends the service code, the info id as obj_id, and pageReq and PAGE_NUM
        // as strings.
        HttpParams params = new HttpParamsUtil.Builder().put("service_code", "COMMENT_LIST_QRY")
                .put("obj_id", mInfoId).put("page_req", pageReq + "").put("page_num", PAGE_NUM + "").create();
        final Activity activity = getActivity();
        if (mProgressDialog == null) {
            mProgressDialog = DialogUtil.newProgressDialog(activity);
        }
        mProgressDialog.show();
        HttpApi.replyListQry(activity, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                if (!activity.isFinishing()) {
                    super.onSuccess(t);
                    mProgressDialog.dismiss();
                    BaseResp baseResp = BaseResp.analyzeResp(t, "评论回复查询查询");
                    // Success needs non-empty data. An envelope that parses but carries no data
                    // falls into the else branch like a failed parse.
                    if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                        ReplyResp resp;
                        List<ReplyResp.Data> list = null;
                        try {

                            resp = BaseResp.analyzeData(baseResp.getData(), ReplyResp.class);
                            // The total count label updates only when the server sends a non-empty
                            // count, so a missing count keeps the previous label.
                            String totalCount = resp.getTotal_count();
                            if (!TextUtils.isEmpty(totalCount)) {//留言条数
                                mTv_msg_num.setText("共" + totalCount + "条");
                            }
                            list = resp.getData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // An empty page ends paging. The no-more toast appears only if earlier
                        // pages filled the adapter, so an item with no comments shows no message.
                        if (list.isEmpty()) {
                            pullRefresh.setEnablePullLoadMoreDataStatus(false);//禁止再上拉刷新
                            if (!adapter.isEmpty()) {
                                ToastUtil.showToast(R.string.pushmsg_center_no_more_msg);
                            }
                        } else if (list.size() < PAGE_NUM) {//数量小于一页
                            pullRefresh.setEnablePullLoadMoreDataStatus(false);//禁止再上拉刷新
                        }
                        // addData skips comment ids that are already shown, so a page fetched
                        // twice does not duplicate rows.
                        adapter.addData(list);
                    } else {
                        if (adapter.isEmpty()) {
                        }
                        // A null envelope shows no toast here; a non-null one without data reports
                        // the failure.
                        if (baseResp != null) {
                            ToastUtil.showToast("评论回复查询失败");
                        }
                        // Rolls back the increment made by the footer pull, so pageReq 3 failing
                        // returns to 2 and the next pull asks for page 3 again.
                        if (pageReq > 1) {
                            pageReq--;
                        }
                    }
                    // Reached on every success path, so the footer spinner closes and paging is
                    // unlocked whatever the data was.
                    pullRefresh.onFooterRefreshComplete();
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!activity.isFinishing()) {
                    super.onFailure(errorNo, strMsg);
                    mProgressDialog.dismiss();
                    UIHelper.showError(strMsg, "评论回复查询失败");
                    // Same rollback as on a failed envelope: a network failure leaves pageReq
                    // pointing at the last page that loaded.
                    if (pageReq > 1) {
                        pageReq--;
                    }
                    pullRefresh.onFooterRefreshComplete();
                    isLoading = false;
                }
            }
        });
    }

    /**
     * Lists top-level comments. Each row nests its own list of sub-replies and opens the reply box
     * through ReplyClickListener.
     */
    class MyAdapter extends KJAdapter<ReplyResp.Data> {

        public MyAdapter(AbsListView view) {
            super(view, new ArrayList<ReplyResp.Data>(), R.layout.item_comment_new2);
            // The adapter starts empty and binds itself to the list, so pages arrive only through
            // addData and refresh.
            view.setAdapter(this);
        }

        @Override
        public void convert(final AdapterHolder helper, final ReplyResp.Data item, boolean isScrolling) {
            ImageView iv = helper.getView(R.id.iv);
            TextView tv1 = helper.getView(R.id.tv1);
            TextView tv2 = helper.getView(R.id.tv2);
            tv1.setText(item.getComment_user_nick_name());
            tv2.setText(item.getComment_content());
            // A new listener holding this row's item is set on each bind, so a recycled row always
            // targets the comment it currently shows.
            helper.getConvertView().setOnClickListener(new ReplyClickListener(BuyInfoDelegate.this, item));
            AbsListView lvReply = helper.getView(R.id.lv_reply);
            // Each row gets a fresh SubReplyAdapter over that comment's sub_reply_list. The parent
            // item is passed so the replies can name the comment they answer.
            lvReply.setAdapter(new SubReplyAdapter(BuyInfoDelegate.this, lvReply, item.getSub_reply_list(), R.layout.item_reply, item));
            // Avatars are fetched by a fixed path built from the commenter's user id, with
            // default_head while loading and on error.
            new KJBitmap.Builder().view(iv).imageUrl(Constants.BASE_DOWN_URL + "/plist_dir/userImg/"
                    + item.getComment_user_id() + ".png").errorBitmapRes(R.drawable.default_head)
                    .loadBitmapRes(R.drawable.default_head).display(mKJBitmap);

            iv.setOnClickListener(new OnClickListener() {//查看用户详情
                @Override
                public void onClick(View v) {
                    // An empty commenter id only shows a toast; a logged-out user is sent to login
                    // before the profile can open.
                    if (TextUtils.isEmpty(item.getComment_user_id())) {
                        ToastUtil.showToast("用户信息异常，无法查看详情");
                    } else {
                        if (!UserInfoUtil.getInstance().getLoginState()) {
                            UIHelper.startActivityForLoginResult((BaseActivity) getActivity(), 1215);
                        } else {
                            Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                            intent.putExtra("key_user_id", item.getComment_user_id());
                            getActivity().startActivity(intent);
                        }
                    }
                }
            });
        }

        /**
         * Appends only items whose comment_id is not already shown, checking both earlier rows and
         * items added earlier in the same batch. For example, shown ids {a, b} plus a new page {b,
         * c} adds only c. A null list adds nothing but still notifies.
         */
        public void addData(List<ReplyResp.Data> list) {
            List<ReplyResp.Data> tempList = list;
            if (tempList == null) {
                tempList = new ArrayList<>();
            }
            for (int i = 0; i < tempList.size(); i++) {
                boolean isNew = true;
                ReplyResp.Data newItem = tempList.get(i);

                for (ReplyResp.Data item : mDatas) {
                    if (newItem.getComment_id().equals(item.getComment_id())) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    mDatas.add(newItem);
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * 添加规格
     *
     * @param specs 规格列表
     */
    private void addSpecs(List<BuyInfoDetailResp.Spec> specs) {
        // Each cell is 25% wide; a multi-spec row holds two name/value pairs, so its four cells
        // fill the table's 100% width.
        String margin = "25%";
        if (specs != null && !specs.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // The table draws its own outer border, and each cell draws only its inner right and
            // bottom edges, so no line is doubled.
            sb.append("<table cellspacing=\"0\" cellpadding=\"0\" uetable=\"null\" width=\"100%\" bordercolor=\"#FFFFFF\" " +
                    "style=\"border-left:1px solid #D9D9D9; border-top:1px solid #D9D9D9; " +
                    "border-right:1px solid #D9D9D9; border-bottom:1px solid #D9D9D9;\">");

            int size = specs.size();
            // A single spec makes one row of two cells: the shaded name cell with a right divider,
            // and the value cell with none since it ends at the table edge.
            if (size == 1) {
                sb.append("<tr>")
                        //第一个
                        .append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                "BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; " +
                                "BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
                                "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FBFBFB\">")
                        .append(htmlText(specs.get(0).getSpec_name()))
                        .append("</td>")
                        //第二个
                        .append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                "BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; " +
                                "BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; " +
                                "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FFFFFF\">")
                        .append("<font color=\"#818181\">").append(htmlText(specs.get(0).getSpec_value())).append("</font>")
                        .append("</td>")
                        .append("</tr>");
            } else if (size > 1) {
                boolean doubleNum = false;//双数个数
                if (size % 2 == 0) {
                    doubleNum = true;
                }
                // Index of the first spec in the last row: size 6 gives 4 (items 4 and 5), and
                // size 5 gives 4 (item 4 alone). Cells from this index on get no bottom border
                // because the table border closes them.
                int startLastRow = doubleNum ? size - 2 : size - 1;//最后一行第一个元素的索引
                for (int i = 0; i < size; i++) {
                    boolean lastRow = i >= startLastRow ? true : false;//是最后一行
                    // Even indexes open a row and odd ones close it, so each row holds the pair at
                    // indexes 2k and 2k+1.
                    boolean isFirstItemInLine = i % 2 == 0;
                    String td1 = null;
                    String td2 = null;
                    // In the last row the left pair's value cell keeps a right divider to separate
                    // it from the next pair, and the right pair's value cell has none because it
                    // meets the table border.
                    if (lastRow) {//最后一行
                        if (isFirstItemInLine) {//第一个
                            td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                    "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                    "BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; " +
                                    "BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
                                    "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FBFBFB\">";
                            td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                    "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                    "BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; " +
                                    "BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
                                    "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FFFFFF\">";
                        } else {//第二个
                            td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                    "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                    "BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; " +
                                    "BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
                                    "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FBFBFB\">";
                            td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                    "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                    "BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; " +
                                    "BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; " +
                                    "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FFFFFF\">";
                        }
                    } else {//不是最后一行
                        // Rows above the last draw a 1px bottom border on every cell to separate
                        // them from the next row.
                        if (isFirstItemInLine) {
                            td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                    "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                    "BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; " +
                                    "BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
                                    "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FBFBFB\">";
                            td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                    "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                    "BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; " +
                                    "BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
                                    "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FFFFFF\">";
                        } else {
                            td1 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                    "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                    "BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; " +
                                    "BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
                                    "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FBFBFB\">";
                            td2 = "<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                    "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                    "BORDER-BOTTOM: windowtext 1px solid; BORDER-LEFT: windowtext 0px solid; " +
                                    "BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; " +
                                    "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FFFFFF\">";
                        }
                    }
                    // The name cell is shaded and the value cell is white. The row tag opens
                    // before an even-index pair and closes after an odd one.
                    sb.append(isFirstItemInLine ? "<tr>" : "")
                            //第一个
                            .append(td1)
                            .append("<font color=\"#818181\">")
                            .append(htmlText(specs.get(i).getSpec_name()))
                            .append("</font>")
                            .append("</td>")
                            //第二个
                            .append(td2)
                            .append("<font color=\"#818181\">")
                            .append(htmlText(specs.get(i).getSpec_value()))
                            .append("</font>")
                            .append("</td>")

                            .append(isFirstItemInLine ? "" : "</tr>");
                    // With an odd count the last spec sits at an even index and leaves its row
                    // open. Two empty cells pad it to four and close it, so for size 3 the last
                    // row is spec 2 plus blanks.
                    if (i == size - 1 && !doubleNum) {//单数，添加空的列
                        sb.append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                "BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; " +
                                "BORDER-RIGHT: windowtext 1px solid; border-color:#D9D9D9; " +
                                "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FBFBFB\">")
                                .append("")
                                .append("</td>")
                                .append("<td style=\"text-overflow:ellipsis; white-space:nowrap; text-align:center; " +
                                        "vertical-align:middle; BORDER-TOP: windowtext 0px solid; " +
                                        "BORDER-BOTTOM: windowtext 0px solid; BORDER-LEFT: windowtext 0px solid; " +
                                        "BORDER-RIGHT: windowtext 0px solid; border-color:#D9D9D9; " +
                                        "WORD-BREAK: break-all;padding:5px\"" + "width=\"" + margin + "\" bgcolor=\"#FFFFFF\">")
                                .append("")
                                .append("</td>")
                                .append("</tr>");
                    }
                }
            }
            // Returning true consumes long presses, so the WebView's own long-press handling such
            // as text selection does not run on the table.
            mWv_gh.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // HtmlHelper wraps the table fragment in a page, which is loaded with no base URL.
            mWv_gh.loadDataWithBaseURL(null, HtmlHelper.getHtmlData(sb.toString()), "text/html", "UTF-8", null);
        } else {
            // With no specs the WebView is hidden instead of showing an empty table.
            mWv_gh.setVisibility(View.GONE);
        }
    }

    private static String htmlText(String text) {
        // String.valueOf shows a null spec field as the text null rather than throwing, and
        // htmlEncode escapes markup characters so the spec text cannot change the table's HTML.
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * The label follows isCollected alone; callers must update that field first.
     */
    private void updateAttentionStatus() {
        if (isCollected) {
            mTv_attention.setText("已关注");
        } else {
            mTv_attention.setText("关注");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_attention:
                collectOpt();
                break;
            case R.id.location_ll:
                // Needs both coordinates to open the map; a tap before the detail loads does
                // nothing.
                if (resp != null) {
                    String longitude = resp.getLongitude();
                    String latitude = resp.getLatitude();
                    if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                        ToastUtil.showToast("位置信息有误");
                    } else {
                        UIHelper.openCurrentLocation(getActivity(), longitude, latitude);
                    }
                }
                break;
            case R.id.tv_jr:
                // The finance page URL is formatted with the user's ticket, so it is opened only
                // after login; otherwise the login screen starts.
                if (UserInfoUtil.getInstance().getLoginState()) {
                    Intent intent = new Intent(getActivity(), QueFinanceActivity.class);
                    intent.putExtra("key_url", String.format(Constants.QUE_FINANCE_URL, UserInfoUtil.getInstance().getTicket()));
                    getActivity().startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).startActivityForLoginResult(1002);
                }
                break;
            case R.id.tv_how2jy:
                // The trading guide needs no login and opens at a fixed URL.
                Intent intent = new Intent(getActivity(), QueFinanceActivity.class);
                intent.putExtra("key_url", Constants.HOW_TO_TRADE_URL);
                getActivity().startActivity(intent);
                break;
            case R.id.iv_msg://语音输入
                // The current time is passed to speak as a string. mText belongs to this listener
                // and gathers every partial result of one session, and the whole text so far
                // replaces the box each time.
                new IFlyTekHelper(getActivity()).speak(System.currentTimeMillis() + "", new RecognizerDialogListener() {
                    private final StringBuilder mText = new StringBuilder();

                    @Override
                    public void onResult(RecognizerResult results, boolean isLast) {
                        String text = JsonParser.parseIatResult(results.getResultString());
                        if (!TextUtils.isEmpty(text)) {
                            mEt_msg.setText(mText.append(text));
                        }
                    }

                    @Override
                    public void onError(SpeechError error) {
                        ToastUtil.showToast(error.getPlainDescription(true));
                    }
                });
                break;
            case R.id.btn_submit:
                comment();
                break;
            case R.id.iv_potrait:
            case R.id.tv_name:
                // A tap before the detail loads is ignored.
                if (resp == null) {
                    break;
                }
                // The publisher id must be present before a profile can open, and login is
                // required before the profile screen starts.
                if (TextUtils.isEmpty(resp.getBuy_user_id())) {
                    ToastUtil.showToast("用户信息有误");
                } else {
                    if (!UserInfoUtil.getInstance().getLoginState()) {
                        UIHelper.startActivityForLoginResult((BaseActivity) getActivity(), 1215);
                    } else {
                        Intent intent1 = new Intent(getActivity(), UserDetailActivity.class);
                        intent1.putExtra("key_user_id", resp.getBuy_user_id());
                        getActivity().startActivity(intent1);
                    }
                }
                break;
            case R.id.btn_call:
                phoneCall();
                break;
            case R.id.btn_chat:
                chat();
                break;
            case R.id.btn_trade:
                showBuy();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转聊天界面
     */
    public void chat() {
        // Chat targets the publisher's id and name from the detail, and UIHelper's method is the
        // one that handles the login check.
        UIHelper.openChatCheckLoginIfNeed((BaseActivity) getActivity()
                , resp.getBuy_user_id(), resp.getBuy_user_name(), 1005);
    }

    /**
     * 显示供应底部框
     */
    public void showBuy() {
        final BaseActivity activity = (BaseActivity) getActivity();
        // Ordering needs a login, and an account for which isAdmin is true is refused with a toast
        // instead of seeing the order dialog.
        if (!mUserInfoUtil.getLoginState()) {
            activity.startActivityForLoginResult(1003);
        } else {
            if (mUserInfoUtil.isAdmin()) {
                ToastUtil.showToast("专家不能进行粮食交易");
            } else {
                // Any earlier dialog tagged buy is removed in the same transaction that adds the
                // new one, so only one order dialog is ever attached.
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("buy");
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                // The dialog opens prefilled with the request's price and quantity. The price,
                // amount and remark it returns are what get submitted.
                fragment = new BuyInfoDialogFragment.Builder().setPrice(resp.getBuy_price())
                        .setNum(resp.getBuy_num())
                        .setOnBuyClickListener(new BuyInfoDialogFragment.OnBuyClickListener() {
                            @Override
                            public void onBuyClick(String price, String amount, String remark) {
                                if (mProgressDialog == null) {
                                    mProgressDialog = DialogUtil.newProgressDialog(getActivity());
                                }
                                mProgressDialog.show();
                                HttpApi.indent(activity, mUserInfoUtil.getTicket(), mInfoId, price, amount,
                                        remark, new HttpCallBack() {
                                            @Override
                                            public void onSuccess(String t) {
                                                if (!activity.isFinishing()) {
                                                    super.onSuccess(t);
                                                    BaseResp baseResp = BaseResp.analyzeResp(t, "提交订单");
                                                    // The server's message is shown whenever it is
                                                    // non-empty; the dialog closes on both success and
                                                    // failure.
                                                    if (baseResp != null && !TextUtils.isEmpty(baseResp.getMsg())) {
                                                        ToastUtil.showToast(baseResp.getMsg());
                                                    }
                                                    mProgressDialog.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onFailure(int errorNo, String strMsg) {
                                                if (!activity.isFinishing()) {
                                                    super.onFailure(errorNo, strMsg);
                                                    UIHelper.showError(strMsg, "提交订单失败");
                                                    mProgressDialog.dismiss();
                                                }
                                            }
                                        });
                            }
                        }).create();
                // commitAllowingStateLoss lets the dialog be added after the activity has saved
                // its state, at the cost of that transaction being lost on restore.
                transaction.add(fragment, "buy").show(fragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * 打电话
     */
    public void phoneCall() {
        // The number comes from the detail; UIHelper.isPhone decides whether a call dialog is
        // offered at all.
        final String telNumber = resp.getBuy_acc_nbr();
        final BaseActivity activity = (BaseActivity) getActivity();

        if (!mUserInfoUtil.getLoginState()) {
            activity.startActivityForLoginResult(1001);
        } else if (UIHelper.isPhone(telNumber)) {
            TextView tv = (TextView) View.inflate(activity, R.layout.item_tel, null);
            StringBuffer sb = new StringBuffer(telNumber);
            // The second index counts the first dash: 12345678901 becomes 123-45678901 and then
            // 123-4567-8901.
            sb.insert(3, "-");
            sb.insert(8, "-");
            tv.setText(sb.toString());
            new CustomDialog.Builder(activity).setNoTitle(true)
                    .setBtnTxtColor(R.color.bt_text_bg)
                    .setContentView(tv)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tel URI uses the raw number without dashes, and ACTION_DIAL only
                            // opens the dialer with it filled in.
                            Uri uri = Uri.parse("tel:" + telNumber);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            activity.startActivity(intent);
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else {
            ToastUtil.showToast("电话号码为空或不合法，无法拨打");
        }
    }

    /**
     * 收藏，取消收藏
     */
    public void collectOpt() {
        // Following requires a login and a non-empty ticket; an empty ticket asks the user to log
        // in again.
        final BaseActivity activity = (BaseActivity) getActivity();
        if (!mUserInfoUtil.getLoginState()) {
            activity.startActivityForLoginResult(1006);
        } else {
            String ticket = mUserInfoUtil.getTicket();
            if (TextUtils.isEmpty(ticket)) {
                ToastUtil.showToast("登录信息异常，请重新登录");
            } else {
                String action;
                if (isCollected) {//已经收藏,取消收藏
                    action = "取消关注";
                } else {
                    action = "添加关注";
                }
                if (mProgressDialog == null) {
                    mProgressDialog = DialogUtil.newProgressDialog(activity);
                }
                mProgressDialog.show();
                final String actionText = action;
                // The action sent is cancel when the item is followed and add otherwise; the same
                // choice picks the label used in messages.
                HttpApi.collect(activity, ticket, mInfoId, "0", isCollected ? CANCEL : ADD, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        if (!activity.isFinishing()) {
                            super.onSuccess(t);
                            mProgressDialog.dismiss();
                            // The state flips only when the reply carries the success code and
                            // resp exists.
                            if (BaseResp.analyzeResp(t, actionText) != null && resp != null) {
                                // resp is updated along with the flag, so onDestroy sees the new
                                // state when comparing it with initCollect.
                                resp.setCollect_state(isCollected ? "N" : "Y");
                                isCollected = !isCollected;
                                updateAttentionStatus();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        if (!activity.isFinishing()) {
                            super.onFailure(errorNo, strMsg);
                            // A failed toggle leaves both isCollected and resp unchanged, so the
                            // label still shows the state before the tap.
                            UIHelper.showError(strMsg, actionText + "失败");
                            mProgressDialog.dismiss();
                        }
                    }
                });
            }
        }
    }
}
