/*
 * Lists the orders that dealerOrderList returns for ordType "4", page by page. It offers
 * pull-to-refresh, load-more at the end of the list, and a tap that opens OrderDetailActivity for
 * any row not in status 4. getData sends the request and parses the JSON array; setData then
 * stores the rows, moves curPage on and tells the adapter whether more pages may follow. A refresh
 * zeroes curPage before its request, while a load-more reuses whatever page the last success left.
 * A refresh runs on activity creation, on being shown again, after a RESULT_OK return from the
 * detail screen, and on a tap of the tip view.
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

public class FragmentDone extends BaseFragment {

    private View mRootView;
    /**
     * Shared by the adapter and the item clicks; replaced wholesale on refresh and handed back to
     * the adapter by setData.
     */
    private List<OrderEntity> listDatas = new ArrayList<>();
    private RecyclerView mRecycleView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * Shown as the empty view when a refresh fails; a tap on it refreshes again.
     */
    private View tipsView;
    /**
     * Static, so one counter serves all FragmentDone instances; it is separate from FragmentAll's
     * own curPage.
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
        // Fires at the list end and loads page curPage on top of the current rows.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(true);
            }
        },mRecycleView);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(false);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Adapter positions line up with listDatas because setData passes that list to
                // setNewData.
                OrderEntity mInfo = listDatas.get(position);
                if(mInfo.getStatus() == 4){//已送达的不得修改
                    UIHelper.showToastAsCenter(getActivity(),"订单已送达，不得修改");
                    return;
                }
                Intent mIntent = new Intent(getActivity(),OrderDetailActivity.class);
                mIntent.putExtra("data",mInfo);
                // The request code lets onActivityResult reload the list only after this screen
                // returns.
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
            // Only a RESULT_OK return reloads; a cancelled detail screen leaves the list as it
            // was.
            if(resultCode == getActivity().RESULT_OK){
                if(!mSwipeRefreshLayout.isRefreshing()){
                    getData(false);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On being shown, reloads from page 0 unless a refresh is still spinning.
        if(!hidden){
            if(!mSwipeRefreshLayout.isRefreshing()){
                getData(false);
            }
        }
    }

    /**
     * Counts the page as consumed on every successful parse, empty or not, then either appends
     * (load-more) or swaps in the new list (refresh) and redraws.
     */
    private void setData(boolean isLoadMore, List<OrderEntity> list){
        curPage++;
        if(isLoadMore){
            listDatas.addAll(list);
        }else{
            listDatas = list;
        }
        // setNewData points the adapter at listDatas, which matters after a refresh has replaced
        // the reference.
        adapter.setNewData(listDatas);
        adapter.notifyDataSetChanged();
        // A short page is the last: the end footer shows after a load-more, none after a refresh.
        if(list.size() < PAGE_SIZE){
            adapter.loadMoreEnd(isLoadMore);
        }
    }

    /**
     * Builds the request from curPage and the logged-in user. It then routes the answer to setData
     * on success, or to the empty-view or end-footer handling on failure, error or bad JSON.
     * Example: a refresh sends page 0; after success curPage is 1, so the following load-more
     * sends page 1.
     */
    private void getData(final boolean isLoadMore){
        if(!isLoadMore){
            curPage = 0;
            mSwipeRefreshLayout.setRefreshing(true);
        }
        Map<String,String> map = new HashMap<>();
        map.put("page",""+curPage);
        map.put("ordCode","");
        map.put("userType",UserInfo.getInstance().getUserType()+"");
        map.put("revicerName","");
        map.put("userId",UserInfo.getInstance().getId());
        // The one filter that differs from FragmentAll, which sends "0".
        map.put("ordType","4");
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().dealerOrderList(map);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object data, String msg) {
                // 成功时也要停止刷新(同 FragmentToSend/FragmentTake), 否则不再重新加载
                mSwipeRefreshLayout.setRefreshing(false);
                try {
                    // Expects array text; an object or any other shape throws JSONException.
                    JSONArray array = new JSONArray(data.toString());
                    List<OrderEntity> list = new ArrayList<>();
                    for(int i =0;i<array.length();i++){
                        JSONObject mObj = array.getJSONObject(i);
                        OrderEntity entity = new OrderEntity();
                        // A missing ordStatus reads as 0 and shows no status label.
                        entity.setStatus(mObj.optInt("ordStatus"));
                        entity.setDeliverName(mObj.optString("recipients"));
                        Date date =new Date();
                        // A missing ordTime becomes 0 milliseconds and is still formatted rather
                        // than skipped.
                        date.setTime(mObj.optLong("ordTime"));
                        entity.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                        entity.setOrderID(mObj.optString("ordId"));
                        entity.setPhone(mObj.optString("iphone"));
                        entity.setOrdShippId(mObj.optString("ordShippId"));
                        entity.setOrderNum(mObj.optString("ordCode"));
                        entity.setAddress(mObj.optString("addr"));
                        list.add(entity);
                    }
                    // Reached only when every element parsed, so a single element that is not an
                    // object discards the page and curPage does not advance.
                    setData(isLoadMore,list);
                } catch (JSONException e) {
                    // The spinner is already off here, stopped at the start of Success.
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
                // Ends the spinner whichever kind of load failed.
                mSwipeRefreshLayout.setRefreshing(false);
                if(isLoadMore){
                    adapter.loadMoreEnd();
                }else{
                    // Existing rows are kept; the tip view serves as the empty view, seen when the
                    // list has no rows.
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

    private class MyAdapter extends BaseQuickAdapter<OrderEntity,BaseViewHolder> {

        public MyAdapter(@Nullable List<OrderEntity> data) {
            // Each row uses view_cus_order_item, the same layout FragmentAll uses.
            super(R.layout.view_cus_order_item, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, OrderEntity item) {
            holder.setText(R.id.tv_date,item.getTime());
            holder.setText(R.id.tv_name,item.getDeliverName());
            holder.setText(R.id.tv_order_number,item.getOrderNum());
            holder.setText(R.id.tv_phone,item.getPhone());
            String status = "";
            // Unknown codes fall through with an empty label.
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
