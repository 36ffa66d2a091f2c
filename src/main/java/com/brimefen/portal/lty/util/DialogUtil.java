/*
 * Builds the app's loading and confirmation dialogs. Every newProgressDialog overload goes through
 * onlyProgressBarProgressDialog, which creates a MyProgressDialog and only sets whether it can be
 * cancelled. getConfirmDialog returns a configured CustomDialog builder for the caller to finish.
 */
package com.brimefen.portal.lty.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.view.CustomDialog;
import com.brimefen.portal.lty.widget.MyProgressDialog;

/**
 * Dialog 的配置
 */
public class DialogUtil {

    private final static String MESSAGE = "正在加载中...";

    public static ProgressDialog newProgressDialog(Context context, String msg, boolean cancelable) {
        return onlyProgressBarProgressDialog(context, cancelable);
    }

    public static ProgressDialog newProgressDialog(Context context, String message) {
        return onlyProgressBarProgressDialog(context, false);
    }

    public static ProgressDialog newProgressDialog(Context context, int msg, boolean cancelable) {
        return onlyProgressBarProgressDialog(context, cancelable);
    }

    public static ProgressDialog newProgressDialog(Context context) {
        return onlyProgressBarProgressDialog(context, false);
    }

    @NonNull
    private static ProgressDialog onlyProgressBarProgressDialog(Context context, boolean cancelable) {
        ProgressDialog progressDialog = new MyProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    public static ProgressDialog newProgressDialog(Context context, boolean cancelable) {
        return onlyProgressBarProgressDialog(context, false);
    }

    /**
     * 获取 Confirm Dialog
     */
    public static CustomDialog.Builder getConfirmDialog(Context context, String message, String positiveInfo, String negativeInfo, DialogInterface.OnClickListener onClickListener) {
        // Returns the builder, not a dialog, so the caller must still create and show it. It is
        // set cancelable and to cancel on an outside touch. The positive button runs the caller's
        // listener and the negative button only dismisses.
        return new CustomDialog.Builder(context)
                .setTitle(R.string.prompt)
                .setMessage(message)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(positiveInfo, onClickListener)
                .setNegativeButton(negativeInfo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        dialog.dismiss();
                    }
                });
    }

}
