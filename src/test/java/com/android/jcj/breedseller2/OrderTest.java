/*
 * Checks BusinessActivity's four order tabs and OrderDetailActivity against the server's orders
 * for users 1 and 2. open signs in and builds the activity. tab clicks a tab header, then polls
 * the fragment manager until the matching fragment has a view and a non-empty listDatas, which is
 * read by reflection. The tests compare row counts, status texts, the load-more footer, the
 * refresh spinner and the number of loading dialogs, where each page request shows one dialog.
 */
package com.android.jcj.breedseller2;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.jcj.breedseller2.activitys.BusinessActivity;
import com.android.jcj.breedseller2.activitys.OrderDetailActivity;
import com.android.jcj.breedseller2.entitys.OrderEntity;
import com.android.jcj.breedseller2.fragments.FragmentAll;
import com.android.jcj.breedseller2.fragments.FragmentDone;
import com.android.jcj.breedseller2.fragments.FragmentTake;
import com.android.jcj.breedseller2.fragments.FragmentToSend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order lists in BusinessActivity and the order detail (OrderDetailActivity). */
public class OrderTest extends AppTestBase {

    /**
     * Set by open; tab and the tests read it, so open must run first.
     */
    private BusinessActivity business;

    private void open(String userId) {
        signedInAs(userId, 1);
        business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
    }

