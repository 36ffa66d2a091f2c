/*
 * Base HTTP callback that checks for cancellation before handling each event, can show a progress
 * dialog while a request runs, and stores the server's session cookie. The constructor decides
 * whether a dialog is used and whether cancelling it stops handling. onPreStart checks
 * connectivity and shows the dialog, onSuccess saves the JSESSIONID part of Set-Cookie to
 * preferences, and onFinish hides the dialog. The dialog's cancel listener, the no-network path
 * and cancelExecute all share the httpCancel flag; once it is set, every callback defined here
 * does nothing.
 */
package com.brimefen.portal.lty.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.brimefen.portal.lty.AppContext;
import com.brimefen.portal.lty.util.DialogUtil;

import java.util.Map;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 统一处理 HTTP 请求的全局状态
 */
public abstract class CallBack extends HttpCallBack {
    public static final String CODE_SUCCESS = "0";
    public static final String CODE_UPDATE = "9";
    private final Context mContext;

    /**
     * Set when the user cancels the dialog or when onPreStart finds no network. Only the
     * constructor clears it, so after it is set this instance ignores every later event.
     */
    protected boolean httpCancel;
    private boolean showProgross;

    private ProgressDialog mLoadingDialog;

    public CallBack(Context context) {
        this(context, false, false, null);
    }

    /**
     * Passing only a cancel flag turns the progress dialog on. The flag decides whether the user
     * dismissing the dialog stops result handling.
     */
    public CallBack(Context context, boolean cancel) {
        this(context, true, cancel, null);
    }

    public CallBack(Context context, boolean cancel,
                    ProgressDialog loadingDialog) {
        this(context, true, cancel, loadingDialog);
    }

    public CallBack(Context context, boolean showProgross, boolean cancel) {
        this(context, showProgross, cancel, null);
    }

    /**
     * An injected dialog is reused as given; otherwise a new one is built. The cancel listener is
     * attached only when cancel is true, so without it only the network check can set httpCancel.
     */
    private CallBack(Context context, boolean showProgross, boolean cancel,
                     ProgressDialog loadingDialog) {
        this.mContext = context;
        this.httpCancel = false;
        this.showProgross = showProgross;
        if (showProgross) {
            if (loadingDialog == null) {
                mLoadingDialog = DialogUtil.newProgressDialog(context);
            } else {
                mLoadingDialog = loadingDialog;
            }
            if (cancel) {
                mLoadingDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                httpCancel = true;
                                // Subclass hook. It runs after httpCancel is set, so the later
                                // callbacks are already suppressed.
                                canceled();
                            }
                        });
            }
        }
    }

    protected void canceled() {
    }

    @Override
    public void onPreStart() {
        if (!cancelExecute()) {
            // onNetUnavailable reports the failure through onFailure before httpCancel is set. In
            // the other order, cancelExecute would swallow that report.
            if (!checkNet(mContext)) {
                onNetUnavailable();
                httpCancel = true;
            } else {
                // The isShowing check avoids showing a dialog that is already visible, for example
                // one dialog passed in for several callbacks.
                if (showProgross && !mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
            }
        }
    }

    @Override
    public void onSuccess(Map<String, String> headers, byte[] t) {
        if (!cancelExecute()) {
            // 只记录头部名称，避免会话 Cookie 出现在日志中
            KJLoger.debug(headers.keySet().toString());
            // Only the JSESSIONID part of the cookie header is kept, before the framework's own
            // handling runs in super.onSuccess.
            saveSession(headers.get("Set-Cookie"));
            super.onSuccess(headers, t);
        }
    }

    @Override
    public void onSuccess(String t) {
        if (!cancelExecute()) {
            KJLoger.debug("onSuccess:" + t);
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        if (!cancelExecute()) {
            KJLoger.debug("onFailure:" + strMsg);
        }
    }

    @Override
    public void onFinish() {
        // While cancelled, the dialog is not touched here. A user cancel has already closed it,
        // but a finishing Activity leaves it as it is.
        if (!cancelExecute()) {
            dismiss();
        }
    }

    /**
     * The default reaction to no network reuses the failure path with errorNo -1; subclasses can
     * override it.
     */
    protected void onNetUnavailable() {
        onFailure(-1, "无网络连接");
    }

    protected void dismiss() {
        if (showProgross) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    public void setProgressText(CharSequence text) {
        if (showProgross) {
            if (mLoadingDialog != null && !TextUtils.isEmpty(text)) {
                mLoadingDialog.setMessage(text);
            }
        }
    }

    /**
     * Static and synchronized, so concurrent responses write the preference one at a time.
     * Example: "JSESSIONID=abc; Path=/" gives start 0 and end 14, storing "JSESSIONID=abc". With
     * no JSESSIONID, the search for ';' starts from index 0, so the first cookie segment is stored
     * instead.
     */
    private synchronized static void saveSession(String cookie) {
        if (!TextUtils.isEmpty(cookie)) {
            int start = cookie.indexOf("JSESSIONID");
            int end = cookie.indexOf(";", start);
            if (start == -1) start = 0;
            if (end == -1) end = cookie.length();
            PreferenceHelper.write(AppContext.getAppContext(), "lty.pref", "key_session", cookie.substring(start, end));
        }
    }

    /**
     * 判断是否取消执行
     *
     * @return true 取消
     */
    protected boolean cancelExecute() {
        // A null context, or an Activity that is finishing, counts as cancelled, so callbacks do
        // not reach a screen being torn down. Other kinds of context depend only on httpCancel.
        boolean cancel = false;
        if (httpCancel) {
            cancel = true;
        } else if (mContext == null) {
            cancel = true;
        } else if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                cancel = true;
            }
        }
        return cancel;
    }

    /**
     * 网络是否已连接
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this returns false; a network that is present but not available
        // also gives false.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }
}
