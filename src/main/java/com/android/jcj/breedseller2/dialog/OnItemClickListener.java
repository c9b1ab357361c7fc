package com.android.jcj.breedseller2.dialog;

/**
 * AlertView按钮点击回调
 */
public interface OnItemClickListener {
    /**
     * @param o        the AlertView that was clicked
     * @param position destructive buttons from 0, then the others; the cancel button gives -1
     */
    void onItemClick(Object o, int position);
}
