/*
 * Shows one customer handed over in the intent's "data" extra. The text fields are filled from the
 * CustomEntity, and its cusScale decides which SiWeiView sections are built and placed in the root
 * layout. A cusScale of 1 builds only the three niu views, 2 builds only the three yang views, and
 * any other value builds all six. setNiu, setYang and setBoth clear the root and add their views
 * in a fixed order, and addView skips any view that was never built. The back button in the title
 * finishes the screen.
 */
package com.android.jcj.breedseller2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.https.MyHttps;
import com.bellevio.Constants;
import com.bellevio.CustomEntity;
import com.views.CircleImageView;
import com.views.SiWeiView;
import com.views.TitleView;

public class CustomDetailActivity extends BaseActivity {

    private CustomEntity customEntity;

    private TitleView titleView;

    private LinearLayout mRoot;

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

    private SiWeiView nQianSiWeiView;
    private SiWeiView nZhongSiWeiView;
    private SiWeiView nHouSiWeiView;

    private SiWeiView yQianSiWeiView;
    private SiWeiView yZhongSiWeiView;
    private SiWeiView yHouSiWeiView;

    /**
     * Views returned by each SiWeiView's setData. The views of any group not built for this
     * customer stay null.
     */
    private View nQView;
    private View nZView;
    private View nHView;
    private View yQView;
    private View yZView;
    private View yHView;


    private void setYang() {
        // Each set method clears the root first, so the layout holds only the sections of the
        // chosen group.
        mRoot.removeAllViews();
        addView(yQView);
        addView(yZView);
        addView(yHView);
    }

    private void setNiu() {
        mRoot.removeAllViews();
        addView(nQView);
        addView(nZView);
        addView(nHView);
    }

    /**
     * Niu sections are always placed before yang sections.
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

    private void addView(View view) {
        // Null views are skipped, so adding a group that was not built leaves the layout
        // unchanged.
        if (view != null) {
            mRoot.addView(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_detail);

        mRoot = (LinearLayout) findViewById(R.id.root);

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

        titleView = (TitleView) findViewById(R.id.titleLayout);
        titleView.setLeftImageViewImage(R.mipmap.icon_back);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // The entity is the one CustomActivity put in the extra, and the text fields below are
            // set straight from it.
            customEntity = (CustomEntity) intent.getSerializableExtra("data");
            tvLastTime.setText(customEntity.getLastTime());
            tvAddress.setText(customEntity.getAddress());
            tvArea.setText(customEntity.getArea());
            tvDate.setText(customEntity.getDate());
            tvName.setText(customEntity.getName());
            tvPhone.setText(customEntity.getPhone());
            // Status, type and scale are numeric codes that Constants turns into text.
            tvStatus.setText(Constants.getStatus(customEntity.getStatus()));
            tvType.setText(Constants.getType(customEntity.getType()));
            tvZhongLei.setText(Constants.getCusScale(customEntity.getCusScale()));
            // Example: cusScale 2 builds the three yang views and leaves the niu fields null. A
            // cusScale of 3 or 0 falls to the else branch and builds all six.
            int cusScale = customEntity.getCusScale();
            if (cusScale == 1) {
                nQianSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                nZhongSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                nHouSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                nQView = nQianSiWeiView.setData(customEntity.getnQianEntity());
                nZView = nZhongSiWeiView.setData(customEntity.getnZhongEntity());
                nHView = nHouSiWeiView.setData(customEntity.getnHouEntity());
                setNiu();
            } else if (cusScale == 2) {
                yQianSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                yZhongSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                yHouSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                yQView = yQianSiWeiView.setData(customEntity.getyQianEntity());
                yZView = yZhongSiWeiView.setData(customEntity.getyZhongEntity());
                yHView = yHouSiWeiView.setData(customEntity.getyHouEntity());
                setYang();
            } else {
                nQianSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                nZhongSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                nHouSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                nQView = nQianSiWeiView.setData(customEntity.getnQianEntity());
                nZView = nZhongSiWeiView.setData(customEntity.getnZhongEntity());
                nHView = nHouSiWeiView.setData(customEntity.getnHouEntity());
                yQianSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                yZhongSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                yHouSiWeiView = new SiWeiView(CustomDetailActivity.this, false);
                yQView = yQianSiWeiView.setData(customEntity.getyQianEntity());
                yZView = yZhongSiWeiView.setData(customEntity.getyZhongEntity());
                yHView = yHouSiWeiView.setData(customEntity.getyHouEntity());
                setBoth();
            }
            // default_head is passed for both fallback images of the header photo.
            MyHttps.getInstance().loadBitmap(ivHeader, customEntity.getHeader(), R.mipmap.default_head, R.mipmap.default_head);
        }
    }
}
