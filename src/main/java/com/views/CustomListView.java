/*
 * Replaces the parent's height limit at measure time so the list takes the height of all its rows,
 * while the width is measured as given.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {
    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受限制，完整展开所有条目
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        // Only the height spec is replaced; its size, Integer.MAX_VALUE >> 2, stays below the two
        // mode bits a MeasureSpec reserves.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
