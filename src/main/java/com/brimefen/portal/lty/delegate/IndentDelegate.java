/*
 * Shows a paged list of the current user's orders in one of three modes, chosen by the
 * "indent_symbol" int extra on the hosting activity's intent: awaiting confirmation, awaiting
 * comment, or finished. Each mode sets the title and the order-state code sent with the list
 * query. getIndentList fetches one page of PAGE_NUM rows with the login ticket, appends it to the
 * adapter, and updates the pending-count banner and the empty view; the isLoading flag keeps
 * pull-to-refresh, load-more and refresh from overlapping. The adapter shows per-row buttons based
 * on the mode and on whether the current user is the order's deal user, then wires confirm and
 * cancel requests that call refresh on success, or opens the comment screens.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.IndentResp;
import com.brimefen.portal.lty.resp.IndentResp.Indent;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.CommentActivity;
import com.brimefen.portal.lty.ui.activity.CommentDetailActivity;
import com.brimefen.portal.lty.ui.activity.IndentActivity;
import com.brimefen.portal.lty.ui.activity.IndentDetailActivity;
import com.brimefen.portal.lty.util.DateUtil;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.CancelIndentDialog;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.IndentPopupWindow;
import com.brimefen.portal.lty.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * Delegate for the order list screen; as a click listener it only handles the left title view,
 * which closes the activity.
 */
public class IndentDelegate extends BaseDelegate implements View.OnClickListener {
    public static final String YOU_DEAL = "you_deal";
    private PullToRefreshView pullFresh;
    /**
     * One-based page number sent with each query; load-more increments it before the request, and
     * a failed or empty-data reply decrements it again, so retrying asks for the same page.
     */
    private int pageReq = 1;
    public static final int PAGE_NUM = 20;
    /**
     * Set to true when a query is sent and cleared in both the success and failure callbacks; the
     * header, footer and refresh() paths check it so only one list query runs at a time.
     */
    private boolean isLoading;
    private EmptyLayout emptyLayout;
    private UnconfirmedOrderAdapter adapter;
    private KJBitmap kjBitmap;
    /**
     * Filled from the tag of the view clicked in the cancel dialog and sent as the remark of the
     * cancel request.
     */
    private String reason;
    /**
     * Order-state code sent with every list query, picked in initWidget from indentType; it stays
     * null when indentType is nonzero but matches none of the three modes.
     */
    private String orderState;
    /**
     * Fixed to "6" in initWidget and passed unchanged with every list query.
     */
    private String infoType;
    private ListView listView;
    /**
     * Created by the first confirm or cancel request and reused by later requests.
     */
    private ProgressDialog progressDialog;
    private TextView tvToDealAmount;
    /**
     * Mode read from the "indent_symbol" extra; 0, the default when the extra is missing, makes
     * initWidget close the screen.
     */
    private int indentType;
    /**
     * DONE also hides the pending-count banner in setAmount, and COMMENT is also sent as the
     * target state when the user confirms an order.
     */
    private final String DONE = "10A";
    private final String CONFIRM = "10W";
    private final String COMMENT = "10D";
    /**
     * Anchor view passed to IndentPopupWindow when the confirm popup opens.
     */
    private View llBase;
    /**
     * Request code for the detail and comment screens; they are started from the activity, so the
     * activity receives their results, not this delegate.
     */
    final public static int COMMENT_INDENT = 101;
    /**
     * Intent extra keys read by the detail and comment screens this delegate starts.
     */
    public static final String IMAGE = "image";
    public static final String CLASS = "class";
    public static final String BREED = "breed";
    public static final String AMOUNT = "amount";
    public static final String PRICE = "price";
    public static final String MATURE = "mature";
    public static final String PUBUSERID = "pubuserid";
    public static final String ORDERDATE = "orderdate";
    public static final String TO_COMMENT = "to_comment";
    public static final String SHOW_COMMENT = "show_comment";
    public static final String ISSELLER = "isseller";
    public static final String ORDER_ID = "order_id";
    public static final String INFO_ID = "info_id";
    public static final String OTHER_DEAL = "other_deal";
    /**
     * Order-type codes; commentBtnClick compares the order type against the same literals
     * directly.
     */
    public static String INDENT_TYPE_BUY = "A001";
    public static String INDENT_TYPE_SELL = "A002";

