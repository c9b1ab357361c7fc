/*
 * Shows a searchable list of customers or customer visits and opens the detail screen for the row
 * the user taps. The starting Intent must carry a QUERY under "flag" and a SerializableMap under
 * "data", whose map becomes the request parameters; it may also carry the feed, unit and
 * animal-type lists that the visit screen needs. A search from the icon or from the keyboard's
 * search action writes the text into params as cusName and calls getListData. getListData picks
 * the customer or visit endpoint, parses the JSON reply into the shared list through customQuery
 * or visitQuery, and refreshes the adapter. If the niuList extra arrives empty, getSiLiaoData
 * fetches the feed categories from the server and appends them to niuListDatas and yangListDatas,
 * which are later forwarded to VisitDetailActivity.
 */
package com.android.jcj.breedseller2.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.entitys.OrderEntity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.https.BaseObserver;
import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.utils.StringUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bellevio.Constants;
import com.bellevio.Constants.QUERY;
import com.bellevio.CustomEntity;
import com.bellevio.SerializableMap;
import com.bellevio.SiLiaoEntitys;
import com.bellevio.SiLiaoEntitys.SiLiao;
import com.views.SiWeiView.TYPE_SiLiaoData;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.views.SiWeiView.TYPE_Animal.Niu;
import static com.views.SiWeiView.TYPE_Animal.Yang;
import static com.views.SiWeiView.TYPE_Time.Hou;
import static com.views.SiWeiView.TYPE_Time.Qian;
import static com.views.SiWeiView.TYPE_Time.Zhong;

/**
 * 客户列表
 */
