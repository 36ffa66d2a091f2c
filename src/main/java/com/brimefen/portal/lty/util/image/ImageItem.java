/*
 * One image with its MediaStore id, file path, optional thumbnail path and a selection flag.
 */
package com.brimefen.portal.lty.util.image;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
