/*
 * Reads the three extras once in onCreate and sets them on three text views. The title bar's back
 * arrow only finishes the activity, so nothing is saved or returned to the caller. An extra the
 * intent lacks comes back as null, and TextView shows null as empty text, so a partial intent
 * still opens with blank fields.
 */
package com.android.jcj.breedseller2.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.views.TitleView;

/**
 * 通知详情: shows the "title", "date" and "content" string extras that NoticeActivity sends.
 */
public class NoticeDetailActivity extends BaseActivity {

    private TitleView titleView;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        titleView = (TitleView) findViewById(R.id.titleLayout);
        titleView.setLeftImageViewImage(R.mipmap.icon_back);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvContent = (TextView) findViewById(R.id.tv_content);

        // The values are read only here, so a new intent delivered to a running instance does not
        // change the text.
        Intent intent = getIntent();
        tvTitle.setText(intent.getStringExtra("title"));
        tvDate.setText(intent.getStringExtra("date"));
        tvContent.setText(intent.getStringExtra("content"));
    }
}
