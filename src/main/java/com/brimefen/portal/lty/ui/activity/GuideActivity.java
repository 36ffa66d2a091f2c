/*
 * Guide screen that leaves for MainActivity through UIHelper.skipActivity when either the ignore
 * button or the start button is tapped. It swallows the back key, so those buttons are the only
 * way out. The click listener is attached in bindEvenListener, after the base class's own binding.
 */
package com.brimefen.portal.lty.ui.activity;

import android.view.KeyEvent;
import android.view.View;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.GuideDelegate;
import com.brimefen.portal.lty.ui.UIHelper;

/**
 * 描述：引导页面
 **/
public class GuideActivity extends BaseActivity<GuideDelegate> implements View.OnClickListener {

    @Override
    protected Class<GuideDelegate> getDelegateClass() {
        return GuideDelegate.class;
    }


    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        viewDelegate.setOnClickListener(this, R.id.btn_ignore, R.id.btn_start);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ignore:
            case R.id.btn_start:
                // Both buttons share this case, so ignoring and starting lead to the same screen.
                UIHelper.skipActivity(this, MainActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes back, so the guide stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
