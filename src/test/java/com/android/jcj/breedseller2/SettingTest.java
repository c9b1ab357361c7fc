/*
 * Tests the personal screen's entries and the settings screen's logout, cache clearing and
 * password change. The password change test calls the real server, then logs in with the new
 * password, and always resets it to 123456 in finally so other tests and reruns can still sign in.
 * The userFile marker is created before each flow that should delete it, so its absence afterwards
 * proves the deletion.
 */
package com.android.jcj.breedseller2;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jcj.breedseller2.activitys.LoginActivity;
import com.android.jcj.breedseller2.activitys.ModifyPwdActivity;
import com.android.jcj.breedseller2.activitys.PersonalActivity;
import com.android.jcj.breedseller2.activitys.ReleaseActivity;
import com.android.jcj.breedseller2.activitys.SettingActivity;
import com.android.jcj.breedseller2.activitys.SiLiaoActivity;
import com.android.jcj.breedseller2.activitys.TabMainActivity;
import com.android.jcj.breedseller2.activitys.VistiActivity;
import com.android.jcj.breedseller2.entitys.UserInfo;
import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.utils.ConfigManager;
import com.android.jcj.breedseller2.utils.FileUtil;
import com.bellevio.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestBase {

    /**
     * Clicks the view and returns the class of the activity it started; it throws if nothing was
     * started.
     */
    private static String opened(android.app.Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void personalShowsUserAndOpensItsEntries() {
        signedInAs("1", 1);
        UserInfo.getInstance().setName("张三");
        UserInfo.getInstance().setPhone("13800000001");
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13800000001", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(VistiActivity.class.getName(), opened(activity, R.id.ll_visit));
        assertEquals(ReleaseActivity.class.getName(), opened(activity, R.id.ll_release));
        assertEquals(SiLiaoActivity.class.getName(), opened(activity, R.id.ll_siliao));
        assertEquals(SettingActivity.class.getName(), opened(activity, R.id.ll_setting));
    }

    @Test
    public void logoutAsksThenClearsUserAndOpensLogin() throws Exception {
        signedInAs("1", 1);
        // createNewFile returns true only if the file did not already exist, so each run starts
        // with a fresh marker.
        assertTrue(userFile().createNewFile());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.tv_quit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must leave everything as it was: no login screen and the user file still present.
        findTextView(dialog.getWindow().getDecorView(), "取消").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(userFile().exists());

        activity.findViewById(R.id.tv_quit).performClick();
        findTextView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(userFile().exists());
        // Logout resets the user id to an empty string.
        assertEquals("", UserInfo.getInstance().getId());
        // The screen still opens the password entry after logging out.
        assertEquals(ModifyPwdActivity.class.getName(), opened(activity, R.id.ll_pwd));
    }

    @Test
    public void clearCacheDeletesAppFolderAndClosesProgress() throws Exception {
        File folder = new File(FileUtil.getAppSdcardDateFolder(Constants.FILE_FLAG + File.separator + "images"));
        assertTrue(new File(folder, "a.jpeg").createNewFile());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.ll_cache).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The app folder, the images folder's parent, is already gone while the progress still
        // shows, so the deletion runs on the click itself.
        assertFalse(folder.getParentFile().exists());
        ShadowLooper.idleMainLooper();
        // The progress closes after a delay; idling 1600 ms covers it.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertFalse(progress.isShowing());

        // files that cannot be deleted (procfs entries): the progress closes all the same
        Path locked = new File(FileUtil.getAppSdcardDateFolder(Constants.FILE_FLAG), "locked").toPath();
        // The symlink to a procfs directory gives the cache clearing entries it cannot delete. It
        // is removed after the click so it does not outlive the test.
        Files.createSymbolicLink(locked, Paths.get("/proc/self/fdinfo"));
        activity.findViewById(R.id.ll_cache).performClick();
        Files.delete(locked);
        progress = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertFalse(progress.isShowing());
    }

    /**
     * Fills the old, new and confirm fields in that order and presses save.
     */
    private ModifyPwdActivity modify(String old, String pwd, String confirm) {
        ModifyPwdActivity activity = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.bEditText)).setText(old);
        ((EditText) activity.findViewById(R.id.cEditText)).setText(pwd);
        ((EditText) activity.findViewById(R.id.dEditText)).setText(confirm);
        activity.findViewById(R.id.tv_save).performClick();
        return activity;
    }

    @Test
    public void modifyPasswordChecksItsFields() {
        signedInAs("2", 1);
        // The old password is checked against this locally stored value, so 111111 is rejected
        // without any request.
        ConfigManager.getInstance(RuntimeEnvironment.getApplication()).putString(Constants.LOGIN_PWD, "123456");
        // Each case gives the old, new and confirm entries and the toast expected; none of them
        // may finish the screen.
        String[][] cases = {{"", "1", "1", "请填写旧密码"}, {"123456", "", "1", "请填写新密码"},
                {"123456", "1", "", "请填写确认密码"}, {"111111", "1", "1", "当前旧密码不正确"},
                {"123456", "1", "2", "两次密码不一致"}};
        for (String[] c : cases) {
            ModifyPwdActivity activity = modify(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void modifyPasswordChangesItOnServer() throws Exception {
        signedInAs("2", 1);
        ConfigManager.getInstance(RuntimeEnvironment.getApplication()).putString(Constants.LOGIN_PWD, "123456");
        assertTrue(userFile().createNewFile());
        try {
            ModifyPwdActivity activity = modify("123456", "654321", "654321");
            awaitToast("密码修改成功");
            assertTrue(activity.isFinishing());
            // A successful change also deletes the user file, so the next start asks for a login.
            assertFalse(userFile().exists());

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.accountEditText)).setText("lisi");
            ((EditText) login.findViewById(R.id.passwordEditText)).setText("654321");
            login.findViewById(R.id.loginButton).performClick();
            // Logging in with 654321 reaches the tabs, which proves the server stored the new
            // password.
            assertEquals(TabMainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        } finally {
            // Resets lisi's password to 123456 with a blocking call, so later tests and reruns
            // sign in as before.
            Map<String, String> map = new HashMap<>();
            map.put("userId", "2");
            map.put("pwd", "123456");
            MyHttps.getInstance().getRetrofitService().userModificationPass(map).blockingFirst();
        }
    }
}
