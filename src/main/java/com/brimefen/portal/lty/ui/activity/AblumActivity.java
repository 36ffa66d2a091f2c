/*
 * Hosts the album picker through AblumnDelegate and relays the pictures chosen on a child screen.
 * The list under AblumPicturesActivity.KEY_RESULT_LIST goes back to the caller as this Activity's
 * result when KEY_SET_RESULT_BACK was true. Otherwise it is posted on EventBus with
 * TAG_SELECT_IMAGE. Either way the Activity then finishes. A static placeholder bitmap is loaded
 * on create and cleared on destroy, when the adapter's image limit is also reset to 3.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.adapter.ImageGridAdapter;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.AblumnDelegate;

import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;
import org.simple.eventbus.EventBus;

public class AblumActivity extends BaseActivity<AblumnDelegate> {

    public final static int REQUEST_CODE_PICS = 1001; // 请求码
    public final static String KEY_SET_RESULT_BACK = "key_set_result_back"; // 是否将结果返回上一个Activity
    public static final String KEY_HAS_SELECTED = "key_has_selected"; // 已选择的图片
    public static final String KEY_MAX_IMG = "max_img"; // 最大值

    private boolean mSetResultBack;
    /**
     * Public and static, so any class can read it; it is null before onCreate runs and after
     * onDestroy.
     */
    public static Bitmap bitmap;

    @Override
    protected Class<AblumnDelegate> getDelegateClass() {
        return AblumnDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to false, so the EventBus path is used unless the caller passes true.
        mSetResultBack = intent.getBooleanExtra(KEY_SET_RESULT_BACK, false);
        // 预览图标
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
    }

    @Override
    protected void onDestroy() {
        // Restores the adapter's shared limit to 3 when this screen closes.
        ImageGridAdapter.MAX_IMG = 3; // 重置
        bitmap = null; // 去除引用，否则会造成内存泄露
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful REQUEST_CODE_PICS result is handled here; every other result goes to
        // the base class.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICS) {
            // The cast is unchecked. If the extra is missing, result is null and nothing is
            // forwarded, but the Activity still finishes.
            List<String> result = (List<String>) data
                    .getSerializableExtra(AblumPicturesActivity.KEY_RESULT_LIST);
            if (result != null) {
                KJLoger.debug(AblumActivity.class.getSimpleName() + "->onActivityResult:"
                        + result.toString());

                if (mSetResultBack) {
                    setResult(RESULT_OK, data); // 设置返回结果，返回上一个Activity
                } else {
                    EventBus.getDefault().post(result, AblumPicturesActivity.TAG_SELECT_IMAGE);
                }
            }
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
