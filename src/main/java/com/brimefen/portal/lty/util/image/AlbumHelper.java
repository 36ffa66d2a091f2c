/*
 * Reads image rows from MediaStore and groups them into albums by bucket id. A lazily created
 * singleton holds the ContentResolver and the grouped result, so init must be called before the
 * first query. getImagesBucketList rebuilds only on request or on first use and returns a new list
 * over the cached buckets. Thumbnail paths come from a separate query and are matched to images by
 * image id.
 */
package com.brimefen.portal.lty.util.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从MediaStore读取手机中的图片，按相册分组
 */
public class AlbumHelper {

    private static AlbumHelper instance;
    private ContentResolver cr;
    /**
     * Keyed by bucket id; because rows arrive newest first, insertion order puts the album holding
     * the newest image first.
     */
    private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<>();
    private boolean hasBuilt = false;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        cr = context.getContentResolver();
    }

    /**
     * @param refresh true时重新查询，否则使用上次的结果
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuilt) {
            buildImagesBucketList();
        }
        // The list is new, but the ImageBucket objects are shared, so changes made to them show up
        // in later calls without a refresh.
        return new ArrayList<>(bucketList.values());
    }

    private void buildImagesBucketList() {
        // Cleared first so that a rebuild does not append to the old buckets.
        bucketList.clear();
        Map<String, String> thumbnails = getThumbnails();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String bucketId = cursor.getString(1);
                    ImageBucket bucket = bucketList.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = cursor.getString(2);
                        bucketList.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imageId = id;
                    item.imagePath = cursor.getString(3);
                    // Null when MediaStore has no thumbnail row for this image.
                    item.thumbnailPath = thumbnails.get(id);
                    bucket.imageList.add(item);
                    // count grows by one for each added image, so it stays equal to imageList's
                    // size.
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        }
        hasBuilt = true;
    }

    private Map<String, String> getThumbnails() {
        Map<String, String> thumbnails = new HashMap<>();
        String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    thumbnails.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return thumbnails;
    }
}
