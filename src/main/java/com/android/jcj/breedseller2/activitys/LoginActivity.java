/*
 * Restores a saved login or shows the login form. At start, if a serialized user file exists in
 * the app cache folder, it is read back into the shared UserInfo instance and the main tab screen
 * opens. If the file cannot be read, it is deleted and the screen is recreated. Without the file,
 * the layout is shown, coarse location permission is requested and the account field is
 * pre-filled. A login press checks the input and storage permission, then calls startLogin.
 * startLogin posts the credentials, fills UserInfo from the JSON reply, writes it to the same file
 * and opens the main tabs.
 */
package com.android.jcj.breedseller2.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.dialog.AlertView;
import com.android.jcj.breedseller2.dialog.OnItemClickListener;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.https.BaseObserver;
import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.utils.ConfigManager;
import com.android.jcj.breedseller2.utils.FileUtil;
import com.android.jcj.breedseller2.utils.StringUtil;
import com.android.jcj.breedseller2.utils.UIHelper;
import com.android.jcj.breedseller2.utils.ValidateOperator;
import com.bellevio.Constants;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Assigned only in the branch where no saved user file exists, so they stay null when the
     * saved user is restored.
     */
    private EditText accountEditText, passwordEditText;
    private TextView tvForgetPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same path is built in startLogin, where it is written, and in
        // ModifyPwdActivity.sendData, where it is deleted; all three must stay identical for
        // auto-login to work.
        final File file = new File(FileUtil.getAppCacheDateFolder(
                Constants.FILE_FLAG + File.separator +
                        Constants.FILE_INFO), Constants.FILE_USER);
        if (file.exists()) {
            // A zero-second timer emits once and then completes. Because of observeOn, onNext and
            // then onComplete run on the main thread, so the file read, recreate() and
            // startActivity happen there. No layout is set in this branch.
            Observable.timer(0, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread()).subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Long aLong) {
                    try (FileInputStream in = new FileInputStream(file);
                         ObjectInputStream ois = new ObjectInputStream(in)) {
                        // The object is not stored as the singleton. Only these nine fields are
                        // copied into UserInfo.getInstance(), and any other field keeps whatever
                        // value the shared instance already held.
                        UserInfo info = (UserInfo) ois.readObject();
                        UserInfo.getInstance().setArea(info.getArea());
                        UserInfo.getInstance().setUserType(info.getUserType());
                        UserInfo.getInstance().setAddress(info.getAddress());
                        UserInfo.getInstance().setAreaID(info.getAreaID());
                        UserInfo.getInstance().setHeaderUrl(info.getHeaderUrl());
                        UserInfo.getInstance().setId(info.getId());
                        UserInfo.getInstance().setName(info.getName());
                        UserInfo.getInstance().setPhone(info.getPhone());
                        UserInfo.getInstance().setProvince(info.getProvince());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Both read failures delete the file, and onComplete then checks for it.
                        // An empty, truncated or unrelated-class file therefore never gets a
                        // second attempt.
                        file.delete();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        file.delete();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    // A saved user that could not be read was deleted above: the screen starts
                    // again and shows the login form, as when no file exists.
                    if (!file.exists()) {
                        recreate();
                        return;
                    }
                    // The file still existing means the restore succeeded. This activity is not
                    // finished, so it stays in the back stack under TabMainActivity.
                    Intent intent = new Intent(LoginActivity.this, TabMainActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            setContentView(R.layout.activity_login);
            // The permission is requested only while it is not granted. The two branches differ
            // only in the request code they pass.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 456);
                }
            }

            accountEditText = (EditText) findViewById(R.id.accountEditText);
            passwordEditText = (EditText) findViewById(R.id.passwordEditText);
            tvForgetPwd = (TextView) findViewById(R.id.recoveryButton);
            tvForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Pre-fills the account that startLogin saved under LOGIN_ID after a successful login;
            // the password field always starts empty.
            String account = ConfigManager.getInstance(this).loadString(Constants.LOGIN_ID);
            accountEditText.setText(account);
            passwordEditText.setText("");
        }
    }

    /**
     * Dispatches button clicks by view id: the login button starts validation and login, and the
     * recovery button shows a single-button alert.
     */
    public void allClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.loginButton:
                //登录
                String account = accountEditText.getText().toString();
                String pwd = passwordEditText.getText().toString();
                // Account is checked before password, so with both empty only the account toast
                // appears; whitespace handling depends on StringUtil.isEmpty.
                if (StringUtil.isEmpty(account)) {
                    UIHelper.showToastAsCenter(LoginActivity.this, "请输入账号");
                    return;
                }
                if (StringUtil.isEmpty(pwd)) {
                    UIHelper.showToastAsCenter(LoginActivity.this, "密码不能为空");
                    return;
                }
                // If storage write permission is missing, both storage permissions are requested
                // and this press does not log in. The user has to press login again after
                // granting.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 77);
                } else {
                    startLogin(account, pwd);
                }
                break;
            case R.id.recoveryButton:
                //密码找回
                AlertView alertView = new AlertView("请与管理员联系", null, null, new String[]{"确定"},
                        null, LoginActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                    }
                });
                alertView.setCancelable(false).show();
                break;
        }
    }


    private boolean confirm(String password) {
        StringBuffer errorMsg = new StringBuffer();
        if (!ValidateOperator.validatePassword(password, errorMsg)) {
            UIHelper.showToastAsCenter(this, errorMsg.toString());
            return false;
        } else {
            //密码校验通过
            return true;
        }
    }

    /**
     * Sends the account and password as a map to dealer_login. MyHttps.request reports the outcome
     * through Success, Failure or Error, with a loading text and the true flag passed in last.
     */
    private void startLogin(final String acount, final String pwd) {
        final Map<String, String> map = new HashMap<>();
        map.put("account", acount);
        map.put("password", pwd);
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().dealer_login(map);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object value, String msg) {
                // Credentials are stored before the reply is parsed, so they are kept even if the
                // JSON below fails. ModifyPwdActivity later checks the old password against
                // LOGIN_PWD.
                ConfigManager.getInstance(LoginActivity.this).putString(Constants.LOGIN_ID, acount);
                ConfigManager.getInstance(LoginActivity.this).putString(Constants.LOGIN_PWD, pwd);
                try {
                    // optString returns an empty string and optInt returns 0 for missing keys, so
                    // absent fields become empty values rather than errors.
                    JSONObject jsonData = new JSONObject(value.toString());
                    UserInfo instance = UserInfo.getInstance();
                    instance.setId(jsonData.optString("id"));
                    instance.setName(jsonData.optString("name"));
                    int userType = jsonData.optInt("user_type");
                    instance.setUserType(userType);
                    instance.setPhone(jsonData.optString("tel"));
                    // Every "|" is removed before the image base URL is prefixed. For example,
                    // "head/a.jpg|" becomes getImgUrl() + "head/a.jpg".
                    String headerUrl = jsonData.optString("images").replace("|", "");
                    instance.setHeaderUrl(MyHttps.getInstance().getImgUrl() + headerUrl);
                    // For user type 5 the address is set to fixed text and the area is not
                    // touched, so it keeps the value the shared instance already had.
                    if (instance.getUserType() != 5) {
                        instance.setAddress(jsonData.optString("addr"));
                        instance.setArea(jsonData.optString("pqarea"));
                    } else {
                        instance.setAddress("无");
                    }
                    // Writes the filled instance to the file that onCreate reads, so the next
                    // start skips the form. A write failure is only logged, and navigation below
                    // still happens.
                    try {
                        File file = new File(FileUtil.getAppCacheDateFolder(
                                Constants.FILE_FLAG + File.separator +
                                        Constants.FILE_INFO), Constants.FILE_USER);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                                fileOutputStream);
                        objectOutputStream.writeObject(instance);
                        objectOutputStream.flush();
                        objectOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The push alias is set to the user id only after the profile is filled, so it
                    // uses the id from this reply.
                    MyApplication.getAppInstance().setJpushAlias(UserInfo.getInstance().getId());
                    Intent intent = new Intent(LoginActivity.this, TabMainActivity.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Object value, String msg) {
                // Failure and Error only show the message; credentials and UserInfo are left
                // unchanged.
                UIHelper.showToastAsCenter(LoginActivity.this, msg);
            }

            @Override
            public void Error(String value) {
                UIHelper.showToastAsCenter(LoginActivity.this, value);
            }
        }, MyApplication.getLoadingContent(this), true);
    }
}
