/*
 * HTTP callback that forwards onSuccess, onFailure and onFinish to the abstract success, failure
 * and finish methods, but only while the activity from getBaseActivity is not finishing; responses
 * that arrive after that are dropped.
 */
package com.brimefen.portal.lty.base;

import org.kymjs.kjframe.http.HttpCallBack;

public abstract class BaseHttpCallBack extends HttpCallBack {

    /**
     * Called on every callback and used without a null check, so it must return a non-null
     * activity.
     */
    public abstract BaseActivity getBaseActivity();

    public abstract void success(String t);

    public abstract void failure(int errorNo, String strMsg);

    public abstract void finish();

    @Override
    public void onSuccess(String t) {
        BaseActivity target = getBaseActivity();
        if (!target.isFinishing()) {
            success(t);
        }
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        BaseActivity target = getBaseActivity();
        if (!target.isFinishing()) {
            failure(errorNo, strMsg);
        }
    }

    @Override
    public void onFinish() {
        BaseActivity target = getBaseActivity();
        if (!target.isFinishing()) {
            finish();
        }
    }
}
