/*
 * Checks how DataUtil splits the server's feed strings into per-stage SiLiaoEntitys for cattle and
 * for sheep, and how Luban treats photos below and above its size threshold. The feed tests build
 * a JSONObject with stage count keys and row strings separated by underscores and commas. They run
 * setNiuData or setYangData on a fresh CustomEntity and compare each row as flattened by row().
 * The Luban test writes PNGs of known content, compresses them into a cache subfolder and checks
 * the files returned. Native graphics mode makes Bitmap encoding and decoding produce real image
 * bytes.
 */
package com.android.jcj.breedseller2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.jcj.breedseller2.utils.DataUtil;
import com.bellevio.CustomEntity;
import com.bellevio.SiLiaoEntitys;
import com.galvolia.Luban;
import com.views.SiWeiView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The feed strings the server sends back (DataUtil) and the photo compression (Luban). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataUtilTest extends AppTestBase {

    /**
     * Joins a row's eight fields with |, so any missing field prints as null through string
     * concatenation.
     */
    private static String row(SiLiaoEntitys.SiLiao s) {
        return s.getId() + "|" + s.getContent() + "|" + s.getSiLiaoCount() + "|" + s.getUnitId() + "|"
                + s.getUnitContent() + "|" + s.getAnimalID() + "|" + s.getAnimalContent() + "|" + s.getAnimalCount();
    }

    /** id_name_count_unitId_unitName_animalId_animalName_animalCount rows, by stage, cattle keys only. */
    @Test
    public void cattleRowsWithBreedParsePerStage() throws Exception {
        // Rows end in a trailing comma. A stage's count comes from the key without FeedNum. The
        // sheep key is here to show that setNiuData leaves it alone.
        JSONObject json = new JSONObject()
                .put("nfattenTop", "20").put("nfattenTopFeedNum", "101_育肥牛精补料_5_11_吨_21_西门塔尔牛_20,")
                .put("nfattenIn", "30").put("nfattenInFeedNum", "101_育肥牛精补料_8_11_吨_22_安格斯牛_30,103_母牛浓缩料_20_12_袋_22_安格斯牛_30,")
                .put("yfattenTopFeedNum", "201_育肥羊颗粒料_5_11_吨_31_小尾寒羊_9,");
        CustomEntity entity = new CustomEntity();
        DataUtil.setNiuData(json, entity);

        SiLiaoEntitys top = entity.getnQianEntity();
        assertEquals(SiWeiView.TYPE_Animal.Niu, top.getAnimalType());
        assertEquals(SiWeiView.TYPE_Time.Qian, top.getTimeType());
        assertEquals("20", top.getCount());
        assertEquals("101|育肥牛精补料|5|11|吨|21|西门塔尔牛|20", row(top.getSiLiaoList().get(0)));
        SiLiaoEntitys in = entity.getnZhongEntity();
        assertEquals(SiWeiView.TYPE_Time.Zhong, in.getTimeType());
        assertEquals("30", in.getCount());
        // Two rows, not three: the trailing comma adds no empty row.
        assertEquals(2, in.getSiLiaoList().size());
        assertEquals("103|母牛浓缩料|20|12|袋|22|安格斯牛|30", row(in.getSiLiaoList().get(1)));
        // A stage without rows has no key; sheep keys are left to setYangData.
        assertNull(entity.getnHouEntity());
        assertNull(entity.getyQianEntity());
    }

    /** id_name_count_unitId_unitName rows (no breed part); empty or null rows leave the stage out. */
    @Test
    public void sheepRowsWithoutBreedParse() throws Exception {
        // Two empty sheep stages: one with a count of 0 and an empty row string, one whose row
        // string is JSON null and which has no count key.
        JSONObject json = new JSONObject()
                .put("yfattenAfter", "80").put("yfattenAfterFeedNum", "203_母羊预混料_6_12_袋,")
                .put("yfattenTop", "0").put("yfattenTopFeedNum", "")
                .put("yfattenInFeedNum", JSONObject.NULL);
        CustomEntity entity = new CustomEntity();
        DataUtil.setYangData(json, entity);

        SiLiaoEntitys after = entity.getyHouEntity();
        assertEquals(SiWeiView.TYPE_Animal.Yang, after.getAnimalType());
        assertEquals(SiWeiView.TYPE_Time.Hou, after.getTimeType());
        assertEquals("80", after.getCount());
        // Five-field rows leave the breed id, the breed name and the breed count null.
        assertEquals(Collections.singletonList("203|母羊预混料|6|12|袋|null|null|null"),
                Arrays.asList(row(after.getSiLiaoList().get(0))));
        assertNull(entity.getyQianEntity());
        assertNull(entity.getyZhongEntity());
    }

    /**
     * With noise, opaque random pixels from a fixed seed give a PNG that compresses poorly, so a
     * 1400-pixel square lands above 100 KB on every run. A flat colour at 48 pixels stays small.
     */
    private static File png(File file, int size, boolean noise) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (noise) {
            int[] pixels = new int[size * size];
            Random random = new Random(7);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
            }
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        } else {
            bitmap.eraseColor(0xFF2196F3);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static List<File> compress(Context context, File dir, File source) throws IOException {
        // ignoreBy(100) is the size in KB up to which a file is returned untouched. get() runs the
        // compression in the calling thread and may throw IOException.
        return Luban.with(context).setTargetDir(dir.getPath()).load(Collections.singletonList(source)).ignoreBy(100).get();
    }

    /** Files up to ignoreBy KB come back as they are; larger ones come back as a smaller, scaled JPEG. */
    @Test
    public void lubanKeepsSmallFilesAndShrinksLargeOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "luban");
        File small = png(new File(context.getCacheDir(), "small.png"), 48, false);
        assertTrue(small.length() < 100 * 1024);
        // The same File comes back, not a copy in the target folder.
        assertEquals(small, compress(context, dir, small).get(0));

        File large = png(new File(context.getCacheDir(), "large.png"), 1400, true);
        assertTrue(large.length() > 100 * 1024);
        File out = compress(context, dir, large).get(0);
        assertEquals(dir, out.getParentFile());
        assertTrue(out.length() < large.length());
        try (FileInputStream stream = new FileInputStream(out)) {
            // The 1400-pixel square comes back 700 pixels wide, half its width.
            assertEquals(700, BitmapFactory.decodeStream(stream).getWidth());
        }

        // A large file that is no image is refused.
        File junk = new File(context.getCacheDir(), "junk.jpg");
        // 200 KB of random bytes is above the 100 KB threshold, so Luban tries to decode the file
        // rather than pass it through.
        byte[] bytes = new byte[200 * 1024];
        new Random(3).nextBytes(bytes);
        try (FileOutputStream stream = new FileOutputStream(junk)) {
            stream.write(bytes);
        }
        try {
            compress(context, dir, junk);
            fail("no image");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("Not an image"));
        }
    }
}
