/*
 * Shows a paged list of customer visit records and opens a query screen or a detail screen from
 * it. Start-up runs a chain of requests: feed entries, then units, then animal types, and finally
 * the first page of visits. Each link starts the next one only when its own response parses. The
 * lookup lists the chain fills are passed to the other screens as intent extras. They are also
 * used to turn temporary unit and animal-type ids inside each record's feed strings into real ids.
 * getListData and setData share the page counter: a refresh resets it and each parsed page
 * advances it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.https.BaseObserver;
import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.utils.StringUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellevio.Constants;
import com.bellevio.CustomEntity;
import com.bellevio.SerializableMap;
import com.bellevio.SiLiaoEntitys;
import com.bellevio.SiLiaoEntitys.SiLiao;
import com.views.SiWeiView;
import com.views.TitleView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VistiActivity extends BaseActivity {
    /**
     * A page with fewer rows than this is taken as the last one. For example, 5 rows makes setData
     * call loadMoreEnd, while 8 rows calls loadMoreComplete and keeps load-more open.
     */
    private static final int PAGE_SIZE = 8;
    private LinearLayout llQuery;
    /**
     * The next page number to request. getListData resets it to 0 on a refresh, and setData adds
     * one after each parsed response, so the page after page 0 is requested as page 1.
     */
    private int curPage;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds the rows the adapter shows. A refresh replaces it and a load-more appends to it. Item
     * clicks read it by position, so it must stay the same list object the adapter holds.
     */
    private List<CustomEntity> list = new ArrayList<>();
    private MyAdapter adapter;
    private RecyclerView mRecycleView;
    private TitleView titleView;
    /**
     * Wraps queryMap so the filter values can travel to the query screen as a single intent extra.
     */
    private SerializableMap serializableMap = new SerializableMap();
    // 筛选相关
    private Map<String, String> queryMap = new HashMap<>();
    /**
     * Shared instance whose createSiLiao builds every entry of the lookup lists below.
     */
    private SiLiaoEntitys entitys = new SiLiaoEntitys();
    /**
     * niuListDatas holds feed entries whose majorModel is 1, and yangListDatas holds those whose
     * majorModel is 2. Both are filled by getSiLiaoData and sent unchanged to the query and detail
     * screens.
     */
    private ArrayList<SiLiao> niuListDatas = new ArrayList<>();
    private ArrayList<SiLiao> yangListDatas = new ArrayList<>();
    /**
     * unitDatas is filled by getUnitDatas. niuTypeDatas and yangTypeDatas are filled by
     * getAnimalTypeDatas. getUnitValue and getAnimalTypeValue search these lists when translating
     * temporary ids.
     */
    private ArrayList<SiLiao> unitDatas = new ArrayList<>();
    private ArrayList<SiLiao> niuTypeDatas = new ArrayList<>();
    private ArrayList<SiLiao> yangTypeDatas = new ArrayList<>();
    // 提示View
    private View tipsView; private TextView tvTips;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);
        // Initial filter values are page 0, the current user's id and an empty customer name. The
        // map is wrapped below so the query screen receives these starting values.
        queryMap.put("page", "0");
        queryMap.put("userId", UserInfo.getInstance().getId());
        queryMap.put("cusName", "");
        serializableMap.setMap(queryMap);
        llQuery = (LinearLayout) findViewById(R.id.query);
        llQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query screen gets the filter map, every lookup list, the visit-list endpoint
                // name and the CUSTOM_VISIT flag, so it can run the same listing with its own
                // filters.
                Intent intent = new Intent(VistiActivity.this, QueryActivity.class);
                intent.putExtra("flag", Constants.QUERY.CUSTOM_VISIT);
                intent.putExtra("data", serializableMap);
                intent.putExtra("yangList", yangListDatas);
                intent.putExtra("niuList", niuListDatas);
                intent.putExtra("interface", "1/salesVisitList");
                intent.putExtra("unit", unitDatas);
                intent.putExtra("niuType", niuTypeDatas);
                intent.putExtra("yangType", yangTypeDatas);
                startActivity(intent);
            }
        });

        // The query button stays inactive until a list request succeeds. During normal start-up,
        // that happens only after the lookup chain has filled the lists the button sends.
        llQuery.setClickable(false);
        mRecycleView = (RecyclerView) findViewById(R.id.recycleView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter(list);
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        mRecycleView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecycleView.setAdapter(adapter);
        // Inflated without a parent because it is only ever handed to the adapter as an empty
        // view.
        tipsView = LayoutInflater.from(this).inflate(R.layout.view_tips, null);
        tvTips = (TextView) tipsView.findViewById(R.id.tipText);
        // Tapping the tips view restarts the whole lookup chain, which ends with a fresh list load
        // from page 0.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSiLiaoData();
            }
        });
        // 加载饲料数据
        getSiLiaoData();
        // Load-more passes true, so getListData keeps curPage and setData appends the page.
        // Binding to mRecycleView lets the adapter fire this when the user scrolls to the end.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getListData(true);
            }
        }, mRecycleView);
        // Pull-to-refresh passes false, so the list restarts at page 0 and its rows are replaced.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getListData(false);
            }
        });

        titleView = (TitleView) findViewById(R.id.titleLayout);
        titleView.setLeftImageViewImage(R.mipmap.icon_back);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The position indexes into list, which setData keeps identical to the adapter's
                // data.
                CustomEntity data = list.get(i);
                Intent intent = new Intent(VistiActivity.this, VisitDetailActivity.class);
                intent.putExtra("data",data);
                intent.putExtra("yangList", yangListDatas);
                intent.putExtra("niuList", niuListDatas);
                intent.putExtra("unit", unitDatas);
                intent.putExtra("niuType", niuTypeDatas);
                intent.putExtra("yangType", yangTypeDatas);
                // Request code 10131 is the one onActivityResult checks to decide on a refresh.
                startActivityForResult(intent,10131);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the detail screen triggers a reload from page 0. Any other
        // result keeps the rows as they are.
        if(requestCode == 10131 && resultCode == RESULT_OK){
            getListData(false);
        }
    }

    /**
     * Receives one parsed page. It advances curPage even when the page is empty; null counts as
     * zero rows. Example: a refresh that returns 8 rows gives curPage 1, replaces the rows and
     * calls loadMoreComplete. A following load-more that returns 3 rows gives curPage 2, appends
     * the 3 rows and calls loadMoreEnd(true).
     */
    private void setData(boolean isLoadMore, List<CustomEntity> data) {
        curPage++;
        int size = (data == null ? 0 : data.size());
        if (isLoadMore) {
            if (size > 0) {
                list.addAll(data);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Turns load-more back on after getListData switched it off for the refresh.
            adapter.setEnableLoadMore(true);
            // The new page becomes list and is also handed to setNewData, so item clicks and the
            // adapter read the same rows.
            list = data;
            adapter.setNewData(list);
        }
        // A short page closes paging. The end flag passed is isLoadMore, so the end footer is
        // handled differently after a refresh than after a load-more.
        if (size < PAGE_SIZE) {
            adapter.loadMoreEnd(isLoadMore);
        } else {
            adapter.loadMoreComplete();
        }
    }
    /**
     * Requests one page of visits. A refresh first disables load-more so a scroll cannot start a
     * second request, resets curPage to 0 and shows the spinner. The parameters are rebuilt on
     * every call from curPage, the user id and an empty name. The response goes to setDatas on
     * success, or to the tips view on error or failure.
     */
    private void getListData(final boolean isLoadMore) {
        if(!isLoadMore){
            adapter.setEnableLoadMore(false);
            curPage = 0;
            mSwipeRefreshLayout.setRefreshing(true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", curPage+"");
        params.put("userId", UserInfo.getInstance().getId());
        params.put("cusName", "");
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().salesVisitList(params);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String msg) {
                try {
                    // Stops the spinner and enables the query button before parsing, so both
                    // happen even when the body turns out to be unreadable.
                    mSwipeRefreshLayout.setRefreshing(false);
                    llQuery.setClickable(true);
                    setDatas(o,isLoadMore);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable extra page closes the footer; the next refresh pages again.
                    if(isLoadMore){
                        adapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void Error(String message) {
                // Re-enables the swipe layout and shows the message in the tips view, whether the
                // request was a refresh or a load-more.
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed load-more closes the footer, as on a failure.
                if(isLoadMore){
                    adapter.loadMoreEnd();
                }
                tvTips.setText(message);
                adapter.setEmptyView(tipsView);
            }

            @Override
            public void Failure(Object o, String msg) {
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
                // A failed load-more only ends loading and keeps the rows already shown. A failed
                // refresh clears the list and shows the tips view with the returned message.
                if(isLoadMore){
                    adapter.loadMoreEnd();
                }else{
                    tvTips.setText(msg);
                    list.clear();
                    adapter.notifyDataSetChanged();
                    adapter.setEmptyView(tipsView);
                }
            }
        }, MyApplication.getLoadingContent(this), true);
    }

    /**
     * 获取饲料相关的数据
     */
    private void getSiLiaoData() {
        // First link of the start-up chain. It asks for the current user's feed catalogue, where
        // each array element holds a majorlist. Example: a majorlist of [{majorId "3",
        // majorProName "A", majorModel 1}, {majorModel 2}] puts one entry in niuListDatas and one
        // in yangListDatas. Entries with any other majorModel are dropped. Error, failure or a
        // parse exception ends the chain here, so no list page is requested until a refresh or a
        // tap on the tips view.
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().recCateMajorList(UserInfo.getInstance().getId());
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String msg) {
                try {
                    JSONArray array = new JSONArray(o.toString());
                    // Emptied first: a retry from the tips view runs the chain again.
                    niuListDatas.clear();
                    yangListDatas.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        JSONArray majorArray = object.getJSONArray("majorlist");
                        for (int j = 0; j < majorArray.length(); j++) {
                            JSONObject majorObject = majorArray.getJSONObject(j);
                            SiLiao siLiao = entitys.createSiLiao();
                            siLiao.setContent(majorObject.optString("majorProName"));
                            siLiao.setId(majorObject.optString("majorId"));
                            siLiao.setType_siLiaoData(SiWeiView.TYPE_SiLiaoData.DATA_SILIAO);
                            int type = majorObject.optInt("majorModel");
                            switch (type) {
                                case 1:
                                    niuListDatas.add(siLiao);
                                    break;
                                case 2:
                                    yangListDatas.add(siLiao);
                                    break;
                            }
                        }
                    }
                    // The next link runs only after this response has parsed completely.
                    getUnitDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(String message) {
            }

            @Override
            public void Failure(Object o, String msg) {
            }
        }, MyApplication.getLoadingContent(this), true);
    }
    /**
     * 获取单位相关的数据
     */
    private void getUnitDatas() {
        // Second link of the chain. Each element keeps label as the unit content, value as the
        // unit id and id as the temporary id. The temporary id is the key getUnitValue matches
        // against the feed strings in visit records. The list is cleared first, so a rerun of the
        // chain does not duplicate entries.
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().wayList();
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String msg) {
                try {
                    JSONArray array = new JSONArray(o.toString());
                    unitDatas.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        SiLiao siLiao = entitys.createSiLiao();
                        siLiao.setUnitContent(object.optString("label"));
                        siLiao.setUnitId(object.optString("value"));
                        siLiao.setTmpUnitID(object.optString("id"));
                        siLiao.setType_siLiaoData(SiWeiView.TYPE_SiLiaoData.DATA_UNIT);
                        unitDatas.add(siLiao);
                    }
                    // Third link, reached only when every unit element parsed.
                    getAnimalTypeDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(String message) {
            }

            @Override
            public void Failure(Object o, String msg) {
            }
        }, MyApplication.getLoadingContent(this), false);
    }
    /**
     * 获取种类类型
     */
    private void getAnimalTypeDatas() {
        // Final lookup link. The response must hold n_types at index 0 and y_types at index 1;
        // otherwise getJSONObject or getJSONArray throws and the catch below ends the chain before
        // any list page loads. Each type keeps value as the animal id, label as the content and id
        // as the temporary id. Because value and label are read with getString, a missing one
        // throws partway through and leaves the lists only partly refilled.
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().typeList();
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String msg) {
                try {
                    JSONArray array = new JSONArray(o.toString());
                    JSONObject niuObject = array.getJSONObject(0);
                    JSONObject yangObject = array.getJSONObject(1);
                    JSONArray niuArray = niuObject.getJSONArray("n_types");
                    JSONArray yangArray = yangObject.getJSONArray("y_types");
                    niuTypeDatas.clear();
                    yangTypeDatas.clear();
                    for(int i = 0;i<niuArray.length();i++){
                        SiLiao siLiao = entitys.createSiLiao();
                        JSONObject object = niuArray.optJSONObject(i);
                        siLiao.setAnimalID(object.getString("value"));
                        siLiao.setAnimalContent(object.getString("label"));
                        siLiao.setTmpAnimalTypeID(object.optString("id"));
                        siLiao.setType_siLiaoData(SiWeiView.TYPE_SiLiaoData.DATA_ANIMAL_TYPE);
                        niuTypeDatas.add(siLiao);
                    }
                    for(int i = 0;i<yangArray.length();i++){
                        SiLiao siLiao = entitys.createSiLiao();
                        JSONObject object = yangArray.optJSONObject(i);
                        siLiao.setAnimalID(object.getString("value"));
                        siLiao.setAnimalContent(object.getString("label"));
                        siLiao.setTmpAnimalTypeID(object.optString("id"));
                        siLiao.setType_siLiaoData(SiWeiView.TYPE_SiLiaoData.DATA_ANIMAL_TYPE);
                        yangTypeDatas.add(siLiao);
                    }
                    // The first list page is requested last, so the unit and type lists are in
                    // place when setNiuData and setYangData translate temporary ids.
                    getListData(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(String message) {
            }

            @Override
            public void Failure(Object o, String msg) {
            }
        }, MyApplication.getLoadingContent(this), false);
    }
    /**
     * Parses the response body as a JSON array into rows, then hands them to setData. User type 5
     * reads records nested the innerVisit way; every other type reads them the saleVisit way. A
     * JSONException goes back to getListData's success handler.
     */
    private void setDatas(Object o,boolean isLoadMore) throws JSONException {
        JSONArray array = new JSONArray(o.toString());
        ArrayList<CustomEntity> data = new ArrayList<>();
        if(UserInfo.getInstance().getUserType() == 5){
            // 内勤界面
            innerVisit(array,data);
        }else{
            saleVisit(array,data);
        }
        setData(isLoadMore, data);
    }
    /**
     * 业务员查访客户列表
     */
    private void saleVisit(JSONArray array, ArrayList<CustomEntity> data) throws JSONException {
        for(int i=0;i<array.length();i++){
            JSONObject object = array.getJSONObject(i);
            CustomEntity entity = new CustomEntity();
            entity.setId(object.optString("id"));
            entity.setName(object.optString("cusName"));
            JSONObject areaObject = object.optJSONObject("area");
            if(areaObject != null){
                entity.setArea(areaObject.optString("name"));
                entity.setAreaID(areaObject.optString("id"));
            }
            entity.setDate(object.optString("intimes"));
            String urls = object.optString("photos").replace("|","");
            entity.setHeader(MyHttps.getInstance().getImgUrl()+urls);
            entity.setStatus(object.optInt("cusTrance"));
            entity.setType(object.optInt("cusType"));
            entity.setPhone(object.optString("cusTel"));
            entity.setAddress(object.optString("cusAddr"));
            if(!StringUtil.isEmpty(object.optString("ftimes")))
                entity.setLastTime(object.optString("ftimes"));
            int scale = object.optInt("cusScale");
            entity.setCusScale(scale);
            String visitID = "";
            if(!object.isNull("visit")){
                JSONObject visitObject = object.optJSONObject("visit");
                visitID = visitObject.optString("id");
            }
            entity.setVisitID(visitID);
            // Scale 1 reads only the niu feeds, scale 2 only the yang feeds, and any other value
            // reads both. This includes 0, which optInt returns when cusScale is missing.
            if(scale ==1){
                setNiuData(object,entity);
            }else if(scale ==2){
                setYangData(object,entity);
            }else {
                setNiuData(object,entity);
                setYangData(object,entity);
            }
            data.add(entity);
        }
    }
    /**
     * 内勤查访数据
     */
    private void innerVisit(JSONArray array, ArrayList<CustomEntity> data) throws JSONException {
        ArrayList<String> urls;
        for(int i=0;i<array.length();i++){
            urls = new ArrayList<>();
            JSONObject object = array.getJSONObject(i);
            CustomEntity entity = new CustomEntity();
            JSONObject cusObject = object.optJSONObject("cus");
            entity.setId(cusObject.optString("id"));
            entity.setName(cusObject.optString("cusName"));
            JSONObject areaObject = object.optJSONObject("area");
            if(areaObject != null){
                entity.setArea(areaObject.optString("name"));
                entity.setAreaID(areaObject.optString("id"));
            }
            entity.setDate(cusObject.optString("intimes"));
            String str = cusObject.optString("photos").replace("|","");
            entity.setHeader(MyHttps.getInstance().getImgUrl()+str);
            entity.setStatus(object.optInt("cusTrance"));
            entity.setType(object.optInt("cusType"));
            entity.setPhone(cusObject.optString("cusTel"));
            entity.setAddress(cusObject.optString("cusAddr"));
            if(!StringUtil.isEmpty(object.optString("ftimes")))
                entity.setLastTime(object.optString("ftimes"));
            int scale = object.optInt("scale");
            entity.setCusScale(scale);
            entity.setVisitID(object.optString("id"));
            if(scale ==1){
                setNiuData(object,entity);
            }else if(scale ==2){
                setYangData(object,entity);
            }else {
                setNiuData(object,entity);
                setYangData(object,entity);
            }
            // Splits the image field on "|" and skips empty pieces. For example, "a.jpg|b.jpg"
            // gives two full URLs, and "|a.jpg" gives one, because the leading empty piece is
            // skipped.
            String[] strs = object.optString("img").split("\\|");
            for(String s : strs){
                if(!StringUtil.isEmpty(s))
                    urls.add(MyHttps.getInstance().getImgUrl()+s);
            }
            entity.setVisitImgs(urls);
            entity.setVisitContent(object.optString("detail"));
            data.add(entity);
        }
    }
    /**
     * 通过Tmp单位ID得到实体单位ID
     */
    private String getUnitValue(String tmpID){
        for(int i=0;i<unitDatas.size();i++){
            if(!StringUtil.isEmpty(unitDatas.get(i).getTmpUnitID())){
                if(unitDatas.get(i).getTmpUnitID().equals(tmpID)){
                    return unitDatas.get(i).getUnitId();
                }
            }
        }
        return tmpID;
    }

    /**
     * Same lookup as getUnitValue, in niuTypeDatas when type is 1 and in yangTypeDatas when type
     * is 2. Any other type, or no match, returns tmpID unchanged.
     */
    private String getAnimalTypeValue(String tmpID,int type){
        if(type == 1){
            for(int i=0;i<niuTypeDatas.size();i++){
                if(!StringUtil.isEmpty(niuTypeDatas.get(i).getTmpAnimalTypeID())){
                    if(niuTypeDatas.get(i).getTmpAnimalTypeID().equals(tmpID)){
                        return niuTypeDatas.get(i).getAnimalID();
                    }
                }
            }
        }else if(type == 2){
            for(int i=0;i<yangTypeDatas.size();i++){
                if(!StringUtil.isEmpty(yangTypeDatas.get(i).getTmpAnimalTypeID())){
                    if(yangTypeDatas.get(i).getTmpAnimalTypeID().equals(tmpID)){
                        return yangTypeDatas.get(i).getAnimalID();
                    }
                }
            }
        }
        return tmpID;
    }
    /**
     * 设置牛饲料的值
     */
    private void setNiuData(JSONObject object,CustomEntity entity){
        if(!object.isNull("nfattenTopFeedNum") && !StringUtil.isEmpty(object.optString("nfattenTopFeedNum"))){
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(SiWeiView.TYPE_Animal.Niu);
            siLiaoEntitys.setTimeType(SiWeiView.TYPE_Time.Qian);
            siLiaoEntitys.setCount(object.optString("nfattenTop"));
            String[] strs = object.optString("nfattenTopFeedNum").split(",");
            ArrayList<SiLiao> list = new ArrayList<>();
            for(int i=0;i<strs.length;i++){
                // Example: "3_A_10_7_u" gives id 3, content A, count 10, the unit translated from
                // "7" and unit content u, with no animal fields. An entry needs at least five
                // parts, and eight once it has more than five.
                String[] tmp = strs[i].split("_");//得到每一个饲料的值
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(tmp[0]);
                siLiao.setContent(tmp[1]);
                siLiao.setSiLiaoCount(tmp[2]);
                siLiao.setUnitId(getUnitValue(tmp[3]));
                siLiao.setUnitContent(tmp[4]);
                if(tmp.length > 5){
                    // Type 1 makes the translation search niuTypeDatas.
                    siLiao.setAnimalID(getAnimalTypeValue(tmp[5],1));
                    siLiao.setAnimalContent(tmp[6]);
                    siLiao.setAnimalCount(tmp[7]);
                }
                list.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(list);
            // Only groups that were built are set on the entity, so a missing field leaves that
            // slot untouched.
            entity.setnQianEntity(siLiaoEntitys);
        }
        if(!object.isNull("nfattenInFeedNum") && !StringUtil.isEmpty(object.optString("nfattenInFeedNum"))){
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(SiWeiView.TYPE_Animal.Niu);
            siLiaoEntitys.setTimeType(SiWeiView.TYPE_Time.Zhong);
            siLiaoEntitys.setCount(object.optString("nfattenIn"));
            String[] strs = object.optString("nfattenInFeedNum").split(",");
            ArrayList<SiLiao> list = new ArrayList<>();
            for(int i=0;i<strs.length;i++){
                String[] tmp = strs[i].split("_");//得到每一个饲料的值
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(tmp[0]);
                siLiao.setContent(tmp[1]);
                siLiao.setSiLiaoCount(tmp[2]);
                siLiao.setUnitId(getUnitValue(tmp[3]));
                siLiao.setUnitContent(tmp[4]);
                if(tmp.length > 5){
                    siLiao.setAnimalID(getAnimalTypeValue(tmp[5],1));
                    siLiao.setAnimalContent(tmp[6]);
                    siLiao.setAnimalCount(tmp[7]);
                }
                list.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(list);
            entity.setnZhongEntity(siLiaoEntitys);
        }
        if(!object.isNull("nfattenAfterFeedNum") && !StringUtil.isEmpty(object.optString("nfattenAfterFeedNum"))){
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(SiWeiView.TYPE_Animal.Niu);
            siLiaoEntitys.setTimeType(SiWeiView.TYPE_Time.Hou);
            siLiaoEntitys.setCount(object.optString("nfattenAfter"));
            String[] strs = object.optString("nfattenAfterFeedNum").split(",");
            ArrayList<SiLiao> list = new ArrayList<>();
            for(int i=0;i<strs.length;i++){
                String[] tmp = strs[i].split("_");//得到每一个饲料的值
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(tmp[0]);
                siLiao.setContent(tmp[1]);
                siLiao.setSiLiaoCount(tmp[2]);
                siLiao.setUnitId(getUnitValue(tmp[3]));
                siLiao.setUnitContent(tmp[4]);
                if(tmp.length > 5){
                    siLiao.setAnimalID(getAnimalTypeValue(tmp[5],1));
                    siLiao.setAnimalContent(tmp[6]);
                    siLiao.setAnimalCount(tmp[7]);
                }
                list.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(list);
            entity.setnHouEntity(siLiaoEntitys);
        }

    }
    /**
     * 设置养羊的饲料值
     */
    private void setYangData(JSONObject object,CustomEntity entity){
        if(!object.isNull("yfattenTopFeedNum") && !StringUtil.isEmpty(object.optString("yfattenTopFeedNum"))){
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(SiWeiView.TYPE_Animal.Yang);
            siLiaoEntitys.setTimeType(SiWeiView.TYPE_Time.Qian);
            siLiaoEntitys.setCount(object.optString("yfattenTop"));
            String[] strs = object.optString("yfattenTopFeedNum").split(",");
            ArrayList<SiLiao> list = new ArrayList<>();
            for(int i=0;i<strs.length;i++){
                String[] tmp = strs[i].split("_");//得到每一个饲料的值
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(tmp[0]);
                siLiao.setContent(tmp[1]);
                siLiao.setSiLiaoCount(tmp[2]);
                siLiao.setUnitId(getUnitValue(tmp[3]));
                siLiao.setUnitContent(tmp[4]);
                if(tmp.length > 5){
                    // Type 2 makes the translation search yangTypeDatas.
                    siLiao.setAnimalID(getAnimalTypeValue(tmp[5],2));
                    siLiao.setAnimalContent(tmp[6]);
                    siLiao.setAnimalCount(tmp[7]);
                }
                list.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(list);
            entity.setyQianEntity(siLiaoEntitys);
        }
        if(!object.isNull("yfattenInFeedNum") && !StringUtil.isEmpty(object.optString("yfattenInFeedNum"))){
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(SiWeiView.TYPE_Animal.Yang);
            siLiaoEntitys.setTimeType(SiWeiView.TYPE_Time.Zhong);
            siLiaoEntitys.setCount(object.optString("yfattenIn"));
            String[] strs = object.optString("yfattenInFeedNum").split(",");
            ArrayList<SiLiao> list = new ArrayList<>();
            for(int i=0;i<strs.length;i++){
                String[] tmp = strs[i].split("_");//得到每一个饲料的值
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(tmp[0]);
                siLiao.setContent(tmp[1]);
                siLiao.setSiLiaoCount(tmp[2]);
                siLiao.setUnitId(getUnitValue(tmp[3]));
                siLiao.setUnitContent(tmp[4]);
                if(tmp.length > 5){
                    siLiao.setAnimalID(getAnimalTypeValue(tmp[5],2));
                    siLiao.setAnimalContent(tmp[6]);
                    siLiao.setAnimalCount(tmp[7]);
                }
                list.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(list);
            entity.setyZhongEntity(siLiaoEntitys);
        }
        if(!object.isNull("yfattenAfterFeedNum") && !StringUtil.isEmpty(object.optString("yfattenAfterFeedNum"))){
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(SiWeiView.TYPE_Animal.Yang);
            siLiaoEntitys.setTimeType(SiWeiView.TYPE_Time.Hou);
            siLiaoEntitys.setCount(object.optString("yfattenAfter"));
            String[] strs = object.optString("yfattenAfterFeedNum").split(",");
            ArrayList<SiLiao> list = new ArrayList<>();
            for(int i=0;i<strs.length;i++){
                String[] tmp = strs[i].split("_");//得到每一个饲料的值
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(tmp[0]);
                siLiao.setContent(tmp[1]);
                siLiao.setSiLiaoCount(tmp[2]);
                siLiao.setUnitId(getUnitValue(tmp[3]));
                siLiao.setUnitContent(tmp[4]);
                if(tmp.length > 5){
                    siLiao.setAnimalID(getAnimalTypeValue(tmp[5],2));
                    siLiao.setAnimalContent(tmp[6]);
                    siLiao.setAnimalCount(tmp[7]);
                }
                list.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(list);
            entity.setyHouEntity(siLiaoEntitys);
        }
    }

    /**
     * Binds each row of view_visit_item. Name, date and area are shown as parsed. Scale and status
     * go through the Constants lookups to get their display text. The header image loads from the
     * URL built during parsing.
     */
    private class MyAdapter extends BaseQuickAdapter<CustomEntity, BaseViewHolder> {
        public MyAdapter(List<CustomEntity> data) {
            super(R.layout.view_visit_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final CustomEntity item) {
            helper.setText(R.id.tv_name, item.getName());
            helper.setText(R.id.tv_date, item.getDate());
            helper.setText(R.id.tv_type, Constants.getCusScale(item.getCusScale()));
            helper.setText(R.id.tv_area, item.getArea());
            helper.setText(R.id.tv_status, Constants.getStatus(item.getStatus()));
            MyHttps.getInstance().loadBitmap((ImageView) helper.getView(R.id.iv_header),item.getHeader());
        }

    }

}
