/*
 * Shows another user's profile, along with a paged list of that user's buy, sale and question
 * posts. init starts two independent requests. The profile request fills the header, and the
 * published-items request appends pages to MyAdapter. Each request has its own EmptyLayout, and
 * tapping it retries only that request. The pull-to-refresh callbacks, pageReq and the isLoading
 * flag work together so that only one page load runs at a time. Tapping a post opens a screen
 * chosen by its info type. The focus controls send an "add" attention request, and the message
 * controls open a chat. initWidget must run before init, because init uses the views and adapter
 * it creates.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.UserGetResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.BuyInfoActivity;
import com.brimefen.portal.lty.ui.activity.ChatActivity;
import com.brimefen.portal.lty.ui.activity.SaleInfoActivity;
import com.brimefen.portal.lty.util.DateUtil;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.HttpParamsUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;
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

/**
 * Desc: 用户详情
 */
public class UserDtetailDelegate extends BaseDelegate implements View.OnClickListener {

    /**
     * Read from the "key_user_id" intent extra in init, and sent as user_id with every request
     * this screen makes.
     */
    private String userId;
    /**
     * Set true when queryPublish starts, and cleared in either of its callbacks while the activity
     * is not finishing. The pull listeners and refresh check it so that two page requests never
     * overlap. userInfoQuery does not use it.
     */
    private boolean isLoading;
    /**
     * One-based page number for queryPublish. refresh resets it to 1, and a footer pull increments
     * it before the request. It is stepped back when a page above 1 fails or returns no data, so
     * the next pull asks for the same page again.
     */
    private int pageReq = 1;
    /**
     * Page size sent as page_num. A page shorter than this turns off pull-up loading.
     */
    public static final int PAGE_NUM = 20;

    private ImageView mUd_icon;
    private TextView mUd_agency;
    private RatingBar mUd_ratingBar;
    private ImageView mUd_focus_icon;
    private TextView mUd_focus_nums;
    private ImageView mUd_email_icon;
    private TextView mUd_letter;
    private TextView mUd_turnover;
    private TextView mUd_location;
    private TextView mUd_trends;
    private TextView mUd_agency_publish;
    private ListView mUd_lv;
    private PullToRefreshView mPullToRefreshView;
    /**
     * mEmptyLayout1 covers the profile header, and mUd_empty_layout covers the published list.
     */
    private EmptyLayout mEmptyLayout1;
    private EmptyLayout mUd_empty_layout;
    private MyAdapter mAdapter;
    /**
     * Created the first time the user follows someone, reused after that, and dismissed in
     * onDestroy.
     */
    private ProgressDialog mProgressDialog;
    /**
     * First entry of user_data_list from the last successful profile load. It is null until then,
     * so chat and the local follow-count update are skipped.
     */
    private UserGetResp.UserData mUserData;

    // 个人v认证、企业v认证、专家v认证
    private ImageView ivAuthState;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    public void initWidget() {
        // Titles are set here and every view is looked up here, so init and the request callbacks
        // can rely on these fields being assigned.
        super.initWidget();
        mTvLeft.setText("返回");
        mTvTitle.setText("用户详情");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);
        mUd_icon = get(R.id.ud_icon);
        mUd_agency = get(R.id.ud_agency);
        mUd_ratingBar = get(R.id.ud_ratingBar);
        mUd_focus_icon = get(R.id.ud_focus_icon);
        mUd_focus_nums = get(R.id.ud_focus_nums);
        mUd_email_icon = get(R.id.ud_email_icon);
        mUd_letter = get(R.id.ud_letter);
        mUd_turnover = get(R.id.ud_turnover);
        mUd_location = get(R.id.ud_location);
        mUd_trends = get(R.id.ud_trends);
        mUd_agency_publish = get(R.id.ud_agency_publish);
        mUd_lv = get(R.id.ud_lv);
        mPullToRefreshView = get(R.id.pullToRefreshView);
        mEmptyLayout1 = get(R.id.empty_layout1);
        mUd_empty_layout = get(R.id.ud_empty_layout);
        ivAuthState = get(R.id.iv_auth_state);
        // The MyAdapter constructor attaches itself to mUd_lv, so no separate setAdapter call is
        // needed.
        mAdapter = new MyAdapter(mUd_lv);

