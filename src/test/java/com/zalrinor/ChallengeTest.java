/*
 * Robolectric tests for the challenge flow: from the main screen's challenge types to a type's
 * sections, then a section's levels, into a word drill or question screen, and on to the level's
 * result page. The helpers chain in order. openSections waits for the type list, taps a row and
 * waits for the section status cover to clear. openLevels builds on it and waits for the level
 * grid's adapter. Tests seed or edit the fake server's JSON through server.data() and student(n)
 * before logging in. Afterwards they check both the views and that JSON, through student(n) and
 * result(sid, content).
 */
package com.zalrinor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Challenges from the home tab: sections of a type, levels of a section, playing a level and its result. */
public class ChallengeTest extends AppTestBase {

    @Test
    public void sectionsOfTheStudentsGradeAnotherGradeAndNoGrades() throws Exception {
        MainActivity main = logIn("xiaoming", "123456");
        ChallengeSectionActivity screen = openSections(main, 0);
        assertEquals("单词闯关", text(screen, R.id.tv_challenge_name));
        RecyclerView grid = grid(screen, R.id.recycler_view_challenge);
        assertEquals("七年级", text(screen, R.id.tv_current_grade_term));
        assertEquals(1, grid.getAdapter().getItemCount());
        View row = row(grid, 0);
        assertEquals("基础词汇", text(row, R.id.tv_challengn_section_name));
        assertEquals("2已闯关成功", text(row, R.id.tv_challengn_section_use_num));
        assertEquals("可获18", text(row, R.id.tv_section_can_get_accumulate_points));

        // Tapping the grade row opens a list dialog, and item 1 picks the second grade. The grid
        // reloads asynchronously, so the test waits for the new section's name instead of reading
        // row 0 at once.
        screen.findViewById(R.id.rl_grade_term).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("八年级", text(screen, R.id.tv_current_grade_term));
        waitUntil("the grade's sections", () -> "进阶词汇".equals(text(row(grid, 0), R.id.tv_challengn_section_name)));
        row(grid, 0).performClick();
        Intent levels = waitForStarted(ChallengePassActivity.class);
        // The section row passes its id, its type id and its name to the levels screen as extras.
        assertEquals(2, levels.getIntExtra("challenge section id", 0));
        assertEquals(1, levels.getIntExtra("challenge type id", 0));
        assertEquals("进阶词汇", levels.getStringExtra("challenge section name"));

        // With element 2 of the server's challengeGrades array removed, the second type's sections
        // screen ends on the empty-data text rather than on content.
        server.data().getAsJsonArray("challengeGrades").remove(2);
        screen = openSections(main, 1);
        assertEquals("暂无数据", statusShown(screen, R.id.multiple_status_view_challenge_section));
    }

