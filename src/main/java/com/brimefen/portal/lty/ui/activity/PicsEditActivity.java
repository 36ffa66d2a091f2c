/*
 * Edits a list of at most maxNum pictures and adds new ones from the camera or the album. onCreate
 * hands the limit and the starting paths to the delegate. chooseImg shows a three-item list: a
 * camera shot comes back through onActivityResult, and the album's choice comes back as an
 * EventBus post tagged tag_select_image. cameraPath is the state that photo() and onActivityResult
 * share. It is kept in the instance state because the activity can be recreated while the camera
 * app is in front.
 */
package com.brimefen.portal.lty.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.base.BaseActivity;
import com.brimefen.portal.lty.delegate.PicsEditDelegate;
import com.brimefen.portal.lty.ui.dialog.SelectListItemDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 描述：图片编辑Activity，由 BasePicsActivity 以 key_max_num、key_img_paths 打开
 **/
public class PicsEditActivity extends BaseActivity<PicsEditDelegate> implements PicsEditDelegate.OnChooseImgListener {

    /**
     * Marks the camera result in onActivityResult; results with other codes leave the list
     * unchanged.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x100;

    /**
     * Picture limit from key_max_num, 3 when the extra is absent; both the delegate and the album
     * get it.
     */
    private int maxNum;

    /**
     * Target file of the pending camera shot, set in photo() before the camera starts and read
     * when the result arrives.
     */
    private String cameraPath;

    @Override
    protected Class<PicsEditDelegate> getDelegateClass() {
        return PicsEditDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is non-null only on recreation, so a shot taken while the activity was gone
        // still finds its file.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("camera_path");
        }
        // The delegate reads no extras, so the limit and the current pictures are handed in here.
        maxNum = getIntent().getIntExtra("key_max_num", 3);
        viewDelegate.setDefaultMaxNum(maxNum);
        // getSerializableExtra returns null when key_img_paths is absent, and that null is passed
        // to refresh as it is.
        viewDelegate.refresh((List<String>) getIntent().getSerializableExtra("key_img_paths"));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Paired with the register in onCreate, so no tagged post reaches this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Same choice as BasePicsActivity: camera, album or cancel.
     */
    @Override
    public void chooseImg() {
        // Any earlier list with tag "list" is removed in the same transaction, so only one list
        // dialog is shown at a time.
        Fragment mFragment = getSupportFragmentManager().findFragmentByTag("list");
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (mFragment != null) {
            mFragmentTransaction.remove(mFragment);
        }
        mFragment = new SelectListItemDialogFragment.Builder()
                .setItems(new ArrayList<String>() {{
                    add("拍照");
                    add("选择本地照片");
                    add("取消");
                }})
                .setOnItemClickListener(new SelectListItemDialogFragment.OnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // Position 0 is the camera and 1 the album; position 2 (取消) matches no
                        // branch, so nothing runs.
                        if (position == 0) {
                            photo();
                        } else if (position == 1) {
                            Intent intent = new Intent(PicsEditActivity.this, AblumActivity.class);
                            intent.putExtra(AblumActivity.KEY_MAX_IMG, maxNum);
                            // The album gets a new ArrayList copy of mPics as its already-selected
                            // set. It is started without a request code, so its choice comes back
                            // only through updateSelectWithTag.
                            intent.putExtra(AblumActivity.KEY_HAS_SELECTED, new ArrayList<>(viewDelegate.mPics));
                            startActivity(intent);
                        }
                    }
                })
                .create();
        // commitAllowingStateLoss lets the list show even after the state was saved, but the
        // transaction can then be lost if the activity is restored.
        mFragmentTransaction.add(mFragment, "list").show(mFragment).commitAllowingStateLoss();
    }

    private void photo() {
        try {
            String dir = Constants.CACHE_PATH + "camera";
            new File(dir).mkdirs();
            // The name is the current time in milliseconds plus ".jpg", so each shot gets a new
            // file unless two fall in the same millisecond.
            String name = System.currentTimeMillis() + ".jpg";
            // The camera returns no path when EXTRA_OUTPUT is set, so it is kept for the result.
            cameraPath = dir + File.separator + name;
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, name)));
            startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate from the restored bundle.
        outState.putString("camera_path", cameraPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data Intent is ignored because the picture is at cameraPath; a cancelled shot adds
        // nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PICTURE) {
            viewDelegate.addPathIfNeedNotify(cameraPath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The album's selection, and also this screen's own OK post. refresh() clears mPics before
     * copying, so it gets a copy: the posted list may be mPics itself.
     */
    @Subscriber(tag = "tag_select_image")
    private void updateSelectWithTag(List<String> list) {
        viewDelegate.refresh(new ArrayList<>(list));
    }
}
