/*
 * Supplies the footer layout and the view ids that BaseRecyclerViewAdapterHelper's load-more
 * support shows while loading and once data has ended.
 */
package com.views;

import com.android.jcj.breedseller2.R;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * 列表底部的加载更多布局：加载中、没有更多数据
 */
public class CusLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
