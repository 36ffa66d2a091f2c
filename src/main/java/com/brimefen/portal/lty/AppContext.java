/*
 * Application singleton that starts crash handling, the map SDK, iFlytek speech and Baidu push in
 * onCreate. It also serves two module interfaces. As WeatherListener it answers the weather module
 * with user and area strings from UserInfoUtil, opens login and shares. As ProxyVoiceWrapper it
 * keeps a single SpeechSynthesizer in mTts and forwards its callbacks to the voice library's
 * listeners. createSynthesizer must run before startSpeaking, and destroy releases the
 * synthesizer.
 */
package com.brimefen.portal.lty;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.ah.woyi.ltyqx_aar.util.WeatherListener;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.brimefen.portal.lty.ui.activity.LoginActivity;
import com.brimefen.portal.lty.util.FileUtil;
import com.brimefen.portal.lty.util.ShareUtil;
import com.brimefen.portal.lty.util.UserInfoUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.zenronix.lty.voicelib.ProxyVoiceWrapper;

import java.io.File;

/**
 * 全局应用程序类：初始化崩溃处理、地图、讯飞语音与推送；为天气模块提供用户信息与语音合成
 */
public class AppContext extends Application implements WeatherListener, ProxyVoiceWrapper {

    private static final String IFLYTEK_APPID = "YOUR_IFLYTEK_APPID";
    private static final String PUSH_API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

    private static AppContext instance;
    private SpeechSynthesizer mTts;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, because getAppContext returns null until this line runs; static callers
        // such as DBHelper depend on onCreate having started.
        instance = this;
        CrashHandler.getInstance().init(this);
        SDKInitializer.initialize(this);
        SpeechUtility.createUtility(this, SpeechConstant.APPID + "=" + IFLYTEK_APPID);
        // 绑定结果由PushMsgReceiver.onBind保存
        PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY, PUSH_API_KEY);
    }

    public static AppContext getAppContext() {
        return instance;
    }

    /**
     * 清除app缓存：文件、缓存、数据库（含webview）及各缓存目录，目录本身保留
     */
    public void clearAppCache() {
        // Only the contents of each location are deleted and the directories are kept. clearDir
        // skips a directory that does not exist, because listFiles then returns null.
        clearDir(getFilesDir());
        clearDir(getCacheDir());
        for (String name : databaseList()) {
            deleteDatabase(name);
        }
        // HTTP_CATCHE_PATH is relative, so it is joined to the external storage root; the other
        // entries already start from the storage folder.
        String[] dirs = {Constants.AREA_FILE_PATH, Constants.DOWN_FILE_PATH, Constants.AD_QRY_FILE_PATH,
                Constants.HOME_CONFIG_FILE_PATH, Constants.MSG_LIST_FILE_PATH, Constants.IFLYTEK_CACHE_PATH,
                Constants.CACHE_PATH,
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constants.HTTP_CATCHE_PATH};
        for (String dir : dirs) {
            clearDir(new File(dir));
        }
    }

    private static void clearDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteFile(child);
            }
        }
    }

    /* ---------- WeatherListener ---------- */

    @Override
    public String getUserInfo() {
        // Returns the string UserInfoUtil builds for third parties; the weather module reads it as
        // JSON into UserBean, just as getAreaInfo(1) is read into AreaBean.
        return UserInfoUtil.getInstance().fitUserInfo4ThreeSide();
    }

    @Override
    public String getAreaInfo(int type) {
        return UserInfoUtil.getInstance().fitAreaInfo4ThreeSide(type);
    }

    @Override
    public void toLogin() {
        // The activity is started from the Application, not from an Activity, so NEW_TASK is
        // required for startActivity to work.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void shareForResult(Activity activity, String title, String content, String TargetUrl) {
        ShareUtil.showSharedDialog(activity, title, content, TargetUrl);
    }

    /* ---------- ProxyVoiceWrapper：讯飞语音合成 ---------- */

    @Override
    public void createSynthesizer(Context context, final ProxyInitListener listener) {
        // Releases any earlier synthesizer first, so repeated creation never leaves two engines
        // alive.
        destroy();
        mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                // A null listener is allowed; the init code is then dropped.
                if (listener != null) {
                    listener.onInit(code);
                }
            }
        });
    }

    @Override
    public boolean isSpeaking() {
        return mTts != null && mTts.isSpeaking();
    }

    @Override
    public int startSpeaking(String text, final ProxySynthesizerListener listener) {
        // Needs createSynthesizer to have run and destroy not yet, because mTts is used here
        // without a null check. The listener must be non-null, because each of the seven callbacks
        // is forwarded to it unchecked.
        return mTts.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
                listener.onSpeakBegin();
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
                listener.onBufferProgress(percent, beginPos, endPos, info);
            }

            @Override
            public void onSpeakPaused() {
                listener.onSpeakPaused();
            }

            @Override
            public void onSpeakResumed() {
                listener.onSpeakResumed();
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
                listener.onSpeakProgress(percent, beginPos, endPos);
            }

            @Override
            public void onCompleted(SpeechError error) {
                listener.onCompleted(error);
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
                listener.onEvent(eventType, arg1, arg2, obj);
            }
        });
    }

    @Override
    public void stopSpeaking() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
    }

    @Override
    public void destroy() {
        // Setting mTts to null makes a second call do nothing and makes isSpeaking report false.
        if (mTts != null) {
            mTts.destroy();
            mTts = null;
        }
    }
}
