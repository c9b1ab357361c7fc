/*
 * Collects a new customer's details, a photo and per-stage cattle and sheep stock and feed, then
 * posts them to the server as one multipart request. Opening the screen runs a chain of lookups,
 * each started from the previous one's success callback: dealers, sales areas, feeds, units,
 * regions, then animal breeds, which finally builds the six stock views. Any failure stops the
 * chain there, and tapping the tips view restarts it from the dealer lookup. A photo picked from
 * the camera or gallery is compressed on a background thread, kept in dataList and shown in the
 * round header image. The save button reads the chosen livestock kind, pulls counts and feed
 * strings from the matching stock views, checks the text and picker fields, asks for confirmation
 * and then sends everything.
 */
package com.android.jcj.breedseller2.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.dialog.AlertView;
import com.android.jcj.breedseller2.dialog.OnItemClickListener;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.https.BaseObserver;
import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.utils.FileUtil;
import com.android.jcj.breedseller2.utils.StringUtil;
import com.android.jcj.breedseller2.utils.UIHelper;
import com.android.jcj.breedseller2.utils.UploadPic;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bellevio.AreaEntitys;
import com.bellevio.Constants;
import com.bellevio.CustomSelectEntity;
import com.bellevio.SiLiaoEntitys;
import com.galvolia.Luban;
import com.views.CircleImageView;
import com.views.SiWeiView;
import com.views.TipsViews;
import com.views.TitleView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives in fields of this activity, so the network callbacks, the picker listeners
 * and the save handler share it; values written by one path, such as the kind chosen or the area
 * picked, are read later by the save handler.
 */
public class NewCustomActivity extends BaseActivity {

    private CircleImageView ivHeader;
    /**
     * Starts the camera or gallery; onActivityResult asks it for the captured file path or turns a
     * gallery Uri into a path.
     */
    private UploadPic uploadPic;
    private TitleView titleView;
    /**
     * Shows the loading result of each lookup; its click listener reruns getData, which walks the
     * whole lookup chain again.
     */
    private TipsViews tipsViews;
    /**
     * Holds the compressed photo. It is emptied at the start of each new pick, the save handler
     * refuses to go on while it is empty, and its first file is the one sendData uploads.
     */
    private ArrayList<File> dataList = new ArrayList<>();
    /**
     * Owns the photo compression subscription so onDestroy can cancel it when the screen closes.
     */
    private CompositeDisposable mDisposable;
    /**
     * Container that setNiu, setYang and setBoth fill with the stage views of the chosen kind.
     */
    private LinearLayout mRoot;

    private EditText etName;
    private EditText etPhone;
    private EditText etCard;
    private Spinner spCustomType;
    private LinearLayout llPeiSong;
    private Spinner spPeiSong;
    private TextView tvZhongLei;
    private TextView tvArea;
    private EditText etAddrDetail;
    //存栏量item
    private View yQView;
    private View yZView;
    private View yHView;
    private View nQView;
    private View nZView;
    private View nHView;
    //存栏量model
    private SiWeiView yQianSiWeiView;
    private SiWeiView yZhongSiWeiView;
    private SiWeiView yHouSiWeiView;
    private SiWeiView nQianSiWeiView;
    private SiWeiView nZhongSiWeiView;
    private SiWeiView nHouSiWeiView;
    //获取Item值
    private String name,phone;

    private String addrDetail;

    /**
     * Id of the selected customer type, ZHI_GONG or PU_TONG; set by the type spinner's listener,
     * and the save handler refuses to go on while it is empty.
     */
    private String customType;
    private SpAdapter customTypeAdapter;
    private SpAdapter peiSongAdapter;
    private String cardNum;

    /**
     * Dealer id from the dealer spinner; sent as dealerId, and blanked at confirm time for
     * direct-supply customers.
     */
    private String peiSongID = "";

    /**
     * Two-level province then region picker opened from tvArea.
     */
    private OptionsPopupWindow pwOptions;

    /**
     * One-level sales-area picker opened from tvPianQu.
     */
    private OptionsPopupWindow pwOptions2;

    /**
     * Cattle counts for the three stages, read from the stock views at save time and sent as
     * nfattenTop, nfattenIn and nfattenAfter; each *SiCount field is sent as the matching *Num
     * field.
     */
    private String qianCount = "";
    private String qianSiCount = "";
    private String zhongCount = "";
    private String zhongSiCount = "";
    private String houCount = "";
    private String houSiCount = "";

    /**
     * Sheep counterparts of the cattle counts above, sent as yfattenTop, yfattenIn and
     * yfattenAfter and their *Num fields.
     */
    private String yangqianCount = "";
    private String yangqianSiCount = "";
    private String yangzhongCount = "";
    private String yangzhongSiCount = "";
    private String yanghouCount = "";
    private String yanghouSiCount = "";

    /**
     * Livestock kind code sent as cusScale: "1" cattle, "2" sheep, "3" both, set by the kind
     * picker.
     */
    private String cusScale = "";
    /**
     * Sheep and cattle stock totals, recomputed from the stage counts on each save and sent as
     * yextant and nextant.
     */
    private int yextant = 0;
    private int nextant = 0;
    /**
     * Feed strings for each stage as built by getSiLiaoData(SiLiaoEntitys); stages of a kind that
     * was not chosen are sent empty.
     */
    private String yfattenTopFeedNum = "";
    private String yfattenInFeedNum = "";
    private String yfattenAfterFeedNum = "";
    private String nfattenTopFeedNum = "";
    private String nfattenInFeedNum = "";
    private String nfattenAfterFeedNum = "";

    /**
     * Spinner entries for customer type, rebuilt from two fixed entries on each successful dealer
     * lookup.
     */
    private List<CustomSelectEntity> customTypeList = new ArrayList<>();

    /**
     * Dealer lists keyed by customer type id; the dealer lookup fills only the PU_TONG key, which
     * suits the rule that the dealer row is shown only for that type.
     */
    private Map<String, List<CustomSelectEntity>> peiSongMap = new HashMap<>();
    /**
     * Feed items split by animal: majorModel 1 goes to cattle, 2 to sheep.
     */
    private ArrayList<SiLiaoEntitys.SiLiao> niuListDatas = new ArrayList<>();
    private ArrayList<SiLiaoEntitys.SiLiao> yangListDatas = new ArrayList<>();
    /**
     * Breed lists for cattle and sheep from the type lookup, passed to the stock views as their
     * breed choices.
     */
    private ArrayList<SiLiaoEntitys.SiLiao> niuTypeDatas = new ArrayList<>();
    private ArrayList<SiLiaoEntitys.SiLiao> yangTypeDatas = new ArrayList<>();
    /**
     * Feeding-unit choices shared by all six stock views.
     */
    private ArrayList<SiLiaoEntitys.SiLiao> unitDatas = new ArrayList<>();

