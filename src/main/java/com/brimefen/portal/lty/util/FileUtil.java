/*
 * Static file helpers: recursive delete, recursive size sum, readable size text, and turning a
 * path into a File.
 */
package com.brimefen.portal.lty.util;

import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件操作工具类
 */
public class FileUtil {

    /**
     * 删除文件，目录则连同其内容一起删除
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles() is null for plain files, so only directories recurse; children go first
        // because a directory must be empty before delete() can succeed, and a failed child shows
        // up only as false from the parent's delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * 多个文件或目录的总大小，不存在的不计
     */
    public static long getDirsSize(File... files) {
        long size = 0;
        for (File file : files) {
            if (file == null || !file.exists()) {
                continue;
            }
            File[] children = file.listFiles();
            // A null listing is taken as a plain file and its length is added; directories add
            // their children's sizes recursively.
            if (children == null) {
                size += file.length();
            } else {
                size += getDirsSize(children);
            }
        }
        return size;
    }

    /**
     * 格式化文件大小，如 512B、1.5KB、1.2MB
     */
    public static String formatFileSize(long size) {
        // Units step by 1024 with at most two decimals: 1536 gives "1.5KB" and 1048576 gives
        // "1MB".
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    /**
     * 本地路径对应的文件，路径为空时返回null
     */
    public static File createFileByLocalPath(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }
}
