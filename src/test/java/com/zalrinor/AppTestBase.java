package com.zalrinor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server's stand-in for each test, points the app's HTTP at it, and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Server server;
    protected MyApplication app;
    /** The lifecycle of the screen that follow() opened last. */
    protected org.robolectric.android.controller.ActivityController<? extends Activity> followed;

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

    /** Opens the screen the app asked for, with the intent it sent. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> screen) {
        Intent intent = waitForStarted(screen);
        followed = Robolectric.buildActivity(screen, intent).setup().visible();
        ShadowLooper.idleMainLooper();
        return (T) followed.get();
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
        if (v instanceof android.widget.TextView && v.isShown() && text.equals(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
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
