package com.android.jcj.breedseller2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.jcj.breedseller2.activitys.NoticeActivity;
import com.android.jcj.breedseller2.activitys.NoticeDetailActivity;
import com.android.jcj.breedseller2.activitys.SiLiaoActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import q.rorbin.badgeview.QBadgeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Messages (SiLiaoActivity), notices (NoticeActivity) and the notice detail. Marks notice 3 (春季防疫提醒) read for lisi. */
public class MessageNoticeTest extends AppTestBase {

    @Test
    public void messagesLoadNextPageAndStopAtTheEnd() throws Exception {
        signedInAs("1", 1);
        SiLiaoActivity activity = Robolectric.buildActivity(SiLiaoActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.recycleView);
        // zhangsan has 9 messages: page 0 holds 8, load-more fetches the 9th (the oldest), then the footer
        idleUntil(() -> list.getChildCount() == 10 && !text(list.getChildAt(8), R.id.tv_title).isEmpty());
        View last = list.getChildAt(8);
        assertEquals("订单已发货", text(last, R.id.tv_title));
        assertEquals("2024-05-03 15:00", text(last, R.id.tv_date));
        assertEquals("订单DD202405030003已发货，请注意查收。", text(last, R.id.tv_content));
        // a message row carries no feed-row inputs
        assertNull(last.findViewById(R.id.sp_type));
        assertNull(last.findViewById(R.id.et_animal_count));
        // The newest message comes first.
        assertEquals("客户回访提醒", text(list.getChildAt(0), R.id.tv_title));
        // a short page ends paging: the footer shows the end and no further page is asked for
        for (int i = 0; i < 20; i++) {
            // Twenty idles with 10 ms sleeps give about 200 ms for any further page, answered off
            // the main thread, to arrive and grow the list.
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(10, list.getChildCount());
        assertEquals("没有更多数据了", ((android.widget.TextView) list.getChildAt(9)).getText().toString());
    }

    /** A refresh whose next page is lost to a network error closes the footer; page 0's rows stay. */
    @Test
    public void messagesFailedNextPageClosesTheFooter() throws Exception {
        signedInAs("1", 1);
        SiLiaoActivity activity = Robolectric.buildActivity(SiLiaoActivity.class).setup().get();
        ViewGroup list = activity.findViewById(R.id.recycleView);
        // 8 rows of page 0, the 9th from load-more, and the footer.
        idleUntil(() -> list.getChildCount() == 10);
        pull(activity.findViewById(R.id.swipeLayout));
        // Armed after the pull, so the refresh of page 0 still succeeds and only the page after it
        // fails.
        networkFails("comMessList");
        // 8 children and no footer: the footer is gone and page 0's rows stay bound.
        idleUntil(() -> list.getChildCount() == 8 && !text(list.getChildAt(7), R.id.tv_title).isEmpty());
    }

    /** The badge drawn over a notice row (bound to its layout_root), or null. */
    private static QBadgeView badge(View row) {
        View target = row.findViewById(R.id.layout_root);
        // The badge is drawn into the target's overlay, which is reached only through its hidden
        // getOverlayView method.
        ViewGroup overlay = ReflectionHelpers.callInstanceMethod(target.getOverlay(), "getOverlayView");
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i) instanceof QBadgeView) return (QBadgeView) overlay.getChildAt(i);
        }
        return null;
    }

    private static View awaitRow(NoticeActivity activity, String title) throws Exception {
        ViewGroup list = activity.findViewById(R.id.recycleView);
        // rowWith is run again after the wait because the lambda cannot hand the row out.
        idleUntil(() -> rowWith(list, title) != null);
        return rowWith(list, title);
    }

    @Test
    public void noticesLoadMoreEndsOnNetworkError() throws Exception {
        signedInAs("1", 1);
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        awaitRow(activity, "春季防疫提醒");
        BaseQuickAdapter<?, ?> adapter = ReflectionHelpers.getField(activity, "adapter");
        networkFails("cmsArticleList");
        // the footer asks for the next page as after a full page; the failure closes it
        adapter.loadMoreComplete();
        // 3 notices plus the load-more footer.
        assertEquals(4, adapter.getItemCount());
        // The failed page takes the footer away, leaving the 3 notices.
        idleUntil(() -> adapter.getItemCount() == 3);
    }

    @Test
    public void readingNoticeClearsBadgeAndOpensDetail() throws Exception {
        // Reading the notice here marks it read on the server for lisi, so the first badge check
        // holds only while it is still unread there.
        signedInAs("2", 1);
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        View row = awaitRow(activity, "春季防疫提醒");
        assertEquals(View.VISIBLE, badge(row).getVisibility());
        row.findViewById(R.id.layout_root).performClick();
        // The click rebinds the row, so it is looked up again before its badge is checked.
        row = awaitRow(activity, "春季防疫提醒");
        assertEquals(View.GONE, badge(row).getVisibility());
        Intent next = awaitStarted(activity);
        assertEquals(NoticeDetailActivity.class.getName(), next.getComponent().getClassName());

        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, next).setup().get();
        View shown = detail.getWindow().getDecorView();
        assertEquals("春季防疫提醒", text(shown, R.id.tv_title));
        assertEquals("2024-05-12 08:30", text(shown, R.id.tv_date));
        assertEquals("请提醒养殖户按时做好口蹄疫免疫。", text(shown, R.id.tv_content));

        // the server kept it read: a new list shows no badge on it, and a click opens it at once
        NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        row = awaitRow(again, "春季防疫提醒");
        assertEquals(View.GONE, badge(row).getVisibility());
        // Another notice keeps its badge, so the gone badge is not every badge switched off.
        assertEquals(View.VISIBLE, badge(awaitRow(again, "育肥牛精补料调价通知")).getVisibility());
        row.findViewById(R.id.layout_root).performClick();
        // An already read notice opens without waiting for the server.
        assertNotNull(shadowOf(again).getNextStartedActivity());
    }
}
