/*
 * Edits one customer visit. onCreate reads the customer and five option lists from the intent and
 * shows the customer, its visit text and its stored photos. It then adds up to six feed panels to
 * the root layout through addPanel. New photos return through onActivityResult, are compressed in
 * withRx, kept in dataList and shown as thumbnails. save reads every panel, builds the fields and
 * asks for confirmation; only then does sendData attach the new photos and post saveVisit.
 * mDisposable holds the compression subscriptions and is cleared in onDestroy, so no compression
 * result reaches a destroyed activity.
 */
package com.android.jcj.breedseller2.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bellevio.Constants;
import com.bellevio.CustomEntity;
import com.bellevio.SiLiaoEntitys;
import com.bellevio.SiLiaoEntitys.SiLiao;
import com.galvolia.Luban;
import com.views.CircleImageView;
import com.views.SiWeiView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 拜访详情: the customer ("data") with its visit text and photos and editable feed panels per
 * breed, built from the feed ("niuList", "yangList"), unit ("unit") and breed ("niuType",
 * "yangType") lists. Saving sends saveVisit, then returns RESULT_OK so the visit list reloads.
 */
public class VisitDetailActivity extends BaseActivity {

    /**
     * The customer passed under "data". Every field the screen shows and the ids that save sends
     * come from it.
     */
    private CustomEntity customEntity;
    /**
     * Option lists from the intent. addPanel picks the niu or yang pair for each panel, and the
     * unit list is shared by all panels.
     */
    private ArrayList<SiLiao> niuListDatas, yangListDatas, unitDatas, niuTypeDatas, yangTypeDatas;

    private TitleView titleView;
    private LinearLayout mRoot;
    private LinearLayout llPhotos;
    private CircleImageView ivHeader;
    private TextView tvName;
    private TextView tvStatus;
    private TextView tvPhone;
    private TextView tvType;
    private TextView tvArea;
    private TextView tvAddress;
    private TextView tvDate;
    private TextView tvZhongLei;
    private TextView tvLastTime;
    private TextView tvAddPhoto;
    private EditText etContent;

    // 前期, 中期, 后期 panels; a breed the customer does not keep stays null
    private SiWeiView[] niuSiWeiViews;
    private SiWeiView[] yangSiWeiViews;

