/*
 * Passes each pinch-zoom image request from the banner library to MyHttps, which loads the image
 * path into the view.
 */
package com.views;

import android.content.Context;

import com.android.jcj.breedseller2.https.MyHttps;
import com.youth.banner.loader.ZoomImageLoader;

/**
 * 可缩放图片控件的图片加载器
 */
public class ZoomImageLoaders extends ZoomImageLoader {

    @Override
    public void displayImage(Context context, String imagePath, PinchImageView imageView) {
        //加载图片
        MyHttps.getInstance().loadBitmap(imageView,imagePath);
    }
}