    /**
     * Needs the fragment's view to exist, since getView() is null before then.
     */
    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recycleView);
    }

    private static SwipeRefreshLayout swipe(Fragment f) {
        return f.getView().findViewById(R.id.swipeLayout);
    }

    /** The rows the fragment lists: the list it hands its adapter. */
    private static List<OrderEntity> rows(Fragment f) {
        // Read by reflection on every call, so a refresh that replaces the list shows up as a
        // different object.
        return ReflectionHelpers.getField(f, "listDatas");
    }

    /** Clicks the tab (0 for the one shown first) and waits for its first page. */
    private <F extends Fragment> F tab(int tabId, Class<F> cls) throws Exception {
        // Tab 0 is the one already shown at start, so there is nothing to click.
        if (tabId != 0) {
            business.findViewById(tabId).performClick();
        }
        // A one-slot array lets the lambda hand the fragment out; if several fragments match, the
        // last one found wins.
        Object[] found = new Object[1];
        idleUntil(() -> {
            for (Fragment f : business.getFragmentManager().getFragments()) {
                // Needs both the view and at least one row, so a tab with no orders never
                // satisfies this wait.
                if (cls.isInstance(f) && f.getView() != null && !rows(f).isEmpty()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    @Test
    public void allFirstThenEachTabListsOnlyItsStatus() throws Exception {
        open("1");
        FragmentAll all = tab(0, FragmentAll.class);
        // Only the first tab's fragment exists before any click; each other fragment is added when
        // its tab is opened.
        assertEquals(1, business.getFragmentManager().getFragments().size());
        Set<Integer> statuses = new HashSet<>();
        for (OrderEntity o : rows(all)) {
            statuses.add(o.getStatus());
        }
        // More than one distinct status in the All list shows that it is not filtered.
        assertTrue("ordType 0 lists every status", statuses.size() > 1);

        Fragment shown = all;
        // Each entry holds the tab header id, the fragment class, and the status text that every
        // row of that tab must show.
        Object[][] tabs = {{R.id.tv_to_send, FragmentToSend.class, "待发货"}, {R.id.tv_take, FragmentTake.class, "送货中"},
                {R.id.tv_done, FragmentDone.class, "已送达"}};
        for (Object[] t : tabs) {
            @SuppressWarnings("unchecked")
            Fragment f = tab((Integer) t[0], (Class<? extends Fragment>) t[1]);
            // Switching tabs hides the previous fragment rather than removing it.
            assertTrue(shown.isHidden());
            // zhangsan has three orders of each of these statuses
            assertEquals(3, rows(f).size());
            for (int i = 0; i < 3; i++) {
                assertEquals(t[2], text(list(f).getChildAt(i), R.id.tv_status));
            }
            shown = f;
        }
    }

    /** The load-more footer's text, or null while the last child is a row. */
    private static String footer(Fragment f) {
        // The footer is a bare TextView as the last child; any other last child counts as a row
        // and gives null.
        View last = list(f).getChildAt(list(f).getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    /**
     * FragmentAll/FragmentDone once kept the spinner on after a page came (until a load-more failed);
     * every tab once asked for the empty page after a short one. Each request shows a loading dialog.
     */
    @Test
    public void pagingEndsAndPullReloadsThenStopsSpinner() throws Exception {
        open("1");
        // Each entry holds the tab id (0 for the first tab), the fragment class, and how many
        // orders user 1 has in that tab.
        Object[][] tabs = {{0, FragmentAll.class, 10}, {R.id.tv_to_send, FragmentToSend.class, 3},
                {R.id.tv_take, FragmentTake.class, 3}, {R.id.tv_done, FragmentDone.class, 3}};
        for (Object[] t : tabs) {
            @SuppressWarnings("unchecked")
            Fragment f = tab((Integer) t[0], (Class<? extends Fragment>) t[1]);
            int total = (Integer) t[2];
            // a short page ends paging: reached by load-more it shows the end footer, as the first page no footer
            String end = total > 8 ? "没有更多数据了" : null;
            // Pages hold 8 rows. The 10 orders in All need one load-more, which ends on the end
            // footer. The 3 orders in each other tab fit in the first page, which shows no footer,
            // so end is null.
            idleUntil(() -> rows(f).size() == total && Objects.equals(end, footer(f)));
            // Keeps the current list object; the refresh counts as done once rows(f) returns a
            // different one.
            List<OrderEntity> before = rows(f);
            boolean[] shownSpinning = new boolean[1];
            // Records whether any row view was added while the spinner was still running.
            list(f).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewAdded(View parent, View child) {
                    shownSpinning[0] |= swipe(f).isRefreshing();
                }

                public void onChildViewRemoved(View parent, View child) {
                }
            });
            // Baseline dialog count; since each page request shows one loading dialog, the
            // difference afterwards counts the requests.
            int asked = ShadowDialog.getShownDialogs().size();
            pull(swipe(f));
            assertTrue("pull starts a refresh", swipe(f).isRefreshing());
            idleUntil(() -> rows(f) != before && rows(f).size() == total && Objects.equals(end, footer(f)));
            // Idles for about 200 ms more of real time, so a late extra page request or spinner
            // change shows up before the checks.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertFalse("the new page shows with the spinner stopped", shownSpinning[0] || swipe(f).isRefreshing());
            // The pages asked for equal the total rounded up to 8: (10+7)/8 = 2 for All and
            // (3+7)/8 = 1 for the others. One more would mean a request after the short page.
            assertEquals("no page is asked for after the short one", (total + 7) / 8, ShadowDialog.getShownDialogs().size() - asked);
            assertEquals(end, footer(f));
        }
    }

    @Test
    public void rowOpensDetailThatLoadsTheOrder() throws Exception {
        open("1");
        FragmentToSend toSend = tab(R.id.tv_to_send, FragmentToSend.class);
        list(toSend).getChildAt(0).performClick();
        Intent next = shadowOf(business).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The row's OrderEntity travels to the detail screen as the serializable extra "data".
        assertEquals("DD202405080008", ((OrderEntity) next.getSerializableExtra("data")).getOrderNum());

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        ViewGroup goods = detail.findViewById(R.id.ll_goods);
        // The goods rows arrive with the detail reply, so their presence shows that the load has
        // finished.
        idleUntil(() -> goods.getChildCount() > 0);
        View root = detail.getWindow().getDecorView();
        assertEquals("DD202405080008", text(root, R.id.tv_order_number));
        assertEquals("冯德胜", text(root, R.id.tv_name));
        assertEquals("待发货", text(root, R.id.tv_status));
        assertEquals("育肥牛精补料", text(goods.getChildAt(0), R.id.tv_goods_name));
        assertEquals("6", text(goods.getChildAt(0), R.id.tv_goods_num));
        // TitleView: title from the layout's app:title, its back slot finishes the screen
        assertEquals("订单详情", text(root, R.id.titleTextView));
        root.findViewById(R.id.leftRelativeLayout).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void deliveredOrderDoesNotOpen() throws Exception {
        open("1");
        FragmentDone done = tab(R.id.tv_done, FragmentDone.class);
        // A delivered order is stopped with a toast instead of opening the detail.
        list(done).getChildAt(0).performClick();
        awaitToast("订单已送达，不得修改");
        assertNull(shadowOf(business).getNextStartedActivity());
    }

    @Test
    public void unknownOrderShowsServerMessage() throws Exception {
        signedInAs("1", 1);
        // Only the id is set, so the detail screen must ask the server for order 999, which it
        // does not know.
        OrderEntity order = new OrderEntity();
        order.setOrderID("999");
        Intent intent = new Intent().putExtra("data", order);
        Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        awaitToast("订单不存在");
    }

    @Test
    public void emptyListShowsTipThatRetries() throws Exception {
        open("2"); // lisi has no order on the way (status 2)
        business.findViewById(R.id.tv_take).performClick();
        Fragment[] take = new Fragment[1];
        idleUntil(() -> {
            for (Fragment f : business.getFragmentManager().getFragments()) {
                // The empty tip R.id.rooot sits inside the list when the tab has no rows. Because
                // listDatas stays empty, tab() cannot be used here.
                if (f instanceof FragmentTake && f.getView() != null && list(f).findViewById(R.id.rooot) != null) {
                    take[0] = f;
                }
            }
            // Also waits for the spinner to stop, so the tap below starts a new refresh instead of
            // landing on the first load.
            return take[0] != null && !swipe(take[0]).isRefreshing();
        });
        list(take[0]).findViewById(R.id.rooot).performClick();
        // The refresh starts at once on the tap, before any reply comes.
        assertTrue("tapping the tip reloads", swipe(take[0]).isRefreshing());
    }
}
