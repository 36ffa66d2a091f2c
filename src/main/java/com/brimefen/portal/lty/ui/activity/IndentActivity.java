/*
 * Order list screen that refreshes its delegate whenever a result arrives for
 * IndentDelegate.COMMENT_INDENT. The result code is ignored, so closing the comment screen without
 * saving also reloads the list.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Intent;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.IndentDelegate;

/**
 * 描述：订单的Activity
 **/
public class IndentActivity extends BaseActivity<IndentDelegate> {

    @Override
    protected Class getDelegateClass() {
        return IndentDelegate.class;
    }

	/*
	* 分别代表  待确认订单  待评价订单  已完成订单
	* */
    public static final String INDENT_SYMBOL = "indent_symbol";

    public static final int UNCONFIRMED_INDENT = 1;
    public static final int UNCOMMENTED_INDENT = 2;
    public static final int FINISHED_INDENT = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike IndentDetailActivity, this does not require CommentDelegate.COMMENT_SUCCEED; any
        // result for this request refreshes.
        if (requestCode == IndentDelegate.COMMENT_INDENT) {
            viewDelegate.refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
