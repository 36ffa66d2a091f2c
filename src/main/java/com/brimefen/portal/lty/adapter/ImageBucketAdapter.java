/*
 * Lists photo albums as cells built in code. getView reuses a cell through its Holder tag, writes
 * the album name and count, and asks a private BitmapCache to load the album's first picture into
 * the cover. Results come back through mCallback, which draws the bitmap only if the cover's tag
 * still matches the value it was requested for.
 */
package com.brimefen.portal.lty.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimefen.portal.lty.util.image.BitmapCache;
import com.brimefen.portal.lty.util.image.ImageBucket;
import com.brimefen.portal.lty.util.image.ImageItem;

import java.util.List;

/**
 * 相册目录列表：每格显示目录的第一张图、目录名和图片数。
 */
public class ImageBucketAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<ImageBucket> mDataList;
    private final BitmapCache mCache = new BitmapCache();
    private final int mCoverSize;

    private final BitmapCache.ImageCallback mCallback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            // A recycled cover may belong to another album by the time the bitmap arrives; the tag
            // comparison drops such stale results.
            if (imageView != null && bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    public ImageBucketAdapter(Activity activity, List<ImageBucket> list) {
        mActivity = activity;
        mDataList = list;
        // Covers are a third of the screen width tall, e.g. 360 px on a 1080 px wide screen.
        mCoverSize = activity.getResources().getDisplayMetrics().widthPixels / 3;
    }

    @Override
    public int getCount() {
        // A null list shows no cells instead of failing.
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
        ImageView cover;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(mActivity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            holder = new Holder();
            holder.cover = new ImageView(mActivity);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.cover.setBackgroundColor(0xFFE0E0E0);
            cell.addView(holder.cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCoverSize));
            holder.name = new TextView(mActivity);
            holder.name.setGravity(Gravity.CENTER);
            holder.name.setSingleLine();
            cell.addView(holder.name);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }

        ImageBucket bucket = mDataList.get(position);
        // Shows e.g. "Camera(12)", using the count field rather than the list size.
        holder.name.setText(bucket.bucketName + "(" + bucket.count + ")");
        // Clears the previous album's cover first, so a reused cell does not show it while the new
        // one loads.
        holder.cover.setImageBitmap(null);
        if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
            ImageItem first = bucket.imageList.get(0);
            // The tag must be set before displayBmp, because it is what the callback compares
            // against.
            holder.cover.setTag(first.imagePath);
            mCache.displayBmp(holder.cover, first.thumbnailPath, first.imagePath, mCallback);
        } else {
            // With no pictures the tag is cleared, so a late bitmap for the cell's former album is
            // ignored.
            holder.cover.setTag(null);
        }
        return convertView;
    }
}
