/*
 * Runs a one-to-one private chat screen. It reads the peer's id and name from the launching
 * intent, loads message history page by page from the server into a list, and sends text or
 * recorded voice messages. History comes through getChatList, which takes its page number from
 * getReqNum and passes the results to handleList, which prepends them via ChatListAdapter.addList.
 * A finished recording goes from AudioRecordButtonCallBack to upLoadVoiceMsg, which stores the
 * returned URL in fileUrl and then calls sendMsg; sendMsg reads IS_VOICE_MSG, fileUrl and
 * voiceMsgLenth, so they must be set before that call. A successful send appends the message
 * locally instead of reloading. Voice playback goes through MediaManager, and the shared fields
 * viewAnim1 and viewAnim2 track the animating bubble on each side.
 */
package com.brimefen.portal.lty.delegate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.manager.AudioManager;
import com.brimefen.portal.lty.manager.MediaManager;
import com.brimefen.portal.lty.modle.Recorder;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ChatResp;
import com.brimefen.portal.lty.resp.ChatSendResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.util.DateUtil;
import com.brimefen.portal.lty.util.FileUtil;
import com.brimefen.portal.lty.util.KeyBoardUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.widget.AudioRecordButton;
import com.brimefen.portal.lty.widget.FastReplyPopupWindow;
import com.brimefen.portal.lty.widget.PullToRefreshView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * 聊天界面
 *
 */
public class ChatDelegate extends BaseDelegate implements View.OnClickListener {

    /**
     * Compared with the peer's personal, enterprise and expert auth states in initChatterInfo;
     * only an exact match shows a badge.
     */
    private static final String STATE_AUTH_PASSED = "10A";

    /**
     * Page size sent with every history request, and the divisor getReqNum uses to turn the loaded
     * item count into a page number.
     */
    private static final int PAGE_NUM = 50;

    private ListView lvChatContent;

    private ImageView ivAddTip;

    private ImageView ivVoiceMsg;

    private EditText etChatContent;

    private Button btnSendMsg;

    private AudioRecordButton btnSendVoice;

    private ImageView ivChatnerPortrait;

    private ImageView ivAuthState;

    private TextView tvChatnerName;

    private TextView tvDynamicState;

    private PullToRefreshView pullView;

    /**
     * Peer id read from the intent; it is the receiver in sendMsg, the query target in
     * getChatList, and part of the header portrait URL.
     */
    private String chatUserID;

    private String chatUserName;

    /**
     * Recording length in whole seconds as a string, set by AudioRecordButtonCallBack before the
     * upload and sent as the expand_data field; for example, 3.6 s is stored as "4".
     */
    private String voiceMsgLenth;

    /**
     * Logged-in user id; convert compares each message's CHAT_INFO_SOURCE with it to choose the
     * 'me' or 'other' containers.
     */
    private String currentUserID;

    /**
     * Page number of the last history request; getChatList overwrites it from getReqNum before
     * each request, and the failure paths step it back by one when it is above 1.
     */
    private int pageReq = 1;

    // 判断每页重复的数据
    private int mRepeatIndex = -1;

    // 是否正在加载中
    private boolean isLoading;

    /**
     * Image loader shared by the header portrait and every row's avatar.
     */
    private KJBitmap kjBitmap;

    private ChatListAdapter adapter;

    // 是否是语音消息
    private boolean IS_VOICE_MSG = false;

    // 语音文件上传后的路径
    private String fileUrl;

    // 两条要播放语音的动画
    public View viewAnim1;  // 播放我的语音
    public View viewAnim2;  // 播放他的语音

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_chat_newest;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // 拿到传进来的参数
        chatUserID = getActivity().getIntent().getStringExtra(
                "key_chat_userid");
        chatUserName = getActivity().getIntent().getStringExtra(
                "key_chat_username");

        //判断传进来的参数，如果空或者null则结束Activity
        if (TextUtils.isEmpty(chatUserID) || TextUtils.isEmpty(chatUserName)) {
            // If either extra is missing the screen ends here; the return keeps the view lookups,
            // listeners and history request below from running without a peer.
            ToastUtil.showToast("用户信息异常，无法查看私信");
            getActivity().finish();
            return;
        }

