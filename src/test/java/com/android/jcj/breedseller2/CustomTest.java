/*
 * Robolectric tests that drive the customer list, the customer detail and the search screens
 * against the server's data and check what the views show. Helpers read the RecyclerView's
 * attached rows by view id. They open the list signed in as a given user and wait until its second
 * page has loaded. They pick filter options from the header popups and start QueryActivity with a
 * hand-built flag and parameter map. Network answers can be replaced per method through the base
 * class. Waits go through idleUntil so that asynchronous responses reach the main looper before
 * the assertions run.
 */
package com.android.jcj.breedseller2;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.jcj.breedseller2.activitys.CustomActivity;
import com.android.jcj.breedseller2.activitys.CustomDetailActivity;
import com.android.jcj.breedseller2.activitys.NewCustomActivity;
import com.android.jcj.breedseller2.activitys.QueryActivity;
import com.android.jcj.breedseller2.activitys.VisitDetailActivity;
import com.bellevio.Constants;
import com.bellevio.CustomEntity;
import com.bellevio.SerializableMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer list (CustomActivity), the customer detail and the search screen (QueryActivity). */
public class CustomTest extends AppTestBase {

    /** The value shown in the given column of every customer row (the load-more footer has none). */
    private static List<String> column(RecyclerView list, int id) {
        // Only attached children are read, so this sees just the rows the RecyclerView has laid
        // out. A child without the id, such as the footer, is skipped.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                out.add(text(list.getChildAt(i), id));
            }
        }
        return out;
    }

    /** The load-more footer's text, or "" when the last row is no footer. */
    private static String footer(RecyclerView list) {
        // On an empty list getChildAt(-1) gives null, which is no TextView, so the result is "".
        View last = list.getChildAt(list.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : "";
    }

    private static CustomActivity openList(String userId, int type) throws Exception {
        signedInAs(userId, type);
        // setup() takes the activity through create, start and resume before any waiting.
        CustomActivity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // More than 8 names plus the end footer means that page 0 and the load-more page after it
        // have both arrived.
        idleUntil(() -> column(list, R.id.tv_name).size() > 8 && "没有更多数据了".equals(footer(list)));
        return activity;
    }

    /** Opens a filter header's popup and picks the option at the position; the list reloads. */
    private static void filter(CustomActivity activity, int header, int position, String label) throws Exception {
        activity.findViewById(header).performClick();
        // The header click shows a PopupWindow, and Robolectric keeps the latest one shown on the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView options = popup.getContentView().findViewById(R.id.pop_ListView);
        // A null view is enough for the item click. The position picks the option, counted from 0.
        options.performItemClick(null, position, 0);
        assertFalse(popup.isShowing());
        assertEquals(label, ((TextView) activity.findViewById(header)).getText().toString());
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        idleUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void listPagesRefreshesAndOpensDetail() throws Exception {
        CustomActivity activity = openList("1", 1);
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // Page 0 had 8 rows; the footer asked for page 1, whose rows follow them (no repeats), and
        // its short page ended paging (the footer shows the end).
        List<String> names = column(list, R.id.tv_name);
        // A set of the same size as the list proves that no customer appears twice across the two
        // pages.
        assertEquals(names.size(), new HashSet<>(names).size());
        assertTrue(names.contains("王大牛"));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        // pull drags from y 100 to 300 and releases, which must be enough for the layout to start
        // refreshing.
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        // Waiting for the count as well as the spinner covers the second page arriving after the
        // refresh ends. The rows must then match the earlier ones in order.
        idleUntil(() -> !swipe.isRefreshing() && column(list, R.id.tv_name).size() == names.size());
        assertEquals(names, column(list, R.id.tv_name));

        rowWith(list, "王大牛").performClick();
        // The intent is read right after the click with no wait. The customer travels under "data"
        // as a Serializable CustomEntity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000001", ((CustomEntity) next.getSerializableExtra("data")).getPhone());
    }

    /** A refresh whose next page is lost to a network error closes the footer: page 0's rows stay, nothing is left loading. */
    @Test
    public void failedNextPageClosesTheFooter() throws Exception {
        CustomActivity activity = openList("1", 1);
        RecyclerView list = activity.findViewById(R.id.recycleView);
        pull(activity.findViewById(R.id.swipeLayout));
        // networkFails makes cusList fail with a ConnectException until the test ends. Eight names
        // with exactly 8 attached children means one page is shown and no footer row is attached.
        networkFails("cusList");
        idleUntil(() -> column(list, R.id.tv_name).size() == 8 && list.getChildCount() == 8);
    }

    /** A row without an area and with empty feed fields shows in the list and in both searches; an answer without cusList empties the list. */
    @Test
    public void sparseRowsAndAnswersShowWithoutACrash() throws Exception {
        // One customer with no area field and empty strings for two feed-count fields, used both
        // as a list row and as a visit row.
        String row = "{\"id\":\"99\",\"cusName\":\"无片区\",\"nfattenTopFeedNum\":\"\",\"yfattenAfterFeedNum\":\"\","
                + "\"cus\":{\"id\":\"99\",\"cusName\":\"无片区\"}}";
        // answers wraps whatever service is installed at the time, so a later answers call for the
        // same method takes precedence over this one.
        answers("cusList", "{\"cusList\":[" + row + "]}");
        answers("salesVisitList", "[" + row + "]");
        signedInAs("1", 1);
        CustomActivity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleView);
        idleUntil(() -> column(list, R.id.tv_name).contains("无片区"));
        // A RESULT object without the cusList key, served to the next refresh.
        answers("cusList", "{\"total\":0}");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        pull(swipe);
        // The list must come back empty rather than keep the old row.
        idleUntil(() -> !swipe.isRefreshing() && column(list, R.id.tv_name).isEmpty());

        // search waits until a row shows, so each of these calls passes only when the sparse row
        // appears. Together they cover both query modes and a type 1 and a type 5 user.
        answers("cusList", "{\"cusList\":[" + row + "]}");
        search("1", 1, Constants.QUERY.CUSTOM, "无");
        search("1", 1, Constants.QUERY.CUSTOM_VISIT, "无");
        search("3", 5, Constants.QUERY.CUSTOM_VISIT, "无");
    }

    @Test
    public void filtersReloadTheList() throws Exception {
        CustomActivity activity = openList("1", 1);
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // 客户类型 直供: 孙建国 stays, 王大牛 (普通) goes.
        filter(activity, R.id.tv_type, 0, "直供");
        assertTrue(column(list, R.id.tv_name).contains("孙建国"));
        // a short first page ends paging without the end footer
        assertEquals(column(list, R.id.tv_name).size(), list.getChildCount());
        assertFalse(column(list, R.id.tv_name).contains("王大牛"));
        // 养殖种类 牛 on top of it: every row shows 牛; 刘美羊 goes.
        filter(activity, R.id.tv_area, 0, "牛");
        assertFalse(column(list, R.id.tv_name).contains("刘美羊"));
        // Without this check the loop below would pass on an empty list.
        assertFalse(column(list, R.id.tv_type).isEmpty());
        for (String scale : column(list, R.id.tv_type)) {
            assertEquals("牛", scale);
        }
        // 客户状态 三个月: every row shows 三个月, 孙建国 among them.
        filter(activity, R.id.tv_time, 2, "三个月");
        assertTrue(column(list, R.id.tv_name).contains("孙建国"));
        for (String status : column(list, R.id.tv_status)) {
            assertEquals("三个月", status);
        }
        // 稳定客户 among 牛 直供 has no one: the list empties and shows the server's message.
        filter(activity, R.id.tv_time, 4, "稳定客户");
        assertTrue(column(list, R.id.tv_name).isEmpty());
        // tipText is looked up under the RecyclerView, so the empty-state view is one of the
        // list's child views.
        assertEquals("暂无数据", text(list, R.id.tipText));
    }

    @Test
    public void addButtonOnlyForTypeOneAndSearchBarOpensQuery() throws Exception {
        CustomActivity activity = openList("1", 1);
        View add = activity.findViewById(R.id.rightRelativeLayout);
        // User type 1 gets the add button. The type 5 user opened below must not.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(NewCustomActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.query).performClick();
        Intent query = shadowOf(activity).getNextStartedActivity();
        assertEquals(QueryActivity.class.getName(), query.getComponent().getClassName());
        // The flag extra tells QueryActivity which search to run, and the list passes CUSTOM.
        assertEquals(Constants.QUERY.CUSTOM, query.getSerializableExtra("flag"));

        CustomActivity manager = openList("3", 5);
        assertEquals(View.GONE, manager.findViewById(R.id.rightRelativeLayout).getVisibility());
    }

    /** CustomDetailActivity: each breed shows only its own feed panels, with the rows the customer has. */
    @Test
    public void detailShowsFeedPanelsOfTheCustomersBreed() throws Exception {
        CustomActivity activity = openList("1", 1);
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // Each case gives the customer name, the phone, the number of children under R.id.root,
        // the first panel's animal label, and one feed name that must show somewhere in the
        // panels.
        String[][] cases = {
                {"王大牛", "13900000001", "3", "（牛）", "育肥牛精补料"},
                {"刘美羊", "13900000002", "2", "（羊）", "羔羊代乳料"},
                {"赵牧场", "13900000003", "2", "（牛）", "母羊预混料"}};
        // Declared outside the loop so the assertions after it can inspect the last case's panels.
        LinearLayout panels = null;
        for (String[] c : cases) {
            rowWith(list, c[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The intent from the row click is fed straight into a new CustomDetailActivity, so
            // the detail reads exactly the extras the list put in.
            CustomDetailActivity detail = Robolectric.buildActivity(CustomDetailActivity.class, intent).setup().get();
            assertEquals(c[0], text(detail.getWindow().getDecorView(), R.id.tv_name));
            assertEquals(c[1], text(detail.getWindow().getDecorView(), R.id.tv_phone));
            panels = detail.findViewById(R.id.root);
            // The customer name is the failure message. The parsed int is widened for the long
            // overload of assertEquals.
            assertEquals(c[0], Integer.parseInt(c[2]), panels.getChildCount());
            assertEquals(c[3], text(panels.getChildAt(0), R.id.tv_animal_type));
            assertTrue(c[0], allText(panels).contains(c[4]));
        }
        // 赵牧场 keeps cattle and sheep: the cattle panel (犊牛开食料 40 公斤 安格斯牛 15) above the sheep one.
        assertEquals("犊牛开食料40公斤安格斯牛15", allText(panels.getChildAt(0).findViewById(R.id.root)));
        // The second panel, below the cattle one, is the sheep panel.
        assertEquals("（羊）", text(panels.getChildAt(1), R.id.tv_animal_type));
    }

    /**
     * Concatenates the text of every TextView depth first with no separator, so a panel reads as
     * one string like the one asserted above. A view that is neither a TextView nor a ViewGroup
     * adds nothing.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(allText(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Signs in, then starts QueryActivity with the mode under "flag" and a SerializableMap under
     * "data". The map holds page 0, the user's id and type, and an empty cusName.
     */
    private static QueryActivity search(String userId, int type, Constants.QUERY mode, String name) throws Exception {
        signedInAs(userId, type);
        Map<String, String> params = new HashMap<>();
        params.put("page", "0");
        params.put("userId", userId);
        params.put("userType", "" + type);
        params.put("cusName", "");
        SerializableMap map = new SerializableMap();
        map.setMap(params);
        Intent intent = new Intent().putExtra("flag", mode).putExtra("data", map);
        QueryActivity activity = Robolectric.buildActivity(QueryActivity.class, intent).setup().get();
        EditText field = activity.findViewById(R.id.et_search);
        shadowOf(activity).setCurrentFocus(field);
        field.setText(name);
        // The search is fired through the editor action, as the keyboard's search key would fire
        // it, after the text has been set.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // Returns once at least one row has arrived. An empty result times out after idleUntil's
        // 30 seconds.
        idleUntil(() -> !column(list, R.id.tv_name).isEmpty());
        return activity;
    }

    /** QueryActivity, customers: matching rows only, the status column reads the status; a row opens the detail. */
    @Test
    public void searchCustomersByName() throws Exception {
        QueryActivity activity = search("1", 1, Constants.QUERY.CUSTOM, "大");
        RecyclerView list = activity.findViewById(R.id.recycleView);
        for (String name : column(list, R.id.tv_name)) {
            // The name is the failure message, showing which row broke the match.
            assertTrue(name, name.contains("大"));
        }
        View row = rowWith(list, "褚大姐");
        assertEquals("羊", text(row, R.id.tv_type));
        assertEquals("流失", text(row, R.id.tv_status));
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("褚大姐", ((CustomEntity) next.getSerializableExtra("data")).getName());
        // Opening a result also finishes the query screen.
        assertTrue(activity.isFinishing());
    }

    /** QueryActivity, visits: a type 5 user's rows are visits; the row carries the customer's id and the visit's. */
    @Test
    public void searchVisitsOpensVisitDetail() throws Exception {
        QueryActivity activity = search("3", 5, Constants.QUERY.CUSTOM_VISIT, "蒋");
        RecyclerView list = activity.findViewById(R.id.recycleView);
        rowWith(list, "蒋草原").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisitDetailActivity.class.getName(), next.getComponent().getClassName());
        CustomEntity entity = (CustomEntity) next.getSerializableExtra("data");
        // The entity carries the customer's id (12) and the visit's id (4) separately.
        assertEquals("12", entity.getId());
        assertEquals("4", entity.getVisitID());

        QueryActivity own = search("1", 1, Constants.QUERY.CUSTOM_VISIT, "刘美");
        // A type 1 user's visit search also lists the customer, first among the results.
        assertEquals("刘美羊", column(own.findViewById(R.id.recycleView), R.id.tv_name).get(0));
    }
}
