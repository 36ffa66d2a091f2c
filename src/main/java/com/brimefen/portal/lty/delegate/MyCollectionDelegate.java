/*
 * Shows the signed-in user's saved buy and sale listings as a paged list that loads more when the
 * user pulls down or up, with an empty-state layout for loading, no data and network errors.
 * getData fetches the page in pageReq and adds the new items to the CollectionMsgAdapter. refresh
 * clears the list, resets to page 1 and calls getData. The isLoading flag stops a second fetch
 * from starting while one is running. Removing an entry, either from its own cancel button or from
 * an event tagged tag_collection_changed, deletes the matching item from the adapter's data.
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
import android.widget.TextView;

import com.kymjs.frame.view.AppDelegate;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.CollectionResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.BuyInfoActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.activity.SaleInfoActivity;
import com.brimefen.portal.lty.util.DateUtil;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyCollectionDelegate extends AppDelegate {
    /**
     * Page size sent to the server. A page that returns fewer items than this is treated as the
     * last page.
     */
    public static final int PAGE_NUM = 20;
    private ListView lvCollection;
    /**
     * Set to true by getData before the request and back to false by both request callbacks. The
     * pull listeners and refresh check it so that only one request runs at a time.
     */
    private boolean isLoading;
    /**
     * The 1-based page to request next. A footer pull raises it before calling getData, and failed
     * or empty responses lower it again.
     */
    private int pageReq = 1;
    private CollectionMsgAdapter adapter;
    private KJBitmap kjBitmap;
    private PullToRefreshView mPullToRefreshView;// 下拉刷新的组件
    private EmptyLayout mEmptyLayout;// 空白页
    /**
     * Created the first time a cancel is started, then reused for later cancels. onDestroy
     * dismisses it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_my_collection;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        lvCollection = get(R.id.lv_collection);
        mPullToRefreshView = get(R.id.pullToRefreshView);
        mEmptyLayout = get(R.id.empty_layout);
        kjBitmap = new KJBitmap();
        // The adapter's constructor attaches itself to the list view, so it needs no separate
        // setAdapter call.
        adapter = new CollectionMsgAdapter(lvCollection);
        mPullToRefreshView
                .setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

                    @Override
                    public void onHeaderRefresh(PullToRefreshView view) {
                        // While a request is running, the pull indicator is closed at once and no
                        // new fetch starts.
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
                        // Same guard for the footer, so pageReq is not raised twice for a single
                        // load.
                        if (isLoading) {
                            mPullToRefreshView.onFooterRefreshComplete();
                        } else {
                            // The next page is chosen before getData runs. If that load fails or
                            // returns nothing, getData moves the page back down.
                            pageReq++;
                            getData();
                        }
                    }
                });

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty or error layout shows the loading state and reloads from page
                // 1.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                refresh();
            }
        });

        lvCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The info type picks the detail screen: "0" opens BuyInfoActivity and "1" opens
                // SaleInfoActivity. Any other type opens nothing.
                CollectionResp.CollectItem item = (CollectionResp.CollectItem) adapter.getItem(position);
                Activity activity = getActivity();
                if ("0".equals(item.getInfo_type())) {
                    Intent intent = new Intent(activity, BuyInfoActivity.class);
                    intent.putExtra("info_id", item.getInfo_id());
                    intent.putExtra("user_id", item.getPub_user_id());
                    activity.startActivity(intent);
                } else if ("1".equals(item.getInfo_type())) {
                    Intent intent = new Intent(activity, SaleInfoActivity.class);
                    intent.putExtra("info_id", item.getInfo_id());
                    intent.putExtra("user_id", item.getPub_user_id());
                    activity.startActivity(intent);
                }
            }
        });

        // Registers this object so the @Subscriber method receives tagged events. onDestroy must
        // unregister it.
        EventBus.getDefault().register(this);//订阅
    }

    /**
     * Loads data only while the list is empty, so becoming visible again does not throw away pages
     * that are already loaded.
     */
    public void onVisible() {
        if(adapter.isEmpty()){
            refresh();
        }
    }

    /**
     * Unregisters from the event bus and closes the progress dialog if it was ever created.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);//反订阅去除。
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 根据tag更新商品的收藏信息
     *
     * @param infoId
     */
    @Subscriber(tag = "tag_collection_changed")
    private void updateCollectWithTag(String infoId) {
        KJLoger.debug(MyCollectionDelegate.class.getSimpleName() + ":updateCollectWithTag");
        List<CollectionResp.CollectItem> datas = adapter.getDatas();
        // Removes only the first entry whose info_id matches, then stops the loop. Breaking right
        // after the removal means the shifted indices are never used. If no entry matches, nothing
        // changes.
        for (int i = 0; i < datas.size(); i++) {
            CollectionResp.CollectItem item = datas.get(i);
            if (item.getInfo_id().equals(infoId)) {
                datas.remove(item);
                adapter.notifyDataSetChanged();
                if (adapter.isEmpty()) {
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                }
                break;
            }
        }
    }

    /**
     * Requests the page in pageReq and appends it to the list. If there is no login ticket, it
     * skips the request, moves the page back, closes both pull indicators and opens the login
     * screen.
     */
    private void getData() {
        final Activity activity = getActivity();
        String ticket = UserInfoUtil.getInstance().getTicket();
        if (TextUtils.isEmpty(ticket)) {
            ToastUtil.showToast("登录信息异常，请重新登录");
            // Undoes the increment made by the footer pull, but never goes below page 1.
            if (pageReq > 1) {
                pageReq--;
            }
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        } else {
            // The loading state is shown only when the list is empty, so paging further down keeps
            // the rows already on screen.
            isLoading = true;
            if (adapter.isEmpty()) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            }
            HttpApi.qryMyCollections(activity, ticket, pageReq + "", PAGE_NUM + "", "", new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    // If the activity is finishing, the callback returns before touching any
                    // views.
                    if (activity.isFinishing()) {
                        return;
                    }
                    super.onSuccess(t);
                    mEmptyLayout.dismiss();

                    BaseResp baseResp = BaseResp.analyzeResp(t, "我的收藏查询");
                    // A parse failure or a null list is treated as an empty page.
                    if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                        List<CollectionResp.CollectItem> list = null;
                        try {
                            CollectionResp resp = BaseResp.analyzeData(baseResp.getData(), CollectionResp.class);
                            list = resp.getCollect_data_list();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // An empty page or a short page, for example 12 items when the page size
                        // is 20, turns off loading more. The no-data layout appears only if
                        // nothing has been loaded at all.
                        if (list.isEmpty()) {
                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                            if (adapter.isEmpty()) {
                                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            }
                        } else if (list.size() < PAGE_NUM) {
                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                        }
                        // addList skips any item whose info_id is already in the list, so pages
                        // that overlap do not show the same item twice.
                        adapter.addList(list);
                    } else {
                        // 数据为空
                        if (adapter.isEmpty()) {
                            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                        }
                        // When the response is missing or has no data, the page number is moved
                        // back so the next footer pull asks for the same page again. For example,
                        // failing on page 3 resets pageReq to 2.
                        if (pageReq > 1) {
                            pageReq--;
                        }
                    }
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();

                    isLoading = false;
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    super.onFailure(errorNo, strMsg);
                    mEmptyLayout.dismiss();
                    // The error layout appears only when the list is empty. Otherwise the rows
                    // stay on screen and only the error message is shown.
                    if (adapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    }
                    UIHelper.showError(strMsg, "我的收藏查询失败");
                    // Moves the page back for the same retry as in the empty-response case.
                    if (pageReq > 1) {
                        pageReq--;
                    }
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();

                    isLoading = false;
                }
            });
        }
    }

    /**
     * Does nothing while a load is running. Otherwise it empties the list, turns loading more back
     * on and requests page 1.
     */
    private void refresh() {
        if (!isLoading) {
            adapter.fresh(new ArrayList<CollectionResp.CollectItem>(0));
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
            pageReq = 1;
            getData();
        }
    }


    /**
     * Holds the collected items and builds each row. It also runs the cancel request for a row and
     * updates the empty layout after a removal.
     */
    private class CollectionMsgAdapter extends KJAdapter<CollectionResp.CollectItem> {
        public CollectionMsgAdapter(AbsListView view) {
            super(view, new ArrayList<CollectionResp.CollectItem>(), R.layout.item_my_collection);
            view.setAdapter(this);
        }

        /**
         * Replaces all data. A null list is treated as empty.
         */
        public void fresh(List<CollectionResp.CollectItem> list) {
            if (list == null) {
                list = new ArrayList<>();
            }
            mDatas.clear();
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Appends items in order, skipping any whose info_id matches an entry already in the list,
         * including one earlier in the same batch. Each item is compared against every entry, so
         * the work grows with both list sizes.
         */
        public void addList(List<CollectionResp.CollectItem> list) {
            if (list == null) {
                list = new ArrayList<>();
            }
            for (CollectionResp.CollectItem item : list) {
                boolean exist = false;
                for (CollectionResp.CollectItem i : mDatas) {
                    if (item.getInfo_id().equals(i.getInfo_id())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    mDatas.add(item);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's own backing list, not a copy. Removing from it changes the adapter
         * directly, so callers must call notifyDataSetChanged afterwards.
         */
        public List<CollectionResp.CollectItem> getDatas(){
            return (List<CollectionResp.CollectItem>) mDatas;
        }

        @Override
        public void convert(AdapterHolder helper, final CollectionResp.CollectItem item, boolean isScrolling, int position) {
            super.convert(helper, item, isScrolling, position);
            ImageView iv = helper.getView(R.id.iv);
            TextView tv1 = helper.getView(R.id.tv1);
            TextView tv2 = helper.getView(R.id.tv2);
            TextView tv3 = helper.getView(R.id.tv3);
            TextView tv4 = helper.getView(R.id.tv4);
            TextView tv5 = helper.getView(R.id.tv5);
            LinearLayout llAttention = helper.getView(R.id.ll_attention);

            // The image URL is built from Constants.BASE_DOWN_URL followed by the item's picture
            // path.
            String iconUserUrl = Constants.BASE_DOWN_URL + item.getPic_url();
            // While the list is scrolling, only a cached image or the default image is shown. The
            // full load with a placeholder and an error image happens only once scrolling has
            // stopped.
            if (isScrolling) {
                kjBitmap.displayCacheOrDefult(iv, iconUserUrl, R.drawable.default_item);
            } else {
                new KJBitmap.Builder().view(iv)
                        .imageUrl(iconUserUrl)
                        .loadBitmapRes(R.drawable.default_item)
                        .errorBitmapRes(R.drawable.default_item)
                        .display(kjBitmap);
            }
            tv1.setText(UIHelper.getResult(item.getInfo_title()));
            tv3.setText("地址:" + UIHelper.getResult(item.getPub_area_address()));
            tv5.setText("发布日期:" + UIHelper.getResult(DateUtil.countTime(item.getPub_date())));
            // Formats the maturity date. A value of 4 characters or fewer is shown as it is. 6
            // characters become year and month, so "202405" shows as 2024年05月. 8 characters also
            // add the day. Any other length leaves the value empty.
            String spm = "";
            String itemSpmValue = item.getSale_period_month();
            if (TextUtils.isEmpty(itemSpmValue) || itemSpmValue.length() <= 4) {
                spm = itemSpmValue;
            } else {
                if (itemSpmValue.length() == 6) {
                    spm = itemSpmValue.substring(0, 4) + "年"
                            + itemSpmValue.substring(4, itemSpmValue.length()) + "月";
                } else if (itemSpmValue.length() == 8) {
                    spm = itemSpmValue.substring(0, 4) + "年"
                            + itemSpmValue.substring(4, 6) + "月"
                            + itemSpmValue.substring(6, itemSpmValue.length()) + "日";
                }
            }
            String mature="成熟期:" + UIHelper.getResult(spm);
            tv2.setText(mature);
            String amount="";
            // Type "0" shows buy_num and type "1" shows sale_cnt. For other types both texts are
            // cleared, and tv4 then receives the empty amount as well.
            if("0".equals(item.getInfo_type())){
                amount = UIHelper.dealWithNum(item.getBuy_num());
            }else if("1".equals(item.getInfo_type())){
                amount=UIHelper.dealWithNum(item.getSale_cnt());
            }else{
                tv2.setText("");
                tv4.setText("");
            }
            tv4.setText(amount);
            // Each row binds a new listener to the item it currently shows, so a reused row view
            // cancels the right entry.
            llAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelCollect(item);
                }
            });
        }

        /**
         * 取消收藏关注
         *
         * @param item
         */
        private void cancelCollect(final CollectionResp.CollectItem item) {
            // With no login ticket it sends the user to the login screen. Otherwise it shows the
            // shared progress dialog and sends a "cancel" collect request for the item's id and
            // type.
            final Activity activity = getActivity();

            String ticket = UserInfoUtil.getInstance().getTicket();
            if (TextUtils.isEmpty(ticket)) {
                ToastUtil.showToast("登录信息异常，请重新登录");
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            } else {
                // The dialog is created once and kept in the outer field, so later cancels reuse
                // it.
                if (mProgressDialog == null) {
                    mProgressDialog = DialogUtil.newProgressDialog(activity);
                }
                mProgressDialog.show();
                // 收藏或取消收藏
                HttpApi.collect(getActivity(), ticket, item.getInfo_id(), item.getInfo_type(),
                        "cancel", new HttpCallBack() {

                            @Override
                            public void onSuccess(String t) {
                                if (activity.isFinishing()) {
                                    return;
                                }
                                super.onSuccess(t);
                                mProgressDialog.dismiss();

                                BaseResp baseResp = BaseResp.analyzeResp(t, "取消收藏");
                                // The item is removed only when the response code is "0000". For
                                // other codes the dialog closes and nothing else changes.
                                if (baseResp != null && "0000".equals(baseResp.getCode())) {
                                    // 取消收藏成功、删除Item
                                    updateCollectWithTag(item.getInfo_id());
                                    // The item is removed by info_id and then again by object. The
                                    // second removal changes nothing if the first one already took
                                    // out this same object.
                                    removeItem(item);
                                }
                            }

                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                if (activity.isFinishing()) {
                                    return;
                                }
                                super.onFailure(errorNo, strMsg);
                                mProgressDialog.dismiss();

                                UIHelper.showError(strMsg, "取消收藏操作失败");
                            }
                        });
            }
        }

        /**
         * Removes the item by object equality, refreshes the list and shows the no-data layout
         * once the list is empty.
         */
        private void removeItem(CollectionResp.CollectItem item) {
            mDatas.remove(item);
            notifyDataSetChanged();
            if (adapter.isEmpty()) {
                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
            }
        }
    }
}
