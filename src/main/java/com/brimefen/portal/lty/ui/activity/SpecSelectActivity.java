/*
 * Goods spec selection screen; it only names the delegate class, which reads the extra and returns
 * the result.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.SpecSelectDelegate;

/**
 * 描述：货品规格选择Activity（委托读取 extra_spec_id 并以 extra_spec_map 返回结果）
 **/
public class SpecSelectActivity extends BaseActivity<SpecSelectDelegate> {

    @Override
    protected Class<SpecSelectDelegate> getDelegateClass() {
        return SpecSelectDelegate.class;
    }
}
