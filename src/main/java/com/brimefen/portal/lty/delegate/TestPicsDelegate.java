/*
 * Screen that only supplies the test-pictures layout to the base delegate.
 */
package com.brimefen.portal.lty.delegate;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;

/**
 * 测试图片
 */
public class TestPicsDelegate extends BaseDelegate {


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_test_pics;
    }


}
