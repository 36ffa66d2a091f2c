/*
 * Shows the signed-in user's published agricultural Q&A entries in a list, filled by two chained
 * server queries. getQues clears the shared list mLists and requests the "10I" entries; on success
 * getAnswerQues requests the "10A" entries, and dealAnswerData marks those as answers, adds date
 * dividers, appends them and refreshes the adapter. Tapping a row opens a web detail page for that
 * question, and each row's edit icon opens a menu that can edit or delete it. A delete removes the
 * item from mLists and makes the adapter share that same list. Both queries need a non-empty
 * ticket and a stored login response.
 */
package com.brimefen.portal.lty.delegate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brimefen.portal.lty.resp.MyPublish_AgricuturalResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AgricultureAskQuestionActivity;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.ui.dialog.SelectListItemDialogFragment;
import com.brimefen.portal.lty.util.DateUtil;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.PullToRefreshView;
import com.zenronix.jsplugin.ui.NavigationWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class MyPublish_AgricuturalDelegate extends AppDelegate {
    private PullToRefreshView mp_ptr;
    private ListView mp_lv;
    private EmptyLayout mp_empty;
    private MP_AgricuturalAdapter mp_AgricuturalAdapter;
    private boolean isLoading;
    /**
     * Holds questions first, then answers. Row clicks index into it by position, so its order must
     * match what the adapter displays.
     */
    private List<MyPublish_AgricuturalResp.AgricuturalData> mLists = new ArrayList<>();
    /**
     * Read once in initWidget; an empty value makes getQues show the exit dialog instead of
     * loading.
     */
    private String ticket;
    /**
     * Both queries always send page 1 with up to 50 items; nothing in this class changes these
     * values.
     */
    private int currentPage = 1;
    private int pageSize = 50;
    /**
     * Used only by deleteQuestion, which shows it before the request starts and dismisses it when
     * the request finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * Bundle key under which the item to edit is passed to the question-editing screen.
     */
    public static final String FROM_MYPUBLISH_AGR = "FROM_MYPUBLISH_AGR";

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_mypublish_comm;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mp_ptr = get(R.id.mp_ptr);
        mp_lv = get(R.id.mp_lv);
        mp_empty = get(R.id.mp_empty);
        // Kept hidden until a query reports an error or no data; clicking it later reloads from
        // page 1.
        mp_empty.setVisibility(View.GONE);
        mp_AgricuturalAdapter = new MP_AgricuturalAdapter(mp_lv);
        // Reads the ticket before getQues runs, because getQues checks it.
        ticket = UserInfoUtil.getInstance().getTicket();
        progressDialog = DialogUtil.newProgressDialog(getActivity(), "删除中...", true);
        // With pull-to-refresh and load-more both off, a reload happens only here or through a
        // click on the empty layout.
        mp_ptr.setEnablePullTorefresh(false);
        mp_ptr.setEnablePullLoadMoreDataStatus(false);
        mp_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as an index into mLists, which relies on the
                // adapter showing mLists in the same order.
                toWebActivityForNJFW((BaseActivity) getActivity(), mLists.get(position).getQuestion_id());
            }
        });
        // The argument is not used; the request always uses currentPage.
        getQues(1);
        mp_empty.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getQues(1);
            }
        });
    }

    /**
     * Gates loading on a ticket and a login response, then runs the first of the two chained
     * queries. With no ticket the app exits once the dialog is confirmed; with no login response
     * the activity finishes.
     */
    private void getQues(int pageReq) {
        if (TextUtils.isEmpty(ticket)) {
            exit("票据为空，点击确定退出应用");
        } else {
            if (UserInfoUtil.getInstance().getLoginResp() == null) {
                ToastUtil.showToast("用户信息为空");
                getActivity().finish();
            } else {
                // Clearing both the list and the adapter before each request keeps a reload from
                // showing entries twice.
                mLists.clear();
                mp_AgricuturalAdapter.fresh(mLists);
                isLoading = true;
                // Requests the "10I" entries. Only a "0000" code goes on to the answer query, so
                // any other result leaves the list empty.
                HttpApi.publishedAgricQry(getActivity(), ticket, "10I", "", "", currentPage, pageSize, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        if (t != null) {
                            try {
                                JSONObject obj = new JSONObject(t);
                                String msg = obj.getString("msg");
                                String code = obj.getString("code");
                                if (code.equals("0000")) {
                                    MyPublish_AgricuturalResp agricResp = new Gson().fromJson(t, MyPublish_AgricuturalResp.class);
                                    mLists.addAll(agricResp.getData());
                                    // Starts the second query only after the first list is stored,
                                    // so answers always come after questions in mLists.
                                    getAnswerQues();
                                }else if(code.equals("AT01")){
                                    ToastUtil.showToast(msg);
                                    UIHelper.showActivity(getActivity(),LoginActivity.class);
                                }else {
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
                        // A network failure on the first query shows the error layout, whose click
                        // runs getQues again.
                        mp_empty.setErrorType(EmptyLayout.NETWORK_ERROR);
                        isLoading = false;
                    }
                });
            }
        }
    }

    /**
     * Fetches the "10A" entries and hands them to dealAnswerData. On success the empty layout is
     * dismissed; any other code shows the no-data state.
     */
    private void getAnswerQues() {
        HttpApi.publishedAgricQry(getActivity(), ticket, "10A", "", "", currentPage, pageSize, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (t != null) {
                    try {
                        JSONObject obj = new JSONObject(t);
                        String msg = obj.getString("msg");
                        String code = obj.getString("code");
                        if (code.equals("0000")) {
                            MyPublish_AgricuturalResp agricResp = new Gson().fromJson(t, MyPublish_AgricuturalResp.class);
                            dealAnswerData(agricResp.getData());
                            mp_empty.dismiss();
                        }else if(code.equals("AT01")){
                            ToastUtil.showToast(msg);
                            UIHelper.showActivity(getActivity(),LoginActivity.class);
                        }else {
                            ToastUtil.showToast(msg);
                            // The no-data state is shown for any code other than "0000" or "AT01",
                            // even if questions were already stored.
                            mp_empty.setErrorType(EmptyLayout.NODATA);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                mp_empty.setErrorType(EmptyLayout.NETWORK_ERROR);
                isLoading = false;
            }
        });
    }

    /**
     * Deletes one entry on the server by its question_id and, on a "0000" code, removes that item
     * from mLists and redraws the list without re-querying.
     */
    private void deleteQuestion(final MyPublish_AgricuturalResp.AgricuturalData question) {
        HttpApi.deleteAgricQuestion(getActivity(), ticket, question.getQuestion_id(), new HttpCallBack() {
            @Override
            public void onPreStart() {
                super.onPreStart();
                // Shown here and dismissed in onFinish, so the dialog covers the whole request
                // whether it succeeds or fails.
                progressDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject obj = new JSONObject(t);
                    String msg = obj.getString("msg");
                    String code = obj.getString("code");
                    if (code.equals("0000")) {
                        ToastUtil.showToast(msg);
                        // remove also works when the item is absent; the check only skips that
                        // call.
                        if (mLists.contains(question)) {
                            mLists.remove(question);
                        }
                        // After this call the adapter's data and mLists are one list, so a later
                        // mLists.clear() in getQues also empties the adapter's data.
                        mp_AgricuturalAdapter.modifyList(mLists);
                    } else if(code.equals("AT01")){
                        // Unlike the query callbacks, this branch opens the login screen without
                        // showing the server message.
                        UIHelper.showActivity(getActivity(),LoginActivity.class);
                    }else{
                        ToastUtil.showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The message passed from the failed request is handed to UIHelper.showError
                // together with a fixed failure text.
                UIHelper.showError(strMsg, "农技问答删除失败");
            }
        });
    }


    /**
     * Marks every item as an answer and sets the date divider text. The first item always gets
     * one, and any later item gets one when the previous item's countTime text differs from its own.
     * For example, with times "A, A, B", item 0 gets "您于A回答了问题", item 1 gets none and item 2
     * gets "您于B回答了问题".
     */
    private void dealAnswerData(List<MyPublish_AgricuturalResp.AgricuturalData> lists) {
        int size = lists.size();
        for (int i = 0; i < size; i++) {
            MyPublish_AgricuturalResp.AgricuturalData agricuturalData = lists.get(i);
            lists.get(i).setIsAnswer(true);
            String time = DateUtil.countTime(agricuturalData.getAnswer_date());
            if (i == 0) {
                lists.get(i).setDate_diver("您于" + time + "回答了问题");
            }
            if (i > 0) {
                String time2 = DateUtil.countTime(lists.get(i - 1).getAnswer_date());
                if (!time.equals(time2)) {
                    //不相等
                    lists.get(i).setDate_diver("您于" + time + "回答了问题");
                }
            }
        }
        // Answers are appended after any questions already in mLists, and the whole list is then
        // given to the adapter.
        mLists.addAll(lists);
        mp_AgricuturalAdapter.refresh(mLists);
    }

    /**
     * Binds entries to rows of item_mypublish_agricutural and offers an edit-or-delete menu for
     * each row. The menu's choices depend on isAnswer.
     */
    private class MP_AgricuturalAdapter extends KJAdapter<MyPublish_AgricuturalResp.AgricuturalData> {
        private KJBitmap.Builder kjBitmap = new KJBitmap.Builder();

        public MP_AgricuturalAdapter(AbsListView view) {
            // Starts with its own empty list and attaches itself to the list view, so it must be
            // built after the view is looked up.
            super(view, new ArrayList<MyPublish_AgricuturalResp.AgricuturalData>(5), R.layout.item_mypublish_agricutural);
            view.setAdapter(this);
        }

        /**
         * Replaces the adapter's contents in place and treats null as an empty list.
         */
        public void fresh(List<MyPublish_AgricuturalResp.AgricuturalData> list) {
            List<MyPublish_AgricuturalResp.AgricuturalData> list1 = list == null ? new ArrayList<MyPublish_AgricuturalResp.AgricuturalData>() : list;
            mDatas.clear();
            mDatas.addAll(list1);
            notifyDataSetChanged();
        }

        /**
         * Appends to the current contents and treats null as empty.
         */
        public void addList(List<MyPublish_AgricuturalResp.AgricuturalData> list) {
            List<MyPublish_AgricuturalResp.AgricuturalData> list1 = list == null ? new ArrayList<MyPublish_AgricuturalResp.AgricuturalData>() : list;
            mDatas.addAll(list1);
            notifyDataSetChanged();
        }

        /**
         * Replaces the adapter's data and mLists with the same list object, so later changes to
         * one are seen by the other. An empty list also replaces the old data.
         */
        public void modifyList(List<MyPublish_AgricuturalResp.AgricuturalData> list) {
            mDatas = list;
            mLists = list;
            notifyDataSetChanged();
        }

        @Override
        public void convert(AdapterHolder helper, final MyPublish_AgricuturalResp.AgricuturalData item, boolean isScrolling) {
            ImageView agric_icon = helper.getView(R.id.agric_icon);
            TextView agric_name = helper.getView(R.id.agric_name);
            TextView agric_date = helper.getView(R.id.agric_date);
            TextView agric_content = helper.getView(R.id.agric_content);
            ImageView agric_edit = helper.getView(R.id.agric_edit);
            TextView agric_type = helper.getView(R.id.agric_type);
            TextView agric_scan = helper.getView(R.id.agric_scan);
            TextView agric_answer = helper.getView(R.id.agric_answer);
            TextView agric_state = helper.getView(R.id.agric_state);
            LinearLayout argic_date_diver_ll = helper.getView(R.id.argic_date_diver_ll);
            TextView argic_date_diver = helper.getView(R.id.argic_date_diver);
            // The portrait path is joined to the download base URL with "/"; default_item is shown
            // while the image loads and if it fails.
            kjBitmap.view(agric_icon).imageUrl(Constants.BASE_DOWN_URL + "/" + item.getIcon_portrait_url()).
                    errorBitmapRes(R.drawable.default_item).
                    loadBitmapRes(R.drawable.default_item).display();
            agric_name.setText(item.getName());
            // The date text is built by UIHelper.getResult from the countTime result for
            // question_date.
            agric_date.setText(UIHelper.getResult(DateUtil.countTime(item.getQuestion_date())));
            agric_content.setText(item.getQuestion_title());
            agric_type.setText(item.getCategory_or_varieties());
            agric_scan.setText(item.getBrowse_count() + "次浏览");
            agric_answer.setText(item.getAnswer_count() + "次回答");
            // Only audit state "10A" counts as shown publicly (red text); every other state is
            // labelled not public in the hint colour.
            if (item.getAudit_state().equals("10A")) {
                agric_state.setText("显示中");
                agric_state.setTextColor(getActivity().getResources().getColor(R.color.red));
            } else {
                agric_state.setText("未公开");
                agric_state.setTextColor(getActivity().getResources().getColor(R.color.text_color_hint));
            }
            // Rows are recycled, so the divider must be hidden explicitly when an item has no
            // text, or a previous row's divider would stay visible.
            String date_diver = item.getDate_diver();
            if (!TextUtils.isEmpty(date_diver)) {
                argic_date_diver_ll.setVisibility(View.VISIBLE);
                argic_date_diver.setText(date_diver);
            } else {
                argic_date_diver_ll.setVisibility(View.GONE);
            }
            // The listener reads the item from the tag rather than from the captured parameter, so
            // a recycled view acts on the item it currently shows.
            agric_edit.setTag(item);
            agric_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MyPublish_AgricuturalResp.AgricuturalData agricuturalData = (MyPublish_AgricuturalResp.AgricuturalData) v.getTag();
                    showEditOrDel(agricuturalData);
                }

            });
        }

        /**
         * Answers get "删除, 取消" (delete, cancel) and questions get "编辑, 删除, 取消" (edit, delete,
         * cancel). The click handler maps indexes to these lists, and the last entry does nothing.
         * For example, index 1 deletes a question but cancels on an answer.
         */
        private void showEditOrDel(final MyPublish_AgricuturalResp.AgricuturalData agricuturalData) {
            ArrayList<String> items;
            if (agricuturalData.isAnswer()) {
                items = new ArrayList<String>() {
                    {
                        add("删除");
                        add("取消");
                    }
                };
            } else {
                items = new ArrayList<String>() {
                    {
                        add("编辑");
                        add("删除");
                        add("取消");
                    }
                };
            }

            BaseActivity activity = (BaseActivity) getActivity();
            // Any earlier dialog under the "list" tag is removed in the same transaction, so only
            // one menu is registered under that tag.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("list");
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            if (fragment != null)
                transaction.remove(fragment);
            fragment = new SelectListItemDialogFragment.Builder()
                    .setItems(items)
                    .setOnItemClickListener(new SelectListItemDialogFragment.OnItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            if (agricuturalData.isAnswer()) {
                                if (index == 0) {
                                    deleteQuestion(agricuturalData);
                                }
                            } else {
                                if (index == 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(FROM_MYPUBLISH_AGR, agricuturalData);
                                    // Edit opens the question-asking screen with the item passed
                                    // as a Serializable under FROM_MYPUBLISH_AGR.
                                    UIHelper.showActivity(getActivity(), AgricultureAskQuestionActivity.class, bundle);
                                } else if (index == 1) {
                                    deleteQuestion(agricuturalData);
                                }
                            }
                        }
                    })
                    .create();
            // commitAllowingStateLoss lets the menu be added even after the activity's state has
            // been saved.
            transaction.add(fragment, "list").show(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Requires login. Without it, the login screen is requested with request code 1008 and no page
     * opens. userid and question_id are appended to the detail URL.
     */
    public static void toWebActivityForNJFW(BaseActivity activity, String question_id) {
        String url;
        if (UserInfoUtil.getInstance().getLoginState()) {
            url = Constants.H5_URL + "/njfw/lty_njfw/call?interface_action=/m/agriculture/qa/answer_query&page=tem/otDetail&service_code=AGRICULTURE_QA_ANSWER_QERY&key=mkey&version=1.0.0&is_top=&cur_page=1&page_size=5&myself=1";
            url = url + "&userid=" + UserInfoUtil.getInstance().getUserId() + "&question_id=" + question_id;
            toWebActivity(activity, url);
        } else {
            activity.startActivityForLoginResult(1008);
        }
    }

    /**
     * Adds the current ticket as a query parameter and opens the URL in NavigationWebActivity. The
     * separator is "&" when the URL already has a "?", otherwise "?".
     */
    private static void toWebActivity(Activity activity, String url) {
        Bundle bundle = new Bundle();
        String ticket = UserInfoUtil.getInstance().getTicket();
        // For the detail URL, which already has a query, "…&question_id=Q" becomes
        // "…&question_id=Q&ticket=T".
        bundle.putString("url", url.contains("?") ? url + "&" + "ticket=" + ticket : url + "?" + "ticket=" + ticket);
        UIHelper.showActivity(activity, NavigationWebActivity.class, bundle);
    }

    /**
     * Shows an exit dialog with the given title; its button ends the whole app through AppManager
     * instead of only closing this screen.
     */
    private void exit(String title) {
        ViewInject.create().getExitDialog(getActivity(), title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppManager.appExit(AppContext.getAppContext());
            }
        });
    }

}
