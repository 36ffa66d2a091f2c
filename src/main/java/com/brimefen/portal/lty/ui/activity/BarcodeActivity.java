/*
 * Takes a seed barcode typed in by hand and returns it to the caller. A tap on the icon at the
 * right of the input field trims the text and rejects an empty value with a toast. Otherwise the
 * screen finishes with RESULT_OK and the code under KEY_CODE.
 */
package com.brimefen.portal.lty.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.BarcodeDelegate;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.widget.XEditText;

/**
 * 描述：条形码Activity。没有摄像头解码，只走手动输入：点输入框右侧图标返回条码
 **/
public class BarcodeActivity extends BaseActivity<BarcodeDelegate> {

    /**
     * Extra of the returned code, read by SecurityQueryActivity.
     */
    public static final String KEY_CODE = "key_code";

    @Override
    protected Class<BarcodeDelegate> getDelegateClass() {
        return BarcodeDelegate.class;
    }

    @Override
    protected void bindEvenListener() {
        // The base binding runs first so the delegate's listeners are in place before the icon
        // listener below replaces its own.
        super.bindEvenListener();
        final XEditText etCode = viewDelegate.get(R.id.et_barcode_searchKey);
        // Replaces the delegate's toast-only listener so the entered code goes back to the caller.
        etCode.setDrawableRightListener(new XEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                // Trimming means " 123 " returns "123", and input made only of spaces counts as
                // empty.
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast("请输入种子条形码");
                    return;
                }
                setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_CODE, code));
                finish();
            }
        });
    }
}
