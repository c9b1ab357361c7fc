/*
 * Tests the app's custom views under Robolectric with native graphics. Each test builds a view
 * against a bare Activity that is made fresh before every test, drives it through its public
 * calls, and then checks text, visibility, layout parameters, measured sizes or drawn pixels. The
 * draw helper measures, lays out and renders a view into a bitmap so that pixel colours can be
 * asserted. The choices helper builds the feed, unit and breed option lists for the SiWeiView
 * panels. The shown helper attaches a panel and idles until its data has the expected number of
 * rows.
 */
package com.android.jcj.breedseller2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.bellevio.SiLiaoEntitys;
import com.views.AddrTextView;
import com.views.CircleImageView;
import com.views.CustomEditText;
import com.views.CustomGridView;
import com.views.CustomListView;
import com.views.CustomPopWindow;
import com.views.SiWeiView;
import com.views.TipsViews;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The views in com.views (TitleView is tested with the order detail screen in OrderTest). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest extends AppTestBase {

    /**
     * Recreated by openScreen before each test, so no content set by one test carries into the
     * next.
     */
    private Activity activity;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Renders the view at exactly w by h pixels. EXACTLY specs force that size whatever the view
     * asks for, layout puts it at the origin, and the ARGB_8888 bitmap keeps alpha, so transparent
     * corners can be told apart from painted ones.
     */
    private static Bitmap draw(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void tipsShowTheCaseAndHideWithData() {
        TipsViews tips = new TipsViews(activity);
        // A one-element array lets the lambda set a flag, because locals captured by a lambda must
        // be effectively final.
        boolean[] tapped = new boolean[1];
        tips.setTipsClickListener(() -> tapped[0] = true);
        // An empty list with the no-data status shows the tip with that status's default text.
        tips.doTipsView(TipsViews.TIPS_STATUS.TASK_NODATA, new ArrayList(), null);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("无任何数据", text(tips, R.id.tipText));
        // An empty message also falls back to the status's default text.
        tips.doTipsView(TipsViews.TIPS_STATUS.TASK_NONETWORK, "");
        assertEquals("无网络连接", text(tips, R.id.tipText));
        tips.doTipsView(TipsViews.TIPS_STATUS.TASK_NODATA, "没有客户");
        assertEquals("没有客户", text(tips, R.id.tipText));
        tips.findViewById(R.id.rooot).performClick();
        assertTrue(tapped[0]);
        // Non-empty data hides the whole tips view, whatever the status.
        tips.doTipsView(TipsViews.TIPS_STATUS.TASK_NONETWORK, Collections.singletonList("row"), null);
        assertEquals(View.GONE, tips.getVisibility());
        // without a status, empty data shows the no-data tip with the message
        tips.doTipsView(new ArrayList(), "暂无客户");
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("暂无客户", text(tips, R.id.tipText));
    }

    @Test
    public void popWindowShowsListAndReportsTheRow() {
        CustomPopWindow pop = new CustomPopWindow(activity);
        pop.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"牛", "羊"}));
        // Stays -1 unless a click reaches the listener.
        int[] picked = {-1};
        pop.setOnItemClicListen((parent, view, position, id) -> picked[0] = position);
        pop.showAsDropDown(activity.findViewById(android.R.id.content));
        // The popup must be the latest one shown in the app, which proves showAsDropDown opened
        // this window.
        assertSame(pop, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertTrue(pop.isShowing() && pop.isOutsideTouchable());
        ListView list = pop.getContentView().findViewById(R.id.pop_ListView);
        // Clicks row 1 (羊) without a row view; position 1 must reach the listener unchanged.
        list.performItemClick(null, 1, 1);
        assertEquals(1, picked[0]);
    }

    /**
     * Takes id and name pairs, so the varargs need an even length; an odd count throws
     * ArrayIndexOutOfBoundsException at i + 1. Each pair fills the id, unit and animal fields
     * alike, so one list can serve as feed, unit or breed options. For example, ("1", "吨") gives
     * one SiLiao whose ids are all "1" and whose names are all 吨.
     */
    private static ArrayList<SiLiaoEntitys.SiLiao> choices(SiWeiView.TYPE_SiLiaoData type, String... idsAndNames) {
        ArrayList<SiLiaoEntitys.SiLiao> list = new ArrayList<>();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            SiLiaoEntitys.SiLiao s = new SiLiaoEntitys().createSiLiao();
            s.setType_siLiaoData(type);
            s.setId(idsAndNames[i]);
            s.setContent(idsAndNames[i + 1]);
            s.setUnitId(idsAndNames[i]);
            s.setUnitContent(idsAndNames[i + 1]);
            s.setAnimalID(idsAndNames[i]);
            s.setAnimalContent(idsAndNames[i + 1]);
            list.add(s);
        }
        return list;
    }

    /**
     * Field initializers run for each test instance, so every test gets fresh lists. The first
     * entries (feed 101, unit 1, breed 1) are what a new row shows before any choice, as the
     * create test expects.
     */
    private final ArrayList<SiLiaoEntitys.SiLiao> feeds = choices(SiWeiView.TYPE_SiLiaoData.DATA_SILIAO, "101", "育肥牛精补料", "102", "犊牛开食料");
    private final ArrayList<SiLiaoEntitys.SiLiao> units = choices(SiWeiView.TYPE_SiLiaoData.DATA_UNIT, "1", "吨", "2", "袋");
    private final ArrayList<SiLiaoEntitys.SiLiao> breeds = choices(SiWeiView.TYPE_SiLiaoData.DATA_ANIMAL_TYPE, "1", "西门塔尔牛", "2", "安格斯牛");

    /** Shows the panel; its spinners report their selection once laid out. */
    private SiLiaoEntitys shown(SiWeiView panel, View view, int rows) throws Exception {
        activity.setContentView(view);
        // The spinners report only after layout, so the panel's data is read only once it holds
        // the expected row count; reading earlier could miss rows.
        idleUntil(() -> panel.getDatas().getSiLiaoList().size() == rows);
        return panel.getDatas();
    }

    @Test
    public void siWeiCreatePanelAddsAndRemovesRows() throws Exception {
        SiWeiView panel = new SiWeiView(activity, true);
        View view = panel.setData(SiWeiView.TYPE_Animal.Niu, SiWeiView.TYPE_Time.Qian, feeds, units, breeds);
        assertEquals("（牛）", text(view, R.id.tv_animal_type));
        assertEquals("前期存栏量：", text(view, R.id.tv_time));
        ViewGroup rows = view.findViewById(R.id.root);
        ((EditText) view.findViewById(R.id.et_total_count)).setText("120");
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_count)).setText("5");
        // Text typed before the panel is attached still reaches its data: a total of 120 and a
        // count of 5 in the first row.
        SiLiaoEntitys.SiLiao row = shown(panel, view, 1).getSiLiaoList().get(0);
        assertEquals("120", panel.getDatas().getCount());
        // Joined into one string, so a failure shows every field at once; the blank head count
        // comes back as 0.
        assertEquals("101 5 1 1 0", row.getId() + " " + row.getSiLiaoCount() + " " + row.getUnitId() + " "
                + row.getAnimalID() + " " + row.getAnimalCount());

        view.findViewById(R.id.iv_plus).performClick();
        assertEquals(2, shown(panel, view, 2).getSiLiaoList().size());
        // Two removals with two rows present: the second must leave the last row in place.
        view.findViewById(R.id.iv_minus).performClick();
        view.findViewById(R.id.iv_minus).performClick();
        // the last row stays; the removed row's choices went with it
        assertEquals(1, panel.getDatas().getSiLiaoList().size());
    }

    @Test
    public void siWeiEditPanelShowsStoredRows() throws Exception {
        SiLiaoEntitys stored = new SiLiaoEntitys();
        stored.setCount("80");
        ArrayList<SiLiaoEntitys.SiLiao> list = choices(SiWeiView.TYPE_SiLiaoData.DATA_SILIAO, "102", "犊牛开食料");
        list.get(0).setSiLiaoCount("7");
        list.get(0).setUnitId("2");
        list.get(0).setAnimalID("2");
        list.get(0).setAnimalCount("9");
        stored.setSiLiaoList(list);
        SiWeiView panel = new SiWeiView(activity, true);
        // The overload with stored data preselects the stored feed; 102 is the second option, so
        // the feed spinner sits at position 1.
        View view = panel.setData(SiWeiView.TYPE_Animal.Yang, SiWeiView.TYPE_Time.Hou, feeds, stored, units, breeds);
        assertEquals("（羊）", text(view, R.id.tv_animal_type));
        assertEquals("后期存栏量：", text(view, R.id.tv_time));
        assertEquals(1, ((Spinner) view.findViewById(R.id.sp_type)).getSelectedItemPosition());
        SiLiaoEntitys data = shown(panel, view, 1);
        SiLiaoEntitys.SiLiao row = data.getSiLiaoList().get(0);
        // The stored unit id 2 and breed id 2 come back as the names 袋 and 安格斯牛, so the panel
        // matches stored ids against the option lists.
        assertEquals("80 102 7 袋 安格斯牛 9", data.getCount() + " " + row.getId() + " " + row.getSiLiaoCount() + " "
                + row.getUnitContent() + " " + row.getAnimalContent() + " " + row.getAnimalCount());
    }

    @Test
    public void addrTextPutsRedDefaultTagFirst() {
        AddrTextView addr = new AddrTextView(activity);
        int[] margins = new int[2];
        boolean[] red = new boolean[2];
        for (int i = 0; i < 2; i++) {
            // Pass 0 shows the default tag and pass 1 hides it.
            addr.setDefVisibility(i == 0, "新城区保合少镇一组");
            // Read before drawing: the bottom margin is set by setDefVisibility itself, 20 with
            // the tag and 0 without it.
            margins[i] = ((ViewGroup.MarginLayoutParams) addr.getLayoutParams()).bottomMargin;
            Bitmap bitmap = draw(addr, 600, 80);
            // Scans column by column and stops at the first strongly red, opaque pixel; only the
            // tag is expected to be red.
            for (int x = 0; x < 600 && !red[i]; x++) {
                for (int y = 0; y < 80; y++) {
                    int c = bitmap.getPixel(x, y);
                    red[i] |= Color.red(c) > 180 && Color.green(c) < 120 && Color.alpha(c) > 200;
                }
            }
        }
        assertEquals(20, margins[0]);
        assertEquals(0, margins[1]);
        assertTrue(red[0]);
        assertFalse(red[1]);

        // Only as wide as the tag and the address, leaving out the 20 px gap between them: the
        // address's end goes on a second line.
        String longAddr = "内蒙古自治区包头市土默特右旗萨拉齐镇一组";
        Paint paint = new Paint();
        paint.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.dimens_14));
        Rect tag = new Rect(), address = new Rect();
        // 6 is the length of "[默认地址]". Text bounds are tight ink boxes, so the sum of the two
        // widths is narrower than the laid-out text with its gap.
        paint.getTextBounds("[默认地址]", 0, 6, tag);
        paint.getTextBounds(longAddr, 0, longAddr.length(), address);
        addr.setDefVisibility(true, longAddr);
        // This width leaves out the 20 px gap, so the address cannot end on the first line.
        Bitmap bitmap = draw(addr, tag.width() + address.width(), 80);
        boolean secondLine = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Starts half a text height below the middle row (40) of the 80 px view, so any opaque
            // pixel found from there down belongs to a second line. For example, an address 20 px
            // tall starts the scan at y 50.
            for (int y = 40 + address.height() / 2; y < 80; y++) {
                secondLine |= Color.alpha(bitmap.getPixel(x, y)) > 200;
            }
        }
        assertTrue(secondLine);
    }

    @Test
    public void editTextDeleteKeyDropsTheLastCharacter() {
        CustomEditText edit = new CustomEditText(activity);
        edit.setText("13900000001");
        // The caret goes after "139", far from the end.
        edit.setSelection(3);
        // used up here: passed on, the field would delete a second character
        assertTrue(edit.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        // The last digit is dropped, not the one before the caret, and the caret moves to the new
        // end at 10.
        assertEquals("1390000000", edit.getText().toString());
        assertEquals(10, edit.getSelectionStart());
    }

    @Test
    public void expandedListAndGridMeasureEveryRow() {
        // There are 20 rows, and the adapter fixes each one at 50 px, so the expected heights come
        // out in whole rows.
        String[] items = new String[20];
        java.util.Arrays.fill(items, "行");
        CustomListView list = new CustomListView(activity);
        CustomGridView grid = new CustomGridView(activity);
        grid.setNumColumns(2);
        // With no divider, the list height is just the number of rows times 50.
        list.setDividerHeight(0);
        for (AbsListView v : new AbsListView[]{list, grid}) {
            v.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    // The fixed row height keeps the totals independent of the theme's list item
                    // height.
                    row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                    return row;
                }
            });
            // inside a ScrollView a list gets no height limit; a plain one is then one row tall
            v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // 20 rows give 1000 px; the grid has 2 columns, so it has 10 rows and 500 px.
        assertEquals(20 * 50, list.getMeasuredHeight());
        assertEquals(10 * 50, grid.getMeasuredHeight());
    }

    @Test
    public void circleImageDrawsRound() {
        CircleImageView image = new CircleImageView(activity);
        image.setImageDrawable(new ColorDrawable(Color.BLUE));
        Bitmap bitmap = draw(image, 100, 100);
        // (2, 2) lies outside the circle inscribed in the 100 px square (about 68 px from the
        // centre), so it stays transparent. (50, 3) is 47 px from the centre, inside the circle,
        // so the circle reaches almost to the edge.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));
        assertEquals(Color.BLUE, bitmap.getPixel(50, 50));
        assertEquals(Color.BLUE, bitmap.getPixel(50, 3));
    }
}