    /**
     * Starts the camera or gallery pick; onActivityResult matches its request codes and reads its
     * paths back.
     */
    private UploadPic uploadPic;
    private CompositeDisposable mDisposable;
    // compressed new photos, each sent as an "img" part
    private ArrayList<File> dataList = new ArrayList<>();
    /**
     * Holds the one file handed to withRx. It is cleared before each new pick, and withRx gets
     * this same list object each time.
     */
    List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_detail);

        // Requested at start with code 77 so a later photo can use the camera; requestPermissions
        // does not block, so the screen opens whether or not it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 77);
        }
        mDisposable = new CompositeDisposable();
        uploadPic = new UploadPic(this);

        mRoot = (LinearLayout) findViewById(R.id.root);
        llPhotos = (LinearLayout) findViewById(R.id.ll_photos);
        ivHeader = (CircleImageView) findViewById(R.id.iv_header);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvZhongLei = (TextView) findViewById(R.id.tv_animals);
        tvLastTime = (TextView) findViewById(R.id.tv_lastTime);
        etContent = (EditText) findViewById(R.id.et_content);
        tvAddPhoto = (TextView) findViewById(R.id.tv_add_photo);

        titleView = (TitleView) findViewById(R.id.titleLayout);
        titleView.setLeftImageViewImage(R.mipmap.icon_back);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The right title text is the save action. It only validates the input and asks for
        // confirmation; nothing is sent before 确定 is chosen.
        titleView.setRightTextViewName("保存");
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        tvAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertView dialog = new AlertView(null, null, "取消", null,
                        new String[]{"拍照", "相册"}, VisitDetailActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Item 0 takes a photo and item 1 opens the gallery; any other position
                        // does nothing.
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

        Intent intent = getIntent();
        // Used immediately below, so a missing "data" extra stops the screen here. The casts of
        // the five lists are unchecked.
        customEntity = (CustomEntity) intent.getSerializableExtra("data");
        niuListDatas = (ArrayList<SiLiao>) intent.getSerializableExtra("niuList");
        yangListDatas = (ArrayList<SiLiao>) intent.getSerializableExtra("yangList");
        unitDatas = (ArrayList<SiLiao>) intent.getSerializableExtra("unit");
        niuTypeDatas = (ArrayList<SiLiao>) intent.getSerializableExtra("niuType");
        yangTypeDatas = (ArrayList<SiLiao>) intent.getSerializableExtra("yangType");

        tvLastTime.setText(customEntity.getLastTime());
        tvAddress.setText(customEntity.getAddress());
        tvArea.setText(customEntity.getArea());
        tvDate.setText(customEntity.getDate());
        tvName.setText(customEntity.getName());
        tvPhone.setText(customEntity.getPhone());
        tvStatus.setText(Constants.getStatus(customEntity.getStatus()));
        tvType.setText(Constants.getType(customEntity.getType()));
        tvZhongLei.setText(Constants.getCusScale(customEntity.getCusScale()));
        MyHttps.getInstance().loadBitmap(ivHeader, customEntity.getHeader(), R.mipmap.default_head, R.mipmap.default_head);
        etContent.setText(customEntity.getVisitContent());
        // Only the inner-staff visit list (user type 5) fills the visit photos.
        if (customEntity.getVisitImgs() != null) {
            // Each stored URL gets its own thumbnail, appended in order. These photos are only
            // displayed; save and sendData never send them again.
            for (String url : customEntity.getVisitImgs()) {
                MyHttps.getInstance().loadBitmap(addPhotoView(), url);
            }
        }

        // Same split as the other customer screens: 1 cattle, 2 sheep, anything else both,
        // cattle first.
        int cusScale = customEntity.getCusScale();
        // For example, cusScale 1 builds only cattle panels, 2 builds only sheep panels, and 0 or
        // 3 builds both. An array left null tells save to skip that breed.
        if (cusScale != 2) {
            niuSiWeiViews = new SiWeiView[3];
            addPanel(niuSiWeiViews, 0, SiWeiView.TYPE_Animal.Niu, SiWeiView.TYPE_Time.Qian, customEntity.getnQianEntity());
            addPanel(niuSiWeiViews, 1, SiWeiView.TYPE_Animal.Niu, SiWeiView.TYPE_Time.Zhong, customEntity.getnZhongEntity());
            addPanel(niuSiWeiViews, 2, SiWeiView.TYPE_Animal.Niu, SiWeiView.TYPE_Time.Hou, customEntity.getnHouEntity());
        }
        if (cusScale != 1) {
            yangSiWeiViews = new SiWeiView[3];
            addPanel(yangSiWeiViews, 0, SiWeiView.TYPE_Animal.Yang, SiWeiView.TYPE_Time.Qian, customEntity.getyQianEntity());
            addPanel(yangSiWeiViews, 1, SiWeiView.TYPE_Animal.Yang, SiWeiView.TYPE_Time.Zhong, customEntity.getyZhongEntity());
            addPanel(yangSiWeiViews, 2, SiWeiView.TYPE_Animal.Yang, SiWeiView.TYPE_Time.Hou, customEntity.getyHouEntity());
        }
    }

    /**
     * A stage the customer already has opens in the edit overload with its rows; a missing stage
     * opens in the create overload with one empty row.
     */
    private void addPanel(SiWeiView[] views, int index, SiWeiView.TYPE_Animal animal, SiWeiView.TYPE_Time time, SiLiaoEntitys data) {
        SiWeiView siWeiView = new SiWeiView(this, true);
        // The feed and breed-type lists follow the animal, so a cattle panel never offers sheep
        // options.
        ArrayList<SiLiao> siLiaoDatas = animal == SiWeiView.TYPE_Animal.Niu ? niuListDatas : yangListDatas;
        ArrayList<SiLiao> typeDatas = animal == SiWeiView.TYPE_Animal.Niu ? niuTypeDatas : yangTypeDatas;
        View view;
        if (data != null) {
            view = siWeiView.setData(animal, time, siLiaoDatas, data, unitDatas, typeDatas);
        } else {
            view = siWeiView.setData(animal, time, siLiaoDatas, unitDatas, typeDatas);
        }
        // Stored at stage index 0 to 2, so save reads 前期, 中期 and 后期 in the order its field names
        // use.
        views[index] = siWeiView;
        // Appended after whatever mRoot already holds, so the cattle stages come first and then
        // the sheep stages.
        mRoot.addView(view);
    }

    private ImageView addPhotoView() {
        // 80dp converted to pixels; on a density-3.0 screen that is 240 px, with a right margin of
        // 30 px (size / 8).
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = size / 8;
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(params);
        llPhotos.addView(imageView);
        return imageView;
    }

    private void save() {
        // Per stage (前期, 中期, 后期) the head count and the feed rows; a breed the customer does
        // not keep is sent empty.
        String[] niuCounts = {"", "", ""}, niuFeeds = {"", "", ""};
        String[] yangCounts = {"", "", ""}, yangFeeds = {"", "", ""};
        // Head counts summed over the three stages and sent as nextant and yextant; for example,
        // counts "10", "" and "5" give 15.
        int nextant = 0, yextant = 0;
        for (int i = 0; i < 3; i++) {
            if (niuSiWeiViews != null) {
                SiLiaoEntitys datas = niuSiWeiViews[i].getDatas();
                // A null from any panel aborts the whole save before the content check and the
                // dialog, so nothing is sent.
                if (datas == null) {
                    return;
                }
                niuCounts[i] = datas.getCount();
                niuFeeds[i] = getSiLiaoData(datas);
                nextant += getCount(niuCounts[i]);
            }
            if (yangSiWeiViews != null) {
                SiLiaoEntitys datas = yangSiWeiViews[i].getDatas();
                if (datas == null) {
                    return;
                }
                yangCounts[i] = datas.getCount();
                yangFeeds[i] = getSiLiaoData(datas);
                yextant += getCount(yangCounts[i]);
            }
        }
        // The visit text is checked only after every panel has been read, so a panel that returns
        // null stops the save first.
        final String content = etContent.getText().toString();
        if (StringUtil.isEmpty(content)) {
            UIHelper.showToastAsCenter(this, "请填写拜访内容");
            return;
        }

        // Every value is sent as a text/plain part under the key name used here. The counts and
        // feeds of a breed without panels go out as "".
        final Map<String, RequestBody> map = new HashMap<>();
        map.put("userId", toRequestBody(UserInfo.getInstance().getId()));
        map.put("userType", toRequestBody("" + UserInfo.getInstance().getUserType()));
        map.put("cusId", toRequestBody(customEntity.getId()));
        map.put("visitId", toRequestBody(customEntity.getVisitID()));
        map.put("cusScale", toRequestBody("" + customEntity.getCusScale()));
        map.put("detail", toRequestBody(content));
        map.put("nfattenTop", toRequestBody(niuCounts[0]));
        map.put("nfattenIn", toRequestBody(niuCounts[1]));
        map.put("nfattenAfter", toRequestBody(niuCounts[2]));
        map.put("yfattenTop", toRequestBody(yangCounts[0]));
        map.put("yfattenIn", toRequestBody(yangCounts[1]));
        map.put("yfattenAfter", toRequestBody(yangCounts[2]));
        // nextant and yextant are the stage sums from the loop above.
        map.put("nextant", toRequestBody(nextant + ""));
        map.put("yextant", toRequestBody(yextant + ""));
        map.put("nfattenTopFeedNum", toRequestBody(niuFeeds[0]));
        map.put("nfattenInFeedNum", toRequestBody(niuFeeds[1]));
        map.put("nfattenAfterFeedNum", toRequestBody(niuFeeds[2]));
        map.put("yfattenTopFeedNum", toRequestBody(yangFeeds[0]));
        map.put("yfattenInFeedNum", toRequestBody(yangFeeds[1]));
        map.put("yfattenAfterFeedNum", toRequestBody(yangFeeds[2]));

        // Only position 0 (确定) sends. map is final so the listener can pass it on unchanged.
        AlertView alertView = new AlertView("确定提交吗？", null, "取消",
                new String[]{"确定"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    sendData(map);
                }
            }
        });
        alertView.setCancelable(false).show();
    }

    /**
     * Sends the fields with every new photo as an "img" part; RESULT is the message shown.
     */
    private void sendData(Map<String, RequestBody> map) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (File file : dataList) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            parts.add(MultipartBody.Part.createFormData("img", file.getName(), requestBody));
        }
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().saveVisit(map, parts);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String msg) {
                UIHelper.showToastAsCenter(VisitDetailActivity.this, msg);
                // RESULT_OK makes the caller reload its visit list. Failure and error leave the
                // screen open with the fields intact, so the user can try again.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void Failure(Object o, String msg) {
                UIHelper.showToastAsCenter(VisitDetailActivity.this, msg);
            }

            @Override
            public void Error(String msg) {
                UIHelper.showToastAsCenter(VisitDetailActivity.this, msg);
            }
        }, MyApplication.getLoadingContent(this), true);
    }

    private RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * 拼接饲料数据：id_数量_单位ID_品种ID_品种数量, (as NewCustomActivity sends it)
     */
    private String getSiLiaoData(SiLiaoEntitys datas) {
        // Each feed row becomes five values joined by "_" and followed by a comma. Two rows give,
        // for example, "3_10_1_2_5,4_20_1_2_6," with a trailing comma, and an empty list gives "".
        String result = "";
        for (SiLiao siliao : datas.getSiLiaoList()) {
            result = result + siliao.getId() + "_" + siliao.getSiLiaoCount() + "_" + siliao.getUnitId() + "_"
                    + siliao.getAnimalID() + "_" + siliao.getAnimalCount() + ",";
        }
        return result;
    }

    /**
     * A blank count counts as 0. Any other text must be a whole number, or Integer.valueOf throws
     * NumberFormatException and the save stops.
     */
    private int getCount(String count) {
        if (StringUtil.isEmpty(count)) {
            return 0;
        }
        return Integer.valueOf(count);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3023: 相机返回
        if (requestCode == UploadPic.CAMERA_WITH_DATA && resultCode == RESULT_OK) {
            // Emptied first so only the newest photo goes to withRx.
            files.clear();
            files.add(new File(uploadPic.getCameraPath()));
            withRx(files);
        }
        // 3021: 相册返回
        if (requestCode == UploadPic.PHOTO_PICKED_WITH_DATA && resultCode == RESULT_OK) {
            files.clear();
            // UploadPic turns the gallery Uri into a file path before compression.
            files.add(new File(uploadPic.getPath(data.getData())));
            withRx(files);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes pending compressions so their results never add views to a destroyed activity.
        mDisposable.clear();
        super.onDestroy();
    }

    /**
     * Compresses the photo on the io scheduler; on the main thread it joins the photos to send
     * and is shown after the earlier ones.
     */
    private <T> void withRx(List<T> photos) {
        // Flowable.just emits at once on the calling thread; observeOn(io) moves the compression
        // in map off the main thread.
        mDisposable.add(Flowable.just(photos)
                .observeOn(Schedulers.io())
                .map(new Function<List<T>, List<File>>() {
                    @Override
                    public List<File> apply(@NonNull List<T> list) throws Exception {
                        // Writes the compressed copies into the folder from getPath and returns
                        // them as a list; this runs on the io thread.
                        return Luban.with(VisitDetailActivity.this).setTargetDir(getPath()).load(list).ignoreBy(100).get();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(Flowable.<List<File>>empty())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(@NonNull List<File> list) {
                        // Only the first file is used, which matches the one-file list the callers
                        // pass in.
                        dataList.add(list.get(0));
                        MyHttps.getInstance().loadNativeBitmap(addPhotoView(), list.get(0));
                    }
                }));
    }

    private String getPath() {
        // An images folder under the Constants.FILE_FLAG directory, as built by FileUtil.
        return FileUtil.getAppSdcardDateFolder(Constants.FILE_FLAG + File.separator + "images");
    }
}
