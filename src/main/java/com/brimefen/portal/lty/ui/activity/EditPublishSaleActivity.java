/*
 * Edit screen for an existing sale listing. It defines REQUEST_CODE_SPEC_SELECT, which the buy
 * publish and buy edit screens also compare against, so the spec selection result is read the same
 * way on all three. BasePicsActivity gets the image view from the delegate, and the delegate is
 * destroyed before super.onDestroy.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BasePicsActivity;
import com.brimefen.portal.lty.delegate.EditPublishSaleDelegate;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.view.PublishPicsView;

import java.util.HashMap;

/**
 * 描述：修改出售Activity
 **/
public class EditPublishSaleActivity extends BasePicsActivity<EditPublishSaleDelegate> {
    @Override
    protected Class<EditPublishSaleDelegate> getDelegateClass() {
        return EditPublishSaleDelegate.class;
    }

    /**
     * Request code for the parameter selection screen; a RESULT_OK from it carries the chosen
     * specs under "extra_spec_map".
     */
    public static final int REQUEST_CODE_SPEC_SELECT = 4096;

    @Override
    protected PublishPicsView getPublishPicsView() {
        return (PublishPicsView) viewDelegate.get(R.id.view_for_images);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SPEC_SELECT) {
                //参数选择页面返回
                HashMap<String, ConfigResp.SpecList> mSelectSpecListMap = (HashMap<String, ConfigResp.SpecList>)
                        data.getSerializableExtra("extra_spec_map");
                viewDelegate.dealSpecGet(mSelectSpecListMap);
            }
        }
        // super always runs afterwards, so BasePicsActivity still sees the results not handled
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }
}
