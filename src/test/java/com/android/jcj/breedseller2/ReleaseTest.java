/*
 * Tests the lost-customer list and its two detail screens against the server's data, so every list
 * load is awaited by idling until the expected row appears. Rows on the in-progress tab open
 * ReleaseDetailActivity with request code 1001, and rows on the done tab open
 * ReleaseDoneDetailActivity with 1002. Detail screens are built from the captured intent, and
 * their RESULT_OK is fed back to the list, which reloads. The networkFails and networkBack calls
 * from AppTestBase simulate a lost connection for paging, and one test checks that the screen's
 * crash handler forwards to the handler installed before it.
 */
package com.android.jcj.breedseller2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.jcj.breedseller2.activitys.ReleaseActivity;
import com.android.jcj.breedseller2.activitys.ReleaseDetailActivity;
import com.android.jcj.breedseller2.activitys.ReleaseDoneDetailActivity;
import com.bellevio.CustomEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lost customers (ReleaseActivity) and their two detail screens. Reads zhangsan's lost customers
 * (陈老汉, 褚大姐 in progress, 卫养殖户 done) and changes only lisi's 沈牛倌 (id 13): its reason is
 * submitted and its case closed.
 */
public class ReleaseTest extends AppTestBase {

    /**
     * Idles until a row showing name exists, then returns that row.
     */
    private static View awaitRow(ViewGroup list, String name) throws Exception {
        idleUntil(() -> rowWith(list, name) != null);
        return rowWith(list, name);
    }

