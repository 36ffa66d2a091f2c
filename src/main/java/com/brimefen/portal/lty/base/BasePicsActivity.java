/*
 * Base for activities that publish pictures. It binds a PublishPicsView from the subclass, caps it
 * at getDefaultMaxNum images, and routes its taps either to a chooser dialog or to
 * PicsEditActivity. The chooser either starts a camera capture into a file under the cache
 * directory or opens AblumActivity with the paths already picked. A finished capture adds the
 * saved file path to the view in onActivityResult, while album picks arrive through EventBus on
 * the tag_select_image tag and go to the view's refresh. The pending camera path survives
 * recreation through the saved instance state.
 */
package com.brimefen.portal.lty.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.kymjs.frame.view.IDelegate;
import com.brimefen.portal.lty.Constants;
import com.brimefen.portal.lty.ui.activity.AblumActivity;
import com.brimefen.portal.lty.ui.activity.PicsEditActivity;
import com.brimefen.portal.lty.ui.dialog.SelectListItemDialogFragment;
import com.brimefen.portal.lty.view.PublishPicsView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 有需要图片发布功能， 继承此类即可
 */
public abstract class BasePicsActivity<T extends IDelegate> extends BaseActivity<T> {

    /**
     * getPublishPicsView is called after super.onCreate, and it must return a non-null view at
     * that point.
     */
    protected PublishPicsView mPublishPicsView;

    /**
     * Request code for the camera; onActivityResult ignores every other code.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x100;

    /**
     * Absolute path that the camera is told to write to; it is saved in onSaveInstanceState so it
     * survives if the activity is recreated while the camera is open.
     */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path that photo recorded before the activity was recreated.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("camera_path");
        }

        this.mPublishPicsView = getPublishPicsView();
        this.mPublishPicsView.setDefaultMaxNum(getDefaultMaxNum());
        this.mPublishPicsView.setOnItemImgClickListener(new PublishPicsView.OnItemImgClickListener() {
            @Override
            public void chooseImg() {
                BasePicsActivity.this.chooseImg();
            }

            @Override
            public void browseImg(int position, ArrayList<String> paths) {
                Intent intent = new Intent(BasePicsActivity.this, PicsEditActivity.class);
                intent.putExtra("key_max_num", getDefaultMaxNum());
                intent.putExtra("key_img_paths", paths);
                startActivity(intent);
            }
        });
        // Registers for the tag_select_image event that updateSelectWithTag handles; the
        // registration is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", cameraPath);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Default cap of 3 images, passed to the view, the album and the editor; override it to change
     * the cap.
     */
    protected int getDefaultMaxNum() {
        return 3;
    }

    private void chooseImg() {
        // Any chooser still attached under the tag "list" is removed before a new one is added, so
        // repeated taps do not stack dialogs.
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
                        // Positions follow the item order: 0 takes a photo, 1 opens the album, and
                        // 2 (cancel) does nothing here.
                        if (position == 0) {
                            photo();
                        } else if (position == 1) {
                            Intent intent = new Intent(BasePicsActivity.this, AblumActivity.class);
                            intent.putExtra("max_img", getDefaultMaxNum());
                            // The cast selects the Serializable overload of putExtra, so the list
                            // returned by getPaths must be serializable at runtime.
                            intent.putExtra("key_has_selected", (Serializable) mPublishPicsView.getPaths());
                            startActivity(intent);
                        }
                    }
                })
                .create();
        // commitAllowingStateLoss lets this run even after the state has been saved, where commit
        // would throw an IllegalStateException.
        mFragmentTransaction.add(mFragment, "list").show(mFragment).commitAllowingStateLoss();
    }

    public void photo() {
        try {
            String dir = Constants.CACHE_PATH + "camera";
            new File(dir).mkdirs();
            // The file name is the current time in milliseconds, so a time of 123456 ms gives
            // 123456.jpg.
            String name = "" + System.currentTimeMillis() + ".jpg";
            File file = new File(dir, name);
            Uri imageUri = Uri.fromFile(file);
            // Recorded before the launch so that onActivityResult knows which file to add.
            cameraPath = dir + File.separator + name;
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures add nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
               mPublishPicsView.addPathIfNeedNotify(cameraPath);
            }
        }
    }

    @Subscriber(tag = "tag_select_image")
    private void updateSelectWithTag(List<String> list) {
        KJLoger.debug(BasePicsActivity.class.getSimpleName() + ":" + list.toString());
        mPublishPicsView.refresh(list);
    }

    protected abstract PublishPicsView getPublishPicsView();
}
