/*
 * Shows the signed-in user's customers as a paged list that can be filtered through three popup
 * menus and refreshed by pulling down or by tapping the tips view. Every load goes through
 * getData, which sends the current page and the three filter ids to the cusList service. setDatas
 * parses a successful reply into CustomEntity rows, and setData then either replaces the shown
 * list or appends to it. The fields curPage, list and the three filter ids are shared by all these
 * callbacks. menuType records which menu the single popup is showing, so its item click updates
 * the right filter. Each time the screen becomes visible, onStart rebuilds the menu options and
 * the popup and reloads from page zero.
 */
package com.android.jcj.breedseller2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.bellevio.CustomSelectEntity;
import com.bellevio.SerializableMap;
import com.views.CustomPopWindow;
import com.views.TitleView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户信息列表
 */
public class CustomActivity extends BaseActivity {


    /**
     * Tab labels for the three filters. A popup choice writes its name here, so each tab shows its
     * current selection.
     */
    private TextView tvArea;
    private TextView tvType;
    private TextView tvTime;
    private TextView tvTips;

    private TitleView titleView;
    private LinearLayout mQueryLayout;
    private RecyclerView mRecycleView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private MyAdapter adapter;
    private PoPAdapter poPAdapter;

    private CustomPopWindow popupWindow;

    private List<CustomSelectEntity> areaList = new ArrayList<CustomSelectEntity>();
    private List<CustomSelectEntity> typeList = new ArrayList<CustomSelectEntity>();
    private List<CustomSelectEntity> timeList = new ArrayList<CustomSelectEntity>();

    /**
     * After setData this field and the adapter share one List object, so appending to it or
     * clearing it changes the rows the adapter shows.
     */
    private List<CustomEntity> list = new ArrayList<CustomEntity>();
    /**
     * Rows per page. A reply with fewer than 8 rows is taken as the last page.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Page number sent with the next request. A refresh resets it to 0, and each successfully
     * parsed reply advances it by one.
     */
    private int curPage;

    /**
     * Set as the adapter's empty view by Failure and Error, with tvTips carrying the message.
     * Tapping it retries from the first page.
     */
    private View tipsView;


    //当前选择的养殖类型
    private String yangZhiID = "";
    //当前选择用户商铺类型
    private String typeID = "";
    //当前选择用户商铺状态
    private String statusID = "";

    /**
     * Which menu the popup shows: 0 for the tvArea menu (sets yangZhiID), 1 for tvType (typeID), 2
     * for tvTime (statusID). OnClickListen sets it before the popup opens, and the popup's item
     * handler reads it.
     */
    int menuType = 0;

