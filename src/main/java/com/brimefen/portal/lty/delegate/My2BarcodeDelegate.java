/*
 * Shows a QR code image loaded from a fixed path under Constants.BASE_DOWN_URL, with a loading
 * drawable as the placeholder and also as the error image. initWidget sets the title, hides the
 * header icons, starts the image load and registers with the default EventBus, and onDestroy
 * unregisters. In onClick, back finishes the activity and the right icon only shows a toast.
 */
package com.brimefen.portal.lty.delegate;

import android.view.View;
import android.widget.ImageView;

import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.util.ToastUtil;

import org.kymjs.kjframe.KJBitmap;
import org.simple.eventbus.EventBus;

/**
 * 我的二维码图片
 */
public class My2BarcodeDelegate extends BaseDelegate implements View.OnClickListener {

    private static final String TAG = My2BarcodeDelegate.class.getSimpleName();
    private static final boolean DBG = true;

    private ImageView mIvQrcode;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my2barcode;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvTitle.setText("二维码分享");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.GONE);
        mIvRight.setVisibility(View.GONE);

        mIvQrcode = get(R.id.iv_my2Barcode_2Barcode);

        setOnClickListener(this, R.id.tv_left, R.id.iv_right);

        // The loading drawable stays visible until the download finishes, and it remains if the
        // download fails.
        new KJBitmap.Builder()
                .view(mIvQrcode)
                .imageUrl(Constants.BASE_DOWN_URL + "/plist_dir/QRCode.png")
                .loadBitmapRes(R.drawable.img_qrcode_loading)
                .errorBitmapRes(R.drawable.img_qrcode_loading)
                .display();

        // Paired with the unregister in onDestroy so the default bus keeps no reference to this
        // delegate.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left://返回
                getActivity().finish();
                break;
            case R.id.iv_right://分享
                ToastUtil.showToast("建设中...");
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }
}
