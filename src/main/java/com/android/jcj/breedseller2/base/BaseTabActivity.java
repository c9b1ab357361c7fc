/*
 * Gives tab hosts built on TabActivity the same registration: each is added to the application's
 * activity list after onCreate and removed at the start of onDestroy, before the platform tears it
 * down.
 */
package com.android.jcj.breedseller2.base;

import android.app.TabActivity;
import android.os.Bundle;

import com.android.jcj.breedseller2.application.MyApplication;

/**
 * Tab 页面的父类: 登记到 MyApplication, 以便 clearAllActivity 关闭
 */
public class BaseTabActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getAppInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MyApplication.getAppInstance().removeActivity(this);
        super.onDestroy();
    }
}
