/*
 * Resolves and creates named folders under the app's external files or cache directory, falling
 * back to internal storage, and deletes folder trees depth first.
 */
package com.android.jcj.breedseller2.utils;

import android.content.Context;

import com.android.jcj.breedseller2.application.MyApplication;

import java.io.File;

/**
 * 应用的文件夹
 */
public class FileUtil {

    /**
     * 应用存储目录下的文件夹 (图片、网络缓存), 不存在则创建, 返回路径
     */
    public static String getAppSdcardDateFolder(String name) {
        Context context = MyApplication.getAppInstance();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available.
        if (root == null) {
            root = context.getFilesDir();
        }
        return mkdirs(new File(root, name));
    }

    /**
     * 应用缓存目录下的文件夹 (用户信息), 不存在则创建, 返回路径
     */
    public static String getAppCacheDateFolder(String name) {
        Context context = MyApplication.getAppInstance();
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        return mkdirs(new File(root, name));
    }

    private static String mkdirs(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * 删除文件夹及其中所有文件, 全部删掉返回 true
     */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    /**
     * Children go first because a directory can be deleted only once it is empty; the first child
     * that fails stops the walk and returns false.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!delete(child)) {
                    return false;
                }
            }
        }
        // Also true when the file was already gone, e.g. removed by something else in the
        // meantime.
        return file.delete() || !file.exists();
    }
}
