/*
 * Shows the signed-in user's followed users as a paged, pull-to-refresh list, from which they can
 * open a user's details, start a chat, or unfollow. initWidget wires the listeners, and onVisible
 * starts a reload when the list is empty or an event has flagged a change. refresh resets to page
 * 1 and calls getData, which requests page pageReq of PAGE_NUM rows and appends the result through
 * the adapter. The shared isLoading flag blocks overlapping requests, and pageReq is stepped back
 * whenever a page brings nothing. Unfollowing posts the same EventBus tag this class subscribes
 * to, so the next onVisible rebuilds the list.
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

import com.kymjs.frame.view.AppDelegate;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.MyFocousResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.ChatActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.UserDetailActivity;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的-用户-我的关注
 */
public class MyAttentionDelegate extends AppDelegate {
    /**
     * Rows requested per page, and also the last-page threshold: a page with fewer rows than this
     * disables further footer loading.
     */
    public static final int PAGE_NUM = 20;
    private EmptyLayout mEmptyLayout;
    private ProgressDialog mProgressDialog;

    private PullToRefreshView pullRefresh;
    private FocousAdapter adapter;
    /**
     * isLoading stays true from the moment a list request is sent until its callback runs.
     * requestFresh is set by the event subscriber and consumed in onVisible.
     */
    private boolean isLoading, requestFresh;
    /**
     * One-based number of the page being requested. The footer increments it before loading, and
     * it is decremented again when that page fails or returns nothing, so a retry asks for the
     * same page.
     */
    private int pageReq = 1;


    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_my_attention;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        pullRefresh = get(R.id.pullToRefreshView);
        mEmptyLayout = get(R.id.empty_layout);

        ListView listView = get(R.id.lv_attention);
        adapter = new FocousAdapter(listView);

