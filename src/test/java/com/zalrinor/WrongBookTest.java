/*
 * Robolectric tests drive the wrong-book screens end to end against a local server whose JSON data
 * each test seeds or reads back. Each test logs in through the base class and reaches the tasks
 * tab's wrong-book list through wrongBookTab, either by openBook or by clicking a row itself. The
 * view helpers read texts, click onClick-only buttons by their label, and force layout passes so
 * rows and the load-more footer get bound on demand. The data helpers filter and append server
 * rows, and after an assignment finishedWith checks the screen's result while reviewContent finds
 * the created review task, so each test asserts on both the UI and the stored data.
 */
package com.zalrinor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wrong-answer books: the wrong-book tab, wrong questions and wrong words, and the review tasks they make. */
public class WrongBookTest extends AppTestBase {

    /** Opens the tasks tab and its third sub-tab, the wrong book, and returns its list. */
    private RecyclerView wrongBookTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tabmain_indicator)).getChildAt(1).performClick();
        // Runs the work the click posted, so the fragment holding the sub-tab indicator is
        // attached before findViewById looks for it.
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.findViewById(R.id.fragment_tabmain_indicator)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_wrong_question);
        // Rows arrive only after the server answers; returning early would hand callers an empty
        // list whose children they then index.
        waitUntil("wrong types", () -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Set by openBook so a test can later hand the book screen's result back to this activity; a
     * test that calls logIn itself keeps its own local instead.
     */
    private MainActivity main;

    /** Logs in and opens the wrong book of the row with that type name. */
    private <T extends Activity> T openBook(String account, String typeName, Class<T> screen) {
        main = logIn(account, "123456");
        RecyclerView list = wrongBookTab(main);
        // Every visible row whose type text equals typeName is clicked, so the list must already
        // be laid out; no match means no click at all.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (typeName.equals(text(list.getChildAt(i), R.id.tv_wrong_question_type))) {
                list.getChildAt(i).findViewById(R.id.rl_item).performClick();
            }
        }
        return follow(screen);
    }

    /** The text of the view with that id in the row; id 0: the row's second child (the footer's text). */
    private static String text(View row, int id) {
        // Any other id must name a TextView inside the row, or the cast throws.
        return ((TextView) (id == 0 ? ((ViewGroup) row).getChildAt(1) : row.findViewById(id))).getText().toString();
    }

    private static String tag(TagFlowLayout tags, int index) {
        // Each tag is a container whose first child holds the text, as the casts assume.
        return ((TextView) ((ViewGroup) tags.getChildAt(index)).getChildAt(0)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing this text (the buttons that only have android:onClick). */
    private static boolean clickText(View v, String label) {
        // Depth-first, and the first exact text match wins; a match whose performClick returns
        // false makes the search go on among later siblings.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Scrolls the list to a position, lays it out and returns that row. */
    private static View at(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Nothing else drives a layout pass here, so measuring at the current exact size and
        // laying out in place makes the layout manager bind the rows at the new scroll position
        // now.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        ShadowLooper.idleMainLooper();
        // Null if that position was not laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Shows the load-more footer (which may load the next page) and returns its text once settled. */
    private static String footer(RecyclerView list) {
        at(list, list.getAdapter().getItemCount() - 1);
        // Recounts after the first pass: if showing the footer loaded another page, the footer has
        // moved, e.g. from position 20 to 23 in the paging test.
        return text(at(list, list.getAdapter().getItemCount() - 1), 0);
    }

    private List<JsonObject> rows(String list, String key, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.data().getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            // Compares as strings, so an int value 1001 matches a field holding 1001 or "1001";
            // rows without the key are skipped.
            if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value))) {
                out.add(o);
            }
        }
        return out;
    }

    private void addWrong(String list, int id, int student, int type, String key, String item, String date) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("_sid", student);
        row.addProperty("type", type);
        row.addProperty(key, item);
        row.addProperty("date", date);
        // Appends straight to the server's data, so the screen sees the row only on its next load
        // from the server.
        server.data().getAsJsonArray(list).add(row);
    }

    private void addWrongWords(int student, int type, int count) {
        for (int k = 1; k <= count; k++) {
            // Ids run from 101 to 100+count and words from word1 upward, so 95 words take ids 101
            // to 195.
            addWrong("wrongWords", 100 + k, student, type, "word", "word" + k, "2024-09-10");
        }
    }

    private static Intent finishedWith(Activity screen, int code, int handler) {
        assertTrue(screen.isFinishing());
        assertEquals(code, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        // Missing extras read as 0, so an absent extra fails against any nonzero expected value.
        assertEquals(handler, data.getIntExtra("Handler Activity", 0));
        assertEquals(21008, data.getIntExtra("Target Fragment", 0));
        return data;
    }

    /** The review task the stand-in holds for the student, with its one content. */
    private JsonObject reviewContent(int student, String prefix) {
        // Names look like prefix_student_ followed by more text; the first matching task is
        // returned.
        for (JsonObject t : rows("tasks", "_studentId", student)) {
            if (t.get("taskName").getAsString().startsWith(prefix + "_" + student + "_")) {
                // Any match must be due three days after today by the test's own clock.
                assertEquals(LocalDate.now().plusDays(3).toString(), t.get("lateDate").getAsString());
                return t.getAsJsonArray("taskContents").get(0).getAsJsonObject();
            }
        }
        // Null means no review task was made, which the non-member test relies on.
        return null;
    }

    @Test
    public void wrongBookTabListsTypesWithCountsAndBadgeAndOpensTheirBooks() throws Exception {
        // One word dated today on top of the words already there: the words row then counts 3 and
        // its badge shows 1.
        addWrong("wrongWords", 3, 1, 1, "word", "aunt", LocalDate.now().toString());
        MainActivity main = logIn("xiaoming", "123456");
        RecyclerView list = wrongBookTab(main);
        assertEquals(2, list.getChildCount());
        View words = list.getChildAt(0);
        assertEquals("英汉选择", text(words, R.id.tv_wrong_question_type));
        assertEquals("3词", text(words, R.id.tv_wrong_question_num));
        assertEquals("3词可复习", text(words, R.id.tv_can_review_wrong_question_num));
        assertEquals(View.VISIBLE, words.findViewById(R.id.tv_last_wrong_question_num).getVisibility());
        assertEquals("1", text(words, R.id.tv_last_wrong_question_num));
        View questions = list.getChildAt(1);
        assertEquals("习题", text(questions, R.id.tv_wrong_question_type));
        assertEquals("2题", text(questions, R.id.tv_wrong_question_num));
        assertEquals(View.GONE, questions.findViewById(R.id.tv_last_wrong_question_num).getVisibility());
        words.findViewById(R.id.rl_item).performClick();
        // The extras match the type values stored in the rows: 1 for these words, 11 for
        // questions.
        assertEquals(1, waitForStarted(WrongWordActivity.class).getIntExtra("TaskContentType", 0));
        questions.findViewById(R.id.rl_item).performClick();
        assertEquals(11, waitForStarted(WrongQuestionActivity.class).getIntExtra("TaskContentType", 0));
    }

    @Test
    public void wrongQuestionsLoadPagesAndAMemberMakesAReviewTask() throws Exception {
        JsonObject single = rows("questions", "questionid", 1001).get(0);
        for (int k = 1; k <= 21; k++) {
            JsonObject q = single.deepCopy();
            q.addProperty("questionid", 3000 + k);
            // Question 20 gets a short subject and only two options, the first an image file name,
            // so a later rebind can show that the parts it hides come back.
            q.addProperty("quetionSubject", k == 20 ? "Hi." : "Question " + k + ": I am ____.");
            if (k == 20) {
                q.add("options", new com.google.gson.Gson().toJsonTree(new String[]{"challenge_question.png", "five"}));
            }
            server.data().getAsJsonArray("questions").add(q);
            // Wrong-question ids run 3 to 23, all type 11, giving 23 wrong questions with the two
            // already shown as 2 in the first test.
            addWrong("wrongQuestions", 2 + k, 1, 11, "questionid", String.valueOf(3000 + k), "2024-09-10");
        }
        // Random assignment needs membership; the retry test leaves it off and is sent to the
        // membership screen.
        server.setMember(1, true);
        WrongQuestionActivity screen = openBook("xiaoming", "习题", WrongQuestionActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_wrong_question);
        View first = list.getChildAt(0);
        assertEquals("单项选择", text(first, R.id.tv_question_type));
        assertEquals("Question 21: I am ____.", text(first, R.id.tv_question));
        assertFalse(shows(first, "正确答案：") || shows(first, "你的答案："));
        assertEquals(Arrays.asList("fine", "five", "nine", "good"), Arrays.asList(text(first, R.id.tv_A),
                text(first, R.id.tv_B), text(first, R.id.tv_C), text(first, R.id.tv_D)));
        // A first page of 20 questions plus the footer row.
        assertEquals(21, list.getAdapter().getItemCount());
        // The footer of the first full page loads the next one; that short page is the last.
        assertEquals("没有更多数据了", footer(list));
        // All 23 wrong questions plus the footer.
        assertEquals(24, list.getAdapter().getItemCount());
        View reading = at(list, 21);
        assertEquals("阅读理解", text(reading, R.id.tv_question_type));
        assertEquals("2", text(reading, R.id.tv_contain_question_num));
        assertEquals("6-7", text(reading, R.id.tv_question_order));
        assertEquals("七上 Unit1", text(reading, R.id.tv_chapter));
        assertEquals("阅读理解", text(reading, R.id.tv_knowledge_point));
        assertEquals(4.0f, ((RatingBar) reading.findViewById(R.id.rb_difficulty)).getRating(), 0.01f);
        // One holder bound in turn to rows of other kinds, as the list rebinds a recycled row.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(at(list, 0));
        View row = holder.itemView;
        // Binding a different kind into the same holder must not leave views hidden for the next
        // item.
        list.getAdapter().onBindViewHolder(holder, 1); // two options, A an image; a short subject
        list.getAdapter().onBindViewHolder(holder, 0);
        for (int id : new int[]{R.id.tv_question, R.id.tv_A, R.id.tv_C, R.id.tv_D}) {
            // After the two-option row, the subject and options A, C and D show again and A's
            // image view is hidden.
            assertTrue(row.findViewById(id).isShown());
        }
        assertFalse(row.findViewById(R.id.iv_option_A).isShown());
        list.getAdapter().onBindViewHolder(holder, 21);
        assertTrue(row.findViewById(R.id.tv_contain_question_num).isShown());
        list.getAdapter().onBindViewHolder(holder, 22); // a fill-in, without options
        list.getAdapter().onBindViewHolder(holder, 0);
        // A fill-in binding hides the options; binding position 0 again must bring them back.
        assertTrue(row.findViewById(R.id.tv_opt).isShown() && row.findViewById(R.id.tv_A).isShown());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.swipeRefreshLayout_wrong_question);
        refresh.setRefreshing(true);
        // SwipeRefreshLayout offers no public way to fire its listener, so it is read by
        // reflection; refreshing is set first so the test proves the handler clears it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertToast("没有更多数据了");
        assertFalse(refresh.isRefreshing());

        // The button has only android:onClick, so it is found by its label.
        assertTrue(clickText(screen.getWindow().getDecorView(), "随机抽题生成作业"));
        assertToast("作业提交成功");
        finishedWith(screen, 604, 20010);
        JsonObject content = reviewContent(1, "习题复习");
        assertNotNull(content);
        JsonObject book = rows("questionBooks", "id", content.get("questionBookId").getAsInt()).get(0);
        assertEquals(-1, book.get("teacher_id").getAsInt());
        // The random pick takes five of the 23 wrong questions, and the book's comma-separated ids
        // agree with the content's count.
        assertEquals(5, book.get("ids").getAsString().split(",").length);
        assertEquals(5, content.get("questionNum").getAsInt());
    }

    @Test
    public void wrongQuestionsRetryAfterAFailedLoadAndANonMemberIsSentToMembership() throws Exception {
        MainActivity main = logIn("xiaoming", "123456");
        RecyclerView types = wrongBookTab(main);
        // The port is kept so the restarted server answers at the same address the app already
        // uses.
        int port = server.port();
        server.stop();
        // Opened after the stop, so the first page load fails and the footer offers a retry.
        types.getChildAt(1).findViewById(R.id.rl_item).performClick();
        WrongQuestionActivity screen = follow(WrongQuestionActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_wrong_question);
        assertEquals("加载失败，点击重试", footer(list));
        assertTrue(clickText(screen.getWindow().getDecorView(), "随机抽题生成作业"));
        // With no questions loaded, the assignment is refused before any membership check.
        assertToast("未找到错题信息，不能生成作业。");

        server = Server.start(port);
        // The footer is the only row, so position 0 is the retry.
        at(list, 0).performClick();
        ShadowLooper.idleMainLooper();
        // The two wrong questions plus the footer.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("没有更多数据了", footer(list));

        assertTrue(clickText(screen.getWindow().getDecorView(), "随机抽题生成作业"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("此项功能需要开通会员。", text(dialog.getWindow().getDecorView(), R.id.content));
        dialog.findViewById(R.id.submit).performClick();
        waitForStarted(MemberIntroduceActivity.class);
        // Going to membership leaves the book open and creates no task.
        assertFalse(screen.isFinishing());
        assertNull(reviewContent(1, "习题复习"));
    }

    @Test
    public void wrongWordsTurnPagesLoadMoreCountChoicesAndAssignTheChosen() throws Exception {
        addWrongWords(1, 1, 95);
        WrongWordActivity screen = openBook("xiaoming", "英汉选择", WrongWordActivity.class);
        TagFlowLayout tags = (TagFlowLayout) screen.findViewById(R.id.flowlayout_wrong_word);
        // Pages hold 30 tags.
        waitUntil("first page", () -> tags.getChildCount() == 30);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_wrong_word_last_page).getVisibility());
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        assertEquals("已选2词", text(screen, R.id.tv_choose_wrong_word_num));
        tags.getChildAt(1).performClick();
        // A second click on a tag clears its choice.
        assertEquals("已选1词", text(screen, R.id.tv_choose_wrong_word_num));

        View next = screen.findViewById(R.id.tv_wrong_word_next_page);
        next.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_wrong_word_last_page).getVisibility());
        // Read before the click, to match against the words stored in the assignment.
        String second = tag(tags, 5);
        tags.getChildAt(5).performClick();
        assertEquals("已选2词", text(screen, R.id.tv_choose_wrong_word_num));
        screen.findViewById(R.id.tv_wrong_word_last_page).performClick();
        // Choices survive a page change.
        assertTrue(((android.widget.Checkable) tags.getChildAt(0)).isChecked());
        String firstWord = tag(tags, 0);

        next.performClick();
        next.performClick();
        // The last loaded page asks the server for more; a failed ask waits for the retry.
        int port = server.port();
        server.stop();
        // The fourth page needs a server call.
        next.performClick();
        assertToast("网络连接失败，请稍后重试");
        server = Server.start(port);
        addWrongWords(1, 1, 95);
        ((View) find(screen, "网络异常，点击重试").getParent()).performClick();
        // The 7 words left make a fourth page.
        waitUntil("page loaded more", () -> tags.getChildCount() == 7);
        // On the last page the next button is gone.
        assertEquals(View.GONE, next.getVisibility());

        screen.findViewById(R.id.tv_add_choose_diy_task).performClick();
        assertToast("作业提交成功");
        // Hands main the screen's result as the system would, so main reloads its finished tasks.
        shadowOf(main).receiveResult(new Intent(main, WrongWordActivity.class), 604, finishedWith(screen, 604, 20011));
        ShadowLooper.idleMainLooper();
        // substring(5) drops the year and its dash from the ISO date, leaving month-day.
        String review = "错词复习_1_" + LocalDate.now().toString().substring(5);
        assertEquals(review, app.getFinishedTasks().get(0).getTaskName());
        assertTrue(shows(main.getWindow().getDecorView(), review));
        JsonObject content = reviewContent(1, "错词复习");
        JsonObject pack = rows("includeWords", "includeWordId", content.get("includewordId").getAsInt()).get(0);
        assertEquals(-1, pack.get("teacherId").getAsInt());
        // Stored in the order chosen: the first page's word, then the second page's.
        assertEquals(Arrays.asList(firstWord, second), Arrays.asList(pack.get("onlyKnowWord").getAsString().split(",")));
        assertEquals(1, content.get("type").getAsInt());
    }

    @Test
    public void wrongWordsEmptyLoadMoreKeepsTheTagsNoChoiceIsRefusedAndRandomAssigns() throws Exception {
        // Exactly three full pages of type 2, so the fourth next click finds nothing more.
        addWrongWords(1, 2, 90);
        WrongWordActivity screen = openBook("xiaoming", "汉英选择", WrongWordActivity.class);
        TagFlowLayout tags = (TagFlowLayout) screen.findViewById(R.id.flowlayout_wrong_word);
        waitUntil("first page", () -> tags.getChildCount() == 30);
        screen.findViewById(R.id.tv_add_choose_diy_task).performClick();
        assertToast("未找到选择的错词，不能进行此操作");

        View next = screen.findViewById(R.id.tv_wrong_word_next_page);
        next.performClick();
        next.performClick();
        next.performClick();
        assertToast("没有更多错误数据了");
        // An empty load keeps the last page's tags on screen.
        assertEquals(30, tags.getChildCount());
        assertTrue(tags.isShown());

        screen.findViewById(R.id.tv_add_rondom_diy_task).performClick();
        assertToast("作业提交成功");
        finishedWith(screen, 604, 20011);
        JsonObject content = reviewContent(1, "错词复习");
        JsonObject pack = rows("includeWords", "includeWordId", content.get("includewordId").getAsInt()).get(0);
        assertEquals(30, pack.get("onlyKnowWordNum").getAsInt());
        // The random pick is 30 distinct words.
        assertEquals(30, new java.util.HashSet<>(Arrays.asList(pack.get("onlyKnowWord").getAsString().split(","))).size());
    }
}