    /** Clicks the row; checks the request code and the screen it opens. */
    private static IntentForResult open(Activity activity, View row, int requestCode, Class<?> screen) {
        // Clicking must start an activity for result; otherwise sent is null and the checks below
        // throw.
        row.performClick();
        IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, sent.requestCode);
        assertEquals(screen.getName(), sent.intent.getComponent().getClassName());
        return sent;
    }

    /**
     * Presses 确定 in the latest dialog, so it must follow a click that opened a confirmation
     * dialog.
     */
    private static void confirm() {
        findTextView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    @Test
    public void tabsListLostCustomersAndOpenTheirDetails() throws Exception {
        signedInAs("1", 1);
        ReleaseActivity activity = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.recycleView);
        View row = awaitRow(list, "陈老汉");
        assertNotNull(rowWith(list, "褚大姐"));
        // The done customer is absent from the in-progress tab.
        assertNull(rowWith(list, "卫养殖户"));
        assertEquals("流失", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        IntentForResult sent = open(activity, row, 1001, ReleaseDetailActivity.class);
        // The "data" extra carries the clicked row's CustomEntity; 陈老汉's id is 9.
        assertEquals("9", ((CustomEntity) sent.intent.getSerializableExtra("data")).getId());

        // Switching tabs replaces the list with the done tab's rows.
        activity.findViewById(R.id.tv_release_done).performClick();
        row = awaitRow(list, "卫养殖户");
        assertNull(rowWith(list, "陈老汉"));
        assertEquals("流失", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        open(activity, row, 1002, ReleaseDoneDetailActivity.class);

        // back to the first tab: its rows are kept, and open the in-progress screen again
        activity.findViewById(R.id.tv_release_ing).performClick();
        open(activity, rowWith(list, "褚大姐"), 1001, ReleaseDetailActivity.class);
    }

    /** The footer asks for the next page as after a full page; waits until that request has ended. */
    private static void loadMore(BaseQuickAdapter<?, ?> adapter) throws Exception {
        // Puts the footer back into its after-full-page state so the adapter asks for the next
        // page; asking includes the footer, and any change in the count marks the end of the
        // request.
        adapter.loadMoreComplete();
        int asking = adapter.getItemCount();
        idleUntil(() -> adapter.getItemCount() != asking);
    }

    @Test
    public void loadMoreAsksEachTabsOwnNextPageAndEndsOnNetworkError() throws Exception {
        signedInAs("1", 1);
        ReleaseActivity activity = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.recycleView);
        awaitRow(list, "陈老汉");
        BaseQuickAdapter<?, ?> adapter = ReflectionHelpers.getField(activity, "adapter");
        // The next page request to cusLossList fails, so the list keeps its 2 items.
        networkFails("cusLossList");
        loadMore(adapter);
        assertEquals(2, adapter.getItemCount());
        // the done tab's first page fails to load
        activity.findViewById(R.id.tv_release_done).performClick();
        // The tab button is enabled again once the failed load has ended, so the test waits for it
        // before restoring the network.
        idleUntil(() -> activity.findViewById(R.id.tv_release_ing).isEnabled());
        networkBack();
        // back on the first tab its next page is page 1 (empty), not page 0 again
        activity.findViewById(R.id.tv_release_ing).performClick();
        // The in-progress tab asks for its own page 1, which is empty, so the count stays 2 rather
        // than growing from a repeated page 0.
        loadMore(adapter);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void crashesStillReachTheEarlierHandler() {
        // The previous default handler is restored in finally so later tests keep it, whatever
        // happens here.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen[0] = e);
        try {
            signedInAs("1", 1);
            Robolectric.buildActivity(ReleaseActivity.class).setup();
            RuntimeException crash = new RuntimeException("t3");
            // Calls whichever handler is default after the screen's setup; the exception must
            // still reach the one installed before it.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void reasonMovesCaseToDoneTabAndConfirmClosesIt() throws Exception {
        // User "2" owns the only case this test changes, so the other tests' read-only data stays
        // intact.
        signedInAs("2", 1);
        ReleaseActivity activity = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.recycleView);
        IntentForResult sent = open(activity, awaitRow(list, "沈牛倌"), 1001, ReleaseDetailActivity.class);

        ReleaseDetailActivity detail = Robolectric.buildActivity(ReleaseDetailActivity.class, sent.intent).setup().get();
        View submit = detail.findViewById(R.id.tv_confirm);
        // An empty reason only shows a toast; nothing is sent and no dialog opens.
        submit.performClick();
        awaitToast("请填写流失原因");
        ((EditText) detail.findViewById(R.id.et_content)).setText("t3: 搬迁离开本地");
        submit.performClick();
        assertNotNull(findTextView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定提交？"));
        confirm();
        awaitToast("流失原因已提交");
        assertTrue(detail.isFinishing());
        // RESULT_OK is what makes the list screen reload.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // the result reloads the in-progress tab, now without the case; the done tab has it
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        // 暂无数据 is the placeholder row for an empty list.
        awaitRow(list, "暂无数据");
        activity.findViewById(R.id.tv_release_done).performClick();
        sent = open(activity, awaitRow(list, "沈牛倌"), 1002, ReleaseDoneDetailActivity.class);

        ReleaseDoneDetailActivity done = Robolectric.buildActivity(ReleaseDoneDetailActivity.class, sent.intent).setup().get();
        done.findViewById(R.id.tv_confirm).performClick();
        confirm();
        awaitToast("已确认流失");
        assertTrue(done.isFinishing());
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        // After confirmation the case leaves the done tab as well.
        awaitRow(list, "暂无数据");
        assertNull(rowWith(list, "沈牛倌"));
    }

    /** A refused request (STATUS 0) shows the server's message and keeps the screen open. */
    @Test
    public void refusalShowsServerMessage() throws Exception {
        signedInAs("1", 1);
        ReleaseActivity activity = Robolectric.buildActivity(ReleaseActivity.class).setup().get();
        IntentForResult sent = open(activity, awaitRow((ViewGroup) activity.findViewById(R.id.recycleView), "陈老汉"),
                1001, ReleaseDetailActivity.class);
        CustomEntity unknown = (CustomEntity) sent.intent.getSerializableExtra("data");
        // Replaces the id with one the server does not know; putting the entity back makes sure
        // the detail screen reads the changed id.
        unknown.setId("999");
        sent.intent.putExtra("data", unknown);

        ReleaseDetailActivity detail = Robolectric.buildActivity(ReleaseDetailActivity.class, sent.intent).setup().get();
        ((EditText) detail.findViewById(R.id.et_content)).setText("t3");
        detail.findViewById(R.id.tv_confirm).performClick();
        confirm();
        awaitToast("客户不存在");
        assertFalse(detail.isFinishing());
        // A refusal leaves the result at its default RESULT_CANCELED, so the list does not reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }
}
