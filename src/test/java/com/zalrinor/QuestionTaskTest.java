/*
 * Walks the question screens of task 2 through Robolectric as a logged-in student would, from
 * opening a content in the task list and its ranking screen to reviewing results. Along the way,
 * tests answer single-choice, fill-in and listening questions, move with the answer card and
 * submit. The current question and its answers are read from the app's shared QuestionNavigator.
 * Submitted results come from the test server's results array, matched by student and content id.
 * Layout and timers run on the main looper, so tests idle it or call settle before looking up
 * views, and advance it by fixed times to drive the timers.
 */
package com.zalrinor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import DataStructure.QuestionSingleSelectionBean;
import DataStructure.QuestionTransferBean;
import practice.QuestionNavigator;
import server.Server;
import service.MyServiceMusic;
import tool.FillBlankBuilder;
import tool.StringUtils;
import tool.ViewUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Question tasks of task 2 (contents 104-106), opened from the task list as a student would. */
public class QuestionTaskTest extends AppTestBase {

    @Test
    public void singleChoiceTimesRecordsAChoiceAndPromptsForUnanswered() {
        // Content 104 has four questions, and its timer counts up, so three idle seconds read
        // 00:03.
        SelectQuestionActivity select = openContent("lihua", "Unit1 练习", SelectQuestionActivity.class);
        assertEquals("Unit1 练习", text(select, R.id.tv_task_content_name));
        assertEquals("共4题，当前为第1题", text(select, R.id.tv_question_location));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("00:03", text(select, R.id.tv_time_show));
        // Moving on with a blank unfilled asks for confirmation. The positive button keeps the
        // student on the question, where choosing "fine" records 1 as the answer and marks it
        // right.
        select.findViewById(R.id.tv_big_question_backward).performClick();
        assertEquals("尚有1空未填写答案，确认跳过吗", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        find(select, "fine").performClick();
        QuestionTransferBean q = navigator().getCurrentQuestion();
        assertEquals("1", q.getUserAnswer()[0]);
        assertTrue(q.getUserRestult()[0]);
        // A second press moves on to the fill-in screen and finishes this one.
        select.findViewById(R.id.tv_big_question_backward).performClick();
        assertNotNull(follow(InnerSpaceQuestionActivity.class));
        assertTrue(select.isFinishing());
    }

    @Test
    public void fillInNumbersClickableBlanksTakesTypedAnswersAndOptionsWithTheReplacePrompt() {
        // The choice is answered first so moving on to the fill-in screen needs no confirmation.
        SelectQuestionActivity select = openContent("lihua", "Unit1 练习", SelectQuestionActivity.class);
        find(select, "fine").performClick();
        select.findViewById(R.id.tv_big_question_backward).performClick();
        InnerSpaceQuestionActivity fill = follow(InnerSpaceQuestionActivity.class);
        // Blanks show their number padded with spaces. Typing an answer puts it in place of the
        // number in the subject text.
        assertEquals("My   1   is Li Lei. I am a   2  .", subject(fill).toString());
        List<EditText> blanks = blanks(fill);
        blanks.get(0).setText("name");
        assertTrue(subject(fill).toString().startsWith("My name "));
        // The filled first blank spans positions 3 to 7 ("name") and carries one clickable span,
        // drawn red.
        ClickableSpan[] filled = subject(fill).getSpans(3, 7, ClickableSpan.class);
        assertEquals(1, filled.length);
        TextPaint paint = new TextPaint();
        filled[0].updateDrawState(paint);
        assertEquals("a filled blank is drawn red", Color.RED, paint.getColor());
        // Clicking blank 2's span in the subject focuses that blank's input field.
        int two = subject(fill).toString().indexOf("2");
        subject(fill).getSpans(two, two + 1, ClickableSpan.class)[0].onClick(fill.findViewById(R.id.expandable_text));
        assertTrue(blanks.get(1).isFocused());
        blanks.get(1).setText("teacher");
        // Answers are graded as they are typed: "name" is right and "teacher" is wrong.
        QuestionTransferBean q = navigator().getCurrentQuestion();
        assertEquals("teacher", q.getUserAnswer()[1]);
        assertTrue(q.getUserRestult()[0]);
        assertFalse(q.getUserRestult()[1]);

        // Moving on reaches question 1003, whose blanks are filled from option buttons. settle
        // lays out the new rows before they are read again.
        fill.findViewById(R.id.tv_big_question_backward).performClick();
        assertEquals(1003, navigator().getCurrentQuestion().getQuestionid());
        settle(fill);
        blanks = blanks(fill);
        // Selecting a blank and then an option fills that blank.
        blanks.get(1).performClick();
        find(fill, "pen").performClick();
        assertEquals("pen", blanks.get(1).getText().toString());
        // Choosing an option first and then a filled blank asks before replacing. Here the
        // negative button confirms, so the answer becomes "bag" and "pen" is released.
        find(fill, "bag").performClick();
        blanks.get(1).performClick();
        assertEquals("你确认使用bag替换此处答案吗？", dialogMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("bag", navigator().getCurrentQuestion().getUserAnswer()[1]);
        assertFalse(find(fill, "pen").isSelected());
        // An option followed by an empty blank fills it with no prompt, and "father" is right for
        // blank 1.
        find(fill, "father").performClick();
        blanks.get(0).performClick();
        assertEquals("father", navigator().getCurrentQuestion().getUserAnswer()[0]);
        assertTrue(navigator().getCurrentQuestion().getUserRestult()[0]);
        // Away and back, the options start unbound: choosing another frees the one chosen before.
        fill.findViewById(R.id.tv_big_question_forward).performClick();
        assertEquals(1002, navigator().getCurrentQuestion().getQuestionid());
        fill.findViewById(R.id.tv_big_question_backward).performClick();
        settle(fill);
        find(fill, "father").performClick();
        find(fill, "pen").performClick();
        assertFalse(find(fill, "father").isSelected());
    }

    @Test
    public void answerCardGroupsByTypeJumpsToAQuestionAndSubmits() {
        SelectQuestionActivity select = openContent("lihua", "Unit1 练习", SelectQuestionActivity.class);
        QuestionAnswerCardActivity card = openCard(select);
        ViewGroup groups = card.findViewById(R.id.ll_question_card);
        // The card holds four groups by question type, the last one reading comprehension.
        assertEquals(4, groups.getChildCount());
        assertEquals("阅读理解", ((TextView) groups.getChildAt(3).findViewById(R.id.tv_big_question_type)).getText());
        // Builds "1 | 2 3 | 4 5 | 6 7": nothing before the first group's first cell, " |" before
        // each later group and a space before each later cell.
        StringBuilder numbers = new StringBuilder();
        for (int g = 0; g < groups.getChildCount(); g++) {
            GridView cells = groups.getChildAt(g).findViewById(R.id.gv_question_answer_card);
            numbers.append(g == 0 ? "" : " |");
            for (int c = 0; c < cells.getChildCount(); c++) {
                numbers.append(g + c == 0 ? "" : " ").append(text(cells.getChildAt(c), R.id.tv_question_answer_item));
            }
        }
        assertEquals("1 | 2 3 | 4 5 | 6 7", numbers.toString());
        // Cell 0 of group 3 is question 6. The card starts a new select screen showing the range
        // 6-7, with the shared passage as the list header.
        pick(card, select, 3, 0);
        select = follow(SelectQuestionActivity.class);
        assertEquals("6-7", text(select, R.id.tv_question_order));
        ListView list = select.findViewById(R.id.ListView_small_questions);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(SUBJECT, ((ExpandableTextView) list.findViewById(R.id.expand_text_view)).getText().toString());
        // Jumping to cell 1 of the same group sets small index 1, and the header still holds the
        // passage after scrolling to the top.
        pick(openCard(select), select, 3, 1);
        assertEquals(1, navigator().getSmallIndex());
        assertEquals(1, list.getHeaderViewsCount());
        list.setSelection(0);
        settle(select);
        assertEquals(SUBJECT, ((ExpandableTextView) list.findViewById(R.id.expand_text_view)).getText().toString());
        settle(select);
        // Answering one small question and submitting from the card: the card's result is handed
        // back and the app returns to the main screen.
        find(select, "Beijing").performClick();
        card = openCard(select);
        card.findViewById(R.id.rl_submit_task).performClick();
        shadowOf(select).receiveResult(new Intent(select, QuestionAnswerCardActivity.class), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        waitForStarted(MainActivity.class);
        // The stored result has finishFlag 0 and one completed question.
        JsonObject stored = stored(2, 104);
        assertEquals(0, stored.get("finishFlag").getAsInt());
        assertEquals(1, stored.get("completeNum").getAsInt());
    }

    @Test
    public void submitGradesRetriesAFailedUploadAndOpensTheResult() throws Exception {
        // Content 106 opens on a fill-in question, and its single blank gets "bike".
        InnerSpaceQuestionActivity fill = openContent("lihua", "限时小测", InnerSpaceQuestionActivity.class);
        blanks(fill).get(0).setText("bike");
        fill.findViewById(R.id.tv_big_question_backward).performClick();
        SelectQuestionActivity select = follow(SelectQuestionActivity.class);
        select.findViewById(R.id.tv_big_question_backward).performClick();
        // The choice is unanswered, so moving on asks first. The positive button stays, "five" is
        // chosen, and moving on from the last question then asks to submit.
        assertEquals("尚有1空未填写答案，确认跳过吗", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        find(select, "five").performClick();
        select.findViewById(R.id.tv_big_question_backward).performClick();
        assertEquals("你确认提交作业吗？", dialogMessage());
        // With the server stopped, confirming submission with the negative button fails with a
        // toast and a retry dialog.
        server.stop();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertToast("提交成绩失败，请再次提交或手动截屏主界面后，向老师报告成绩。");
        assertEquals("网络请求失败，请检查你的网络后重新提交！", dialogMessage());
        // Server.start(0) binds a free port, so the proxy port property is pointed at the new
        // server before retrying with the positive button.
        server = Server.start(0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        press(AlertDialog.BUTTON_POSITIVE);
        TaskResultActivity result = follow(TaskResultActivity.class);
        waitUntil("the result", () -> text(result, R.id.tv_all_question_num).length() > 0);
        // Worked grading: one right of two items gives a mark of 50.0, one wrong, and 5 points
        // awarded, also kept as the student's last increase.
        JsonObject stored = stored(2, 106);
        assertEquals(1, stored.get("finishFlag").getAsInt());
        assertEquals(2, stored.get("completeNum").getAsInt());
        assertEquals(1, stored.get("worngNum").getAsInt());
        assertEquals(50.0, stored.get("studentMark").getAsDouble(), 0.01);
        assertEquals("1", text(result, R.id.tv_right_question_num));
        assertEquals("共计2小题（空）", text(result, R.id.tv_all_question_num));
        assertEquals("50.0", text(result, R.id.tv_score));
        assertEquals("5", text(result, R.id.tv_get_accumulate_points));
        assertEquals(5, student(2).get("lastIncreaseAccumulatePoints").getAsInt());
    }

    @Test
    public void timeLimitCountsDownAndSubmitsAtZeroAFillInWithoutSubjectTakesAnswers() {
        // Clearing the subject of question 1006 in the server data before opening makes the
        // fill-in screen hide its subject view.
        for (JsonElement q : server.data().getAsJsonArray("questions")) {
            if (q.getAsJsonObject().get("questionid").getAsInt() == 1006) {
                q.getAsJsonObject().addProperty("quetionSubject", "");
            }
        }
        InnerSpaceQuestionActivity fill = openContent("lihua", "限时小测", InnerSpaceQuestionActivity.class);
        assertEquals(View.GONE, fill.findViewById(R.id.inner_space_subject).getVisibility());
        // The timed content counts down, so two idle seconds give a reading that starts with 09:5.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(text(fill, R.id.tv_time_show).startsWith("09:5"));
        // Without a subject, the blank still takes and grades answers.
        blanks(fill).get(0).setText("bike");
        assertTrue(navigator().getCurrentQuestion().getUserRestult()[0]);
        // Idling past the limit submits by itself and opens the result, with the unanswered choice
        // counted wrong.
        ShadowLooper.idleMainLooper(600, TimeUnit.SECONDS);
        follow(TaskResultActivity.class);
        JsonObject stored = stored(2, 106);
        assertEquals(1, stored.get("finishFlag").getAsInt());
        assertEquals(1, stored.get("worngNum").getAsInt());
    }

    @Test
    public void listeningDownloadsChecksItsCrcAndPlaysThroughTheService() throws Exception {
        // A three-byte file under the sound's name fails the question's CRC check, so opening the
        // content reports a failed check.
        File sound = new File(MyApplication.questionSoundDir, "listen_unit1_a.wav");
        sound.getParentFile().mkdirs();
        Files.write(sound.toPath(), new byte[]{1, 2, 3});
        List<Runnable> downloads = new ArrayList<>();
        // Captured AsyncTask runnables wait until the test runs them, which holds the download
        // back.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        SelectQuestionActivity select = openContent("lihua", "Unit1 听力", SelectQuestionActivity.class);
        assertEquals("文件效验失败，须重新下载。", toast());
        // The download runs, and a broken transfer leaves it damaged on disk before its check.
        ShadowPausedAsyncTask.overrideExecutor(null);
        downloads.get(0).run();
        Files.write(sound.toPath(), new byte[]{1, 2, 3});
        // The check after the download fails again and shows the toast asking to check the
        // network.
        assertToast("文件效验失败，请检查网络后重试。");
        // The begin control now reads re-download. Pressing it downloads again and, once the file
        // matches, starts the music service with operation 6010 and the file path.
        View begin = find(select, "重新下载");
        begin.performClick();
        Intent[] play = new Intent[1];
        waitUntil("the sound to play", () -> (play[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(6010, play[0].getIntExtra("operation", 0));
        assertEquals(sound.getPath(), play[0].getStringExtra("path"));
        // The file's CRC32, as lower-case hex without leading zeros from Long.toHexString, must
        // equal the question's code.
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(sound.toPath()));
        assertEquals(navigator().getCurrentQuestion().getSoundFileCRC32Code(), Long.toHexString(crc.getValue()));
        // Before playback the timer shows 00:00.
        assertEquals("00:00", text(select, R.id.tv_time_show));
        // The shadow media player needs info registered for the path, here a 500 ms duration. The
        // test then starts the service by hand with the captured intent.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        Robolectric.buildService(MyServiceMusic.class, play[0]).create().startCommand(0, 1);
        // After two idle seconds the timer has moved and the repeat count is 1.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals("00:00", text(select, R.id.tv_time_show));
        assertEquals(1, navigator().getCurrentQuestion().getRepeatNum());
        // A second press sends operation 6013 to the service.
        begin.performClick();
        assertEquals(6013, shadowOf(app).getNextStartedService().getIntExtra("operation", 0));
    }

    @Test
    public void resultRestoresStoredAnswersShowsTheCardAndOpensAnalysis() {
        // Question 1001 gets a single image option before the result loads, so its review shows
        // the image option view.
        for (JsonElement q : server.data().getAsJsonArray("questions")) {
            if (q.getAsJsonObject().get("questionid").getAsInt() == 1001) {
                q.getAsJsonObject().add("options", new com.google.gson.Gson().toJsonTree(new String[]{"challenge_question.png"}));
            }
        }
        // This account already has stored answers for content 104, so tapping it leads straight to
        // the result screen.
        tapContent("xiaoming", "Unit1 练习");
        TaskResultActivity result = follow(TaskResultActivity.class);
        waitUntil("the result", () -> text(result, R.id.tv_all_question_num).length() > 0);
        // Worked score: 5 right of 7 gives 5 / 7 * 100 = 71.428..., shown as 71.43.
        assertEquals("5", text(result, R.id.tv_right_question_num));
        assertEquals("共计7小题（空）", text(result, R.id.tv_all_question_num));
        assertEquals("71.43", text(result, R.id.tv_score));
        settle(result);
        // In the fill-in group, the first cell has the right background and the second the wrong
        // one, compared by resource id.
        GridView fillCells = ((ViewGroup) result.findViewById(R.id.ll_question_card)).getChildAt(1).findViewById(R.id.gv_question_answer_card);
        assertEquals(R.drawable.ic_state_right_bg, icon(fillCells.getChildAt(0)));
        assertEquals(R.drawable.ic_state_wrong_bg, icon(fillCells.getChildAt(1)));
        // The wrong cell opens a read-only review: the stored "teacher" with no key listener, the
        // correct "student" beside it, and the analysis shown.
        fillCells.performItemClick(fillCells.getChildAt(1), 1, 1);
        InnerSpaceQuestionActivity review = follow(InnerSpaceQuestionActivity.class);
        List<EditText> blanks = blanks(review);
        assertEquals("teacher", blanks.get(1).getText().toString());
        assertEquals(null, blanks.get(1).getKeyListener());
        assertEquals("student", ((TextView) ((View) blanks.get(1).getParent()).findViewById(R.id.tv_correct_answer)).getText().toString());
        assertEquals(View.VISIBLE, review.findViewById(R.id.include_inner_question_analyze).getVisibility());
        // Analysing all questions starts from question 1001, with the correct answer and the image
        // option visible.
        result.findViewById(R.id.rl_all_question_analyze).performClick();
        SelectQuestionActivity first = follow(SelectQuestionActivity.class);
        assertEquals(1001, navigator().getCurrentQuestion().getQuestionid());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_single_select_correct_answer).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_four_options).getVisibility());
        // In review, showTaskDialog(12) must not ask to submit. The latest dialog is either none
        // or another one, and the result screen starts again.
        first.showTaskDialog(12);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked == null || !"你确认提交作业吗？".equals(String.valueOf(shadowOf(asked).getMessage())));
        assertNotNull(follow(TaskResultActivity.class));
    }

    @Test
    public void blankTextHelpersAndQuestionDataHoldEdgeCases() throws Exception {
        // One blank in the middle is one; a blank at the end keeps its number; a lone item is found.
        assertEquals(1, StringUtils.countOccurrences("a<!10!>b", "<!10!>"));
        // Marker 10 pads the number with five spaces on each side: "a", five spaces, "1", five
        // spaces.
        assertEquals("a     1     ", StringUtils.buildUnderlinedText("a<!10!>", "<!10!>").toString());
        assertTrue(StringUtils.containsItem(new String[]{"fine"}, "fine"));
        // A marker of 0 or 1 pads the number with nothing, and the number still gets its span.
        assertEquals(1, StringUtils.buildUnderlinedText("a<!1!>b", "<!1!>").getSpans(1, 2, UnderlineSpan.class).length);
        // With marker 0 the number is still clickable at positions 1 to 2. The click callback here
        // does nothing.
        FillBlankBuilder fill = new FillBlankBuilder(app, "a<!0!>b", "<!0!>", index -> { });
        fill.build();
        assertEquals(1, fill.getText().getSpans(1, 2, ClickableSpan.class).length);
        // No due date is no deadline.
        assertTrue(ViewUtils.isWithinDeadline(null, "2024-09-01"));
        // A question comes back whole from serialization; a first question without analysis merges nothing.
        QuestionSingleSelectionBean q = new QuestionSingleSelectionBean();
        q.setQuestionid(1001);
        q.setAnalysis("A");
        // A round trip through Java serialization keeps the id and the analysis.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(q);
        }
        QuestionSingleSelectionBean back = (QuestionSingleSelectionBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(1001, back.getQuestionid());
        assertEquals("A", back.getAnalysis());
        // The list puts a question without analysis first and q second. Merging leaves q's
        // analysis as "A".
        QuestionSingleSelectionBean.mergeSmallQuestionAnalyze(new ArrayList<>(Arrays.asList(new QuestionSingleSelectionBean(), q)));
        assertEquals("A", q.getAnalysis());
    }

    // ---- helpers ----

    private static final String SUBJECT = "Tom is twelve. He lives in Beijing with his family. He goes to school by bike. He likes English and music.";

    /**
     * Searches the server's results for the student and content. A missing result fails the test
     * with an AssertionError instead of returning null.
     */
    private JsonObject stored(int student, int content) {
        for (JsonElement e : server.data().getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("_sid").getAsInt() == student && r.get("taskContentId").getAsInt() == content) {
                return r;
            }
        }
        throw new AssertionError("no result stored");
    }

    private QuestionAnswerCardActivity openCard(Activity screen) {
        // The card builds its groups asynchronously, so the test waits for at least one and then
        // settles so the grid cells exist.
        screen.findViewById(R.id.tv_question_card).performClick();
        QuestionAnswerCardActivity card = follow(QuestionAnswerCardActivity.class);
        ViewGroup groups = card.findViewById(R.id.ll_question_card);
        waitUntil("the card", () -> groups.getChildCount() > 0);
        settle(card);
        return card;
    }

    /** Taps a cell of the card's group and hands the card's answer back to the question screen. */
    private static void pick(QuestionAnswerCardActivity card, Activity screen, int group, int cell) {
        GridView cells = ((ViewGroup) card.findViewById(R.id.ll_question_card)).getChildAt(group).findViewById(R.id.gv_question_answer_card);
        cells.performItemClick(cells.getChildAt(cell), cell, cell);
        // A cell click finishes the card. The test then hands its result code and intent to the
        // screen and idles the looper so the jump happens.
        assertTrue(card.isFinishing());
        shadowOf(screen).receiveResult(new Intent(screen, QuestionAnswerCardActivity.class), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static int icon(View cell) {
        // The drawable's shadow records the resource it was created from, which can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) cell.findViewById(R.id.iv_question_answer_item_bg)).getDrawable()).getCreatedFromResId();
    }

    private static Spanned subject(InnerSpaceQuestionActivity fill) {
        // The fill-in subject text with its spans, for checking underlines and clickable blanks.
        return (Spanned) ((TextView) fill.findViewById(R.id.expandable_text)).getText();
    }

    private static List<EditText> blanks(Activity fill) {
        // One answer row per blank, in order, each with its input field, so index i is blank i +
        // 1.
        ViewGroup rows = fill.findViewById(R.id.ll_inter_space_answer);
        List<EditText> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(rows.getChildAt(i).findViewById(R.id.et_inter_space_answer));
        }
        return out;
    }

    private QuestionNavigator navigator() {
        // The task manager holds the navigator over the current task's questions, shared by every
        // question screen.
        return app.getTaskManager().getQuestionNavigator();
    }

    /** Logs in, opens the task tab, expands task 2 and taps the content; the class task starts from its ranking screen. */
    private <T extends Activity> T openContent(String account, String content, Class<T> screen) {
        tapContent(account, content);
        // The ranking screen's begin button starts the first question screen of the content.
        StudentRankingActivity ranking = follow(StudentRankingActivity.class);
        ranking.findViewById(R.id.btn_begin_task).performClick();
        return follow(screen);
    }

    private void tapContent(String account, String content) {
        // Logs in and switches to the first task tab, then expands the "Unit1 习题" row and taps the
        // content row. settle between steps lets each list lay out its new rows.
        MainActivity main = logIn(account, "123456");
        main.switchToTaskTab(0, false);
        settle(main);
        row(find(main, "Unit1 习题")).performClick();
        settle(main);
        tap(row(find(main, content)));
    }

    private static void settle(Activity a) {
        View root = a.getWindow().getDecorView();
        // Requests layout, runs 100 ms of looper time, then measures and lays out the window at
        // 480 by 1600 and runs the remaining tasks, so list rows and grid cells exist for lookups.
        root.requestLayout();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        // Reads text through the window's decor view. The View overload below also serves grid
        // cells.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Presses a button of the latest dialog; its listener runs from the main looper. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String dialogMessage() {
        // The message of the latest dialog, read through its shadow.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