    @Test
    public void levelsShowStarsLocksAndTheHalvedCostForMembers() throws Exception {
        // Student 3 is the one logged in below as wangfang. As a member, her cost per start is 10
        // points of strength, where xiaoming's cost in the next test is 20.
        server.setMember(3, true);
        // Adds 38 copies of the level at index 1, with taskContentId 403 to 440. This makes the
        // grid long enough that scrolling recycles rows into positions of locked levels.
        for (int k = 3; k <= 40; k++) {
            JsonObject level = server.data().getAsJsonArray("passes").get(1).getAsJsonObject().deepCopy();
            level.addProperty("taskContentId", 400 + k);
            server.data().getAsJsonArray("passes").add(level);
        }
        ChallengePassActivity screen = openLevels(logIn("wangfang", "123456"), 0, 0).get();
        assertEquals("基础词汇", text(screen, R.id.tv_challenge_section_name));
        assertEquals("100/100", text(screen, R.id.tv_physical_strength));
        assertEquals("每次闯关消耗10点体力", text(screen, R.id.tv_physical_strength_use_hint));
        RecyclerView grid = grid(screen, R.id.recycler_view_challenge_pass);
        View first = row(grid, 0), second = row(grid, 1);
        assertEquals("第1关", text(first, R.id.tv_challenge_pass_name));
        assertEquals("第1小关 问候", text(first, R.id.tv_challenge_pass_content));
        assertEquals("闯关", text(first, R.id.btn_begin_pass));
        assertEquals(R.drawable.icon_null_star, star(first, R.id.iv_1_accumulate_points_icon));
        assertEquals("未开启", text(second, R.id.btn_begin_pass));
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_lock).getVisibility());
        // Tapping the locked second level must start nothing.
        second.findViewById(R.id.btn_begin_pass).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        first.findViewById(R.id.btn_begin_pass).performClick();
        // Starting level 1 takes 10 from 100 on the server, leaving 90, before the drill opens.
        assertEquals(90, student(3).get("physicalStrength").getAsInt());
        waitForStarted(ReciteWordActivity.class);

        // Scrolled down, the rows reused for locked levels start nothing.
        for (int y = 0; y < 8000; y += 100) {
            // 80 steps of 100 pixels each. After every step, each attached row past position 0 is
            // tapped. A recycled holder that kept level 1's unlocked state would start a drill or
            // charge strength, and both are checked below.
            grid.scrollBy(0, 100);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildAdapterPosition(grid.getChildAt(i)) > 0) {
                    grid.getChildAt(i).findViewById(R.id.btn_begin_pass).performClick();
                }
            }
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(90, student(3).get("physicalStrength").getAsInt());
    }

    @Test
    public void startingALevelWithoutEnoughStrengthIsRefused() throws Exception {
        // Strength 10 is below the 20-point cost that the hint shows for this non-member.
        student(1).addProperty("physicalStrength", 10);
        ChallengePassActivity screen = openLevels(logIn("xiaoming", "123456"), 0, 0).get();
        assertEquals("每次闯关消耗20点体力", text(screen, R.id.tv_physical_strength_use_hint));
        RecyclerView grid = grid(screen, R.id.recycler_view_challenge_pass);
        // Row 0 already shows two stars, with the second icon filled and the third empty, before
        // any play.
        assertEquals(R.drawable.icon_star, star(row(grid, 0), R.id.iv_2_accumulate_points_icon));
        assertEquals(R.drawable.icon_null_star, star(row(grid, 0), R.id.iv_3_accumulate_points_icon));
        row(grid, 1).findViewById(R.id.btn_begin_pass).performClick();
        assertToast("体力不支，请恢复体力后再来。");
        // The latest dialog, which is open while the start is requested, must be closed again once
        // the refusal toast shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(10, student(1).get("physicalStrength").getAsInt());
    }

    @Test
    public void aWordLevelPlayedWellShowsItsResultAndFinishShowsTheNewStars() throws Exception {
        // 50 points cover exactly two starts at 20 each, 50 to 30 to 10. That matches the 10
        // checked at the end and the refused retry from the result page.
        student(1).addProperty("physicalStrength", 50);
        ActivityController<ChallengePassActivity> levels = openLevels(logIn("xiaoming", "123456"), 0, 0);
        // A level with a skipped word ends back on the levels, with no result page; its word timer stops.
        row(grid(levels.get(), R.id.recycler_view_challenge_pass), 0).findViewById(R.id.btn_begin_pass).performClick();
        // Pausing and stopping the levels controller puts that screen in the background while the
        // drill is in front. restart().resume() later brings it back.
        levels.pause().stop();
        ReciteWordActivity drill = follow(ReciteWordActivity.class);
        // The first word is skipped with the delete button. The test then answers every other word
        // right until that skipped word comes round again, and a second delete ends the drill.
        String skipped = drill.currentWord.getEnglish();
        drill.deleteWordButton.performClick();
        playRight(drill, skipped);
        drill.deleteWordButton.performClick();
        // Idles the looper for 20 character delays, so that any pending per-character word timer
        // would fire. The drill must still just finish, with no result screen started.
        ShadowLooper.idleMainLooper(20L * drill.charDelay, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(drill.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        levels.restart().resume();
        row(grid(levels.get(), R.id.recycler_view_challenge_pass), 0).findViewById(R.id.btn_begin_pass).performClick();
        levels.pause().stop();
        // Passing null as the word to stop on means no word matches, so every word is answered
        // right until the drill finishes.
        playRight(follow(ReciteWordActivity.class), null);
        PassTaskContentResultActivity result = levelResult();
        // Ten right out of ten gives the three-star image, one praise and 20 points. The server
        // stores starNum 3 and 20 points for student 1 on content 301.
        assertEquals(R.drawable.through_pass_result_three_star, shadowOf(((ImageView) result.findViewById(R.id.iv_through_pass_result)).getDrawable()).getCreatedFromResId());
        assertEquals("+1", text(result, R.id.tv_get_praise_num));
        assertEquals("+20", text(result, R.id.tv_get_accumulate_points_num));
        assertEquals("10/10", text(result, R.id.tv_pass_result_right_num));
        assertEquals("当前排名：1", text(result, R.id.tv_student_current_ranking));
        assertEquals(3, result(1, 301).get("starNum").getAsInt());
        assertEquals(20, result(1, 301).get("getAccumulatePoints").getAsInt());

        // Each pair holds a hint dialog's expected title and the clicked view's id as a string,
        // which is parsed back with Integer.parseInt.
        String[][] hints = {{"如何获得赞", "" + R.id.iv_get_praise_hint}, {"如何获得积分", "" + R.id.iv_get_accumulate_hint}};
        for (String[] hint : hints) {
            // The click is repeated inside waitUntil until a dialog is showing, so a click made
            // before the page is ready is simply retried.
            waitUntil("hint dialog", () -> {
                result.findViewById(Integer.parseInt(hint[1])).performClick();
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(hint[0], ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            // The hint dialogs hide their cancel button, and submit closes them.
            assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
            dialog.findViewById(R.id.submit).performClick();
            assertFalse(dialog.isShowing());
        }

        // Playing again would need 20 more points, but only 10 remain after two starts. The result
        // page refuses with the same toast as the levels screen.
        result.findViewById(R.id.rl_question_analyze_or_again).performClick();
        assertToast("体力不支，请恢复体力后再来。");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        result.findViewById(R.id.rl_pass_over).performClick();
        // Finish starts the levels screen. That intent is handed to the existing controller, which
        // is restarted, so its strength and stars are reloaded: 10/100, and a third star on level
        // 1.
        levels.newIntent(waitForStarted(ChallengePassActivity.class)).restart().resume();
        assertEquals("10/100", text(levels.get(), R.id.tv_physical_strength));
        assertEquals(10, student(1).get("physicalStrength").getAsInt());
        RecyclerView grid = grid(levels.get(), R.id.recycler_view_challenge_pass);
        assertEquals(R.drawable.icon_star, star(row(grid, 0), R.id.iv_3_accumulate_points_icon));
    }

    @Test
    public void aQuestionLevelShowsItsAnswerCardAndAnalysis() throws Exception {
        // Type 1, section 0 is a question level, whose start opens the question screen instead of
        // the word drill.
        ActivityController<ChallengePassActivity> levels = openLevels(logIn("xiaoming", "123456"), 1, 0);
        row(grid(levels.get(), R.id.recycler_view_challenge_pass), 0).findViewById(R.id.btn_begin_pass).performClick();
        levels.pause().stop();
        SelectQuestionActivity questions = follow(SelectQuestionActivity.class);
        // Every sub-question answered as the question screens record it: only question 1001 right.
        for (DataStructure.QuestionTransferBean q : app.getTaskManager().getQuestionNavigator().getQuestions()) {
            for (int i = 0; i < q.getUserAnswer().length; i++) {
                q.getUserAnswer()[i] = q.getQuestionid() == 1001 ? "1" : "x";
                q.getUserRestult()[i] = q.getQuestionid() == 1001;
            }
        }
        // The back key brings up an alert dialog. Its positive button is pressed, then the
        // negative button of the alert dialog shown after it, and the result page follows.
        questions.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_NEGATIVE);
        PassTaskContentResultActivity result = levelResult();
        // Seven answer slots with one right give "1/7", and the server records worngNum 6 for
        // content 304. Question results show the answer card and hide the wrong-word list and the
        // earned-points panel.
        assertEquals("1/7", text(result, R.id.tv_pass_result_right_num));
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_question_card).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.flowlayout_wrong_word).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.ll_pass_result_get).getVisibility());
        assertEquals(6, result(1, 304).get("worngNum").getAsInt());
        assertEquals("作业解析", text(result, R.id.tv_question_analyze_or_again));
        // An all-false permission array for the storage permissions blocks the analysis with a
        // toast. Setting both to true lets the same button open the question screen again.
        app.setPermissionStates(new boolean[MyApplication.storagePermissions.length]);
        result.findViewById(R.id.rl_question_analyze_or_again).performClick();
        assertToast("未获取到存储权限，无法进入解析界面。");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        app.setPermissionStates(new boolean[]{true, true});
        result.findViewById(R.id.rl_question_analyze_or_again).performClick();
        follow(SelectQuestionActivity.class);
    }

    /** The level's result page, once its data is shown. */
    private PassTaskContentResultActivity levelResult() {
        PassTaskContentResultActivity result = follow(PassTaskContentResultActivity.class);
        // The right-count text starts empty and is filled once the result data arrives.
        waitUntil("the result", () -> !text(result, R.id.tv_pass_result_right_num).isEmpty());
        return result;
    }

    /** Answers each word right until the drill ends or shows the word skip. */
    private static void playRight(ReciteWordActivity drill, String skip) {
        // Each pass sends a single ACTION_UP, at zero coordinates, to the option button the
        // current word marks as right. The loop relies on every such touch moving the drill on to
        // the next word or finishing it.
        while (!drill.isFinishing() && !drill.currentWord.getEnglish().equals(skip)) {
            View right = drill.optionButtons[drill.currentWord.getOptionRight()];
            right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles the main looper after the click, so that work the button posts has run before the
        // next dialog is looked up.
        ShadowLooper.idleMainLooper();
    }

    private ChallengeSectionActivity openSections(MainActivity main, int position) {
        RecyclerView types = main.findViewById(R.id.recycler_view_challenge_type);
        // Waits until the type list holds more rows than position, so row(types, position) can
        // find a view holder.
        waitUntil("challenge types", () -> types.getAdapter() != null && types.getAdapter().getItemCount() > position);
        row(types, position).performClick();
        ChallengeSectionActivity screen = follow(ChallengeSectionActivity.class);
        // A loading cover returns "", which matches neither case, so the wait only ends on content
        // (null) or on the empty-data text.
        waitUntil("sections", () -> statusShown(screen, R.id.multiple_status_view_challenge_section) == null
                || statusShown(screen, R.id.multiple_status_view_challenge_section).equals("暂无数据"));
        return screen;
    }

    private ActivityController<ChallengePassActivity> openLevels(MainActivity main, int type, int section) {
        ChallengeSectionActivity sections = openSections(main, type);
        row(grid(sections, R.id.recycler_view_challenge), section).performClick();
        ActivityController<ChallengePassActivity> levels = open(ChallengePassActivity.class);
        // The grid's adapter is set only once the levels have loaded.
        waitUntil("levels", () -> grid(levels.get(), R.id.recycler_view_challenge_pass).getAdapter() != null);
        return levels;
    }

    /** The text of the status cover over the content ("" while loading), or null while the content shows. */
    private static String statusShown(android.app.Activity screen, int id) {
        // The status view's first visible FrameLayout child is taken as the cover. Its first
        // child's text is returned, "" when that child is not a TextView, and null when no such
        // child is visible.
        ViewGroup status = screen.findViewById(id);
        for (int i = 0; i < status.getChildCount(); i++) {
            View c = status.getChildAt(i);
            if (c.getVisibility() == View.VISIBLE && c instanceof FrameLayout) {
                View inner = ((ViewGroup) c).getChildAt(0);
                return inner instanceof TextView ? ((TextView) inner).getText().toString() : "";
            }
        }
        return null;
    }

    private JsonObject result(int sid, int content) {
        // Linear scan of the server's results array for the record of student sid on content
        // content. Returns null when there is none.
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("results"))
            if (e.getAsJsonObject().get("_sid").getAsInt() == sid && e.getAsJsonObject().get("taskContentId").getAsInt() == content)
                return e.getAsJsonObject();
        return null;
    }

    private static RecyclerView grid(android.app.Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        // Measures and lays out the list at an exact 1080 by 1920 pixels, so that holders are
        // bound. findViewHolderForAdapterPosition gives null for a position not laid out, so this
        // only reaches rows that fit on that screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int star(View row, int id) {
        // Returns the drawable resource that the star icon was created from, as Robolectric's
        // drawable shadow records it.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
