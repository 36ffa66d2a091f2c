/*
 * Grain-sale publish form. BasePicsActivity handles the pictures through the PublishPicsView under
 * R.id.view_for_images. This class passes the specs chosen on SpecSelectActivity to the delegate
 * and calls the delegate's onDestroy before the base teardown.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BasePicsActivity;
import com.brimefen.portal.lty.delegate.SalePublishDelegate;
import com.brimefen.portal.lty.resp.ConfigResp;
import com.brimefen.portal.lty.view.PublishPicsView;

import java.util.HashMap;

/**
 * 描述：卖粮发布Activity
 **/
public class SalePublishActivity extends BasePicsActivity<SalePublishDelegate> {
    @Override
    protected Class<SalePublishDelegate> getDelegateClass() {
        return SalePublishDelegate.class;
    }

    @Override
    protected PublishPicsView getPublishPicsView() {
        return (PublishPicsView) viewDelegate.get(R.id.view_for_images);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 4096 is the spec-selection request (SpecSelectActivity).
            if (requestCode == EditPublishSaleActivity.REQUEST_CODE_SPEC_SELECT) {
                // extra_spec_map is the key that SpecSelectActivity returns its choice under; the
                // unchecked cast expects a HashMap keyed by String.
                HashMap<String, ConfigResp.SpecList> selectSpecListMap = (HashMap<String, ConfigResp.SpecList>)
                        data.getSerializableExtra("extra_spec_map");
                viewDelegate.dealSpecGet(selectSpecListMap);
            }
        }
        // super runs for every result, so the base class still sees its own picture requests.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }
}
