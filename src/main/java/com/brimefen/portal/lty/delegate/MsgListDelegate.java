/*
 * Shows a paged list of the messages in one message category and opens the screen that matches
 * each tapped message's type. init reads the category from the launching intent, decodes each sort
 * item's Base64 image into a map keyed by sort code, wires the pull-to-refresh header and footer,
 * item clicks and the empty-layout retry, then calls refresh. refresh and footer pulls both go
 * through fetchMsgList, whose callbacks append rows to the adapter and decide whether more pages
 * may be loaded. The isLoading flag is shared by all of these paths to keep pulls from starting a
 * second request.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.encode.Base64;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.MsgListResp;
import com.brimefen.portal.lty.resp.MsgSortResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AuthMainActivity;
import com.brimefen.portal.lty.ui.activity.BuyInfoActivity;
import com.brimefen.portal.lty.ui.activity.IndentDetailActivity;
import com.brimefen.portal.lty.ui.activity.MsgInfoActivity;
import com.brimefen.portal.lty.ui.activity.SaleInfoActivity;
import com.brimefen.portal.lty.util.BitmapUtil;
import com.brimefen.portal.lty.util.DateUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.PullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class MsgListDelegate extends BaseDelegate {

    /**
     * Page size sent with each request; a response with fewer rows than this is treated as the
     * last page.
     */
    public static final int PAGE_NUM = 20;

    private MsgSortResp msgSortResp;

    /**
     * Set true just before a request and cleared at the end of either callback, except when the
     * activity is finishing; header pulls, footer pulls and refresh start nothing new while it is
     * true.
     */
    private boolean isLoading;

    /**
     * Sort code to decoded image; a value is null when its image could not be decoded.
     */
    private Map<String, Bitmap> map = new HashMap<>();
    private PullToRefreshView mPullToRefreshView;
    private ListView listView;
    private MsgListAdapter adapter;

    /**
     * Page number sent to the server. refresh sets it to 1, a footer pull increments it before
     * fetching, and failed or empty-data responses step it back when it is above 1. Example:
     * showing page 3, a pull requests 4; if that fails it returns to 3, so the next pull asks for
     * 4 again.
     */
    private int pageReq = 0;
    private EmptyLayout mEmptyLayout;
    /**
     * Parsed content of the most recently tapped message, reset on every tap.
     */
    private MsgListResp.MsgConent msgConent;
    private String msgType;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_msg_list;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.INVISIBLE);

        mPullToRefreshView = get(R.id.pullToRefreshView);
        listView = get(R.id.lv);
        mEmptyLayout = get(R.id.empty_layout);
    }

    @Override
    public void init() {

        // Precondition: the intent must carry a MsgSortResp under "key_msg_item" with a non-null
        // sort item list, otherwise the lines below throw NullPointerException.
        Intent intent = getActivity().getIntent();
        msgSortResp = (MsgSortResp) intent.getSerializableExtra("key_msg_item");
        List<MsgSortResp.SortItem> sort_items = msgSortResp.getSort_items();
        for (MsgSortResp.SortItem item : sort_items) {
            map.put(item.getSort_code(), bytes2Bimap(item.getSort_img()));
        }
        mTvTitle.setText(msgSortResp.getMsg_name());

        // The adapter attaches itself to the list view and must exist before refresh, which clears
        // it.
        adapter = new MsgListAdapter(listView);

        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A pull made while a request is pending only closes the header spinner; the
                // pending request's callback still delivers its rows.
                if (isLoading) {
                    mPullToRefreshView.onHeaderRefreshComplete();
                } else {
                    refresh();
                }
            }
        });
        mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (isLoading) {
                    mPullToRefreshView.onFooterRefreshComplete();
                } else {
                    // Advance to the next page; a failed response steps pageReq back.
                    pageReq++;
                    fetchMsgList();
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MsgListResp item = (MsgListResp) adapter.getItem(position);
                skipToAvailablePlace(item);
            }
        });

        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        refresh();
    }

    /**
     * Parses the tapped message's JSON content and dispatches on msg_type. NONE opens the detail
     * screen with the whole item, the two order types open order detail with obj_id as order_id,
     * the crop buy and sale types open their info screens only when obj_id is non-empty, OPEN_AUT
     * opens authentication, and QX_MSG uses the intent built by UIHelper. APP_RUN only shows a
     * toast, and unknown types do nothing.
     */
    private void skipToAvailablePlace(MsgListResp item) {
        Gson gson = new Gson();
        try {
            // Empty or unparsable content leaves msgConent null, and nothing opens.
            msgConent = gson.fromJson(item.getMsg_content(), MsgListResp.MsgConent.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            msgConent = null;
        }
        if (msgConent == null) {
            return;
        }
        msgType = msgConent.getMsg_type();
        // Becomes true only when a screen is actually opened; only then is the message reported as
        // read.
        boolean isReaded = false;

        Activity context = getActivity();
        if ("NONE".equals(msgType)) {
            Intent intent = new Intent(context, MsgInfoActivity.class);
            intent.putExtra("key_msg_info", item);
            UIHelper.showActivity(context, intent);
            isReaded = true;
        }else if ("APP_RUN".equals(msgType)) {//在建
            ToastUtil.showToast(R.string.is_building);

        }else if ("OPEN_ORDER_BUY".equals(msgType) || "OPEN_ORDER_SALE".equals(msgType)) {//交易订单详情
            Intent intent = new Intent(context, IndentDetailActivity.class);
            // If the target activity already runs in this task, CLEAR_TOP finishes the activities
            // above it and brings it forward instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_msg_type", msgType);
            intent.putExtra("order_id", msgConent.getObj_id());
            UIHelper.showActivity(context, intent);
            isReaded = true;
        }else if ("OPEN_BUY_CROPS".equals(msgType)) {//求购信息详情
            String objId = msgConent.getObj_id();
            // Without an object id no screen opens, and the early return also skips the read
            // report.
            if (TextUtils.isEmpty(objId)) {
                return;
            }
            Intent intent = new Intent(context, BuyInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("info_id", objId);
            UIHelper.showActivity(context, intent);
            isReaded = true;
        }else if ("OPEN_SALE_CROPS".equals(msgType)) {//出售信息详情
            String objId = msgConent.getObj_id();
            if (TextUtils.isEmpty(objId)) {
                return;
            }
            Intent intent = new Intent(context, SaleInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("info_id", objId);
            UIHelper.showActivity(context, intent);
            isReaded = true;
        }else if ("OPEN_AUT".equals(msgType)) {//认证
            Intent intent = new Intent(context, AuthMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            UIHelper.showActivity(context, intent);
            isReaded = true;
        }else if ("QX_MSG".equals(msgType)) { //气象
            // The helper receives the raw content string; a null intent means it cannot handle
            // this message, so the user gets a toast and the message stays unread.
            Intent intent = UIHelper.qXMessageIntent(context, item.getMsg_content());
            if (intent == null) {
                ToastUtil.showToast(R.string.is_building);
                return;
            }
            UIHelper.showActivity(context, intent);
            isReaded = true;
        }

        if (isReaded) {
            // The read report carries the user's ticket, the message id and this category's id.
            UIHelper.handlerMsg2Read(AppContext.getAppContext(), UserInfoUtil.getInstance().getTicket(), item.getMsg_id(), msgSortResp.getMsg_sort_id());
        }
    }

    //base64的图片串转换成Bitmap
    public static Bitmap bytes2Bimap(String b) {
        // Any exception thrown while decoding or converting is caught, and null is returned.
        Bitmap bitmap = null;
        try {
            byte[] decode = Base64.decode(b);
            bitmap = BitmapUtil.byteToBitmap(decode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Clearing the list first makes fetchMsgList see an empty adapter and show the loading layout.
     * Load-more is re-enabled, because an earlier last page may have turned it off.
     */
    private void refresh() {
        if (!isLoading) {
            adapter.fresh(new ArrayList<MsgListResp>(0));
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
            pageReq = 1;
            fetchMsgList();
        }
    }

    private void fetchMsgList() {
        String ticket = UserInfoUtil.getInstance().getTicket();
        // A missing ticket is sent as an empty string.
        ticket = TextUtils.isEmpty(ticket) ? "" : ticket;
        // The full-screen loading state appears only when nothing is displayed, so rows already
        // shown stay visible while the next page loads.
        if (adapter.getCount() == 0) {
            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        }

        isLoading = true;
        final Activity activity = getActivity();
        HttpApi.msgListQry(activity, ticket, msgSortResp.getMsg_sort_id(), pageReq, PAGE_NUM,
                new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        // When the activity is finishing, the callback returns before touching any
                        // views.
                        if (activity.isFinishing()) {
                            return;
                        }
                        super.onSuccess(t);
                        mEmptyLayout.dismiss();
                        BaseResp resp = BaseResp.analyzeResp(t, "消息查询");
                        // A null response or empty data goes to the else branch; only a non-null
                        // response also shows the failure toast.
                        if (resp != null && !TextUtils.isEmpty(resp.getData())) {
                            List<MsgListResp> list = null;
                            try {
                                KJLoger.debug(resp.getData());
                                Type listType = new TypeToken<List<MsgListResp>>() {
                                }.getType();
                                list = new Gson().fromJson(resp.getData(), listType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A parse failure leaves list null; it is replaced by an empty list
                            // and handled as "no more data".
                            list = list == null ? new ArrayList<MsgListResp>() : list;

                            // Example with PAGE_NUM 20: 20 rows keep load-more on; 7 rows are
                            // appended and turn it off; 0 rows turn it off and show the no-data
                            // layout if the list is still empty.
                            if (list.isEmpty()) { //服务器返回空数据 没有更多数据了
                                mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                                if (adapter.isEmpty()) { //当前页的数据 为空
                                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                                }
                            } else if (list.size() < PAGE_NUM) {  //最后一页数据, 收到的数据小于每页请求的数据数量
                                mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                            }
                            adapter.addList(list);
                        } else {
                            if (adapter.isEmpty()) { //当前页的数据  为空
                                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            }
                            if (resp != null) {
                                ToastUtil.showToast("消息查询失败");
                            }
                            // Step back so the next footer pull requests the same page again;
                            // pageReq never drops below 1 here.
                            if (pageReq > 1) {
                                pageReq--;
                            }
                        }
                        // Both spinners are closed, whichever pull started the request.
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
                        if (adapter.isEmpty()) { // 列表无数据 加载失败
                            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        }
                        UIHelper.showError(strMsg, "消息查询失败");

                        // Same page rollback as in the success path, so a failed page is retried
                        // on the next pull.
                        if (pageReq > 1) {
                            pageReq--;
                        }
                        mPullToRefreshView.onHeaderRefreshComplete();
                        mPullToRefreshView.onFooterRefreshComplete();
                        isLoading = false;
                    }
                });
    }

    /**
     * Binds MsgListResp rows to item_msg_detail and holds its rows in KJAdapter's mDatas.
     */
    private class MsgListAdapter extends KJAdapter<MsgListResp> {

        /**
         * Caches each message's display text by msg_id so that rebinding while scrolling does not
         * parse the JSON again; missing or empty entries are parsed again.
         */
        private Map<String, String> contentMap = new HashMap<>();

        private Gson gson;

        public MsgListAdapter(AbsListView view) {
            // The adapter starts empty and sets itself on the given list view.
            super(view, new ArrayList<MsgListResp>(), R.layout.item_msg_detail);
            view.setAdapter(this);
            gson = new Gson();
        }


        /**
         * Replaces all rows; null is treated as an empty list.
         */
        public void fresh(List<MsgListResp> list) {
            list = list == null ? new ArrayList<MsgListResp>() : list;
            mDatas.clear();
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Appends a page of rows; null adds nothing.
         */
        public void addList(List<MsgListResp> list) {
            list = list == null ? new ArrayList<MsgListResp>() : list;
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void convert(AdapterHolder helper, MsgListResp item, boolean isScrolling) {

            TextView tv_title = helper.getView(R.id.tv_title);
            TextView tv_date = helper.getView(R.id.tv_date);
            TextView tv_content = helper.getView(R.id.tv_content);
            TextView tv_detail = helper.getView(R.id.tv_detail);

            String msg_id = item.getMsg_id();
            String conent = contentMap.get(msg_id);
            if (TextUtils.isEmpty(conent)) {
                try {
                    // Any failure here, including a null parse result, is caught; conent then
                    // stays empty and the placeholder text is shown.
                    MsgListResp.MsgConent msgConent = gson.fromJson(item.getMsg_content(), MsgListResp.MsgConent.class);
                    conent = msgConent.getContent();
                    contentMap.put(msg_id, conent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tv_title.setText(item.getMsg_title());
            tv_date.setText(DateUtil.countTime(item.getCreate_date()));
            tv_content.setText(TextUtils.isEmpty(conent) ? "暂无内容" : conent);
        }
    }

}
