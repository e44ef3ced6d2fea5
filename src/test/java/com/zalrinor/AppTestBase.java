package com.zalrinor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server's stand-in for each test, points the app's HTTP at it, and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Server server;
    protected MyApplication app;
    /** The lifecycle of the screen that follow() opened last. */
    protected ActivityController<? extends Activity> followed;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MyApplication.storagePermissions);
        // The word database connection is a static singleton; each test has a new data folder.
        java.lang.reflect.Field db = fendetro.DictDatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background threads post back to it). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the app to start an activity and returns the intent it sent. */
    protected Intent waitForStarted(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName(), () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the screen the app asked for, with the intent it sent, and gives its lifecycle. */
    protected <T extends Activity> ActivityController<T> open(Class<T> screen) {
        ActivityController<T> c = Robolectric.buildActivity(screen, waitForStarted(screen)).setup().visible();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Opens the screen the app asked for; its lifecycle is kept in followed. */
    protected <T extends Activity> T follow(Class<T> screen) {
        ActivityController<T> c = open(screen);
        followed = c;
        return c.get();
    }

    /** From the app's start: the splash, then the login screen. */
    protected login startApp() {
        Robolectric.buildActivity(StartUpActivity.class).setup();
        return follow(login.class);
    }

    /** Logs in from the app's start with account and password, as a user would, into MainActivity. */
    protected MainActivity logIn(String account, String password) {
        login screen = startApp();
        if (screen.findViewById(R.id.rl_password).getVisibility() != View.VISIBLE) {
            screen.findViewById(R.id.tv_change_login_way).performClick();
        }
        ((EditText) screen.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_student_password)).setText(password);
        screen.findViewById(R.id.tv_login).performClick();
        return follow(MainActivity.class);
    }

    /** The stand-in server's live record of a student. */
    protected com.google.gson.JsonObject student(int id) {
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("studentid").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether a shown view under v has this text. */
    protected static boolean shows(View v, String text) {
        List<View> found = new ArrayList<>();
        collect(v, text, found);
        return !found.isEmpty();
    }

    /** The shown view whose text is the given one. */
    protected static View find(Activity a, String text) {
        List<View> found = new ArrayList<>();
        collect(a.getWindow().getDecorView(), text, found);
        assertFalse("no view shows " + text, found.isEmpty());
        return found.get(0);
    }

    private static void collect(View v, String text, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }

    /** The list row (a RecyclerView child) that holds v. */
    protected static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A finger tap on a list row, as the list's item-touch listener reads it. */
    protected static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void assertToast(String expected) {
        waitUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Draws the screen into target/screens/NAME.png. */
    protected static void shot(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View v = activity.getWindow().getDecorView();
        if (v.getWidth() == 0) {
            return;
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
