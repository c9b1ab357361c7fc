package com.android.jcj.breedseller2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.jcj.breedseller2.entitys.UserInfo;

import dealerserver.DealerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in Robolectric against the dealer server stand-in, started once in this JVM on a
 * free loopback port; the app is pointed at it through the dealer.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void pointAppAtServer() {
        // The lock keeps parallel test classes in one JVM from starting two servers; once the
        // property is set, later tests reuse the same server.
        synchronized (System.class) {
            if (System.getProperty("dealer.url") == null) {
                System.setProperty("dealer.url", DealerServer.start(0).baseUrl());
            }
        }
        // Granted before every test, because each test runs with a fresh application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The service as it was before any interception in this test; null means there is nothing to
     * restore.
     */
    private static Object realService;

    /** The app's RetrofitService as it is now; the first call keeps the real one for networkBack. */
    private static Object service() {
        // Calling getInstance() first lets MyHttps set its field before the field is read.
        com.android.jcj.breedseller2.https.MyHttps.getInstance();
        Object current = ReflectionHelpers.getStaticField(com.android.jcj.breedseller2.https.MyHttps.class, "retrofitService");
        // Only the first call keeps the service, so realService is never one of the proxies.
        if (realService == null) {
            realService = current;
        }
        return current;
    }

    /** Until the test ends, the app's calls to these RetrofitService methods get the answer; the others go on to next. */
    private static void intercept(java.util.List<String> methods, io.reactivex.Observable<?> answer, Object next) {
        Class<?> type = com.android.jcj.breedseller2.https.RetrofitService.class;
        ReflectionHelpers.setStaticField(com.android.jcj.breedseller2.https.MyHttps.class, "retrofitService",
                java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                        methods.contains(method.getName()) ? answer : method.invoke(next, args)));
    }

    /** Until the test ends (or the next call), these RetrofitService methods fail as with no network. */
    protected static void networkFails(String... methods) {
        service();
        // This passes realService rather than the current service, so it drops any earlier
        // answers() in this test.
        intercept(java.util.Arrays.asList(methods), io.reactivex.Observable.error(new java.net.ConnectException("offline")), realService);
    }

    /** Until the test ends, the app's calls to this RetrofitService method are answered with STATUS 1 and this RESULT. */
    protected static void answers(String method, String resultJson) {
        // Every matching call gets the same Observable, which emits this one map.
        java.util.Map<String, Object> answer = new java.util.HashMap<>();
        answer.put("STATUS", 1);
        answer.put("RESULT", com.google.gson.JsonParser.parseString(resultJson));
        intercept(java.util.Collections.singletonList(method), io.reactivex.Observable.just(answer), service());
    }

    @After
    public void networkBack() {
        // Puts the real service back so no interception carries over into the next test.
        if (realService != null) {
            ReflectionHelpers.setStaticField(com.android.jcj.breedseller2.https.MyHttps.class, "retrofitService", realService);
            realService = null;
        }
    }

    /** Signs in as a seeded user the way a saved login leaves it (id and type). */
    protected static void signedInAs(String id, int userType) {
        UserInfo.getInstance().setId(id);
        UserInfo.getInstance().setUserType(userType);
    }

    /** Runs the paused main looper until the condition holds (server answers come on other threads). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The test fails if the condition does not hold within 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper. The sleep gives background threads time to
            // post their results.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs whatever the change that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with the given text. */
    protected static void awaitToast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent awaitStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept in the array because the
        // lambda cannot assign a local variable.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The TextView under root showing exactly the text (e.g. an AlertView button), or null. */
    protected static android.widget.TextView findTextView(android.view.View root, String text) {
        // The match must be exact. The search is depth-first, and the first match in child order
        // wins.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = findTextView(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The file LoginActivity saves the logged-in user to. */
    protected static java.io.File userFile() {
        return new java.io.File(com.android.jcj.breedseller2.utils.FileUtil.getAppCacheDateFolder(
                com.bellevio.Constants.FILE_FLAG + java.io.File.separator + com.bellevio.Constants.FILE_INFO),
                com.bellevio.Constants.FILE_USER);
    }

    /** The row (a direct child of the list) showing the text, or null. */
    protected static android.view.View rowWith(android.view.ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findTextView(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }
    /** The text a TextView below {@code root} shows. */
    protected static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** A downward pull on a pull-to-refresh layout, as a finger makes it. */
    protected static void pull(android.view.View layout) {
        // A 200-pixel pull from y 100 to 300 at x 50, one event every 10 ms. The last move and the
        // lift-off share the same y.
        float[] ys = {100, 150, 300, 300};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(0, i * 10, actions[i], 50, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