        // The base layout's title image and right-hand action are hidden, and the title text shows
        // the peer name instead.
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);
        pullView = get(R.id.pullToRefreshView);
        lvChatContent = get(R.id.lv_chat_content);
        ivAddTip = get(R.id.iv_add_tip);
        ivVoiceMsg = get(R.id.iv_voice_msg);
        etChatContent = get(R.id.et_chat_content);
        btnSendMsg = get(R.id.btn_send_msg);
        ivChatnerPortrait = get(R.id.iv_portrait_chatner);
        tvChatnerName = get(R.id.tv_chatner_name);
        ivAuthState = get(R.id.iv_auth_state);
        tvDynamicState = get(R.id.tv_dynamic_state);
        btnSendVoice = get(R.id.btn_chat_content);
        // Starts in text mode, with the input box shown and the record button hidden; this matches
        // IS_VOICE_MSG being false and is the state changeUIState tests with isShown().
        etChatContent.setVisibility(View.VISIBLE); //显示输入消息框
        btnSendVoice.setVisibility(View.GONE); //隐藏录制按钮
        mTvTitle.setText(chatUserName);
        // Without a logged-in user id no message can be assigned to a side, so the screen is
        // closed.
        currentUserID = UserInfoUtil.getInstance().getLastUserId();
        if (TextUtils.isEmpty(currentUserID)) {
            ToastUtil.showToast("用户信息异常，无法使用该功能");
            getActivity().finish();
        }

        kjBitmap = new KJBitmap();
        // The adapter binds itself to the list view in its constructor, so it must exist before
        // getChatList delivers data and before the pull listeners read it.
        adapter = new ChatListAdapter(lvChatContent);
        initListener();
        // On this first call the adapter is empty, so getReqNum requests page 1.
        getChatList(); //获取聊天记录
        doVirturalRecord();
    }

    // 模拟语音录制，相当于开启并关闭AudioManager
    private void doVirturalRecord() {
        // The work runs on a new thread so the 100 ms sleep between preparing and cancelling the
        // recorder does not block the UI thread; AudioManager gets the cache directory as its
        // base.
        final String dir = Constants.CACHE_PATH;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AudioManager mAudioManager = AudioManager.getInstance(dir);
                    mAudioManager.prepareAudio(true);
                    Thread.sleep(100);
                    mAudioManager.cancel();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered in initListener; any other id is ignored.
        switch (v.getId()) {
            case R.id.iv_add_tip:   //快捷输入
                fastReply();
                break;
            case R.id.iv_voice_msg: //切换语音与键盘状态
                changeUIState();
                break;
            case R.id.btn_send_msg: //发送消息
                sendMsg();
                break;
            default:
                break;
        }
    }

    // 快捷输入

    private void fastReply() {
        // A new popup is built on each tap; choosing a tip replaces the whole input text instead
        // of appending to it.
        final FastReplyPopupWindow popupWindow = new FastReplyPopupWindow(
                getActivity());
        popupWindow
                .setOnTipClickListener(new FastReplyPopupWindow.OnTipClickListener() {

                    @Override
                    public void onTipClick(String tip) {
                        etChatContent.setText(tip);
                    }
                });
        int[] location = new int[2];
        ivAddTip.getLocationOnScreen(location);
        // measure(0, 0) asks for the content's unconstrained size, so its measured height is known
        // before it is shown and can be used to place it.
        popupWindow.getContentView().measure(0, 0);

        // Places the popup above the icon, left-aligned with it: with the icon at screen y 1500
        // and a popup 300 px tall, the popup is shown at y 1500 - 300 - 50 = 1150.
        popupWindow.showAtLocation(ivAddTip, Gravity.NO_GRAVITY, location[0],
                location[1] - popupWindow.getContentView().getMeasuredHeight()
                        - 50);
    }

    // 切换语音与键盘状态
    // 1.如果当前键盘是可见的，切换为录音
    // 2.如果当前录音是可见的，切换为键盘

    private void changeUIState() {
        // Visibility serves as the mode flag. A shown input box means text mode, so this switches
        // to voice mode, swaps the icon to a keyboard, and hides and disables the send button,
        // because voice messages are sent from the recording callback.
        if (etChatContent.isShown()) {
            IS_VOICE_MSG = true;
            etChatContent.setVisibility(View.GONE);
            btnSendVoice.setVisibility(View.VISIBLE);
            ivVoiceMsg.setImageResource(R.drawable.icon_keyboard);
            btnSendMsg.setEnabled(false);
            btnSendMsg.setVisibility(View.GONE);
            return;
        }
        // The reverse switch back to text mode; if neither control is shown, nothing changes.
        if (btnSendVoice.isShown()) {
            IS_VOICE_MSG = false;
            btnSendVoice.setVisibility(View.GONE);
            etChatContent.setVisibility(View.VISIBLE);
            ivVoiceMsg.setImageResource(R.drawable.icon_yuyin);
            btnSendMsg.setEnabled(true);
            btnSendMsg.setVisibility(View.VISIBLE);
        }

    }

    private void sendMsg() {
        // Stops before building anything when the user id is missing.
        if (TextUtils.isEmpty(currentUserID)) {
            ToastUtil.showToast("用户信息异常，无法发送私信");
            return;
        }
        // Fixed source tag passed to sendChat with every message.
        final String msgFrom = "LDB";
        String chatContent;
        final String msgTitle;
        final String msgFilePath;
        final String msgType;
        String tmpvoiceMsgLength = "";

        // 获取系统的时间字符串
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One timestamp string serves as the title suffix, the start of the message id, the time
        // sent to the server and the local echo's CHAT_INFO_TIME, so all four agree.
        final String currentTime = df.format(new Date());
        //FROM_MSG_ID
        final String fromMsgID = currentTime + "87654321";

        msgTitle = "消息标题" + currentTime;

        // Voice mode sends an empty text body and relies on fileUrl and voiceMsgLenth being set by
        // the upload path; text mode trims the input and stops with a toast when nothing is left.
        if (IS_VOICE_MSG) {//如果是语音消息
            chatContent = "";
            msgFilePath = fileUrl;
            msgType = "01";//语音类型为01
            tmpvoiceMsgLength = voiceMsgLenth;
            //将语音播放长度转为字符串方便后面设置消息
        } else {//如果是文本消息
            msgFilePath = "";
            chatContent = etChatContent.getText().toString().trim();
            if (TextUtils.isEmpty(chatContent)) {
                ToastUtil.showToast("发送内容不能为空～～");
                return;
            }
            msgType = "00";//文本类型是00
        }

        // msgParam is a JSON object holding the sender's id and name plus fixed fields; the two
        // empty values are sent as empty strings.
        String currentUserName = UserInfoUtil.getInstance().getLoginResp()
                .getUser_name();
        Map<String, String> mapMsg = new HashMap<>();
        mapMsg.put("action_page", "");
        mapMsg.put("app_key", "");
        mapMsg.put("msg_type", "MSG_CHAT");
        mapMsg.put("chat_id", currentUserID);
        mapMsg.put("chat_name", UIHelper.getResult(currentUserName));
        String msgParam = new JSONObject(mapMsg).toString();

        // The soft keyboard is hidden before the request starts.
        KeyBoardUtil.hideSoftKeyboard(getActivity());
        // tmpvoiceMsgLength is assigned twice, so it is not effectively final; the anonymous
        // callback below needs this final copy.
        final String finalTmpvoiceMsgLength = tmpvoiceMsgLength;
        HttpApi.sendChat(currentUserID, msgTitle, "M501", msgFrom, chatContent,
                chatUserID, fromMsgID, currentTime, msgType, msgFilePath,
                msgParam, tmpvoiceMsgLength, new HttpCallBack() {

                    @Override
                    public void onPreStart() {
                        super.onPreStart();
                        // The send button stays disabled until onSuccess or onFailure re-enables
                        // it, which blocks a second tap while the request is running.
                        btnSendMsg.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // Both send controls are re-enabled on any response, before the body is
                        // checked.
                        btnSendMsg.setEnabled(true);
                        btnSendVoice.setEnabled(true);
                        if (!TextUtils.isEmpty(t)) {
                            ChatSendResp resp = new Gson().fromJson(t,
                                    ChatSendResp.class);
                            // Only a parsed response whose code equals "0000" echoes the message;
                            // any other code leaves the list and input unchanged, with no toast.
                            if (resp != null
                                    && "0000".equals(resp
                                    .getCode())) {
                                // Builds a JSON-shaped string with the same fields that
                                // chatInfoContent holds below, so the echoed row carries both the
                                // raw content string and the parsed object that convert reads.
                                String content = "{\"title\":\""
                                        + msgTitle
                                        + "\",\"content\":\""
                                        + chatContent
                                        + "\",\"msg_kind\":\""
                                        + msgType
                                        + "\",\"msg_file_path\":\""
                                        + msgFilePath
                                        + "\",\"expand_data\":\""
                                        + finalTmpvoiceMsgLength
                                        + "\",\"msg_type\":\"NONE\"}";
                                ChatResp.ChatInfoContent chatInfoContent = new ChatResp.ChatInfoContent();
                                chatInfoContent.setContent(chatContent);
                                chatInfoContent.setExpand_data(finalTmpvoiceMsgLength);
                                chatInfoContent.setMsg_file_path(msgFilePath);
                                chatInfoContent.setMsg_kind(msgType);
                                chatInfoContent.setTitle(msgTitle);
                                chatInfoContent.setMsg_type("NONE");
                                ChatResp.MsgList msgList = new ChatResp.MsgList();
                                msgList.setCHAT_INFO_CONTENT(content);
                                msgList.setCHAT_INFO_TIME(currentTime);
                                // Setting the source to currentUserID makes convert draw this row
                                // in the 'me' containers.
                                msgList.setCHAT_INFO_SOURCE(currentUserID);
                                msgList.setChatInfoContent(chatInfoContent);
                                // The echo is appended at the end and the list scrolls to it
                                // without reloading history; the input is then cleared for the
                                // next message.
                                adapter.addOne(msgList);
                                lvChatContent.setSelection(adapter.getCount() - 1);
                                etChatContent.setText("");
                            }
                        } else {
                            ToastUtil.showToast("消息发送失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // On a transport failure the message is not echoed, and both buttons are
                        // re-enabled so the user can try again.
                        UIHelper.showError(strMsg, "消息发送失败");
                        btnSendMsg.setEnabled(true);
                        btnSendVoice.setEnabled(true);
                    }
                });
    }

    private void initListener() {
        // Registers this delegate as the click listener for the send, voice-toggle and quick-reply
        // controls that onClick handles.
        setOnClickListener(this, R.id.btn_send_msg, R.id.iv_voice_msg,
                R.id.iv_add_tip);

        pullView.setEnablePullLoadMoreDataStatus(true);
        // A header pull clears the list and reloads from page 1 through refresh; while a request
        // is in flight it only ends the pull animation, so this listener never starts a second
        // overlapping request.
        pullView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                if (isLoading) {
                    pullView.onHeaderRefreshComplete();
                } else {
                    refresh();
                }
            }
        });
        // A footer pull loads more history; getChatList works out the page from how many items are
        // already loaded.
        pullView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                if (isLoading) {
                    pullView.onFooterRefreshComplete();
                } else {
                    // pageReq is overwritten in getChatList from getReqNum, so this increment does
                    // not reach the request. The page sent comes from the current item count.
                    pageReq++;
                    getChatList();
                }
            }
        });

        // Finished recordings go to AudioRecordButtonCallBack, which starts the upload-then-send
        // chain.
        btnSendVoice.setAudioFinishRecorderListener(new AudioRecordButtonCallBack());
    }

    /**
     * 语音录制完成后的回调
     *
     */
    private class AudioRecordButtonCallBack implements
            AudioRecordButton.AudioFinishRecorderListener {
        @Override
        public void onFinished(float seconds, String filePath) {
            // Voice mode and the rounded length are set before uploading, because sendMsg reads
            // both once the upload returns; a 7.4 s recording is sent with length "7".
            Recorder recorder = new Recorder(seconds, filePath);
            IS_VOICE_MSG = true;
            voiceMsgLenth = Math.round(seconds) + "";
            // 获取录音文件的路径并上传
            String voiceFilePath = recorder.getFilePathString();
            // The file is wrapped in a one-element list, the form uploadFile takes.
            File file = FileUtil.createFileByLocalPath(voiceFilePath);
            List<File> list = new ArrayList<>();
            list.add(file);
            upLoadVoiceMsg(list);

        }
    }

    private void upLoadVoiceMsg(List<File> list) {
        // Without a ticket nothing is uploaded and only a toast is shown.
        String ticket = UserInfoUtil.getInstance().getTicket();
        if (TextUtils.isEmpty(ticket)) {
            ToastUtil.showToast("用户信息异常，消息发送失败");
        } else {
            HttpApi.uploadFile(getActivity(), ticket, "2", list,
                    new HttpCallBack() {

                        @Override
                        public void onPreStart() {
                            super.onPreStart();
                            // The record button is disabled from the start of the upload; each
                            // failure branch re-enables it, and on success it is re-enabled by
                            // sendMsg's callbacks.
                            btnSendVoice.setEnabled(false);
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            BaseResp baseResp = BaseResp.analyzeResp(t, "语音上传");
                            // An empty or unparsable response re-enables btnSendVoice and
                            // reports the failure.
                            if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                                try {
                                    JSONArray jsonArray = new JSONArray(
                                            baseResp.getData());
                                    // get(0) throws JSONException on an empty array, and the catch
                                    // below turns that into the failure toast and re-enables the
                                    // button.
                                    JSONObject jsonObj = (JSONObject) jsonArray.get(0);
                                    String fileUrlPath = jsonObj
                                            .getString("file_url");

                                    if (TextUtils.isEmpty(fileUrlPath)) {
                                        ToastUtil.showToast("文件路径错误，语音发送失败");
                                        btnSendVoice.setEnabled(true);
                                        return;
                                    }
                                    // fileUrl must be set before sendMsg runs, because sendMsg
                                    // reads it as the message file path.
                                    fileUrl = fileUrlPath;
                                    sendMsg();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast("语音发送失败");
                                    btnSendVoice.setEnabled(true);
                                }
                            } else {
                                ToastUtil.showToast("语音发送失败");
                                btnSendVoice.setEnabled(true);
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            UIHelper.showError(strMsg, "文件路径错误，语音发送失败");
                            btnSendVoice.setEnabled(true);
                        }
                    });
        }
    }

    // 刷新操作

    private void refresh() {
        // Clears the list, re-enables load-more and resets the page; getChatList then sees an
        // empty adapter and requests page 1, and the notify call redraws the empty list while the
        // request is pending.
        if (!isLoading) {
            adapter.fresh(new ArrayList<ChatResp.MsgList>(0));
            pullView.setEnablePullLoadMoreDataStatus(true);
            pageReq = 1;
            getChatList();
            adapter.notifyDataSetChanged();
        }
    }

    private void getChatList() {
        // A missing ticket or peer id closes the screen instead of sending a request.
        String ticket = UserInfoUtil.getInstance().getTicket();
        if (TextUtils.isEmpty(ticket)) {
            ToastUtil.showToast(R.string.login_info_error);
            getActivity().finish();
        } else if (TextUtils.isEmpty(chatUserID)) {
            ToastUtil.showToast("用户信息异常，无法私信");
            getActivity().finish();
        } else {
            // isLoading is set before the request and cleared in both callbacks; the pull
            // listeners check it.
            pageReq = getReqNum();
            isLoading = true;
            // The page number and page size are sent as strings.
            HttpApi.chatQry(getActivity(), ticket, chatUserID, pageReq + "",
                    PAGE_NUM + "", new HttpCallBack() {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            BaseResp baseResp = BaseResp.analyzeResp(t, "私信查询");
                            if (baseResp != null && !TextUtils.isEmpty(baseResp.getData())) {
                                ChatResp resp = BaseResp.analyzeData(
                                        baseResp.getData(), ChatResp.class);
                                // Header details are refreshed from every successful page, not
                                // only the first.
                                initChatterInfo(resp);
                                List<ChatResp.MsgList> msgList = resp
                                        .getMsg_list();
                                // A missing list is treated as empty, so handleList still runs and
                                // the pull completes.
                                if (msgList == null) {
                                    msgList = new ArrayList<>();
                                }
                                handleList(msgList);
                            } else {
                                ToastUtil.showToast("消息查询失败");
                                if (pageReq > 1) {
                                    pageReq--;
                                }
                            }
                            // Both pull indicators are completed, whichever pull started the
                            // request.
                            pullView.onHeaderRefreshComplete();
                            pullView.onFooterRefreshComplete();
                            isLoading = false;
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            UIHelper.showError(strMsg, "历史消息查询失败");
                            if (pageReq > 1) {
                                pageReq--;
                            }
                            pullView.onHeaderRefreshComplete();
                            pullView.onFooterRefreshComplete();
                            isLoading = false;
                        }
                    });
        }
    }

    public void initChatterInfo(ChatResp resp) {

        // Reads the dynamic text and three auth states from the response; an empty dynamic shows a
        // placeholder text.
        String dynamic = resp.getDynamic();
        String exportAuthState = resp.getExport_aut_state();
        String chatnerAuthState = resp.getUser_aut_state();
        String enterpriseAuthState = resp.getEnterprise_aut_state();
        //独白初始化
        tvDynamicState.setText(TextUtils.isEmpty(dynamic) ? "暂无动态" : dynamic);
        //聊天者名字初始化
        tvChatnerName.setText(chatUserName);
        //聊天者头像初始化
        String portraitUrl = Constants.BASE_DOWN_URL + "/plist_dir/userImg/" + chatUserID + ".png";
        // The portrait URL is built from the peer id under the download base URL; the default head
        // image is shown while loading and on error.
        new KJBitmap.Builder().view(ivChatnerPortrait).imageUrl(portraitUrl)
                .loadBitmapRes(R.drawable.default_head).errorBitmapRes(R.drawable.default_head)
                .display(kjBitmap);

        //标签初始化
        if (!TextUtils.isEmpty(chatnerAuthState)
                && STATE_AUTH_PASSED.equals(chatnerAuthState)) {
            // The three checks run in order personal, enterprise, expert, and each overwrites the
            // image, so when several pass the last one that passes is shown; none of them hides
            // the badge when no state passes.
            ivAuthState.setVisibility(View.VISIBLE);
            ivAuthState.setImageResource(R.drawable.auth_personal);
        }
        if (!TextUtils.isEmpty(enterpriseAuthState)
                && STATE_AUTH_PASSED.equals(enterpriseAuthState)) {
            ivAuthState.setVisibility(View.VISIBLE);
            ivAuthState.setImageResource(R.drawable.icon_qiyerenzheng);
        }
        if (!TextUtils.isEmpty(exportAuthState)
                && STATE_AUTH_PASSED.equals(exportAuthState)) {
            ivAuthState.setVisibility(View.VISIBLE);
            ivAuthState.setImageResource(R.drawable.auth_expert);
        }
    }

    /**
     * Holds the message objects behind the history list; rows are drawn in convert, older pages
     * are prepended by addList, and sent messages are appended by addOne.
     */
    private class ChatListAdapter extends KJAdapter<ChatResp.MsgList> {
        private int mMaxItemWith;
        private int mMinItemWith;

        public ChatListAdapter(AbsListView view) {
            super(view, new ArrayList<ChatResp.MsgList>(), R.layout.item_chat);
            // Because the adapter binds itself to the view here, creating it is enough to show it.
            view.setAdapter(this);
            WindowManager wManager = (WindowManager) getActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wManager.getDefaultDisplay().getMetrics(outMetrics);
            // Voice bubble widths are derived from screen width: on a 1080 px wide screen the
            // maximum term is 756 px and the minimum 162 px.
            mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
            mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);

        }

        public void addList(List<ChatResp.MsgList> list) {
            if (list == null) {
                list = new ArrayList<>();
            }
            // Sorts the page by MsgList's natural order, then inserts from last to first at index
            // 0, so [a, b, c] ends up as a, b, c ahead of the existing items.
            Collections.sort(list);

            for (int i = list.size() - 1; i >= 0; i--) {
                ((List<ChatResp.MsgList>) mDatas).add(0, list.get(i));
            }
            notifyDataSetChanged();
        }

        public void fresh(List<ChatResp.MsgList> list) {
            List<ChatResp.MsgList> newList = list;
            if (newList == null) {
                newList = new ArrayList<>();
            }
            // Replaces all items; refresh passes an empty list to clear the screen.
            mDatas.clear();
            mDatas.addAll(newList);
            notifyDataSetChanged();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(AdapterHolder helper, final ChatResp.MsgList item, boolean isScrolling, int position) {
            super.convert(helper, item, isScrolling, position);

            //如果两个语音动画还在播放。先停下来

            if (viewAnim1 != null) {
                // Each row bind resets both tracked animation views to their idle images before
                // this row is drawn.
                viewAnim1.setBackgroundResource(R.drawable.v_anim3);
            }

            if (viewAnim2 != null) {
                viewAnim2.setBackgroundResource(R.drawable.v_anim3_right);
            }

            TextView tvChatTime = helper.getView(R.id.tv_time);

            View flOther = helper.getView(R.id.fl_chat_other);
            RelativeLayout rlOtherText = helper.getView(R.id.rl_chat_other);
            TextView tvOtherText = helper.getView(R.id.tv_chat_other);
            RelativeLayout rlOtherVoice = helper
                    .getView(R.id.rl_chat_other_voice);
            View flOtherVoice = helper.getView(R.id.fl_chat_other_voice);
            final View viewOtherVoice = helper
                    .getView(R.id.id_recorder_anim_other);
            TextView tvDurationOther = helper.getView(R.id.tv_dutarion_other);

            View flMe = helper.getView(R.id.fl_chat_me);
            RelativeLayout rlMeText = helper.getView(R.id.rl_chat_me);
            ImageView ivMeHeadText = helper.getView(R.id.iv_me_head);
            TextView tvMeText = helper.getView(R.id.tv_chat_me);

            RelativeLayout rlMeVoice = helper.getView(R.id.rl_chat_me_voice);
            ImageView ivMeHeadVoice = helper.getView(R.id.iv_me_head_voice);
            View flMeVoice = helper.getView(R.id.fl_chat_me_voice);
            final View viewMeVoice = helper.getView(R.id.id_recorder_anim_me);
            TextView tvDurationMe = helper.getView(R.id.tv_duration_me);

            // All six containers are hidden first because row views are reused; only the ones
            // matching this item's sender and kind are shown again.
            flMe.setVisibility(View.GONE);
            rlMeText.setVisibility(View.GONE);
            rlMeVoice.setVisibility(View.GONE);

            flOther.setVisibility(View.GONE);
            rlOtherText.setVisibility(View.GONE);
            rlOtherVoice.setVisibility(View.GONE);

            // An empty formatted time hides the label with INVISIBLE, so the row keeps the label's
            // space.
            String chatTime = DateUtil.countTime(item.getCHAT_INFO_TIME());
            if (!TextUtils.isEmpty(chatTime)) {
                tvChatTime.setText(chatTime);
            } else {
                tvChatTime.setVisibility(View.INVISIBLE);
            }

            final ChatResp.ChatInfoContent chatInfoContent = item
                    .getChatInfoContent();
            // A message without parsed content, or without a kind, closes the whole screen instead
            // of skipping the row.
            if (chatInfoContent == null) {
                ToastUtil.showToast("数据异常，无法私信");
                ChatDelegate.this.getActivity().finish();
                return;
            }

            String msgKind = chatInfoContent.getMsg_kind();
            if (TextUtils.isEmpty(msgKind)) {
                ToastUtil.showToast("消息类型为空，无法私信");
                ChatDelegate.this.getActivity().finish();
                return;
            }

            // The message sender, compared with currentUserID to pick the left or right layout.
            String senderId = item.getCHAT_INFO_SOURCE();
            // With no sender, every container stays hidden and the row shows only the time label.
            if (TextUtils.isEmpty(senderId)) {
                return;
            }

            String portraitUrl = Constants.BASE_DOWN_URL + "/plist_dir"
                    + "/userImg/" + senderId + ".png";
            // 1、区分是我发的还是别人发的

            //语音时长
            final String msgLength = chatInfoContent.getExpand_data();

            // Only messages from the logged-in user get an avatar in this layout; the 'other'
            // branch sets none.
            if (senderId.equals(currentUserID)) {
                //如果是我
                flMe.setVisibility(View.VISIBLE);

                //是文本消息
                if ("00".equals(msgKind)) {
                    rlMeText.setVisibility(View.VISIBLE);
                    tvMeText.setText(chatInfoContent.getContent());
                    // While the list scrolls, only a cached avatar or the default image is shown,
                    // so no network load starts; otherwise the full loader fetches it.
                    if (isScrolling) {
                        kjBitmap.displayCacheOrDefult(ivMeHeadText, portraitUrl, R.drawable.default_head);
                    } else {
                        new KJBitmap.Builder().view(ivMeHeadText).imageUrl(portraitUrl).loadBitmapRes(R.drawable.default_head)
                                .errorBitmapRes(R.drawable.default_head).display(kjBitmap);
                    }
                } else if ("01".equals(msgKind)) {//语音消息

                    rlMeVoice.setVisibility(View.VISIBLE);
                    // The literal string "null" is treated the same as a missing length.
                    if (!TextUtils.isEmpty(msgLength) && !("null".equals(msgLength))) {
                        tvDurationMe.setText(msgLength + "\"");
                    }

                    if (isScrolling) {
                        kjBitmap.displayCacheOrDefult(ivMeHeadVoice, portraitUrl,
                                R.drawable.default_head);
                    } else {
                        new KJBitmap.Builder().view(ivMeHeadVoice)
                                .imageUrl(portraitUrl)
                                .loadBitmapRes(R.drawable.default_head)
                                .errorBitmapRes(R.drawable.default_head)
                                .display(kjBitmap);
                    }

                    // 按语音时长计算气泡宽度
                    if (!TextUtils.isEmpty(msgLength)
                            && !("null".equals(msgLength))) {
                        float msgLengthFloat = Float.parseFloat(msgLength);
                        ViewGroup.LayoutParams lParams = flMeVoice
                                .getLayoutParams();
                        // Width grows linearly so it reaches min plus max at 60 seconds: on a 1080
                        // px screen a 10 s message gets 162 + 756 / 60 * 10 = 288 px; any result
                        // below 70 dp is raised to 70 dp.
                        int boxWidth = (int) (mMinItemWith + (mMaxItemWith / 60f) * msgLengthFloat);
                        if (boxWidth < DensityUtils.dip2px(getActivity(), 70f)) {
                            boxWidth = DensityUtils.dip2px(getActivity(), 70f);
                        }
                        lParams.width = boxWidth;
                        flMeVoice.setLayoutParams(lParams);
                    }
                    // Records this row's icon as the tracked 'me' animation view and resets it to
                    // the idle image when the tracked view changes.
                    if (viewAnim1 == null || !viewAnim1.equals(viewMeVoice)) {
                        viewMeVoice.setBackgroundResource(R.drawable.v_anim3);
                        viewAnim1 = viewMeVoice;
                    }
                    // Each tap plays this row's file and animates this row's own icon.
                    flMeVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 播放动画
                            playVoiceMsgOfMe(viewMeVoice, chatInfoContent);
                        }
                    });
                }
            } else {
                // 别人发的消息
                flOther.setVisibility(View.VISIBLE);
                if ("00".equals(msgKind)) {//文本消息
                    rlOtherText.setVisibility(View.VISIBLE);
                    tvOtherText.setText(chatInfoContent.getContent());
                } else if ("01".equals(msgKind)) {//语音消息
                    rlOtherVoice.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(msgLength)
                            && !("null".equals(msgLength))) {
                        // Integer strings are shown as they are; others are rounded, so "12.5"
                        // shows as 13".
                        if (isInteger(msgLength)) {
                            tvDurationOther.setText(msgLength + "\"");
                        } else {
                            float lengthFloat = Float.valueOf(msgLength);
                            String length = Math.round(lengthFloat) + "\"";
                            tvDurationOther.setText(length);
                        }

                        float msgLengthFloat = Float.parseFloat(msgLength);
                        ViewGroup.LayoutParams lParams = flOtherVoice
                                .getLayoutParams();
                        // Same width rule as the 'me' bubble: minimum width plus one sixtieth of
                        // the maximum per second, never below 70 dp.
                        int boxWidth = (int) (mMinItemWith + (mMaxItemWith / 60f) * msgLengthFloat);
                        if (boxWidth < DensityUtils.dip2px(getActivity(), 70f)) {
                            boxWidth = DensityUtils.dip2px(getActivity(), 70f);
                        }
                        lParams.width = boxWidth;
                        flOtherVoice.setLayoutParams(lParams);
                    }

                    // Records this row's icon as the tracked 'other' animation view, reset to its
                    // idle image when it changes.
                    if (viewAnim2 == null
                            || !viewAnim2.equals(viewOtherVoice)) {
                        viewOtherVoice
                                .setBackgroundResource(R.drawable.v_anim3_right);
                        viewAnim2 = viewOtherVoice;
                    }
                    flOtherVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 播放动画
                            payVoiceMsgOfOther(viewOtherVoice, chatInfoContent);
                        }
                    });
                }
            }
        }

        /**
         * Appends at the end, where the newest message belongs, unlike addList, which prepends
         * older history.
         */
        public void addOne(ChatResp.MsgList chatResp) {
            mDatas.add(chatResp);
            notifyDataSetChanged();
        }
    }

    /**
     * Turns the loaded count into the next page number: 100 items give page 3 with mRepeatIndex
     * -1; 120 items are 2 full pages plus 20, so page 3 is requested and mRepeatIndex becomes 3 *
     * 50 - 1 = 149.
     */
    private int getReqNum() {
        int reqNum;
        // Reset on every call, so a load counts as non-overlapping unless the count ends in a
        // partial page.
        mRepeatIndex = -1;
        if (adapter.isEmpty()) {
            reqNum = 1;
        } else {
            int page = adapter.getCount() / PAGE_NUM;
            int more = adapter.getCount() % PAGE_NUM;
            if (more > 0) {
                mRepeatIndex = (page + 1) * PAGE_NUM - 1;
            }
            reqNum = page + 1;
        }
        return reqNum;
    }

    private void handleList(List<ChatResp.MsgList> chatInfoList) {
        // An index of -1 means the count was a whole number of pages, so the whole page is
        // prepended; selecting position size keeps the item that was first before at the top of
        // the view.
        if (mRepeatIndex == -1) {//刷新获得数据的时候
            adapter.addList(chatInfoList);
            lvChatContent.setSelection(chatInfoList.size());
        } else//加载更多的时候
        {
            // pageShortfall is how many fewer than a full page were received. Only the first
            // newItemCount received items are kept. When newItemCount is 0 or negative, nothing is
            // added, so the guess about overlap with the partly loaded page decides how many are
            // new.
            int pageShortfall = PAGE_NUM - chatInfoList.size();
            // With 120 items loaded, mRepeatIndex 149 and 30 items received, this is 120 - 1 - 149
            // - 20 = -50, so the loop does not run and addList gets an empty list.
            int newItemCount = adapter.getCount() - 1 - mRepeatIndex - pageShortfall;
            List<ChatResp.MsgList> list = new ArrayList<>();
            for (int i = 0; i < newItemCount; i++) {
                list.add(chatInfoList.get(i));
            }
            adapter.addList(list);
            // The selection moves past the prepended items, so the view stays on the item that was
            // first before.
            lvChatContent.setSelection(list.size());
        }
    }

    //  播放我的语音动画
    private void playVoiceMsgOfMe(final View view,
                                  final ChatResp.ChatInfoContent chatInfoContent) {
        // 点击完然后停
        // 如果正在播放就停下
        if (MediaManager.isPlaying()) {
            // A running playback is released first, so only one sound plays at a time.
            MediaManager.release();
            if (viewAnim1 != null) {
                viewAnim1.setBackgroundResource(R.drawable.v_anim3);
            }
        }
        // The previous 'me' animation view goes back to its idle image before this row's view
        // takes its place.
        if (viewAnim1 != null) {
            viewAnim1.setBackgroundResource(R.drawable.v_anim3);
            viewAnim1 = null;
        }
        // 开始播放并修改图片
        viewAnim1 = view;
        // play_left must be an animation drawable, since the background is cast to
        // AnimationDrawable and started.
        viewAnim1.setBackgroundResource(R.drawable.play_left);
        final AnimationDrawable drawable = (AnimationDrawable) viewAnim1
                .getBackground();
        // The sound URL is the download base plus the message's file path; on completion the idle
        // image is restored and the tracked view cleared.
        drawable.start();
        // 播放音乐
        MediaManager.playSound(Constants.BASE_DOWN_URL
                        + chatInfoContent.getMsg_file_path(),
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (viewAnim1 != null)
                            viewAnim1.setBackgroundResource(R.drawable.v_anim3);
                        viewAnim1 = null;

                    }
                });

    }

    // 播放别人语音动画
    private void payVoiceMsgOfOther(View viewOtherVoice,
                                    final ChatResp.ChatInfoContent chatInfoContent) {
        // 如果正在播放就停下
        if (MediaManager.isPlaying()) {
            // Same stop-first rule as the 'me' side: any current playback is released before a new
            // one starts.
            MediaManager.release();
            if (viewAnim2 != null) {
                viewAnim2.setBackgroundResource(R.drawable.v_anim3_right);
            }
        }

        // The previous 'other' animation view goes back to its idle image before this view takes
        // its place.
        if (viewAnim2 != null) {
            viewAnim2.setBackgroundResource(R.drawable.v_anim3_right);
            viewAnim2 = null;
        }

        viewAnim2 = viewOtherVoice;
        // play_right must also be an animation drawable, because of the AnimationDrawable cast on
        // the next line.
        viewAnim2.setBackgroundResource(R.drawable.play_right);
        AnimationDrawable drawable = (AnimationDrawable) viewAnim2
                .getBackground();
        drawable.start();

        // Builds the URL the same way as the 'me' side; completion restores the idle right-hand
        // image and clears viewAnim2.
        MediaManager.playSound(Constants.BASE_DOWN_URL
                        + chatInfoContent.getMsg_file_path(),
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (viewAnim2 != null)
                            viewAnim2
                                    .setBackgroundResource(R.drawable.v_anim3_right);
                        viewAnim2 = null;
                    }
                });
    }

    //校验字符串是否为整数
    public boolean isInteger(String str) {
        // The pattern allows an optional sign followed by any run of digits, so "12" and "-3"
        // match but "12.5" does not; the empty string and a lone sign also match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }
}
