/*
 * Shows a paged, pull-to-refresh list of dealer orders requested with ordType "2", and lets the
 * user open any order whose status is not 4 in the detail screen. getData builds the request from
 * the shared UserInfo and the static page counter. Its callback parses the JSON array into
 * OrderEntity rows, and setData either appends them or replaces the list the adapter renders. A
 * full load resets the page to 0; it runs on first attach, swipe, retry tap, return from a saved
 * edit, or becoming visible. The adapter's load-more hook asks for the next page, and failures
 * either end load-more or show a tappable retry view.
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

public class FragmentTake extends BaseFragment
{
    private View mRootView;
    private RecyclerView mRecycleView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The list the adapter renders and the item click reads by position. setData replaces it with
     * a fresh list on a full load and appends to it on load-more, then hands it to the adapter
     * again so both keep pointing at the same list.
     */
    private List<OrderEntity> listDatas=new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Next page to request. Being static, one counter is shared by every instance of this fragment
     * class; a full load sets it to 0 and each parsed page adds one.
     */
    private static int curPage;
    /** Rows the server sends per page; a shorter page is the last. */
    private static final int PAGE_SIZE=8;
    /**
     * Empty view shown after a failed full load; tapping it starts another full load.
     */
    private View tipsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent; the returned view is attached by the fragment framework.
        mRootView=inflater.inflate(R.layout.view_fg_all,null,false);
        mRecycleView=(RecyclerView)mRootView.findViewById(R.id.recycleView);
        mSwipeRefreshLayout=(SwipeRefreshLayout)mRootView.findViewById(R.id.swipeLayout);

        mRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter=new MyAdapter(listDatas);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        mRecycleView.setAdapter(adapter);

        tipsView= LayoutInflater.from(getActivity()).inflate(R.layout.view_tips,null);
        tipsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getData(false);
            }
        });

        // Fires when the list is scrolled to its end; fetches the page at curPage and appends it.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
        {
            @Override
            public void onLoadMoreRequested()
            {
                getData(true);
            }
        },mRecycleView);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getData(false);
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                // Indexing listDatas by position only works because it is the same list the
                // adapter shows.
                OrderEntity entity=listDatas.get(position);
                // Orders with status 4 only get a centered toast; any other status opens the
                // detail screen with the entity as the "data" extra.
                if(entity.getStatus()==4)
                    UIHelper.showToastAsCenter(getActivity(),"订单已送达，不得修改");
                else
                {
                    Intent intent=new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("data",entity);
                    // Request code 10030 is matched in onActivityResult to reload after the detail
                    // screen returns RESULT_OK.
                    startActivityForResult(intent,10030);
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // First load once the host activity exists, since getData passes getActivity() into the
        // request.
        getData(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode==10030&&resultCode==getActivity().RESULT_OK)
        {
            // Skips the reload while a refresh is already running, so two full loads do not
            // overlap.
            if(!mSwipeRefreshLayout.isRefreshing())
                getData(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Reloads whenever the fragment is shown again after being hidden, unless a load is
        // already in progress.
        if(!hidden&&!mSwipeRefreshLayout.isRefreshing())
        {
            getData(false);
        }
    }

    private void setData(boolean isLoadMore,List<OrderEntity> data)
    {
        // Counts the page just received so the next load-more asks for the following one. Example:
        // a refresh sends page 0, its success makes curPage 1, a load-more then sends page 1 and
        // leaves it at 2.
        curPage++;
        if(isLoadMore)
            listDatas.addAll(data);
        else
            listDatas=data;
        // After a full load listDatas is a new list object, so the adapter must be pointed at it
        // here.
        adapter.setNewData(listDatas);
        adapter.notifyDataSetChanged();
        // A short page is the last: the end footer shows after a load-more, none after a refresh.
        if(data.size()<PAGE_SIZE)
            adapter.loadMoreEnd(isLoadMore);
    }

    private void getData(final boolean isLoadMore)
    {
        if(!isLoadMore)
        {
            // A full load starts again from the first page and shows the swipe spinner, which each
            // callback turns off.
            curPage=0;
            mSwipeRefreshLayout.setRefreshing(true);
        }
        Map<String,String> map=new HashMap<>();
        // The page goes as text, so the first page is sent as "0".
        map.put("page",""+curPage);
        map.put("ordCode","");
        map.put("userType",""+UserInfo.getInstance().getUserType());
        map.put("revicerName","");
        map.put("userId",UserInfo.getInstance().getId());
        // This list asks for ordType "2"; the user fields come from the signed-in UserInfo.
        map.put("ordType","2");

        Observable<Object> observable= MyHttps.getInstance().getRetrofitService().dealerOrderList(map);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack()
        {
            @Override
            public void Success(Object data, String msg)
            {
                // The spinner stops before parsing, so it also stops when parsing throws.
                mSwipeRefreshLayout.setRefreshing(false);
                try
                {
                    // data's string form must be a JSON array; anything else, or an element that
                    // is not an object, ends in the JSONException handler.
                    JSONArray array=new JSONArray(data.toString());
                    List<OrderEntity> list=new ArrayList<>();
                    for(int i=0;i<array.length();i++)
                    {
                        JSONObject ojt=array.getJSONObject(i);
                        OrderEntity entity=new OrderEntity();
                        entity.setStatus(ojt.optInt("ordStatus"));
                        entity.setDeliverName(ojt.optString("recipients"));
                        Date date=new Date();
                        // ordTime is read as epoch milliseconds; a missing value gives 0, which
                        // formats as the epoch start in the device time zone.
                        date.setTime(ojt.optLong("ordTime"));
                        entity.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                        entity.setOrderID(ojt.optString("ordId"));
                        entity.setPhone(ojt.optString("iphone"));
                        entity.setOrdShippId(ojt.optString("ordShippId"));
                        entity.setOrderNum(ojt.optString("ordCode"));
                        entity.setAddress(ojt.optString("addr"));
                        list.add(entity);
                    }
                    // An empty array still reaches setData, which counts the page and, being under
                    // PAGE_SIZE, ends load-more.
                    setData(isLoadMore,list);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // An unparsable answer ends like a failure.
                    if(isLoadMore)
                        adapter.loadMoreEnd();
                    else
                        adapter.setEmptyView(tipsView);
                }
            }

            @Override
            public void Failure(Object data, String msg)
            {
                mSwipeRefreshLayout.setRefreshing(false);
                if(isLoadMore)
                    adapter.loadMoreEnd();
                else
                    adapter.setEmptyView(tipsView);
            }

            @Override
            public void Error(String e)
            {
                mSwipeRefreshLayout.setRefreshing(false);
                // An error ends a load-more like a failure. A failed full load shows the retry
                // view.
                if(isLoadMore)
                    adapter.loadMoreEnd();
                else
                    adapter.setEmptyView(tipsView);
            }
        },MyApplication.getLoadingContent(getActivity()),true);
    }

    /**
     * Binds one OrderEntity to a view_cus_order_item row: date, recipient name, order number,
     * phone and a status label.
     */
    private class MyAdapter extends BaseQuickAdapter<OrderEntity, BaseViewHolder>
    {
        public MyAdapter(@Nullable List<OrderEntity> data)
        {
            super(R.layout.view_cus_order_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderEntity item)
        {
            helper.setText(R.id.tv_date,item.getTime());
            helper.setText(R.id.tv_name,item.getDeliverName());
            helper.setText(R.id.tv_order_number,item.getOrderNum());
            helper.setText(R.id.tv_phone,item.getPhone());
            String status="";
            // Codes 1 to 4 each get a label; any other code leaves the status text empty.
            switch (item.getStatus())
            {
                case 1:
                    status="待发货";
                    break;
                case 2:
                    status="送货中";
                    break;
                case 3:
                    status="已关闭";
                    break;
                case 4:
                    status="已送达";
                    break;
            }
            helper.setText(R.id.tv_status,status);
        }
    }
}
