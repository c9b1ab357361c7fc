/*
 * Covers JPush handling by calling PushReceiver.onReceive directly with JPush-shaped intents, then
 * idling the main looper so posted work runs before the checks. The helper topActivity fakes which
 * screen is in front, and push builds and delivers the intent. After each push the tests read the
 * PushDao badge rows, the pushMaps and tmpPushType state kept on MyApplication, the
 * TabMainActivity badge, or the next activity started. Two further tests check the manifest's
 * receiver registration and the chat kit profile lookup over partUsers.
 */
package com.android.jcj.breedseller2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.jcj.breedseller2.activitys.LoginActivity;
import com.android.jcj.breedseller2.activitys.NoticeActivity;
import com.android.jcj.breedseller2.activitys.TabMainActivity;
import com.android.jcj.breedseller2.application.MyApplication;
import com.android.jcj.breedseller2.db.PushDao;
import com.android.jcj.breedseller2.entitys.ConversationEntity;
import com.android.jcj.breedseller2.jpush.PushReceiver;
import com.android.jcj.breedseller2.utils.CustomUserProvider;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.LCChatKitUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * Each entry is appended to "cn.jpush.android.intent." to form a full action; the manifest
     * test expects exactly one receiver for each.
     */
    private static final String[] ACTIONS = {"REGISTRATION", "MESSAGE_RECEIVED", "NOTIFICATION_RECEIVED",
            "NOTIFICATION_OPENED", "ACTION_RICHPUSH_CALLBACK", "CONNECTION"};

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs a single running task whose top component is cls, so code that reads the running
     * tasks through ActivityManager sees cls in front; the tests use it to put the tab screen or
     * another screen in front.
     */
    private static void topActivity(Class<?> cls) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), cls);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * A null type leaves out the CONTENT_TYPE extra, as in a plain notification. The looper is
     * idled so broadcasts and UI work posted by the receiver finish before the caller asserts.
     */
    private static void push(String action, String msgId, String type) {
        Intent intent = new Intent("cn.jpush.android.intent." + action)
                .putExtra("cn.jpush.android.MSG_ID", msgId).putExtra("cn.jpush.android.MESSAGE", "新通知");
        if (type != null) intent.putExtra("cn.jpush.android.CONTENT_TYPE", type);
        new PushReceiver().onReceive(app(), intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void manifestRegistersReceiverForEachAction() {
        for (String action : ACTIONS) {
            // Setting the package limits the query to this app's own receivers, so the count must
            // be exactly one.
            Intent intent = new Intent("cn.jpush.android.intent." + action).setPackage(app().getPackageName());
            List<ResolveInfo> found = app().getPackageManager().queryBroadcastReceivers(intent, 0);
            assertEquals(action, 1, found.size());
            assertEquals(PushReceiver.class.getName(), found.get(0).activityInfo.name);
        }
    }

    @Test
    public void messageOnTabsMarksBadgeAndBroadcasts() {
        TabMainActivity tabs = TabMainTest.tabs();
        // Seeds user "1"'s type 8 row with badge 3, so the check below shows that the push
        // replaced it.
        PushDao.getInstance().insert(new ConversationEntity(null, "1", 8, 3, null));
        topActivity(TabMainActivity.class);
        push("MESSAGE_RECEIVED", "m1", "8");
        // A type 8 message turns the stored badge 3 into -1 and records m1 → 8 in pushMaps, which
        // a later opened notification uses to route.
        assertEquals(-1, PushDao.getInstance().queryByPushType(8, "1").getBadgeNumber());
        assertEquals(Integer.valueOf(8), MyApplication.getAppInstance().pushMaps.get("m1"));
        assertEquals(-1, TabMainTest.badge(tabs));
        // With the tab screen in front the broadcast reaches it directly, so nothing is left
        // pending in tmpPushType.
        assertEquals(-1, MyApplication.getAppInstance().tmpPushType);
    }

    @Test
    public void messageElsewhereIsKeptForTabsResume() {
        // No row is inserted here before the push.
        signedInAs("1", 1);
        topActivity(NoticeActivity.class);
        push("MESSAGE_RECEIVED", "m2", "8");
        assertEquals(-1, PushDao.getInstance().queryByPushType(8, "1").getBadgeNumber());
        // With another screen in front, the type is held in tmpPushType for the tab screen to
        // apply when it comes up.
        assertEquals(8, MyApplication.getAppInstance().tmpPushType);
        ConversationEntity row = PushDao.getInstance().queryByPushType(8, "1");
        // The stored badge is reset to 0, so the -1 on the new tab screen can only come from the
        // pending tmpPushType, which is then cleared back to -1.
        row.setBadgeNumber(0);
        PushDao.getInstance().update(row);
        TabMainActivity tabs = TabMainTest.tabs();
        assertEquals(-1, TabMainTest.badge(tabs));
        assertEquals(-1, MyApplication.getAppInstance().tmpPushType);
    }

    @Test
    public void openedNotificationGoesToLoginNoticesOrTab() {
        // Stores m3 as a type 8 custom message would.
        MyApplication.getAppInstance().pushMaps.put("m3", 8);
        // With no live tab screen, opening any notification goes to the login form and passes the
        // message id on.
        TabMainActivity.tabInstance = null;
        push("NOTIFICATION_OPENED", "m3", null);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("m3", started.getStringExtra("cn.jpush.android.MSG_ID"));
        // a plain notification, whose id no custom message stored, opens the login form too
        push("NOTIFICATION_OPENED", "n1", null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Once a tab screen is running, opening the type 8 notification switches it to tab 3.
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class).setup();
        push("NOTIFICATION_OPENED", "m3", null);
        // the notices tab, not 业务 (tab 1)
        assertEquals(3, controller.get().getTabHost().getCurrentTab());

        // While the tab screen is paused, NoticeActivity is started instead.
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity context
        // such as the receiver's.
        controller.pause();
        push("NOTIFICATION_OPENED", "m3", null);
        started = shadowOf(app()).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void pushDaoFindsRowByTypeAndUserAcrossClose() {
        PushDao dao = PushDao.getInstance();
        ConversationEntity entity = new ConversationEntity(null, "7", 8, 2, null);
        dao.insert(entity);
        // A lookup must match both the user and the type: the wrong user (8, "8") and the wrong
        // type (9, "7") each find nothing.
        assertNull(dao.queryByPushType(8, "8"));
        assertNull(dao.queryByPushType(9, "7"));
        entity.setBadgeNumber(4);
        dao.update(entity);
        // Closing and fetching the singleton again shows that the row and its updated badge 4
        // persist.
        dao.close();
        ConversationEntity again = PushDao.getInstance().queryByPushType(8, "7");
        assertEquals(entity.get_id(), again.get_id());
        assertEquals(4, again.getBadgeNumber());
    }

    @Test
    public void chatKitGetsProfilesFromPartUsers() {
        // The app registered CustomUserProvider as chat kit's profile provider.
        assertSame(CustomUserProvider.getInstance(), LCChatKit.getInstance().getProfileProvider());
        LCChatKitUser a = new LCChatKitUser("a", "甲", null), b = new LCChatKitUser("b", "乙", null);
        MyApplication.getAppInstance().partUsers.addAll(Arrays.asList(a, b, new LCChatKitUser("c", "丙", null)));
        List<LCChatKitUser> got = new ArrayList<>();
        // The provider is asked for b, x, a and returns b, a: request order is kept, the unknown x
        // is skipped, and the unrequested c is left out. The assert right after the call relies on
        // the callback having already run.
        LCChatKit.getInstance().getProfileProvider().fetchProfiles(Arrays.asList("b", "x", "a"),
                (users, e) -> got.addAll(users));
        assertEquals(Arrays.asList(b, a), got);
    }
}
