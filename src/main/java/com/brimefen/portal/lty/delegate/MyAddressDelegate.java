/*
 * Delegate that returns 0 as its content layout id and runs only the base widget setup.
 */
package com.brimefen.portal.lty.delegate;

import com.brimefen.portal.lty.base.BaseDelegate;

public class MyAddressDelegate extends BaseDelegate {

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    public void initWidget() {
        super.initWidget();

    }

}
