package com.android.jcj.breedseller2;

import android.content.Intent;
import android.widget.EditText;

import com.android.jcj.breedseller2.activitys.LoginActivity;
import com.android.jcj.breedseller2.activitys.TabMainActivity;
import com.android.jcj.breedseller2.entitys.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensTabs() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.accountEditText)).setText("zhangsan");
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText("123456");
        activity.findViewById(R.id.loginButton).performClick();
        Intent next = awaitStarted(activity);
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("张三", UserInfo.getInstance().getName());
    }
}
