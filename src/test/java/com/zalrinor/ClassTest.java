/*
 * Robolectric tests for the class tab, its three ranking pages, joining a class from two screens,
 * and the ranking screen. Each test seeds student records on the fake server through student(n)
 * and logs in. It then moves through the screens by clicking tab indicators or synthesizing taps,
 * and idles the main looper so that posted work runs. rankingPage and rows reduce a ranking to one
 * "rank name mark;" string, so a whole list is compared at once. JoinClassActivity's result is
 * handed back to its caller with receiveResult, after which the caller's refreshed views are
 * checked.
 */
package com.zalrinor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import DataStructure.StudentRankingBean;
import app.fragment.ClassFragment;
import app.fragment.RankingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Class tab with its three rankings, joining a class, and the ranking screen. */
public class ClassTest extends AppTestBase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window's decor view, so views outside the content layout are found
        // too.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static ClassFragment classFragment(MainActivity main) {
        // Returns the first ClassFragment that main holds, or null while the class tab has not
        // been created.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassFragment) {
                return (ClassFragment) f;
            }
        }
        return null;
    }

    private static View classTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tabmain_indicator)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        return classFragment(main).getView();
    }

    /** The rows of a ranking page as "rank name mark", after opening its tab. */
    private static String rankingPage(View tab, ClassFragment fragment, int page, int type) {
        ((ViewGroup) tab.findViewById(R.id.fragment_tabmain_indicator)).getChildAt(page).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            // Ranking pages are told apart by their ranking_type argument. Page 0 pairs with type
            // 8104, page 1 with 8103, and page 2 with 8105.
            if (f instanceof RankingFragment && f.getArguments().getInt("ranking_type") == type) {
                RecyclerView list = f.getView().findViewById(R.id.rv_task);
                // Waits until the list has laid out a child. The rows are then bound one by one
                // through row, so rows below the visible area are included.
                waitUntil("ranking " + type, () -> list.getChildCount() > 0);
                StringBuilder rows = new StringBuilder();
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    View row = row(list, i);
                    rows.append(text(row, R.id.tv_student_rank)).append(' ').append(text(row, R.id.tv_student_name))
                            .append(' ').append(text(row, R.id.tv_student_mark)).append(';');
                }
                return rows.toString();
            }
        }
        // Null when no child ranking fragment carries the given type.
        return null;
    }

    /** Row i as the list's adapter binds it. */
    private static View row(RecyclerView list, int i) {
        // Creates a fresh holder of view type 0 and binds position i into it. The row is then
        // independent of scrolling and layout, unlike the RecyclerView's own children.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static int nameColour(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tv_student_name)).getCurrentTextColor();
    }

    private int colour(int id) {
        // Resolves a colour resource through the application's resources, for comparison with a
        // text view's current colour.
        return app.getResources().getColor(id);
    }

    @Test
    public void classTabShowsClassAndItsThreeRankingsWithOwnRowMarked() {
        // 王芳 joins class 1 and two classmates pass 张小明's 120 current points: he ranks fourth
        student(3).addProperty("classandgtadeid", 1);
        student(3).addProperty("currentAccumulatePoints", 130);
        student(5).addProperty("currentAccumulatePoints", 200);
        MainActivity main = logIn("xiaoming", "123456");
        View tab = classTab(main);
        ClassFragment fragment = classFragment(main);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_class_message).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_no_join_class).getVisibility());
        assertEquals("七年级1班", text(tab, R.id.tv_class_name));
        assertEquals("4", text(tab, R.id.tv_class_student_num));
        assertEquals("123456", text(tab, R.id.tv_class_code));
        assertEquals("阳光中学", text(tab, R.id.tv_school));

        // The points ranking sorts by current points, descending: 200, 150, 130, then the
        // logged-in student's own 120 in fourth place.
        assertEquals("1 陈晨 200;2 李华 150;3 王芳 130;4 张小明 120;", rankingPage(tab, fragment, 0, 8104));
        RecyclerView points = null;
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("ranking_type") == 8104) {
                points = f.getView().findViewById(R.id.rv_task);
            }
        }
        // Name colours on the points page go red, hotpink, pink, fuchsia for rows 0 to 3.
        assertEquals(colour(R.color.red), nameColour(points, 0));
        assertEquals(colour(R.color.hotpink), nameColour(points, 1));
        assertEquals(colour(R.color.pink), nameColour(points, 2));
        assertEquals(colour(R.color.fuchsia), nameColour(points, 3));
        assertEquals("1 李华 8;2 张小明 5;3 王芳 3;4 陈晨 0;", rankingPage(tab, fragment, 1, 8103));
        assertEquals("1 李华 60;2 张小明 40;3 王芳 20;4 陈晨 0;", rankingPage(tab, fragment, 2, 8105));

        // Points earned in a task (half of 限时小测 right: 5) show on the page on screen once back on the main screen.
        rankingPage(tab, fragment, 0, 8104);
        // Saves the controller currently in followed. The MainActivity intent started on leaving
        // the task result is delivered through it later.
        ActivityController<? extends Activity> mainLife = followed;
        RecyclerView tasks = taskTab(main);
        tap(tasks, 0);
        // Tapping the first task group expands its contents. The test waits for more than four
        // rows, so that row 3 exists.
        waitUntil("task contents", () -> tasks.getChildCount() > 4);
        assertEquals("限时小测", text(tasks.getChildAt(3), R.id.item_task_content_string));
        tap(tasks, 3);
        follow(StudentRankingActivity.class).findViewById(R.id.btn_begin_task).performClick();
        InnerSpaceQuestionActivity fill = follow(InnerSpaceQuestionActivity.class);
        ((EditText) fill.findViewById(R.id.et_inter_space_answer)).setText("bike");
        // After "bike" is entered, idling 600 seconds lets the timed quiz run out and submit on
        // its own. The test comment puts this at half right for 5 points.
        ShadowLooper.idleMainLooper(600, TimeUnit.SECONDS);
        follow(TaskResultActivity.class).findViewById(R.id.iv_back).performClick();
        mainLife.newIntent(waitForStarted(MainActivity.class));
        ShadowLooper.idleMainLooper();
        // 120 plus the task's 5 gives 125 on the page that stayed open, without the class tab
        // being reopened.
        assertEquals("1 陈晨 200;2 李华 150;3 王芳 130;4 张小明 125;", rankingPage(tab, fragment, 0, 8104));
    }

    /** Opens the join screen from the class tab's join panel, which a student without a real class sees. */
    private JoinClassActivity joinScreen(MainActivity main) {
        View tab = classTab(main);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_no_join_class).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_class_message).getVisibility());
        tab.findViewById(R.id.tv_join_class).performClick();
        return follow(JoinClassActivity.class);
    }

    /**
     * Setting the code text starts the lookup, with no button tap. The progress dialog shows at
     * once, and it has closed by the time the answer toast has been checked.
     */
    private static void lookUp(JoinClassActivity join, String code, String answer) {
        ((EditText) join.findViewById(R.id.et_class_code)).setText(code);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertToast(answer);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void joiningFromClassTabStoresClassAndTabShowsIt() {
        MainActivity main = logIn("zhaolei", "123456");
        JoinClassActivity join = joinScreen(main);
        join.findViewById(R.id.btn_join_class).performClick();
        assertToast("请输入有效的班级代码");
        lookUp(join, "999999", "获取班级信息失败，请核对班级代码或确认班级允许添加新生");
        assertEquals(View.GONE, join.findViewById(R.id.include_class_message).getVisibility());
        lookUp(join, "654321", "获取班级信息成功");
        // a code that finds no class drops the class found before: joining is refused
        lookUp(join, "999998", "获取班级信息失败，请核对班级代码或确认班级允许添加新生");
        assertEquals(View.GONE, join.findViewById(R.id.include_class_message).getVisibility());
        join.findViewById(R.id.btn_join_class).performClick();
        assertToast("请输入有效的班级代码");
        assertEquals(0, student(4).get("classandgtadeid").getAsInt());
        lookUp(join, "123456", "获取班级信息成功");
        assertEquals(View.VISIBLE, join.findViewById(R.id.include_class_message).getVisibility());
        assertEquals("七年级1班", text(join, R.id.tv_class_name));
        assertEquals("王老师", text(join, R.id.tv_class_teacher_name));
        assertEquals("阳光中学", text(join, R.id.tv_class_school_name));

        // A successful join stores class 1 both in the app's user data and on the server, and
        // finishes the join screen.
        join.findViewById(R.id.btn_join_class).performClick();
        assertToast("已加入班级，若需刷新作业，请重新登录。");
        assertTrue(join.isFinishing());
        assertEquals(1, app.getUserData().getClassandgtadeid());
        assertEquals(1, student(4).get("classandgtadeid").getAsInt());
        // The join screen's result code and intent are passed to the main screen by hand. The
        // class tab then switches from the join panel to the class message.
        shadowOf(main).receiveResult(new Intent(main, JoinClassActivity.class),
                shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        ShadowLooper.idleMainLooper();
        View tab = classFragment(main).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_class_message).getVisibility());
        assertEquals("七年级1班", text(tab, R.id.tv_class_name));
        assertEquals("4", text(tab, R.id.tv_class_student_num));
    }

    /** The strength screen of a student without a class offers joining too, and shows the class's ranking after it. */
    @Test
    public void joiningFromStrengthScreenShowsTheClassRanking() {
        MainActivity main = logIn("zhaolei", "123456");
        main.findViewById(R.id.tv_vitality_explain).performClick();
        PhysicalStrengthActivity strength = follow(PhysicalStrengthActivity.class);
        assertEquals(View.VISIBLE, strength.findViewById(R.id.ll_no_join_class).getVisibility());
        strength.findViewById(R.id.tv_join_class).performClick();
        JoinClassActivity join = follow(JoinClassActivity.class);
        lookUp(join, "123456", "获取班级信息成功");
        join.findViewById(R.id.btn_join_class).performClick();
        // The join answer arrives asynchronously, so the test waits for the screen to finish
        // before handing its result to the strength screen.
        waitUntil("joined", join::isFinishing);
        shadowOf(strength).receiveResult(new Intent(strength, JoinClassActivity.class),
                shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        assertEquals(View.GONE, strength.findViewById(R.id.ll_no_join_class).getVisibility());
        // After joining class 1, the strength screen lists four classmates and places the student
        // third.
        assertEquals("我的同学（4）", text(strength, R.id.tv_class_classmate));
        assertEquals("当前排名（3）", text(strength, R.id.tv_current_ranking));
    }

    @Test
    public void joiningOwnClassShowsItsMessage() {
        // 王芳 is the only student of class 2, so the tab offers the join panel
        MainActivity main = logIn("wangfang", "123456");
        JoinClassActivity join = joinScreen(main);
        // The code 654321 finds her current class, so joining is refused with the duplicate toast
        // and the screen stays open.
        lookUp(join, "654321", "获取班级信息成功");
        join.findViewById(R.id.btn_join_class).performClick();
        assertToast("你已是本班级学生，请勿重复添加。");
        assertFalse(join.isFinishing());
        // the server already holds her in class 1, which her profile does not know yet
        lookUp(join, "123456", "获取班级信息成功");
        // The server's record is changed to class 1 after the lookup. The join answer then
        // finishes the screen with result 605 in the intent's "result" extra, while the local
        // class id stays 2.
        student(3).addProperty("classandgtadeid", 1);
        join.findViewById(R.id.btn_join_class).performClick();
        waitUntil("answered", join::isFinishing);
        assertToast("你已是本班级学生，请勿重复添加。");
        assertEquals(605, shadowOf(join).getResultIntent().getIntExtra("result", 0));
        assertEquals(2, app.getUserData().getClassandgtadeid());
    }

    private StudentRankingActivity rankingFromHome(MainActivity main) {
        main.findViewById(R.id.tv_ranking_list).performClick();
        return follow(StudentRankingActivity.class);
    }

    /**
     * Reads the StudentRankingBean items straight from the adapter, not from row views, one "rank
     * name mark;" entry each.
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StudentRankingBean b = (StudentRankingBean) list.getAdapter().getItem(i);
            rows.append(b.getRanking()).append(' ').append(b.getStudentName()).append(' ').append(b.getStudentMark()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void homeRankingShowsAllTimePointsOfTheClass() {
        MainActivity main = logIn("xiaoming", "123456");
        StudentRankingActivity ranking = rankingFromHome(main);
        assertEquals("总积分排行榜", text(ranking, R.id.tv_task_content_name));
        assertEquals("我的总积分：300", text(ranking, R.id.tv_student_rank_explain));
        assertEquals("当前排名：1", text(ranking, R.id.tv_student_current_ranking));
        ListView list = ranking.findViewById(R.id.lv_student_ranking);
        assertEquals("1 张小明 300;2 李华 260;3 陈晨 0;", rows(list));
        // getView with a null convertView builds a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.ll_student_class_and_school).getVisibility());
        assertEquals("返回主界面", text(ranking, R.id.btn_begin_task));
        ranking.findViewById(R.id.btn_begin_task).performClick();
        waitForStarted(MainActivity.class);
        assertTrue(ranking.isFinishing());

        // restored after the process was killed: no log-in count, no user data; the app starts over
        tool.SharedCounter.getInstance().setValue(0);
        app.setUserData(null);
        Intent again = new Intent(app, StudentRankingActivity.class).putExtra("ranking_type", 8101);
        assertTrue(Robolectric.buildActivity(StudentRankingActivity.class, again).create().get().isFinishing());
        waitForStarted(StartUpActivity.class);
        tool.SharedCounter.getInstance().setValue(1);
    }

    @Test
    public void homeRankingWithoutClassShowsEveryoneWithClassAndSchool() {
        MainActivity main = logIn("zhaolei", "123456");
        StudentRankingActivity ranking = rankingFromHome(main);
        ListView list = ranking.findViewById(R.id.lv_student_ranking);
        // Without a class, the ranking lists every student across classes, and each row shows the
        // student's class and school. The student's own row, at position 3, shows the no-class
        // text.
        assertEquals("1 张小明 300;2 李华 260;3 王芳 200;4 赵磊 30;5 陈晨 0;", rows(list));
        assertEquals("当前排名：4", text(ranking, R.id.tv_student_current_ranking));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_student_class_and_school).getVisibility());
        assertEquals("七年级2班", text(row, R.id.tv_class_and_grade_name));
        assertEquals("阳光中学", text(row, R.id.tv_school_name));
        row = list.getAdapter().getView(3, null, list);
        assertEquals(app.getString(R.string.no_class_message), text(row, R.id.tv_class_and_grade_name));
    }

    private static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // Targets the centre of the child. The down and up events 50 ms apart go through the
        // list's own touch dispatch, as a finger tap would.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView taskTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tabmain_indicator)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView tasks = main.findViewById(R.id.rv_task);
        waitUntil("tasks", () -> tasks.getChildCount() > 1);
        return tasks;
    }

    @Test
    public void classTaskOpensItsRankingWhoseButtonStartsIt() {
        MainActivity main = logIn("lihua", "123456");
        RecyclerView tasks = taskTab(main);
        tap(tasks, 0);
        waitUntil("task contents", () -> tasks.getChildCount() > 2);
        assertEquals("Unit1 练习", text(tasks.getChildAt(1), R.id.item_task_content_string));
        tap(tasks, 1);
        StudentRankingActivity ranking = follow(StudentRankingActivity.class);
        assertEquals("Unit1 练习", text(ranking, R.id.tv_task_content_name));
        // 陈晨 and 李华 both have 0, share rank 2, and the logged-in 李华 is reported as second.
        assertEquals("1 张小明 71;2 陈晨 0;2 李华 0;", rows(ranking.findViewById(R.id.lv_student_ranking)));
        assertEquals("当前排名：2", text(ranking, R.id.tv_student_current_ranking));
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.btn_begin_task).getVisibility());
        ranking.findViewById(R.id.btn_begin_task).performClick();
        follow(SelectQuestionActivity.class);
        // Starting this class task from its ranking screen leaves the student's strength at 100.
        assertEquals(100, app.getUserData().getPhysicalStrength());
    }
}