    /**
     * Used as the factory for every SiLiao item the lookups create, via createSiLiao.
     */
    private SiLiaoEntitys entitys = new SiLiaoEntitys();

    private TextView tvPianQu;

    /**
     * Chosen kind as the action-sheet position: 0 cattle, 1 sheep, 2 both; -2 matches none of
     * these, so the first real pick is not taken as a repeat, and the save handler treats it as
     * nothing chosen.
     */
    private int tmpPosition = -2;

    /**
     * Ids of the two fixed customer types; the spinner, the dealer map and the confirm step
     * compare against these strings.
     */
    private String ZHI_GONG = "1";
    private String PU_TONG = "2";

    /**
     * Parallel lists: shiArrayList.get(i) holds the regions of provinceArrayList.get(i), so both
     * must be filled and cleared together, as getCityData does.
     */
    ArrayList<AreaEntitys> provinceArrayList = new ArrayList<>();
    ArrayList<ArrayList<AreaEntitys>> shiArrayList = new ArrayList<>();

    /**
     * Ids chosen in the region picker; prov_id must be non-empty to save, diqu_id is sent as it
     * stands.
     */
    private String prov_id = "";
    private String diqu_id = "";
    /**
     * Sales areas from getAreaData, shown by the one-level picker.
     */
    ArrayList<AreaEntitys> pianQuArrayList = new ArrayList<>();

    /**
     * Sales-area id chosen in the picker and sent as areaId; null until a pick is made, which the
     * save handler treats as empty.
     */
    private String pianQuID;

    /**
     * removeAllViews comes first because a View that still has a parent cannot be added to another
     * parent again, and switching kinds reuses the same six views.
     */
    private void setYang() {
        mRoot.removeAllViews();
        mRoot.addView(yQView);
        mRoot.addView(yZView);
        mRoot.addView(yHView);
    }

    /**
     * Shows the three cattle stage views in stage order.
     */
    private void setNiu() {
        mRoot.removeAllViews();
        mRoot.addView(nQView);
        mRoot.addView(nZView);
        mRoot.addView(nHView);
    }

    /**
     * Both kinds: cattle stages first, then sheep, matching the order the save handler reads them.
     */
    private void setBoth() {
        mRoot.removeAllViews();
        mRoot.addView(nQView);
        mRoot.addView(nZView);
        mRoot.addView(nHView);

        mRoot.addView(yQView);
        mRoot.addView(yZView);
        mRoot.addView(yHView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_custom);

        // Camera permission is asked for up front so the camera option in the photo sheet can
        // work; 77 is just the request code handed to the system.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 77);
        }

        // Picker popups are built once here and reused; each open sets its data and listeners
        // again.
        pwOptions = new OptionsPopupWindow(this);

        pwOptions2 = new OptionsPopupWindow(this);

        // Created before any photo can be picked, since withRx adds to it.
        mDisposable = new CompositeDisposable();

        mRoot = findViewById(R.id.root);

        // The six stock views are created now, but their layouts (yQView and the others) exist
        // only after getAnimalTypeDatas succeeds. Until then a pick of the animal kind is ignored.
        yQianSiWeiView = new SiWeiView(this,true);
        yZhongSiWeiView = new SiWeiView(this,true);
        yHouSiWeiView = new SiWeiView(this,true);

        nQianSiWeiView = new SiWeiView(this,true);
        nZhongSiWeiView = new SiWeiView(this,true);
        nHouSiWeiView = new SiWeiView(this,true);

        // Starts the lookup chain: dealers, then areas, feeds, units, regions and breeds.
        getData();

        tipsViews = findViewById(R.id.tipsView);
        // A retry reruns the full chain, and every step clears its lists before refilling them, so
        // a second run does not duplicate entries.
        tipsViews.setTipsClickListener(new TipsViews.TipsOnClickListener() {
            @Override
            public void OnClick() {
                getData();
            }
        });

        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        etCard = findViewById(R.id.et_card);
        spCustomType = findViewById(R.id.tv_custom_type);
        llPeiSong = findViewById(R.id.ll_peisong);
        spPeiSong = findViewById(R.id.tv_peisong_person);
        tvZhongLei = findViewById(R.id.tv_animals);
        tvArea = findViewById(R.id.tv_area);

        etAddrDetail = findViewById(R.id.et_addrDetail);
        uploadPic = new UploadPic(this);

        tvPianQu = findViewById(R.id.tv_addr_pianqu);
        // One listener class serves both address fields, switching on the clicked view's id.
        tvPianQu.setOnClickListener(new OnClickListen());

        tvArea.setOnClickListener(new OnClickListen());

