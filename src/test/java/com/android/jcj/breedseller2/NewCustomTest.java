package com.android.jcj.breedseller2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.jcj.breedseller2.activitys.CustomActivity;
import com.android.jcj.breedseller2.activitys.CustomDetailActivity;
import com.android.jcj.breedseller2.activitys.NewCustomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NewCustomActivity, the new-customer form, signed in as lisi (type 1, sales area 土右片区, distributor 土右惠农饲料店). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewCustomTest extends AppTestBase {

    private NewCustomActivity activity;

    private void open() throws Exception {
        // User 2 is lisi, whose distributors and sales area the form loads.
        signedInAs("2", 1);
        activity = Robolectric.buildActivity(NewCustomActivity.class).setup().get();
        awaitPanels();
    }

    /** The chain's last step (breeds) builds the feed panels; nothing on screen tells it apart. */
    private void awaitPanels() throws Exception {
        // Read by reflection; the field stays null until the breeds load has built the panels.
        java.lang.reflect.Field panel = NewCustomActivity.class.getDeclaredField("nHView");
        panel.setAccessible(true);
        idleUntil(() -> panel.get(activity) != null);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Taps the item with this text in the most recent dialog.
     */
    private void tapInDialog(String text) {
        findTextView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /** Opens a picker, taps the given item of each level, confirms. */
    private void pick(int field, int... items) {
        // Levels are the popup's lists tagged options1, options2 and so on. Each number is the
        // position tapped in that level, and confirm must close the popup.
        view(field).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (int level = 0; level < items.length; level++) {
            ((ListView) popup.getContentView().findViewWithTag("options" + (level + 1))).performItemClick(null, items[level], 0);
        }
        popup.getContentView().findViewWithTag("confirm").performClick();
        assertFalse(popup.isShowing());
    }

    private void breed(String name) {
        view(R.id.tv_animals).performClick();
        tapInDialog(name);
    }

    /**
     * Writes a size x size image of one colour. A .png name gives PNG and any other name JPEG, at
     * quality 90. Parent folders are created first.
     */
    private static File image(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF4CAF50);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps save; returns the toast it shows (null when every check passed and the AlertView opened). */
    private String save() {
        // Cleared first, so a null result means this tap raised no toast.
        ShadowToast.reset();
        view(R.id.rightRelativeLayout).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    @Test
    public void fillAndSubmitAddsTheCustomer() throws Exception {
        open();
        // Load chain: lisi's distributors, sales areas, the areas with their regions.
        Spinner dealers = (Spinner) view(R.id.tv_peisong_person);
        // The spinner's first item is lisi's only distributor.
        assertEquals("土右惠农饲料店", ((com.bellevio.CustomSelectEntity) dealers.getAdapter().getItem(0)).getName());
        pick(R.id.tv_addr_pianqu, 0);
        assertEquals("土右片区", ((TextView) view(R.id.tv_addr_pianqu)).getText().toString());
        // The second area, then its second region.
        pick(R.id.tv_area, 1, 1);
        assertEquals("包头市土默特右旗", ((TextView) view(R.id.tv_area)).getText().toString());

        // Breed 牛: three cattle panels, each with one feed row; + adds a row, - removes down to one.
        breed("牛");
        ViewGroup panels = (ViewGroup) view(R.id.root);
        assertEquals(3, panels.getChildCount());
        View first = panels.getChildAt(0);
        ViewGroup rows = first.findViewById(R.id.root);
        first.findViewById(R.id.iv_plus).performClick();
        assertEquals(2, rows.getChildCount());
        first.findViewById(R.id.iv_minus).performClick();
        // The second minus finds one row left and keeps it: a panel never drops below one row.
        first.findViewById(R.id.iv_minus).performClick();
        assertEquals(1, rows.getChildCount());
        // Two rows of one breed (the first, 西门塔尔牛) in the first panel; every row its own head count.
        first.findViewById(R.id.iv_plus).performClick();
        // Head counts per panel and row: panel 0 gets two rows (15 and 9), the others one each.
        // Row j's count is 5 + j, so 5 and 6.
        String[][] heads = {{"15", "9"}, {"20"}, {"30"}};
        for (int i = 0; i < 3; i++) {
            View panel = panels.getChildAt(i);
            ((EditText) panel.findViewById(R.id.et_total_count)).setText("20");
            for (int j = 0; j < heads[i].length; j++) {
                View row = ((ViewGroup) panel.findViewById(R.id.root)).getChildAt(j);
                ((EditText) row.findViewById(R.id.et_count)).setText("" + (5 + j));
                ((EditText) row.findViewById(R.id.et_animal_count)).setText(heads[i][j]);
            }
        }

        // Photo from the gallery: a small PNG, kept as it is by Luban (under 100 KB).
        view(R.id.iv_header).performClick();
        tapInDialog("相册");
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The form starts the gallery with request code 3021 and takes the photo from the result's
        // data URI.
        assertEquals(3021, gallery.requestCode);
        File png = image(new File(activity.getCacheDir(), "head.png"), 64);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // A new name each run, so the list below finds this run's customer among earlier ones.
        String name = "测试客户" + System.nanoTime() % 100000;
        type(R.id.et_name, name);
        type(R.id.et_card, "150221199001010011");
        type(R.id.et_phone, "13912345678");
        type(R.id.et_addrDetail, "萨拉齐镇一组");
        // Until the compressed photo is in, save asks for a photo.
        idleUntil(() -> save() == null);
        assertNotNull(findTextView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定提交吗？"));
        tapInDialog("确定");
        awaitToast("请求成功");
        // On success the form closes itself.
        assertTrue(activity.isFinishing());

        CustomActivity list = Robolectric.buildActivity(CustomActivity.class).setup().get();
        RecyclerView rowsView = list.findViewById(R.id.recycleView);
        // The new row may not be bound at once; wait until it shows.
        idleUntil(() -> rowWith(rowsView, name) != null);
        rowWith(rowsView, name).performClick();
        CustomDetailActivity detail = Robolectric.buildActivity(CustomDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The feed rows went out as id_count_unitValue_breedValue_animalCount and come back named.
        ViewGroup shown = detail.findViewById(R.id.root);
        // Each panel's total of 20 comes back as typed.
        assertEquals("20", text(shown.getChildAt(0), R.id.tv_total_count));
        // Sets, because row order in the detail is not checked. Row 0 is 5 with 15 head, row 1 is
        // 6 with 9 head.
        assertEquals(new HashSet<>(Arrays.asList("育肥牛精补料5吨西门塔尔牛15", "育肥牛精补料6吨西门塔尔牛9")),
                feedRows(shown.getChildAt(0)));
        // Panel 1 is not checked; panel 2 has one row of 5 with 30 head.
        assertEquals(Collections.singleton("育肥牛精补料5吨西门塔尔牛30"), feedRows(shown.getChildAt(2)));
    }

    /** A kind picked before the load chain has built the panels is ignored; once they exist it shows them. */
    @Test
    public void kindPickedBeforeThePanelsIsIgnored() throws Exception {
        signedInAs("2", 1);
        activity = Robolectric.buildActivity(NewCustomActivity.class).setup().get();
        breed("牛");
        // The first pick came before the panels existed and built none.
        assertEquals(0, ((ViewGroup) view(R.id.root)).getChildCount());
        awaitPanels();
        // Picked again once the panels exist, the same kind shows its three panels.
        breed("牛");
        assertEquals(3, ((ViewGroup) view(R.id.root)).getChildCount());
    }

    /** With no distributors the save goes out and the server's answer shows; with an unreadable list, save asks to complete the form. */
    @Test
    public void saveWithoutDistributorsShowsAMessage() throws Exception {
        // Each pass reopens the form with a new dealer answer. An empty list lets the save through
        // to the server, while a string where a list is expected leaves the form incomplete.
        for (String dealers : new String[]{"[]", "\"x\""}) {
            // Must be set before open(), which starts the load chain.
            answers("dealerList", dealers);
            open();
            breed("牛");
            pick(R.id.tv_addr_pianqu, 0);
            pick(R.id.tv_area, 0, 0);
            type(R.id.et_name, "无配送人");
            type(R.id.et_card, "150221199001010033");
            type(R.id.et_phone, "13900002222");
            type(R.id.et_addrDetail, "萨拉齐镇三组");
            view(R.id.iv_header).performClick();
            tapInDialog("相册");
            File png = image(new File(activity.getCacheDir(), "head.png"), 64);
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            if (dealers.equals("[]")) {
                idleUntil(() -> save() == null);
                tapInDialog("确定");
                // The server refuses a customer without a distributor.
                awaitToast("请选择配送人");
            } else {
                idleUntil(() -> "请完善信息".equals(save()));
            }
        }
    }

    /** Each feed row a detail panel shows, its texts joined. */
    private static Set<String> feedRows(View panel) {
        // A Set drops duplicates, so two rows with equal texts count once.
        ViewGroup rows = panel.findViewById(R.id.root);
        Set<String> out = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            out.add(text(row, R.id.tv_type) + text(row, R.id.tv_count) + text(row, R.id.tv_unit)
                    + text(row, R.id.tv_animal_type) + text(row, R.id.tv_animal_count));
        }
        return out;
    }

    /** Each empty required field stops the save with its message, in the order the form checks them. */
    @Test
    public void saveChecksEachFieldInOrder() throws Exception {
        open();
        // A missing kind is the first check.
        assertEquals("请选择养殖种类", save());
        breed("羊");
        // The first panel for 羊 is labelled with the kind in brackets.
        assertEquals("（羊）", text(((ViewGroup) view(R.id.root)).getChildAt(0), R.id.tv_animal_type));
        assertEquals("请为您的客户添加个照片吧！", save());

        // Photo from the camera: the app names the file, the camera writes a JPEG there.
        view(R.id.iv_header).performClick();
        tapInDialog("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3023, camera.requestCode);
        // The camera gets a file URI to write to; the test writes the JPEG there itself.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(output.getPath()), 64);
        // No data intent: the photo is read from the file named above.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Compression runs in the background, and until it ends save still asks for the photo.
        idleUntil(() -> "请填写客户姓名".equals(save()));

        type(R.id.et_name, "未提交客户");
        assertEquals("请填写身份证", save());
        type(R.id.et_card, "150221199001010022");
        assertEquals("请填写客户电话", save());
        type(R.id.et_phone, "13900001111");
        assertEquals("请填写客户地址", save());
        type(R.id.et_addrDetail, "萨拉齐镇二组");
        // With the text fields filled, the missing sales area shows only this general message.
        assertEquals("请完善信息", save());
        pick(R.id.tv_addr_pianqu, 0);
        assertEquals("请选择归属地", save());
        pick(R.id.tv_area, 0, 0);
        // Every check passed: no toast, and the confirm AlertView opens.
        assertEquals(null, save());
        tapInDialog("取消");
        // Cancel keeps the form open without submitting.
        assertFalse(activity.isFinishing());
    }
}
