/*
 * Shows a paged, pull-to-refresh list of agricultural question entries fetched from a remote
 * query, with an empty-state layout, and opens a web detail page when an entry is tapped. refresh
 * clears the rows, resets the page counter and calls getData, which requests page pageReq and
 * hands the parsed rows to the inner adapter's deduplicating addData. A short or empty page turns
 * off load-more. A failed or empty reply rolls pageReq back. The isLoading flag is read by the
 * pull listeners and refresh, set by getData and cleared in its callbacks, so a new load is not
 * started while one is pending. Each row's attention control deletes that entry remotely and then
 * drops the row locally.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kymjs.frame.view.AppDelegate;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.MyPublish_AgricuturalResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.HttpParamsUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.PullToRefreshView;
import com.zenronix.jsplugin.ui.NavigationWebActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class NJQestionDelegate extends AppDelegate {
    /**
     * Sent as page_size; a reply with fewer rows than this is treated as the last page.
     */
    public static final int PAGE_NUM = 20;
    private MyAdapter mAdapter;
    private PullToRefreshView mRefreshView;
    private EmptyLayout mEmptyLayout;
    /**
     * Set true just before the list request and cleared only in its callbacks, and only when the
     * activity is not finishing.
     */
    private boolean isLoading;
    private ProgressDialog mProgressDialog;
    /**
     * One-based page number sent as cur_page. The footer pull increments it before loading, and
     * every failed path decrements it again, so a retry asks for the same page; for example 2 goes
     * to 3, and a failure brings it back to 2.
     */
    private int pageReq = 1;
    /**
     * Holds the page parsed in the most recent successful reply; as a field, its value lasts
     * between requests.
     */
    private List<MyPublish_AgricuturalResp.AgricuturalData> list;

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_my_nj_question;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        mRefreshView = (PullToRefreshView) get(R.id.pullToRefreshView);
        mEmptyLayout = (EmptyLayout) get(R.id.empty_layout);
        ListView listView = (ListView) get(R.id.lv_question);
        // The adapter's constructor attaches itself to listView, so no separate setAdapter call is
        // needed here.
        mAdapter = new MyAdapter(listView);

        mRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // While a request is pending, the pull is finished at once so the header spinner
                // does not stay open.
                if (isLoading) {
                    mRefreshView.onHeaderRefreshComplete();
                } else {
                    refresh();
                }
            }
        });

        mRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (isLoading) {
                    mRefreshView.onFooterRefreshComplete();
                } else {
                    // The page is advanced before loading; getData rolls it back if the request
                    // fails, returns no data or has no ticket.
                    pageReq++;
                    getData();
                }
            }
        });


        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NETWORK_LOADING is the same state getData sets while the list is empty and
                // loading.
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                refresh();
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap reaching the item lookup while the adapter holds no rows.
                if (! mAdapter.isEmpty()){
                    toWebActivityForNJFW(((MyPublish_AgricuturalResp.AgricuturalData) parent.getItemAtPosition(position)).getQuestion_id());
                }
            }
        });
    }

    /**
     * Builds the answer-detail URL from fixed query parameters plus the user id and question id,
     * then opens it with the ticket appended. Without a login it starts the login flow with
     * request code 1008 instead.
     */
    public void  toWebActivityForNJFW(String question_id){
        if(UserInfoUtil.getInstance().getLoginState()){
            String url = Constants.H5_URL + "/njfw/lty_njfw/call?" +
                    "interface_action=/m/agriculture/qa/answer_query&" +
                    "page=tem/otDetail&" +
                    "service_code=AGRICULTURE_QA_ANSWER_QERY&" +
                    "key=mkey&" +
                    "version=1.0.0&" +
                    "is_top=&" +
                    "cur_page=1&" +
                    "page_size=5";

            url += "&userid=" + UserInfoUtil.getInstance().getUserId() + "&question_id=" +question_id;

            toWebActivity(url);
        }else{
            ((BaseActivity)getActivity()).startActivityForLoginResult(1008);
        }
    }

    /**
     * Appends the ticket with '?' or '&' depending on whether the URL already has a query string;
     * for example "a?b=1" becomes "a?b=1&ticket=T", and "a" becomes "a?ticket=T".
     */
    private void toWebActivity(String url) {
        Bundle mBundle = new Bundle();
        String ticket = UserInfoUtil.getInstance().getTicket();
        if (url.contains("?")) {
            url = url + "&ticket=" + ticket;
        } else {
            url = url + "?ticket=" + ticket;
        }
        mBundle.putString("url", url);
        UIHelper.showActivity(getActivity(), NavigationWebActivity.class, mBundle);
    }

    /**
     * Loads only while the list has no rows, so returning to a list that already has rows does not
     * fetch it again.
     */
    public void onVisible() {
        if (mAdapter.isEmpty()) {
            refresh();
        }
    }

    /**
     * Dismisses the progress dialog that delAttention creates lazily, if one was ever created.
     */
    public void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Rows are cleared first, so getData shows the loading layout and addData compares new rows
     * against an empty list. Load-more is re-enabled because an earlier short page may have turned
     * it off.
     */
    private void refresh() {
        if (! isLoading) {
            mAdapter.fresh(new ArrayList<>(0));
            mRefreshView.setEnablePullLoadMoreDataStatus(true);
            pageReq = 1;
            getData();
        }
    }

    private void getData() {
        String ticket = UserInfoUtil.getInstance().getTicket();
        Activity activity = getActivity();
        // With no ticket, no request is sent: the page increment is undone, both pull spinners
        // stop and the login screen opens. isLoading is not touched on this path.
        if (TextUtils.isEmpty(ticket)) {
            ToastUtil.showToast("登录信息异常，请重新登录");
            if (pageReq > 1) {
                pageReq--;
            }
            mRefreshView.onHeaderRefreshComplete();
            mRefreshView.onFooterRefreshComplete();
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        } else {
            isLoading = true;
            // The full-screen loading state appears only when there are no rows; otherwise only
            // the pull spinner shows progress.
            if (mAdapter.isEmpty()) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            }
            // All values are sent as strings; cur_page and page_size drive paging and are built
            // from pageReq and PAGE_NUM.
            HttpParams params = new HttpParamsUtil
                    .Builder()
                    .put("service_code", "AGRICULTURE_QA_QUERY")
                    .put("ticket", ticket)
                    .put("query_type", "10G")
                    .put("longitude", "")
                    .put("latitude", "")
                    .put("cur_page", pageReq+"")
                    .put("page_size", PAGE_NUM + "")
                    .put("is_load_pic", "1")
                    .create();
            HttpApi.publishedAgricQry(activity, params, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    // Once the activity is finishing the reply is ignored entirely, including the
                    // reset of isLoading.
                    if (! activity.isFinishing()) {
                        super.onSuccess(t);
                        mEmptyLayout.dismiss();
                        BaseResp baseResp = BaseResp.analyzeResp(t, "农技问答列表查询");
                        // Only a parsed response with a non-empty data string is decoded, as a
                        // JSON array of entries.
                        if (baseResp != null && ! TextUtils.isEmpty(baseResp.getData())) {
                            try {
                                Type type = new TypeToken<List<MyPublish_AgricuturalResp.AgricuturalData>>() {
                                }.getType();
                                list = new Gson().fromJson(baseResp.getData(), type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            // An empty page ends paging, and shows the no-data layout only if
                            // nothing has loaded at all. A short page, such as 13 rows when
                            // PAGE_NUM is 20, also ends paging, but its rows are still added.
                            if (list.isEmpty()) {
                                mRefreshView.setEnablePullLoadMoreDataStatus(false);
                                if (mAdapter.isEmpty()) {
                                    mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                                }
                            } else if (list.size() < PAGE_NUM) {
                                mRefreshView.setEnablePullLoadMoreDataStatus(false);
                            }
                            mAdapter.addData(list);
                        } else {
                            if (mAdapter.isEmpty()) {
                                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                            }
                            if (pageReq > 1) {
                                pageReq--;
                            }
                        }
                        mRefreshView.onHeaderRefreshComplete();
                        mRefreshView.onFooterRefreshComplete();
                        isLoading = false;
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (! activity.isFinishing()) {
                        super.onFailure(errorNo, strMsg);
                        mEmptyLayout.dismiss();
                        // The error layout replaces the list only when it has no rows; rows
                        // already loaded stay visible and only a message is shown.
                        if (mAdapter.isEmpty()) {
                            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        }
                        UIHelper.showError(strMsg, "农技问答列表查询失败");
                        if (pageReq > 1) {
                            pageReq--;
                        }
                        mRefreshView.onHeaderRefreshComplete();
                        mRefreshView.onFooterRefreshComplete();
                        isLoading = false;
                    }
                }
            });
        }
    }

    /**
     * Any non-integral value is moved to the half step above its floor, and whole numbers are
     * returned unchanged: 3.2 and 3.7 both give 3.5, and 4.0 stays 4.0.
     */
    private float countRate(float rate) {
        int rateInt = (int) Math.floor(rate);
        if (rate > rateInt) {
            return rateInt + 0.5f;
        }
        return rate;
    }

    private class MyAdapter extends KJAdapter<MyPublish_AgricuturalResp.AgricuturalData> {
        /**
         * Height of each thumbnail: one sixth of the screen width times 3/4. For example, 1080 px
         * gives 180 and then 135.
         */
        private float mIvHeight = DensityUtils.getScreenW(getActivity()) / 6.f * 3 / 4;
        private KJBitmap kjBitmap;
        public MyAdapter(AbsListView view) {
            super(view, new ArrayList<MyPublish_AgricuturalResp.AgricuturalData>(), R.layout.item_attention_question);
            view.setAdapter(this);
            kjBitmap = new KJBitmap();
        }

        /**
         * Appends only entries whose question_id is not already in mDatas. Because rows added
         * earlier in the same loop are checked too, duplicates inside one batch are also dropped.
         * A null list adds nothing.
         */
        public void addData(List<MyPublish_AgricuturalResp.AgricuturalData> list) {
            if (list == null) {
                list = new ArrayList<>();
            }
            for (MyPublish_AgricuturalResp.AgricuturalData newData : list) {
                boolean flag = false;
                for (MyPublish_AgricuturalResp.AgricuturalData data : mDatas) {
                    if (newData.getQuestion_id().equals(data.getQuestion_id())) {
                        flag = true;
                        break;
                    }
                }
                if (! flag) {
                    mDatas.add(newData);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Replaces every row with the given list; null clears the adapter.
         */
        public void fresh(List<MyPublish_AgricuturalResp.AgricuturalData> list) {
            if (list == null) {
                list = new ArrayList<>();
            }
            mDatas.clear();
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void convert(AdapterHolder helper, final MyPublish_AgricuturalResp.AgricuturalData item, boolean isScrolling, int position) {
            super.convert(helper, item, isScrolling, position);
            ImageView iv = helper.getView(R.id.riv);
            TextView tv1 = helper.getView(R.id.tv1);
            TextView tv2 = helper.getView(R.id.tv2);
            TextView tv3 = helper.getView(R.id.tv3);
            ImageView iv1 = helper.getView(R.id.iv1);
            ImageView iv2 = helper.getView(R.id.iv2);
            ImageView iv3 = helper.getView(R.id.iv3);
            TextView tvAttention = helper.getView(R.id.tv_attention);
            String iconUserUrl = Constants.BASE_DOWN_URL + "/plist_dir/userImg/" + item.getStaff_id() +
                    ".png";

            // The avatar URL is the download base plus the user image folder plus the staff id
            // with a ".png" suffix.
            setImage(isScrolling, iv, iconUserUrl);
            tv1.setText(item.getName() + " " + item.getAnswer_date());
            tv2.setText(item.getQuestion_title());
            tv3.setText(item.getCategory_or_varieties() + " | " + item.getBrowse_count() + "次浏览 | " + item.getAnswer_count() + "次回答");
            tvAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The attention control deletes this entry rather than toggling a follow
                    // state.
                    delAttention(item);
                }
            });


            setIvHeight(iv1, iv2, iv3);

            // Views are recycled, so all three picture slots are reset first. With pictures
            // present the slots become INVISIBLE to keep their space, then the first three at most
            // are loaded and shown; any further pictures are ignored.
            iv1.setVisibility(View.GONE);
            iv2.setVisibility(View.GONE);
            iv3.setVisibility(View.GONE);
            final List<MyPublish_AgricuturalResp.PicData> picDataList = item.getPic_data_list();
            if (picDataList != null && ! picDataList.isEmpty()) {
                iv1.setVisibility(View.INVISIBLE);
                iv2.setVisibility(View.INVISIBLE);
                iv3.setVisibility(View.INVISIBLE);
                for (int i = 0; i < picDataList.size(); i++) {
                    if (i == 0) {
                        setImage(isScrolling, iv1, Constants.BASE_DOWN_URL + picDataList.get(i).getPic_url());
                        iv1.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        setImage(isScrolling, iv2, Constants.BASE_DOWN_URL + picDataList.get(i).getPic_url());
                        iv2.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        setImage(isScrolling, iv3, Constants.BASE_DOWN_URL + picDataList.get(i).getPic_url());
                        iv3.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @NonNull
        private void setIvHeight(ImageView... ivs) {
            for (int i = 0; i < ivs.length; i ++) {
                ImageView iv = ivs[i];
                ViewGroup.LayoutParams lp = iv.getLayoutParams();
                lp.height = (int) mIvHeight;
                iv.setLayoutParams(lp);
            }
        }

        /**
         * Shows the shared progress dialog, creating it on first use, and asks the server to
         * delete the question. On success the row is removed even when the response does not
         * parse; is_follow is set to "0" only when it does. On failure the row stays and an error
         * is shown.
         */
        private void delAttention(final MyPublish_AgricuturalResp.AgricuturalData item) {
            if (mProgressDialog == null) {
                mProgressDialog = DialogUtil.newProgressDialog(getActivity());
            }
            mProgressDialog.show();
            HttpApi.deleteAgricQuestion(getActivity(), UserInfoUtil.getInstance().getTicket(), item.getQuestion_id(), new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    mProgressDialog.dismiss();
                    BaseResp resp = BaseResp.analyzeResp(t, "删除问答");
                    if (resp != null) {
                        item.setIs_follow("0");
                    }
                    removeItem(item);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    mProgressDialog.dismiss();
                    UIHelper.showError(strMsg, "删除问答失败");
                }
            });
        }

        /**
         * While the list is scrolling, only a cached bitmap or the default drawable is shown,
         * avoiding network loads. Otherwise a full load runs, with the default drawable as both
         * placeholder and error image.
         */
        private void setImage(boolean isScrolling, ImageView iv, String iconUserUrl) {
            if (isScrolling) {
                kjBitmap.displayCacheOrDefult(iv, iconUserUrl, R.drawable.default_item);
            } else {
                new KJBitmap.Builder()
                        .view(iv)
                        .imageUrl(iconUserUrl)
                        .loadBitmapRes(R.drawable.default_item)
                        .errorBitmapRes(R.drawable.default_item)
                        .display(kjBitmap);
            }
        }

        /**
         * Matches the row through List.remove(Object), so it removes the first element equal to
         * item.
         */
        public void removeItem(MyPublish_AgricuturalResp.AgricuturalData item) {
            mDatas.remove(item);
            notifyDataSetChanged();
            // Removing the last row switches to the empty layout (NODATA).
            if (mAdapter.isEmpty()) {
                mEmptyLayout.setErrorType(EmptyLayout.NODATA);
            }
        }
    }
}
