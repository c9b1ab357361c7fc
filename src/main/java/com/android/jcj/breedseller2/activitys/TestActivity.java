/*
 * Sets up a screen with a BottomNavigationView whose shifting mode is turned off through
 * reflection, so every item keeps its label. It also holds an upload routine. That routine checks
 * that a fixed image file exists under the app folder, then sends it as a multipart "photo" part
 * together with a form field set to "2". The request callbacks ignore every result.
 */
package com.android.jcj.breedseller2.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.base.BaseActivity;
import com.android.jcj.breedseller2.https.BaseObserver;
import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.utils.FileUtil;
import com.android.jcj.breedseller2.utils.UIHelper;
import com.bellevio.Constants;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bnv);
        // Must run after setContentView, since it reads the menu view out of the inflated
        // navigation view.
        BottomNavigationViewHelper.disableShiftMode(navigation);

    }

    /**
     * Stops with a centered toast if the image file is missing; otherwise it sends the file
     * through MyHttps with a loading dialog.
     */
    private void upload() {
        File file = new File(getPath());
        if (!file.exists()) {
            UIHelper.showToastAsCenter(this, "图片不存在");
            return;
        }

        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);//表单类型

        // The server receives the file under the form name "photo", with its own file name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("photo", file.getName(), body);//表单类型
        RequestBody type = RequestBody.create(MediaType.parse("multipart/form-data"), "2");//以表单的形式传入服务器

        //调用接口的方法
        Observable<Object> observable = MyHttps.getInstance().getRetrofitService().uploadAndroid(type, part);
        MyHttps.getInstance().request(this, observable, new BaseObserver.HttpCallBack() {
            @Override
            public void Success(Object str, String msg) {

            }

            @Override
            public void Failure(Object str, String msg) {

            }

            @Override
            public void Error(String msg) {

            }
        }, MyApplication.getLoadingContent(this), true);
    }


    /**
     * Builds the image path under FileUtil's app folder as FILE_FLAG/images/name.
     */
    private String getPath() {
        String imgeName = "153682342070740.jpeg";//图片名称以时间命名
        return FileUtil.getAppSdcardDateFolder(Constants.FILE_FLAG + File.separator + "images" + File.separator + imgeName);
    }


    /**
     * 解决底部BottomNavigationView多个按钮文字显示不全的解决
     */
    public static class BottomNavigationViewHelper {
        @SuppressLint("RestrictedApi")
        public static void disableShiftMode(BottomNavigationView view) {
            // Takes its first child to be the BottomNavigationMenuView.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
            try {
                // Writes false into the menu view's private mShiftingMode field. If the support
                // library has no such field, the NoSuchFieldException is logged and the items stay
                // as they were.
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                shiftingMode.setAccessible(false);
                // Each item also drops shifting mode, and setting its current checked state again
                // brings its look in line with the new mode.
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                    item.setShiftingMode(false);
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                Log.e("BNVHelper", "Unable to get shift mode field", e);
            } catch (IllegalAccessException e) {
                Log.e("BNVHelper", "Unable to change value of shift mode", e);
            }
        }
    }


}
