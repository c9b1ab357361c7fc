/*
 * Exercises three helpers: the DES text cipher with its flag prefix, the OkHttp-backed Picasso
 * downloader with its status-coded failures, and MyHttps image loading, both directly and through
 * ZoomImageLoaders. Every image URL is built from MyHttps' image base address. Pixel checks on the
 * loaded bitmaps show which picture each view ended up with.
 */
package com.android.jcj.breedseller2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.android.jcj.breedseller2.https.MyHttps;
import com.android.jcj.breedseller2.https.OkHttp3Downloader;
import com.android.jcj.breedseller2.utils.DESUtil;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;
import com.views.ZoomImageLoaders;
import com.youth.banner.loader.ZoomImageLoader;

import java.time.Duration;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers: DESUtil, OkHttp3Downloader and MyHttps image loading (also through ZoomImageLoaders). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest extends AppTestBase {

    /**
     * Appends the path to MyHttps' image base address, so every URL here points at the host the
     * app loads its photos from.
     */
    private static String photo(String path) {
        return MyHttps.getInstance().getImgUrl() + path;
    }

    /**
     * Reads the middle pixel of the drawable's bitmap, so it works only on a BitmapDrawable; any
     * other drawable fails the cast.
     */
    private static int centre(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Picasso hands its results on in batches after 200 ms of the paused clock. */
    private static boolean clockTick() {
        // Each call advances the paused main clock by 50 ms, so four polls reach the 200 ms batch.
        // It returns true so it can lead an && chain without changing the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    @Test
    public void desRoundTrip() {
        // The output must carry the #JCJ# flag and differ from the flag plus the plain text, so
        // the body really is ciphered, and the same key must reverse it.
        String secret = DESUtil.encryption("张三:123456", "jcj-key-2017");
        assertTrue(secret.startsWith("#JCJ#"));
        assertNotEquals("#JCJ#张三:123456", secret);
        assertEquals("张三:123456", DESUtil.decrypt(secret, "jcj-key-2017"));
        // text without the flag was never encrypted and comes back as it is
        assertEquals("123456", DESUtil.decrypt("123456", "jcj-key-2017"));
    }

    @Test
    public void downloaderFetchesPhotoAndReportsFailures() throws Exception {
        // A plain OkHttpClient with no cache, so an offline-only request has nothing to answer
        // from.
        OkHttp3Downloader downloader = new OkHttp3Downloader(new OkHttpClient());
        Downloader.Response response = downloader.load(Uri.parse(photo("/images/cus-1.png")), 0);
        Bitmap bitmap = BitmapFactory.decodeStream(response.getInputStream());
        assertEquals(0xFF4CAF50, bitmap.getPixel(10, 10));

        // Pairs each failing path with the status code the exception message must start with: a
        // missing file gives 404, and an offline-only request for an uncached photo gives 504.
        String[][] failures = {{"/images/none.png", "404"}, {"/images/cus-1.png", "504"}};
        // 0 sets no policy bits, so the first load may use the network; the second sets only the
        // bit at OFFLINE's ordinal, the one-bit-per-policy layout Picasso uses.
        int[] policies = {0, 1 << NetworkPolicy.OFFLINE.ordinal()}; // offline: cache only; this client has none
        for (int i = 0; i < 2; i++) {
            try {
                downloader.load(Uri.parse(photo(failures[i][0])), policies[i]);
                // Getting here means load returned normally instead of throwing, which fails the
                // test.
                fail();
            } catch (Downloader.ResponseException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(failures[i][1]));
            }
        }
    }

    @Test
    public void loadBitmapShowsServerPhotoElseErrorOrFallback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZoomImageLoader.PinchImageView zoom = new ZoomImageLoader.PinchImageView(context);
        ImageView missing = new ImageView(context);
        ImageView none = new ImageView(context);
        ImageView res = new ImageView(context);
        // Gives each view a non-zero 80×80 size before loading, so every target has a size to
        // scale into.
        for (ImageView v : new ImageView[]{zoom, missing, none, res}) {
            v.layout(0, 0, 80, 80);
        }
        new ZoomImageLoaders().displayImage(context, photo("/images/cus-2.png"), zoom);
        // An unknown path should end on the given error image, default_head.
        MyHttps.getInstance().loadBitmap(missing, photo("/images/none.png"), R.mipmap.default_head);
        // A null address with no error image should end on the icon_default fallback, which is
        // checked after the wait.
        MyHttps.getInstance().loadBitmap(none, null);
        MyHttps.getInstance().loadBitmap(res, R.mipmap.default_head);

        Bitmap error = ((BitmapDrawable) context.getDrawable(R.mipmap.default_head)).getBitmap();
        // clockTick runs first on every poll, so the clock keeps moving even while the later
        // checks still fail and short-circuit.
        idleUntil(() -> clockTick() && centre(zoom.getDrawable()) == 0xFFFF9800
                && ((BitmapDrawable) missing.getDrawable()).getBitmap().sameAs(error)
                && centre(res.getDrawable()) == error.getPixel(error.getWidth() / 2, error.getHeight() / 2));
        Bitmap icon = ((BitmapDrawable) context.getDrawable(R.mipmap.icon_default)).getBitmap();
        assertTrue("a null address shows the fallback", ((BitmapDrawable) none.getDrawable()).getBitmap().sameAs(icon));
    }
}
