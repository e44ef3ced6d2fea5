package com.zalrinor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tasks tab, the word drill (types 1-3), the dictionary and the word task's result. */
public class WordTaskTest extends AppTestBase {

    @Before
    public void freshDatabase() throws Exception {
        // The word database connection is a static singleton; each test has a new data folder.
        Field f = fendetro.DictDatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Opens the tasks tab's sub-tab and returns its list once it shows rows. */
    private RecyclerView taskList(MainActivity main, int sub) {
        ((ViewGroup) main.findViewById(R.id.tabmain_indicator)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.findViewById(R.id.fragment_tabmain_indicator)).getChildAt(sub).performClick();
        ShadowLooper.idleMainLooper();
        List<RecyclerView> lists = new ArrayList<>();
        collect(main.getWindow().getDecorView(), lists);
        RecyclerView list = lists.get(0);
        for (RecyclerView rv : lists)
            if (rv.isShown())
                list = rv;
        RecyclerView shown = list;
        waitUntil("task rows", () -> shown.getChildCount() > 0);
        return shown;
    }

    private static void collect(View v, List<RecyclerView> out) {
        if (v.getId() == R.id.rv_task)
            out.add((RecyclerView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (r.findViewById(id) != null && text.equals(text(r, id)))
                return r;
        }
        throw new AssertionError("no row " + text);
    }

    /** A finger tap on a list row, as the list's item-touch listener reads it. */
    private static void tap(RecyclerView list, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void press(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Intent intent = waitForStarted(screen);
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup().visible();
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** Logs in, opens the to-do list, expands the task and taps the content. */
    private void startContent(String account, String task, String content) {
        MainActivity main = logIn(account, "123456");
        RecyclerView list = taskList(main, 0);
        row(list, R.id.tv_task_name, task).performClick();
        ShadowLooper.idleMainLooper();
        tap(list, row(list, R.id.item_task_content_string, content));
    }

    private JsonObject result(int sid, int contentId) {
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("_sid").getAsInt() == sid && r.get("taskContentId").getAsInt() == contentId)
                return r;
        }
        return null;
    }

    @Test
    public void classWordTaskOpensRankingThenDrill() {
        startContent("xiaoming", "第一周单词任务", "Unit1 问候 英汉选择");
        ActivityController<StudentRankingActivity> ranking = open(StudentRankingActivity.class);
        ranking.get().findViewById(R.id.btn_begin_task).performClick();
        ReciteWordActivity drill = open(ReciteWordActivity.class).get();
        assertEquals(10, drill.totalWords);
        int n = 0;
        while (n < 10) {
            String shown = drill.questionText.getText().toString();
            assertEquals(drill.currentWord.getEnglish(), shown);
            press(drill.optionButtons[drill.currentWord.getOptionRight()]);
            n++;
        }
        open(TaskResultActivity.class);
        assertEquals(1, result(1, 101).get("finishFlag").getAsInt());
    }
}
