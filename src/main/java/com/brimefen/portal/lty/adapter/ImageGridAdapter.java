/*
 * Shows one album as a grid of square cells and lets the user tick pictures. The constructor seeds
 * map from items already flagged isSelected, and getView binds each cell and its click. toggle
 * flips the item's flag and updates map, the shared Bimp.drr list and the running total. It then
 * reports that total through TextCallback. The MAX_IMG limit counts the pictures in Bimp.drr plus
 * the ticks in map that are not yet in it.
 */
package com.brimefen.portal.lty.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimefen.portal.lty.util.ToastUtil;
import com.brimefen.portal.lty.util.image.Bimp;
import com.brimefen.portal.lty.util.image.BitmapCache;
import com.brimefen.portal.lty.util.image.ImageItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册中一个目录的图片九宫格：点击切换选中，选中的路径在map里；
 * 连同Bimp.drr里已选的，总数不超过MAX_IMG。
 */
public class ImageGridAdapter extends BaseAdapter {

    /**
     * Most pictures one pick may hold in total; callers set it per screen and reset it to 3.
     */
    public static int MAX_IMG = 3;

    /**
     * Selected paths of this album (path -> path).
     */
    public Map<String, String> map = new LinkedHashMap<>();

    private final Activity mActivity;
    private final List<ImageItem> mDataList;
    private final BitmapCache mCache = new BitmapCache();
    private TextCallback mTextCallback;
    /**
     * Starts at the count the caller passes and moves by one on each tick or untick; it is only
     * reported and never checked against MAX_IMG.
     */
    private int mSelectTotal;
    /**
     * A quarter of the screen width, e.g. 270 px on a 1080 px screen; it sets the cell height and
     * the badge size.
     */
    private final int mCellSize;

    private final BitmapCache.ImageCallback mCallback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            // A recycled cell may show another picture by now.
            if (imageView != null && bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * list must not be null here because it is iterated, although getCount tolerates null.
     */
    public ImageGridAdapter(Activity activity, List<ImageItem> list, int alreadySelectedCount) {
        mActivity = activity;
        mDataList = list;
        mSelectTotal = alreadySelectedCount;
        for (ImageItem item : list) {
            if (item.isSelected) {
                map.put(item.imagePath, item.imagePath);
            }
        }
        mCellSize = activity.getResources().getDisplayMetrics().widthPixels / 4;
    }

    public void setTextCallback(TextCallback callback) {
        mTextCallback = callback;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        ImageView image;
        TextView check;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            FrameLayout cell = new FrameLayout(mActivity);
            // The cell is a direct child of the grid, so it needs AbsListView layout params.
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
            holder = new Holder();
            holder.image = new ImageView(mActivity);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.setBackgroundColor(0xFFE0E0E0);
            cell.addView(holder.image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.check = new TextView(mActivity);
            holder.check.setText("✓");
            holder.check.setTextColor(Color.WHITE);
            holder.check.setGravity(Gravity.CENTER);
            holder.check.setBackgroundColor(0xFF568AF0);
            int size = mCellSize / 4;
            // The tick badge is a quarter of the cell, e.g. 67 px for a 270 px cell, placed in the
            // top end corner.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
            cell.addView(holder.check, lp);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }

        final ImageItem item = mDataList.get(position);
        // The tag is set before the load so mCallback can tell whether this cell still shows this
        // picture.
        holder.image.setTag(item.imagePath);
        holder.image.setImageBitmap(null);
        mCache.displayBmp(holder.image, item.thumbnailPath, item.imagePath, mCallback);
        holder.check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);

        final Holder h = holder;
        // The listener is replaced on every bind, so a recycled cell toggles the item it shows
        // now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item, h);
            }
        });
        return convertView;
    }

    private void toggle(ImageItem item, Holder holder) {
        String path = item.imagePath;
        if (item.isSelected) {
            item.isSelected = false;
            map.remove(path);
            // An earlier pick that is unticked here leaves the shared selection too.
            Bimp.drr.remove(path);
            mSelectTotal--;
        } else {
            // Counts ticks in this album that are not already in Bimp.drr, so a picture present in
            // both is counted once.
            int newPicks = 0;
            for (String p : map.values()) {
                if (!Bimp.drr.contains(p)) {
                    newPicks++;
                }
            }
            // Example with MAX_IMG 3: drr holds one path and map holds that path plus one new one,
            // so 1 + 1 = 2 and the tick is allowed. With a second new path in map, 1 + 2 = 3 and
            // the tick is blocked.
            if (Bimp.drr.size() + newPicks >= MAX_IMG) {
                ToastUtil.showToast("最多只能选择" + MAX_IMG + "张图片");
                return;
            }
            item.isSelected = true;
            map.put(path, path);
            mSelectTotal++;
        }
        // Only this cell's badge is updated, so no notifyDataSetChanged is needed.
        holder.check.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        if (mTextCallback != null) {
            mTextCallback.onListen(mSelectTotal);
        }
    }

    public interface TextCallback {
        void onListen(int count);
    }
}
