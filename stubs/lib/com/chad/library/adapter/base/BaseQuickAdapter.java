/*
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library), which no
 * reachable registry serves: a RecyclerView adapter over a list of items, one layout per row filled
 * by convert(), with a load-more footer, an empty view, item and child clicks, and a slide-in
 * animation for rows as they are first bound.
 *
 * Load-more: when the footer row is bound and the footer is in its default state, the adapter asks
 * the listener once (on the next main-looper turn, after the caller's own state changes of this turn)
 * and does not ask again until loadMoreComplete, loadMoreEnd or setNewData.
 */
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /** Rows slide in from below as they are first bound; the screens also pass it as the raw 3. */
    public static final int SLIDEIN_BOTTOM = 3;

    private static final int ITEM_VIEW = 0;
    private static final int LOADING_VIEW = 1;
    private static final int EMPTY_VIEW = 2;

    private final int layoutResId;
    private List<T> data;

    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private LoadMoreView loadMoreView = new SimpleLoadMoreView();
    private boolean loadMoreCheckPosted;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private FrameLayout emptyLayout;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    private int animationType;
    private int lastAnimatedPosition = -1;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** Fills one row's views from its item. */
    protected abstract void convert(K helper, T item);

    /** Shows this list (the same object, not a copy) and resets load-more to its default state. */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (loadMoreListener != null) {
            loadMoreEnable = true;
            loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        }
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /** Load-more works on the list this adapter is set on; recyclerView names that list. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        // recyclerView is ignored here, unlike the library, which records it.
        loadMoreListener = listener;
        loadMoreEnable = true;
        notifyDataSetChanged();
    }

    /** false removes the footer (and so stops asking) until it is turned on again. */
    public void setEnableLoadMore(boolean enable) {
        loadMoreEnable = enable;
        notifyDataSetChanged();
    }

    /** The page asked for has arrived; the footer may ask for the next one. */
    public void loadMoreComplete() {
        loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
        notifyDataSetChanged();
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /** No more pages: true shows the footer's end view, false removes the footer. */
    public void loadMoreEnd(boolean showEnd) {
        loadMoreView.setLoadMoreEndGone(!showEnd);
        loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_END);
        notifyDataSetChanged();
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
        notifyDataSetChanged();
    }

    /** Shown as the only row while there are no items. */
    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        if (emptyView.getParent() != null) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void openLoadAnimation(int animationType) {
        // Only SLIDEIN_BOTTOM animates here; the library's alpha, scale and side slide-ins do
        // nothing in this stub.
        this.animationType = animationType;
    }

    void onItemChildClick(View view, int position) {
        if (onItemChildClickListener != null) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    private boolean showsEmptyView() {
        return data.isEmpty() && emptyLayout != null;
    }

    private boolean showsLoadMore() {
        return loadMoreListener != null && loadMoreEnable && !data.isEmpty()
                && !(loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_END && loadMoreView.isLoadEndGone());
    }

    @Override
    public int getItemCount() {
        if (showsEmptyView()) {
            return 1;
        }
        return data.size() + (showsLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) {
            return EMPTY_VIEW;
        }
        return position < data.size() ? ITEM_VIEW : LOADING_VIEW;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == EMPTY_VIEW) {
            if (emptyLayout.getParent() != null) {
                ((ViewGroup) emptyLayout.getParent()).removeView(emptyLayout);
            }
            view = emptyLayout;
        } else if (viewType == LOADING_VIEW) {
            view = createLoadMoreView(parent);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        // The screens all use BaseViewHolder itself as K.
        final K holder = (K) new BaseViewHolder(view);
        // Always a plain BaseViewHolder, whereas the library builds the subclass K by reflection.
        holder.adapter = this;
        if (viewType == ITEM_VIEW) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getLayoutPosition());
                    }
                }
            });
        }
        return holder;
    }

    private View createLoadMoreView(ViewGroup parent) {
        int layoutId = loadMoreView.getLayoutId();
        if (layoutId != 0) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }
        TextView footer = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                parent.getResources().getDisplayMetrics());
        footer.setPadding(0, padding, 0, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return footer;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == LOADING_VIEW) {
            loadMoreView.convert(holder);
            postLoadMoreCheck();
        } else if (viewType == ITEM_VIEW) {
            convert(holder, data.get(position));
            if (animationType == SLIDEIN_BOTTOM && position > lastAnimatedPosition) {
                lastAnimatedPosition = position;
                View view = holder.itemView;
                if (view.getMeasuredHeight() == 0) {
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                }
                ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight(), 0).setDuration(300).start();
            }
        }
    }

    /** The footer was bound: ask for the next page once, if it is still shown and idle by then. */
    private void postLoadMoreCheck() {
        if (loadMoreCheckPosted) {
            return;
        }
        loadMoreCheckPosted = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadMoreCheckPosted = false;
                if (showsLoadMore() && loadMoreView.getLoadMoreStatus() == LoadMoreView.STATUS_DEFAULT) {
                    loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
                    notifyDataSetChanged();
                    loadMoreListener.onLoadMoreRequested();
                }
            }
        });
    }
}
