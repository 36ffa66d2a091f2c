/*
 * Anti-counterfeit query screen: the code that BarcodeActivity returns is passed straight to the
 * delegate's securityQuery.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.SecurityQueryDelegate;

/**
 * 描述：防伪查询Activity
 **/
public class SecurityQueryActivity extends BaseActivity<SecurityQueryDelegate> {

    @Override
    protected Class<SecurityQueryDelegate> getDelegateClass() {
        return SecurityQueryDelegate.class;
    }

    /**
     * 100 is the BarcodeActivity request started by the delegate; the code comes back under
     * BarcodeActivity.KEY_CODE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled entry or a result without an Intent is ignored, so securityQuery is only
        // called with a code read from a present Intent.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            viewDelegate.securityQuery(data.getStringExtra(BarcodeActivity.KEY_CODE));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
