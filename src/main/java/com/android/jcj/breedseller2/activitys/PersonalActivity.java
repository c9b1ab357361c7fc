/*
 * Fills the header once in onCreate from the UserInfo singleton. The avatar is loaded through
 * MyHttps with the default head image passed in both resource slots. Taps on four rows open four
 * screens, and one listener class chooses the target from the clicked view's id. The values are
 * read only at creation, so a later change to UserInfo shows only after the activity is recreated.
 */
package com.android.jcj.breedseller2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.https.MyHttps;
import com.views.CircleImageView;

/**
 * 个人中心 (tab "2" of TabMainActivity): the logged-in user and the entries to the visit, lost
 * customer, message and setting screens.
 */
public class PersonalActivity extends BaseActivity {

    private CircleImageView ivHeader;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private LinearLayout llVisit;
    private LinearLayout llRelease;
    private LinearLayout llSiLiao;
    private LinearLayout llSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        ivHeader = (CircleImageView) findViewById(R.id.iv_header);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        llVisit = (LinearLayout) findViewById(R.id.ll_visit);
        llRelease = (LinearLayout) findViewById(R.id.ll_release);
        llSiLiao = (LinearLayout) findViewById(R.id.ll_siliao);
        llSetting = (LinearLayout) findViewById(R.id.ll_setting);
        // Each row gets its own instance, but the listener holds no state, so the id switch alone
        // decides where the tap goes.
        llVisit.setOnClickListener(new OnClickListen());
        llRelease.setOnClickListener(new OnClickListen());
        llSiLiao.setOnClickListener(new OnClickListen());
        llSetting.setOnClickListener(new OnClickListen());

        UserInfo userInfo = UserInfo.getInstance();
        tvName.setText(userInfo.getName());
        tvPhone.setText(userInfo.getPhone());
        tvAddress.setText(userInfo.getAddress());
        MyHttps.getInstance().loadBitmap(ivHeader, userInfo.getHeaderUrl(), R.mipmap.default_head, R.mipmap.default_head);
    }

    private class OnClickListen implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            // The listener is attached only to these four views, so every click reaches one of the
            // cases and the intent always has a target class.
            switch (view.getId()) {
                case R.id.ll_visit:
                    intent.setClass(PersonalActivity.this, VistiActivity.class);
                    break;
                case R.id.ll_release:
                    intent.setClass(PersonalActivity.this, ReleaseActivity.class);
                    break;
                case R.id.ll_siliao:
                    intent.setClass(PersonalActivity.this, SiLiaoActivity.class);
                    break;
                case R.id.ll_setting:
                    intent.setClass(PersonalActivity.this, SettingActivity.class);
                    break;
            }
            startActivity(intent);
        }
    }
}
