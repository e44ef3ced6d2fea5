package com.zalrinor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import DataStructure.QuestionTransferBean;
import practice.QuestionNavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Question tasks of task 2 (contents 104-106), opened from the task list as a student would. */
public class QuestionTaskTest extends AppTestBase {

    @Test
    public void singleChoiceTimesRecordsAChoiceAndPromptsForUnanswered() {
        SelectQuestionActivity select = openContent("lihua", "Unit1 练习", SelectQuestionActivity.class);
        assertEquals("Unit1 练习", text(select, R.id.tv_task_content_name));
        assertEquals("共4题，当前为第1题", text(select, R.id.tv_question_location));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("00:03", text(select, R.id.tv_time_show));
        select.findViewById(R.id.tv_big_question_backward).performClick();
        assertEquals("尚有1空未填写答案，确认跳过吗", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        find(select, "fine").performClick();
        QuestionTransferBean q = navigator().getCurrentQuestion();
        assertEquals("1", q.getUserAnswer()[0]);
        assertTrue(q.getUserRestult()[0]);
        select.findViewById(R.id.tv_big_question_backward).performClick();
        assertNotNull(follow(InnerSpaceQuestionActivity.class));
        assertTrue(select.isFinishing());
    }

    // ---- helpers ----

    private QuestionNavigator navigator() {
        return app.getTaskManager().getQuestionNavigator();
    }

    /** Logs in, opens the task tab, expands task 2 and taps the content; the class task starts from its ranking screen. */
    private <T extends Activity> T openContent(String account, String content, Class<T> screen) {
        MainActivity main = logIn(account, "123456");
        main.switchToTaskTab(0, false);
        settle(main);
        find(main, "Unit1 习题").performClick();
        settle(main);
        tap(row(find(main, content)));
        StudentRankingActivity ranking = follow(StudentRankingActivity.class);
        ranking.findViewById(R.id.btn_begin_task).performClick();
        return follow(screen);
    }

    private static void settle(Activity a) {
        View root = a.getWindow().getDecorView();
        root.requestLayout();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        ShadowLooper.idleMainLooper();
    }

    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void tap(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The shown view whose text is the given one. */
    private static View find(Activity a, String text) {
        List<View> found = new ArrayList<>();
        collect(a.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) { List<String> all = new ArrayList<>(); dump(a.getWindow().getDecorView(), all); System.out.println("DUMP " + all); }
        assertFalse("no view shows " + text, found.isEmpty());
        return found.get(0);
    }

    private static void dump(View v, List<String> all) {
        if (v instanceof TextView) all.add(((TextView) v).getText() + (v.getVisibility() == View.VISIBLE ? "" : "(h)"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), all);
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
}
