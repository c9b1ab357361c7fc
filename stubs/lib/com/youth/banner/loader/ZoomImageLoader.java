/*
 * Stand-in for the zoomable-image loader of the Banner library (com.youth.banner.loader), which no
 * reachable registry serves: a loader that fills a PinchImageView. Nothing in the app creates a
 * PinchImageView, so here it is a plain ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class ZoomImageLoader {

    public abstract void displayImage(Context context, String path, PinchImageView imageView);

    public static class PinchImageView extends ImageView {

        public PinchImageView(Context context) {
            super(context);
        }

        public PinchImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
