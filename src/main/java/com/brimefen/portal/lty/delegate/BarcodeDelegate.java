/*
 * Sets up a QR code scanning screen: it binds the preview surface, the viewfinder overlay and a
 * search field, then adjusts the title bar. initListener attaches a handler to the search field's
 * right-hand drawable, which reads the entered text and shows a toast.
 */
package com.brimefen.portal.lty.delegate;

import android.view.SurfaceView;
import android.view.View;

import com.baozi.Zxing.view.ViewfinderView;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.widget.XEditText;

/**
 * 二维码扫描
 *
 */

public class BarcodeDelegate extends BaseDelegate {

    // SurfaceView 预览
    private SurfaceView mSurfaceView;
    /**
     * Overlay view that draws the scanning frame above the camera preview.
     */
    private ViewfinderView mFinderView;
    private XEditText mEtSearchKey;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_barcode;
    }

    @Override
    public void initWidget() {
        super.initWidget();

        mSurfaceView = (SurfaceView) get(R.id.mo_scanner_preview_view);
        mFinderView = (ViewfinderView) get(R.id.mo_scanner_viewfinder_view);
        mEtSearchKey = (XEditText) get(R.id.et_barcode_searchKey);

        mIvTitle.setVisibility(View.INVISIBLE);
        mTvTitle.setText("二维码扫描");
        mTvRight.setVisibility(View.INVISIBLE);

        initListener();
    }

    private void initListener() {

        // Runs when the right-hand drawable is tapped, not when the text changes.
        mEtSearchKey.setDrawableRightListener(new XEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                String qrCodeStr = mEtSearchKey.getText().toString();
                ToastUtil.showToast("开始查询...");
            }
        });


    }
}
