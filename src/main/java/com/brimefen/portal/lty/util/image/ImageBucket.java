/*
 * An album's name, its images and their count, filled in by AlbumHelper.
 */
package com.brimefen.portal.lty.util.image;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册（图片所在目录）
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList = new ArrayList<>();
}
