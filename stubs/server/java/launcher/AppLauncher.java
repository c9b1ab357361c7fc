package launcher;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.android.jcj.breedseller2.R;
import com.android.jcj.breedseller2.activitys.LoginActivity;

import dealerserver.DealerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app on this machine, whose only Android host is Robolectric: it does the host's
 * part and nothing more. It starts the dealer server stand-in on a loopback port, points the app at
 * it (system property dealer.url), builds the launcher activity (LoginActivity), runs the main
 * looper, builds each activity the app starts (and each tab of a TabActivity), and saves a PNG of
 * every screen under target/screens/. With -Daccount=... -Dpassword=... it types them into the
 * login form and presses the login button, as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private final File out = new File(System.getProperty("screens.dir", "target/screens"));
    private int shot;

    @Test
    public void start() throws Exception {
        if (System.getProperty("dealer.url") == null) {
            DealerServer server = DealerServer.start(Integer.getInteger("dealer.port", 0));
            System.setProperty("dealer.url", server.baseUrl());
        }
        System.out.println("dealer server stand-in: " + System.getProperty("dealer.url"));
        out.mkdirs();

        // The person answers the app's permission requests with yes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String account = System.getProperty("account");
        if (account != null && activity.findViewById(R.id.loginButton) != null) {
            ((EditText) activity.findViewById(R.id.accountEditText)).setText(account);
            ((EditText) activity.findViewById(R.id.passwordEditText)).setText(System.getProperty("password", ""));
            activity.findViewById(R.id.loginButton).performClick();
        }
        follow(activity, 3);
    }

    /** Builds each activity that {@code activity} starts, to the given depth. */
    private void follow(Activity activity, int depth) throws Exception {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // not a screen of the app
            }
        }
        save(activity);
        if (activity instanceof android.app.TabActivity) {
            TabHost tabHost = ((android.app.TabActivity) activity).getTabHost();
            for (int tab = 0; ; tab++) {
                TabHost.TabSpec spec;
                try {
                    tabHost.setCurrentTab(tab);
                    spec = shadowOf(tabHost).getCurrentTabSpec();
                } catch (IndexOutOfBoundsException noMoreTabs) {
                    break;
                }
                Intent intent = shadowOf(spec).getContentAsIntent();
                Activity child = Robolectric.buildActivity(classOf(intent), intent).setup().get();
                idle(1500);
                save(child);
            }
        }
        if (next != null && depth > 0) {
            Activity started = Robolectric.buildActivity(classOf(next), next).setup().get();
            follow(started, depth - 1);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Runs the paused main looper while the server answers on its own threads. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File(out, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen saved: " + file);
    }
}
