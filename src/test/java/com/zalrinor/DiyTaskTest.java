/*
 * Drives the self-set task screens through Robolectric and checks the results in the JSON data of
 * the base class's test server. The private helpers wrap the repeated gestures: switching main
 * tabs, picking from a list dialog, setting an end date, confirming a submit, and opening the
 * word-pack editor. Each of these idles the main looper or waits, so that the next lookup sees the
 * dialog or activity that the gesture opened. The member test changes student and membership data
 * before logging in, because the screens read that data at log-in and when they open. Its steps
 * depend on one another: later submissions rely on tasks and packs that earlier steps stored.
 */
package com.zalrinor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Self-set (DIY) tasks: the membership gate, then type, content (and the word-pack editor), dates and limit, the task in the to-do list. */
public class DiyTaskTest extends AppTestBase {

    /**
     * Clicks the indicator child at the given position, then idles the looper so that the pager
     * switch and any posted fragment work finish before the caller looks up views.
     */
    private static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tabmain_indicator)).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the list dialog behind a row and clicks one of its items. It returns only once the
     * dialog has closed, so the next gesture does not land on the old dialog.
     */
    private static void choose(AddDiyTaskActivity screen, int rowId, int item) {
        screen.findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog that the row click just opened is the latest alert dialog, so the item index
        // refers to its list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        waitUntil("the list", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opens the end-date picker, moves it to the given day and confirms the day with the positive
     * button.
     */
    private static void endDate(AddDiyTaskActivity screen, LocalDate day) {
        screen.findViewById(R.id.tv_enddate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from 0, so the month from LocalDate (1 to 12) is lowered by
        // one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the add button, then confirms the confirmation alert. The looper is idled so that
     * the submit request and its toast complete.
     */
    private static void submit(AddDiyTaskActivity screen) {
        screen.findViewById(R.id.btn_add).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the word-pack editor from the content dialog: row 0 makes a new pack, a later row's "编辑"/"查看" opens that pack. */
    private EditIncludeWordActivity pack(AddDiyTaskActivity screen, int row) {
        screen.findViewById(R.id.rl_content_choose).performClick();
        ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
        if (row == 0) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        } else {
            // A later row is built through the adapter and its own edit view is clicked, because a
            // click on the list item itself would choose the pack instead of editing it.
            rows.getAdapter().getView(row, null, rows).findViewById(R.id.item_task_content_edit).performClick();
        }
        // The editor is the activity that the click started, created through the base class's
        // follow helper.
        return follow(EditIncludeWordActivity.class);
    }

    /**
     * Puts text in an input field and presses a button, in that order, because the button reads
     * the field.
     */
    private static void type(Activity screen, int id, String text, int button) {
        ((EditText) screen.findViewById(id)).setText(text);
        screen.findViewById(button).performClick();
    }

    /**
     * Scans the server's tasks in order for the first entry with the given task name. It returns
     * null when no entry has that name, so a missing task shows up as a null-pointer failure at
     * the call site.
     */
    private JsonObject task(String name) {
        for (JsonElement e : server.data().getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("taskName").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aNonMemberIsStoppedAtTheMembershipDialog() throws Exception {
        // This account has no membership set, so the add button on the tasks tab opens the
        // membership dialog instead of the task screen.
        MainActivity main = logIn("xiaoming", "123456");
        tab(main, 1);
        main.findViewById(R.id.iv_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("此项功能需要开通会员。", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.submit).performClick();
        waitForStarted(MemberIntroduceActivity.class);
        assertFalse(dialog.isShowing());
        // After the membership intro screen, no further started activity is queued, so the
        // dialog's submit started only that one screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aMemberSetsWordAndQuestionTasksThatShowInTheToDoListAndADuplicateIsRefused() throws Exception {
        // Gives the first student a self-set term id before log-in, so that the content lists
        // offer that term's packs and books.
        server.data().getAsJsonArray("students").get(0).getAsJsonObject().addProperty("studentDiySchoolTermId", 8);
        server.setMember(1, true);
        MainActivity main = logIn("xiaoming", "123456");
        // The main screen's controller is kept here because later follow calls replace followed,
        // and the controller is needed near the end to pause and resume the main screen.
        org.robolectric.android.controller.ActivityController<? extends Activity> mainLife = followed;
        tab(main, 1);
        main.findViewById(R.id.iv_add).performClick();
        AddDiyTaskActivity screen = follow(AddDiyTaskActivity.class);
        // LocalDate.toString gives yyyy-MM-dd, the same form that the begin-date field and the
        // server's lateDate use.
        String today = LocalDate.now().toString();
        assertEquals(today, text(screen, R.id.tv_begindate));
        // With no task type chosen yet, the content row only shows a toast.
        screen.findViewById(R.id.rl_content_choose).performClick();
        assertToast("作业内容为空。");

        // Words: the term's only pack is offered after the row that makes a new one.
        choose(screen, R.id.rl_task_type_choose, 0);
        // The limit-time row stays hidden for word tasks and appears only for question tasks, as
        // checked below.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_limit_time).getVisibility());
        screen.findViewById(R.id.rl_content_choose).performClick();
        ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Two rows: row 0 makes a new pack, and row 1 is the term's single existing pack.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("八上 Unit1 爱好", rows.getAdapter().getItem(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // An end date before the begin date is refused with a toast, and the screen stays open for
        // a second try.
        endDate(screen, LocalDate.now().minusDays(1));
        assertToast("结束日期不应再开始日期之前。");
        endDate(screen, LocalDate.now().plusDays(3));
        submit(screen);
        assertToast("作业提交成功");
        assertTrue(screen.isFinishing());
        // The result code and the extra that the screen finishes with are passed to the main
        // screen below as they are.
        assertEquals(604, shadowOf(screen).getResultCode());
        assertEquals(20009, shadowOf(screen).getResultIntent().getIntExtra("Handler Activity", 0));
        // Task names join the type, the content name and the begin date. substring(5) drops the
        // four-digit year and its hyphen from yyyy-MM-dd, leaving MM-dd.
        String wordTask = "单词_diy_八上 Unit1 爱好_diy__" + today.substring(5);
        JsonObject words = task(wordTask);
        assertEquals(LocalDate.now().plusDays(3).toString(), words.get("lateDate").getAsString());
        // The stored content points at the chosen pack through includewordId, not through its
        // name.
        assertEquals(4, words.getAsJsonArray("taskContents").get(0).getAsJsonObject().get("includewordId").getAsInt());
        // The main screen opens the tasks tab's second list, fetched again: the new task is in it.
        shadowOf(main).receiveResult(new Intent(main, AddDiyTaskActivity.class), 604, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The pager being checked is the one next to the tasks fragment's indicator, not the main
        // tab pager, and item 1 is its second list.
        assertEquals(1, ((ViewPager) ((View) main.findViewById(R.id.fragment_tabmain_indicator).getParent()).findViewById(R.id.vPager)).getCurrentItem());
        assertTrue(shows(main.getWindow().getDecorView(), wordTask));
        // The new task is also the first entry of the application's finished-tasks list after the
        // refetch.
        assertEquals(wordTask, app.getFinishedTasks().get(0).getTaskName());

        // Questions, from the profile: a book the class's tasks use is refused; a limit is set.
        tab(main, 3);
        // The profile tab offers a second way into the same add screen.
        main.findViewById(R.id.stv_add_diy_task).performClick();
        screen = follow(AddDiyTaskActivity.class);
        choose(screen, R.id.rl_task_type_choose, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_limit_time).getVisibility());
        // Item 1 is a book that the class's teacher tasks already use, so it is refused with a
        // toast and the content stays unset.
        choose(screen, R.id.rl_content_choose, 1);
        assertToast("此习题已被教师设置为作业，不能重复设置为自定义作业");
        choose(screen, R.id.rl_content_choose, 2);
        assertEquals("七上 Unit1 听力", text(screen, R.id.tv_content));
        ((EditText) screen.findViewById(R.id.et_limit_time)).setText("10");
        submit(screen);
        assertToast("作业提交成功");
        JsonObject questions = task("习题_diy_七上 Unit1 听力_diy__" + today.substring(5)).getAsJsonArray("taskContents").get(0).getAsJsonObject();
        assertEquals(2, questions.get("questionBookId").getAsInt());
        // The limit is typed in minutes and stored in milliseconds: 10 × 60 × 1000 = 600000.
        assertEquals(600000, questions.get("limitMillisecond").getAsInt());

        // The same book again is a duplicate.
        tab(main, 1);
        main.findViewById(R.id.iv_add).performClick();
        screen = follow(AddDiyTaskActivity.class);
        choose(screen, R.id.rl_task_type_choose, 1);
        choose(screen, R.id.rl_content_choose, 2);
        // The same type, book and begin date as the task stored above make a duplicate, so the
        // server refuses it and the screen is not finished.
        submit(screen);
        assertToast("存在重复作业，请检查修改后重新提交");
        assertFalse(screen.isFinishing());

        // Words again, over a pack of the student's own: the class's pack is only shown.
        choose(screen, R.id.rl_task_type_choose, 0);
        // The book chosen as question content is no word content.
        submit(screen);
        // Switching the type to words keeps the book chosen earlier, but a book is not word
        // content, so the submit is refused before any confirmation.
        assertToast("未选定作业内容，请更改。");
        // Row 1 is the class's pack, which the editor opens read-only: the name is disabled and
        // the add and save controls are hidden.
        EditIncludeWordActivity editor = pack(screen, 1);
        assertEquals("八上 Unit1 爱好", text(editor, R.id.et_include_word_name));
        ListView packWords = (ListView) editor.findViewById(R.id.lv_words);
        assertEquals(10, packWords.getAdapter().getCount());
        assertEquals("hobby", packWords.getAdapter().getItem(0));
        assertFalse(editor.findViewById(R.id.et_include_word_name).isEnabled());
        assertEquals(View.GONE, editor.findViewById(R.id.ll_add_word).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.btn_save).getVisibility());
        editor.findViewById(R.id.iv_back).performClick();
        assertTrue(editor.isFinishing());
        // Going back from a read-only pack returns RESULT_CANCELED, so the add screen keeps its
        // content unchanged.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // A new pack: a name, words from the word database, one removed again.
        editor = pack(screen, 0);
        editor.findViewById(R.id.btn_save).performClick();
        assertToast("请输入单词包名称");
        ((EditText) editor.findViewById(R.id.et_include_word_name)).setText("我的水果");
        // Each word is typed and added in turn. Only words present in the word database are kept,
        // so the unknown fourth word gives a toast and the list holds three entries.
        for (String word : new String[] { "apple", "banana", "orange", "applez" }) {
            type(editor, R.id.et_word, word, R.id.btn_add_word);
        }
        assertToast("单词库中没有“applez”");
        packWords = (ListView) editor.findViewById(R.id.lv_words);
        // Position 1 is the second of apple, banana and orange, so the click removes banana and
        // leaves two words.
        packWords.performItemClick(null, 1, 0);
        editor.findViewById(R.id.btn_save).performClick();
        // A new pack is reported with 2001, and a renamed pack below with 2002.
        assertEquals(2001, shadowOf(editor).getResultCode());
        // The new pack is the sixth entry of the server's includeWords array.
        JsonObject stored = server.data().getAsJsonArray("includeWords").get(5).getAsJsonObject();
        assertEquals("我的水果", stored.get("includeWordName").getAsString());
        assertEquals(-1, stored.get("teacherId").getAsInt());
        assertEquals(8, stored.get("grade").getAsInt());
        // The words are stored as one comma-joined string, and their count separately:
        // apple,orange gives 2.
        assertEquals("apple,orange", stored.get("willLearnWord").getAsString());
        assertEquals(2, stored.get("willLearnWordNum").getAsInt());
        // The editor's result is fed back to the add screen by hand, which then shows the new pack
        // as the chosen content.
        shadowOf(screen).receiveResult(editor.getIntent(), 2001, shadowOf(editor).getResultIntent());
        assertEquals("我的水果", text(screen, R.id.tv_content));
        // The student's own pack is editable: renamed.
        editor = pack(screen, 2);
        assertEquals("我的水果", text(editor, R.id.et_include_word_name));
        type(editor, R.id.et_include_word_name, "水果", R.id.btn_save);
        assertEquals(2002, shadowOf(editor).getResultCode());
        // The same stored object, read again, carries the new name, so the rename changed that
        // pack instead of adding another.
        assertEquals("水果", stored.get("includeWordName").getAsString());
        shadowOf(screen).receiveResult(editor.getIntent(), 2002, shadowOf(editor).getResultIntent());
        assertEquals("水果", text(screen, R.id.tv_content));
        submit(screen);
        assertToast("作业提交成功");
        String packTask = "单词_diy_水果_diy__" + today.substring(5);
        // The task built on the renamed pack refers to that pack by its id.
        assertEquals(stored.get("includeWordId").getAsInt(),
                task(packTask).getAsJsonArray("taskContents").get(0).getAsJsonObject().get("includewordId").getAsInt());
        // Its drill, from the own tasks' list, learns the pack's words.
        shadowOf(main).receiveResult(new Intent(main, AddDiyTaskActivity.class), 604, shadowOf(screen).getResultIntent());
        // Back on the main screen after the result: paused while the task was set, resumed now.
        mainLife.pause().resume();
        ShadowLooper.idleMainLooper();
        // The click on the task row opens the task's content entries, and the looper is idled
        // before the pack row is tapped.
        row(find(main, packTask)).performClick();
        ShadowLooper.idleMainLooper();
        tap(row(find(main, "水果")));
        ReciteWordActivity drill = follow(ReciteWordActivity.class);
        // The drill covers exactly the two words kept in the pack, and starts on one of them.
        assertEquals(2, drill.totalWords);
        assertTrue(Arrays.asList("apple", "orange").contains(drill.currentWord.getEnglish()));
    }
}
