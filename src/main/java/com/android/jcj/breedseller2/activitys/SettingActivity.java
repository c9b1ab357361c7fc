/*
 * Settings screen with three entries: log out, change password and clear cache. Logging out, after
 * confirmation, deletes the stored user file, blanks the UserInfo id and starts LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. Clearing the cache shows a non-cancelable progress dialog, deletes the
 * app folder if it exists, and sends message 1 to mHanlder. The handler then dismisses that dialog
 * 1.5 seconds later.
 */
package com.android.jcj.breedseller2.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.dialog.AlertView;
import com.android.jcj.breedseller2.dialog.OnItemClickListener;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.utils.FileUtil;
import com.bellevio.Constants;
import com.views.TitleView;

import java.io.File;

/**
 * Desc 设置
 */

public class SettingActivity extends BaseActivity {

    private TitleView titleView;
    private TextView tvQuit;
    private LinearLayout llPwd;
    private LinearLayout llCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        titleView = this.findViewById(R.id.titleLayout);
        titleView.setLeftImageViewImage(R.mipmap.icon_back);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        tvQuit = this.findViewById(R.id.tv_quit);
        llPwd = this.findViewById(R.id.ll_pwd);
        llCache = this.findViewById(R.id.ll_cache);
        // Each view gets its own listener instance, but all share one class that switches on the
        // view id.
        tvQuit.setOnClickListener(new OnClickListen());
        llPwd.setOnClickListener(new OnClickListen());
        llCache.setOnClickListener(new OnClickListen());
    }

    private class OnClickListen implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_quit:
                    AlertView alertView = new AlertView("温馨提示", "确定要退出登录吗？", "取消", new
                            String[]{"确定"}, null,
                            SettingActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position == 0) {
                                // The user file sits in the folder built from FILE_FLAG and
                                // FILE_INFO; deleting it together with blanking the id clears the
                                // stored login.
                                File file = new File(FileUtil.getAppCacheDateFolder(Constants
                                        .FILE_FLAG + File.separator + Constants
                                        .FILE_INFO), Constants.FILE_USER);
                                if (file.exists()) file.delete();
                                UserInfo.getInstance().setId("");
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                // CLEAR_TOP closes the activities above an existing LoginActivity
                                // in the task, so back does not return to this screen through
                                // them.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                    alertView.setCancelable(true).
                            show();
                    break;
                case R.id.ll_pwd:
                    // Opens the password screen and leaves this one on the back stack.
                    Intent intent = new Intent(SettingActivity.this, ModifyPwdActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_cache:
                    // The dialog is kept in a field so the handler can dismiss it later; making it
                    // non-cancelable stops back from closing it early.
                    dialog = new ProgressDialog(SettingActivity.this);
                    dialog.setCancelable(false);
                    dialog.show();
                    // The deleted folder is the one returned by getAppSdcardDateFolder for
                    // FILE_FLAG.
                    File file = new File(FileUtil.getAppSdcardDateFolder(Constants.FILE_FLAG));
                    if (file.exists()) {
                        // Message 1 is sent whether or not the deletion succeeds, so the dialog is
                        // always dismissed.
                        FileUtil.deleteDirectory(file.getAbsolutePath());
                        mHanlder.sendEmptyMessage(1);
                    } else {
                        mHanlder.sendEmptyMessage(1);
                    }
                    break;
            }
        }
    }


    /**
     * Shared between the click handler, which creates it, and mHanlder, which dismisses it.
     */
    private ProgressDialog dialog;

    /**
     * A Handler built without a Looper uses the current thread's looper, here the main thread, so
     * the dismiss runs on the UI thread.
     */
    private Handler mHanlder = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The 1500 ms delay keeps the progress dialog visible for at least that long after
                // message 1, even when the deletion was instant.
                mHanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) dialog.dismiss();
                    }
                }, 1500);
            }
        }
    };
}
