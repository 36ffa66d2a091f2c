/*
 * Runs the business screen by handing back presses, destruction and publish results to its
 * delegate. Through SearchHelpListener and BuyOrSaleListener it exposes the delegate's buy and
 * sale filter state: search text, category, spec and selected parameters. A result reruns the
 * delegate's buyOrSale only when it arrives with RESULT_OK and one of the two publish request
 * codes. The getters return the delegate's fields themselves, so callers read whatever the
 * delegate holds at that moment.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.BusinessDelegate;
import com.brimefen.portal.lty.intf.BuyOrSaleListener;
import com.brimefen.portal.lty.intf.SearchHelpListener;
import com.brimefen.portal.lty.resp.ConfigResp;

import java.util.List;

/**
 * 描述：商务Activity
 **/
public class BusinessActivity extends BaseActivity<BusinessDelegate> implements SearchHelpListener, BuyOrSaleListener {
    @Override
    protected Class<BusinessDelegate> getDelegateClass() {
        return BusinessDelegate.class;
    }

    /**
     * Request codes checked in onActivityResult; a RESULT_OK for either one leads to the same
     * call, viewDelegate.buyOrSale().
     */
    public static final int REQUEST_CODE_PUBLISH_PERFECT = 1004;
    public static final int REQUEST_CODE_PUBLISH_LOGIN = 1005;

    @Override
    protected void onDestroy() {
        // The delegate is torn down before the base class finishes destruction.
        viewDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the delegate reports it handled back (true), the key is consumed here;
            // otherwise the default key handling runs.
            boolean ret = viewDelegate.onKeyBack();
            if (ret) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PUBLISH_LOGIN || requestCode == REQUEST_CODE_PUBLISH_PERFECT) {
                viewDelegate.buyOrSale();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getBuySearchText() {
        // Returns the delegate's field reference rather than a copy, so for the list getters the
        // caller and the delegate share one list.
        return viewDelegate.mBuySearchText;
    }

    @Override
    public ConfigResp.CodeItem getBuyCategoryItem() {
        return viewDelegate.mBuyCategoryItem;
    }

    @Override
    public ConfigResp.CodeItem getBuySpecItem() {
        return viewDelegate.mBuySpecItem;
    }

    @Override
    public List<ConfigResp.ParamData> getBuySelectParamDatas() {
        return viewDelegate.mBuySelectParamDatas;
    }

    @Override
    public String getSaleSearchText() {
        return viewDelegate.mSaleSearchText;
    }

    @Override
    public ConfigResp.CodeItem getSaleCategoryItem() {
        return viewDelegate.mSaleCategoryItem;
    }

    @Override
    public ConfigResp.CodeItem getSaleSpecItem() {
        return viewDelegate.mSaleSpecItem;
    }

    @Override
    public List<ConfigResp.ParamData> getSaleSelectParamDatas() {
        return viewDelegate.mSaleSelectParamDatas;
    }

    @Override
    public void buyOrSale() {
        viewDelegate.buyOrSale();
    }
}
