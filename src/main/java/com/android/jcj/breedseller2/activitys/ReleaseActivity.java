/*
 * Shows the current user's customer records in two tabs, in progress and done, each with its own
 * list, adapter, page counter and tips view, all sharing one RecyclerView and one swipe-to-refresh
 * layout. Taps on a tab, a pull to refresh, a load-more from the list's footer, a tap on a tips
 * view and a returned detail screen all lead into getData or getDoneData. These fetch one page
 * from the same endpoint, with cus_trance telling the tabs apart. On success the JSON goes to
 * setDatas or setDoneDatas, which build CustomEntity rows. setData or setDoneData then either
 * replace the list or append to it, and decide whether more pages remain. Tapping a row opens the
 * detail screen held in intentCls.
 */
package com.android.jcj.breedseller2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.https.BaseObserver;
import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.utils.DataUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellevio.Constants;
import com.bellevio.CustomEntity;
import com.views.TitleView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActivity extends BaseActivity {

    private RecyclerView mRecycleView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private MyAdapter adapter;

    private MyAdapter doneAdapter;

    private TitleView titleView;

    /**
     * Holds the detail screen a row tap opens, and each tab click switches it. The in-progress tab
     * opens ReleaseDetailActivity and the done tab opens ReleaseDoneDetailActivity.
     */
    private Class intentCls;

    private TextView tvReleaseing, tvReleaseDone, tvTips, tvDoneTips;

    // Next page to ask for, one per tab: curPage for the in-progress tab, doneCurPage for the done one
    private int curPage;
    private int doneCurPage;

    /**
     * A response with fewer rows than this is taken as the last page, and load-more ends there.
     */
    private static final int PAGE_SIZE = 8;

    /**
     * Both are inflated from the same tips layout and become the adapter's empty view when a
     * refresh fails, carrying the server's message.
     */
    private View tipsView;
    private View doneTipsView;

    /**
     * setData and setDoneData replace these lists with the parsed page on each refresh. The
     * row-click listeners therefore read the fields at tap time and do not keep a captured list.
     */
    private List<CustomEntity> list = new ArrayList<>();
    private List<CustomEntity> doneList = new ArrayList<>();

    // "1" selects the in-progress tab, "2" the done tab
    private String cus_trance = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);

        // Wraps the process-wide handler for uncaught exceptions: logs the message and stack
        // trace, then hands the exception on to the handler that was set before.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("lp", "==============" + throwable.getMessage());
                throwable.printStackTrace();
                if (previousHandler != null) previousHandler.uncaughtException(thread, throwable);
            }
        });

        mRecycleView = (RecyclerView) findViewById(R.id.recycleView);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

        mRecycleView.setLayoutManager(new LinearLayoutManager(this));

        // Each adapter wraps its own list, and only one is attached to the RecyclerView at a time.
        // Every fetch method first sets its adapter, so the last fetch started decides which tab
        // is shown.
        adapter = new MyAdapter(list);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);

        doneAdapter = new MyAdapter(doneList);
        doneAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);

        mRecycleView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mRecycleView.setAdapter(adapter);

        tipsView = LayoutInflater.from(this).inflate(R.layout.view_tips, null);
        tvTips = (TextView) tipsView.findViewById(R.id.tipText);

        // On the in-progress tab, a tap anywhere on the tips view retries from page 0.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData(false, cus_trance);
            }
        });

        doneTipsView = LayoutInflater.from(this).inflate(R.layout.view_tips, null);
        tvDoneTips = (TextView) doneTipsView.findViewById(R.id.tipText);

        // On the done tab, the listener sits on the tip text only, and a tap retries the done list
        // from page 0.
        tvDoneTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDoneData(false, cus_trance);
            }
        });

        intentCls = ReleaseDetailActivity.class;

        titleView = (TitleView) findViewById(R.id.titleLayout);
        titleView.setLeftImageViewImage(R.mipmap.icon_back);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvReleaseing = (TextView) findViewById(R.id.tv_release_ing);
        tvReleaseing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other tab is disabled until this tab's request answers, because every
                // callback of getData re-enables tvReleaseDone. When cached rows exist, no request
                // is made, so it is re-enabled at once.
                tvReleaseDone.setEnabled(false);
                cus_trance = "1";
                intentCls = ReleaseDetailActivity.class;
                tvReleaseing.setSelected(true);
                tvReleaseDone.setSelected(false);

                // The first visit fetches page 0. Later visits reattach the adapter with the rows
                // already loaded, and these are not fetched again.
                if (list.isEmpty()) {
                    getData(false, cus_trance);
                } else {
                    tvReleaseDone.setEnabled(true);
                    mRecycleView.setAdapter(adapter);
                }
            }
        });
        tvReleaseDone = (TextView) findViewById(R.id.tv_release_done);
        tvReleaseing.setSelected(true);
        tvReleaseDone.setSelected(false);
        tvReleaseDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvReleaseing.setEnabled(false);
                cus_trance = "2";
                tvReleaseing.setSelected(false);
                tvReleaseDone.setSelected(true);
                intentCls = ReleaseDoneDetailActivity.class;

                if (doneList.isEmpty()) {
                    getDoneData(false, cus_trance);
                } else {
                    tvReleaseing.setEnabled(true);
                    mRecycleView.setAdapter(doneAdapter);
                }
            }
        });

        // The screen starts on the in-progress tab, and only its data is fetched. The done list is
        // fetched on the first tap of its tab.
        getData(false, cus_trance);

        // Both adapters are bound to the same RecyclerView for load-more. Each one asks for its
        // own next page while it is the attached adapter.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(true, cus_trance);
            }
        }, mRecycleView);

        doneAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getDoneData(true, cus_trance);
            }
        }, mRecycleView);

        // A pull refreshes whichever tab cus_trance marks as selected.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (cus_trance.equals("1")) {
                    getData(false, cus_trance);
                } else {
                    getDoneData(false, cus_trance);
                }
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions index the adapter's current list. Request codes 1001 and 1002 tell
                // onActivityResult which tab to reload.
                Intent intent = new Intent(ReleaseActivity.this, intentCls);
                intent.putExtra("data", list.get(position));
                startActivityForResult(intent, 1001);
            }
        });

        doneAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ReleaseActivity.this, intentCls);
                intent.putExtra("data", doneList.get(position));
                startActivityForResult(intent, 1002);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a detail screen returns RESULT_OK, the matching tab is reloaded from page 0. Any
        // other result leaves the rows as they were.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            getData(false, cus_trance);
        }
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            getDoneData(false, cus_trance);
        }
    }

    /**
     * Applies one parsed page of in-progress rows. A refresh replaces the list and an isLoadMore
     * call appends to it, and either way the row count decides whether the footer offers more.
     */
    private void setData(boolean isLoadMore, List<CustomEntity> data) {
        // Moves on after every applied response, even an empty one, so the next load-more asks for
        // the page after the one just received.
        curPage++;
        int length = (data == null ? 0 : data.size());
        if (isLoadMore) {
            if (length > 0) {
                list.addAll(data);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Load-more is turned off in getData before a refresh. Only a successful refresh turns
            // it back on here.
            adapter.setEnableLoadMore(true);
            // The parsed list itself becomes the backing list, so a later append in the isLoadMore
            // branch grows the same object the adapter holds.
            list = data;
            adapter.setNewData(list);
        }
        // Example: a refresh sends page 0 and gets 8 rows, so curPage becomes 1 and
        // loadMoreComplete keeps the footer live. Load-more then sends page 1 and gets 3 rows, so
        // the list grows to 11, curPage becomes 2, and loadMoreEnd(true) closes paging.
        if (length < PAGE_SIZE) {
            adapter.loadMoreEnd(isLoadMore);
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * Same paging rules as setData, applied to the done list, its adapter and doneCurPage.
     */
    private void setDoneData(boolean isLoadMore, List<CustomEntity> data) {
        doneCurPage++;
        int length = (data == null ? 0 : data.size());
        if (isLoadMore) {
            if (length > 0) {
                doneList.addAll(data);
                doneAdapter.notifyDataSetChanged();
            }
        } else {
            doneAdapter.setEnableLoadMore(true);
            doneList = data;
            doneAdapter.setNewData(doneList);
        }
        if (length < PAGE_SIZE) {
            doneAdapter.loadMoreEnd(isLoadMore);
        } else {
            doneAdapter.loadMoreComplete();
        }
    }

    /**
     * Starts the request for one in-progress page. Without isLoadMore it resets to page 0, shows
     * the refresh spinner and blocks load-more. With isLoadMore it sends the current curPage.
     */
    private void getData(final boolean isLoadMore, String cus_trance) {
        mRecycleView.setAdapter(adapter);
        // On a refresh, load-more is disabled first, so a footer trigger cannot send a page
        // request while page 0 is still in flight.
        if (!isLoadMore) {
            adapter.setEnableLoadMore(false);
            curPage = 0;
            mSwipeRefreshLayout.setRefreshing(true);
        }

        Map<String, String> map = new HashMap<>();
        // All values go as strings. The page comes from curPage, which setData advances once per
        // applied response.
        map.put("page", curPage + "");
        map.put("cus_trance", cus_trance);
        map.put("userId", UserInfo.getInstance().getId());
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().cusLossList(map);

        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object response, String message) {
                // The done tab and the spinner are released before parsing, so they recover even
                // if setDatas throws JSONException. That exception is only printed, and the list
                // stays as it was.
                try {
                    tvReleaseDone.setEnabled(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    setDatas(response, isLoadMore);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed load-more only closes the footer and keeps the loaded rows. A failed
            // refresh empties the shared list and shows the server message in the tips view.
            @Override
            public void Failure(Object response, String message) {
                tvReleaseDone.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                if (isLoadMore) {
                    adapter.loadMoreEnd();
                } else {
                    list.clear();
                    adapter.setNewData(list);
                    tvTips.setText(message);
                    adapter.setEmptyView(tipsView);
                }
            }

            // Unlike Failure, a refresh that errors does not clear the list. The tips view becomes
            // the empty view while any earlier rows stay in the adapter. It also re-enables the
            // swipe layout.
            @Override
            public void Error(String message) {
                tvReleaseDone.setEnabled(true);
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                // As in Failure, a load-more that fails only closes the footer.
                if (isLoadMore) {
                    adapter.loadMoreEnd();
                } else {
                    tvTips.setText(message);
                    adapter.setEmptyView(tipsView);
                }
            }

        }, MyApplication.getLoadingContent(this), true);
    }

    /**
     * Mirror of getData for the done tab: same endpoint and parameters, but results, tips and
     * load-more go to doneAdapter and doneList, and the page comes from doneCurPage.
     */
    private void getDoneData(final boolean isLoadMore, String cus_trance) {
        mRecycleView.setAdapter(doneAdapter);
        if (!isLoadMore) {
            doneAdapter.setEnableLoadMore(false);
            doneCurPage = 0;
            mSwipeRefreshLayout.setRefreshing(true);
        }

        Map<String, String> map = new HashMap<>();
        map.put("page", doneCurPage + "");
        map.put("cus_trance", cus_trance);
        map.put("userId", UserInfo.getInstance().getId());
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().cusLossList(map);

        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object response, String message) {
                try {
                    // This mirrors getData's callback, but it releases the in-progress tab, since
                    // that is the one the done tab's click disabled.
                    tvReleaseing.setEnabled(true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    setDoneDatas(response, isLoadMore);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Object response, String message) {
                tvReleaseing.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                if (isLoadMore) {
                    doneAdapter.loadMoreEnd();
                } else {
                    doneList.clear();
                    doneAdapter.setNewData(doneList);
                    tvDoneTips.setText(message);
                    doneAdapter.setEmptyView(doneTipsView);
                }
            }

            @Override
            public void Error(String message) {
                tvReleaseing.setEnabled(true);
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                if (isLoadMore) {
                    doneAdapter.loadMoreEnd();
                } else {
                    tvDoneTips.setText(message);
                    doneAdapter.setEmptyView(doneTipsView);
                }
            }

        }, MyApplication.getLoadingContent(this), true);
    }

    /**
     * Turns each element of the response's cusList array into a CustomEntity, then hands the whole
     * batch to setData. The rows reach the adapter only after the loop finishes.
     */
    private void setDatas(Object response, boolean isLoadMore) throws JSONException {
        JSONArray array = new JSONObject(response.toString()).optJSONArray("cusList");
        List<CustomEntity> listItem = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            CustomEntity data = new CustomEntity();
            data.setId(jsonObject.optString("id"));
            data.setName(jsonObject.optString("cusName"));
            // The area name is read from a nested area object, not from a flat field.
            data.setArea(jsonObject.optJSONObject("area").optString("name"));
            data.setDate(jsonObject.optString("createDate"));

            // Any '|' characters are stripped from the photos value. The rest is appended to the
            // image base URL from MyHttps to form the header image address.
            String header = jsonObject.optString("photos").replace("|", "");
            data.setHeader(MyHttps.getInstance().getImgUrl() + header);
            data.setStatus(jsonObject.optInt("cusTrance"));
            data.setType(jsonObject.optInt("cusType"));
            data.setPhone(jsonObject.optString("cusTel"));
            data.setAddress(jsonObject.optString("cusAddr"));

            // lastTime is set only when a stockIn object is present, and otherwise keeps its
            // default.
            JSONObject stockIn = jsonObject.optJSONObject("stockIn");
            if (stockIn != null) {
                data.setLastTime(stockIn.optString("inTime"));
            }

            int cusScale = jsonObject.optInt("cusScale");
            data.setCusScale(cusScale);

            // cusScale 1 fills only the setNiuData fields and 2 only the setYangData fields. Any
            // other value fills both, including 0, which optInt returns when the key is missing.
            if (cusScale == 1) {
                DataUtil.setNiuData(jsonObject, data);
            } else if (cusScale == 2) {
                DataUtil.setYangData(jsonObject, data);
            } else {
                DataUtil.setNiuData(jsonObject, data);
                DataUtil.setYangData(jsonObject, data);
            }

            listItem.add(data);
        }

        setData(isLoadMore, listItem);
    }

    /**
     * Parses the response exactly as setDatas does, field for field, but sends the rows to
     * setDoneData, so they land in doneList and doneAdapter.
     */
    private void setDoneDatas(Object response, boolean isLoadMore) throws JSONException {
        JSONArray array = new JSONObject(response.toString()).optJSONArray("cusList");
        List<CustomEntity> listItem = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            CustomEntity data = new CustomEntity();
            data.setId(jsonObject.optString("id"));
            data.setName(jsonObject.optString("cusName"));
            data.setArea(jsonObject.optJSONObject("area").optString("name"));
            data.setDate(jsonObject.optString("createDate"));

            String header = jsonObject.optString("photos").replace("|", "");
            data.setHeader(MyHttps.getInstance().getImgUrl() + header);
            data.setStatus(jsonObject.optInt("cusTrance"));
            data.setType(jsonObject.optInt("cusType"));
            data.setPhone(jsonObject.optString("cusTel"));
            data.setAddress(jsonObject.optString("cusAddr"));

            JSONObject stockIn = jsonObject.optJSONObject("stockIn");
            if (stockIn != null) {
                data.setLastTime(stockIn.optString("inTime"));
            }

            int cusScale = jsonObject.optInt("cusScale");
            data.setCusScale(cusScale);

            if (cusScale == 1) {
                DataUtil.setNiuData(jsonObject, data);
            } else if (cusScale == 2) {
                DataUtil.setYangData(jsonObject, data);
            } else {
                DataUtil.setNiuData(jsonObject, data);
                DataUtil.setYangData(jsonObject, data);
            }

            listItem.add(data);
        }

        // Paging is applied to the done tab, so doneCurPage advances and doneAdapter's footer is
        // updated.
        setDoneData(isLoadMore, listItem);
    }

    /**
     * One row layout serves both tabs; the type column maps through Constants.getCusScale and the
     * status column through Constants.getStatus.
     */
    public class MyAdapter extends BaseQuickAdapter<CustomEntity, BaseViewHolder> {
        /**
         * Every row uses view_release_item, and the passed list becomes the adapter's initial
         * data.
         */
        public MyAdapter(List<CustomEntity> data) {
            super(R.layout.view_release_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final CustomEntity item) {
            // Binds one row from a CustomEntity. Name, date and area are shown as stored, while
            // the numeric scale and status go through the Constants lookups first.
            helper.setText(R.id.tv_name, item.getName());
            helper.setText(R.id.tv_date, item.getDate());
            helper.setText(R.id.tv_area, item.getArea());
            helper.setText(R.id.tv_type, Constants.getCusScale(item.getCusScale()));
            // 状态用 getStatus
            helper.setText(R.id.tv_status, Constants.getStatus(item.getStatus()));
            // The image is loaded from the header URL built in setDatas. default_head is passed
            // twice, as both of loadBitmap's fallback images.
            MyHttps.getInstance().loadBitmap((ImageView) helper.getView(R.id.iv_header), item.getHeader(),
                    R.mipmap.default_head, R.mipmap.default_head);
        }
    }
}
