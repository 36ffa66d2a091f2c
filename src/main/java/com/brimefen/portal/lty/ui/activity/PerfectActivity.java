/*
 * Profile-completion screen host backed by MeInfoDelegate. It initialises and destroys the
 * delegate, routes successful photo, crop and location results to it, and hands the back key
 * entirely to the delegate. The constants name intent extras, launch origins and request codes
 * used with this screen.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.MeInfoDelegate;

public class PerfectActivity extends BaseActivity<MeInfoDelegate> {

    public static final String DATA_RESP = "data_resp";
    public static final String DATA_AREA_INFO = "data_area_info";

    public static final String KEY_FROM = "key_from";
    public static final String KEY_NEED_RESULT = "key_need_result";

    public static final int FROM_REGISTER = 1;
    public static final int FROM_OTHER = 2;
    public static final int FROM_HELP_PERFECT = 3;

    public static final int REQUEST_CODE = 0x00000100;

    public static final String FROM = "from";
    public static final int REQUEST_CODE_TAKE_PHOTO = 0x00000101;
    public static final int REQUEST_CODE_PHOTO_CROPS = 0x00000102;
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x00000103;

    @Override
    protected Class<MeInfoDelegate> getDelegateClass() {
        return MeInfoDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewDelegate.init();
    }

    @Override
    protected void onDestroy() {
        viewDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            // The photo flow has two steps: the capture result triggers cropping, and a crop
            // result carries its bitmap in the "data" extra.
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                //剪切照片
                viewDelegate.doCropPhoto();

            } else if (requestCode == REQUEST_CODE_PHOTO_CROPS) {
                //头像上传
                viewDelegate.updateHead((Bitmap) data.getParcelableExtra("data"));
            } else if (requestCode == REQUEST_CODE) {
                // This needs a non-null data intent. The key literal equals
                // MyLocationActivity.KEY_AREA_INFOS, and a missing extra reaches the delegate as
                // null.
                viewDelegate.onMyLocationBack((MyLocationActivity.AreaInfos) data.getSerializableExtra("key_area_infos"));

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The superclass never sees back, so the delegate's return value decides whether the
            // press is consumed.
            return viewDelegate.backControl();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
