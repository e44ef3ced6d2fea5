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

    /** Ranking screen, then its button starts the drill. */
    private ActivityController<ReciteWordActivity> drill(String account, String task, String content) {
        startContent(account, task, content);
        open(StudentRankingActivity.class).get().findViewById(R.id.btn_begin_task).performClick();
        return open(ReciteWordActivity.class);
    }

    private static void answerRight(ReciteWordActivity d) {
        press(d.optionButtons[d.currentWord.getOptionRight()]);
    }

    private static void pressWrong(ReciteWordActivity d) {
        press(d.optionButtons[(d.currentWord.getOptionRight() + 1) % 4]);
    }

    private void spell(ReciteWordActivity d, String word) {
        for (char c : word.toCharArray())
            d.findViewById(app.getResources().getIdentifier("et_input_" + c, "id", "com.zalrinor")).performClick();
        d.inputButton.performClick();
    }

    /** A self-set word task of the student's own over word pack 5. */
    private void addOwnTask(int sid) {
        JsonObject c = new JsonObject();
        c.addProperty("taskContentId", 120);
        c.addProperty("content", "自主 食物");
        c.addProperty("type", 1);
        c.addProperty("includewordId", 5);
        c.addProperty("total", 10);
        JsonObject t = new JsonObject();
        t.addProperty("taskId", 20);
        t.addProperty("_studentId", sid);
        t.addProperty("taskName", "单词_diy_食物");
        t.addProperty("beginDate", "2024-09-01");
        t.addProperty("lateDate", "2099-12-31");
        t.add("taskContents", new com.google.gson.JsonArray());
        t.getAsJsonArray("taskContents").add(c);
        server.data().getAsJsonArray("tasks").add(t);
    }

    private JsonObject student(int sid) {
        return server.data().getAsJsonArray("students").get(sid - 1).getAsJsonObject();
    }

    @Test
    public void taskTabListsTasksAndStartsEachKindOfContent() {
        addOwnTask(1);
        student(1).addProperty("physicalStrength", 30);
        MainActivity main = logIn("xiaoming", "123456");
        RecyclerView todo = taskList(main, 0);
        assertEquals(3, todo.getChildCount());
        assertEquals("已完成1/3", text(row(todo, R.id.tv_task_name, "Unit1 习题"), R.id.tv_task_progress));
        row(todo, R.id.tv_task_name, "第一周单词任务").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(6, todo.getChildCount());
        assertEquals("未完成", text(row(todo, R.id.item_task_content_string, "Unit2 文具 拼写"), R.id.item_task_content_edit));
        // A class task opens its ranking first and costs nothing.
        tap(todo, row(todo, R.id.item_task_content_string, "Unit1 问候 英汉选择"));
        assertEquals(8102, waitForStarted(StudentRankingActivity.class).getIntExtra("ranking_type", 0));
        assertEquals(30, app.getUserData().getPhysicalStrength());
        // A finished question task opens its result.
        row(todo, R.id.tv_task_name, "Unit1 习题").performClick();
        ShadowLooper.idleMainLooper();
        tap(todo, row(todo, R.id.item_task_content_string, "Unit1 练习"));
        waitForStarted(TaskResultActivity.class);
        // A self-set task costs strength, on the server too, and is refused when strength is short.
        row(todo, R.id.tv_task_name, "单词_diy_食物").performClick();
        ShadowLooper.idleMainLooper();
        tap(todo, row(todo, R.id.item_task_content_string, "自主 食物"));
        waitForStarted(ReciteWordActivity.class);
        assertEquals(10, app.getUserData().getPhysicalStrength());
        assertEquals(10, student(1).get("physicalStrength").getAsInt());
        tap(todo, row(todo, R.id.item_task_content_string, "自主 食物"));
        assertToast("体力不支，请恢复体力后再来。");
        // The finished list is fetched when its tab is first shown.
        RecyclerView done = taskList(main, 1);
        assertEquals("上周复习", text(done.getChildAt(0), R.id.tv_task_name));
        assertEquals(1, done.getChildCount());
    }

    @Test
    public void memberPaysHalfForASelfSetTask() {
        addOwnTask(1);
        server.setMember(1, true);
        student(1).addProperty("physicalStrength", 10);
        startContent("xiaoming", "单词_diy_食物", "自主 食物");
        waitForStarted(ReciteWordActivity.class);
        assertEquals(0, app.getUserData().getPhysicalStrength());
    }
}
