/*
 * Drives LoginActivity through Robolectric against the server. A valid login opens
 * TabMainActivity, fills UserInfo, writes the saved-user file, stores the account and password in
 * ConfigManager, and sets the JPush alias to "1". A later start then reuses that file without
 * showing the form. The other tests cover an unreadable saved file, empty fields, a wrong password
 * and the forgot-password dialog.
 */
package com.android.jcj.breedseller2;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.android.jcj.breedseller2.activitys.LoginActivity;
import com.android.jcj.breedseller2.activitys.TabMainActivity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.utils.ConfigManager;
import com.bellevio.Constants;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * Builds and sets up a fresh activity, types both fields and taps login. Callers wait for the
     * outcome themselves with awaitStarted or awaitToast.
     */
    private LoginActivity typed(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.accountEditText)).setText(account);
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    @Test
    public void loginOpensTabs() throws Exception {
        // Clears the alias first, so the later check on "1" can only pass if this login set it.
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), 0, null);
        LoginActivity activity = typed("zhangsan", "123456");
        Intent next = awaitStarted(activity);
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("张三", UserInfo.getInstance().getName());
        assertTrue(userFile().exists());
        assertEquals("zhangsan", ConfigManager.getInstance(activity).loadString(Constants.LOGIN_ID));
        assertEquals("123456", ConfigManager.getInstance(activity).loadString(Constants.LOGIN_PWD));
        assertEquals("1", JPushInterface.getCurrentAlias());

        // The next start finds the saved user, skips the form and opens the tabs.
        UserInfo.getInstance().setName(null);
        // With the name cleared just before this, the 张三 check below proves that the second start
        // reloaded the user from the saved file, not from memory.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No account field means the form was never put on screen.
        assertNull(again.findViewById(R.id.accountEditText));
        assertEquals(TabMainActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
        assertEquals("张三", UserInfo.getInstance().getName());
    }

    @Test
    public void unreadableSavedUserShowsTheForm() throws Exception {
        // Junk bytes make the saved-user file unreadable for the next start.
        Files.write(userFile().toPath(), "not a user".getBytes());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // The form shows only once the saved file has failed to load, so the test waits for it
        // instead of checking right after setup.
        idleUntil(() -> controller.get().findViewById(R.id.accountEditText) != null);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // The unreadable file is removed as well as skipped.
        assertFalse(userFile().exists());
    }

    @Test
    public void emptyAccountOrPasswordToasts() {
        // The account is checked first, so its message shows even though a password is present.
        LoginActivity activity = typed("", "123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.accountEditText)).setText("zhangsan");
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText("");
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Neither empty field lets the login go on to another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity activity = typed("zhangsan", "wrong");
        // The message is awaited because it comes with the server's reply.
        awaitToast("密码错误");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused login leaves no saved user behind.
        assertFalse(userFile().exists());
    }

    @Test
    public void forgotPasswordOpensAlert() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.recoveryButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findTextView(dialog.getWindow().getDecorView(), "请与管理员联系"));
        // Tapping 确定 dismisses the alert.
        findTextView(dialog.getWindow().getDecorView(), "确定").performClick();
        assertFalse(dialog.isShowing());
    }
}
