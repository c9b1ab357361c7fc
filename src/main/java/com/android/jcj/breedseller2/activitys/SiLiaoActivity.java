/*
 * Shows a paged list of messages for the current user, with pull-to-refresh and load-more at the
 * bottom. getListData sends the page number and user id, parses the JSON array reply into
 * NoticeEntity items and passes them to setData. setData either replaces or extends the list, then
 * advances curPage. A refresh sets curPage back to 0 and switches load-more off until its reply
 * arrives. Failures and errors put the message in a tips view used as the adapter's empty view,
 * and tapping that view loads again from the first page.
 */
package com.android.jcj.breedseller2.activitys;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.entitys.NoticeEntity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.https.BaseObserver;
import com.android.jcj.breedseller2.https.MyHttps;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.views.TitleView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiLiaoActivity extends BaseActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecycleView;
    private MyAdapter adapter;
    private TitleView titleView;
    private View tipsView;
    private TextView tvTips;
    /**
     * Page number sent with the next request: 0 after a refresh starts, and one more after each
     * reply that parses, so it counts the pages received since the last refresh.
     */
    private int curPage;//当前页
    /**
     * A reply shorter than this is treated as the last page: 5 items end paging, while 8 items
     * leave load-more open for page curPage.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Backing list of the adapter; a refresh swaps in the new page's list and a load-more appends
     * to it.
     */
    ArrayList<NoticeEntity> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siliao);
        mRecycleView = (RecyclerView) findViewById(R.id.recycleView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter(listData);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        mRecycleView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecycleView.setAdapter(adapter);
        // Inflated without a parent because the adapter takes it later as its empty view.
        tipsView = LayoutInflater.from(this).inflate(R.layout.view_tips, null);
        tvTips = tipsView.findViewById(R.id.tipText);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tips view retries as a full refresh, not as a load-more.
                getListData(false);
            }
        });
        titleView = (TitleView) findViewById(R.id.titleLayout);
        titleView.setLeftImageViewImage(R.mipmap.icon_back);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Passing mRecycleView binds the load-more trigger to scrolling this list.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getListData(true);
            }
        }, mRecycleView);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListData(false);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        // The first load runs as a refresh, so it starts at page 0 with the spinner shown.
        getListData(false);
    }

    /**
     * Takes a parsed page and either appends it (load-more) or replaces the list (refresh), then
     * tells the adapter whether more pages may follow; a null page counts as size 0.
     */
    private void setData(boolean isLoadMore, ArrayList<NoticeEntity> data) {
        // Incremented for every page that parsed, even an empty one, so the next load-more asks
        // for the page after it.
        curPage++;

        int size = data == null ? 0 : data.size();
        if (isLoadMore) {
            if (size > 0) {
                listData.addAll(data);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Turned back on here because getListData switched it off at the start of the refresh.
            adapter.setEnableLoadMore(true);
            // After this, listData is the same list the adapter holds, so later addAll calls
            // append to what is shown.
            listData = data;
            adapter.setNewData(listData);
        }

        // Example: a refresh returning 3 items ends paging at once, and a load-more returning 8
        // items allows another load-more.
        if (size < PAGE_SIZE)
            adapter.loadMoreEnd(isLoadMore);
        else
            adapter.loadMoreComplete();
    }

    /**
     * Requests page curPage. A refresh first resets it to 0, disables load-more and shows the
     * spinner; a load-more reuses the page setData advanced to. Each callback stops the spinner.
     */
    private void getListData(final boolean isLoadMore) {
        if (!isLoadMore) {
            adapter.setEnableLoadMore(false);
            curPage = 0;
            mSwipeRefreshLayout.setRefreshing(true);
        }
        Map<String, String> parameter = new HashMap<>();
        parameter.put("page", curPage + "");
        parameter.put("userId", UserInfo.getInstance().getId());

        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().comMessList(parameter);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {

            @Override
            public void Success(Object str, String message) {
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    // The success payload's text must be a JSON array of objects; optString gives
                    // an empty string for any missing key instead of throwing.
                    JSONArray array = new JSONArray(str.toString());
                    ArrayList<NoticeEntity> data = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        NoticeEntity bean = new NoticeEntity();
                        bean.setId(json.optString("id"));
                        bean.setDate(json.optString("createDate"));
                        bean.setTitle(json.optString("mtitle"));
                        bean.setContent(json.optString("content"));
                        data.add(bean);
                    }
                    setData(isLoadMore, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable extra page closes the footer; the next refresh pages again.
                    if (isLoadMore)
                        adapter.loadMoreEnd();
                }
            }

            @Override
            public void Failure(Object str, String message) {
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed load-more only closes paging; a failed refresh shows the server message
                // in the tips view.
                if (isLoadMore)
                    adapter.loadMoreEnd();
                else {
                    tvTips.setText(message);
                    adapter.setEmptyView(tipsView);
                }
            }

            @Override
            public void Error(String e) {
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed load-more closes the footer, as on a failure.
                if (isLoadMore)
                    adapter.loadMoreEnd();
                // Unlike a failure, an error also puts its text in the tips view after a
                // load-more; the adapter shows that view as its empty view.
                tvTips.setText(e);
                adapter.setEmptyView(tipsView);
            }
        }, MyApplication.getLoadingContent(this), true);
    }

    /**
     * Binds each NoticeEntity's title, date and content into one view_message_item row.
     */
    private class MyAdapter extends BaseQuickAdapter<NoticeEntity, BaseViewHolder> {
        public MyAdapter(List<NoticeEntity> data) {
            super(R.layout.view_message_item, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, NoticeEntity item) {
            holder.setText(R.id.tv_title, item.getTitle());
            holder.setText(R.id.tv_date, item.getDate());
            holder.setText(R.id.tv_content, item.getContent());
        }
    }


}
