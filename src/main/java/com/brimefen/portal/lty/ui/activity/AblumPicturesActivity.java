/*
 * Declares the extra and EventBus keys shared with AblumActivity and binds AblumPictureDeleate as
 * its view; the class adds no behaviour beyond choosing the delegate.
 */
package com.brimefen.portal.lty.ui.activity;

import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.AblumPictureDeleate;

/**
 * 图片集合展示页
 */
public class AblumPicturesActivity extends BaseActivity<AblumPictureDeleate> {

    public static final String EXTRA_IMAGE_LIST = "imagelist";
    /**
     * AblumActivity reads the chosen picture list back under this key.
     */
    public final static String KEY_RESULT_LIST = "key_result_list"; // 结果集合
    /**
     * EventBus tag that AblumActivity posts the list with when the result is not sent back.
     */
    public final static String TAG_SELECT_IMAGE = "tag_select_image"; // 多选图片

    @Override
    protected Class<AblumPictureDeleate> getDelegateClass() {
        return AblumPictureDeleate.class;
    }
}
