/*
 * Edit screen for an existing buy request, wired like the publish screen. BasePicsActivity gets
 * the image view from the delegate's R.id.view_for_images. A RESULT_OK for
 * EditPublishSaleActivity.REQUEST_CODE_SPEC_SELECT hands the "extra_spec_map" HashMap to
 * dealSpecGet. Every result then still goes to super, and the delegate is destroyed before the
 * base class.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BasePicsActivity;
import com.brimefen.portal.lty.delegate.EditPublishBuyDelegate;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.view.PublishPicsView;

import java.util.HashMap;

/**
 * 描述：修改求购页面
 **/
public class EditPublishBuyActivity extends BasePicsActivity<EditPublishBuyDelegate> {
    @Override
    protected Class<EditPublishBuyDelegate> getDelegateClass() {
        return EditPublishBuyDelegate.class;
    }

    @Override
    protected PublishPicsView getPublishPicsView() {
        return (PublishPicsView) viewDelegate.get(R.id.view_for_images);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK){
            if (requestCode == EditPublishSaleActivity.REQUEST_CODE_SPEC_SELECT){
                //参数选择页面返回
                HashMap<String,ConfigResp.SpecList> selectSpecListMap = (HashMap<String, ConfigResp.SpecList>)
                        data.getSerializableExtra("extra_spec_map");
                viewDelegate.dealSpecGet(selectSpecListMap);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }
}
