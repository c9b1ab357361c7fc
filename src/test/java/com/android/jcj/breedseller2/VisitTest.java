/*
 * Tests the visit list and recording a visit, with the server's answers and failures set through
 * the base class helpers. Each test signs in as a user with a list type, builds VistiActivity, and
 * idles until a named row appears. It then clicks the row and inspects the intent that the list
 * starts for a result. Type 1 and type 5 lists carry the customer in different shapes, and both
 * must yield the same CustomEntity extra. The recording test carries that intent into a real
 * VisitDetailActivity, feeds it a camera result and form input, and saves. It then hands the
 * result back to the list, which must reload and show the new visit.
 */
package com.android.jcj.breedseller2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.jcj.breedseller2.activitys.VisitDetailActivity;
import com.android.jcj.breedseller2.activitys.VistiActivity;
import com.android.jcj.breedseller2.utils.UploadPic;
import com.bellevio.CustomEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The visit list (VistiActivity) and recording a visit (VisitDetailActivity). Records one visit, on lisi's customer 沈牛倌 (id 13). */
public class VisitTest extends AppTestBase {

    /** Builds the visit list and waits (idling through the paged load) for the row showing name. */
    private static View awaitRow(VistiActivity activity, String name) throws Exception {
        ViewGroup list = activity.findViewById(R.id.recycleView);
        // idleUntil only waits for the condition, so the row is looked up again to be returned.
        idleUntil(() -> rowWith(list, name) != null);
        return rowWith(list, name);
    }

    /** Clicks the row and returns what the list sent (request 10131, VisitDetailActivity). */
    private static IntentForResult open(VistiActivity activity, View row) {
        row.performClick();
        IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        // Checked on every open, so each test also proves the list starts the detail screen for a
        // result with this code.
        assertEquals(10131, sent.requestCode);
        assertEquals(VisitDetailActivity.class.getName(), sent.intent.getComponent().getClassName());
        return sent;
    }

    private static CustomEntity customer(IntentForResult sent) {
        // A cast of a missing extra gives null, which then fails at the first getter call.
        return (CustomEntity) sent.intent.getSerializableExtra("data");
    }

    @Test
    public void listLoadsChainThenPagesAndOpensDetailInBothFormats() throws Exception {
        // type 1: the user's customers with their latest visit; 王大牛 (id 1) is on page 1
        signedInAs("1", 1);
        VistiActivity sales = Robolectric.buildActivity(VistiActivity.class).setup().get();
        View row = awaitRow(sales, "王大牛");
        assertEquals("稳定客户", text(row, R.id.tv_status));
        assertEquals("牛", text(row, R.id.tv_type));
        IntentForResult sent = open(sales, row);
        CustomEntity c = customer(sent);
        assertEquals("1", c.getId());
        // The visit id and last time come from the customer's latest visit.
        assertEquals("1", c.getVisitID());
        assertEquals("2024-05-02 10:30", c.getLastTime());
        // the majors, units and types loaded before the list travel with it
        assertEquals(3, ((ArrayList<?>) sent.intent.getSerializableExtra("unit")).size());
        assertFalse(((ArrayList<?>) sent.intent.getSerializableExtra("niuList")).isEmpty());
        assertFalse(((ArrayList<?>) sent.intent.getSerializableExtra("yangType")).isEmpty());

        // type 5: the visits themselves, the customer nested under "cus"
        signedInAs("3", 5);
        VistiActivity office = Robolectric.buildActivity(VistiActivity.class).setup().get();
        row = awaitRow(office, "蒋草原");
        assertEquals("羊", text(row, R.id.tv_type));
        // In type 5 the customer's fields come from the nested "cus" object, while the visit
        // fields come from the row itself.
        c = customer(open(office, row));
        assertEquals("12", c.getId());
        assertEquals("4", c.getVisitID());
        assertEquals("出栏前加量", c.getVisitContent());
        // One image comes from the visit record.
        assertEquals(1, c.getVisitImgs().size());
    }

    /** A retry from the tips view loads the lookups once, not twice; a reload whose next page fails closes the footer. */
    @Test
    public void retryAndFailedNextPageAfterNetworkErrors() throws Exception {
        signedInAs("1", 1);
        // Only the list request fails at first, so the error row appears in place of the
        // customers.
        networkFails("salesVisitList");
        VistiActivity sales = Robolectric.buildActivity(VistiActivity.class).setup().get();
        ViewGroup list = sales.findViewById(R.id.recycleView);
        idleUntil(() -> rowWith(list, "网络异常") != null);
        networkFails();
        ((ViewGroup) rowWith(list, "网络异常")).getChildAt(0).performClick();
        // Three units, the same as with no failure, show that the retry did not append the lookups
        // a second time.
        IntentForResult sent = open(sales, awaitRow(sales, "王大牛"));
        assertEquals(3, ((ArrayList<?>) sent.intent.getSerializableExtra("unit")).size());

        // RESULT_OK triggers a reload; the list request fails again during it.
        shadowOf(sales).receiveResult(sent.intent, Activity.RESULT_OK, null);
        networkFails("salesVisitList");
        idleUntil(() -> list.getChildCount() == 8);
    }

