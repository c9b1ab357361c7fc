/*
 * Shows one customer record passed in through the intent and lets the user confirm a status change
 * for it without entering any text. onCreate binds the views, fills the text fields from the
 * record, and uses the record's cus scale value to decide which SiWeiView panels to build. setNiu,
 * setYang and setBoth then place those panels in the root container. Tapping the confirm view
 * opens an AlertView. Only its confirm button calls sendData, which posts the user id and record
 * id and, on success, returns RESULT_OK to the caller and closes the screen.
 */
package com.android.jcj.breedseller2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.android.jcj.breedseller2.utils.UIHelper;
import com.bellevio.Constants;
import com.bellevio.CustomEntity;
import com.views.CircleImageView;
import com.views.SiWeiView;
import com.views.TitleView;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class ReleaseDoneDetailActivity extends BaseActivity {

    /**
     * Container for the panel views; each set* method clears it first, so repeated calls replace
     * the panels rather than adding more.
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

    private TextView tvConfirm;
    private CircleImageView ivHeader;
    private TitleView titleView;

    /**
     * Panel builders; only those for the cus scale branch taken in onCreate are created, and the
     * others stay null.
     */
    private SiWeiView nQianSiWeiView;
    private SiWeiView nZhongSiWeiView;
    private SiWeiView nHouSiWeiView;
    private SiWeiView yQianSiWeiView;
    private SiWeiView yZhongSiWeiView;
    private SiWeiView yHouSiWeiView;

    /**
     * Views produced by SiWeiView.setData and added to mRoot; any that were not built stay null.
     */
    private View nQView;
    private View nZView;
    private View nHView;
    private View yQView;
    private View yZView;
    private View yHView;

    /**
     * Container ends up with the y group only: yQView, yZView, then yHView.
     */
    private void setYang() {
        mRoot.removeAllViews();
        addView(yQView);
        addView(yZView);
        addView(yHView);
    }

    /**
     * Container ends up with the n group only: nQView, nZView, then nHView.
     */
    private void setNiu() {
        mRoot.removeAllViews();
        addView(nQView);
        addView(nZView);
        addView(nHView);
    }

    /**
     * All six panels, n group first; used by the default cus scale branch.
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
     * Skipping null lets the set* methods run when some panels were never built.
     */
    private void addView(View view) {
        if (view != null)
            mRoot.addView(view);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below can find anything.
        setContentView(R.layout.activity_release_done_detail);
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
        // Back just finishes with no setResult, so the caller receives RESULT_CANCELED.
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleaseDoneDetailActivity.this.finish();
            }
        });
        tvConfirm = this.findViewById(R.id.tv_confirm);
        // The listener checks the view id, so only tv_confirm opens the dialog.
        tvConfirm.setOnClickListener(new OnClickListen());
        //获取数据
        Intent intent = getIntent();
        if (intent != null) {
            // Stored in a field so the dialog callback can read the record id later.
            customEntity = (CustomEntity) intent.getSerializableExtra("data");
            tvAddress.setText(customEntity.getAddress());
            tvArea.setText(customEntity.getArea());
            tvDate.setText(customEntity.getDate());
            tvName.setText(customEntity.getName());
            tvPhone.setText(customEntity.getPhone());
            // Status, type and cus scale are codes mapped to display text by Constants.
            tvStatus.setText(Constants.getStatus(customEntity.getStatus()));
            tvType.setText(Constants.getType(customEntity.getType()));
            tvZhongLei.setText(Constants.getCusScale(customEntity.getCusScale()));
            // 1 builds and shows only the n group, 2 only the y group, and any other value, such
            // as 0, builds both groups and shows six panels.
            switch (customEntity.getCusScale()) {
                case 1:

                    nQianSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);
                    nZhongSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);
                    nHouSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);

                    nQView = nQianSiWeiView.setData(customEntity.getnQianEntity());
                    nZView = nZhongSiWeiView.setData(customEntity.getnZhongEntity());
                    nHView = nHouSiWeiView.setData(customEntity.getnHouEntity());
                    setNiu();
                    break;
                case 2:
                    yQianSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);
                    yZhongSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);
                    yHouSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);

                    yQView = yQianSiWeiView.setData(customEntity.getyQianEntity());
                    yZView = yZhongSiWeiView.setData(customEntity.getyZhongEntity());
                    yHView = yHouSiWeiView.setData(customEntity.getyHouEntity());
                    setYang();
                    break;
                default:
                    nQianSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);
                    nZhongSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);
                    nHouSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);

                    nQView = nQianSiWeiView.setData(customEntity.getnQianEntity());
                    nZView = nZhongSiWeiView.setData(customEntity.getnZhongEntity());
                    nHView = nHouSiWeiView.setData(customEntity.getnHouEntity());

                    yQianSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);
                    yZhongSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);
                    yHouSiWeiView = new SiWeiView(ReleaseDoneDetailActivity.this, false);

                    yQView = yQianSiWeiView.setData(customEntity.getyQianEntity());
                    yZView = yZhongSiWeiView.setData(customEntity.getyZhongEntity());
                    yHView = yHouSiWeiView.setData(customEntity.getyHouEntity());
                    setBoth();
                    break;
            }
            // The header image comes from the record, with default_head given for both trailing
            // image arguments.
            MyHttps.getInstance().loadBitmap(ivHeader, customEntity.getHeader(), R.mipmap.default_head, R.mipmap.default_head);
        }

    }

    /**
     * Assigned in onCreate and read by OnClickListen when confirming.
     */
    private CustomEntity customEntity;

    private class OnClickListen implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_confirm) {
                // Unlike the reason screen, there is no input check; the dialog opens on every
                // tap.
                AlertView alertView = new AlertView("确定提交？", null, "取消", new
                        String[]{"确定"}, null,
                        ReleaseDoneDetailActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 is the sole entry of the button array, the only choice that
                        // sends.
                        if (position == 0) {
                            sendData(customEntity.getId());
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
    private void sendData(String customerId) {
        // Only two fields are sent: the logged-in user's id and the record id.
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserInfo.getInstance().getId());
        params.put("cusId", customerId);
        // The observable is only built here; MyHttps.request subscribes and calls back with the
        // result.
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().cusLossStatus(params);
        MyHttps.getInstance().request(ReleaseDoneDetailActivity.this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object o, String info) {
                // The success text comes from the response object; RESULT_OK is set before finish
                // so the caller can refresh.
                UIHelper.showToastAsCenter(ReleaseDoneDetailActivity.this, o.toString());
                setResult(RESULT_OK);
                ReleaseDoneDetailActivity.this.finish();
            }

            @Override
            public void Failure(Object o, String info) {
                // Failure and Error show a toast and keep the screen open for another try.
                UIHelper.showToastAsCenter(ReleaseDoneDetailActivity.this, info);
            }

            @Override
            public void Error(String error) {
                UIHelper.showToastAsCenter(ReleaseDoneDetailActivity.this, error);
            }
        }, MyApplication.getLoadingContent(ReleaseDoneDetailActivity.this), true);
    }
}