        // A header pull during a load just closes the pull indicator, so a second request is never
        // started on top of the running one.
        pullRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isLoading) {
                    pullRefresh.onHeaderRefreshComplete();
                } else {
                    MyAttentionDelegate.this.refresh();
                }
            }
        });
        // The page is advanced before getData; if that request fails or returns no data, getData
        // steps it back, for example from 3 to 2.
        pullRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (isLoading) {
                    pullRefresh.onFooterRefreshComplete();
                } else {
                    pageReq++;
                    getData();
                }
            }
        });
        // Tapping the empty or error layout shows the loading state and reloads from page 1.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                refresh();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row without a target user id cannot be opened, so only a toast is shown.
                final MyFocousResp.CollectDataList item = (MyFocousResp.CollectDataList) adapter.getItem(position);
                if (TextUtils.isEmpty(item.getBy_interest_user_id())) {
                    ToastUtil.showToast("用户信息异常，无法查看详情");
                } else {
                    if (!UserInfoUtil.getInstance().getLoginState()) {
                        // A signed-out user is sent to the login screen with request code 1215
                        // instead of to the detail screen.
                        UIHelper.startActivityForLoginResult((BaseActivity) getActivity(), 1215);
                    } else {
                        Activity activity = getActivity();
                        Intent intent = new Intent(activity, UserDetailActivity.class);
                        intent.putExtra("key_user_id", item.getBy_interest_user_id());
                        activity.startActivity(intent);
                    }
                }
            }
        });
        // Registration for the tagged event below; onDestroy unregisters it, so these two calls
        // must stay paired.
        EventBus.getDefault().register(this);
    }

    /**
     * When a follow change was flagged, clears the rows and isLoading so that refresh below is not
     * blocked. An empty list then always triggers a reload, which also covers the first display.
     */
    public void onVisible() {
        if (requestFresh) {
            requestFresh = false;
            isLoading = false;
            adapter.fresh(new ArrayList<MyFocousResp.CollectDataList>(0));
        }
        if (adapter.isEmpty()) {
            refresh();
        }
    }

    /**
     * Besides unregistering from EventBus, dismisses a progress dialog that may still be showing,
     * so its window does not outlive the activity.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Only marks the list as stale, whatever Boolean is posted; the actual reload waits for the
     * next onVisible.
     */
    @Subscriber(tag = "tag_add_or_cancel_attention")
    private void updateAttentionByTag(Boolean value) {
        requestFresh = true;
    }

    /**
     * 刷新操作
     **/
    private void refresh() {
        // Does nothing while a request is running. Otherwise it empties the rows, re-enables
        // footer loading that a short last page may have turned off, and restarts at page 1.
        if (!isLoading) {
            adapter.fresh(new ArrayList<MyFocousResp.CollectDataList>(0));
            pullRefresh.setEnablePullLoadMoreDataStatus(true);
            pageReq = 1;
            getData();
        }
    }

    private void getData() {
        final Activity activity = getActivity();
        String ticket = UserInfoUtil.getInstance().getTicket();
        // Without a ticket no request is sent: the page increment is undone, both pull indicators
        // are closed, and the login screen is opened.
        if (TextUtils.isEmpty(ticket)) {
            ToastUtil.showToast("登录信息异常，请重新登录");
            if (pageReq > 1) {
                pageReq--;
            }
            pullRefresh.onHeaderRefreshComplete();
            pullRefresh.onFooterRefreshComplete();
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        } else {
            isLoading = true;
            // The full-screen loading state is shown only when no rows exist yet, so rows already
            // loaded stay visible while later pages load.
            if (adapter.isEmpty()) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            }
            // The page number and page size are sent as decimal strings, such as "2" and "20".
            HttpApi.focousQry(activity, ticket, "", pageReq + "", PAGE_NUM + "", new HttpCallBack() {
                @Override
                public void onSuccess(String response) {
                    // Responses that arrive after the activity has begun finishing are ignored,
                    // including the reset of isLoading.
                    if (!activity.isFinishing()) {
                        super.onSuccess(response);

                        mEmptyLayout.dismiss();
                        BaseResp baseResp = BaseResp.analyzeResp(response, "关注列表查询");
                        if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                            MyFocousResp resp = BaseResp.analyzeData(baseResp.getData(), MyFocousResp.class);
                            List<MyFocousResp.CollectDataList> focousedUserList = resp.getCollect_data_list();
                            if (focousedUserList == null) {
                                focousedUserList = new ArrayList<>();
                            }
                            // An empty page ends paging. The no-data view appears only if no
                            // earlier page filled the list.
                            if (focousedUserList.isEmpty()) {
                                pullRefresh.setEnablePullLoadMoreDataStatus(false);
                                if (adapter.isEmpty()) {
                                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                                }
                            } else if (focousedUserList.size() < PAGE_NUM) {
                                pullRefresh.setEnablePullLoadMoreDataStatus(false);
                            }
                            // addData skips users already listed, so pages that overlap after
                            // server-side changes do not duplicate rows.
                            adapter.addData(focousedUserList);
                        } else {
                            // A response that cannot be parsed or carries no data is handled like
                            // an empty page, and the page counter is stepped back.
                            if (adapter.isEmpty()) {
                                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            }
                            if (pageReq > 1) {
                                pageReq--;
                            }
                        }
                        // Both indicators are closed because either a header pull or a footer pull
                        // may have started this request.
                        pullRefresh.onHeaderRefreshComplete();
                        pullRefresh.onFooterRefreshComplete();
                        isLoading = false;
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (!activity.isFinishing()) {
                        super.onFailure(errorNo, strMsg);

                        // On failure, the network-error view replaces the list only when it has no
                        // rows; otherwise the rows stay and an error message is shown.
                        mEmptyLayout.dismiss();
                        if (adapter.isEmpty()) {
                            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        }
                        UIHelper.showError(strMsg, "关注列表查询失败");
                        if (pageReq > 1) {
                            pageReq--;
                        }
                        pullRefresh.onHeaderRefreshComplete();
                        pullRefresh.onFooterRefreshComplete();
                        isLoading = false;
                    }
                }
            });
        }
    }

    /**
     * Turns any fractional part into a half star. For example, 3.2 and 3.7 both become 3.5, while
     * 4.0 stays 4.0.
     */
    private float countRate(float rate) {
        int count = (int) Math.floor(rate);
        if (rate > count) {
            return count + 0.5f;
        }
        return rate;
    }

    /**
     * Binds followed-user rows, keeps mDatas as the single list the view shows, and handles the
     * unfollow and chat buttons for each row.
     */
    public class FocousAdapter extends KJAdapter<MyFocousResp.CollectDataList> {
        private KJBitmap kjBitmap;

        /**
         * The adapter attaches itself to the given list view, so constructing it is enough to
         * display it.
         */
        public FocousAdapter(AbsListView view) {
            super(view, new ArrayList<MyFocousResp.CollectDataList>(), R.layout.item_my_focous);
            view.setAdapter(this);
            kjBitmap = new KJBitmap();
        }

        /**
         * Appends only users whose id is not already listed, checking each new item against every
         * existing row. Items with a null id are always appended, because the equality check never
         * matches them.
         */
        public void addData(List<MyFocousResp.CollectDataList> list) {
            List<MyFocousResp.CollectDataList> sourceArray = list == null ? new ArrayList<MyFocousResp.CollectDataList>() : list;
            boolean contain;
            for (MyFocousResp.CollectDataList newItem : sourceArray) {
                contain = false;
                for (MyFocousResp.CollectDataList listedItem : mDatas) {
                    if (newItem.getBy_interest_user_id() != null && newItem.getBy_interest_user_id().equals(listedItem.getBy_interest_user_id())) {
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    mDatas.add(newItem);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Replaces all rows with the given list; a null list clears the view.
         */
        public void fresh(List<MyFocousResp.CollectDataList> list) {
            List<MyFocousResp.CollectDataList> sourceArray = list == null ? new ArrayList<MyFocousResp.CollectDataList>() : list;
            mDatas.clear();
            mDatas.addAll(sourceArray);
            notifyDataSetChanged();
        }

        @Override
        public void convert(AdapterHolder helper, final MyFocousResp.CollectDataList item, boolean isScrolling, int position) {
            super.convert(helper, item, isScrolling, position);

            ImageView iv = helper.getView(R.id.iv);
            TextView tvName = helper.getView(R.id.tv_name);
            ImageView ivAuth = helper.getView(R.id.iv_auth);
            RatingBar ratingBar = helper.getView(R.id.ratingBar);
            TextView tvAddress = helper.getView(R.id.tv_address);
            TextView tvHint = helper.getView(R.id.tv_hint);
            LinearLayout llAttention = helper.getView(R.id.ll_attention);
            LinearLayout llMail = helper.getView(R.id.ll_mail);

            // The avatar address is derived from the followed user's id alone.
            String iconUserUrl = Constants.BASE_DOWN_URL + "/plist_dir/userImg/" + item.getBy_interest_user_id() + ".png";

            // While the list scrolls, only a cached image or the default head is shown; a full
            // network load runs once scrolling stops.
            if (isScrolling) {
                kjBitmap.displayCacheOrDefult(iv, iconUserUrl, R.drawable.default_head);
            } else {
                new KJBitmap.Builder().view(iv)
                        .imageUrl(iconUserUrl)
                        .loadBitmapRes(R.drawable.default_head)
                        .errorBitmapRes(R.drawable.default_head)
                        .display(kjBitmap);
            }

            tvName.setText(UIHelper.getResult(item.getInterest_user_name()));
            // A missing evaluation sum becomes "0" before it is parsed and rounded by countRate.
            ratingBar.setRating(countRate(Float.valueOf(UIHelper.getResult(item.getUser_evaluation_sum(), "0"))));
            tvAddress.setText("地址:" + UIHelper.getResult(item.getBy_interest_user_area_address()));
            tvHint.setText(UIHelper.getResult(item.getDynamic()));
            // Only one badge is shown, chosen in this order: expert, then enterprise, then
            // personal, whichever state equals "10A". The GONE branch matters because row views
            // are reused.
            if ("10A".equals(item.getExport_aut_state())) {
                ivAuth.setVisibility(View.VISIBLE);
                ivAuth.setImageResource(R.drawable.ic_auth_expert);
            } else if ("10A".equals(item.getEnterprise_aut_state())) {
                ivAuth.setVisibility(View.VISIBLE);
                ivAuth.setImageResource(R.drawable.ic_auth_company);
            } else if ("10A".equals(item.getUser_aut_state())) {
                ivAuth.setVisibility(View.VISIBLE);
                ivAuth.setImageResource(R.drawable.ic_auth_person);
            } else {
                ivAuth.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so a reused row always acts on its current
            // item.
            llAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelFocus(item);
                }
            });
            llMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("key_chat_userid", item.getBy_interest_user_id());
                    intent.putExtra("key_chat_username", item.getInterest_user_name());
                    getActivity().startActivity(intent);
                }
            });
        }

        public void removeItem(MyFocousResp.CollectDataList item) {
            mDatas.remove(item);
            notifyDataSetChanged();
        }

        /**
         * Sends an unfollow request for the row's user. An empty ticket closes the activity
         * instead, and a row for the signed-in user's own id is ignored.
         */
        private void cancelFocus(final MyFocousResp.CollectDataList item) {
            String ticket = UserInfoUtil.getInstance().getTicket();

            final Activity activity = getActivity();
            if (TextUtils.isEmpty(ticket)) {
                ToastUtil.showToast("票据为空");
                activity.finish();
            } else if (!UserInfoUtil.getInstance().getUserId().equals(item.getBy_interest_user_id())) {//不能取消关注自己
                // The progress dialog is created once and reused; onDestroy dismisses it.
                if (mProgressDialog == null) {
                    mProgressDialog = DialogUtil.newProgressDialog(activity);
                }
                mProgressDialog.show();
                HttpApi.attention(activity, ticket, item.getBy_interest_user_id(), "cancel", new HttpCallBack() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        if (!activity.isFinishing()) {
                            super.onFailure(errorNo, strMsg);
                            mProgressDialog.dismiss();
                            UIHelper.showError(strMsg, "关注失败");
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (!activity.isFinishing()) {
                            super.onSuccess(response);
                            mProgressDialog.dismiss();

                            // Any response that parses removes the row locally. The posted event
                            // sets requestFresh on this same delegate, so the next onVisible
                            // reloads from page 1.
                            BaseResp resp = BaseResp.analyzeResp(response, "关注");
                            if (resp != null) {
                                removeItem(item);//取消关注→将对应item删除
                                if (adapter.isEmpty()) {
                                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                                }
                                EventBus.getDefault().post(true, "tag_add_or_cancel_attention");//发送自动刷新标记消息
                            }
                        }
                    }
                });
            }
        }
    }
}
