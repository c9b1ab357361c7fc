/*
 * Changes the logged-in user's password. The save button checks that all three fields are filled,
 * that the old password matches the one stored at login, and that the new and confirm entries
 * agree, stopping at the first failed check with a toast. sendData then posts the user id and new
 * password. On success it deletes the cached user file that LoginActivity restores from, stores
 * the new password and closes the screen.
 */
package com.android.jcj.breedseller2.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.https.BaseObserver;
import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.utils.ConfigManager;
import com.android.jcj.breedseller2.utils.FileUtil;
import com.android.jcj.breedseller2.utils.StringUtil;
import com.android.jcj.breedseller2.utils.UIHelper;
import com.android.jcj.breedseller2.utils.ValidateOperator;
import com.bellevio.Constants;
import com.views.TitleView;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ModifyPwdActivity extends BaseActivity {
    private TitleView titleView;
    private EditText etOldPwd, etNewPwd, etConfirmPwd;
    private TextView tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        titleView = (TitleView) findViewById(R.id.titleLayout);
        titleView.setLeftImageViewImage(R.mipmap.icon_back);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three fields are read in order as old password, new password and confirmation.
        etOldPwd = (EditText) findViewById(R.id.bEditText);
        etNewPwd = (EditText) findViewById(R.id.cEditText);
        etConfirmPwd = (EditText) findViewById(R.id.dEditText);
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String old_pwd = etOldPwd.getText().toString();
                String new_pwd = etNewPwd.getText().toString();
                String confirm_pwd = etConfirmPwd.getText().toString();
                // Empty checks come before the comparisons, so only the first problem found is
                // reported.
                if (StringUtil.isEmpty(old_pwd)) {
                    UIHelper.showToastAsCenter(ModifyPwdActivity.this, "请填写旧密码");
                    return;
                }
                if (StringUtil.isEmpty(new_pwd)) {
                    UIHelper.showToastAsCenter(ModifyPwdActivity.this, "请填写新密码");
                    return;
                }
                if (StringUtil.isEmpty(confirm_pwd)) {
                    UIHelper.showToastAsCenter(ModifyPwdActivity.this, "请填写确认密码");
                    return;
                }
                // LOGIN_PWD holds the password saved by LoginActivity.startLogin, or by an earlier
                // successful change below, so the old password is checked locally before any
                // request.
                String pwd = ConfigManager.getInstance(ModifyPwdActivity.this).loadString(Constants.LOGIN_PWD);
                if (!ValidateOperator.comparePasswords(pwd, old_pwd)) {
                    UIHelper.showToastAsCenter(ModifyPwdActivity.this, "当前旧密码不正确");
                    return;
                }
                // With matching new and confirm entries, the new password is not compared with the
                // old one, so an unchanged password is still sent.
                if (!ValidateOperator.comparePasswords(new_pwd, confirm_pwd)) {
                    UIHelper.showToastAsCenter(ModifyPwdActivity.this, "两次密码不一致");
                    return;
                }
                sendData(new_pwd);
            }
        });
    }

    /**
     * Posts the user id from UserInfo together with the new password to userModificationPass.
     */
    private void sendData(final String pwd) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", UserInfo.getInstance().getId());
        map.put("pwd", pwd);
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().userModificationPass(map);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object value, String msg) {
                // Same path that LoginActivity reads. Deleting the file means the next
                // LoginActivity start shows the form, pre-filled with the saved account, instead
                // of entering directly.
                File file = new File(FileUtil.getAppCacheDateFolder(
                        Constants.FILE_FLAG + File.separator +
                                Constants.FILE_INFO), Constants.FILE_USER);
                if (file.exists()) {
                    file.delete();
                }
                // Storing the new value makes the next change compare against it.
                ConfigManager.getInstance(ModifyPwdActivity.this).putString(Constants.LOGIN_PWD, pwd);
                // The toast shows the response value, not msg; the screen closes right after.
                UIHelper.showToastAsCenter(ModifyPwdActivity.this, value.toString());
                finish();
            }

            @Override
            public void Failure(Object value, String msg) {
                UIHelper.showToastAsCenter(ModifyPwdActivity.this, msg);
            }

            @Override
            public void Error(String value) {
                UIHelper.showToastAsCenter(ModifyPwdActivity.this, value);
            }
        }, MyApplication.getLoadingContent(ModifyPwdActivity.this), true);
    }
}
