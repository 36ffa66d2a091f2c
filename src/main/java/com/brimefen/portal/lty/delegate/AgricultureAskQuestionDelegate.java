/*
 * Runs a form screen for posting a new agricultural question or editing an existing one. Intent
 * extras decide the mode: in edit mode a detail query fills the title, content, pictures and crop
 * selection, and in new mode a location is required from the extras or a cached map. Publishing
 * checks and compresses pictures on a worker thread, then back on the UI thread it either submits
 * directly or uploads the pictures first and passes their comma-joined URLs to the create or edit
 * request. A long press on the ask panel starts a separate voice flow that records audio, uploads
 * the file, resolves a target item from configuration and sends it as a chat message. The requests
 * share the progress dialog mDialog, which is shown as each request starts and closed through
 * dismissDialog.
 */
package com.brimefen.portal.lty.delegate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.api.HttpApi;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.base.BaseHttpCallBack;
import com.brimefen.portal.lty.config.ConfigHelper;
import com.brimefen.portal.lty.edit.EditHelper;
import com.brimefen.portal.lty.iflytek.IFlyTekHelper;
import com.brimefen.portal.lty.iflytek.JsonParser;
import com.brimefen.portal.lty.manager.AudioManager;
import com.brimefen.portal.lty.manager.DialogManager;
import com.brimefen.portal.lty.resp.BaseResp;
import com.brimefen.portal.lty.resp.ChatSendResp;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.resp.FileUploadResp;
import com.brimefen.portal.lty.resp.MyPublish_AgricuturalResp;
import com.brimefen.portal.lty.resp.QuestionDetailResp;
import com.brimefen.portal.lty.ui.UIHelper;
import com.brimefen.portal.lty.ui.activity.AgricultureAskQuestionActivity;
import com.brimefen.portal.lty.ui.activity.PublishSucceedActivity;
import com.brimefen.portal.lty.ui.activity.RecordSuccessActivity;
import com.brimefen.portal.lty.ui.dialog.SelectSpecFragment;
import com.brimefen.portal.lty.util.DialogUtil;
import com.brimefen.portal.lty.util.EditTextUtil;
import com.brimefen.portal.lty.util.HandlerUtil;
import com.brimefen.portal.lty.util.ImgCompressUtil;
import com.brimefen.portal.lty.util.KeyBoardUtil;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.brimefen.portal.lty.util.ValidUtil;
import com.brimefen.portal.lty.view.PublishPicsView;
import com.brimefen.portal.lty.widget.AudioRecordButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Screen logic attached to the layout from getContentLayoutId; initWidget is the entry point that
 * looks up views and wires every listener, so the fields it assigns (mDialog, mTicket,
 * mDialogManager, mAudioManager) are in place before any click or touch handler runs.
 */
public class AgricultureAskQuestionDelegate extends BaseDelegate implements View.OnClickListener {

    /**
     * Panel whose touch and long-click events drive voice recording; its width and height also
     * bound the cancel zone checked in wantToCancel.
     */
    private LinearLayout mLlAsk;//提问框
    private AudioRecordButton mRecordButton;//录制语音的按钮

    /**
     * Pixels a finger may drift above or below the ask panel before a recording switches to the
     * cancel state; with a panel 200 high, y from -50 to 250 still counts as inside.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
    //键盘
    private EditText mEtTitle;
    private ImageView mIvTitleRecord;
    private EditText mEtContent;
    private ImageView mIvContentRecord;
    /**
     * Question type values sent with a commit or edit, and compared with the detail's
     * question_type to decide which selection item to rebuild in edit mode.
     */
    public static final String CROPS_CLASS = "CROPS_CLASS";
    public static final String CROPS_BREED = "CROPS_BREED";

    /**
     * Either item or both may be null; edit mode rebuilds only one of them from the detail, chosen
     * by question_type, and the selection dialog's onSelect replaces both together.
     */
    private ConfigResp.CodeItem mCategoryItem;// code本地未选中前为空
    private ConfigResp.CodeItem mSpecItem;// code本地未选中前为空

