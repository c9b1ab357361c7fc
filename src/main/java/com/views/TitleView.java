/*
 * Inflates a title-bar layout holding a title text and two side slots, left and right, each a
 * container with one image and one text, and adds it as this view's only child. Both slots start
 * hidden, and the title comes from the XML attribute when the view is built from a layout. Each
 * text or image setter reveals its slot and shows only the matching child, so whichever was called
 * last decides what that slot displays. Click listeners attach to a whole slot container rather
 * than to its image or text.
 */
package com.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;

public class TitleView extends RelativeLayout {

    TextView titleTextView;

    RelativeLayout leftRelativeLayout;
    ImageView leftImageView;
    TextView leftTextView;

    RelativeLayout rightRelativeLayout;
    ImageView rightImageView;
    TextView rightTextView;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null root means the layout params of title_view's root element are ignored; addView
        // then gives the inflated view RelativeLayout's wrap_content defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.title_view, null);
        addView(view);

        titleTextView =  view.findViewById(R.id.titleTextView);

        leftRelativeLayout =  view.findViewById(R.id.leftRelativeLayout);
        leftImageView =  view.findViewById(R.id.leftImageView);
        leftTextView =  view.findViewById(R.id.leftTextView);
        // Side slots stay hidden until one of the public setters fills them.
        setLeftRelativeLayoutVisibility(false);

        rightRelativeLayout =  view.findViewById(R.id.rightRelativeLayout);
        rightImageView =  view.findViewById(R.id.rightImageView);
        rightTextView =  view.findViewById(R.id.rightTextView);
        setRightRelativeLayoutVisibility(false);

        // Reads the title from the CustomTitleView styleable; a missing attribute yields null, which
        // shows as empty text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleView);
        String titleName = typedArray.getString(R.styleable.CustomTitleView_title);
        setTitleName(titleName);
        typedArray.recycle();
    }

    /**
     * True maps to VISIBLE and false to GONE, so a hidden slot takes no space in the layout.
     */
    private void setLeftRelativeLayoutVisibility(boolean b) {
        if (b) {
            leftRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            leftRelativeLayout.setVisibility(View.GONE);
        }
    }

    private void setRightRelativeLayoutVisibility(boolean b) {
        if (b) {
            rightRelativeLayout.setVisibility(VISIBLE);
        } else {
            rightRelativeLayout.setVisibility(GONE);
        }
    }

    public void setTitleName(String titleName) {
        this.titleTextView.setText(titleName);
    }

    /**
     * Hiding the image makes a call after setLeftImageViewImage switch the slot from an image to
     * text.
     */
    public void setLeftTextViewName(String leftName) {
        leftRelativeLayout.setVisibility(VISIBLE);
        leftImageView.setVisibility(GONE);
        leftTextView.setVisibility(VISIBLE);
        leftTextView.setText(leftName);
    }

    public void setRightTextViewName(String rightName) {
        rightRelativeLayout.setVisibility(VISIBLE);
        rightImageView.setVisibility(GONE);
        rightTextView.setVisibility(VISIBLE);
        rightTextView.setText(rightName);
    }

    public void setLeftImageViewImage(int resourceId){
        leftRelativeLayout.setVisibility(VISIBLE);
        leftImageView.setVisibility(VISIBLE);
        leftTextView.setVisibility(GONE);
        // The bitmap is decoded in full on the calling thread; if decoding fails, decodeResource
        // returns null and the image is cleared.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        leftImageView.setImageBitmap(bitmap);
    }

    public void setRightImageViewImage(int resourceId){
        rightRelativeLayout.setVisibility(VISIBLE);
        rightImageView.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        rightImageView.setImageBitmap(bitmap);
    }

    /**
     * A tap anywhere in the slot container fires the listener, but it only takes effect once a
     * setter has made the slot visible.
     */
    public void setLeftRelativeLayoutClick(OnClickListener onClickListener) {
        leftRelativeLayout.setOnClickListener(onClickListener);
    }

    public void setRightRelativeLayoutClick(OnClickListener onClickListener) {
        rightRelativeLayout.setOnClickListener(onClickListener);
    }

}