    /** Rows without an area show, in both list formats. */
    @Test
    public void sparseRowsShowWithoutACrash() throws Exception {
        // A single row that has no area fields. The same answer feeds both formats: flat fields
        // for type 1 and the nested "cus" object for type 5.
        answers("salesVisitList", "[{\"id\":\"99\",\"cusName\":\"无片区\",\"cus\":{\"id\":\"99\",\"cusName\":\"无片区\"}}]");
        signedInAs("1", 1);
        awaitRow(Robolectric.buildActivity(VistiActivity.class).setup().get(), "无片区");
        signedInAs("3", 5);
        awaitRow(Robolectric.buildActivity(VistiActivity.class).setup().get(), "无片区");
    }

    @Test
    public void recordVisitWithPhotoThenListReloadsWithIt() throws Exception {
        signedInAs("2", 1);
        VistiActivity list = Robolectric.buildActivity(VistiActivity.class).setup().get();
        IntentForResult sent = open(list, awaitRow(list, "沈牛倌"));
        // An empty visit id marks a customer with no visit yet, so the detail screen opens for a
        // new record.
        assertEquals("", customer(sent).getVisitID());

        VisitDetailActivity detail = Robolectric.buildActivity(VisitDetailActivity.class, sent.intent).setup().get();
        assertEquals("沈牛倌", text(detail.getWindow().getDecorView(), R.id.tv_name));
        // a photo through the camera and its activity result
        detail.findViewById(R.id.tv_add_photo).performClick();
        // Picks 拍照 in the photo dialog; the camera intent carries the target file as a Uri in
        // EXTRA_OUTPUT.
        findTextView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(UploadPic.CAMERA_WITH_DATA, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a real 40 by 40 JPEG where the camera would have, so the activity result has a
        // picture at that path.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ViewGroup photos = detail.findViewById(R.id.ll_photos);
        idleUntil(() -> photos.getChildCount() == 1);
        // 中期 (a new stage): two rows of the first breed, 西门塔尔牛, each with its own head count
        View zhong = ((ViewGroup) detail.findViewById(R.id.root)).getChildAt(1);
        // Plus adds a second row to the middle stage; both rows start on the first breed.
        zhong.findViewById(R.id.iv_plus).performClick();
        ViewGroup zhongRows = zhong.findViewById(R.id.root);
        ((EditText) zhongRows.getChildAt(0).findViewById(R.id.et_animal_count)).setText("16");
        ((EditText) zhongRows.getChildAt(1).findViewById(R.id.et_animal_count)).setText("14");

        View save = detail.findViewById(R.id.rightRelativeLayout);
        // The first save, with empty content, must be refused with a toast before any confirm
        // dialog appears.
        save.performClick();
        awaitToast("请填写拜访内容");
        ((EditText) detail.findViewById(R.id.et_content)).setText("t3 拜访: 补栏计划");
        save.performClick();
        // The second save asks for confirmation, and 确定 submits the visit.
        findTextView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        awaitToast("提交成功");
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // RESULT_OK reloads the list from page 0; the customer now has a visit made today
        shadowOf(list).receiveResult(sent.intent, Activity.RESULT_OK, null);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeLayout);
        // The reload shows the refresh spinner at once; when it stops, the first page has arrived.
        assertTrue(swipe.isRefreshing());
        idleUntil(() -> !swipe.isRefreshing());
        CustomEntity visited = customer(open(list, awaitRow(list, "沈牛倌")));
        assertFalse(visited.getVisitID().isEmpty());
        // Only the date part is compared, since the exact time of saving is not known.
        assertTrue(visited.getLastTime().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        // the office list carries the visit's text and photo, shown by the detail screen
        signedInAs("3", 5);
        VistiActivity office = Robolectric.buildActivity(VistiActivity.class).setup().get();
        VisitDetailActivity shown = Robolectric.buildActivity(VisitDetailActivity.class,
                open(office, awaitRow(office, "沈牛倌")).intent).setup().get();
        assertEquals("t3 拜访: 补栏计划", text(shown.getWindow().getDecorView(), R.id.et_content));
        assertEquals(1, ((ViewGroup) shown.findViewById(R.id.ll_photos)).getChildCount());
        // Rows of the middle stage in the shown visit; they are compared as a set because the row
        // order after the round trip is not asserted.
        ViewGroup shownRows = ((ViewGroup) shown.findViewById(R.id.root)).getChildAt(1).findViewById(R.id.root);
        Set<String> heads = new HashSet<>();
        for (int i = 0; i < shownRows.getChildCount(); i++) {
            heads.add(text(shownRows.getChildAt(i), R.id.et_animal_count));
        }
        assertEquals(new HashSet<>(Arrays.asList("16", "14")), heads);
    }
}
