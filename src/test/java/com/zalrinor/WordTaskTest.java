/*
 * Exercises the tasks tab, the word drills, the dictionary page and the word result screen through
 * Robolectric. The app talks to a server object whose JSON data the tests edit before logging in
 * and read back afterwards to check saved results and strength. The private helpers chain
 * together: startContent logs in, finds the shown task list, expands a task and taps one of its
 * contents, and drill then goes on through the ranking screen into ReciteWordActivity. Drill steps
 * drive the activity's public fields directly and advance the main looper by multiples of its
 * charDelay. The tall h2000dp screen lets every row of a list be laid out at once, so row lookups
 * find them.
 */
package com.zalrinor;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tasks tab, the word drill (types 1-3), the dictionary and the word task's result. */
@Config(qualifiers = "h2000dp")
public class WordTaskTest extends AppTestBase {

    /** Opens the tasks tab's sub-tab and returns its list once it shows rows. */
    private RecyclerView taskList(MainActivity main, int sub) {
        ((ViewGroup) main.findViewById(R.id.tabmain_indicator)).getChildAt(1).performClick();
        // Runs the work posted by the tab click before the sub-tab is clicked.
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.findViewById(R.id.fragment_tabmain_indicator)).getChildAt(sub).performClick();
        ShadowLooper.idleMainLooper();
        // Each sub-tab may hold its own rv_task list, so all are gathered from the window.
        List<RecyclerView> lists = new ArrayList<>();
        collect(main.getWindow().getDecorView(), lists);
        // Starts from the first list found, and the loop replaces it with the last one that is
        // actually shown.
        RecyclerView list = lists.get(0);
        for (RecyclerView rv : lists)
            if (rv.isShown())
                list = rv;
        // An effectively final copy, needed by the lambda below.
        RecyclerView shown = list;
        // The rows come in from the server asynchronously, so the helper polls until at least one
        // is laid out.
        waitUntil("task rows", () -> shown.getChildCount() > 0);
        return shown;
    }

    /**
     * Depth-first walk of the view tree that collects every view with the rv_task id.
     */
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

    /**
     * Only laid-out children are searched, and rows without the given view id are skipped, so
     * header rows and content rows can be told apart; no match fails the test.
     */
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
        // The centre of the row in the list's own coordinates, since the events are dispatched to
        // the list.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void press(View v) {
        // Sends a lone ACTION_UP at the view's origin, with no DOWN before it; the option buttons
        // are driven by this event alone.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Logs in, opens the task list (0: the class's to-do, 1: own and finished tasks), expands the task and taps the content. */
    private void startContent(String account, int sub, String task, String content) {
        MainActivity main = logIn(account, "123456");
        RecyclerView list = taskList(main, sub);
        // Clicking the task's header row expands it, and idling lets its content rows appear
        // before tap looks for them.
        row(list, R.id.tv_task_name, task).performClick();
        ShadowLooper.idleMainLooper();
        tap(list, row(list, R.id.item_task_content_string, content));
    }

    private JsonObject result(int sid, int contentId) {
        // Linear scan of the saved results for the first one of this student and content; null
        // when nothing has been saved yet.
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("_sid").getAsInt() == sid && r.get("taskContentId").getAsInt() == contentId)
                return r;
        }
        return null;
    }

    /** Ranking screen, then its button starts the drill. */
    private ActivityController<ReciteWordActivity> drill(String account, String task, String content) {
        // Sub-tab 0 holds the class tasks, which open the ranking screen first.
        startContent(account, 0, task, content);
        open(StudentRankingActivity.class).get().findViewById(R.id.btn_begin_task).performClick();
        return open(ReciteWordActivity.class);
    }

    private static void answerRight(ReciteWordActivity d) {
        // getOptionRight is used as the index of the right button.
        press(d.optionButtons[d.currentWord.getOptionRight()]);
    }

    private static void pressWrong(ReciteWordActivity d) {
        // The next button, wrapping after the fourth, so it is never the right one: a right index
        // of 3 presses button 0.
        press(d.optionButtons[(d.currentWord.getOptionRight() + 1) % 4]);
    }

    private void spell(ReciteWordActivity d, String word) {
        for (char c : word.toCharArray())
            d.findViewById(app.getResources().getIdentifier("et_input_" + c, "id", "com.zalrinor")).performClick();
        d.inputButton.performClick();
    }

    /** A self-set word task of the student's own over word pack 5. */
    private JsonObject addOwnTask(int sid) {
        // Content 120 is of type 1 over word pack 5 with ten words.
        JsonObject c = new JsonObject();
        c.addProperty("taskContentId", 120);
        c.addProperty("content", "自主 食物");
        c.addProperty("type", 1);
        c.addProperty("includewordId", 5);
        c.addProperty("total", 10);
        JsonObject t = new JsonObject();
        // Task 20 belongs to the given student, and its late date lies far ahead, so it still
        // counts as current.
        t.addProperty("taskId", 20);
        t.addProperty("_studentId", sid);
        t.addProperty("taskName", "单词_diy_食物");
        t.addProperty("beginDate", "2024-09-01");
        t.addProperty("lateDate", "2099-12-31");
        t.add("taskContents", new com.google.gson.JsonArray());
        t.getAsJsonArray("taskContents").add(c);
        // Added to the server's task list, so it only appears if this runs before the list is
        // fetched.
        server.data().getAsJsonArray("tasks").add(t);
        return c;
    }

    @Test
    public void taskTabListsTasksAndStartsEachKindOfContent() {
        addOwnTask(1);
        // Strength is set to 30 so the costs below can be traced: 30 to 10 after one self-set
        // task.
        student(1).addProperty("physicalStrength", 30);
        MainActivity main = logIn("xiaoming", "123456");
        RecyclerView todo = taskList(main, 0);
        assertEquals(2, todo.getChildCount());
        assertEquals("已完成1/3", text(row(todo, R.id.tv_task_name, "Unit1 习题"), R.id.tv_task_progress));
        row(todo, R.id.tv_task_name, "第一周单词任务").performClick();
        ShadowLooper.idleMainLooper();
        // Expanding the word task adds its three contents to the two task rows.
        assertEquals(5, todo.getChildCount());
        assertEquals("未完成", text(row(todo, R.id.item_task_content_string, "Unit2 文具 拼写"), R.id.item_task_content_edit));
        // A class task opens its ranking first and costs nothing.
        tap(todo, row(todo, R.id.item_task_content_string, "Unit1 问候 英汉选择"));
        assertEquals(8102, waitForStarted(StudentRankingActivity.class).getIntExtra("ranking_type", 0));
        // Starting a class content leaves strength at 30.
        assertEquals(30, app.getUserData().getPhysicalStrength());
        // A finished question task opens its result.
        row(todo, R.id.tv_task_name, "Unit1 习题").performClick();
        ShadowLooper.idleMainLooper();
        tap(todo, row(todo, R.id.item_task_content_string, "Unit1 练习"));
        waitForStarted(TaskResultActivity.class);
        // The second list is fetched when its tab is first shown: the own task, then the finished class task.
        RecyclerView done = taskList(main, 1);
        assertEquals(2, done.getChildCount());
        // The own task is row 0, and the finished class task follows.
        assertEquals("上周复习", text(done.getChildAt(1), R.id.tv_task_name));
        // A self-set task costs strength, on the server too, and is refused when strength is short.
        row(done, R.id.tv_task_name, "单词_diy_食物").performClick();
        ShadowLooper.idleMainLooper();
        tap(done, row(done, R.id.item_task_content_string, "自主 食物"));
        waitForStarted(ReciteWordActivity.class);
        // One self-set task took 20: 30 - 20 = 10, both in the app and in the student's server
        // record.
        assertEquals(10, app.getUserData().getPhysicalStrength());
        assertEquals(10, student(1).get("physicalStrength").getAsInt());
        // With 10 left, below the 20 needed, the same tap is refused.
        tap(done, row(done, R.id.item_task_content_string, "自主 食物"));
        assertToast("体力不支，请恢复体力后再来。");
    }

    @Test
    public void memberPaysHalfForASelfSetTask() {
        addOwnTask(1);
        server.setMember(1, true);
        student(1).addProperty("physicalStrength", 10);
        startContent("xiaoming", 1, "单词_diy_食物", "自主 食物");
        waitForStarted(ReciteWordActivity.class);
        // A member pays 10 instead of 20, so 10 goes to 0.
        assertEquals(0, app.getUserData().getPhysicalStrength());
    }

    private static List<String> options(ReciteWordActivity d) {
        // The option buttons' labels in button order.
        List<String> out = new ArrayList<>();
        for (android.widget.Button b : d.optionButtons)
            out.add(b.getText().toString());
        return out;
    }

    @Test
    public void englishToChineseDrillRunsTimerReviewsMissesSavesAndSubmits() throws Exception {
        ActivityController<ReciteWordActivity> c = drill("xiaoming", "第一周单词任务", "Unit1 问候 英汉选择");
        ReciteWordActivity d = c.get();
        String first = d.currentWord.getEnglish();
        assertEquals(first, d.questionText.getText().toString());
        assertTrue(options(d).contains(d.currentWord.getChinese()));
        // Every pack word's sound is fetched through the online dictionary as the word shows.
        java.io.File firstSound = new java.io.File(tool.WordPlayer.enSoundDir + first.charAt(0) + "/-$-" + first + ".mp3");
        // The sound file is fetched asynchronously, so the test waits until it holds more than 44
        // bytes.
        waitUntil("sound of " + first, () -> firstSound.length() > 44);
        // After three ticks the bar reads 20; two ticks more add 10, so each tick adds 5.
        ShadowLooper.idleMainLooper(3L * d.charDelay, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(20, d.progressBar.getProgress());
        // Back from the home key, the word's timer goes on where it was, at its own pace.
        c.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper(2L * d.charDelay, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(30, d.progressBar.getProgress());
        assertEquals(first, d.currentWord.getEnglish());
        // A wrong option opens the dictionary page; back from it, the same word comes again.
        pressWrong(d);
        Intent dict = waitForStarted(DictActivity.class);
        assertEquals(first, dict.getStringExtra("word"));
        assertEquals(d.currentWord.getChinese(), dict.getStringExtra("wordchinese"));
        // Pause and resume mimic coming back from the dictionary page.
        c.pause().resume();
        assertEquals(first, d.currentWord.getEnglish());
        answerRight(d);
        // A word left until the bar is full counts as missed.
        String late = d.currentWord.getEnglish();
        // Twenty ticks without an answer let the bar fill, which counts the word as missed.
        ShadowLooper.idleMainLooper(20L * d.charDelay, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(late, waitForStarted(DictActivity.class).getStringExtra("word"));
        c.pause().resume();
        boolean saved = false;
        // Answers until the drill finishes, checking after each answer whether a result with
        // finishFlag 0 is already on the server; one such hit is enough.
        while (!d.isFinishing()) {
            answerRight(d);
            JsonObject r = result(1, 101);
            saved |= r != null && r.get("finishFlag").getAsInt() == 0;
        }
        assertTrue("class task saved on the way", saved);
        JsonObject r = result(1, 101);
        assertEquals(1, r.get("finishFlag").getAsInt());
        // Two misses, the wrong option and the timeout, listed in the order they happened; a word
        // missed once stays out of the right list even after it is answered correctly later.
        assertEquals(2, r.get("worngNum").getAsInt());
        assertEquals(first + "," + late, r.get("worng").getAsString());
        assertEquals(8, r.get("right").getAsString().split(",").length);
        assertTrue(!r.get("right").getAsString().contains(first));
        // The result screen: right = done - wrong, score = done / (total + wrong), class figures.
        TaskResultActivity result = open(TaskResultActivity.class).get();
        waitUntil("the result", () -> ((TextView) result.findViewById(R.id.tv_all_question_num)).length() > 0);
        // Ten words and two misses: right is 10 - 2 = 8, and the score is 10 / (10 + 2) = 83.3,
        // shown as 83.0.
        assertEquals("8", text(result.getWindow().getDecorView(), R.id.tv_right_question_num));
        assertEquals("共计10小题（空）", text(result.getWindow().getDecorView(), R.id.tv_all_question_num));
        assertEquals("83.0", text(result.getWindow().getDecorView(), R.id.tv_score));
        // Points equal the right count, both on screen and in the saved result.
        assertEquals("8", text(result.getWindow().getDecorView(), R.id.tv_get_accumulate_points));
        assertEquals(8, r.get("getAccumulatePoints").getAsInt());
        // With this single result, the class average equals the score and the rank is 1.
        assertEquals("83.0", text(result.getWindow().getDecorView(), R.id.tv_class_average));
        assertEquals("当前排名：1", text(result.getWindow().getDecorView(), R.id.tv_student_current_ranking));
        assertEquals(app.getTaskManager().getTaskContent().getUseTimeStr(),
                text(result.getWindow().getDecorView(), R.id.tv_use_time));
        // The word's sound was fetched through the dictionary link and handed to the music service.
        Intent sound = null;
        // Other services can be started first, so started services are taken one by one until one
        // targets MyServiceMusic.
        while (sound == null || !sound.getComponent().getClassName().equals(service.MyServiceMusic.class.getName())) {
            waitUntil("sound", () -> shadowOf(app).peekNextStartedService() != null);
            sound = shadowOf(app).getNextStartedService();
        }
        assertEquals(6010, sound.getIntExtra("operation", 0));
        String path = sound.getStringExtra("path");
        assertTrue(path, path.contains("/sounds_EN/") && new java.io.File(path).length() > 44);
        // ShadowMediaPlayer needs media info registered for a data source before the service can
        // play it; here that is a 500 ms duration with no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        // Runs the service's onStartCommand with the captured intent.
        service.MyServiceMusic music = Robolectric.buildService(service.MyServiceMusic.class, sound).create()
                .startCommand(0, 1).get();
        // The player field is private, so it is read through reflection.
        Field player = service.MyServiceMusic.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((android.media.MediaPlayer) player.get(music)).isPlaying());
    }

    @Test
    public void wordResultOfOwnTaskOffersWrongWordsReturnAndAgain() {
        addOwnTask(1);
        // Twenty points pay for exactly one run, so a second run is refused later.
        student(1).addProperty("physicalStrength", 20);
        startContent("xiaoming", 1, "单词_diy_食物", "自主 食物");
        ActivityController<ReciteWordActivity> c = open(ReciteWordActivity.class);
        ReciteWordActivity d = c.get();
        String first = d.currentWord.getEnglish();
        pressWrong(d);
        waitForStarted(DictActivity.class);
        c.pause().resume();
        while (!d.isFinishing())
            answerRight(d);
        TaskResultActivity result = open(TaskResultActivity.class).get();
        waitUntil("the result", () -> ((TextView) result.findViewById(R.id.tv_all_question_num)).length() > 0);
        View v = result.getWindow().getDecorView();
        // A self-set task shows no class average and hides the ranking block.
        assertEquals("暂不统计", text(v, R.id.tv_class_average));
        assertEquals(View.GONE, v.findViewById(R.id.include_student_ranking).getVisibility());
        assertEquals("再做一遍", text(v, R.id.tv_all_question_analyze));
        ViewGroup tags = (ViewGroup) v.findViewById(R.id.flowlayout_wrong_word);
        // The one missed word is offered as a single tag, which opens its dictionary page.
        assertEquals(1, tags.getChildCount());
        tags.getChildAt(0).performClick();
        assertEquals(first, waitForStarted(DictActivity.class).getStringExtra("word"));
        // Again costs strength again: none is left.
        v.findViewById(R.id.rl_all_question_analyze).performClick();
        assertToast("体力不支，请恢复体力后再来。");
        // This button returns to the main screen and closes the result.
        v.findViewById(R.id.rl_wrong_question_analyze).performClick();
        waitForStarted(MainActivity.class);
        assertTrue(result.isFinishing());
    }

    @Test
    public void chineseToEnglishDrillShowsEnglishOptionsWithoutSound() {
        ReciteWordActivity d = drill("xiaoming", "第一周单词任务", "Unit1 问候 汉英选择").get();
        assertEquals(d.currentWord.getChinese(), d.questionText.getText().toString());
        assertTrue(options(d).contains(d.currentWord.getEnglish()));
        while (!d.isFinishing())
            answerRight(d);
        waitForStarted(TaskResultActivity.class);
        // All ten answers were right, and no service was started, so no sound was played.
        assertEquals(10, result(1, 102).get("right").getAsString().split(",").length);
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void spellingDrillOnKeyboardChecksEmptyWrongAndRightSpelling() {
        ActivityController<ReciteWordActivity> c = drill("xiaoming", "第一周单词任务", "Unit2 文具 拼写");
        ReciteWordActivity d = c.get();
        String first = d.currentWord.getEnglish();
        // Removes the first word's extra delay: a word of 8 letters gives base = charDelay - 150.
        int base = d.charDelay - 50 * Math.max(0, first.length() - 5);
        assertEquals(d.currentWord.getChinese(), d.questionText.getText().toString());
        assertEquals(View.VISIBLE, d.simulationInputView.getVisibility());
        // Submitting with nothing typed shows a toast and keeps the same word.
        d.inputButton.performClick();
        assertToast("未输入任何有效内容，请重新输入。");
        assertEquals(first, d.currentWord.getEnglish());
        // A wrong spelling opens the dictionary page for the word.
        spell(d, "zz");
        assertEquals(first, waitForStarted(DictActivity.class).getStringExtra("word"));
        c.pause().resume();
        while (!d.isFinishing()) {
            // A long word gets 50 ms a tick more per letter beyond five, for that word only.
            assertEquals(base + 50 * Math.max(0, d.currentWord.getEnglish().length() - 5), d.charDelay);
            spell(d, d.currentWord.getEnglish());
        }
        waitForStarted(TaskResultActivity.class);
        JsonObject r = result(1, 103);
        assertEquals(first, r.get("worng").getAsString());
        // One miss out of ten leaves nine right.
        assertEquals(9, r.get("right").getAsString().split(",").length);
    }

    @Test
    public void spellingTaskOverPackOfOnlyKnownWordsEndsAtOnce() {
        // Pack 6 has no words to learn, only two known ones.
        JsonObject pack = new JsonObject();
        pack.addProperty("includeWordId", 6);
        pack.addProperty("includeWordName", "只认识");
        pack.addProperty("willLearnWord", "");
        pack.addProperty("onlyKnowWord", "apple,banana");
        server.data().getAsJsonArray("includeWords").add(pack);
        // The first task's third content, the spelling content 103, is pointed at pack 6.
        JsonObject content = server.data().getAsJsonArray("tasks").get(0).getAsJsonObject()
                .getAsJsonArray("taskContents").get(2).getAsJsonObject();
        content.addProperty("includewordId", 6);
        drill("xiaoming", "第一周单词任务", "Unit2 文具 拼写");
        waitForStarted(TaskResultActivity.class);
        // Nothing to drill, so the task ends at once and saves a total of 0.
        assertEquals(0, result(1, 103).get("total").getAsInt());
    }

    /** The stand-in's online dictionary entry of a word. */
    private JsonObject entry(String word) {
        // Linear search of the server's dictionary by key; null when the word is absent.
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("dictionary"))
            if (e.getAsJsonObject().get("key").getAsString().equals(word))
                return e.getAsJsonObject();
        return null;
    }

    @Test
    public void dictionaryShowsWordPlaysAccentsAndSearches() throws InterruptedException {
        ActivityController<ReciteWordActivity> c = drill("xiaoming", "第一周单词任务", "Unit1 问候 英汉选择");
        ReciteWordActivity d = c.get();
        // A pack word beyond the dictionary's first entries: its sound, phonetics and meaning come from the look-up.
        while (!d.currentWord.getEnglish().equals("morning"))
            answerRight(d);
        String word = d.currentWord.getEnglish(), chinese = d.currentWord.getChinese();
        java.io.File sound = new java.io.File(tool.WordPlayer.enSoundDir + "m/-$-morning.mp3");
        waitUntil("sound of morning", () -> sound.length() > 44);
        // A wrong answer opens the dictionary page for morning.
        pressWrong(d);
        DictActivity dict = open(DictActivity.class).get();
        JsonObject entry = entry(word);
        String psE = entry.get("psE").getAsString();
        // The look-up is asynchronous, so the test waits until the English phonetic shows.
        waitUntil("look-up", () -> dict.phoneticEngText.getText().toString().equals("英[" + psE + "]"));
        assertEquals(word, dict.wordText.getText().toString());
        assertEquals("美[" + entry.get("psA").getAsString() + "]", dict.phoneticUsaText.getText().toString());
        assertEquals(chinese, dict.interpretText.getText().toString());
        assertEquals(entry.get("direction").getAsString(), dict.directionText.getText().toString());
        // The entry yields one example sentence.
        assertEquals(1, dict.sentenceList.getAdapter().getCount());
        // Both accents are fetched ahead; each button plays its own.
        java.io.File us = new java.io.File(tool.WordPlayer.usSoundDir + word.charAt(0) + "/-$-" + word + ".mp3");
        waitUntil("accents cached", us::exists);
        while (shadowOf(app).getNextStartedService() != null) ;
        dict.hornAccentUsaButton.performClick();
        assertEquals(us.getPath(), shadowOf(app).getNextStartedService().getStringExtra("path"));
        dict.hornAccentEngButton.performClick();
        assertTrue(shadowOf(app).getNextStartedService().getStringExtra("path").contains("/sounds_EN/"));
        // The search box looks up another word online, later from the local cache.
        dict.searchEdit.setText("family");
        dict.searchEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitUntil("family", () -> dict.interpretText.getText().toString().equals("n. 家庭；家人"));
        dict.searchEdit.setText("afternoon");
        dict.searchButton.performClick();
        waitUntil("afternoon", () -> dict.interpretText.getText().toString().equals("n. 下午"));
        assertEquals("英[" + entry("afternoon").get("psE").getAsString() + "]", dict.phoneticEngText.getText().toString());
        // Dictionary entry 7 is family; changing its meaning on the server afterwards shows
        // whether the next search for family goes to the server or to the local copy.
        assertEquals("家庭；家人", server.data().getAsJsonArray("dictionary").get(7).getAsJsonObject().get("acceptation").getAsString());
        server.data().getAsJsonArray("dictionary").get(7).getAsJsonObject().addProperty("acceptation", "changed");
        dict.searchEdit.setText("good");
        dict.searchButton.performClick();
        waitUntil("good", () -> dict.wordText.getText().toString().equals("good") && dict.interpretText.length() > 0);
        dict.searchEdit.setText("family");
        dict.searchButton.performClick();
        waitUntil("family again", () -> dict.wordText.getText().toString().equals("family") && dict.interpretText.length() > 0);
        // The old meaning still shows, so the second search was served from the local cache.
        assertEquals("n. 家庭；家人", dict.interpretText.getText().toString());
        // A second search while the first still waits for the server: each word keeps its own meaning.
        synchronized (server) {
            dict.searchEdit.setText("dinosaur");
            dict.searchButton.performClick();
            Thread.sleep(300);
            dict.searchEdit.setText("good");
            dict.searchButton.performClick();
            Thread.sleep(300);
        }
        // The first word must reach the local dictionary, and the page must end up showing the
        // second word.
        waitUntil("both", () -> dict.dictionary.hasLocalWord("dinosaur") && dict.wordText.getText().toString().equals("good")
                && dict.interpretText.getText().length() > 0);
        assertEquals("adj. 好的；优秀的", dict.interpretText.getText().toString());
    }

    @Test
    public void ownQuestionTaskWithoutStorageAccessIsRefusedWithAMessage() {
        JsonObject c = addOwnTask(1);
        // Type 11 with a question book turns the own content into a question task.
        c.addProperty("type", 11);
        c.addProperty("questionBookId", 1);
        StudentRankingActivity.messageHandler = null;
        MainActivity main = logIn("xiaoming", "123456");
        // Storage access as login found it: refused.
        app.setPermissionStates(new boolean[]{false, true});
        RecyclerView own = taskList(main, 1);
        row(own, R.id.tv_task_name, "单词_diy_食物").performClick();
        ShadowLooper.idleMainLooper();
        tap(own, row(own, R.id.item_task_content_string, "自主 食物"));
        assertToast("未获取到存储权限，无法进行此项作业。");
    }
}
