/*
 * Drives the "my published grain trades" list screen: it pages the user's posts from the server
 * into a pull-to-load-more ListView, opens a detail screen on item tap, and offers edit or delete
 * per item. initWidget wires the views, sends the first request for page 1 and enables footer
 * loading, which asks for the next page through getData. The field mLists keeps every item loaded
 * so far and is what item taps and deletes index into, while the adapter's mDatas holds the rows
 * shown. The flags isLoading and lastLoadFailed, set in the HTTP callbacks, decide whether a
 * footer pull sends a request and which page it asks for.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kymjs.frame.view.AppDelegate;
import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.AppManager;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.MyPublish_GrainResp;
import com.brimefen.portal.lty.resp.MyPublish_GrainResp.MPGrainItem;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.BuyInfoActivity;
import com.brimefen.portal.lty.ui.activity.EditPublishBuyActivity;
import com.brimefen.portal.lty.ui.activity.EditPublishSaleActivity;
import com.brimefen.portal.lty.ui.activity.SaleInfoActivity;
import com.brimefen.portal.lty.ui.dialog.SelectListItemDialogFragment;
import com.brimefen.portal.lty.util.DateUtil;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 我的发布->粮食交易
 */
public class Mypublish_GrainDelegate extends AppDelegate implements View.OnClickListener {
    private PullToRefreshView mp_ptr;
    private ListView mp_lv;
    private EmptyLayout mp_empty;
    private MP_GrainAdapter mp_GrainAdapter;
    private ProgressDialog progressDialog;
    private String userId;
    /**
     * Holds only the items from the most recent page reply; getData clears it before each request
     * and the success callback replaces it.
     */
    private List<MPGrainItem> mpGrainItems = new ArrayList<MPGrainItem>();
    /**
     * True from the moment a request is sent until its success or failure callback runs, so footer
     * pulls in between send no second request.
     */
    private boolean isLoading = false;
    /**
     * Next page to request, 1-based; it is sent to the server as a string.
     */
    private int pageReq = 1;
    private boolean lastLoadFailed = false;
    /**
     * Page size sent with every list request.
     */
    private String pageNum = "10";
    /**
     * Every item loaded across pages, in display order; item clicks look items up here by list
     * position, so it must stay in step with the adapter rows.
     */
    private List<MPGrainItem> mLists = new ArrayList<MPGrainItem>();

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_mypublish_comm;
    }

    @Override
    public void initWidget() {
        // The view lookups below need the root layout already inflated by the superclass.
        super.initWidget();
        mp_ptr=get(R.id.mp_ptr);
        mp_lv=get(R.id.mp_lv);
        mp_empty=get(R.id.mp_empty);
        mp_empty.setVisibility(View.GONE);
        // The adapter constructor also attaches itself to the ListView, so no setAdapter call
        // follows.
        mp_GrainAdapter = new MP_GrainAdapter(mp_lv);
        // Only footer (load-more) refresh is enabled; pulling down from the top does nothing.
        mp_ptr.setEnablePullTorefresh(false);
        mp_ptr.setEnablePullLoadMoreDataStatus(true);
        mp_ptr.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // A further page is requested only when the loaded count is a multiple of 5: with
                // 10 items a request goes out, with 13 the footer simply closes. Any path that
                // sends no request must still call onFooterRefreshComplete so the footer spinner
                // stops.
                if(mLists.size()%5==0){
                    if(!isLoading){
                        // The page number is advanced before the request only when the last load
                        // succeeded, so a failed page is requested again.
                        if (!lastLoadFailed) {
                            pageReq++;
                        }
                        getData(pageReq);
                    }else{
                        mp_ptr.onFooterRefreshComplete();
                    }
                }else{
                    mp_ptr.onFooterRefreshComplete();
                }
            }
        });
        // Created once and reused for every delete; its message reads "deleting".
        progressDialog = DialogUtil.newProgressDialog(getActivity(), "删除中...", true);
        userId = UserInfoUtil.getInstance().getUserId();
        // Position is read straight from mLists, so this relies on mLists and the adapter rows
        // being in the same order.
        mp_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MPGrainItem grainItem = mLists.get(position);
                String type = grainItem.getInfo_type();
                Bundle bundle = new Bundle();
                bundle.putSerializable("mypublish_grain", grainItem);
                Intent intent = new Intent();
                // An info_type of "0" opens the buy detail screen; any other value opens the sale
                // detail screen. A null info_type would throw here.
                if (type.equals("0")) {//收购
                    intent.setClass(getActivity(), BuyInfoActivity.class);
                    intent.putExtra("info_id", grainItem.getInfo_id());
                    intent.putExtra("user_id", userId);
                } else {//销售
                    intent.setClass(getActivity(), SaleInfoActivity.class);
                    intent.putExtra("info_id", grainItem.getInfo_id());
                    intent.putExtra("user_id", userId);
                }
                getActivity().startActivity(intent);
            }
        });
        // NETWORK_LOADING is set before the first request and again on every retry tap. Failures
        // switch it to NETWORK_ERROR, and a reply with no data switches it to NODATA.
        mp_empty.setErrorType(EmptyLayout.NETWORK_LOADING);
        getData(pageReq);
        mp_empty.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mp_empty.setErrorType(EmptyLayout.NETWORK_LOADING);
                getData(pageReq);
            }
        });
    }

    /**
     * Reloads from page 1: clears both the adapter rows and mLists first, so the reply is not
     * appended to old data.
     */
    public void update() {
        pageReq = 1;
        mp_GrainAdapter.clearData();
        getData(pageReq);
    }

    public void onVisible() {
    }

    /**
     * 获得数据
     */
    private void getData(int pageReq) {
        // The ticket is checked first: with no ticket an exit dialog is shown and no request is
        // sent; with no login reply the activity is finished.
        String ticket = UserInfoUtil.getInstance().getTicket();
        if (TextUtils.isEmpty(ticket)) {
            exit("票据为空，点击确定退出应用");
        } else if (UserInfoUtil.getInstance().getLoginResp() == null) {
            ToastUtil.showToast("用户信息为空");
            getActivity().finish();
        } else {
            mpGrainItems.clear();
            isLoading = true;
            // The user id used here is the one read once in initWidget.
            HttpApi.publishedMsgQry(getActivity(), ticket, userId, "" + pageReq, pageNum, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    lastLoadFailed = false;
                    // The empty or loading layout is dismissed on any successful HTTP reply,
                    // before the body is checked. NODATA below shows it again when there is no
                    // data.
                    mp_empty.dismiss();
                    final BaseResp resp = BaseResp.analyzeResp(t, "我的发布->粮食交易查询");
                    // With a body present, rows are appended via addList. A null or empty body
                    // shows the NODATA layout instead, even when earlier pages are still on
                    // screen.
                    if (resp != null && resp.getData() != null) {
                        try {
                            // If the parsed list is null, addList throws inside this try; the
                            // exception is caught and printed, so nothing is added, and the null
                            // is then replaced with an empty list below.
                            MyPublish_GrainResp mpG = new Gson().fromJson(resp.getData(), MyPublish_GrainResp.class);
                            mpGrainItems = mpG.getCollect_data_list();
                            mp_GrainAdapter.addList(mpGrainItems);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(mpGrainItems==null){
                            mpGrainItems = new ArrayList<MPGrainItem>();
                        }
                        mp_ptr.onFooterRefreshComplete();
                        isLoading = false;
                    } else {
                        mp_empty.setErrorType(EmptyLayout.NODATA);
                        mp_ptr.onFooterRefreshComplete();
                        isLoading = false;
                    }
                }
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    mp_ptr.onFooterRefreshComplete();
                    mp_empty.setErrorType(EmptyLayout.NETWORK_ERROR);
                    // Marks the page to be asked for again: the next footer pull keeps pageReq
                    // instead of advancing it.
                    lastLoadFailed = true;
                    isLoading = false;
                }
            });
        }
    }

    /**
     * 删除 粮食交易信息
     */
    private void deletePublishGrain(final MPGrainItem grainItem) {
        String ticket = UserInfoUtil.getInstance().getTicket();
        progressDialog.show();
        // The item is sent by its info_id; the list is only changed after the server confirms.
        HttpApi.deleteMsg(getActivity(), ticket
                , grainItem.getInfo_id()
                , new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        if (t != null) {
                            try {
                                JSONObject obj = new JSONObject(t);
                                String code = obj.getString("code");
                                String msg = obj.getString("msg");
                                // Code "0000" means the delete succeeded; any other code only
                                // shows the server's message. A reply missing "code" or "msg"
                                // throws and is caught, leaving the list unchanged.
                                if (code.equals("0000")) {
                                    ToastUtil.showToast(msg);
                                    if (mLists.contains(grainItem)) {
                                        // contains/remove match via the item's equals, which for
                                        // these items is the same reference taken from the row.
                                        mLists.remove(grainItem);
                                    }
                                    // Rebuilds the adapter rows from the shortened mLists, so the
                                    // deleted row disappears.
                                    mp_GrainAdapter.modifyList(mLists);
                                } else {
                                    ToastUtil.showToast(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        UIHelper.showError(strMsg, "信息删除失败");
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and failure, so the progress dialog is always
                        // closed once the request ends.
                        super.onFinish();
                        progressDialog.dismiss();
                        mp_ptr.onFooterRefreshComplete();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left://点击左按钮
                getActivity().finish();
                break;
        }
    }

    /**
     * Row adapter for the published items; several of its methods also update the outer mLists so
     * the two lists stay in step.
     */
    private class MP_GrainAdapter extends KJAdapter<MyPublish_GrainResp.MPGrainItem> {
        public MP_GrainAdapter(AbsListView view) {
            super(view, new ArrayList<MPGrainItem>(0), R.layout.item_mypublish_grain);
            view.setAdapter(this);
        }

        /**
         * A null list is treated as empty, so this call clears the rows.
         */
        public void update(List<MPGrainItem> list) {
            if (list == null)
                list = new ArrayList<MPGrainItem>();
            mDatas.clear();
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Clears the rows and mLists but does not notify the ListView; the next addList or
         * modifyList call refreshes the screen.
         */
        public void clearData(){
            mDatas.clear();
            mLists.clear();
        }

        /**
         * An empty page changes nothing and triggers no redraw; each non-empty page is appended to
         * both the rows and mLists. The list must not be null.
         */
        public void addList(List<MPGrainItem> list){
            if (list.size() != 0) {
                mDatas.addAll(list);
                mLists.addAll(list);
                notifyDataSetChanged();
            }
        }

        public void modifyList(List<MPGrainItem> list){
            // 显示数据与 mLists 各持一份，避免之后 addList 重复添加
            mDatas=new ArrayList<MPGrainItem>(list);
            mLists=list;
            notifyDataSetChanged();
        }

        /**
         * Builds five items that all have the same fixed name, amount, price, date and state.
         */
        private List<MPGrainItem> initTestData(){
            List<MPGrainItem> list = new ArrayList<MPGrainItem>();
            for(int i = 0; i < 5; i++){
                MPGrainItem testItem = new MPGrainItem();
                testItem.setPub_user_name("测试名称");
                testItem.setBuy_num("1000");
                testItem.setBuy_price("1.3元/斤");
                testItem.setPub_date("02-12");
                testItem.setInfo_state("已下架");
                list.add(testItem);
            }
            return list;
        }

        /**
         * One image builder shared by every row; each call to convert sets its view and URL before
         * display.
         */
        private KJBitmap.Builder kjBitmap = new KJBitmap.Builder();

        @Override
        public void convert(AdapterHolder helper, MyPublish_GrainResp.MPGrainItem item,
                            boolean isScrolling) {
            ImageView grain_icon = helper.getView(R.id.grain_icon);
            TextView grain_name = helper.getView(R.id.grain_name);
            TextView grain_amount = helper.getView(R.id.grain_amount);
            TextView grain_price = helper.getView(R.id.grain_price);
            final ImageView grain_edit = helper.getView(R.id.grain_edit);
            TextView grain_date = helper.getView(R.id.grain_date);
            TextView grain_state = helper.getView(R.id.grain_state);
            // The picture URL is the base download URL plus the item's relative path; default_item
            // is shown while loading and on error.
            kjBitmap.view(grain_icon).imageUrl(
                    Constants.BASE_DOWN_URL + item.getPic_url())
                    .errorBitmapRes(R.drawable.default_item)
                    .loadBitmapRes(R.drawable.default_item)
                    .display();
            grain_name.setText(item.getInfo_title());
            String amount = "";
            // The amount shown depends on the type: buy_num for "0", sale_cnt for "1", and an
            // empty string for any other type.
            if("0".equals(item.getInfo_type())){
                amount = item.getBuy_num();
            }else if("1".equals(item.getInfo_type())){
                amount = item.getSale_cnt();
            }
            grain_amount.setText(UIHelper.dealWithNum(amount));
            grain_price.setText(UIHelper.dealWithPrice(item.getBuy_price()));
            grain_date.setText(UIHelper.getResult(DateUtil.countTime(item.getPub_date())));
            String info_state = item.getInfo_state();
            // States "10W" and "10A" show as on display in red; every other state shows as taken
            // down in the hint colour. A null state would throw here.
            if (info_state.equals("10W") || info_state.equals("10A")) {
                grain_state.setText("显示中");
                grain_state.setTextColor(getActivity().getResources().getColor(R.color.red));
            } else {
                grain_state.setText("已下架");
                grain_state.setTextColor(getActivity().getResources().getColor(R.color.text_color_hint));
            }
            // The item is stored on the button so the click reads the item of the row's current
            // binding, even after the list reuses the view for another row.
            grain_edit.setTag(item);
            grain_edit.setOnClickListener(new View.OnClickListener() {//编辑删除
                @Override
                public void onClick(View v) {
                    MPGrainItem mpGrainItem = (MPGrainItem) v.getTag();//获得对象
                    showEditOrDel(mpGrainItem);
                }
            });
        }

        /**
         * Shows a choice dialog for one item: edit, delete or cancel.
         */
        private void showEditOrDel(final MPGrainItem mpGrainItem) {
            final BaseActivity activity = (BaseActivity) getActivity();
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
                    "list");
            FragmentTransaction transaction = activity.getSupportFragmentManager()
                    .beginTransaction();

            // Any dialog already added under the "list" tag is removed in the same transaction, so
            // only one choice dialog is present at a time.
            if (fragment != null)
                transaction.remove(fragment);

            fragment = new SelectListItemDialogFragment.Builder()
                    .setItems(new ArrayList<String>() {
                        {
                            add("编辑");
                            add("删除");
                            add("取消");
                        }
                    })
                    .setOnItemClickListener(
                            new com.brimefen.portal.lty.ui.dialog.SelectListItemDialogFragment.OnItemClickListener() {
                                @Override
                                public void onItemClick(int index) {
                                    // Index 0 edits, 1 deletes, and 2 (cancel) does nothing beyond
                                    // closing the dialog.
                                    if (index == 0) {//编辑
                                        String type = mpGrainItem.getInfo_type();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("info_id", mpGrainItem.getInfo_id());
                                        Intent intent = new Intent();
                                        if (type.equals("0")) {//收购
                                            intent.setClass(activity, EditPublishBuyActivity.class);
                                        } else {//销售
                                            intent.setClass(activity, EditPublishSaleActivity.class);
                                        }
                                        intent.putExtras(bundle);
                                        // The edit screen is started by the host activity with
                                        // request code 1125 and gets the item's info_id in its
                                        // extras; the result is handled by the activity, not here.
                                        activity.startActivityForResult(intent, 1125);
                                    } else if (index == 1) {//删除
                                        deletePublishGrain(mpGrainItem);
                                    }
                                }
                            }).create();
            // commitAllowingStateLoss lets the dialog be committed even after the activity has
            // saved its state, at the cost of that change being lost if the state is restored.
            transaction.add(fragment, "list").show(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * 退出程序
     */
    private void exit(String title) {
        // Only the dialog's confirm button is wired; confirming exits the whole application
        // through AppManager.
        ViewInject
                .create()
                .getExitDialog(getActivity(),
                        title, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AppManager.appExit(AppContext.getAppContext());
                            }
                        });
    }

}
