/*
 * Runs a photo-upload screen whose grid shows picked image paths plus a trailing "add" tile while
 * fewer than defaultMaxNum are held. mPics is the list shared by the outer delegate, the adapter
 * and the OK button. refresh and addPathIfNeedNotify push paths in, and tapping a photo removes
 * it. The host activity must implement OnChooseImgListener: the add tile calls its chooseImg to
 * fetch a new path. OK posts the whole list on EventBus under "tag_select_image" and closes the
 * activity.
 */
package com.brimefen.portal.lty.delegate;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brimefen.portal.lty.R;
import com.brimefen.portal.lty.base.BaseDelegate;
import com.brimefen.portal.lty.util.image.BitmapCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;
import org.simple.eventbus.EventBus;

/**
 * 上传照片
 */
public class PicsEditDelegate extends BaseDelegate {

    private MyAdapter mAdapter;
    private Button mBtnOk;
    private GridView mGridView;
    /**
     * The adapter is built over this same list and may reassign it in refresh, so edits here and
     * in the adapter act on one list.
     */
    public ArrayList<String> mPics = new ArrayList<>();
    private OnChooseImgListener mOnChooseImgListener;
    /**
     * The cap on pictures. Changing it redraws nothing by itself; it takes effect on the next
     * getCount or add.
     */
    private int defaultMaxNum = 3;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pics_edit;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        mTvTitle.setText("上传照片");
        mIvTitle.setVisibility(View.GONE);
        mTvRight.setVisibility(View.INVISIBLE);
        // Views must be found before the adapter is built, since MyAdapter's constructor attaches
        // itself to mGridView.
        mGridView = get(R.id.gv);
        mBtnOk = get(R.id.btn_ok);
        mAdapter = new MyAdapter(mGridView, mPics, R.layout.item_img_edit_grid);
        if (getActivity() instanceof OnChooseImgListener) {
            mOnChooseImgListener = (OnChooseImgListener) getActivity();
        }
        // Fails at once if the host activity lacks the callback, because the add tile would
        // otherwise have no one to ask for an image.
        if(mOnChooseImgListener == null) {
            throw new RuntimeException("your activity must impl " + OnChooseImgListener.class.getName());
        }
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(mPics, "tag_select_image");
                getActivity().finish();
            }
        });
    }

    public void setDefaultMaxNum(int maxNum) {
        defaultMaxNum = maxNum;
    }

    /**
     * Adds through the adapter, which drops duplicates and paths beyond the cap.
     */
    public void addPathIfNeedNotify(String path) {
        mAdapter.addPathIfNeedNotify(path);
    }

    /**
     * A null list is treated as empty. Contents are copied into mPics rather than replacing it, so
     * the list object stays the one the adapter holds.
     */
    public void refresh(List<String> urls) {
        if(urls == null) {
            urls = new ArrayList(0);
        }
        mPics.clear();
        mPics.addAll(urls);
        mAdapter.refresh(mPics);
    }

    private class MyAdapter extends KJAdapter<String> {

        private BitmapCache cache = new BitmapCache();
        /**
         * Sets the bitmap only when the first extra parameter equals the tag set in convert. A
         * reused cell now bound to another path is not overwritten by a late load.
         */
        private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {

            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap,
                                  Object... params) {
                if (imageView != null && bitmap != null) {
                    String url = (String) params[0];
                    if (url != null && url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        };

        public MyAdapter(AbsListView view, Collection<String> mDatas,
                         int itemLayoutId) {
            super(view, mDatas, itemLayoutId);
            view.setAdapter(this);
        }

        @Override
        public void refresh(Collection<String> datas) {
            if(datas == null) {
                datas = new ArrayList(0);
            }
            mPics = (ArrayList<String>) datas;
            super.refresh(mPics);
        }

        public void addPathIfNeedNotify(String url) {
            // Ignores a path already present or one beyond the cap. With a cap of 3 and 3 paths
            // held, a fourth path is silently dropped.
            if(!mPics.contains(url) && mPics.size() < defaultMaxNum) {
                mPics.add(url);
                super.refresh(mPics);
            }
        }

        @Override
        public void convert(AdapterHolder helper, final String item,
                            boolean isScrolling, int position) {
            super.convert(helper, item, isScrolling, position);

            RelativeLayout rlImg = helper.getView(R.id.rl_img);
            ImageView ivImg = helper.getView(R.id.iv_img);
            ImageView ivAdd = helper.getView(R.id.iv_add);

            // A null item is the extra slot getItem makes past the real data, so it is drawn as
            // the add tile.
            if(item == null) {
                rlImg.setVisibility(View.GONE);
                ivAdd.setVisibility(View.VISIBLE);
                ivAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnChooseImgListener.chooseImg();
                    }
                });
            } else {
                rlImg.setVisibility(View.VISIBLE);
                ivAdd.setVisibility(View.GONE);
                ivImg.setTag(item);
                cache.displayBmp(ivImg, null, item, callback);
                rlImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by value, and the list is redrawn in place.
                        mPics.remove(item);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public String getItem(int i) {
            int size = super.getCount();
            // Below the cap, positions past the real data yield null, which becomes the add tile.
            // Example: cap 3 with 2 paths gives count 3 and position 2 returns null.
            if(size < defaultMaxNum) {
                return i < size ? super.getItem(i) : null;
            } else {
                return super.getItem(i);
            }
        }

        @Override
        public int getCount() {
            // Below the cap one extra slot is reported for the add tile. At or above the cap the
            // count equals the data size, so the tile disappears.
            int size = super.getCount();
            if(size < defaultMaxNum)
                return size + 1;
            return size;
        }
    }

   public interface OnChooseImgListener {
       void chooseImg();
   }

}
