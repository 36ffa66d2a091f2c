/*
 * Photo screen host that only names PhotoDelegate for BaseActivity and exposes the TAG_CHECK_OK
 * string constant.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.PhotoDelegate;

public class PhotoActivity extends BaseActivity<PhotoDelegate> {

    public static final String TAG_CHECK_OK = "tag_check_ok";

    @Override
    protected Class<PhotoDelegate> getDelegateClass() {
        return PhotoDelegate.class;
    }

}