        titleView = findViewById(R.id.titleLayout);
        titleView.setLeftImageViewImage(R.mipmap.icon_back);
        // The back icon closes the screen without saving anything.
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setRightTextViewName("保存");
        // Checks run in a fixed order: stock data of the chosen kind, photo, name, ID card, phone,
        // address, sales area and customer type, and then region; the first failure shows its
        // prompt and ends the handler.
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tmpPosition == 0) {
                    // Sheep values left from an earlier try with both kinds are not sent.
                    yangqianCount = yangzhongCount = yanghouCount = "";
                    yfattenTopFeedNum = yfattenInFeedNum = yfattenAfterFeedNum = "";

                    // A null from any stock view's getDatas ends the save without a prompt from
                    // this class; counts from views read before it keep their new values.
                    SiLiaoEntitys datas = nQianSiWeiView.getDatas();
                    if (datas == null) {
                        return;
                    }
                    qianCount = datas.getCount();
                    // The count goes into the stage count field and the feed list is flattened
                    // into one string for the matching feed field.
                    nfattenTopFeedNum = getSiLiaoData(datas);

                    SiLiaoEntitys datas1 = nZhongSiWeiView.getDatas();
                    if (datas1 == null) {
                        return;
                    }
                    zhongCount = datas1.getCount();
                    nfattenInFeedNum = getSiLiaoData(datas1);

                    SiLiaoEntitys datas2 = nHouSiWeiView.getDatas();
                    if (datas2 == null) {
                        return;
                    }
                    houCount = datas2.getCount();
                    nfattenAfterFeedNum = getSiLiaoData(datas2);

                } else if (tmpPosition == 1) {
                    // Cattle values left from an earlier try with both kinds are not sent.
                    qianCount = zhongCount = houCount = "";
                    nfattenTopFeedNum = nfattenInFeedNum = nfattenAfterFeedNum = "";

                    SiLiaoEntitys datas = yQianSiWeiView.getDatas();
                    if (datas == null) {
                        return;
                    }
                    yangqianCount = datas.getCount();
                    yfattenTopFeedNum = getSiLiaoData(datas);

                    SiLiaoEntitys datas1 = yZhongSiWeiView.getDatas();
                    if (datas1 == null) {
                        return;
                    }
                    yangzhongCount = datas1.getCount();
                    yfattenInFeedNum = getSiLiaoData(datas1);

                    SiLiaoEntitys datas2 = yHouSiWeiView.getDatas();
                    if (datas2 == null) {
                        return;
                    }
                    yanghouCount = datas2.getCount();
                    yfattenAfterFeedNum = getSiLiaoData(datas2);

                } else if (tmpPosition == 2){
                    // Both kinds: all three cattle stages are read first, then all three sheep
                    // stages, and a null at any view stops the save before later views are read.
                    SiLiaoEntitys datas = nQianSiWeiView.getDatas();
                    if (datas == null) {
                        return;
                    }
                    qianCount = datas.getCount();
                    nfattenTopFeedNum = getSiLiaoData(datas);

                    SiLiaoEntitys datas1 = nZhongSiWeiView.getDatas();
                    if (datas1 == null) {
                        return;
                    }
                    zhongCount = datas1.getCount();
                    nfattenInFeedNum = getSiLiaoData(datas1);

                    SiLiaoEntitys datas2 = nHouSiWeiView.getDatas();
                    if (datas2 == null) {
                        return;
                    }
                    houCount = datas2.getCount();
                    nfattenAfterFeedNum = getSiLiaoData(datas2);

                    SiLiaoEntitys datas3 = yQianSiWeiView.getDatas();
                    if (datas3 == null) {
                        return;
                    }
                    yangqianCount = datas3.getCount();
                    yfattenTopFeedNum = getSiLiaoData(datas3);

                    SiLiaoEntitys datas4 = yZhongSiWeiView.getDatas();
                    if (datas4 == null) {
                        return;
                    }
                    yangzhongCount = datas4.getCount();
                    yfattenInFeedNum = getSiLiaoData(datas4);

                    SiLiaoEntitys datas5 = yHouSiWeiView.getDatas();
                    if (datas5 == null) {
                        return;
                    }
                    yanghouCount = datas5.getCount();
                    yfattenAfterFeedNum = getSiLiaoData(datas5);
                } else {
                    UIHelper.showToastAsCenter(NewCustomActivity.this, "请选择养殖种类");
                    return;
                }
                // Photo check comes after the stock data, so an empty stock view is reported
                // before a missing photo.
                if (dataList.isEmpty()){
                    UIHelper.showToastAsCenter(NewCustomActivity.this,"请为您的客户添加个照片吧！");
                    return;
                }
                // Text fields are read only at save time, so edits made after a failed save are
                // picked up on the next try.
                name = etName.getText().toString();
                phone = etPhone.getText().toString();
                cardNum = etCard.getText().toString();
                addrDetail = etAddrDetail.getText().toString();

                // Order of these checks decides the prompt: name, ID card, phone, then address.
                if (StringUtil.isEmpty(name)) {
                    UIHelper.showToastAsCenter(NewCustomActivity.this, "请填写客户姓名");
                    return;
                }

                if (StringUtil.isEmpty(cardNum)) {
                    UIHelper.showToastAsCenter(NewCustomActivity.this, "请填写身份证");
                    return;
                }

                if (StringUtil.isEmpty(phone)) {
                    UIHelper.showToastAsCenter(NewCustomActivity.this, "请填写客户电话");
                    return;
                }

                if (StringUtil.isEmpty(addrDetail)) {
                    UIHelper.showToastAsCenter(NewCustomActivity.this, "请填写客户地址");
                    return;
                }

                // The check order decides which prompt the user sees first when several fields are
                // empty. customType stays empty when the dealer list could not be read.
                if (StringUtil.isEmpty(pianQuID) || StringUtil.isEmpty(customType)) {
                    UIHelper.showToastAsCenter(NewCustomActivity.this, "请完善信息");
                    return;
                }

                // prov_id is set only by confirming the region picker, so an untouched region
                // field blocks saving.
                if (StringUtil.isEmpty(prov_id)){
                    UIHelper.showToastAsCenter(NewCustomActivity.this,"请选择归属地");
                    return;
                }

                // getCount treats an empty count as 0. Example: cattle counts 10, 20 and 30 give
                // nextant = 60. Totals for a kind that was not chosen stay at 0.
                int qianNum = getCount(qianCount);
                int zhongNum = getCount(zhongCount);
                int houNum = getCount(houCount);
                nextant = qianNum + zhongNum + houNum;

                int yangqianNum = getCount(yangqianCount);
                int yangzhongNum = getCount(yangzhongCount);
                int yanghouNum = getCount(yanghouCount);
                yextant = yangqianNum + yangzhongNum + yanghouNum;

                // Confirmation dialog: position 0 is the confirm button, and nothing is sent on
                // cancel.
                AlertView alertView = new AlertView("确定提交吗？", null, "取消",
                        new String[]{"确定"}, null, NewCustomActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {

                            // Direct-supply customers are sent with an empty dealerId even if a
                            // dealer was picked while the customer type was 普通.
                            if (customType.equals(ZHI_GONG)) {
                                peiSongID = "";
                            }

                            // Arguments line up with sendData's parameters: cattle stage counts
                            // become nfattenTop, nfattenIn and nfattenAfter, sheep counts the
                            // yfatten fields, and the two totals are sent as decimal strings, for
                            // example nextant 60 becomes "60".
                            sendData(pianQuID,name,phone,
                                cusScale,addrDetail,
                                qianCount,qianSiCount,zhongCount,zhongSiCount,houCount,houSiCount,
                                yangqianCount,yangqianSiCount,yangzhongCount,yangzhongSiCount,yanghouCount,yanghouSiCount,
                                    nextant + "", yextant + "",
                                    yfattenTopFeedNum,yfattenInFeedNum,yfattenAfterFeedNum,
                                    nfattenTopFeedNum,nfattenInFeedNum,nfattenAfterFeedNum,cardNum,prov_id,diqu_id,
                                    dataList.get(0));
                        }
                    }
                });
                // The dialog cannot be dismissed by tapping outside, so the user has to press
                // confirm or cancel.
                alertView.setCancelable(false).show();
            }

        });

        // Kind picker: positions 0, 1 and 2 of the sheet map to cattle, sheep and both.
        tvZhongLei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertView dialog = new AlertView(null, null, null, null,
                        new String[]{"牛", "羊", "牛和羊"},
                        NewCustomActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Choosing the same kind again is ignored, so the stock views are not
                        // rebuilt and their input is kept; so is any choice before they exist.
                        if (position == tmpPosition || nHView == null) {
                            return;
                        }
                        tmpPosition = position;
                        // Example: picking 牛和羊 sets tmpPosition 2 and cusScale "3", and setBoth
                        // shows six stage views.
                        if (position == 0) {
                            tvZhongLei.setText("牛");
                            cusScale = "1";
                            setNiu();
                        } else if (position == 1) {
                            tvZhongLei.setText("羊");
                            cusScale = "2";
                            setYang();
                        } else if (position == 2) {
                            tvZhongLei.setText("牛和羊");
                            cusScale = "3";
                            setBoth();
                        }
                    }
                });
                dialog.show();
            }
        });
        ivHeader = findViewById(R.id.iv_header);
        // Tapping the header image offers camera or gallery; the result arrives in
        // onActivityResult.
        ivHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertView dialog = new AlertView(null, null, "取消", null,
                        new String[]{"拍照", "相册"}, NewCustomActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            uploadPic.picPhotoFromCamera();
                        } else if (position == 1) {
                            uploadPic.pickPhotoFromGallery();
                        }
                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * 列表
     */
    private void getAreaData() {
        // Second lookup in the chain: sales areas for the current user, stored as id and name
        // pairs.
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().salesareaList(UserInfo.getInstance().getId());
        MyHttps.getInstance().request(NewCustomActivity.this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String msg) {
                try {
                    tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_SUCCESS);
                    JSONArray jsonArray = new JSONArray(o.toString());
                    // Cleared before refilling so a retry does not duplicate areas.
                    pianQuArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AreaEntitys entity = new AreaEntitys();
                        entity.setId(jsonObject.optString("id"));
                        entity.setName(jsonObject.optString("name"));
                        pianQuArrayList.add(entity);
                    }

                    // Feed lookup starts only after the areas parse; a parse error is caught below
                    // and ends the chain.
                    getSiLiaoData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Object o, String msg) {
                // Failure shows the no-data tip and error shows the no-network tip; either leaves
                // later lookups unstarted until the tips view is tapped.
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NODATA, msg);
            }

            @Override
            public void Error(String msg) {
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NONETWORK, msg);
            }
        }, MyApplication.getLoadingContent(NewCustomActivity.this), true);
    }

    /**
     * 拼接饲料数据：id_数量_单位ID_品种ID_品种数量,
     */
    private String getSiLiaoData(SiLiaoEntitys datas) {
        // Joins each feed entry as id_count_unitId_breedId_breedCount followed by a comma;
        // example: one entry with id 7, count 3, unit 2, breed 5, breed count 10 gives
        // "7_3_2_5_10,", and an empty list gives an empty string.
        String result = "";
        ArrayList<SiLiaoEntitys.SiLiao> siLiaoList = datas.getSiLiaoList();
        for (int i = 0; i < siLiaoList.size(); i++) {
            SiLiaoEntitys.SiLiao siliao = siLiaoList.get(i);
            String id = siliao.getId();
            String siLiaoCount = siliao.getSiLiaoCount();
            // Logs each entry's fields at error level under the tag "lp".
            Log.e("lp", "饲料===" + siliao.getContent() + " ==单位ID==" + siliao.getUnitId()
                    + "====品种value===" + siliao.getAnimalID() + "===品种名称==="
                    + siliao.getAnimalContent() + "===品种数量===" + siliao.getAnimalCount());
            result = result + id + "_" + siLiaoCount + "_" + siliao.getUnitId() + "_" + siliao.getAnimalID() + "_"
                    + siliao.getAnimalCount() + ",";
        }
        return result;
    }

    /**
     * First lookup in the chain: the dealers of the current user, which become the choices for the
     * 普通 customer type.
     */
    private void getData() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserInfo.getInstance().getId());
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().dealerList(UserInfo.getInstance().getId());
        MyHttps.getInstance().request(NewCustomActivity.this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String msg) {
                try {
                    tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_SUCCESS);
                    CustomSelectEntity zhiGongEntity = new CustomSelectEntity();
                    zhiGongEntity.setId(ZHI_GONG);
                    zhiGongEntity.setName("直供");
                    CustomSelectEntity puTongEntity = new CustomSelectEntity();
                    puTongEntity.setId(PU_TONG);
                    puTongEntity.setName("普通");
                    // 普通 is added first, so it is index 0 and the spinner's default.
                    // onNothingSelected also falls back to index 0. The lists are emptied first,
                    // since a retry runs the whole chain again.
                    customTypeList.clear();
                    customTypeList.add(puTongEntity);
                    customTypeList.add(zhiGongEntity);

                    JSONArray jsonArray = new JSONArray(o.toString());
                    List<CustomSelectEntity> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CustomSelectEntity entity = new CustomSelectEntity();
                        entity.setId(jsonObject.optString("id"));
                        entity.setName(jsonObject.optString("dealerName"));
                        list.add(entity);
                    }
                    // Only the 普通 type gets a dealer list; 直供 hides the dealer row, so its missing
                    // key is not read by the type listener.
                    peiSongMap.put(puTongEntity.getId(), list);

                    // The type spinner gets a new adapter on every successful lookup, while the
                    // dealer adapter below is created once and then reused.
                    customTypeAdapter = new SpAdapter(NewCustomActivity.this, customTypeList);
                    spCustomType.setAdapter(customTypeAdapter);
                    spCustomType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // Sets customType from the picked row, then either hides the dealer
                            // row for direct supply or shows it with the dealer list for that
                            // type.
                            customType = customTypeList.get(position).getId();
                            if (customType.equals(ZHI_GONG)) {
                                llPeiSong.setVisibility(View.GONE);
                            } else {
                                llPeiSong.setVisibility(View.VISIBLE);
                                // The dealer adapter is created on the first non-direct selection
                                // and afterwards only given new data, which keeps the dealer
                                // spinner's adapter the same object.
                                if (peiSongAdapter == null) {
                                    peiSongAdapter = new SpAdapter(NewCustomActivity.this, peiSongMap.get(customType));
                                    spPeiSong.setAdapter(peiSongAdapter);
                                } else {
                                    peiSongAdapter.setData(peiSongMap.get(customType));
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            // With nothing selected, the first entry, 普通, is used with the same
                            // handling.
                            customType = customTypeList.get(0).getId();
                            if (customType.equals(ZHI_GONG)) {
                                llPeiSong.setVisibility(View.GONE);
                            } else {
                                llPeiSong.setVisibility(View.VISIBLE);
                                if (peiSongAdapter == null) {
                                    peiSongAdapter = new SpAdapter(NewCustomActivity.this, peiSongMap.get(customType));
                                    spPeiSong.setAdapter(peiSongAdapter);
                                } else {
                                    peiSongAdapter.setData(peiSongMap.get(customType));
                                }
                            }
                        }
                    });

                    spPeiSong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // The dealer spinner can report a selection before any customer type
                            // is set; without this guard the map lookup would use an empty key.
                            if (StringUtil.isEmpty(customType)) {
                                return;
                            }
                            // Position indexes the same list the dealer adapter shows, so ids and
                            // rows stay in step.
                            peiSongID = peiSongMap.get(customType).get(position).getId();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            if (StringUtil.isEmpty(customType)) {
                                return;
                            }
                            peiSongID = peiSongMap.get(customType).get(0).getId();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called after the try block, so the area lookup starts even when parsing the
                // dealer data throws.
                getAreaData();
            }

            @Override
            public void Failure(Object o, String msg) {
                // Both failure paths show the no-network tip; tapping it reruns this lookup and
                // the rest of the chain.
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NONETWORK, msg);
            }

            @Override
            public void Error(String msg) {
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NONETWORK, msg);
            }
        }, MyApplication.getLoadingContent(NewCustomActivity.this), true);
    }

    /**
     * Opens one of the two address pickers, fills it with the current lists, and stores the chosen
     * ids and text when the pick is confirmed.
     */
    private class OnClickListen implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_addr_pianqu:
                    // Picker data is set on each open so lists refilled by a retry are shown.
                    pwOptions2.setPicker(pianQuArrayList, true);
                    //设置默认选中的三级项目
                    pwOptions2.setSelectOptions(0, 0, 0);

                    //监听确定选择按钮
                    pwOptions2.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            String address = pianQuArrayList.get(options1).getName();
                            // Only the first picker level is used here; the shown name and the
                            // stored id come from the same list entry.
                            tvPianQu.setText(address);
                            pianQuID = pianQuArrayList.get(options1).getId();
                        }
                    });

                    //点击弹出选项选择器
                    backgroundAlpha(0.4f);
                    // Window is dimmed to 0.4 before the popup shows; the dismiss listener set
                    // next restores it to 1.0.
                    pwOptions2.showAtLocation(tvPianQu, Gravity.BOTTOM, 0, 0);

                    pwOptions2.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1.0f);
                        }
                    });

                    break;
                case R.id.tv_area:
                    // Provinces as the first level and their regions as the second; passing null
                    // leaves out a third level.
                    pwOptions.setPicker(provinceArrayList, shiArrayList, null, true);
                    //设置默认选中的三级项目
                    pwOptions.setSelectOptions(0, 0, 0);

                    //监听确定选择按钮
                    pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            //返回的分别是三个级别的选中位置
                            String address = provinceArrayList.get(options1).getName()
                                    + shiArrayList.get(options1).get(option2).getName();
                            // Example: options1 = 1 and option2 = 0 take the second province and
                            // its first region; the shown address is both names joined with no
                            // separator.
                            prov_id = provinceArrayList.get(options1).getId();
                            diqu_id = shiArrayList.get(options1).get(option2).getId();
                            tvArea.setText(address);
                        }
                    });


                    //点击弹出选项选择器
                    backgroundAlpha(0.4f);
                    pwOptions.showAtLocation(tvArea, Gravity.BOTTOM, 0, 0);

                    pwOptions.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            backgroundAlpha(1.0f);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Spinner adapter over id and name entries, used for both the customer type and the dealer
     * spinner; it keeps the list it is given rather than a copy, and setData swaps the list and
     * redraws.
     */
    private class SpAdapter extends BaseAdapter {

        private List<CustomSelectEntity> listData;
        private Context context;
        private LayoutInflater mInflater;

        private SpAdapter(Context context, List<CustomSelectEntity> data) {
            this.context = context;
            listData = data;
            mInflater = LayoutInflater.from(context);
        }

        public void setData(List<CustomSelectEntity> data) {
            listData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Row count follows the list currently held.
            return listData.size();
        }

        @Override
        public Object getItem(int i) {
            return listData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is passed in, looking up its text view once and
            // keeping it in the tag.
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.view_sp_item, null);
                holder = new ViewHolder();

                holder.textView = view.findViewById(R.id.tv_content);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(listData.get(i).getName());

            return view;
        }

        private class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Third lookup: feed items for the user, nested as groups each holding a majorlist array; each
     * item is sorted into the cattle or sheep feed list.
     */
    private void getSiLiaoData() {
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().recCateMajorList(UserInfo.getInstance().getId());
        MyHttps.getInstance().request(NewCustomActivity.this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object entry, String msg) {
                try {
                    tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_SUCCESS);
                    JSONArray jsonArray = new JSONArray(entry.toString());
                    niuListDatas.clear();
                    yangListDatas.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getJSONArray throws when a group has no majorlist, which the catch below
                        // turns into a logged error that ends the chain.
                        JSONArray jsonArray1 = jsonObject.getJSONArray("majorlist");
                        for (int j = 0; j < jsonArray1.length(); j++) {

                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                            SiLiaoEntitys.SiLiao siliao = entitys.createSiLiao();

                            siliao.setContent(jsonObject1.optString("majorProName"));
                            siliao.setId(jsonObject1.optString("majorId"));
                            siliao.setType_siLiaoData(SiWeiView.TYPE_SiLiaoData.DATA_SILIAO);
                            // optInt yields 0 for a missing majorModel, so items with no model or
                            // a value other than 1 or 2 are left out of both lists.
                            switch (jsonObject1.optInt("majorModel")) {
                                case 1:
                                    niuListDatas.add(siliao);
                                    break;
                                case 2:
                                    yangListDatas.add(siliao);
                                    break;
                            }

                        }

                    }
                    // Unit lookup starts only after the feeds parse.
                    getUnitDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Object o, String msg) {
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NODATA, msg);
            }

            @Override
            public void Error(String msg) {
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NONETWORK,msg);
            }
        }, MyApplication.getLoadingContent(NewCustomActivity.this), false);
    }

    /**
     * Fourth lookup: feeding units, each a label and value pair stored in unitDatas.
     */
    private void getUnitDatas() {
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().wayList();
        MyHttps.getInstance().request(NewCustomActivity.this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object entry, String msg) {
                try {
                    tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_SUCCESS);
                    JSONArray jsonArray = new JSONArray(entry.toString());
                    unitDatas.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SiLiaoEntitys.SiLiao unit = entitys.createSiLiao();
                        unit.setUnitContent(jsonObject.optString("label"));
                        unit.setUnitId(jsonObject.optString("value"));
                        unit.setType_siLiaoData(SiWeiView.TYPE_SiLiaoData.DATA_UNIT);

                        unitDatas.add(unit);
                    }
                    // Region lookup starts only after the units parse.
                    getCityData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Object o, String msg) {
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NODATA, msg);
            }

            @Override
            public void Error(String msg) {
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NONETWORK,msg);
            }
        }, MyApplication.getLoadingContent(NewCustomActivity.this), false);
    }

    /**
     * Last lookup: breeds, read from a fixed layout where array index 0 holds n_types for cattle
     * and index 1 holds y_types for sheep; it then builds all six stage views.
     */
    private void getAnimalTypeDatas() {
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().typeList();
        MyHttps.getInstance().request(NewCustomActivity.this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object entry, String msg) {
                try {
                    tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_SUCCESS);
                    JSONArray jsonArray = new JSONArray(entry.toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    JSONObject jsonObject1 = jsonArray.getJSONObject(1);

                    JSONArray jsonArray1 = jsonObject.getJSONArray("n_types");
                    JSONArray jsonArray2 = jsonObject1.getJSONArray("y_types");

                    niuTypeDatas.clear();
                    yangTypeDatas.clear();
                    for (int i = 0;i<jsonArray1.length();i++){
                        SiLiaoEntitys.SiLiao animalType = entitys.createSiLiao();
                        JSONObject animalJson = jsonArray1.optJSONObject(i);
                        // getString throws when value or label is missing, which ends the loop in
                        // the catch below and leaves the stage views unbuilt.
                        animalType.setAnimalID(animalJson.getString("value"));
                        animalType.setAnimalContent(animalJson.getString("label"));
                        animalType.setType_siLiaoData(SiWeiView.TYPE_SiLiaoData.DATA_ANIMAL_TYPE);
                        niuTypeDatas.add(animalType);
                    }

                    for (int i = 0;i<jsonArray2.length();i++){
                        SiLiaoEntitys.SiLiao animalType = entitys.createSiLiao();
                        JSONObject animalJson = jsonArray2.optJSONObject(i);
                        animalType.setAnimalID(animalJson.getString("value"));
                        animalType.setAnimalContent(animalJson.getString("label"));
                        animalType.setType_siLiaoData(SiWeiView.TYPE_SiLiaoData.DATA_ANIMAL_TYPE);
                        yangTypeDatas.add(animalType);
                    }


                    // Each setData call returns the view for one kind and stage; nHView is
                    // assigned last, so the kind picker's null check on it passes only after all
                    // six views exist.
                    yQView = yQianSiWeiView.setData(SiWeiView.TYPE_Animal.Yang, SiWeiView.TYPE_Time.Qian, yangListDatas, unitDatas,yangTypeDatas);

                    yZView = yZhongSiWeiView.setData(SiWeiView.TYPE_Animal.Yang, SiWeiView.TYPE_Time.Zhong, yangListDatas, unitDatas,yangTypeDatas);

                    yHView = yHouSiWeiView.setData(SiWeiView.TYPE_Animal.Yang, SiWeiView.TYPE_Time.Hou, yangListDatas, unitDatas,yangTypeDatas);

                    nQView = nQianSiWeiView.setData(SiWeiView.TYPE_Animal.Niu, SiWeiView.TYPE_Time.Qian, niuListDatas, unitDatas,niuTypeDatas);

                    nZView = nZhongSiWeiView.setData(SiWeiView.TYPE_Animal.Niu, SiWeiView.TYPE_Time.Zhong, niuListDatas, unitDatas,niuTypeDatas);

                    nHView = nHouSiWeiView.setData(SiWeiView.TYPE_Animal.Niu, SiWeiView.TYPE_Time.Hou, niuListDatas, unitDatas,niuTypeDatas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Object o, String msg) {
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NODATA, msg);
            }

            @Override
            public void Error(String msg) {
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NONETWORK,msg);
            }
        }, MyApplication.getLoadingContent(NewCustomActivity.this), false);
    }

    /**
     * Turns a stage count into an int, giving 0 for an empty string; example: "12" gives 12, ""
     * gives 0, and text that is not an int makes Integer.valueOf throw NumberFormatException.
     */
    private int getCount(String count) {
        if (StringUtil.isEmpty(count)) {
            return 0;
        }
        return Integer.valueOf(count);
    }

    /**
     * Returns true only when every count and feed-count field of the chosen kind is non-empty;
     * cusScale "1" checks cattle, "2" checks sheep, and any other value, including an empty one,
     * checks both kinds.
     */
    private boolean checkYuFeiData() {
        if (cusScale.equals("1")) {
            if (StringUtil.isEmpty(qianCount)) {
                return false;
            }
            if (StringUtil.isEmpty(qianSiCount)) {
                return false;
            }
            if (StringUtil.isEmpty(zhongCount)) {
                return false;
            }
            if (StringUtil.isEmpty(zhongSiCount)) {
                return false;
            }
            if (StringUtil.isEmpty(houCount)) {
                return false;
            }
            if (StringUtil.isEmpty(houSiCount)) {
                return false;
            }
        } else if (cusScale.equals("2")) {
            if (StringUtil.isEmpty(yangqianCount)) {
                return false;
            }
            if (StringUtil.isEmpty(yangqianSiCount)) {
                return false;
            }
            if (StringUtil.isEmpty(yangzhongCount)) {
                return false;
            }
            if (StringUtil.isEmpty(yangzhongSiCount)) {
                return false;
            }
            if (StringUtil.isEmpty(yanghouCount)) {
                return false;
            }
            if (StringUtil.isEmpty(yanghouSiCount)) {
                return false;
            }
        } else {
            if (StringUtil.isEmpty(qianCount)) {
                return false;
            }
            if (StringUtil.isEmpty(qianSiCount)) {
                return false;
            }
            if (StringUtil.isEmpty(zhongCount)) {
                return false;
            }
            if (StringUtil.isEmpty(zhongSiCount)) {
                return false;
            }
            if (StringUtil.isEmpty(houCount)) {
                return false;
            }
            if (StringUtil.isEmpty(houSiCount)) {
                return false;
            }
            if (StringUtil.isEmpty(yangqianCount)) {
                return false;
            }
            if (StringUtil.isEmpty(yangqianSiCount)) {
                return false;
            }
            if (StringUtil.isEmpty(yangzhongCount)) {
                return false;
            }
            if (StringUtil.isEmpty(yangzhongSiCount)) {
                return false;
            }
            if (StringUtil.isEmpty(yanghouCount)) {
                return false;
            }
            if (StringUtil.isEmpty(yanghouSiCount)) {
                return false;
            }
        }
        return true;
    }

    //设置背景透明度
    private void backgroundAlpha(float bgAlpha) {
        // Changes the whole window's alpha: 0.4 dims the screen behind a picker popup and 1.0
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3023: 相机返回
        if (requestCode == UploadPic.CAMERA_WITH_DATA && resultCode == RESULT_OK) {
            // Clearing first means the photo from a new pick replaces the old one; if compression
            // then fails, dataList stays empty and saving asks for a photo again.
            dataList.clear();
            String cameraPath = uploadPic.getCameraPath();
            // files is a scratch list reused for each pick, so it is cleared so that only the new
            // path is compressed.
            files.clear();
            files.add(new File(cameraPath));
            withRx(files);
        }
        // 3021: 相册返回
        if (requestCode == UploadPic.PHOTO_PICKED_WITH_DATA && resultCode == RESULT_OK) {
            dataList.clear();
            // Gallery results arrive as a Uri, which UploadPic turns into a file path before
            // compression.
            String path = uploadPic.getPath(data.getData());
            files.clear();
            files.add(new File(path));
            withRx(files);
        }

    }

    @Override
    protected void onDestroy() {
        mDisposable.clear();//activtiy关闭时保证rx内存泄漏的绑定。
        super.onDestroy();
    }

    /**
     * Compresses the picked images with Luban into the app image folder off the main thread, then
     * on the main thread adds the first result to dataList and shows it in the header image.
     * Errors are swallowed by resuming with an empty stream, so a failed compression adds nothing
     * and shows no message.
     */
    private <T> void withRx(List<T> photos) {
        mDisposable.add(Flowable.just(photos)
                .observeOn(Schedulers.io())
                .map(new Function<List<T>, List<File>>() {
                    @Override
                    public List<File> apply(@NonNull List<T> list) throws Exception {
                        return Luban.with(NewCustomActivity.this).setTargetDir(getPath()).load(list).ignoreBy(100).get();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                    }
                })
                .onErrorResumeNext(Flowable.<List<File>>empty())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(@NonNull List<File> list) {
                        // Only the first compressed file is kept and displayed.
                        String path = list.get(0).getAbsolutePath();
                        dataList.add(list.get(0));
                        MyHttps.getInstance().loadNativeBitmap(ivHeader, list.get(0));
                    }
                }));
    }

    /**
     * Output folder for compressed photos: an images folder under Constants.FILE_FLAG, resolved by
     * FileUtil.
     */
    private String getPath() {
        String path = FileUtil.getAppSdcardDateFolder(Constants.FILE_FLAG + File.separator + "images");
        return path;
    }

    /**
     * 将字节数组转换成base64形式字符串
     */
    public static String convertIconToString(byte[] bitmap) {
        try {
            Base64 base64 = new Base64();
            byte[] ccb = base64.encode(bitmap);
            String convert = new String(ccb);
            return convert;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * 根据图片的exif信息获取图片的旋转角度。如果获取角度失败，就返回0
     *
     * @param path
     * @return
     */
    private int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从制定path中获取图片的exif
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转方向
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Orientations other than the three plain rotations, including the mirrored ones,
            // leave degree at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90; // 顺时针旋转90
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;// 顺时针旋转180
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;// 顺时针旋转270
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
    /**
     *
     * 创建一个旋转了制定角度的图片
     *
     * @param bitmap
     * @param degree
     * @return
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap newBitmap = null;
        try {
            // createBitmap applies the rotation with filtering; an OutOfMemoryError is caught so
            // the original bitmap is returned unrotated.
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }catch (OutOfMemoryError error){

        }
        if (null == newBitmap) {
            newBitmap = bitmap;
        }
        if (bitmap != newBitmap){
            bitmap.recycle();   //必须是两张图不相等，才去回收另一张，不然两张图都没了。。。。
        }
        return newBitmap;
    }

    /**
     * 列表
     */
    private void getCityData() {
        // Fifth lookup: regions, each province holding its child regions under "pq", stored as the
        // parallel province and region lists for the two-level picker.
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().kh_area_list();
        MyHttps.getInstance().request(NewCustomActivity.this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String msg) {
                // Success tip is shown before parsing, so a parse error leaves the tips view
                // looking successful while the breed lookup never starts.
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_SUCCESS);
                try {
                    JSONArray jsonArray = new JSONArray(o.toString());
                    provinceArrayList.clear();
                    shiArrayList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AreaEntitys entity = new AreaEntitys();
                        entity.setName(jsonObject.optString("name"));
                        entity.setId(jsonObject.optString("id"));
                        ArrayList<AreaEntitys> childList = new ArrayList<>();
                        // getJSONArray throws if a province has no pq array; the JSONException
                        // catch then ends the chain.
                        JSONArray jsonArray1 = jsonObject.getJSONArray("pq");
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                            AreaEntitys entity1 = new AreaEntitys();
                            entity1.setName(jsonObject1.optString("name"));
                            entity1.setId(jsonObject1.optString("id"));
                            childList.add(entity1);
                        }
                        provinceArrayList.add(entity);
                        shiArrayList.add(childList);
                    }

                    // Breed lookup, the last step, starts only after the regions parse.
                    getAnimalTypeDatas();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Object o, String msg) {
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NODATA, msg);
            }

            @Override
            public void Error(String msg) {
                tipsViews.doTipsView(TipsViews.TIPS_STATUS.TASK_NONETWORK, msg);
            }
        }, MyApplication.getLoadingContent(NewCustomActivity.this), true);
    }

    private MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");


    /**
     * Builds a photo and param_type map from the given string; the method makes no request.
     */
    private void sendData(String photo){
        Map<String,String> map = new HashMap<>();
        map.put("photo",photo);
        map.put("param_type","1");
    }

    /**
     * Wraps a plain string as a text/plain multipart part for the form map.
     */
    private RequestBody toRequestBody(String value){
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), value);
        return requestBody;
    }

    /**
     * 以 multipart 形式提交客户信息及照片，文本参数逐个封装为 RequestBody
     */
    private void sendData(String areaId,
                          String cusName,
                          String cusTel,
                          String cusScale,
                          String cusAddr,
                          String nfattenTop,
                          String nfattenTopNum,
                          String nfattenIn,
                          String nfattenInNum,
                          String nfattenAfter,
                          String nfattenAfterNum,
                          String yfattenTop,
                          String yfattenTopNum,
                          String yfattenIn,
                          String yfattenInNum,
                          String yfattenAfter,
                          String yfattenAfterNum,
                          String nextant,
                          String yextant,
                          String yfattenTopFeedNum,
                          String yfattenInFeedNum,
                          String yfattenAfterFeedNum,
                          String nfattenTopFeedNum,
                          String nfattenInFeedNum,
                          String nfattenAfterFeedNum,
                          String cardNum,
                          String prov_id,
                          String diqu_id,
                          File photoFile){

        // Keys are the form-field names sent to cusInsert; dealerId and cysType come from the
        // peiSongID and customType fields rather than from the parameters.
        Map<String,RequestBody> map = new HashMap<>();
        map.put("userId", toRequestBody(UserInfo.getInstance().getId()));
        map.put("areaId",toRequestBody(areaId));
        map.put("cusName",toRequestBody(cusName));
        map.put("cusTel",toRequestBody(cusTel));
        // The user type is turned into text by string concatenation.
        map.put("userType",toRequestBody(""+UserInfo.getInstance().getUserType()));
        map.put("cusScale",toRequestBody(cusScale));
        map.put("cusAddr",toRequestBody(cusAddr));
        map.put("nfattenTop",toRequestBody(nfattenTop));
        map.put("nfattenTopNum",toRequestBody(nfattenTopNum));
        map.put("nfattenIn",toRequestBody(nfattenIn));
        map.put("nfattenInNum",toRequestBody(nfattenInNum));
        map.put("nfattenAfter",toRequestBody(nfattenAfter));
        map.put("nfattenAfterNum",toRequestBody(nfattenAfterNum));
        map.put("yfattenTop",toRequestBody(yfattenTop));
        map.put("yfattenTopNum",toRequestBody(yfattenTopNum));
        map.put("yfattenIn",toRequestBody(yfattenIn));
        map.put("yfattenInNum",toRequestBody(yfattenInNum));
        map.put("yfattenAfter",toRequestBody(yfattenAfter));
        map.put("yfattenAfterNum",toRequestBody(yfattenAfterNum));
        map.put("nextant",toRequestBody(nextant));
        map.put("yextant",toRequestBody(yextant));
        map.put("dealerId",toRequestBody(peiSongID));
        map.put("cysType",toRequestBody(customType));
        map.put("yfattenTopFeedNum",toRequestBody(yfattenTopFeedNum));
        map.put("yfattenInFeedNum",toRequestBody(yfattenInFeedNum));
        map.put("yfattenAfterFeedNum",toRequestBody(yfattenAfterFeedNum));
        map.put("nfattenTopFeedNum",toRequestBody(nfattenTopFeedNum));
        map.put("nfattenInFeedNum",toRequestBody(nfattenInFeedNum));
        map.put("nfattenAfterFeedNum",toRequestBody(nfattenAfterFeedNum));
        map.put("prov_id",toRequestBody(prov_id));
        map.put("diqu_id",toRequestBody(diqu_id));
        map.put("card_num",toRequestBody(cardNum));
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), photoFile);
        MultipartBody.Part photo= MultipartBody.Part.createFormData("photo", photoFile.getName(), requestBody);

        Observable<Object> observable=MyHttps.getInstance().getRetrofitService().cusInsert(map,photo);
        MyHttps.getInstance().request(NewCustomActivity.this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String msg) {
                // On success the screen shows a toast and closes; failure and error show the
                // server's message and keep the form so it can be sent again.
                UIHelper.showToastAsCenter(NewCustomActivity.this,"请求成功");
                finish();
            }

            @Override
            public void Failure(Object o, String msg) {
                UIHelper.showToastAsCenter(NewCustomActivity.this,msg);
            }

            @Override
            public void Error(String msg) {
                UIHelper.showToastAsCenter(NewCustomActivity.this,msg);
            }
        }, MyApplication.getLoadingContent(NewCustomActivity.this), true);
    }

    /**
     * Builds an upload of the photo alone, with param_type "1", through the uploadAndroid call.
     */
    private Observable getPhotoObservable( File photoFile){
        RequestBody body =
                RequestBody.create(MediaType.parse("multipart/form-data"),
                        photoFile);
        /**
         * @params "photo" : 参数的名称
         * photoFile:原始的文件名
         * body：二进制资源 封装成的RequestBody
         * MultipartBody.Part: 将文件名称、后缀 封装成 MultipartBody
         *
         * */
        MultipartBody.Part  photo = MultipartBody.Part.createFormData("photo",
                photoFile
                        .getName()
                , body);
        RequestBody param_type = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
        return  MyHttps.getInstance().getRetrofitService().uploadAndroid(param_type, photo);
    }

    /**
     * Builds the same customer fields as sendData but as plain strings, through the cusInsert
     * overload that takes no photo part.
     */
    private Observable getParamsObservable(String areaId,
                                           String cusName,
                                           String cusTel,
                                           String cusScale,
                                           String cusAddr,
                                           String nfattenTop,
                                           String nfattenTopNum,
                                           String nfattenIn,
                                           String nfattenInNum,
                                           String nfattenAfter,
                                           String nfattenAfterNum,
                                           String yfattenTop,
                                           String yfattenTopNum,
                                           String yfattenIn,
                                           String yfattenInNum,
                                           String yfattenAfter,
                                           String yfattenAfterNum,
                                           String nextant,
                                           String yextant,
                                           String yfattenTopFeedNum,
                                           String yfattenInFeedNum,
                                           String yfattenAfterFeedNum,
                                           String nfattenTopFeedNum,
                                           String nfattenInFeedNum,
                                           String nfattenAfterFeedNum,
                                           String cardNum,
                                           String prov_id,
                                           String diqu_id){
        Map<String,String> map = new HashMap<>();
        map.put("userId", UserInfo.getInstance().getId());
        map.put("areaId",areaId);
        map.put("cusName",cusName);
        map.put("cusTel",cusTel);
        map.put("userType",""+UserInfo.getInstance().getUserType());
        map.put("cusScale",cusScale);
        map.put("cusAddr",cusAddr);
        map.put("nfattenTop",nfattenTop);
        map.put("nfattenTopNum",nfattenTopNum);
        map.put("nfattenIn",nfattenIn);
        map.put("nfattenInNum",nfattenInNum);
        map.put("nfattenAfter",nfattenAfter);
        map.put("nfattenAfterNum",nfattenAfterNum);
        map.put("yfattenTop",yfattenTop);
        map.put("yfattenTopNum",yfattenTopNum);
        map.put("yfattenIn",yfattenIn);
        map.put("yfattenInNum",yfattenInNum);
        map.put("yfattenAfter",yfattenAfter);
        map.put("yfattenAfterNum",yfattenAfterNum);
        map.put("nextant",nextant);
        map.put("yextant",yextant);
        map.put("dealerId",peiSongID);
        map.put("cysType",customType);
        map.put("yfattenTopFeedNum",yfattenTopFeedNum);
        map.put("yfattenInFeedNum",yfattenInFeedNum);
        map.put("yfattenAfterFeedNum",yfattenAfterFeedNum);
        map.put("nfattenTopFeedNum",nfattenTopFeedNum);
        map.put("nfattenInFeedNum",nfattenInFeedNum);
        map.put("nfattenAfterFeedNum",nfattenAfterFeedNum);
        map.put("prov_id",prov_id);
        map.put("diqu_id",diqu_id);
        map.put("card_num",cardNum);
        return MyHttps.getInstance().getRetrofitService().cusInsert(map);
    }

    /**
     * Hands both observables to the MyHttps request overload with one callback; success shows a
     * toast and closes the screen, failure and error show the message.
     */
    private void subRequest(Observable mObservable1,Observable mobservable2){
        MyHttps.getInstance().request(NewCustomActivity.this, mObservable1,mobservable2, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String msg) {
                UIHelper.showToastAsCenter(NewCustomActivity.this,"请求成功");
                finish();
            }

            @Override
            public void Failure(Object o, String msg) {
                UIHelper.showToastAsCenter(NewCustomActivity.this,msg);
            }

            @Override
            public void Error(String msg) {
                UIHelper.showToastAsCenter(NewCustomActivity.this,msg);
            }
        }, MyApplication.getLoadingContent(NewCustomActivity.this), true);
    }


    /**
     * Scratch list handed to withRx by onActivityResult; as an instance field it is set up when
     * the activity is constructed, before any result arrives.
     */
    List<File> files = new ArrayList<>();

}
