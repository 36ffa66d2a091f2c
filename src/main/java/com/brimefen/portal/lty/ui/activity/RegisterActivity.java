package com.brimefen.portal.lty.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.RegisterDelegate;

/**
 * 描述：注册Activity
 **/
public class RegisterActivity extends BaseActivity<RegisterDelegate> {

    @Override
    protected Class<RegisterDelegate> getDelegateClass() {
        return RegisterDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the user-type options.
        viewDelegate.init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same as tv_left: step two goes back to step one, step one closes.
            viewDelegate.backConrtol();
            // Returning true stops the default back handling, so the activity closes only when the
            // delegate finishes it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
