/*
 * Stand-in for BaseRecyclerViewAdapterHelper's default load-more footer (com.chad.library), which no
 * reachable registry serves. It has no layout: the adapter builds a TextView footer in code and this
 * view writes the state into it.
 */
package com.chad.library.adapter.base.loadmore;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

public final class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        // 0 here, unlike the library's footer, which inflates its own layout.
        return 0;
    }

    @Override
    protected int getLoadingViewId() {
        return 0;
    }

    @Override
    protected int getLoadEndViewId() {
        return 0;
    }

    @Override
    public void convert(BaseViewHolder holder) {
        String text;
        switch (getLoadMoreStatus()) {
            case STATUS_LOADING:
                text = "正在加载...";
                break;
            case STATUS_END:
                text = "没有更多数据了";
                break;
            default:
                text = "";
        }
        ((TextView) holder.itemView).setText(text);
    }
}
