/*
 * Stand-in for the zoomable-image loader of the Banner library (com.youth.banner.loader), which no
 * reachable registry serves: a loader that fills a PinchImageView, an ImageView that fits its picture
 * centred and zooms it (1x to 4x) around the fingers with a two-finger pinch.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public abstract class ZoomImageLoader {

    public abstract void displayImage(Context context, String path, PinchImageView imageView);

    public static class PinchImageView extends ImageView {

        private static final float MAX_SCALE = 4f;

        /** The pinch zoom, applied on top of the centred fit. */
        private final Matrix zoom = new Matrix();
        private float scale = 1f;
        private final ScaleGestureDetector detector;

        public PinchImageView(Context context) {
            this(context, null);
        }

        public PinchImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setScaleType(ScaleType.MATRIX);
            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                    float factor = newScale / scale;
                    scale = newScale;
                    if (scale == 1f) {
                        zoom.reset();
                    } else {
                        zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    }
                    updateMatrix();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            detector.onTouchEvent(event);
            return true;
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            updateMatrix();
        }

        @Override
        public void setImageResource(int resId) {
            super.setImageResource(resId);
            updateMatrix();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateMatrix();
        }

        private void updateMatrix() {
            Drawable drawable = getDrawable();
            if (drawable == null || getWidth() == 0 || getHeight() == 0
                    || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.postConcat(zoom);
            setImageMatrix(matrix);
        }
    }
}
