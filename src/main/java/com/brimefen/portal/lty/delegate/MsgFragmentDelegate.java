/*
 * Drives the message screen, which shows notification categories and private chats in one
 * ListView. onFirst fills the list from a cached JSON file, then calls refresh. refresh chains two
 * requests: the category query replaces msgSortList, and getChatList appends the chats, pushes the
 * combined list to the adapter and rewrites the cache. isLoading and mLock span that whole chain:
 * both are set in refresh and cleared in whichever callback ends it. An EventBus subscription,
 * registered in initWidget and removed in onDestroy, lowers a category's unread count when a
 * "tag_msg_read" event arrives.
 */
package com.brimefen.portal.lty.delegate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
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
import com.brimefen.portal.lty.encode.Base64;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ChatListResp;
import com.brimefen.portal.lty.resp.MsgSortResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.MsgListActivity;
import com.brimefen.portal.lty.util.BitmapUtil;
import com.brimefen.portal.lty.util.FileUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.EmptyLayout;
import com.brimefen.portal.lty.widget.PullToRefreshView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MsgFragmentDelegate extends AppDelegate {

    private ListView listView;
    private EmptyLayout mEmptyLayout;
    private PullToRefreshView mPullToRefreshView;
    private MsgSortAdapter adapter;
    /**
     * Decoded category icons keyed by msg sort id, so each Base64 image is decoded once and reused
     * when rows are redrawn. A failed decode stores null, so it is tried again on the next draw.
     */
    private Map<String, Bitmap> map = new HashMap<>();
    /**
     * Source list for the adapter. fresh() copies it into the adapter, so changes made here only
     * appear after the next fresh() call.
     */
    private List<MsgSortResp> msgSortList = new ArrayList<>();
    /**
     * Set from refresh until the request chain ends. A pull-down while it is set just closes the
     * header instead of starting another chain.
     */
    private boolean isLoading;
    /**
     * Held across both asynchronous requests: locked in refresh and unlocked in each callback that
     * ends the chain.
     */
    private Lock mLock = new ReentrantLock();
    /**
     * Set when a notification category is opened and cleared when a chat is opened.
     * updateMsgReadWithTag acts only while it is non-null.
     */
    private String curSortId;

    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mEmptyLayout = (EmptyLayout) get(R.id.empty_layout);
        mPullToRefreshView = (PullToRefreshView) get(R.id.pullToRefreshView);
        listView = (ListView) get(R.id.lv);

        // Pull-up loading is turned off. The list reloads only from a header pull or a tap on the
        // empty layout.
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        // The adapter attaches itself to listView in its constructor, so no separate setAdapter
        // call is needed.
        adapter = new MsgSortAdapter(listView);

        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isLoading) {
                    mPullToRefreshView.onHeaderRefreshComplete();
                } else {
                    refresh();
                }
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MsgSortResp item;
                item = (MsgSortResp) adapter.getItem(position);

                if (item.isMsg()) { //公众通知
                    // Remembering that a category was opened lets read events from the opened list
                    // lower its unread count here.
                    MsgFragmentDelegate.this.curSortId = item.getMsg_sort_id();
                    Intent intent = new Intent(getActivity(), MsgListActivity.class);
                    intent.putExtra("key_msg_item", item);
                    getActivity().startActivity(intent);
                } else {//私信
                    MsgFragmentDelegate.this.curSortId = null;
                    String userId = item.getChat_user_id();
                    String userName = item.getChat_user_name();
                    if (UserInfoUtil.getInstance().getLoginState() && !TextUtils.isEmpty(userId)
                            && !TextUtils.isEmpty(userName)) {
                        // The badge is set to zero before opening the chat only when logged in
                        // with a non-empty id and name. Otherwise the count is left as it is.
                        item.setMsg_count("0");
                        adapter.notifyDataSetChanged();
                    }
                    UIHelper.openChatCheckLoginIfNeed((BaseActivity) getActivity(), userId, userName, 1000);
                }
            }
        });
        // Tapping the empty or error layout retries the whole two-step load.
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        //注册事件总线
        EventBus.getDefault().register(this);
    }

    public void onFirst() {
        /**
         * 第一步：从本地缓存中加载消息列表
         */
        List<MsgSortResp> chatList = null;
        // Same directory and file name that getChatList writes after a successful load.
        File file = new File(Constants.MSG_LIST_FILE_PATH + "/msgList.json");
        if (file.exists()) {
            try {
                String json = FileUtils.readFile(Constants.MSG_LIST_FILE_PATH + "/msgList.json");
                Type type = new TypeToken<List<MsgSortResp>>() {
                }.getType();
                chatList = new Gson().fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
                chatList = null;
                // An unreadable cache file is deleted so the next start does not fail on it again;
                // the list then starts empty.
                FileUtil.deleteFile(file);
            }
        }
        if (chatList == null) {
            chatList = new ArrayList<>();
        }
        // Cached entries go into the shared list so rows show before the network answers.
        msgSortList.addAll(chatList);

        // With no cached rows the no-data state shows, and refresh then switches it to loading.
        if (msgSortList.isEmpty()) {
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
        }

        adapter.fresh(msgSortList);
        mPullToRefreshView.onHeaderRefreshComplete();

        /**
         * 第二步：从网络中加载消息列表
         */
        refresh();
    }

    public void onVisible() {

    }

    /**
     * 加载数据
     */
    private void refresh() {
        mLock.lock();
        final String ticket = UserInfoUtil.getInstance().getTicket();
        // The loading state covers the list only when nothing is shown yet. With cached rows, the
        // old list stays visible during the request.
        if (msgSortList.isEmpty()) {
            mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        }
        isLoading = true;
        /**
         *  1. 消息类别信息查询
         */
        HttpApi.msgQrySort(getActivity(), ticket, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BaseResp resp = BaseResp.analyzeResp(t, "消息类别信息查询");

                // A null response or missing data ends the chain here: error state, header closed,
                // flag cleared and lock released, so later refreshes are not blocked.
                if (resp == null || resp.getData() == null) {
                    ToastUtil.showToast("消息类别信息查询失败");

                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    mPullToRefreshView.onHeaderRefreshComplete();
                    isLoading = false;
                    mLock.unlock();
                    return;
                }

                try {
                    Type msgSortListType = new TypeToken<List<MsgSortResp>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The category result replaces the shared list outright, dropping the cached
                    // rows. Chats are appended afterwards by getChatList.
                    msgSortList = gson.fromJson(resp.getData(), msgSortListType);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If parsing threw, the list keeps its previous contents. If Gson returned null,
                // the list is reset to empty.
                if (msgSortList == null) {
                    msgSortList = new ArrayList<>();
                }

                // The lock and isLoading stay set here, and getChatList ends the chain.
                getChatList(ticket);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                UIHelper.showError(strMsg, "消息类别信息查询失败");

                mPullToRefreshView.onHeaderRefreshComplete();
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                isLoading = false;
                mLock.unlock();
            }
        });
    }

    private void getChatList(String ticket) {
        /**
         *  2. 私信列表查询
         */
        HttpApi.chatListQry(getActivity(), ticket, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Hidden first; the branches below may show it again as an error or no-data state.
                mEmptyLayout.dismiss();
                BaseResp baseResp = BaseResp.analyzeResp(t, "私信列表查询");
                // On this path the parsed categories stay in msgSortList but are not pushed to the
                // adapter. The lock is released after the branch.
                if (baseResp == null || baseResp.getData() == null) {
                    ToastUtil.showToast("私信列表查询失败");
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    mPullToRefreshView.onHeaderRefreshComplete();
                    isLoading = false;
                } else {
                    List<MsgSortResp> chatList = null;
                    try {
                        Type sortListType = new TypeToken<List<MsgSortResp>>() {
                        }.getType();
                        Gson gson = new Gson();
                        chatList = gson.fromJson(baseResp.getData(), sortListType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (chatList == null) {
                        chatList = new ArrayList<>();
                    }

                    // Chats are appended after the categories, so categories come first in the
                    // list, then chats.
                    msgSortList.addAll(chatList);


                    if (msgSortList.isEmpty()) {
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
                    }

                    adapter.fresh(msgSortList);
                    mPullToRefreshView.onHeaderRefreshComplete();
                    isLoading = false;


                    /**
                     * 第三步：将从网络加载的消息列表缓存至本地
                     */
                    File file = new File(Constants.MSG_LIST_FILE_PATH, "msgList.json");
                    // The cache then holds the combined category and chat list as JSON, which
                    // onFirst reads back on the next start.
                    if (file.exists()) {
                        FileUtil.deleteFile(file);
                    }
                    FileUtils.saveFileCache(new Gson().toJson(msgSortList).getBytes(), Constants.MSG_LIST_FILE_PATH,
                            "msgList.json");
                }
                // Shared by both branches, so the lock is released whether the chat data parsed or
                // not.
                mLock.unlock();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                UIHelper.showError(strMsg, "私信列表查询失败");

                mPullToRefreshView.onHeaderRefreshComplete();
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                isLoading = false;
                mLock.unlock();
            }
        });
    }

    /**
     * Returns the placeholder "-- --" for a null or empty value, otherwise the value itself.
     */
    private String getResult(String resultString) {
        if (TextUtils.isEmpty(resultString)) {
            return "-- --";
        }
        return resultString;
    }

    /**
     * Decodes a Base64 string into a Bitmap. Any failure returns null, so the caller falls back to
     * the launcher icon.
     */
    private Bitmap bytes2Bitmap(String b) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtil.byteToBitmap(Base64.decode(b));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void onDestroy() {
        //注销事件总线
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the category id sent with "tag_msg_read". The count changes only while curSortId is
     * set, and the row is matched by the id from the event, not by curSortId.
     */
    @Subscriber(tag = "tag_msg_read")
    private void updateMsgReadWithTag(String msgSortId) {
        if (curSortId != null) {
            adapter.reducedMsgCountByMsgSortId(msgSortId);
        }
    }

    /**
     * Renders each MsgSortResp either as a notification category (decoded icon, dot marker, name,
     * date and content) or as a private chat (portrait loaded by URL, numeric badge, name, content
     * and time).
     */
    private class MsgSortAdapter extends KJAdapter<MsgSortResp> {

        private KJBitmap kjBitmap = new KJBitmap();

        public MsgSortAdapter(AbsListView view) {
            // Starts with no rows; they arrive through fresh().
            super(view, new ArrayList<MsgSortResp>(0), R.layout.item_msg_sort);
            view.setAdapter(this);
        }

        /**
         * Replaces all rows with a copy of the given list; null clears the rows.
         */
        public void fresh(List<MsgSortResp> list) {
            if (list == null) {
                list = new ArrayList<>();
            }
            mDatas.clear();
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * Appends to the current rows without clearing them; null adds nothing.
         */
        public void addList(List<MsgSortResp> list) {
            if (list == null) {
                list = new ArrayList<>();
            }
            mDatas.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void convert(AdapterHolder helper, MsgSortResp item, boolean forScroll) {

            ImageView ivMsgIcon = (ImageView) helper.getView(R.id.iv1);
            TextView tvTitle = (TextView) helper.getView(R.id.tv1);
            TextView tvOrganise = (TextView) helper.getView(R.id.tv2);
            TextView tvContent = (TextView) helper.getView(R.id.tv3);
            ImageView ivMsgUnreadMarker = (ImageView) helper.getView(R.id.iv2);
            TextView tvChatUnreadMarker = (TextView) helper.getView(R.id.tv_count);
            View markerView = helper.getView(R.id.fl_marker);

            // Every marker starts hidden because list rows are recycled. Each branch then shows
            // only what its item needs.
            markerView.setVisibility(View.INVISIBLE);
            ivMsgUnreadMarker.setVisibility(View.INVISIBLE);
            tvChatUnreadMarker.setVisibility(View.INVISIBLE);

            String msgCount = item.getMsg_count();
            boolean isMsg = item.isMsg();

            if (isMsg) {    //公众通知
                //设置消息类别图像
                Bitmap bitmap = map.get(item.getMsg_sort_id());
                String msgImg = item.getMsg_img();
                // Decoding happens only on a cache miss with image data present; an empty msg_img
                // goes straight to the launcher icon.
                if (bitmap == null && !TextUtils.isEmpty(msgImg)) {
                    bitmap = bytes2Bitmap(msgImg);
                    map.put(item.getMsg_sort_id(), bitmap);
                }
                if (bitmap != null) {
                    ivMsgIcon.setImageBitmap(bitmap);
                } else {
                    ivMsgIcon.setImageResource(R.drawable.ic_launcher);
                }

                //设置相应的未读消息数量样式
                if (!TextUtils.isEmpty(msgCount) && Integer.valueOf(msgCount) > 0) {
                    markerView.setVisibility(View.VISIBLE);
                    ivMsgUnreadMarker.setVisibility(View.VISIBLE);
                }

                tvTitle.setText(item.getMsg_name());
                tvOrganise.setText(item.getDate_time());
                tvContent.setText(item.getContent());

            } else {        //私信

                //设置用户图像
                String chatUserID = item.getChat_user_id();

                if (!TextUtils.isEmpty(chatUserID)) {
                    // The portrait URL is built from the base download URL and the chat user id
                    // with a ".png" suffix. With an empty id, no portrait load runs.
                    String portraitUrl = Constants.BASE_DOWN_URL + "/plist_dir" + "/userImg/" + chatUserID + ".png";

                    // While scrolling, only a cached image or the default head is shown. Otherwise
                    // a full load runs, with the default head as both placeholder and error image.
                    if (forScroll) {
                        kjBitmap.displayCacheOrDefult(ivMsgIcon, portraitUrl, R.drawable.default_head);
                    } else {
                        new KJBitmap.Builder()
                                .view(ivMsgIcon)
                                .imageUrl(portraitUrl)
                                .loadBitmapRes(R.drawable.default_head)
                                .errorBitmapRes(R.drawable.default_head)
                                .display(kjBitmap);
                    }
                }

                //设置未读消息数量
                if (!TextUtils.isEmpty(msgCount) && Integer.valueOf(msgCount) > 0) {
                    markerView.setVisibility(View.VISIBLE);
                    tvChatUnreadMarker.setVisibility(View.VISIBLE);

                    // Counts above 99 are capped: "150" shows "99+", while "7" shows "7".
                    if (Integer.valueOf(msgCount) > 99) {
                        tvChatUnreadMarker.setText("99+");
                    } else {
                        tvChatUnreadMarker.setText(msgCount);
                    }
                }

                tvTitle.setText(getResult(item.getChat_user_name()));

                //设置私信内容
                ChatListResp.ChatConcent chatContent = item.getChatContent();
                // A missing chat body or an empty content shows "-- --".
                tvContent.setText(chatContent == null ? "-- --" : getResult(chatContent.getContent()));
                tvOrganise.setText(getResult(item.getChat_time()));//私信时间
            }
        }

        /**
         * Finds the first row whose msg sort id matches and lowers its count by one, so "3"
         * becomes "2". A count of "0", or an unparseable one (treated as 0), is left as it is. The
         * list is redrawn only when a count changed.
         */
        public void reducedMsgCountByMsgSortId(@NonNull String msgSortId) {
            for (int i = 0; i < mDatas.size(); i++) {
                if (msgSortId.equals(((MsgSortResp) getItem(i)).getMsg_sort_id())) {
                    int msgCount = 0;
                    try {
                        msgCount = Integer.valueOf(((MsgSortResp) getItem(i)).getMsg_count());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (msgCount > 0) {
                        ((MsgSortResp) getItem(i)).setMsg_count("" + (msgCount - 1));
                        notifyDataSetChanged();
                    }
                    break;
                }
            }
        }

    }

}
