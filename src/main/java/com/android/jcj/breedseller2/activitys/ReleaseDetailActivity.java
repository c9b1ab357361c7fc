/*
 * Shows one customer record passed in through the intent and lets the user submit a written reason
 * for it. onCreate binds the views, fills the text fields from the record, and uses the record's
 * cus scale value to decide which of two groups of three SiWeiView panels to build. setNiu,
 * setYang and setBoth then rebuild the root container from those panels. Tapping the confirm view
 * first checks that the reason text is not empty, then asks for confirmation in an AlertView. Only
 * after that does it call sendData, which posts the reason with the record id and, on success,
 * returns RESULT_OK to the caller and closes the screen.
 */
package com.android.jcj.breedseller2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.android.jcj.breedseller2.utils.StringUtil;
import com.android.jcj.breedseller2.utils.UIHelper;
import com.bellevio.Constants;
import com.bellevio.CustomEntity;
import com.views.CircleImageView;
import com.views.SiWeiView;
import com.views.TitleView;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class ReleaseDetailActivity extends BaseActivity {

    /**
     * Container for the panel views; each set* method clears it before adding, so calling one
     * twice does not stack duplicate panels.
     */
    private LinearLayout mRoot;

    private TextView tvName;
    private TextView tvStatus;
    private TextView tvType;
    private TextView tvAddress;
    private TextView tvArea;
    private TextView tvDate;
    private TextView tvPhone;
    private TextView tvZhongLei;

    private EditText etContent;
    private TextView tvConfirm;
    private CircleImageView ivHeader;
    private TitleView titleView;

    /**
     * Panel builders for the two groups; only the ones needed by the chosen cus scale branch in
     * onCreate are created, and the rest stay null.
     */
    private SiWeiView nQianSiWeiView;
    private SiWeiView nZhongSiWeiView;
    private SiWeiView nHouSiWeiView;
    private SiWeiView yQianSiWeiView;
    private SiWeiView yZhongSiWeiView;
    private SiWeiView yHouSiWeiView;

    /**
     * Views returned by SiWeiView.setData; these, not the builders, are what get added to mRoot,
     * and any not built for the current cus scale stay null.
     */
    private View nQView;
    private View nZView;
    private View nHView;
    private View yQView;
    private View yZView;
    private View yHView;

    /**
     * Replaces the container content with the y group only, in the order yQView, yZView, yHView.
     */
    private void setYang() {
        mRoot.removeAllViews();
        addView(yQView);
        addView(yZView);
        addView(yHView);
    }

    /**
     * Replaces the container content with the n group only, in the order nQView, nZView, nHView.
     */
    private void setNiu() {
        mRoot.removeAllViews();
        addView(nQView);
        addView(nZView);
        addView(nHView);
    }

    /**
     * Shows all six panels with the n group above the y group; this is the layout of the default
     * cus scale branch.
     */
    private void setBoth() {
        mRoot.removeAllViews();
        addView(nQView);
        addView(nZView);
        addView(nHView);
        addView(yQView);
        addView(yZView);
        addView(yHView);
    }

    /**
     * The null check lets every set* method run even when a panel view was never built or setData
     * gave back null.
     */
    private void addView(View view) {
        if (view != null)
            mRoot.addView(view);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_release_detail);
        mRoot = this.findViewById(R.id.root);
        ivHeader = this.findViewById(R.id.iv_header);
        tvName = this.findViewById(R.id.tv_name);
        tvStatus = this.findViewById(R.id.tv_status);
        tvPhone = this.findViewById(R.id.tv_phone);
        tvType = this.findViewById(R.id.tv_type);
        tvArea = this.findViewById(R.id.tv_area);
        tvAddress = this.findViewById(R.id.tv_address);
        tvDate = this.findViewById(R.id.tv_date);
        tvZhongLei = this.findViewById(R.id.tv_animals);
        titleView = this.findViewById(R.id.titleLayout);
        titleView.setLeftImageViewImage(R.mipmap.icon_back);
        // The back area finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED instead of RESULT_OK.
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleaseDetailActivity.this.finish();
            }
        });
        etContent = this.findViewById(R.id.et_content);
        tvConfirm = this.findViewById(R.id.tv_confirm);
        // One listener instance filters by view id, so only tv_confirm leads to a submission.
        tvConfirm.setOnClickListener(new OnClickListen());
        //获取数据
        Intent intent = getIntent();
        if (intent != null) {
            // The record is kept in a field because the confirm dialog later needs its id for
            // sendData.
            customEntity = (CustomEntity) intent.getSerializableExtra("data");
            tvAddress.setText(customEntity.getAddress());
            tvArea.setText(customEntity.getArea());
            tvDate.setText(customEntity.getDate());
            tvName.setText(customEntity.getName());
            tvPhone.setText(customEntity.getPhone());
            // Status, type and cus scale arrive as codes and are turned into display text through
            // the Constants lookups.
            tvStatus.setText(Constants.getStatus(customEntity.getStatus()));
            tvType.setText(Constants.getType(customEntity.getType()));
            tvZhongLei.setText(Constants.getCusScale(customEntity.getCusScale()));
            // The cus scale picks the panels: 1 builds only the n group and calls setNiu, 2 builds
            // only the y group and calls setYang, and any other value, for example 0 or 3, builds
            // all six and calls setBoth.
            switch (customEntity.getCusScale()) {
                case 1:

                    nQianSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);
                    nZhongSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);
                    nHouSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);

                    nQView = nQianSiWeiView.setData(customEntity.getnQianEntity());
                    nZView = nZhongSiWeiView.setData(customEntity.getnZhongEntity());
                    nHView = nHouSiWeiView.setData(customEntity.getnHouEntity());
                    setNiu();
                    break;
                case 2:
                    yQianSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);
                    yZhongSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);
                    yHouSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);

                    yQView = yQianSiWeiView.setData(customEntity.getyQianEntity());
                    yZView = yZhongSiWeiView.setData(customEntity.getyZhongEntity());
                    yHView = yHouSiWeiView.setData(customEntity.getyHouEntity());
                    setYang();
                    break;
                default:
                    nQianSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);
                    nZhongSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);
                    nHouSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);

                    nQView = nQianSiWeiView.setData(customEntity.getnQianEntity());
                    nZView = nZhongSiWeiView.setData(customEntity.getnZhongEntity());
                    nHView = nHouSiWeiView.setData(customEntity.getnHouEntity());

                    yQianSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);
                    yZhongSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);
                    yHouSiWeiView = new SiWeiView(ReleaseDetailActivity.this, false);

                    yQView = yQianSiWeiView.setData(customEntity.getyQianEntity());
                    yZView = yZhongSiWeiView.setData(customEntity.getyZhongEntity());
                    yHView = yHouSiWeiView.setData(customEntity.getyHouEntity());
                    setBoth();
                    break;
            }
            // The header image is loaded from the record's header value, with default_head passed
            // for both trailing image arguments.
            MyHttps.getInstance().loadBitmap(ivHeader, customEntity.getHeader(), R.mipmap.default_head, R.mipmap.default_head);
        }

    }

    /**
     * Declared after onCreate but assigned there; OnClickListen reads its id when the user
     * confirms.
     */
    private CustomEntity customEntity;

    private class OnClickListen implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_confirm) {
                // The text is read once when the view is tapped, so later edits while the dialog
                // is open are not sent.
                String content = etContent.getText().toString();
                // With no reason entered, a centered toast asks for one and no dialog appears.
                if (StringUtil.isEmpty(content)) {
                    UIHelper.showToastAsCenter(ReleaseDetailActivity.this, "请填写流失原因");
                    return;
                }
                // The dialog gets a cancel label and a one-element button array; its callback is
                // the only path that reaches sendData.
                AlertView alertView = new AlertView("确定提交？", null, "取消", new
                        String[]{"确定"}, null,
                        ReleaseDetailActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 is the single entry in the button array above, so only that
                        // button submits.
                        if (position == 0) {
                            sendData(content, customEntity.getId());
                        }
                    }
                });
                alertView.show();
            }
        }
    }

    /**
     * 发送数据
     */
    private void sendData(String remarks, String cusId) {
        // The request fields are cus_trance fixed to "1", score carrying the typed reason, cusId
        // the record id, and userId taken from the UserInfo singleton.
        Map<String, String> params = new HashMap<>();
        params.put("cus_trance", "1");
        params.put("score", remarks);
        params.put("cusId", cusId);
        params.put("userId", UserInfo.getInstance().getId());
        // The call is only built here; MyHttps.request below runs it and routes the outcome to
        // exactly one of the three callbacks.
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().cusLossDetail(params);
        MyHttps.getInstance().request(ReleaseDetailActivity.this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String info) {
                // On success the response object's text is shown, then RESULT_OK tells the
                // starting activity the record was handled before this screen closes.
                UIHelper.showToastAsCenter(ReleaseDetailActivity.this, o.toString());
                setResult(RESULT_OK);
                ReleaseDetailActivity.this.finish();
            }

            @Override
            public void Failure(Object o, String info) {
                // Failure and Error only show a toast and leave the screen open, so the user can
                // retry with the same text still in the field.
                UIHelper.showToastAsCenter(ReleaseDetailActivity.this, info);
            }

            @Override
            public void Error(String error) {
                UIHelper.showToastAsCenter(ReleaseDetailActivity.this, error);
            }
        }, MyApplication.getLoadingContent(ReleaseDetailActivity.this), true);
    }
}
