/*
 * Starts the camera or the gallery picker from a given activity with fixed request codes and turns
 * the results into file paths. For a photo, the target file is chosen before launch and its path
 * is kept in this object for onActivityResult to read. A gallery result's URI is resolved through
 * the media store.
 */
package com.android.jcj.breedseller2.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bellevio.Constants;

import java.io.File;

/**
 * 拍照 / 从相册选图, 结果回到 Activity 的 onActivityResult
 */
public class UploadPic {

    //相册返回
    public static final int PHOTO_PICKED_WITH_DATA = 3021;
    //相机返回
    public static final int CAMERA_WITH_DATA = 3023;

    private Activity activity;
    //拍照保存的文件
    private String cameraPath;

    public UploadPic(Activity activity) {
        this.activity = activity;
    }

    /**
     * 拍照, 照片存到应用的 camera 文件夹
     */
    public void picPhotoFromCamera() {
        // Folder under the app's external files directory, created if missing.
        String folder = FileUtil.getAppSdcardDateFolder(Constants.FILE_FLAG + File.separator + "camera");
        // A millisecond timestamp as the name keeps successive photos from overwriting each other.
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to write the full-size photo to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    /**
     * 从相册选图
     */
    public void pickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    /**
     * Null until picPhotoFromCamera has run on this object.
     */
    public String getCameraPath() {
        return cameraPath;
    }

    /**
     * 相册返回的 Uri 转成文件路径
     */
    public String getPath(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // The column may be absent or its value null; in that case the URI's own path
                    // is used.
                    if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Fallback for file URIs and for content URIs the query did not resolve.
        return uri.getPath();
    }
}