    /**
     * The layout must contain every view id that initWidget and the adapter look up.
     */
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_to_be_confirm_order;
    }

    /**
     * Must run before anything else in this delegate; when indentType is 0 the activity is
     * finished and no adapter or listeners are created, so no list query is ever sent.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        pullFresh = get(R.id.pullView);
        tvToDealAmount = get(R.id.tv_amount_unconfirmed);
        listView = get(R.id.lv);
        emptyLayout = get(R.id.empty_layout);
        llBase = get(R.id.ll_base_indent);
        // The right title text and title image are hidden; only the left "back" text and the title
        // text are used.
        mTvRight.setVisibility(View.GONE);
        mIvTitle.setVisibility(View.GONE);
        mTvLeft.setText("返回");
        //用来判断是哪个页面跳转过来的
        indentType = getActivity().getIntent().getIntExtra("indent_symbol", 0);
        infoType = "6";
        // 0 is what getIntExtra returns when the caller did not pass a mode.
        if (indentType == 0) {
            ToastUtil.showToast("数据异常，无法操作订单");
            getActivity().finish();
        } else {
            // These three checks are exclusive; an unknown nonzero mode leaves the title and
            // orderState unset but still loads the list.
            if (isUnconfirmed()) {
                mTvTitle.setText("待确认订单");
                orderState = CONFIRM;
            } else if (isUncommented()) {
                mTvTitle.setText("待评价订单");
                orderState = COMMENT;
            } else if (isFinished()) {
                mTvTitle.setText("已完成订单");
                orderState = DONE;
            }
            // Created before the adapter because convert uses it to load row images.
            kjBitmap = new KJBitmap();
            // The adapter constructor attaches itself to listView, so no setAdapter call is needed
            // here.
            adapter = new UnconfirmedOrderAdapter(listView);
            initView();
        }
    }

    /**
     * Registers the listeners and then starts the first page load; it runs only once, from
     * initWidget.
     */
    private void initView() {
        setOnClickListener(this, R.id.tv_left);
        pullFresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // When a load is already running, the spinner is cleared at once instead of
                // starting a second query.
                if (isLoading) {
                    pullFresh.onHeaderRefreshComplete();
                } else {
                    refresh();
                }
            }
        });
        pullFresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (isLoading) {
                    pullFresh.onFooterRefreshComplete();
                } else {
                    // The page is advanced before the request; if the request fails, the callback
                    // steps it back, so page 3 failing leaves pageReq at 2 and the next pull asks
                    // for 3 again.
                    pageReq++;
                    getIndentList();
                }
            }
        });
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NETWORK_LOADING is the same state getIndentList sets while loading, so the empty
                // view shows the loading state until the reply comes in.
                emptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                //刷新订单列表
                refresh();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen only when the row has an order id; otherwise a toast
                // explains why nothing happens.
                Indent indent = adapter.getItem(position);
                String orderID = indent.getOrder_id();
                if (TextUtils.isEmpty(orderID)) {
                    ToastUtil.showToast("订单ID缺失，无法查看详情");
                } else {
                    //跳转订单详情
                    Intent intent = new Intent(getActivity(), IndentDetailActivity.class);
                    intent.putExtra(ORDER_ID, orderID);
                    getActivity().startActivityForResult(intent,COMMENT_INDENT);
                }
            }
        });
        // First page load for the chosen mode.
        getIndentList();
    }

    //初始化页码，刷新
    public void refresh() {
        // Ignored while a load is running, so a refresh requested during a load is dropped instead
        // of being queued.
        if (!isLoading) {
            // Clearing the rows first makes the new page 1 replace the list instead of being
            // appended, and makes getIndentList show the loading state because the adapter is now
            // empty.
            adapter.fresh(new ArrayList<Indent>(0));
            // A short or empty page may have disabled load-more earlier, so it is switched back on
            // for the new first page.
            pullFresh.setEnablePullLoadMoreDataStatus(true);
            pageReq = 1;
            getIndentList();
        }
    }

    //获取订单列表及总个数
    private void getIndentList() {
        // Without a ticket only a toast is shown; no request is sent and isLoading is left
        // unchanged.
        String ticket = UserInfoUtil.getInstance().getTicket();
        if (TextUtils.isEmpty(ticket)) {
            ToastUtil.showToast("票据为空，请重新登录");
        } else {
            isLoading = true;
            // The full-screen loading view is used only while no rows exist, so load-more keeps
            // the existing rows visible.
            if (adapter.isEmpty()) {
                emptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            }
            HttpApi.indentQry(getActivity(), ticket, infoType, orderState, pageReq, PAGE_NUM, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // The empty view is dismissed first and set again below only when there is
                    // nothing to show.
                    emptyLayout.dismiss();
                    BaseResp baseResp = BaseResp.analyzeResp(t, "订单列表查询");
                    // A null result or empty data goes to the else branch, where the failure toast
                    // appears only if the reply was parsed at all.
                    if (null != baseResp&&!TextUtils.isEmpty(baseResp.getData())) {
                        IndentResp indentResp = BaseResp.analyzeData(baseResp.getData(), IndentResp.class);
                        String toDealNum = indentResp.getDeal_num();
                        // A missing count is shown as "0" in the banner instead of an empty
                        // number.
                        if (TextUtils.isEmpty(toDealNum)) toDealNum = "0";
                        setAmount(toDealNum);
                        List<Indent> indentList = indentResp.getOrder_list();
                        if (null == indentList) indentList = new ArrayList<Indent>();
                        // An empty page ends paging and shows NODATA only if no rows exist yet; a
                        // short page, such as 7 rows when PAGE_NUM is 20, also ends paging; a full
                        // page of 20 keeps load-more enabled.
                        if (indentList.isEmpty()) {
                            pullFresh.setEnablePullLoadMoreDataStatus(false);
                            if (adapter.isEmpty()) emptyLayout.setErrorType(EmptyLayout.NODATA);
                        } else if (indentList.size() < PAGE_NUM) {
                            pullFresh.setEnablePullLoadMoreDataStatus(false);
                        }
                        adapter.addList(indentList);
                    } else {
                        if (adapter.isEmpty()) emptyLayout.setErrorType(EmptyLayout.NODATA);
                        if (null != baseResp) {
                            ToastUtil.showToast("订单查询失败");
                        }
                        // The page requested by load-more produced nothing usable, so the counter
                        // goes back to the last page that loaded.
                        if (pageReq > 1) pageReq--;
                    }
                    // Both completion calls are made because this callback does not know whether a
                    // header or footer pull started the load.
                    pullFresh.onHeaderRefreshComplete();
                    pullFresh.onFooterRefreshComplete();
                    // Cleared last, after the views are updated, so a new pull cannot start while
                    // this reply is still being applied.
                    isLoading = false;
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    emptyLayout.dismiss();
                    // The network error view appears only when no rows are shown; on a failed
                    // load-more the existing rows stay visible.
                    if (adapter.isEmpty()) emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    if (pageReq > 1) pageReq--;
                    pullFresh.onHeaderRefreshComplete();
                    pullFresh.onFooterRefreshComplete();
                    isLoading = false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only tv_left is registered with this listener, in initView.
        switch (v.getId()) {
            case R.id.tv_left:
                getActivity().finish();
                break;
        }
    }

    //给确认按钮设点击事件
    private void ensureBtnClick(Button ensureBtn, final Indent item) {
        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final IndentPopupWindow ensurePopupWindow = new IndentPopupWindow(getActivity(), llBase, item.getBuy_sale_price(), item.getBuy_sale_num());
                ensurePopupWindow.setEnsureBtnClickListener(new IndentPopupWindow.EnsureBtnClickListener() {
                    @Override
                    public void ensureClick() {
                        String ticket = UserInfoUtil.getInstance().getTicket();
                        String price = ensurePopupWindow.getPriceText();
                        String amount = ensurePopupWindow.getAmountText();
                        String remark = ensurePopupWindow.getRemark();
                        if (TextUtils.isEmpty(price)) {
                            ToastUtil.showToast("请输入价格");
                        } else if (TextUtils.isEmpty(amount)) {
                            ToastUtil.showToast("请输入数量");
                        } else {
                            HttpApi.dealIndent(getActivity(), ticket, item.getOrder_id(), price, amount, remark, COMMENT, new HttpCallBack() {
                                @Override
                                public void onPreStart() {
                                    super.onPreStart();
                                    // The progress dialog is created on first use and reused
                                    // afterwards.
                                    if (progressDialog != null) {
                                        progressDialog.show();
                                    } else {
                                        progressDialog = DialogUtil.newProgressDialog(getActivity(), "加载中...", false);
                                        progressDialog.show();
                                    }
                                }

                                @Override
                                public void onSuccess(String t) {
                                    // When the activity is finishing, the whole callback is
                                    // skipped, including the super call and the dismissal of the
                                    // progress dialog.
                                    if (!getActivity().isFinishing()) {
                                        super.onSuccess(t);
                                        if (null != progressDialog && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        BaseResp resp = BaseResp.analyzeResp(t, "确认订单");
                                        // The popup closes and the list reloads only when the
                                        // reply has a message; otherwise the popup stays open.
                                        if (resp != null && !TextUtils.isEmpty(resp.getMsg())) {
                                            ToastUtil.showToast(resp.getMsg());
                                            ensurePopupWindow.dismiss();
                                            //刷新订单列表
                                            refresh();
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    // Same finishing guard as onSuccess; a failure leaves the
                                    // popup open so the user can retry.
                                    if (!getActivity().isFinishing()) {
                                        super.onFailure(errorNo, strMsg);
                                        if (null != progressDialog && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        UIHelper.showError(strMsg, "订单取消失败");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds the most recent cancel dialog so the success callback can dismiss it.
     */
    private CancelIndentDialog dialog;

    //给取消按钮设点击事件
    private void cancelIndentClick(Button cancelBtn, final Indent item) {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new CancelIndentDialog(getActivity(), R.style.cancel_dialog, item.getOrder_type(), item.getDeal_user_id(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reason text is carried in the tag of the clicked view, so every
                        // clickable reason view in the dialog must have a non-null tag.
                        reason = v.getTag().toString();
                        String ticket = UserInfoUtil.getInstance().getTicket();
                        if (TextUtils.isEmpty(ticket)) {
                            ToastUtil.showToast(R.string.login_info_error);
                        } else {
                            HttpApi.dealIndent(getActivity(), ticket, item.getOrder_id(), item.getBuy_sale_price(), item.getBuy_sale_num(), reason, "10C", new HttpCallBack() {
                                @Override
                                public void onPreStart() {
                                    super.onPreStart();
                                    // An existing dialog is reused only when it is not showing;
                                    // when none exists, or one is already showing, a new one is
                                    // created and shown.
                                    if (progressDialog != null && !progressDialog.isShowing()) {
                                        progressDialog.show();
                                    } else {
                                        progressDialog = DialogUtil.newProgressDialog(getActivity(), "加载中...", false);
                                        progressDialog.show();
                                    }
                                }

                                @Override
                                public void onSuccess(String t) {
                                    super.onSuccess(t);
                                    if (null != progressDialog && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    BaseResp resp = BaseResp.analyzeResp(t, "取消订单");
                                    // As with confirm, the dialog closes and the list reloads only
                                    // when the reply has a message.
                                    if (resp != null && !TextUtils.isEmpty(resp.getMsg())) {
                                        ToastUtil.showToast(resp.getMsg());
                                        dialog.dismiss();
                                        //刷新订单列表
                                        refresh();
                                    }
                                }

                                @Override
                                public void onFailure(int errorNo, String strMsg) {
                                    super.onFailure(errorNo, strMsg);
                                    if (null != progressDialog && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    UIHelper.showError(strMsg, "取消订单失败");
                                }
                            });
                        }
                    }
                });
                // The width is set after show(), so the window exists when its attributes are
                // changed to span the screen width.
                dialog.show();
                WindowManager m = getActivity().getWindowManager();
                Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                p.width = d.getWidth();  //宽度设置为屏幕
                dialog.getWindow().setAttributes(p);
            }
        });
    }

    //给评价按钮设点击事件
    private void commentBtnClick(Button commentBtn, final Indent item) {
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String curentUserID = UserInfoUtil.getInstance().getUserId();
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                intent.putExtra(ORDER_ID, item.getOrder_id());
                intent.putExtra(INFO_ID, item.getInfo_id());
                intent.putExtra(AMOUNT, item.getBuy_sale_num());
                intent.putExtra(PRICE, item.getBuy_sale_price());
                intent.putExtra(MATURE, item.getProduct_period_month());
                intent.putExtra(BREED, item.getCrops_breed_name());
                intent.putExtra(CLASS, item.getCrops_class_name());
                intent.putExtra(IMAGE, item.getPic_url());
                // For an A001 order the current user being the publisher gives ISSELLER false; for
                // an A002 order the current user being the deal user gives false. For example, an
                // A002 order whose deal user is the current user sends false, and any other user
                // sends true. Other order types send no ISSELLER extra.
                if ("A001".equals(item.getOrder_type())) {
                    if (curentUserID.equals(item.getPub_user_id())) {
                        intent.putExtra(ISSELLER, false);
                    } else {
                        intent.putExtra(ISSELLER, true);
                    }
                }
                if ("A002".equals(item.getOrder_type())) {
                    if (curentUserID.equals(item.getDeal_user_id())) {
                        intent.putExtra(ISSELLER, false);
                    } else {
                        intent.putExtra(ISSELLER, true);
                    }
                }
                getActivity().startActivityForResult(intent,COMMENT_INDENT);
            }
        });
    }

    //给显示评论按钮设点击事件
    private void showCommentBtnClick(Button commentBtn, final Indent item) {
        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转显示评论
                Intent intent = new Intent(getActivity(), CommentDetailActivity.class);
                intent.putExtra(ORDER_ID, item.getOrder_id());
                intent.putExtra(INFO_ID, item.getInfo_id());
                intent.putExtra(AMOUNT, item.getBuy_sale_num());
                intent.putExtra(PRICE, item.getBuy_sale_price());
                intent.putExtra(MATURE, item.getProduct_period_month());
                intent.putExtra(BREED, item.getCrops_breed_name());
                intent.putExtra(CLASS, item.getCrops_class_name());
                intent.putExtra(IMAGE, item.getPic_url());
                intent.putExtra(PUBUSERID, item.getPub_user_id());
                intent.putExtra(ORDERDATE, item.getOrder_date());
                getActivity().startActivity(intent);
            }
        });
    }

    //判断是否是待确认订单列表
    private boolean isUnconfirmed() {
        return indentType == IndentActivity.UNCONFIRMED_INDENT;
    }

    //判断是否是待评价订单列表
    private boolean isUncommented() {
        return indentType == IndentActivity.UNCOMMENTED_INDENT;
    }

    //判断是否是已完成订单列表
    private boolean isFinished() {
        return indentType == IndentActivity.FINISHED_INDENT;
    }

    //提示有没有待处理订单
    private void setAmount(String amount) {
        if (DONE.equals(orderState)) {
            tvToDealAmount.setVisibility(View.GONE);
        } else {
            tvToDealAmount.setVisibility(View.VISIBLE);
            String text = "您有" + amount + "条订单待处理";
            tvToDealAmount.setText(text);
        }
    }

    //订单列表Adapter
    class UnconfirmedOrderAdapter extends KJAdapter<Indent> {

        public UnconfirmedOrderAdapter(AbsListView view) {
            super(view, new ArrayList<Indent>(), R.layout.item_indent_list);
            view.setAdapter(this);
        }

        /**
         * Appends a page to the existing rows; a null list counts as empty.
         */
        public void addList(List<Indent> list) {
            List<Indent> tempList = (list == null ? new ArrayList<Indent>() : list);
            mDatas.addAll(tempList);
            notifyDataSetChanged();
        }

        /**
         * Replaces all rows; refresh passes an empty list to clear the screen before reloading.
         */
        public void fresh(List<Indent> list) {
            List<Indent> tempList = (list == null ? new ArrayList<Indent>() : list);
            mDatas.clear();
            mDatas.addAll(tempList);
            notifyDataSetChanged();
        }

        @Override
        public void convert(AdapterHolder helper, Indent item, boolean isScrolling, int position) {
            super.convert(helper, item, isScrolling, position);
            //是否需要代处理：需要：是你的/否：不是你的，你已确认。
            TextView tvTip = helper.getView(R.id.tv_to_confirm);
            TextView tvDate = helper.getView(R.id.tv_date);
            TextView tvBreed = helper.getView(R.id.tv_breed);
            TextView tvAmount = helper.getView(R.id.tv_amount);
            TextView tvPrice = helper.getView(R.id.tv_price);
            TextView tvMature = helper.getView(R.id.tv_mature);
            ImageView ivPortrait = helper.getView(R.id.iv_portrait);
            Button btnEnsure = helper.getView(R.id.btn_ensure_click);
            Button btnCancel = helper.getView(R.id.btn_cancel_click);
            Button btnUnComment = helper.getView(R.id.btn_comment);
            Button btnCommented = helper.getView(R.id.btn_commented);
            View rlUnConfirm = helper.getView(R.id.rl_btn);
            btnUnComment.setVisibility(View.INVISIBLE);
            btnCommented.setVisibility(View.INVISIBLE);
            rlUnConfirm.setVisibility(View.GONE);
            btnEnsure.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);
            String currentUserID = UserInfoUtil.getInstance().getUserId();
            if (!TextUtils.isEmpty(currentUserID)) {
                String toDealTip = "";
                //处理人
                String dealUserID = item.getDeal_user_id();
                String imgUrl = item.getPic_url();
                // In confirm mode the deal user gets both confirm and cancel, and the other party
                // gets only cancel.
                if (isUnconfirmed()) {//待确认订单列表

                    rlUnConfirm.setVisibility(View.VISIBLE);
                    //如果列表显示的是待处理订单，currentUserID == dealUserID 是处理人
                    if (currentUserID.equals(dealUserID)) {//处理方
                        toDealTip = "待您确认";
                        btnEnsure.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.VISIBLE);
                        //绑定点击事件
                        ensureBtnClick(btnEnsure, item);
                        cancelIndentClick(btnCancel, item);
                    } else {
                        toDealTip = "待对方确认";
                        //绑定点击事件
                        btnCancel.setVisibility(View.VISIBLE);
                        cancelIndentClick(btnCancel, item);
                    }
                } else if (isUncommented()) {//待评价订单列表

                    // In comment mode every row shows the comment button, whichever side the user
                    // is on.
                    btnUnComment.setVisibility(View.VISIBLE);
                    toDealTip = "交易成功";
                    commentBtnClick(btnUnComment, item);
                } else if (isFinished()) {//已完成订单列表
                    btnCommented.setVisibility(View.VISIBLE);
                    toDealTip = "订单已完成";
                    showCommentBtnClick(btnCommented, item);
                }
                //订单日期
                String date = item.getOrder_date();
                String indentDate = UIHelper.getResult(DateUtil.countTime(date, "yyyy-MM-dd HH:mm:ss", "MM月dd日"));
                String matureDate = item.getProduct_period_month();
                String weight = "数量:" + UIHelper.dealWithNum(item.getBuy_sale_num());
                String price = UIHelper.dealWithPrice(item.getBuy_sale_price());
                tvTip.setText(toDealTip);
                tvDate.setText(indentDate);
                tvAmount.setText(weight);
                tvPrice.setText(price);
                // A breed of "全部" or an empty breed shows only the class name; any other breed is
                // appended to the class name.
                if (!"全部".equals(item.getCrops_breed_name())) {
                    if (!TextUtils.isEmpty(item.getCrops_breed_name())) {
                        String breed = item.getCrops_class_name() + item.getCrops_breed_name();
                        tvBreed.setText(UIHelper.getResult(breed));
                    } else {
                        tvBreed.setText(UIHelper.getResult(item.getCrops_class_name()));
                    }
                } else {
                    tvBreed.setText(UIHelper.getResult(item.getCrops_class_name()));
                }

                // A six-character value splits into its first four and last two characters, and an
                // eight-character value into four, two and two, each followed by its unit; any
                // other nonempty length leaves the recycled text unchanged.
                if (!TextUtils.isEmpty(matureDate)) {
                    if (matureDate.length() == 6) {
                        matureDate = "成熟期:" + matureDate.substring(0, 4) + "年" + matureDate.substring(4) + "月";
                        tvMature.setText(matureDate);
                    } else if (matureDate.length() == 8) {
                        matureDate = "成熟期:" + matureDate.substring(0, 4) + "年" + matureDate.substring(4, 6) + "月" + matureDate.substring(6, 8) + "日";
                        tvMature.setText(matureDate);
                    }
                } else {
                    matureDate = "成熟期:" + UIHelper.getResult("");
                    tvMature.setText(matureDate);
                }
                // The image address is the download base URL plus the item's picture path.
                String url = Constants.BASE_DOWN_URL + imgUrl;
                // While the list is scrolling, only a cached image or the default is shown; when
                // it is at rest, a full load runs with the default image as placeholder and on
                // error.
                if (isScrolling) {
                    kjBitmap.displayCacheOrDefult(ivPortrait, url, R.drawable.default_item);
                } else {
                    new KJBitmap.Builder().view(ivPortrait).imageUrl(url)
                            .loadBitmapRes(R.drawable.default_item)
                            .errorBitmapRes(R.drawable.default_item)
                            .display(kjBitmap);
                }
            }
        }
    }
}