    /**
     * Holds the starting query values built in onStart and is passed to QueryActivity inside
     * serializableMap. It carries those fixed defaults, not the ids chosen in the popups.
     */
    private Map<String, String> queryMap = new HashMap<>();
    private SerializableMap serializableMap = new SerializableMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);

        mRecycleView = (RecyclerView) findViewById(R.id.recycleView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

        mRecycleView.setLayoutManager(new LinearLayoutManager(this));

        // Built over the list field itself, which is what lets a failed refresh clear the shown
        // rows with list.clear().
        adapter = new MyAdapter(list);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);

        mRecycleView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecycleView.setAdapter(adapter);

        // Inflated once and reused for every failure or error message.
        tipsView = LayoutInflater.from(CustomActivity.this).inflate(R.layout.view_tips, null);
        tvTips = (TextView) tipsView.findViewById(R.id.tipText);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData(false, yangZhiID, typeID, statusID, "");
            }
        });

        tvArea = (TextView) findViewById(R.id.tv_area);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvTime = (TextView) findViewById(R.id.tv_time);

        mQueryLayout = (LinearLayout) findViewById(R.id.query);

        titleView = (TitleView) findViewById(R.id.titleLayout);
        // Only users of type 1 get the title button that opens NewCustomActivity. For any other
        // type the right side of the title is left unset.
        if (UserInfo.getInstance().getUserType() == 1) {
            titleView.setRightImageViewImage(R.mipmap.icon_new_custom);
            titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CustomActivity.this, NewCustomActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Load-more asks for the page in curPage with the current filters and does not reset it.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData(true, yangZhiID, typeID, statusID, "");
            }
        }, mRecycleView);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(false, yangZhiID, typeID, statusID, "");
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Reads the field rather than the adapter. Both refer to the same list after
                // setData, so index i matches the tapped row.
                CustomEntity entity = list.get(i);
                Intent intent = new Intent(CustomActivity.this, CustomDetailActivity.class);
                intent.putExtra("data", entity);
                startActivity(intent);
            }
        });

        // Each tab and the query bar get their own listener instance. OnClickListen tells them
        // apart by view id.
        tvTime.setOnClickListener(new OnClickListen());
        tvType.setOnClickListener(new OnClickListen());
        tvArea.setOnClickListener(new OnClickListen());
        mQueryLayout.setOnClickListener(new OnClickListen());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Defaults for the query screen: empty filters, page 0, feedType 1, and the current user's
        // id and type, the same values getData sends on a first unfiltered load.
        queryMap.put("cusScale", "");
        queryMap.put("page", "0");
        queryMap.put("cusType", "");
        queryMap.put("cusTrance", "");
        queryMap.put("cusName", "");
        queryMap.put("feedType", "1");
        queryMap.put("userId", UserInfo.getInstance().getId());
        queryMap.put("userType", "" + UserInfo.getInstance().getUserType());

        serializableMap.setMap(queryMap);

        // Options for the tvArea menu. The last entry has id "", so choosing it sends that filter
        // as an empty string.
        CustomSelectEntity customSelectEntity1 = new CustomSelectEntity();
        customSelectEntity1.setName("牛");
        customSelectEntity1.setId("1");
        CustomSelectEntity customSelectEntity2 = new CustomSelectEntity();
        customSelectEntity2.setName("羊");
        customSelectEntity2.setId("2");
        CustomSelectEntity customSelectEntity3 = new CustomSelectEntity();
        customSelectEntity3.setName("牛和羊");
        customSelectEntity3.setId("3");
        CustomSelectEntity customSelectEntity4 = new CustomSelectEntity();
        customSelectEntity4.setName("不限");
        customSelectEntity4.setId("");

        // Cleared before refilling because onStart runs every time the screen comes back into
        // view; without the clear, each menu would gain duplicate entries.
        areaList.clear();
        areaList.add(customSelectEntity1);
        areaList.add(customSelectEntity2);
        areaList.add(customSelectEntity3);
        areaList.add(customSelectEntity4);

        CustomSelectEntity customSelectEntity5 = new CustomSelectEntity();
        customSelectEntity5.setName("直供");
        customSelectEntity5.setId("1");
        CustomSelectEntity customSelectEntity6 = new CustomSelectEntity();
        customSelectEntity6.setName("普通");
        customSelectEntity6.setId("2");
        CustomSelectEntity customSelectEntity7 = new CustomSelectEntity();
        customSelectEntity7.setName("不限");
        customSelectEntity7.setId("");

        typeList.clear();
        typeList.add(customSelectEntity5);
        typeList.add(customSelectEntity6);
        typeList.add(customSelectEntity7);

        // The id, not the list position, is what goes out as cusTrance, so the order of these
        // entries does not change the request.
        CustomSelectEntity customSelectEntity8 = new CustomSelectEntity();
        customSelectEntity8.setName("新增");
        customSelectEntity8.setId("1");
        CustomSelectEntity customSelectEntity9 = new CustomSelectEntity();
        customSelectEntity9.setName("一个月");
        customSelectEntity9.setId("3");
        CustomSelectEntity customSelectEntity10 = new CustomSelectEntity();
        customSelectEntity10.setName("三个月");
        customSelectEntity10.setId("4");
        CustomSelectEntity customSelectEntity11 = new CustomSelectEntity();
        customSelectEntity11.setName("一年");
        customSelectEntity11.setId("5");
        CustomSelectEntity customSelectEntity12 = new CustomSelectEntity();
        customSelectEntity12.setName("稳定客户");
        customSelectEntity12.setId("6");
        CustomSelectEntity customSelectEntity13 = new CustomSelectEntity();
        customSelectEntity13.setName("不限");
        customSelectEntity13.setId("");

        timeList.clear();
        timeList.add(customSelectEntity8);
        timeList.add(customSelectEntity9);
        timeList.add(customSelectEntity10);
        timeList.add(customSelectEntity11);
        timeList.add(customSelectEntity12);
        timeList.add(customSelectEntity13);

        // A new popup is built on every onStart, starting on the area list. The load that follows
        // keeps whatever filter ids were chosen before and starts again at page 0.
        initPopupWindow();
        getData(false, yangZhiID, typeID, statusID, "");
    }

    /**
     * 修改背景透明度
     *
     * @param f
     */
    public void setBackgroundAlpha(float f) {
        // Changes the alpha of the whole activity window. It is 0.5 while a menu is open and is
        // set back to 1 by the popup's dismiss listener.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = f;
        getWindow().setAttributes(layoutParams);
    }

    private void initPopupWindow() {
        popupWindow = new CustomPopWindow(this);
        poPAdapter = new PoPAdapter();
        // The adapter is given a list before it is attached, so getCount never reads a null list.
        poPAdapter.setData(areaList);
        popupWindow.setAdapter(poPAdapter);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including the one made by the item handler below.
                setBackgroundAlpha(1f);
            }
        });
        popupWindow.setOnItemClicListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismissing first fires the dismiss listener, so the window is back to full
                // opacity before the reload starts.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The item comes from whichever list OnClickListen last gave the adapter, and
                // menuType tells which filter it belongs to.
                CustomSelectEntity customSelectEntity = (CustomSelectEntity) adapterView.getAdapter().getItem(i);
                switch (menuType) {
                    case 0:
                        tvArea.setText(customSelectEntity.getName());
                        yangZhiID = customSelectEntity.getId();
                        break;
                    case 1:
                        tvType.setText(customSelectEntity.getName());
                        typeID = customSelectEntity.getId();
                        break;
                    case 2:
                        tvTime.setText(customSelectEntity.getName());
                        statusID = customSelectEntity.getId();
                        break;
                }
                // Every choice reloads from page 0 with all three current ids. Filters therefore
                // combine: choosing a type keeps the breed already chosen.
                getData(false, yangZhiID, typeID, statusID, "");
            }
        });
    }

    private void setData(boolean isLoadMore, List<CustomEntity> list) {
        // A null list counts as zero rows.
        int size = list == null ? 0 : list.size();
        // Load-more appends to the shared list, so notifyDataSetChanged is enough to show the new
        // rows. An empty page adds nothing but still ends paging below.
        if (isLoadMore) {
            if (size > 0) {
                this.list.addAll(list);
                adapter.notifyDataSetChanged();
            }
        } else {
            // A refresh re-enables load-more, which getData turned off while loading. It then
            // swaps in the new list object, which the field and the adapter share from here on.
            adapter.setEnableLoadMore(true);
            this.list = list;
            adapter.setNewData(this.list);
        }
        // Example: a reply of 5 rows is below PAGE_SIZE and ends paging. A reply of 8 rows leaves
        // load-more armed for the next page.
        if (size < PAGE_SIZE) {
            adapter.loadMoreEnd(isLoadMore);
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * @param isLoadMore 是否加载更多
     * @param cusScale   养殖类型
     * @param cusType    商户类型
     * @param cusTrance  商户状态
     * @param cusName    客户名称
     */
    private void getData(final boolean isLoadMore, String cusScale, String cusType, String cusTrance, String cusName) {
        // A refresh turns off load-more while it runs, restarts at page 0 and shows the spinner. A
        // load-more request leaves all three as they are.
        if (!isLoadMore) {
            adapter.setEnableLoadMore(false);
            curPage = 0;
            mSwipeRefreshLayout.setRefreshing(true);
        }
        Map<String, String> params = new HashMap<String, String>();
        // Example: a refresh sends page 0 and a successful reply moves curPage to 1. The next
        // load-more then sends page 1, then 2, and so on.
        params.put("page", curPage + "");
        params.put("cusScale", cusScale);
        params.put("cusType", cusType);
        params.put("cusTrance", cusTrance);
        params.put("cusName", cusName);
        // feedType and the user fields match what onStart puts in queryMap. The three filters come
        // from the arguments.
        params.put("feedType", "1");
        params.put("userId", UserInfo.getInstance().getId());
        params.put("userType", UserInfo.getInstance().getUserType() + "");
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().cusList(params);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String s) {
                try {
                    mSwipeRefreshLayout.setRefreshing(false);
                    setDatas(o, isLoadMore);
                    // Advanced only after setDatas parses cleanly; a JSONException leaves curPage
                    // as it was.
                    curPage++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable extra page closes the footer; the next refresh pages again.
                    if (isLoadMore) {
                        adapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void Failure(Object o, String s) {
                // A failed refresh clears the shown rows, so only the tips view with the message
                // remains. A failed load-more keeps the rows and just closes the footer.
                mSwipeRefreshLayout.setRefreshing(false);
                if (isLoadMore) {
                    adapter.loadMoreEnd();
                } else {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    tvTips.setText(s);
                    adapter.setEmptyView(tipsView);
                }
            }

            // The list is left as it is on error; the tips view only shows once the adapter has no
            // rows. A failed load-more closes the footer, as on a failure.
            @Override
            public void Error(String s) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (isLoadMore) {
                    adapter.loadMoreEnd();
                }
                tvTips.setText(s);
                adapter.setEmptyView(tipsView);
            }
        }, MyApplication.getLoadingContent(this), true);
    }

    private void setDatas(Object o, boolean isLoadMore) throws JSONException {
        // Throws JSONException when the reply text is not a JSON object. getData's Success handler
        // catches it.
        JSONObject jsonObject = new JSONObject(o.toString());
        JSONArray array = jsonObject.optJSONArray("cusList");
        List<CustomEntity> list = new ArrayList<>();
        // A response with no cusList array gives no rows.
        for (int i = 0; array != null && i < array.length(); i++) {
            // getJSONObject throws when an element is not an object. That abandons the whole page,
            // because setData below is never reached.
            JSONObject object = array.getJSONObject(i);
            CustomEntity customEntity = new CustomEntity();
            customEntity.setId(object.optString("id"));
            customEntity.setName(object.optString("cusName"));
            // A row without an area object is shown without an area.
            JSONObject area = object.optJSONObject("area");
            if (area != null) {
                customEntity.setArea(area.optString("name"));
            }
            customEntity.setDate(object.optString("createDate"));
            // Every '|' in photos is removed and what remains is appended to the image base URL.
            // With no photos field the header is the base URL alone.
            String header = object.optString("photos").replace("|","");
            customEntity.setHeader(MyHttps.getInstance().getImgUrl() + header);
            customEntity.setStatus(object.optInt("cusTrance"));
            customEntity.setType(object.optInt("cusType"));
            customEntity.setPhone(object.optString("cusTel"));
            customEntity.setAddress(object.optString("cusAddr"));
            JSONObject stockIn = object.optJSONObject("stockIn");
            if (stockIn != null) {
                customEntity.setLastTime(stockIn.optString("inTime"));
            }
            // optInt gives 0 when the field is missing. Only 1 fills just the niu data and only 2
            // fills just the yang data; 3, 0 or any other value fills both.
            int cusScale = object.optInt("cusScale");
            customEntity.setCusScale(cusScale);
            if (cusScale == 1) {
                DataUtil.setNiuData(object, customEntity);
            } else if (cusScale == 2) {
                DataUtil.setYangData(object, customEntity);
            } else {
                DataUtil.setNiuData(object, customEntity);
                DataUtil.setYangData(object, customEntity);
            }
            list.add(customEntity);
        }
        // Parsing finishes before any row is shown, so a malformed element leaves the displayed
        // list as it was.
        setData(isLoadMore, list);
    }

    /**
     * Binds one customer row. The scale and status codes go through Constants to become text, and
     * the header photo is loaded with default_head passed for both fallback images.
     */
    public class MyAdapter extends BaseQuickAdapter<CustomEntity, BaseViewHolder> {

        public MyAdapter(List<CustomEntity> list) {
            super(R.layout.view_custom_item, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, CustomEntity item) {
            helper.setText(R.id.tv_name, item.getName());
            helper.setText(R.id.tv_date, item.getDate());
            helper.setText(R.id.tv_area, item.getArea());
            helper.setText(R.id.tv_type, Constants.getCusScale(item.getCusScale()));
            helper.setText(R.id.tv_status, Constants.getStatus(item.getStatus()));
            MyHttps.getInstance().loadBitmap((ImageView) helper.getView(R.id.iv_header), item.getHeader(), R.mipmap.default_head, R.mipmap.default_head);
        }
    }

    /**
     * Feeds the popup one of the three option lists. setData swaps the backing list, so a single
     * popup serves all three menus.
     */
    private class PoPAdapter extends BaseAdapter {

        private List<CustomSelectEntity> listDatas;

        public PoPAdapter() {
        }

        public void setData(List<CustomSelectEntity> listDatas) {
            this.listDatas = listDatas;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int i) {
            return listDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used. The item handler reads the option through getItem instead.
            return 0;
        }

        @Override
        public int getCount() {
            return listDatas.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row stores its holder as the view tag. Every row, new or recycled, reads its
            // holder back from that tag.
            MyViewHolder myViewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_company_pop, null, false);
                myViewHolder = new MyViewHolder(view);
                view.setTag(myViewHolder);
            }
            myViewHolder = (MyViewHolder) view.getTag();
            String item = listDatas.get(i).getName();
            myViewHolder.nameTextView.setText(item);
            return view;
        }

        class MyViewHolder {
            private TextView nameTextView;

            public MyViewHolder(View view) {
                nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            }
        }
    }

    private class OnClickListen implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Each tab sets menuType before swapping the list, dims the window to half opacity and
            // opens the popup just below itself.
            switch (view.getId()) {

                case R.id.tv_type:
                    menuType = 1;
                    poPAdapter.setData(typeList);
                    setBackgroundAlpha(0.5f);
                    popupWindow.showAsDropDown(view, 0, 0);
                    break;
                case R.id.tv_time:
                    menuType = 2;
                    poPAdapter.setData(timeList);
                    setBackgroundAlpha(0.5f);
                    popupWindow.showAsDropDown(view, 0, 0);
                    break;
                case R.id.tv_area:
                    menuType = 0;
                    poPAdapter.setData(areaList);
                    setBackgroundAlpha(0.5f);
                    popupWindow.showAsDropDown(view, 0, 0);
                    break;
                // Opens QueryActivity with the CUSTOM flag and the onStart defaults. No result is
                // read back, but returning here runs onStart and reloads the list.
                case R.id.query:
                    Intent intent = new Intent(CustomActivity.this, QueryActivity.class);
                    intent.putExtra("flag", Constants.QUERY.CUSTOM);
                    intent.putExtra("data", serializableMap);
                    startActivity(intent);
                    break;
            }
        }
    }
}