    private HashMap<String, ConfigResp.SpecList> mSelectSpecListMap;
    private String currentUserID;
    private PublishPicsView mPpv;
    private Button mBtnPublish;
    private LinearLayout mLlPinZhong;
    private TextView mEtPinZhong;
    private TextView mTvKeyPinZhong;
    private TextView mTvKeyTitle;
    /**
     * Location sent with every commit and edit request, taken from the edited question, the intent
     * extras or the cached real-time location map.
     */
    private String mLongitude;
    private String mLatitude;
    private String mAddress;
    /**
     * Non-null only in edit mode; the non-empty mQuestionId taken from it is what sends publishing
     * down the edit path instead of the create path.
     */
    private MyPublish_AgricuturalResp.AgricuturalData mAgricuturalData;
    private String mQuestionId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_agriculture_ask_question;
    }


    /**
     * mDialog and mTicket are assigned before initData because, in edit mode, initData immediately
     * issues the detail request, which shows mDialog and sends mTicket; initParam also runs before
     * initListener so the audio managers exist before the first touch.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        mIvTitle.setVisibility(View.INVISIBLE);
        mTvTitle.setText("农技提问");
        mTvRight.setVisibility(View.INVISIBLE);


        mLlPinZhong = get(R.id.ll_agricultureAskQuestion_pinZhong);
        mEtPinZhong = get(R.id.et_argiculture_ask_question_pinzhong);
        mEtTitle = get(R.id.et_agricultureAskQuestion_title);
        mIvTitleRecord = get(R.id.iv_agricultureAskQuestion_titleRecord);
        mEtContent = get(R.id.et_agricultureAskQuestion_content);
        mIvContentRecord = get(R.id.iv_agricultureAskQuestion_contentRecord);
        mBtnPublish = get(R.id.btn_agricultureAskQuestion_publish);

        mLlAsk = get(R.id.ll_agricultureAskQuestion_tiWen);
        mPpv = get(R.id.ppv);

        mRecordButton = get(R.id.btn_agricultureAskQuestion_record);
        //两个 * 必填标识
        mTvKeyPinZhong = get(R.id.tv_argiculture_ask_question_pinzhong);
        mTvKeyTitle = get(R.id.tv_argiculture_ask_question_title);
        // The string resources are parsed as HTML, so any markup in them (such as a coloured
        // required mark) is styled rather than shown as raw text.
        mTvKeyPinZhong.setText(Html.fromHtml(getActivity().getString(R.string.pinzhong_required)));
        mTvKeyTitle.setText(Html.fromHtml(getActivity().getString(R.string.title_required)));

        mDialog = DialogUtil.newProgressDialog(getActivity(), "提交中...", isDialogCanceled);
        mTicket = UserInfoUtil.getInstance().getTicket();

        // Edit mode sets modify to false in initData; once the pictures from the question detail
        // finish loading through loadImgs, this callback switches it back to true.
        mPpv.setOnImgLoadedListener(new PublishPicsView.OnImgLoadedListener() {
            @Override
            public void loadSucces() {
                mPpv.setModify(true);
            }
        });
        initParam();
        initData();
        // Routes these five views to onClick; the ask panel's id has no case there and falls
        // through to default, because recording is handled by the touch and long-click listeners
        // set in initListener.
        setOnClickListener(this, R.id.ll_agricultureAskQuestion_pinZhong, R.id.iv_agricultureAskQuestion_titleRecord, R.id.iv_agricultureAskQuestion_contentRecord, R.id.btn_agricultureAskQuestion_publish, R.id.ll_agricultureAskQuestion_tiWen);
        initListener();

        //输入检查
        EditHelper.handleEditText(mEtTitle, ValidUtil.EditType.标题);
        EditHelper.handleEditText(mEtContent, ValidUtil.EditType.提问内容);
    }


    /**
     * Chooses between edit and create mode from the FROM_MYPUBLISH_AGR extra and fills the
     * location fields; in create mode it may finish the activity when no usable location can be
     * found.
     */
    private void initData() {
        Intent intent = getActivity().getIntent();
        mAgricuturalData = (MyPublish_AgricuturalResp.AgricuturalData) intent.getSerializableExtra("FROM_MYPUBLISH_AGR");

        //根据关键信息判断是编辑还是提交
        if (mAgricuturalData != null) {// 说明是编辑

            // An edit reuses the question's stored location, so editing does not move the question
            // to the device's current position.
            mQuestionId = mAgricuturalData.getQuestion_id();
            mLongitude = mAgricuturalData.getLongitude();
            mLatitude = mAgricuturalData.getLatitude();
            mAddress = mAgricuturalData.getQuestion_adress();

            // The detail request is asynchronous: the form is filled later in its onSuccess, and
            // modify is set to false right away, before any picture loads.
            getQuestionDetail(mQuestionId);
            mPpv.setModify(false);
        } else {//发布新问题---地理位置信息提取
            mLongitude = intent.getStringExtra("longitude");
            mLatitude = intent.getStringExtra("latitude");
            mAddress = intent.getStringExtra("address");
            //如果跳转前没有携带地理位置信息，则从缓存中读一次
            if (mLongitude == null || mLatitude == null || mAddress == null) {
                HashMap<String, String> locationMap = UserInfoUtil.getInstance().getUserRealTimeLocationMap();
                // Without a complete location the screen closes, since both the commit and the
                // edit requests send these three values.
                if (locationMap == null) {
                    ToastUtil.showToast("你的当前定位信息有误，请检查网络...");
                    getActivity().finish();
                    return;
                }
                mLongitude = locationMap.get("longitude");
                mLatitude = locationMap.get("latitude");
                mAddress = locationMap.get("address");
                if (mLongitude == null || mLatitude == null || mAddress == null) {
                    ToastUtil.showToast("你的当前定位信息有误，请检查网络...");
                    getActivity().finish();
                    return;
                }
            }
            mPpv.setModify(true);
        }
    }

    //根据id获取问题详情
    private void getQuestionDetail(String mQuestionId) {
        HttpApi.questionDetailQuery(getActivity(), mTicket, mQuestionId, new HttpCallBack() {
            @Override
            public void onPreStart() {
                mDialog.show();
            }

            @Override
            public void onSuccess(String t) {
                try {// 返回接口异常，不是json。
                    // When analyzeResp returns null, or the data is empty, the form is left as it
                    // is.
                    BaseResp baseResp = BaseResp.analyzeResp(t, "获取问题详情");
                    if (baseResp != null) {
                        if (!TextUtils.isEmpty(baseResp.getData())) {
                            Gson gson = new Gson();
                            QuestionDetailResp questionDetailResp = gson.fromJson(baseResp.getData(), QuestionDetailResp.class);
                            // Picture URLs keep the server's order and are passed to the picture
                            // view as one list for display.
                            List<QuestionDetailResp.ImageUrl> questionImages = questionDetailResp.getQuestion_images();
                            List<String> images = new ArrayList<>();
                            for (QuestionDetailResp.ImageUrl imageUrl : questionImages) {
                                images.add(imageUrl.getImage_url());
                            }
                            mPpv.loadImgs(images);
                            mEtTitle.setText(questionDetailResp.getQuestion_title());
                            // Only one item is rebuilt: a class question fills mCategoryItem,
                            // while a breed question fills mSpecItem and stores the class id as
                            // its e_code, which lets onClick derive the category later through
                            // getCategoryBySpec.
                            if (CROPS_CLASS.equals(questionDetailResp.getQuestion_type())) {
                                mCategoryItem = new ConfigResp.CodeItem();
                                mCategoryItem.setItem_code(questionDetailResp.getCrops_class_id());
                                mCategoryItem.setItem_texts(questionDetailResp.getCrops_class_name());
                            } else if (CROPS_BREED.equals(questionDetailResp.getQuestion_type())) {
                                mSpecItem = new ConfigResp.CodeItem();
                                mSpecItem.setItem_code(questionDetailResp.getCrops_breed_id());
                                mSpecItem.setItem_texts(questionDetailResp.getCrops_breed_name());
                                mSpecItem.setItem_e_code(questionDetailResp.getCrops_class_id());
                            }
                            // The label is derived from whichever item was just rebuilt; see
                            // getPinzhongShow for which text wins.
                            mEtPinZhong.setText(getPinzhongShow(mCategoryItem, mSpecItem));
                            mEtContent.setText(questionDetailResp.getQuestion_content());
                        }
                    }
                } catch (JsonSyntaxException e) {
                    ToastUtil.showToast("未知的接口异常,请联系管理员。");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                ToastUtil.showToast(strMsg);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }


    private DialogManager mDialogManager;
    private AudioManager mAudioManager;

    /**
     * Handler on the looper of the thread that builds the delegate; it turns signals from the
     * audio manager and the polling thread into updates of the recording dialog.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Setting isRecording enables the move handling and the normal ACTION_UP path, and
                // keeps the polling thread started next in its loop; each prepared recording
                // starts one poller.
                case MSG_AUDIO_PREPARED:
                    //显示dialog
                    mDialogManager.showRecordingDialog();
                    isRecording = true;

                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGE:
                    //更新音量
                    mDialogManager.updateVoiceLevel(mAudioManager.getVoiceLevel(7));
                    break;
                case MSG_DIALOG_DIMISS:
                    //关闭"时间太短"提示
                    mDialogManager.dimissDialog();
                    break;
            }
        }
    };

    private static final int MSG_AUDIO_PREPARED = 0X110;
    private static final int MSG_VOICE_CHANGE = 0X111;
    private static final int MSG_DIALOG_DIMISS = 0X112;

    /**
     * Every 100 ms adds 0.1 to mTime and posts a volume update, until reset clears isRecording;
     * after about six ticks mTime reaches the 0.6 that ACTION_UP needs to accept a recording.
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;
                    //通知界面改变
                    mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Set only by the long-click listener; ACTION_UP without it is treated as a plain tap and only
     * resets.
     */
    private boolean mReady;//是否出发了longclick
    private boolean isRecording = false;//是否到达了录音的时长

    /**
     * Touch and long click run together on the ask panel: the long click prepares the recorder,
     * the touch events track the finger, and ACTION_UP decides whether the recording is kept,
     * discarded or rejected as too short.
     */
    private void initListener() {
        mLlAsk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // changeState only updates the dialog once isRecording is true, so before
                        // preparation this press just records the state.
                        changeState(STATE_RECORDING);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are ignored until the audio manager reports it is prepared, so
                        // leaving the panel early cannot switch to the cancel state.
                        if (isRecording) {//正式开始录制
                            if (wantToCancel(x, y)) {
                                changeState(STATE_WANT_TO_CANCEL);
                            } else {
                                changeState(STATE_RECORDING);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //未触发长按，直接重置
                        if (!mReady) {
                            reset();
                            break;
                        }
                        // A release before preparation, or with under 0.6 s polled, shows the
                        // too-short prompt and discards the audio; for example 0.4 s gives the
                        // prompt, while 0.7 s in the recording state is uploaded.
                        if (!isRecording || mTime < 0.6f) {
                            //按下的时间不够，弹出提示
                            mDialogManager.tooShort();
                            mAudioManager.cancel();
                            mhandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);
                        } else if (mCurrentState == STATE_RECORDING) {
                            //正常录制结束
                            mDialogManager.dimissDialog();
                            mAudioManager.release();
                            //录音结束，提交录音信息
                            mDialog.setMessage("提交中...");
                            mDialog.show();
                            recordFinish(mTime, mAudioManager.getCurrentFilePath());

                        } else if (mCurrentState == STATE_WANT_TO_CANCEL) {
                            // Releasing outside the panel discards the recording and closes the
                            // dialog without uploading anything.
                            mAudioManager.cancel();
                            mDialogManager.dimissDialog();
                        }
                        // Runs after every long-press release, which also ends the polling
                        // thread's loop.
                        reset();
                        break;
                }
                //return true说明已经消费掉了，因此不会再LongClick就不会触发，而我们需要触发
                return false;
            }
        });


        // mReady lets ACTION_UP act on the gesture; preparation completes asynchronously through
        // the wellPrepared callback registered in initParam, which posts MSG_AUDIO_PREPARED.
        mLlAsk.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mReady = true;
                mAudioManager.prepareAudio(false);
                return false;
            }
        });
    }

    /**
     * Clears the flags and the elapsed time so the next press starts from zero; mCurrentState is
     * left as it was, so a later changeState to that same state does nothing.
     */
    private void reset() {
        isRecording = false;
        mReady = false;
        mTime = 0;
    }


    private static final int STATE_NORMAL = 0X001;//正常
    private static final int STATE_RECORDING = 0X002;//按钮准备好，开始录音
    private static final int STATE_WANT_TO_CANCEL = 0X003;//想要取消

    private int mCurrentState = STATE_NORMAL;

    /**
     * Seconds of recording counted by the polling thread in steps of 0.1 and reset to 0 by reset.
     */
    private float mTime;


    /**
     * Stores the user id for chat messages, creates the recording dialog manager and gets the
     * audio manager for the cache directory; the listener registered here links recorder
     * preparation to mhandler.
     */
    private void initParam() {
        //当前用户id，发送私信时使用
        currentUserID = UserInfoUtil.getInstance().getLastUserId();


        mDialogManager = new DialogManager(getActivity());
        String dir = Constants.CACHE_PATH;

        mAudioManager = AudioManager.getInstance(dir);
        mAudioManager.setOnAudioStageListener(new AudioManager.AudioStageListener() {
            @Override
            public void wellPrepared() {
                mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //专家品种选择
            case R.id.ll_agricultureAskQuestion_pinZhong:
                // Configuration is requested each time the selector opens, and the dialog is built
                // only in the success callback once it is available.
                ConfigHelper.getInstance().init(getActivity(), new ConfigHelper.OnConfigResultListener() {

                    @Override
                    public void onSuccess(final ConfigResp configResp) {

                        BaseActivity activity = (BaseActivity) getActivity();
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        // 防止重复生成对话框
                        Fragment fragment = fragmentManager.findFragmentByTag("品类");

                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        if (fragment != null) {
                            transaction.remove(fragment);
                        }

                        // 防止未选择品类，只选择了品种
                        if (mSpecItem != null && mCategoryItem == null) {
                            mCategoryItem = ConfigHelper.getCategoryBySpec(configResp, mSpecItem);
                        }

                        // The selector is seeded with the current selection; its onSelect callback
                        // overwrites both fields with whatever it passes, possibly null, and
                        // refreshes the label.
                        fragment = new SelectSpecFragment.Builder().setCategoryItem(mCategoryItem).setSpecItem(mSpecItem).setConfigResp(configResp).setContainNoLimit(true).setOnSelectSpecListener(new SelectSpecFragment.OnSelectSpecListener() {

                            @Override
                            public void onSelect(ConfigResp.CodeItem categoryItem, ConfigResp.CodeItem specItem) {
                                // CodeItem 对象，http提交时使用
                                mCategoryItem = categoryItem;
                                mSpecItem = specItem;
                                mEtPinZhong.setText(getPinzhongShow(categoryItem, specItem));

                                KJLoger.debug(SalePublishDelegate.class.getSimpleName() + "->categoryItem:" + categoryItem + " specItem:" + specItem);
                            }
                        }).create();

                        // commitAllowingStateLoss lets the transaction go through even if the
                        // activity has already saved its state, since the config callback can
                        // arrive late; a selector added then may not survive a restore.
                        transaction.add(fragment, "品类").show(fragment).commitAllowingStateLoss();
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.showToast(error);
                    }
                });
                break;
            case R.id.iv_agricultureAskQuestion_titleRecord:
                // Each speech result is inserted into the given field at its cursor rather than
                // replacing the text.
                fillEditTextByVoice(mEtTitle);
                break;
            case R.id.iv_agricultureAskQuestion_contentRecord:
                fillEditTextByVoice(mEtContent);
                break;
            case R.id.btn_agricultureAskQuestion_publish:
                // The dialog is shown before the worker starts, so it covers picture compression
                // as well as the later requests.
                mDialog.show();
                // Compression runs off the UI thread; every step that starts a request or shows a
                // toast is posted back through HandlerUtil.runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //判断是CROPS_CLASS还是CROPS_BREED
                        String questionType;
                        String categoryCustom;//品类或品种名称，未选择时传空
                        String category;// 传CodeItem的  itemcode，或者如果有指定品种传品种的  itemcode
                        // A spec item wins unless its code is "-100000", in which case the
                        // category is used; for example spec "-100000" with category "12" sends
                        // CROPS_CLASS and "12", and with no selection at all category is empty and
                        // checkParams rejects it.
                        if (mSpecItem != null && !"-100000".equals(mSpecItem.getItem_code())) {
                            questionType = CROPS_BREED;
                            category = mSpecItem.getItem_code();
                            categoryCustom = mSpecItem.getItem_texts();
                        } else {
                            questionType = CROPS_CLASS;
                            category = mCategoryItem == null ? "" : mCategoryItem.getItem_code();
                            categoryCustom = mCategoryItem == null ? "" : mCategoryItem.getItem_texts();
                        }
                        final String title = mEtTitle.getText().toString();
                        final String content = mEtContent.getText().toString();

                        // Each selected path is turned into a compressed small file, in the same
                        // order as the paths.
                        List<String> imagePaths = mPpv.getPaths();

                        //小图的图片集合
                        final List<File> files = new ArrayList<>();
                        for (String imagePath : imagePaths) {
                            files.add(ImgCompressUtil.getSmallImageFile(imagePath));
                        }

                        //参数非空判断
                        if (!checkParams(category, title, content, files)) {
                            dismissDialog();
                        } else if (files == null || files.size() == 0) {
                            if (TextUtils.isEmpty(mQuestionId)) {//当前为提问状态
                                HandlerUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        commitQuestion(title, content, questionType, category, categoryCustom, "");
                                    }
                                });
                            } else {//当前为编辑状态
                                HandlerUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateQuestion(mQuestionId, title, content, questionType, category, categoryCustom, "");
                                    }
                                });
                            }
                        } else {
                            if (TextUtils.isEmpty(mQuestionId)) {//当前为提问状态
                                HandlerUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        commitQuestionAfterUploadPicture(questionType, categoryCustom, category, title, content, files);
                                    }
                                });
                            } else {//当前编辑状态
                                HandlerUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateQuestionAfterUploadPicture(mQuestionId, questionType, categoryCustom, category, title, content, files);
                                    }
                                });
                            }
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the compressed pictures with type "3", joins the returned URLs and then calls
     * commitQuestion; every failure branch closes the dialog itself, because finish is left empty.
     */
    private void commitQuestionAfterUploadPicture(final String questionType, final String categoryCustom, final String category, final String title, final String content, final List<File> files) {

        HttpApi.uploadFile(getActivity(), mTicket, "3", files, new BaseHttpCallBack() {

            @Override
            public void onPreStart() {
                mDialog.show();
            }

            @Override
            public void success(String t) {
                try {
                    BaseResp baseresp = BaseResp.analyzeResp(t, "图片上传");
                    if (baseresp == null) {
                        dismissDialog();
                    } else {

                        if (!TextUtils.isEmpty(baseresp.getData())) {
                            String dataJS = baseresp.getData();
                            Gson gson = new Gson();
                            List<FileUploadResp> resps = gson.fromJson(dataJS, new TypeToken<List<FileUploadResp>>() {
                            }.getType());
                            // Each URL is prefixed with a comma and the first one is dropped by
                            // substring(1); URLs "a" and "b" give ",a,b" and then "a,b".
                            StringBuffer imageUrls = new StringBuffer("");
                            for (FileUploadResp resp : resps) {
                                imageUrls.append("," + resp.getFileUrl());
                            }
                            //发布问题
                            commitQuestion(title, content, questionType, category, categoryCustom, imageUrls.substring(1));
                        } else {
                            // Empty upload data means the question is not posted at all.
                            ToastUtil.showToast("图片上传失败，问题未发布成功");
                            dismissDialog();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    ToastUtil.showToast("未知的接口异常");
                    dismissDialog();
                }
            }


            @Override
            public void failure(int errorNo, String strMsg) {
                ToastUtil.showToast(strMsg);
                dismissDialog();
            }

            // Left empty so the dialog stays open across the chained commit request, which opens
            // and closes it again through its own callbacks.
            @Override
            public void finish() {
            }

            @Override
            public BaseActivity getBaseActivity() {
                return (BaseActivity) getActivity();
            }
        });
    }

    /**
     * Same chain as commitQuestionAfterUploadPicture, but the joined URLs go to updateQuestion for
     * the given question id; the parameter mQuestionId shadows the field.
     */
    private void updateQuestionAfterUploadPicture(final String mQuestionId, final String questionType, final String categoryCustom, final String category, final String title, final String content, final List<File> files) {
        HttpApi.uploadFile(getActivity(), mTicket, "3", files, new BaseHttpCallBack() {

            @Override
            public void onPreStart() {
                mDialog.show();
            }

            @Override
            public void success(String t) {
                try {
                    BaseResp baseresp = BaseResp.analyzeResp(t, "图片上传");
                    if (baseresp == null) {
                        dismissDialog();
                    } else {

                        if (!TextUtils.isEmpty(baseresp.getData())) {
                            String dataJS = baseresp.getData();
                            Gson gson = new Gson();
                            List<FileUploadResp> resps = gson.fromJson(dataJS, new TypeToken<List<FileUploadResp>>() {
                            }.getType());
                            StringBuffer imageUrls = new StringBuffer("");
                            for (FileUploadResp resp : resps) {
                                imageUrls.append("," + resp.getFileUrl());
                            }
                            //发布问题
                            updateQuestion(mQuestionId, title, content, questionType, category, categoryCustom, imageUrls.substring(1));
                        } else {
                            ToastUtil.showToast("图片上传失败，问题未发布成功");
                            dismissDialog();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // As on the new-question path, a malformed upload response in edit mode
                    // shows a toast and closes the dialog here.
                    ToastUtil.showToast("未知的接口异常");
                    dismissDialog();
                }
            }


            @Override
            public void failure(int errorNo, String strMsg) {
                ToastUtil.showToast(strMsg);
                dismissDialog();
            }

            @Override
            public void finish() {
            }

            @Override
            public BaseActivity getBaseActivity() {
                return (BaseActivity) getActivity();
            }
        });
    }


    /**
     * Checks category, then title, then content, and toasts only the first one missing; pictures
     * are optional, so an empty list passes. The toast goes through the UI thread because the
     * publish worker calls this.
     */
    private boolean checkParams(String category, String title, String content, List<File> files) {
        boolean isParamCompletedCheck = false;
        if (TextUtils.isEmpty(category)) {
            showToastInUiThread("请选择您的作物品类");
        } else if (TextUtils.isEmpty(title)) {
            showToastInUiThread("请输入问题标题");
        } else if (TextUtils.isEmpty(content)) {
            showToastInUiThread("请输入问题描述");
        } else {
            isParamCompletedCheck = true;
        }
        return isParamCompletedCheck;
    }

    /**
     * Opens a speech-recognition dialog with the current time in milliseconds as its first
     * argument; each non-empty parsed result, including ones before the last, is inserted into the
     * field.
     */
    private void fillEditTextByVoice(final EditText editText) {

        new IFlyTekHelper(getActivity()).speak("" + System.currentTimeMillis(), new RecognizerDialogListener() {

            @Override
            public void onResult(RecognizerResult results, boolean isLast) {

                String text = JsonParser.parseIatResult(results.getResultString());

                if (!TextUtils.isEmpty(text)) {

                    EditTextUtil.insertText(editText, text);
                }
            }

            @Override
            public void onError(SpeechError error) {
                // A recognition error shows its plain description and leaves the field unchanged.
                ToastUtil.showToast(error.getPlainDescription(true));
            }
        });
    }

    /**
     * 提交问题
     *
     * @param questionTitle        必须，否则将提交空数据
     * @param questionContent
     * @param questionType         必须，否则将提交空数据  问题类型： CROPS_CLASS--品类，CROPS_BREED--品种
     * @param questionCategory     必须，否则将提交空数据
     * @param questionVarieties    品类或品种名称
     * @param questionImageUrls    可以不传，如果有图片传格式：图片url,图片url,图片url
     */
    private void commitQuestion(String questionTitle, String questionContent, String questionType, String questionCategory, String questionVarieties, String questionImageUrls) {

        // Sends the new question together with the stored location; on a parsed response it opens
        // the publish-success screen tagged with this activity's simple name, and finish closes
        // the dialog in every case.
        HttpApi.commitQuestion(getActivity(), mTicket, questionTitle, questionContent, questionType, questionCategory, questionVarieties, questionImageUrls, mLongitude, mLatitude, mAddress, new BaseHttpCallBack() {

            @Override
            public BaseActivity getBaseActivity() {
                return (BaseActivity) getActivity();
            }

            @Override
            public void onPreStart() {
                mDialog.setMessage("提交中...");
                mDialog.show();
            }

            @Override
            public void success(String t) {
                try {
                    BaseResp baseresp = BaseResp.analyzeResp(t, "问题提交");
                    if (baseresp != null) {
                        Intent intent = new Intent(getActivity(), PublishSucceedActivity.class);
                        intent.putExtra("key_from", AgricultureAskQuestionActivity.class.getSimpleName());
                        UIHelper.showActivity(getActivity(), intent);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("未知的接口异常");
                    dismissDialog();
                }
            }

            @Override
            public void failure(int errorNo, String strMsg) {
                ToastUtil.showToast(strMsg);
                dismissDialog();
            }

            @Override
            public void finish() {
                dismissDialog();
            }
        });
    }

    /**
     * Edit counterpart of commitQuestion using editQuestion with the question id; the catch shows
     * only a toast, and the dialog is closed by finish.
     */
    private void updateQuestion(String mQuestionId, String questionTitle, String questionContent, String questionType, String questionCategory, String questionVarieties, String questionImageUrls) {

        HttpApi.editQuestion(getActivity(), mTicket, mQuestionId, questionTitle, questionContent, questionType, questionCategory, questionVarieties, questionImageUrls, mLongitude, mLatitude, mAddress, new BaseHttpCallBack() {

            @Override
            public BaseActivity getBaseActivity() {
                return (BaseActivity) getActivity();
            }

            @Override
            public void onPreStart() {
                mDialog.setMessage("提交中...");
                mDialog.show();
            }

            @Override
            public void success(String t) {
                try {
                    BaseResp baseresp = BaseResp.analyzeResp(t, "问题提交");
                    if (baseresp != null) {
                        Intent intent = new Intent(getActivity(), PublishSucceedActivity.class);
                        intent.putExtra("key_from", AgricultureAskQuestionActivity.class.getSimpleName());
                        UIHelper.showActivity(getActivity(), intent);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("未知的接口异常");
                }
            }

            @Override
            public void failure(int errorNo, String strMsg) {
                ToastUtil.showToast(strMsg);
                dismissDialog();
            }

            @Override
            public void finish() {
                dismissDialog();
            }
        });
    }


    /**
     * Read once in initWidget and used by the detail, picture-upload, commit and edit requests;
     * the voice upload reads the ticket again instead.
     */
    public String mTicket;
    public ProgressDialog mDialog;
    /**
     * Passed to the progress dialog factory and checked in dismissDialog together with the
     * activity's finishing state.
     */
    public boolean isDialogCanceled = false;

    /**
     * While isDialogCanceled is false the outer test always passes; the dialog is closed only if
     * it exists and is showing, so repeated calls do nothing extra.
     */
    private void dismissDialog() {
        if (!isDialogCanceled || !getActivity().isFinishing()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    //录音操作，先将录音好的文件上传得到url，回调中发送请求给专家接口将文件url发送过去
    private void recordFinish(float time, String filePath) {
        //存放文件相关信息
        final Recorder recorder = new Recorder(time, filePath);
        // Math.round turns the float seconds into a whole number, so 2.46 gives "2" and 2.5 gives
        // "3".
        voiceMsgLenth = "" + Math.round(time);
        String voiceFilePath = recorder.getFilePathString();

        File file = new File(voiceFilePath);
        // Missing parent directories are created first; createNewFile leaves an existing recording
        // untouched and only creates an empty file when none is there.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<File> list = new ArrayList<>();
        list.add(file);

        upLoadVoiceMsg(list);
    }


    //上传语音文件
    private void upLoadVoiceMsg(List<File> list) {

        String ticket = UserInfoUtil.getInstance().getTicket();

        if (TextUtils.isEmpty(ticket)) {
            ToastUtil.showToast("用户信息异常，消息发送失败");
        } else {
            HttpApi.uploadFile(getActivity(), ticket, "2", list, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    BaseResp baseResp = BaseResp.analyzeResp(t, "语音上传");
                    if (baseResp != null) {
                        if (!TextUtils.isEmpty(baseResp.getData())) {
                            try {
                                // Only the first entry of the returned array is used, matching the
                                // single file that was sent.
                                JSONArray array = new JSONArray(baseResp.getData());
                                JSONObject object = ((JSONObject) array.get(0));
                                String fileUrlPath = (object.getString("file_url"));
                                if (TextUtils.isEmpty(fileUrlPath)) {
                                    ToastUtil.showToast("文件路径错误，语音发送失败");
                                } else {
                                    //获取专家ID
                                    getExpertID(fileUrlPath);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    ToastUtil.showToast(strMsg);
                    dismissDialog();
                }

                @Override
                public void onFinish() {
                    dismissDialog();
                }
            });
        }
    }

    //新建录音文件的信息类
    class Recorder {
        float time;
        String filePathString;

        public Recorder(float time, String filePathString) {
            this.time = time;
            this.filePathString = filePathString;
        }

        public float getTime() {
            return time;
        }

        public void setTime(float time) {
            this.time = time;
        }

        public String getFilePathString() {
            return filePathString;
        }

        public void setFilePathString(String filePathString) {
            this.filePathString = filePathString;
        }
    }

    //语音输入使用的字段
    private String mBreed;
    /**
     * Whole seconds as a string, set by recordFinish and read later by sendMsg as the voice
     * length.
     */
    private String voiceMsgLenth;//录音长度

    /**
     * x and y are relative to the panel; there is no horizontal slack, but vertically
     * DISTANCE_Y_CANCEL applies, so x = -1 cancels while y = -30 does not.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > mLlAsk.getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > mLlAsk.getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    /**
     * Acts only on an actual change of state; the recording view is shown only once isRecording is
     * true, and STATE_NORMAL has no case, so switching to it changes no dialog.
     */
    private void changeState(int state) {
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (state) {

                case STATE_RECORDING:
                    if (isRecording) {
                        mDialogManager.recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    mDialogManager.wantToCancel();
                    break;
            }
        }
    }


    /**
     * Cached configuration item fetched lazily in getExpertID; its item_texts is sent as the
     * expert field of the chat and passed on as key_expert_id.
     */
    private ConfigResp.CodeItem mItem;

    /**
     * Builds and sends the voice chat message with fixed codes, the uploaded file URL and the
     * stored length; only a response code "0000" opens the record-success screen, and other codes
     * produce no message.
     */
    private void sendMsg(String fileUrl) {
        //当前userid
        String userid = currentUserID;
        if (TextUtils.isEmpty(userid)) {
            ToastUtil.showToast("用户信息异常，无法发送私信");

        } else { //时间

            String msgFrom = "LDB";//消息来源

            // One formatted timestamp is reused for the message id, the title and the start time,
            // with the fixed suffix appended to form the id.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTime = df.format(new Date());
            String fromMsgID = currentTime + "87654321";

            String msgTitle = "消息标题" + currentTime;
            String tmpvoiceMsgLength = voiceMsgLenth;//语音长度
            String msgFilePath = fileUrl;
            String msgType = "01";

            String chatContent = "";
            Map<String, String> mapMsg = new HashMap<>();
            mapMsg.put("action_page", "");
            mapMsg.put("app_key", "");
            mapMsg.put("msg_type", "NONE");
            // Builds a small JSON object from the three fixed entries, such as
            // {"action_page":"","app_key":"","msg_type":"NONE"}; the key order follows the HashMap
            // and may differ.
            JSONObject jsonMsg = new JSONObject(mapMsg);
            String msgParam = jsonMsg.toString();
            KeyBoardUtil.hideSoftKeyboard(getActivity());
            //接受消息的人的id,消息标题,消息编码，消息发送实体,消息内容,专家id,消息主体id,消息开始时间，消息类型，(消息记录)文件：富文本文件或语音文件url地址,JSON格式参数,语音长度
            HttpApi.sendChat(userid, msgTitle, "M501", msgFrom, chatContent, mItem.getItem_texts(), fromMsgID, currentTime, msgType, msgFilePath, msgParam, tmpvoiceMsgLength, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    if (!TextUtils.isEmpty(t)) {
                        Gson gson = new Gson();
                        ChatSendResp resp;
                        try {
                            resp = gson.fromJson(t, ChatSendResp.class);
                        } catch (JsonSyntaxException e) {
                            ToastUtil.showToast("消息发送失败");
                            return;
                        }
                        if (resp != null) {
                            if ("0000".equals(resp.getCode())) {
                                Intent intent = new Intent(getActivity(), RecordSuccessActivity.class);
                                intent.putExtra("key_from", AgricultureAskQuestionActivity.class.getSimpleName());
                                intent.putExtra("key_expert_id", mItem.getItem_texts());
                                UIHelper.showActivity(getActivity(), intent);
                            }
                        }
                    } else {
                        ToastUtil.showToast("消息发送失败");
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    ToastUtil.showToast(strMsg);
                }
            });
        }
    }

    //获取专家ID
    private void getExpertID(final String fileUrlPath) {
        if (mItem == null) {
            ConfigHelper.getInstance().init(getActivity(), new ConfigHelper.OnConfigResultListener() {
                @Override
                public void onSuccess(ConfigResp configResp) {

                    if (configResp != null) {
                        //获取专家ID
                        mItem = ConfigHelper.getQuestionMsg(configResp);
                        sendMsg(fileUrlPath);
                    } else {
                        ToastUtil.showToast("获取专家ID出错");
                    }
                }

                @Override
                public void onError(String error) {
                    ToastUtil.showToast("获取专家ID出错");
                }
            });
        } else {

            sendMsg(fileUrlPath);
        }
    }

    private String getStringNotNull(String str) {
        str = str == null ? "" : str;
        return str;
    }

    /**
     * Builds the crop label: with no spec item it is the category text, and with a spec item it is
     * the spec text unless the spec code is "-100000"; for example category "Rice" with spec code
     * "-100000" shows "Rice", and spec "7" named "Early" shows "Early".
     */
    private String getPinzhongShow(ConfigResp.CodeItem categoryItem, ConfigResp.CodeItem specItem) {
        String pinzhongShow;
        if (specItem == null) {
            pinzhongShow = categoryItem == null ? "" : getStringNotNull(categoryItem.getItem_texts());
        } else {
            String pinlei = categoryItem == null ? "" : getStringNotNull(categoryItem.getItem_texts());
            String pinzhong = specItem == null ? "" : getStringNotNull(specItem.getItem_texts());
            String pinzhongCode = specItem == null ? "" : specItem.getItem_code();
            pinzhongShow = "-100000".equals(pinzhongCode) ? pinlei : pinzhong;
        }
        return pinzhongShow;
    }

    /**
     * Lets code running on the publish worker thread show a toast by posting it to the UI thread.
     */
    private void showToastInUiThread(final String msg) {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(msg);
            }
        });
    }
}
