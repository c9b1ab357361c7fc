/*
 * Shows a pageable list of orders fetched from dealerOrderList with ordType "0". It supports
 * pull-to-refresh, load-more at the list end, and tapping a row to open OrderDetailActivity. Every
 * load goes through getData, whose success callback parses the JSON array into OrderEntity rows
 * and hands them to setData, which replaces or extends listDatas and advances curPage. A refresh
 * zeroes curPage first, so pages go 0, then 1, 2 and onward by load-more. Refreshes start on
 * activity creation, on being shown again, after the detail screen returns RESULT_OK, and on a tap
 * of the tip view.
 */
package com.android.jcj.breedseller2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.activitys.OrderDetailActivity;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.base.BaseFragment;
import com.android.jcj.breedseller2.entitys.OrderEntity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.https.BaseObserver;
import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.utils.UIHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.annotations.Nullable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAll extends BaseFragment {

    private View mRootView;
    /**
     * Backs both the adapter and the click handler; setData replaces this reference on refresh and
     * passes it back through setNewData, so both keep reading the same list.
     */
    private List<OrderEntity> listDatas = new ArrayList<>();
    private RecyclerView mRecycleView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * Empty view shown after a failed refresh; tapping it retries with a refresh.
     */
    private View tipsView;
    /**
     * Zero-based page sent as "page". Being static, it is shared by every FragmentAll instance in
     * the process, not kept per fragment.
     */
    private static int curPage;
    /** Rows the server sends per page; a shorter page is the last. */
    private static final int PAGE_SIZE = 8;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.view_fg_all,null,false);
        mRecycleView = (RecyclerView)mRootView.findViewById(R.id.recycleView);
        mSwipeRefreshLayout = (SwipeRefreshLayout)mRootView.findViewById(R.id.swipeLayout);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyAdapter(listDatas);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        mRecycleView.setAdapter(adapter);
        tipsView = LayoutInflater.from(getActivity()).inflate(R.layout.view_tips,null);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(false);
            }
        });
        // Called when the list scrolls to its end; asks for page curPage without resetting it.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(true);
            }
        },mRecycleView);
        // Pull-to-refresh reloads from page 0 and replaces the list.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(false);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes listDatas, which matches the adapter rows because setData hands
                // listDatas to setNewData.
                OrderEntity mInfo = listDatas.get(position);
                if(mInfo.getStatus() == 4){//已送达的不得修改
                    UIHelper.showToastAsCenter(getActivity(),"订单已送达，不得修改");
                    return;
                }
                Intent mIntent = new Intent(getActivity(),OrderDetailActivity.class);
                // The whole entity goes as an extra, so OrderEntity must be Serializable or
                // Parcelable.
                mIntent.putExtra("data",mInfo);
                // 10030 is matched in onActivityResult to reload after an edit.
                startActivityForResult(mIntent,10030);
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getData(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 10030){
            if(resultCode == getActivity().RESULT_OK){
                // Skipped while a refresh runs, so a second page-0 request is not stacked on it.
                if(!mSwipeRefreshLayout.isRefreshing()){
                    getData(false);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads each time the fragment is shown again, except while a refresh is already
        // running.
        if(!hidden){
            if(!mSwipeRefreshLayout.isRefreshing()){
                getData(false);
            }
        }
    }

    /**
     * Advances the page after every successful response, even an empty one, so the next load-more
     * asks for the following page. A page shorter than PAGE_SIZE ends paging: after a load-more
     * the end footer shows, after a refresh the footer goes.
     */
    private void setData(boolean isLoadMore, List<OrderEntity> list){
        curPage++;
        if(isLoadMore){
            listDatas.addAll(list);
        }else{
            // On refresh the parsed list itself becomes listDatas; a later load-more appends to
            // it.
            listDatas = list;
        }
        adapter.setNewData(listDatas);
        adapter.notifyDataSetChanged();
        // Example: 8 rows keeps load-more open for the next page; 5 rows, or 0, ends paging.
        if(list.size() < PAGE_SIZE){
            adapter.loadMoreEnd(isLoadMore);
        }
    }

    /**
     * A refresh (isLoadMore false) sets curPage to 0 and shows the spinner before requesting; a
     * load-more requests the current curPage as it is. Example: a refresh succeeds, setData makes
     * curPage 1, and the next load-more asks for page 1.
     */
    private void getData(final boolean isLoadMore){
        if(!isLoadMore){
            curPage = 0;
            mSwipeRefreshLayout.setRefreshing(true);
        }
        Map<String,String> map = new HashMap<>();
        map.put("page",""+curPage);
        // The remaining filters are fixed: empty order code and receiver name, the logged-in
        // user's type and id, and ordType "0" for this list (FragmentDone sends "4").
        map.put("ordCode","");
        map.put("userType",UserInfo.getInstance().getUserType()+"");
        map.put("revicerName","");
        map.put("userId",UserInfo.getInstance().getId());
        map.put("ordType","0");
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().dealerOrderList(map);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object data, String msg) {
                // 成功时也要停止刷新(同 FragmentToSend/FragmentTake), 否则不再重新加载
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    // The response body must be JSON array text; anything else throws
                    // JSONException into the catch below.
                    JSONArray array = new JSONArray(data.toString());
                    List<OrderEntity> list = new ArrayList<>();
                    for(int i =0;i<array.length();i++){
                        JSONObject mObj = array.getJSONObject(i);
                        OrderEntity entity = new OrderEntity();
                        // optInt yields 0 when the field is missing, which the adapter shows as a
                        // blank status.
                        entity.setStatus(mObj.optInt("ordStatus"));
                        entity.setDeliverName(mObj.optString("recipients"));
                        Date date =new Date();
                        // ordTime is read as epoch milliseconds; a missing value gives 0, the
                        // epoch start.
                        date.setTime(mObj.optLong("ordTime"));
                        entity.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                        entity.setOrderID(mObj.optString("ordId"));
                        // optString returns an empty string for missing fields, so no row is
                        // dropped for a missing value.
                        entity.setPhone(mObj.optString("iphone"));
                        entity.setOrdShippId(mObj.optString("ordShippId"));
                        entity.setOrderNum(mObj.optString("ordCode"));
                        entity.setAddress(mObj.optString("addr"));
                        list.add(entity);
                    }
                    // Only reached if every element parsed; a JSONException drops the whole page.
                    setData(isLoadMore,list);
                } catch (JSONException e) {
                    // The spinner was already stopped at the top of Success.
                    e.printStackTrace();
                    // An unparsable answer ends like a failure.
                    if(isLoadMore){
                        adapter.loadMoreEnd();
                    }else{
                        adapter.setEmptyView(tipsView);
                    }
                }
            }

            @Override
            public void Failure(Object data, String msg) {
                // On refresh failure the old rows stay in listDatas; the tip view appears in place
                // of an empty list.
                mSwipeRefreshLayout.setRefreshing(false);
                if(isLoadMore){
                    adapter.loadMoreEnd();
                }else{
                    adapter.setEmptyView(tipsView);
                }
            }

            @Override
            public void Error(String msg) {
                // An error ends a load-more like a failure; a failed refresh shows the tip view.
                mSwipeRefreshLayout.setRefreshing(false);
                if(isLoadMore){
                    adapter.loadMoreEnd();
                }else{
                    adapter.setEmptyView(tipsView);
                }
            }
        },MyApplication.getLoadingContent(getActivity()),true);
    }

    /**
     * Binds each OrderEntity to the order row layout: date, name, order number, phone and a status
     * label.
     */
    private class MyAdapter extends BaseQuickAdapter<OrderEntity,BaseViewHolder> {

        public MyAdapter(@Nullable List<OrderEntity> data) {
            super(R.layout.view_cus_order_item, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, OrderEntity item) {
            holder.setText(R.id.tv_date,item.getTime());
            holder.setText(R.id.tv_name,item.getDeliverName());
            holder.setText(R.id.tv_order_number,item.getOrderNum());
            holder.setText(R.id.tv_phone,item.getPhone());
            String status = "";
            // Codes 1 to 4 map to labels; any other value, including 0 from a missing field,
            // leaves the label empty.
            switch (item.getStatus()){
                case 1:
                    status = "待发货";
                    break;
                case 2:
                    status = "送货中";
                    break;
                case 3:
                    status = "已关闭";
                    break;
                case 4:
                    status = "已送达";
                    break;
            }
            holder.setText(R.id.tv_status,status);
        }
    }
}