        mUd_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The post's info_type picks the target. CROPS_BUY and CROPS_SALE open detail
                // screens with the info id and this profile's userId. QUESTION goes through the
                // agricultural-service web helper. Any other type does nothing.
                UserDetailPublishResp.UDPublsih udPublsih = (UserDetailPublishResp.UDPublsih) mAdapter.getItem(position);
                String type = udPublsih.getInfo_type();
                BaseActivity activity = (BaseActivity) getActivity();
                if (type.equals("CROPS_BUY")) {
                    Intent intent = new Intent(activity, BuyInfoActivity.class);
                    intent.putExtra("info_id", udPublsih.getInfo_id());
                    intent.putExtra("user_id", userId);
                    activity.startActivity(intent);
                } else if (type.equals("CROPS_SALE")) {
                    Intent intent = new Intent(activity, SaleInfoActivity.class);
                    intent.putExtra("info_id", udPublsih.getInfo_id());
                    intent.putExtra("user_id", userId);
                    activity.startActivity(intent);
                } else if (type.equals("QUESTION")) {
                    MyPublish_AgricuturalDelegate.toWebActivityForNJFW(activity,
                            udPublsih.getInfo_id());
                }
            }
        });

        mPullToRefreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        // While a load is running, only the header spinner is closed, so the pull
                        // does not start a second request.
                        if (isLoading) {
                            mPullToRefreshView.onHeaderRefreshComplete();
                        } else {
                            refresh();
                        }
                    }
                });
        mPullToRefreshView
                .setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
                    @Override
                    public void onFooterRefresh(PullToRefreshView view) {
                        if (isLoading) {
                            mPullToRefreshView.onFooterRefreshComplete();
                        } else {
                            // The page is advanced before the request. queryPublish rolls it back
                            // if that page fails or comes back without data.
                            pageReq++;
                            queryPublish();
                        }
                    }
                });

        // Tapping the profile error layout retries only the profile request.
        mEmptyLayout1.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfoQuery();
            }
        });
        // Tapping the list error layout repeats the request for the current pageReq.
        mUd_empty_layout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryPublish();
            }
        });

        // These view ids are dispatched in onClick below.
        setOnClickListener(this, R.id.tv_left, R.id.ud_focus_icon,
                R.id.ud_focus_nums, R.id.ud_email_icon, R.id.ud_letter);
    }

    @Override
    public void init() {
        userId = getActivity().getIntent().getStringExtra("key_user_id");
        // Both requests need the id, so the screen fails immediately instead of sending requests
        // without it.
        if (TextUtils.isEmpty(userId)) {
            throw new RuntimeException("user id is empty...");
        }

        // The two requests are independent and update separate views. Their order of completion
        // does not matter.
        userInfoQuery();
        queryPublish();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a follow dialog that is still showing from outliving the activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void userInfoQuery() {
        final Activity activity = getActivity();
        HttpParams params = new HttpParamsUtil.Builder()
                .put("service_code", "SYS_USER_QRY")
                .put("user_id", userId)
                .put("load_order_num", "1")
                .create();

        // The loading state stays visible until a response carrying at least one user entry
        // dismisses it.
        mEmptyLayout1.setErrorType(EmptyLayout.NETWORK_LOADING);

        HttpApi.userGet(activity, params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                // Responses that arrive after the activity starts finishing are ignored, so the
                // views of a closing screen are never touched.
                if (!activity.isFinishing()) {
                    super.onSuccess(t);
                    BaseResp resp = BaseResp.analyzeResp(t, "用户信息查询");
                    // flag stays false if the response fails to parse or the user list is null or
                    // empty. All of those cases end in the error state, which the user can tap to
                    // retry.
                    boolean flag = false;
                    if (resp != null) {
                        UserGetResp udResp = BaseResp.analyzeData(resp.getData(), UserGetResp.class);
                        if (udResp != null && udResp.getUser_data_list() != null &&
                                !udResp.getUser_data_list().isEmpty()) {
                            mUserData = udResp.getUser_data_list().get(0);
                            displayData();
                            flag = true;
                            mEmptyLayout1.dismiss();
                        }
                    }

                    if (!flag) {
                        mEmptyLayout1.setErrorType(EmptyLayout.NETWORK_ERROR);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!activity.isFinishing()) {
                    super.onFailure(errorNo, strMsg);
                    UIHelper.showError(strMsg, "用户信息查询失败");
                    mEmptyLayout1.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }
        });
    }

    private void refresh() {
        if (!isLoading) {
            // Clears the shown items and re-enables pull-up before page 1 is requested. The new
            // results then replace the old list, because addData only appends.
            mAdapter.fresh(new ArrayList<UserDetailPublishResp.UDPublsih>(0));
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
            pageReq = 1;
            queryPublish();
        }
    }

    private void queryPublish() {
        // The ticket is optional and is only added when present, so the list can still be
        // requested when no user is logged in.
        String ticket = UserInfoUtil.getInstance().getTicket();
        final Activity activity = getActivity();
        isLoading = true;
        // The full-area loading state is shown only when the list is empty. When posts are already
        // shown, the pull spinner indicates progress.
        if (mAdapter.isEmpty()) {
            mUd_empty_layout.setErrorType(EmptyLayout.NETWORK_LOADING);
        }

        HttpParamsUtil.Builder builder = new HttpParamsUtil.Builder()
                .put("service_code", "USER_AG_INFO")
                .put("user_id", userId)
                .put("page_req", pageReq + "")
                .put("page_num", PAGE_NUM + "");
        if (!TextUtils.isEmpty(ticket)) {
            builder.put("ticket", ticket);
        }
        HttpParams params = builder.create();
        HttpApi.userAgInfo(activity, params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                if (!activity.isFinishing()) {
                    // Dismissed first, then shown again with NODATA below if the list is still
                    // empty.
                    mUd_empty_layout.dismiss();
                    super.onSuccess(t);
                    BaseResp resp = BaseResp.analyzeResp(t, "用户的买卖粮，提问信息查询");
                    // A response whose data string is empty is treated like a response with no
                    // posts.
                    if (resp != null && !TextUtils.isEmpty(resp.getData())) {
                        UserDetailPublishResp userDetailPublishResp = BaseResp.analyzeData(t, UserDetailPublishResp.class);
                        List<UserDetailPublishResp.UDPublsih> dataList = null;
                        // If the parse result is null or its getter throws, the exception is
                        // printed and dataList stays null. It then becomes an empty list, which
                        // takes the no-more-data path.
                        try {
                            dataList = userDetailPublishResp.getData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (dataList == null) {
                            dataList = new ArrayList<>();
                        }

                        // Example with PAGE_NUM 20: a page of 20 items keeps pull-up enabled, and
                        // a page of 7 disables it. A page of 0 disables it too, and shows NODATA
                        // when nothing is listed yet. On this path pageReq is not rolled back.
                        if (dataList.isEmpty()) {
                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                            if (mAdapter.isEmpty()) {
                                mUd_empty_layout.setErrorType(EmptyLayout.NODATA);
                            }
                        } else if (dataList.size() < PAGE_NUM) {
                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        // Items are appended to the current list. refresh is what clears it first.
                        mAdapter.addData(dataList);
                    } else {
                        if (mAdapter.isEmpty()) {
                            mUd_empty_layout.setErrorType(EmptyLayout.NODATA);
                        }
                        // Example: if page 3 comes back without data, pageReq returns to 2, so the
                        // next pull requests page 3 again. Page 1 is never decremented.
                        if (pageReq > 1) {
                            pageReq--;
                        }
                    }
                    // Both spinners are completed because either pull direction may have started
                    // this request.
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!activity.isFinishing()) {
                    mUd_empty_layout.dismiss();
                    // A failure only replaces the list with the error state when nothing is shown
                    // yet. Otherwise the loaded posts stay, and only the error message appears.
                    if (mAdapter.isEmpty()) {
                        mUd_empty_layout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    }
                    UIHelper.showError(strMsg, "用户的买卖粮，提问信息查询失败");
                    if (pageReq > 1) {
                        pageReq--;
                    }
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    isLoading = false;
                }
            }
        });
    }

    /**
     * Binds UDPublsih items to item_user_detail_publish rows. It starts with an empty backing list
     * that addData and fresh modify.
     */
    private class MyAdapter extends KJAdapter<UserDetailPublishResp.UDPublsih> {

        public MyAdapter(AbsListView view) {
            super(view, new ArrayList<UserDetailPublishResp.UDPublsih>(), R.layout.item_user_detail_publish);
            view.setAdapter(this);
        }

        @Override
        public void convert(AdapterHolder helper, UserDetailPublishResp.UDPublsih item,
                boolean isScrolling) {
            ImageView mUdp_type_icon = helper.getView(R.id.udp_type_icon);
            TextView mUdp_title = helper.getView(R.id.udp_title);
            TextView mUdp_date = helper.getView(R.id.udp_date);
            LinearLayout mUdp_order_ll = helper.getView(R.id.udp_order_ll);
            TextView mUdp_num = helper.getView(R.id.udp_num);
            TextView mUdp_price = helper.getView(R.id.udp_price);
            LinearLayout mUdp_answer_ll = helper.getView(R.id.udp_answer_ll);
            TextView mUdp_type = helper.getView(R.id.udp_type);
            TextView mUdp_scans = helper.getView(R.id.udp_scans);
            TextView mUdp_answer = helper.getView(R.id.udp_answer);

            mUdp_title.setText(UIHelper.getResult(item.getInfo_title(), ""));
            mUdp_date.setText(DateUtil.countTime(item.getCrt_date()));

            // Each branch sets both containers' visibility and the icon. This way a row view bound
            // first to one type carries nothing over when bound to the other. QUESTION rows show
            // the class name with view and answer counts, and all other types show quantity and
            // price.
            if (item.getInfo_type().equals("QUESTION")) {
                mUdp_answer_ll.setVisibility(View.VISIBLE);
                mUdp_order_ll.setVisibility(View.GONE);
                mUdp_type_icon.setBackgroundResource(R.drawable.question_icon);
                mUdp_type.setText(TextUtils.isEmpty(item.getCrops_class_name()) ? "" : item.getCrops_class_name());
                mUdp_scans.setText(TextUtils.isEmpty(item.getView_num()) ? "" : item.getView_num()+"次浏览");
                mUdp_answer.setText(TextUtils.isEmpty(item.getAnswer_num()) ? "" : item.getAnswer_num()+"次回答");
            } else {
                mUdp_answer_ll.setVisibility(View.GONE);
                mUdp_order_ll.setVisibility(View.VISIBLE);
                mUdp_type_icon.setBackgroundResource(R.drawable.money_icon);
                mUdp_num.setText(TextUtils.isEmpty(item.getInfo_num()) ? "" : "数量:" + UIHelper.dealWithNum(item.getInfo_num()));
                mUdp_price.setText(UIHelper.getResult(item.getInfo_price(), "价格面议", "价格:", "元/斤"));
            }
        }

        public void addData(List<UserDetailPublishResp.UDPublsih> list) {
            // A null list is treated as empty, so the adapter is still notified.
            if (list == null)
                list = new ArrayList<>();
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Replaces the whole contents. refresh calls this with an empty list to clear the screen
         * before page 1 reloads.
         */
        public void fresh(List<UserDetailPublishResp.UDPublsih> list) {
            if (list == null)
                list = new ArrayList<>();
            mDatas.clear();
            mDatas.addAll(list);
            notifyDataSetChanged();
        }
    }

    private void displayData() {
        // The portrait URL is built from the profile's user id under the download base.
        // default_head is shown while the image loads and if loading fails.
        String portraitUrl = Constants.BASE_DOWN_URL + File.separator
                + "/plist_dir/userImg/" + mUserData.getUser_id()
                + ".png";
        new KJBitmap.Builder().view(mUd_icon).imageUrl(portraitUrl)
                .errorBitmapRes(R.drawable.default_head)
                .loadBitmapRes(R.drawable.default_head).display(new KJBitmap());
        mUd_agency.setText(TextUtils.isEmpty(mUserData.getUser_name()) ? "" : mUserData.getUser_name());
        // The evaluation number is parsed as the rating value. An empty value becomes 0.0, so the
        // bar shows no stars.
        mUd_ratingBar.setRating(Float.valueOf(TextUtils.isEmpty(mUserData.getEvaluate_num()) ? "0.0" : mUserData.getEvaluate_num()));
        // Empty counts are shown as 0 instead of leaving the label bare.
        mUd_focus_nums.setText(TextUtils.isEmpty(mUserData.getInterest_num()) ? "关注0" : "关注" + mUserData.getInterest_num());
        mUd_turnover.setText(TextUtils.isEmpty(mUserData.getOrder_num()) ? "成交数0" : "成交数" + mUserData.getOrder_num());
        mUd_location.setText(TextUtils.isEmpty(mUserData.getAddress()) ? "暂无" : mUserData.getAddress());
        mUd_trends.setText(TextUtils.isEmpty(mUserData.getDynamic()) ? "动态 : 暂无" : "动态 : " + mUserData.getDynamic());
        mUd_agency_publish.setText(TextUtils.isEmpty(mUserData.getUser_name()) ? "" : mUserData.getUser_name() + "的发布");

        String personalAuthState = mUserData.getUser_aut_state();
        String enterpriseAuthState = mUserData.getEnterprise_aut_state();
        String exportAuthState = mUserData.getExport_aut_state();

        // The three checks run in this order, and each match overwrites the image. Example: if
        // both the personal and expert states are "10A", auth_expert is what stays. Nothing here
        // hides the icon, so when no state matches it keeps its layout visibility.
        if (!TextUtils.isEmpty(personalAuthState) && "10A".equals(personalAuthState)) {
            ivAuthState.setVisibility(View.VISIBLE);
            ivAuthState.setImageResource(R.drawable.auth_personal);

        }
        if (!TextUtils.isEmpty(enterpriseAuthState) && "10A".equals(enterpriseAuthState)) {
            ivAuthState.setVisibility(View.VISIBLE);
            ivAuthState.setImageResource(R.drawable.icon_qiyerenzheng);
        }
        if (!TextUtils.isEmpty(exportAuthState) && "10A".equals(exportAuthState)) {
            ivAuthState.setVisibility(View.VISIBLE);
            ivAuthState.setImageResource(R.drawable.auth_expert);
        }
    }

    private void queryFocus() {
        final BaseActivity activity = (BaseActivity) getActivity();
        String ticket = UserInfoUtil.getInstance().getTicket();
        // With no ticket, the login screen opens with request code 1001. On the user's own profile
        // nothing happens, so a user cannot follow themselves.
        if (TextUtils.isEmpty(ticket)) {
            UIHelper.startActivityForLoginResult(activity,
                    1001);
        } else if (!UserInfoUtil.getInstance().getUserId().equals(userId)) {
            if (mProgressDialog == null) {
                mProgressDialog = DialogUtil.newProgressDialog(activity);
            }
            // The dialog stays up until either callback dismisses it, as long as the activity is
            // not finishing.
            mProgressDialog.show();
            HttpApi.attention(activity, ticket,
                    userId, "add", new HttpCallBack() {

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (!activity.isFinishing()) {
                        super.onFailure(errorNo, strMsg);
                        mProgressDialog.dismiss();
                        UIHelper.showError(strMsg, "关注失败");
                    }
                }

                @Override
                public void onSuccess(String t) {
                    if (!activity.isFinishing()) {
                        super.onSuccess(t);
                        mProgressDialog.dismiss();
                        BaseResp resp = BaseResp.analyzeResp(t, "关注");
                        // The count is updated locally instead of reloading the profile. Example:
                        // an interest_num of "12" becomes 13, is stored back in mUserData, and is
                        // shown as 关注13. The EventBus post lets subscribers on that tag react to
                        // the new follow.
                        if (resp != null && mUserData != null) {
                            // an empty count is shown as 0, so count from 0
                            int num = (TextUtils.isEmpty(mUserData.getInterest_num()) ? 0
                                    : Integer.valueOf(mUserData.getInterest_num())) + 1;
                            mUserData.setInterest_num(String.valueOf(num));
                            mUd_focus_nums.setText("关注" + num);
                            EventBus.getDefault().post(true, "tag_add_or_cancel_attention");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ud_focus_icon:
        case R.id.ud_focus_nums:
            queryFocus();
            break;
        case R.id.ud_email_icon:
        case R.id.ud_letter:
            // The message controls check login state rather than the ticket, and use request code
            // 1230. A chat opens only once the profile has loaded and its user is not the
            // logged-in user.
            if (!UserInfoUtil.getInstance().getLoginState()) {
                UIHelper.startActivityForLoginResult((BaseActivity)getActivity(), 1230);
                return;
            }

            if (mUserData != null &&
                    !UserInfoUtil.getInstance().getUserId().equals(mUserData.getUser_id())
                    ) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("key_chat_userid", mUserData.getUser_id());
                intent.putExtra("key_chat_username", mUserData.getUser_name());
                getActivity().startActivity(intent);
            }

            break;
        case R.id.tv_left:
            // The custom back label closes the activity.
            getActivity().finish();
            break;
        default:
            break;
        }
    }
}
