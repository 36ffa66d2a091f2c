/*
 * Farming question screen: BasePicsActivity handles the picture picking, and this class only
 * supplies the delegate type and the PublishPicsView under R.id.ppv that the base class works
 * with.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BasePicsActivity;
import com.brimefen.portal.lty.delegate.AgricultureAskQuestionDelegate;
import com.brimefen.portal.lty.view.PublishPicsView;

/**
 * 描述：农技提问Activity。类名作为 key_from 传递并被比较，不可改名
 **/
public class AgricultureAskQuestionActivity extends BasePicsActivity<AgricultureAskQuestionDelegate> {

    @Override
    protected Class<AgricultureAskQuestionDelegate> getDelegateClass() {
        return AgricultureAskQuestionDelegate.class;
    }

    @Override
    protected PublishPicsView getPublishPicsView() {
        return (PublishPicsView) viewDelegate.get(R.id.ppv);
    }
}