public class QueryActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Backing list of the adapter, which holds this same object. Each successful query clears and
     * refills it, and the item click handler reads from it by position, so rows and positions
     * always match.
     */
    private ArrayList<CustomEntity> list = new ArrayList<>();
    /**
     * Filled only by orderQuery and never shown by the adapter.
     */
    private ArrayList<OrderEntity> orderList = new ArrayList<>();
    /**
     * niuTypeDatas, unitDatas and yangTypeDatas are null unless the Intent supplies them. The two
     * feed lists start empty, may be replaced by Intent extras, and getSiLiaoData appends to them.
     */
    private ArrayList<SiLiao> niuTypeDatas, unitDatas, yangTypeDatas, niuListDatas = new ArrayList<>(), yangListDatas = new ArrayList<>();
    private RecyclerView recycleView;
    private MyAdapter adapter;
    /**
     * Inflated once and attached as the adapter's empty view when a request fails or errors. A tap
     * on it repeats the last request.
     */
    private View tipsView;
    private TextView tvTips,tvCancel;
    private ImageView ivSearch;
    private EditText etSearch;
    /**
     * The map returned by the "data" extra is held and changed in place, so a search term put
     * under cusName stays in every later request, including retries.
     */
    private Map<String, String> params;
    /**
     * Chooses the endpoint, the parser and the detail screen. The handlers below only act on
     * CUSTOM and CUSTOM_VISIT.
     */
    private QUERY query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);

        ivSearch = (ImageView) findViewById(R.id.iv_search);
        recycleView = (RecyclerView) findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list instance that the parsers fill, so filling list and
        // calling notifyDataSetChanged is enough to update the rows.
        adapter = new MyAdapter(list);
        recycleView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycleView.setAdapter(adapter);

        tvCancel = (TextView) findViewById(R.id.cancel);
        etSearch = (EditText) findViewById(R.id.et_search);
        // Inflated without a parent because BaseQuickAdapter attaches it only when it is set as
        // the empty view.
        tipsView = LayoutInflater.from(this).inflate(R.layout.view_tips, null);
        tvTips = (TextView) tipsView.findViewById(R.id.tipText);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current params and query, so a failed search runs again with
                // the same cusName.
                getListData(params,query);
            }
        });

        Intent intent = getIntent();
        // A value from the QUERY enum set by the caller. The switches below depend on it.
        query = (QUERY) intent.getSerializableExtra("flag");
        // Required: params is read from this object below with no null check.
        SerializableMap serializableMap = (SerializableMap) intent.getSerializableExtra("data");
        // Both feed lists are read whenever niuList is present. An empty niu list triggers a
        // server fetch that appends to both the niu and the yang list.
        if (intent.hasExtra("niuList")) {
            niuListDatas = (ArrayList<SiLiao>) intent.getSerializableExtra("niuList");
            yangListDatas = (ArrayList<SiLiao>) intent.getSerializableExtra("yangList");
            if (niuListDatas.isEmpty()) {
                getSiLiaoData();
            }
        }
        if (intent.hasExtra("unit")) {
            unitDatas = (ArrayList<SiLiao>) intent.getSerializableExtra("unit");
        }
        // Only the niuType key is checked, yet it gates reading both type lists, so a caller must
        // send them together.
        if (intent.hasExtra("niuType")) {
            yangTypeDatas = (ArrayList<SiLiao>) intent.getSerializableExtra("yangType");
            niuTypeDatas = (ArrayList<SiLiao>) intent.getSerializableExtra("niuType");
        }
        params = serializableMap.getMap();

        tvCancel.setOnClickListener(new OnClickListen());
        etSearch.setOnEditorActionListener(this);
        // A tap starts the detail screen for that row and then finishes this screen, so Back does
        // not return to the search results.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                CustomEntity entity = list.get(position);
                intent.putExtra("data", entity);
                // For CUSTOM_VISIT the row is sent along with all five lookup lists, because the
                // visit screen needs the unit and animal-type lookups. CUSTOM sends only the row.
                switch (query) {
                    case CUSTOM_VISIT:
                        intent.putExtra("data", entity);
                        intent.putExtra("unit", unitDatas);
                        intent.putExtra("yangList", yangListDatas);
                        intent.putExtra("niuList", niuListDatas);
                        intent.putExtra("niuType", niuTypeDatas);
                        intent.putExtra("yangType", yangTypeDatas);
                        intent.setClass(QueryActivity.this, VisitDetailActivity.class);
                        break;
                    case CUSTOM:
                        intent.setClass(QueryActivity.this, CustomDetailActivity.class);
                        break;
                }
                startActivity(intent);
                finish();
            }
        });

        // Search from the icon. Empty text sends no request, but the keyboard is still hidden.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String search = etSearch.getText().toString();
                // CUSTOM and CUSTOM_VISIT do the same thing here. The endpoint is chosen later,
                // inside getListData.
                if (!StringUtil.isEmpty(search)) {
                    switch (query) {
                        case CUSTOM:
                            params.put("cusName", search);
                            getListData(params, query);
                            break;
                        case CUSTOM_VISIT:
                            params.put("cusName", search);
                            getListData(params, query);
                            break;
                    }
                }
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) etSearch.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus must be non-null here. The focused view's window token is what
                // the input method manager needs to hide the keyboard.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * Matches the whole string against zero or more ASCII digits. So "123" gives true, "12a" gives
     * false, and "" gives true because * allows zero digits.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Handles only IME_ACTION_SEARCH. It returns true, consuming the action, only when non-empty
     * text started a search, so any other action or empty text falls through to default handling
     * with the keyboard left open.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String search = etSearch.getText().toString();
            if (!StringUtil.isEmpty(search)) {
                switch (query) {
                    case CUSTOM:
                        params.put("cusName", search);
                        getListData(params, query);
                        break;
                    case CUSTOM_VISIT:
                        params.put("cusName", search);
                        getListData(params, query);
                        break;
                }

                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 获取不同列表数据
     */
    private void getListData(Map<String, String> params, final QUERY query) {
        // The customer list endpoint is the default and CUSTOM_VISIT swaps in the visit list
        // endpoint. The callback below switches on the field query, not on the parameter; the two
        // are the same for every caller shown, since they all pass the field.
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().cusList(params);
        if (query == QUERY.CUSTOM_VISIT){
            observable = MyHttps.getInstance().getRetrofitService().salesVisitList(params);
        }
        // The loading text from MyApplication is passed to the request helper. The callbacks run
        // Success, Failure or Error depending on the outcome that BaseObserver reports.
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object data, String msg) {
                try {
                    // Clearing first makes each result replace the old rows instead of adding to
                    // them. If the parser throws a JSONException, the refresh below is skipped,
                    // and list keeps whatever rows were parsed before the exception.
                    list.clear();
                    switch (QueryActivity.this.query) {
                        case CUSTOM:
                            customQuery(data.toString());
                            break;
                        case CUSTOM_VISIT:
                            visitQuery(data.toString());
                            break;
                    }
                    // setNewData receives the very list the adapter already holds, and
                    // notifyDataSetChanged then redraws it.
                    adapter.setNewData(list);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Object data, String msg) {
                // Failure empties the rows and shows the server message in the tips view. Error,
                // below, sets the same tips text but leaves any current rows in place.
                list.clear();
                adapter.notifyDataSetChanged();
                tvTips.setText(msg);
                adapter.setEmptyView(tipsView);
            }

            @Override
            public void Error(String error) {
                tvTips.setText(error);
                adapter.setEmptyView(tipsView);
            }
        }, MyApplication.getLoadingContent(this), true);
    }

    /**
     * 获取饲料品类
     */
    private void getSiLiaoData() {
        // Requests the feed categories for the logged-in user's id from UserInfo.
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService()
                .recCateMajorList(UserInfo.getInstance().getId());
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object data, String msg) {
                try {
                    // entitys is used only as a factory for the SiLiao items, and each item is
                    // typed DATA_SILIAO.
                    SiLiaoEntitys entitys = new SiLiaoEntitys();
                    // The reply is a JSON array of groups, each with a "majorlist" array. Each
                    // item becomes one SiLiao: majorModel 1 goes to the niu list, 2 to the yang
                    // list, and any other value, including 0 when the key is missing, is dropped.
                    JSONArray array = new JSONArray(data.toString());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        JSONArray arrays = object.getJSONArray("majorlist");
                        for (int j = 0; j < arrays.length(); j++) {
                            JSONObject json = arrays.getJSONObject(j);
                            SiLiao siLiao = entitys.createSiLiao();
                            siLiao.setContent(json.optString("majorProName"));
                            siLiao.setId(json.optString("majorId"));
                            // 饲料项 (同 VistiActivity)
                            siLiao.setType_siLiaoData(TYPE_SiLiaoData.DATA_SILIAO);
                            switch (json.optInt("majorModel")) {
                                case 1:
                                    niuListDatas.add(siLiao);
                                    break;
                                case 2:
                                    yangListDatas.add(siLiao);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the loop early. Items already appended stay in the lists.
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Object data, String msg) {
                // Failure and Error only set the tips text. The tips view is not attached as the
                // empty view here.
                tvTips.setText(msg);
            }

            @Override
            public void Error(String error) {
                tvTips.setText(error);
            }
        }, MyApplication.getLoadingContent(this), true);
    }

    /**
     * Parses a JSON array of orders into orderList. ordTime is epoch milliseconds formatted in the
     * device time zone, so a missing ordTime becomes 0, which is 1970-01-01 00:00:00 in UTC.
     */
    private void orderQuery(String result) throws JSONException {
        JSONArray arrays = new JSONArray(result);
        for (int i = 0; i < arrays.length(); i++) {
            JSONObject object = arrays.getJSONObject(i);
            OrderEntity entity = new OrderEntity();
            entity.setStatus(object.optInt("ordStatus"));
            entity.setDeliverName(object.optString("recipients"));
            Date date = new Date();
            date.setTime(object.optLong("ordTime"));
            // A new formatter is built for each row because SimpleDateFormat keeps mutable state.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            entity.setTime(formatter.format(date));
            entity.setOrderID(object.optString("ordId"));
            entity.setPhone(object.optString("iphone"));
            entity.setOrdShippId(object.optString("ordShippId"));
            entity.setOrderNum(object.optString("ordCode"));
            entity.setAddress(object.optString("addr"));
            orderList.add(entity);
        }
    }

    /**
     * The visit reply is parsed in one of two layouts, depending on the logged-in user's type:
     * type 5 uses innerVisit, and every other type uses saleVisit. Both append to the shared list.
     */
    private void visitQuery(String result) throws JSONException {
        JSONArray array = new JSONArray(result);
        if (UserInfo.getInstance().getUserType() == 5) {
            innerVisit(array, list);
        } else {
            saleVisit(array, list);
        }
    }

    /**
     * Each element is a customer record that may contain a nested "visit" object. The row id is
     * the customer id, and the visit id comes from the nested object.
     */
    private void saleVisit(JSONArray array, ArrayList<CustomEntity> list) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            CustomEntity entity = new CustomEntity();
            entity.setId(object.optString("id"));
            entity.setName(object.optString("cusName"));
            JSONObject json = object.optJSONObject("area");
            if (json != null) {
                entity.setArea(json.optString("name"));
                entity.setAreaID(json.optString("id"));
            }
            entity.setDate(object.optString("intimes"));
            // Every "|" is removed from the photo name before the image base URL is prefixed. For
            // example, "a.jpg|" becomes "a.jpg".
            String imgUrl = object.optString("photos").replace("|", "");
            entity.setHeader(MyHttps.getInstance().getImgUrl() + imgUrl);
            entity.setStatus(object.optInt("cusTrance"));
            entity.setType(object.optInt("cusType"));
            entity.setPhone(object.optString("cusTel"));
            entity.setAddress(object.optString("cusAddr"));
            // lastTime is set only when ftimes is non-empty, so an empty or missing value leaves
            // the entity's own default.
            if (!StringUtil.isEmpty(object.optString("ftimes"))) {
                entity.setLastTime(object.optString("ftimes"));
            }
            // Scale 1 reads only the niu stock, 2 only the yang stock, and any other value,
            // including 0 when the key is missing, reads both.
            int cusScale = object.optInt("cusScale");
            entity.setCusScale(cusScale);
            String visitID = "";
            // isNull is true both for a missing key and for JSON null, so either case gives an
            // empty visit id.
            if (!object.isNull("visit")) {
                visitID = object.optJSONObject("visit").optString("id");
            }
            entity.setVisitID(visitID);
            if (cusScale == 1) {
                setNiuData(object, entity);
            } else if (cusScale == 2) {
                setYangData(object, entity);
            } else {
                setNiuData(object, entity);
                setYangData(object, entity);
            }
            list.add(entity);
        }
    }

    /**
     * Each element is a visit record with the customer nested under "cus". Name, date, photo,
     * phone and address come from cus, while area, status, type, ftimes, scale and the visit
     * fields come from the visit record itself.
     */
    private void innerVisit(JSONArray array, ArrayList<CustomEntity> list) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            ArrayList<String> imgs = new ArrayList<>();
            JSONObject object = array.getJSONObject(i);
            CustomEntity entity = new CustomEntity();
            // cus must be present: optJSONObject returns null when it is absent, and it is
            // dereferenced right away.
            JSONObject customObj = object.optJSONObject("cus");
            // 客户ID取 cus.id, 记录自身的 id 是拜访ID (同 VistiActivity.innerVisit)
            entity.setId(customObj.optString("id"));
            entity.setName(customObj.optString("cusName"));
            JSONObject json = object.optJSONObject("area");
            if (json != null) {
                entity.setArea(json.optString("name"));
                entity.setAreaID(json.optString("id"));
            }
            entity.setDate(customObj.optString("intimes"));
            String imgUrl = customObj.optString("photos").replace("|", "");
            entity.setHeader(MyHttps.getInstance().getImgUrl() + imgUrl);
            entity.setStatus(object.optInt("cusTrance"));
            entity.setType(object.optInt("cusType"));
            entity.setPhone(customObj.optString("cusTel"));
            entity.setAddress(customObj.optString("cusAddr"));
            if (!StringUtil.isEmpty(object.optString("ftimes"))) {
                entity.setLastTime(object.optString("ftimes"));
            }
            // Visit records carry the scale under "scale", whereas customer records use
            // "cusScale".
            int cusScale = object.optInt("scale");
            entity.setCusScale(cusScale);
            entity.setVisitID(object.optString("id"));
            if (cusScale == 1) {
                setNiuData(object, entity);
            } else if (cusScale == 2) {
                setYangData(object, entity);
            } else {
                setNiuData(object, entity);
                setYangData(object, entity);
            }
            // The pipe is escaped because split takes a regex, in which "|" means alternation.
            // Empty pieces are skipped, so "a.jpg||b.jpg" gives two URLs, and an empty or missing
            // img gives an empty list.
            for (String img:object.optString("img").split("\\|")){
                if (!StringUtil.isEmpty(img)) {
                    imgs.add(MyHttps.getInstance().getImgUrl() + img);
                }
            }
            entity.setVisitImgs(imgs);
            // The visit's image URLs and detail text are stored on the row so the visit screen can
            // show them.
            entity.setVisitContent(object.optString("detail"));
            list.add(entity);
        }
    }

    /**
     * 牛只库存信息
     */
    private void setNiuDataVisit(JSONObject object, CustomEntity customEntity) {
        // Like setNiuData, this skips a null or empty stage. It also maps the unit and
        // animal-type ids through the lookups passed in by the caller.
        if (!object.isNull("nfattenTopFeedNum") && !StringUtil.isEmpty(object.optString("nfattenTopFeedNum"))) {
            // Each FeedNum value is a list of entries separated by commas. Each entry has fields
            // separated by underscores: id_content_count_unitId_unitContent, optionally followed
            // by _animalId_animalContent_animalCount. An entry with more than five fields must
            // have all eight.
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Niu);
            siLiaoEntitys.setTimeType(Qian);
            // The stage count is read from the matching key without the FeedNum suffix.
            siLiaoEntitys.setCount(object.optString("nfattenTop"));
            String[] qianArray = object.optString("nfattenTopFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                // The raw unit id is translated through unitDatas, so unitDatas must be non-null
                // before this method runs.
                siLiao.setUnitId(getUnitValue(array[3]));
                siLiao.setUnitContent(array[4]);
                if (array.length > 5) {
                    // Type 1 makes getAnimalTypeValue search the niu type list.
                    siLiao.setAnimalID(getAnimalTypeValue(array[5],1));
                    siLiao.setAnimalContent(array[6]);
                    siLiao.setAnimalCount(array[7]);
                }
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            customEntity.setnQianEntity(siLiaoEntitys);
        }
        // The Zhong stage is parsed the same way from the nfattenIn keys.
        if (!object.isNull("nfattenInFeedNum") && !StringUtil.isEmpty(object.optString("nfattenInFeedNum"))) {
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Niu);
            siLiaoEntitys.setTimeType(Zhong);
            siLiaoEntitys.setCount(object.optString("nfattenIn"));
            String[] qianArray = object.optString("nfattenInFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                siLiao.setUnitId(getUnitValue(array[3]));
                siLiao.setUnitContent(array[4]);
                if (array.length > 5) {
                    siLiao.setAnimalID(getAnimalTypeValue(array[5],1));
                    siLiao.setAnimalContent(array[6]);
                    siLiao.setAnimalCount(array[7]);
                }
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            customEntity.setnZhongEntity(siLiaoEntitys);
        }
        // The Hou stage is parsed the same way from the nfattenAfter keys.
        if (!object.isNull("nfattenAfterFeedNum") && !StringUtil.isEmpty(object.optString("nfattenAfterFeedNum"))) {
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Niu);
            siLiaoEntitys.setTimeType(Hou);
            siLiaoEntitys.setCount(object.optString("nfattenAfter"));
            String[] qianArray = object.optString("nfattenAfterFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                siLiao.setUnitId(getUnitValue(array[3]));
                siLiao.setUnitContent(array[4]);
                if (array.length > 5) {
                    siLiao.setAnimalID(getAnimalTypeValue(array[5],1));
                    siLiao.setAnimalContent(array[6]);
                    siLiao.setAnimalCount(array[7]);
                }
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            customEntity.setnHouEntity(siLiaoEntitys);
        }
    }

    /**
     * 绵羊库存信息
     */
    private void setYangDataVisit(JSONObject object, CustomEntity customEntity) {
        // Yang version of the method above. It reads the yfatten keys and maps animal ids through
        // the yang type list, using type 2.
        if (!object.isNull("yfattenTopFeedNum") && !StringUtil.isEmpty(object.optString("yfattenTopFeedNum"))) {
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Yang);
            siLiaoEntitys.setTimeType(Qian);
            siLiaoEntitys.setCount(object.optString("yfattenTop"));
            String[] qianArray = object.optString("yfattenTopFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                siLiao.setUnitId(getUnitValue(array[3]));
                siLiao.setUnitContent(array[4]);
                if (array.length > 5) {
                    // Type 2 makes getAnimalTypeValue search yangTypeDatas.
                    siLiao.setAnimalID(getAnimalTypeValue(array[5],2));
                    siLiao.setAnimalContent(array[6]);
                    siLiao.setAnimalCount(array[7]);
                }
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            customEntity.setyQianEntity(siLiaoEntitys);
        }
        if (!object.isNull("yfattenInFeedNum") && !StringUtil.isEmpty(object.optString("yfattenInFeedNum"))) {
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Yang);
            siLiaoEntitys.setTimeType(Zhong);
            siLiaoEntitys.setCount(object.optString("yfattenIn"));
            String[] qianArray = object.optString("yfattenInFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                siLiao.setUnitId(getUnitValue(array[3]));
                siLiao.setUnitContent(array[4]);
                if (array.length > 5) {
                    siLiao.setAnimalID(getAnimalTypeValue(array[5],2));
                    siLiao.setAnimalContent(array[6]);
                    siLiao.setAnimalCount(array[7]);
                }
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            customEntity.setyZhongEntity(siLiaoEntitys);
        }
        if (!object.isNull("yfattenAfterFeedNum") && !StringUtil.isEmpty(object.optString("yfattenAfterFeedNum"))) {
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Yang);
            siLiaoEntitys.setTimeType(Hou);
            siLiaoEntitys.setCount(object.optString("yfattenAfter"));
            String[] qianArray = object.optString("yfattenAfterFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                siLiao.setUnitId(getUnitValue(array[3]));
                siLiao.setUnitContent(array[4]);
                if (array.length > 5) {
                    siLiao.setAnimalID(getAnimalTypeValue(array[5],2));
                    siLiao.setAnimalContent(array[6]);
                    siLiao.setAnimalCount(array[7]);
                }
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            customEntity.setyHouEntity(siLiaoEntitys);
        }
    }

    /**
     * Searches the type list for the entry whose temporary id equals result and returns that
     * entry's animal id. The first match wins, entries with an empty temporary id are skipped, and
     * no match or a type other than 1 or 2 returns result unchanged. For example, with an entry
     * mapping "7" to "12", the input "7" returns "12" and "9" returns "9".
     */
    private String getAnimalTypeValue(String result, int type) {
        if (type == 1) {
            // The niu branch requires niuTypeDatas to be non-null, which holds only when the
            // niuType extra was sent.
            for (int i = 0; i < niuTypeDatas.size(); i++) {//(下拉)获取下拉对象的值
                if (!StringUtil.isEmpty(niuTypeDatas.get(i).getTmpAnimalTypeID()))
                    if (niuTypeDatas.get(i).getTmpAnimalTypeID().equals(result)) {
                        return niuTypeDatas.get(i).getAnimalID();
                    }
            }
        }else if (type == 2){
            for (int i = 0; i < yangTypeDatas.size(); i++) {//(下拉)获取下拉对象的值
                if (!StringUtil.isEmpty(yangTypeDatas.get(i).getTmpAnimalTypeID()))
                    if (yangTypeDatas.get(i).getTmpAnimalTypeID().equals(result)) {
                        return yangTypeDatas.get(i).getAnimalID();
                    }
            }
        }
        return result;
    }

    /**
     * Same lookup for units: the first entry whose temporary unit id equals result supplies its
     * unit id, and result is returned unchanged when nothing matches.
     */
    private String getUnitValue(String result) {
        for (int i = 0; i < unitDatas.size(); i++) {//(下拉)获取下拉对象的值
            if (!StringUtil.isEmpty(unitDatas.get(i).getTmpUnitID()))
                if (unitDatas.get(i).getTmpUnitID().equals(result)) {
                    return unitDatas.get(i).getUnitId();
                }
        }
        return result;
    }

    /**
     * The customer reply is an object whose "cusList" array holds the records. Unlike the visit
     * parsers, it takes the date from createDate, the last time from stockIn.inTime, and it does
     * not set an area id.
     */
    private void customQuery(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        JSONArray array = jsonObject.optJSONArray("cusList");
        // A response with no cusList array gives no rows.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            CustomEntity entity = new CustomEntity();
            entity.setId(object.optString("id"));
            entity.setName(object.optString("cusName"));
            JSONObject json = object.optJSONObject("area");
            if (json != null) {
                entity.setArea(json.optString("name"));
            }
            // createDate is copied as text, with no formatting applied.
            entity.setDate(object.optString("createDate"));
            String imgUrl = object.optString("photos").replace("|", "");
            entity.setHeader(MyHttps.getInstance().getImgUrl() + imgUrl);
            entity.setStatus(object.optInt("cusTrance"));
            entity.setType(object.optInt("cusType"));
            entity.setPhone(object.optString("cusTel"));
            entity.setAddress(object.optString("cusAddr"));
            // stockIn is optional. Without it, the entity's lastTime stays unset.
            JSONObject stockInJson = object.optJSONObject("stockIn");
            if (stockInJson != null) {
                entity.setLastTime(stockInJson.optString("inTime"));
            }
            int cusScale = object.optInt("cusScale");
            entity.setCusScale(cusScale);
            if (cusScale == 1) {
                setNiuData(object, entity);
            } else if (cusScale == 2) {
                setYangData(object, entity);
            } else {
                setNiuData(object, entity);
                setYangData(object, entity);
            }
            list.add(entity);
        }
    }

    /**
     * This builds up to three niu stock stages, Qian, Zhong and Hou, from the nfattenTop,
     * nfattenIn and nfattenAfter keys. Each stage is set only when its FeedNum key holds entries.
     */
    private void setNiuData(JSONObject object, CustomEntity entity) {
        // JSON null, a missing key or an empty string skips a stage.
        if (!object.isNull("nfattenTopFeedNum") && !StringUtil.isEmpty(object.optString("nfattenTopFeedNum"))) {
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Niu);
            siLiaoEntitys.setTimeType(Qian);
            siLiaoEntitys.setCount(object.optString("nfattenTop"));
            // Splitting gives one SiLiao per entry, using the first five fields and ignoring any
            // extra ones. For example, "3_Corn_10_2_kg,4_Bran_5_2_kg" gives two items, the first
            // with id 3, content Corn, count 10, unit id 2 and unit kg.
            String[] qianArray = object.optString("nfattenTopFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                // The unit id is stored raw here, with no unitDatas lookup, so this path works
                // when the Intent carried no unit list.
                siLiao.setUnitId(array[3]);
                siLiao.setUnitContent(array[4]);
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            entity.setnQianEntity(siLiaoEntitys);
        }
        // The Zhong stage comes from nfattenIn and nfattenInFeedNum, using the same entry format.
        if (!object.isNull("nfattenInFeedNum") && !StringUtil.isEmpty(object.optString("nfattenInFeedNum"))) {
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Niu);
            siLiaoEntitys.setTimeType(Zhong);
            siLiaoEntitys.setCount(object.optString("nfattenIn"));
            String[] qianArray = object.optString("nfattenInFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                siLiao.setUnitId(array[3]);
                siLiao.setUnitContent(array[4]);
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            entity.setnZhongEntity(siLiaoEntitys);
        }
        // The Hou stage comes from nfattenAfter and nfattenAfterFeedNum.
        if (!object.isNull("nfattenAfterFeedNum") && !StringUtil.isEmpty(object.optString("nfattenAfterFeedNum"))) {
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Niu);
            siLiaoEntitys.setTimeType(Hou);
            siLiaoEntitys.setCount(object.optString("nfattenAfter"));
            String[] qianArray = object.optString("nfattenAfterFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                siLiao.setUnitId(array[3]);
                siLiao.setUnitContent(array[4]);
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            entity.setnHouEntity(siLiaoEntitys);
        }
    }


    /**
     * This is the yang counterpart of setNiuData and reads the yfatten keys. It follows the same
     * entry format and skips the same null or empty stages.
     */
    private void setYangData(JSONObject object, CustomEntity entity) {
        if (!object.isNull("yfattenTopFeedNum") && !StringUtil.isEmpty(object.optString("yfattenTopFeedNum"))) {
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Yang);
            siLiaoEntitys.setTimeType(Qian);
            siLiaoEntitys.setCount(object.optString("yfattenTop"));
            // Entries are split exactly as in setNiuData: five fields per entry, with raw unit
            // ids.
            String[] qianArray = object.optString("yfattenTopFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                siLiao.setUnitId(array[3]);
                siLiao.setUnitContent(array[4]);
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            entity.setyQianEntity(siLiaoEntitys);
        }
        // The Zhong stage comes from the yfattenIn keys.
        if (!object.isNull("yfattenInFeedNum") && !StringUtil.isEmpty(object.optString("yfattenInFeedNum"))) {
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Yang);
            siLiaoEntitys.setTimeType(Zhong);
            siLiaoEntitys.setCount(object.optString("yfattenIn"));
            String[] qianArray = object.optString("yfattenInFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                siLiao.setUnitId(array[3]);
                siLiao.setUnitContent(array[4]);
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            entity.setyZhongEntity(siLiaoEntitys);
        }
        // The Hou stage comes from the yfattenAfter keys.
        if (!object.isNull("yfattenAfterFeedNum") && !StringUtil.isEmpty(object.optString("yfattenAfterFeedNum"))) {
            SiLiaoEntitys siLiaoEntitys = new SiLiaoEntitys();
            siLiaoEntitys.setAnimalType(Yang);
            siLiaoEntitys.setTimeType(Hou);
            siLiaoEntitys.setCount(object.optString("yfattenAfter"));
            String[] qianArray = object.optString("yfattenAfterFeedNum").split(",");
            ArrayList<SiLiao> siLiaoList = new ArrayList<>();
            for (String data : qianArray) {
                String[] array = data.split("_");
                SiLiao siLiao = siLiaoEntitys.createSiLiao();
                siLiao.setId(array[0]);
                siLiao.setContent(array[1]);
                siLiao.setSiLiaoCount(array[2]);
                siLiao.setUnitId(array[3]);
                siLiao.setUnitContent(array[4]);
                siLiaoList.add(siLiao);
            }
            siLiaoEntitys.setSiLiaoList(siLiaoList);
            entity.setyHouEntity(siLiaoEntitys);
        }
    }

    /**
     * Shared click listener that reacts only to the cancel view, which closes the screen. Views
     * with any other id are ignored.
     */
    private class OnClickListen implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.cancel:
                    QueryActivity.this.finish();
                    break;
            }
        }
    }

    /**
     * Binds each CustomEntity to a view_visit_item row, for both customer and visit results.
     */
    private class MyAdapter extends BaseQuickAdapter<CustomEntity, BaseViewHolder> {

        public MyAdapter(List<CustomEntity> data) {
            super(R.layout.view_visit_item, data);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, CustomEntity item) {
            // The header URL was built by the parsers from the image base URL and the photo name.
            MyHttps.getInstance().loadBitmap((ImageView) viewHolder.getView(R.id.iv_header), item.getHeader());
            viewHolder.setText(R.id.tv_name, item.getName());
            viewHolder.setText(R.id.tv_date, item.getDate());
            // The numeric scale is shown as text through Constants.getCusScale.
            viewHolder.setText(R.id.tv_type, Constants.getCusScale(item.getCusScale()));
            viewHolder.setText(R.id.tv_area, item.getArea());
            // 状态用 getStatus
            viewHolder.setText(R.id.tv_status, Constants.getStatus(item.getStatus()));
        }
    }
}
