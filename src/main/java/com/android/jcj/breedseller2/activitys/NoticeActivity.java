/*
 * Shows the user's notices as a paged list with pull-to-refresh and load-more. getData requests
 * page curPage and builds an entity with its own badge for each item. setData then replaces or
 * appends the list and decides whether more pages may follow. Tapping an unread notice clears its
 * badge and marks it read on the server before opening the detail screen; read notices open
 * directly. setBadgeData resets the stored push badge for notices and clears the tab badge
 * whenever the screen resumes or gets a new intent.
 */
package com.android.jcj.breedseller2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.db.PushDao;
import com.android.jcj.breedseller2.entitys.ConversationEntity;
import com.android.jcj.breedseller2.entitys.NoticeEntity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.https.BaseObserver;
import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.utils.UIHelper;
import com.bellevio.Constants;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.views.CusLoadMoreView;
import com.views.TitleView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class NoticeActivity extends BaseActivity {
    /**
     * Holds the current screen from onCreate until onDestroy, and is null otherwise.
     */
    public static NoticeActivity noticeInstance;
    private TitleView titleView;
    private RecyclerView mRecycleView;
    /**
     * The same list object is given to the adapter, so positions from click callbacks index into
     * it directly; setData keeps them in step.
     */
    private List<NoticeEntity> listDatas = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MyAdapter adapter;
    private CusLoadMoreView cusLoadMoreView;
    /**
     * Next page number to request: reset to 0 on refresh and incremented after each successful
     * page.
     */
    private int curPage;
    /**
     * A page with fewer items than this is treated as the last page.
     */
    private int PAGE_SIZE = 8;
    private View tipsView;
    private TextView tvTips;
    /**
     * True only between onResume and onPause.
     */
    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        noticeInstance = this;
        mRecycleView = (RecyclerView) findViewById(R.id.recycleView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter(listDatas);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        mRecycleView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecycleView.setAdapter(adapter);
        cusLoadMoreView = new CusLoadMoreView();
        adapter.setLoadMoreView(cusLoadMoreView);

        // Shown as the adapter's empty view after a failed refresh; tapping it retries a full
        // refresh.
        tipsView = LayoutInflater.from(this).inflate(R.layout.view_tips, null);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData(false);
            }
        });
        tvTips = (TextView) tipsView.findViewById(R.id.tipText);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(true);
            }
        }, mRecycleView);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(false);
            }
        });
        // The click arrives through the child listener registered on layout_root in convert.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                final NoticeEntity entity = listDatas.get(position);
                // State 0 comes from readFlag 0, meaning unread. The badge is reset to 0 at once
                // and the detail opens only after the server confirms the update.
                if (entity.getState() == 0) {
                    entity.setBadgeCount(0);
                    NoticeActivity.this.adapter.notifyDataSetChanged();
                    sendData(entity);
                } else {
                    Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                    intent.putExtra("title", entity.getTitle());
                    intent.putExtra("date", entity.getDate());
                    intent.putExtra("content", entity.getContent());
                    startActivity(intent);
                }

            }
        });
        getData(false);
    }

    /**
     * Looks up the stored push record for PUSH_MSG_8 and the current user. A -1 badge number is
     * reset to 0, saved and followed by a list reload. Whenever a record exists, the tab screen's
     * notice badge is set to 0 if that screen is alive. The DAO is closed on every call, found or
     * not.
     */
    public void setBadgeData() {
        ConversationEntity queryPUshData = PushDao.getInstance().queryByPushType(Constants.PUSH_MSG_8, UserInfo.getInstance().getId());
        if (queryPUshData != null) {
            if (queryPUshData.getBadgeNumber() == -1) {
                queryPUshData.setBadgeNumber(0);
                PushDao.getInstance().update(queryPUshData);
                refreshData();
            }
            if (TabMainActivity.tabInstance != null) {
                TabMainActivity.tabInstance.noticeBadge(TabMainActivity.TYPE_NOTICE, 0);
            }
        }
        PushDao.getInstance().close();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setBadgeData();
    }

    public void refreshData() {
        getData(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("lp", "onResume");
        isForeground = true;
        // Runs on each resume, including right after onCreate, so the badge is cleared whenever
        // the list becomes visible.
        setBadgeData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("lp", "onPause");
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        noticeInstance = null;
    }

    /**
     * Posts the notice id and user id to cmsArticleUpdate with no loading text, then opens the
     * detail screen with title, date and content on success.
     */
    private void sendData(final NoticeEntity entity) {
        Map<String, String> map = new HashMap<>();
        map.put("notifyId", entity.getId());
        map.put("userId", UserInfo.getInstance().getId());
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().cmsArticleUpdate(map);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object value, String msg) {
                Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                intent.putExtra("title", entity.getTitle());
                intent.putExtra("date", entity.getDate());
                intent.putExtra("content", entity.getContent());
                startActivity(intent);
            }

            @Override
            public void Failure(Object value, String msg) {
                UIHelper.showToastAsCenter(NoticeActivity.this, msg);
            }

            @Override
            public void Error(String value) {
                UIHelper.showToastAsCenter(NoticeActivity.this, value);
            }
        }, "", false);
    }

    /**
     * On refresh, load-more is disabled and the page is reset to 0 while the spinner shows, so a
     * load-more cannot fire during the refresh. A load-more keeps the current curPage.
     */
    public void getData(final boolean isLoadMore) {
        if (!isLoadMore) {
            adapter.setEnableLoadMore(false);
            curPage = 0;
            mSwipeRefreshLayout.setRefreshing(true);
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", UserInfo.getInstance().getId());
        // The page goes as a string: the first refresh sends "0", setData raises curPage to 1, and
        // the next load-more sends "1".
        map.put("page", curPage + "");
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().cmsArticleList(map);

        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object value, String msg) {
                try {
                    // The spinner is stopped before parsing, so it also stops when the JSON is
                    // bad.
                    mSwipeRefreshLayout.setRefreshing(false);
                    JSONArray jsonArray = new JSONArray(value.toString());
                    // A fresh local list that shadows the field; setData either appends it or
                    // makes it the new field list.
                    List<NoticeEntity> listDatas = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        NoticeEntity noticeEntity = new NoticeEntity();
                        noticeEntity.setId(jsonObject.optString("id"));
                        noticeEntity.setDate(jsonObject.optString("createDate"));
                        noticeEntity.setTitle(jsonObject.optString("title"));
                        noticeEntity.setContent(jsonObject.optString("content"));
                        // Each entity gets its own badge view; convert binds it to the row view on
                        // every bind.
                        Badge badge = new QBadgeView(NoticeActivity.this);
                        badge.setBadgeGravity(Gravity.START | Gravity.TOP);
                        badge.setBadgeTextSize(14, true);
                        badge.setGravityOffset(0, 15, false);
                        // getInt throws when readFlag is missing or not a number, which drops the
                        // whole page through the catch below without calling setData.
                        int readFlag = jsonObject.getInt("readFlag");
                        noticeEntity.setState(readFlag);
                        // Unread items get badge count -1 and read items 0; convert passes this
                        // number to the badge.
                        if (readFlag == 0) {
                            noticeEntity.setBadgeCount(-1);
                        } else {
                            noticeEntity.setBadgeCount(0);
                        }
                        noticeEntity.setBadge(badge);
                        listDatas.add(noticeEntity);
                    }
                    setData(isLoadMore, listDatas);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Object value, String msg) {
                // On failure the spinner stops. A failed load-more ends paging, while a failed
                // refresh shows the message in the tips view as the empty view.
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                if (isLoadMore) {
                    adapter.loadMoreEnd();
                } else {
                    tvTips.setText(msg);
                    adapter.setEmptyView(tipsView);
                }
            }

            @Override
            public void Error(String value) {
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                if (isLoadMore) {
                    adapter.loadMoreEnd();
                } else {
                    tvTips.setText(value);
                    adapter.setEmptyView(tipsView);
                }
            }
        }, null, false);
    }

    /**
     * Counts a page as consumed even when it is empty. A null list counts as size 0.
     */
    private void setData(boolean isLoadMore, List<NoticeEntity> data) {
        curPage++;
        int size = data == null ? 0 : data.size();
        if (isLoadMore) {
            if (size > 0) {
                listDatas.addAll(data);
                adapter.notifyDataSetChanged();
            }
        } else {
            adapter.setEnableLoadMore(true);
            // Replaces the field with the new list and hands that same object to the adapter,
            // keeping the field and the adapter's data identical.
            listDatas = data;
            adapter.setNewData(listDatas);
        }
        // With PAGE_SIZE 8, a page of 5 ends paging, while a page of 8 allows another request. If
        // that next page is empty, paging ends then.
        if (size < PAGE_SIZE) {
            adapter.loadMoreEnd(isLoadMore);
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * Binds one notice row: title, date, content and the item's badge.
     */
    private class MyAdapter extends BaseQuickAdapter<NoticeEntity, BaseViewHolder> {

        public MyAdapter(@Nullable List<NoticeEntity> data) {
            super(R.layout.view_notice_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, NoticeEntity item) {
            // Registering layout_root as a child click target is what makes the item child click
            // listener fire for the whole row.
            helper.addOnClickListener(R.id.layout_root);
            helper.setText(R.id.tv_tite, item.getTitle());
            helper.setText(R.id.tv_date, item.getDate());
            helper.setText(R.id.tv_content, item.getContent());
            // The badge is re-bound to the row's root view on every bind, so a recycled row shows
            // the badge of the item now bound to it.
            item.getBadge().bindTarget(helper.getView(R.id.layout_root)).setBadgeNumber(item.getBadgeCount());

        }
    }
}
