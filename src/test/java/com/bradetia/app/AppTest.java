/*
 * Base for the app's Robolectric tests, giving each test a fresh app state and its own stub
 * server. Before each test, startServer clears the static maps and fields that the app and the SDK
 * classes keep, mounts external storage and runs the Polyv client setup again. It then starts a
 * StubServer and writes its URL into the app's SERVER_URL meta-data. After each test, stopServer
 * cancels Volley's pending requests and stops the server. call() talks to the server directly in
 * the request shape from Constant.getRequest, and signIn stores the session the way the app does.
 * until() advances the main looper so that replies from Volley's threads get delivered.
 */
package com.bradetia.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bradetia.app.activity.BradeTiaApp;
import com.bradetia.app.entities.Api;
import com.bradetia.app.entities.ApiResponse;
import com.bradetia.app.entities.Parameter;
import com.bradetia.app.entities.User;
import com.bradetia.app.utils.Constant;
import com.bradetia.app.utils.DBHelper;
import com.bradetia.app.utils.SPUtils;
import com.bradetia.app.utils.VolleyInstance;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app under Robolectric with stubs/server on the manifest's port, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Created in startServer and stopped in stopServer; a test may also stop it itself to cut the
     * app off.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // the app keeps its session and database in statics, the SDK stand-ins their accounts and downloaders:
        // these outlive one test's application
        for (Class<?> c : new Class<?>[]{BradeTiaApp.class, DBHelper.class, ShareSDK.class, PolyvDownloaderManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                f.setAccessible(true);
                // The static map check comes first, so even a final map is emptied in place rather
                // than replaced.
                if (Modifier.isStatic(m) && Map.class.isAssignableFrom(f.getType())) {
                    ((Map<?, ?>) f.get(null)).clear();
                } else if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive() && !f.getName().equals("instance") || c == DBHelper.class && f.getName().equals("instance")) {
                    f.set(null, null);
                }
            }
        }
        // the device has its SD card mounted (the update APK and downloads are saved there); the app started
        // before this, so its own SDK setup runs again to get its download folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((BradeTiaApp) RuntimeEnvironment.getApplication()).initPolyvClient();
        // port() returns 0 by default, which gives any free port; the real port is always read
        // back through server.port().
        server = StubServer.start(port());
        // the app's setting points at this test's server
        online();
    }

    /** Points the app's setting at this test's server. */
    protected void online() {
        setting("http://127.0.0.1:" + server.port() + "/");
    }

    /** Points the app's setting at a closed port, so that its calls fail as with no network. */
    protected static void offline() {
        // Port 1 on the loopback address is closed, so the app's requests fail and its no-network
        // path runs.
        setting("http://127.0.0.1:1/");
    }

    private static void setting(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // This changes the meta-data in the shadowed package info, so any read of SERVER_URL after
        // this call gets the new URL. That is what lets offline() and online() switch it within
        // one test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("SERVER_URL", url);
    }

    /** Any free port, so that test runs can go side by side. */
    protected int port() {
        return 0;
    }

    @After
    public void stopServer() {
        // a request still in flight would be delivered during the next test
        RequestQueue queue = VolleyInstance.getRequestQueue();
        // A filter that accepts every request cancels all of them; the queue is then stopped so
        // that nothing is delivered into the next test.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
        server.stop();
    }

    /** Runs the main looper until the condition holds: the server's replies arrive from Volley's threads. */
    protected static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is 30 s of real time. Each round advances the looper's clock 10 ms and
        // sleeps 10 ms so Volley's threads can finish, and a condition that already holds returns
        // without any idling.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its first requests are
        // already sent when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start another screen and returns that intent. */
    protected static Intent next(final Activity activity) throws Exception {
        final Intent[] found = new Intent[1];
        until(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity takes the intent out of the shadow's queue, so successive
                // next() calls return successive starts.
                found[0] = shadowOf(activity).getNextStartedActivity();
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static void toast(final String text) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                // This needs an exact match with the newest toast; an older toast with the same
                // text does not count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** One call to the server with the app's session, sent as Constant sends it; returns its entry of resps. */
    protected ApiResponse call(String name, Parameter params) throws Exception {
        Api api = new Api();
        api.name = name;
        api.params = params;
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api").openConnection();
        // Enabling output makes HttpURLConnection send a POST once the body is written.
        c.setDoOutput(true);
        c.getOutputStream().write(new Gson().toJson(Constant.getRequest(1, api)).getBytes("UTF-8"));
        Reader in = new InputStreamReader(c.getInputStream(), "UTF-8");
        // Only one api goes into the request, so the first entry of resps is its answer.
        return new Gson().fromJson(in, com.bradetia.app.entities.Response.class).resps.get(0);
    }

    /** Signs a seeded user in (password 123456) and keeps the session as LoginActivity does. */
    protected User signIn(String email) throws Exception {
        Parameter p = new Parameter();
        p.username = email;
        p.pwd = "123456";
        // The server's resp is parsed as a User. Its fields then go into SPUtils and BradeTiaApp's
        // statics, which other code reads for the session.
        User user = new Gson().fromJson(call("system.authentication.user.post", p).resp, User.class);
        SPUtils.setString(RuntimeEnvironment.getApplication(), "name", user.nickname);
        BradeTiaApp.setIcon(user.headimg);
        BradeTiaApp.setUid(user.userid);
        BradeTiaApp.setToken(user.sessionkey);
        return user;
    }

    /** Asks a question as the signed-in user, through the server; returns its id. */
    protected String ask(String title) throws Exception {
        Parameter p = new Parameter();
        p.questiontitle = title;
        p.questiontype = "0";
        return call("qa.question.item.post", p).resp.getAsJsonObject().get("questionid").getAsString();
    }

    /** A finger dragged dy pixels over the view, in moves of at most 100, and lifted, as a user pulls the list. */
    protected static void drag(ViewGroup view, float dy) {
        // Pending looper work runs first, so the drag hits the current layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // An upward drag starts 5 px above the bottom and a downward drag 5 px below the top.
        // There are at least 4 moves and otherwise one per 100 px: dy -1500 gives 15 moves of 100
        // px, and dy 300 gives 4 moves of 75 px.
        float y = dy > 0 ? 5 : view.getHeight() - 5;
        int n = (int) Math.max(4, Math.abs(dy) / 100);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= n + 1; i++) {
            // Step 0 is the down event and steps 1 to n are moves. Step n+1 lifts the finger at
            // the last move's point, since min(i, n) caps the offset, and the events are 20 ms
            // apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, view.getWidth() / 2f, y + dy * Math.min(i, n) / n, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Pulls up at the end of the list until done holds: a pull may miss while rows still move as their images load. */
    protected static void pullUp(ViewGroup list, Callable<Boolean> done) throws Exception {
        // There are at most 10 rounds. Each round scrolls to the end and pulls, then waits up to
        // 50 times 10 ms; if done still fails, the assertion stops the test.
        for (int i = 0; i < 10 && !done.call(); i++) {
            drag(list, -1500);
            drag(list, -300);
            for (int j = 0; j < 50 && !done.call(); j++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        }
        assertTrue("pulled up in vain", done.call());
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns true only when a click listener handled it, so this also checks
        // that one is set.
        assertTrue(view.performClick());
    }

    /** Adds a PNG image named name to the device's media store; returns the file the store gives it, its folder made. */
    protected static File mediaImage(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The row is inserted and its DATA column queried back to learn the path the store chose.
        // mkdirs then creates the folder so the caller can write the file there.
        Cursor row = context.getContentResolver().query(context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        File file = new File(row.getString(0));
        row.close();
        file.getParentFile().mkdirs();
        return file;
    }
}
