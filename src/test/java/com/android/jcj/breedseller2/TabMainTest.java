/*
 * Tests TabMainActivity's tab switching, the notice badge fed from PushDao and from local
 * broadcasts, key dispatch, and the double back press that exits. The tabs and badge helpers are
 * package-visible and PushTest uses them as well. The badge is read through reflection on the
 * private bBadge field.
 */
package com.android.jcj.breedseller2;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.jcj.breedseller2.activitys.NoticeActivity;
import com.android.jcj.breedseller2.activitys.SettingActivity;
import com.android.jcj.breedseller2.activitys.TabMainActivity;
import com.android.jcj.breedseller2.db.PushDao;
import com.android.jcj.breedseller2.entitys.ConversationEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import q.rorbin.badgeview.Badge;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TabMainTest extends AppTestBase {

    /**
     * Tab containers and their labels share one order; the tab at index i has the tag
     * String.valueOf(i).
     */
    private static final int[] TABS = {R.id.aLinearLayout, R.id.bLinearLayout, R.id.cLinearLayout, R.id.dLinearLayout};
    private static final int[] LABELS = {R.id.aTextView, R.id.bTextView, R.id.cTextView, R.id.dTextView};

    /**
     * Signs in as user "1" and clears any NoticeActivity instance left by an earlier test before
     * building the tab screen.
     */
    static TabMainActivity tabs() {
        signedInAs("1", 1);
        NoticeActivity.noticeInstance = null;
        return Robolectric.buildActivity(TabMainActivity.class).setup().get();
    }

    /** The number the notice tab's badge was last given. */
    static int badge(TabMainActivity activity) {
        // Reads badgeNumber from the Badge in the activity's private bBadge field.
        return ReflectionHelpers.getField(ReflectionHelpers.<Badge>getField(activity, "bBadge"), "badgeNumber");
    }

    @Test
    public void tabsSwitchAndColourTheChosenLabel() {
        TabMainActivity activity = tabs();
        for (int i = 3; i >= 0; i--) {
            activity.findViewById(TABS[i]).performClick();
            assertEquals(String.valueOf(i), activity.getTabHost().getCurrentTabTag());
            for (int j = 0; j < 4; j++) {
                int colour = ((TextView) activity.findViewById(LABELS[j])).getCurrentTextColor();
                // Only the chosen tab's label is green; the other three are grey.
                assertEquals(i == j ? Color.parseColor("#42c076") : Color.parseColor("#888888"), colour);
            }
        }
    }

    @Test
    public void noticeBadgeComesFromPushDaoOnStart() {
        PushDao.getInstance().insert(new ConversationEntity(null, "1", 8, 5, null));
        PushDao.getInstance().insert(new ConversationEntity(null, "2", 8, 7, null));
        // Only the signed-in user's row counts: user "1" gives 5, while user "2"'s 7 is ignored.
        assertEquals(5, badge(tabs()));
    }

    @Test
    public void inAppPushBroadcastShowsNoticeBadge() {
        TabMainActivity activity = tabs();
        assertEquals(0, badge(activity));
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // A push of type 3 leaves the notice badge alone; type 8 sets it to -1.
        manager.sendBroadcast(new Intent(TabMainActivity.MESSAGE_RECEIVED_ACTION).putExtra("pushType", 3));
        ShadowLooper.idleMainLooper();
        assertEquals(0, badge(activity));
        manager.sendBroadcast(new Intent(TabMainActivity.MESSAGE_RECEIVED_ACTION).putExtra("pushType", 8));
        ShadowLooper.idleMainLooper();
        assertEquals(-1, badge(activity));
    }

    @Test
    public void otherKeysReachTheFocusedView() {
        TabMainActivity activity = tabs();
        View view = activity.findViewById(R.id.aLinearLayout);
        view.setFocusableInTouchMode(true);
        assertTrue(view.requestFocus());
        List<KeyEvent> received = new ArrayList<>();
        view.setOnKeyListener((v, keyCode, event) -> received.add(event));
        // Both the down and the up event of a non-back key must reach the focused view, giving 2
        // events.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals(2, received.size());
    }

    @Test
    public void backTwiceQuits() {
        // A second screen is open so the test can show that the second back press finishes it too;
        // the first press only shows a toast.
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TabMainActivity activity = tabs();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertTrue(other.isFinishing());
    }
}
