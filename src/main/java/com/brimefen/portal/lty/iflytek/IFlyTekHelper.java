/*
 * Wraps a speech-recognition SDK for dictation. The constructor builds a recognizer and its prompt
 * dialog, sharing one init listener, and makes sure the cache directory exists. speak then applies
 * fixed cloud dictation parameters and shows the dialog. Results reach the caller only through the
 * dialog listener passed to speak.
 */
package com.brimefen.portal.lty.iflytek;

import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.util.ToastUtil;

import java.io.File;

import org.kymjs.kjframe.utils.KJLoger;

public class IFlyTekHelper {

    private static final String TAG = IFlyTekHelper.class.getSimpleName();

    private SpeechRecognizer mIat;// 语音识别对象
    private RecognizerDialog mIatDialog;// 语音识别Dialog

    public IFlyTekHelper(Context context) {
        InitListener initListener = new InitListener() {

            @Override
            public void onInit(int code) {
                KJLoger.debug(TAG, "SpeechRecognizer init() code = " + code);
                // Zero means success; any other code is only logged and shown as a toast, and the
                // constructor neither throws nor stops on it.
                if (code != 0) {
                    ToastUtil.showToast("初始化失败，错误码：" + code);
                }
            }
        };
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(context, initListener);
        // 使用UI听写功能
        mIatDialog = new RecognizerDialog(context, initListener);
        // 初始化缓存目录
        new File(Constants.IFLYTEK_CACHE_PATH).mkdirs();
    }

    /**
     * Passes no show or dismiss listeners, so any set earlier on this helper's dialog stay in
     * place.
     */
    public void speak(String fileName, RecognizerDialogListener listener) {
        speak(fileName, listener, null, null);
    }

    /**
     * 设置参数并显示听写对话框，监听器为null时不设置
     */
    public void speak(String fileName, RecognizerDialogListener listener, DialogInterface.OnShowListener showListener, DialogInterface.OnDismissListener dismissListener) {
        // Parameters are cleared and reapplied on every call, so each dictation starts from the
        // same settings.
        setParam(fileName);

        // The result listener is always replaced, even with null, unlike the optional show and
        // dismiss listeners below.
        mIatDialog.setListener(listener);
        if (showListener != null) {
            mIatDialog.setOnShowListener(showListener);
        }
        if (dismissListener != null) {
            mIatDialog.setOnDismissListener(dismissListener);
        }
        mIatDialog.show();
        ToastUtil.showToast("请开始说话…");
    }

    /**
     * 参数设置
     */
    public void setParam(String fileName) {
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        // 设置语言
        mIat.setParameter("language", "zh_cn");

        // 设置开始说话前的静音超时
        mIat.setParameter("vad_bos", "4000");
        // 设置一段有声音的话后的等待状态
        mIat.setParameter("vad_eos", "1000");
        // 设置是否返回标点符号
        mIat.setParameter("asr_ptt", "0");
    }

}
