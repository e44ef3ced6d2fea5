/*
 * Checks the main screen after log-in through Robolectric: tab and back-key handling, new intents,
 * the home figures and notices, daily sign-in and the word-database update. Each test logs in
 * through the base class and then reads views by id. It advances the main looper, sometimes by a
 * fixed time, so that posted work and timed behaviour run. The update test first runs the log-in's
 * word update, then reads the database file with SQLite to check the inserted, changed and deleted
 * rows. It then counts the shown dialogs before a second log-in, so that only dialogs shown later
 * are examined.
 */
package com.zalrinor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Several tests also check the server's student JSON, which the base class reads with student(id).
 */
public class MainScreenTest extends AppTestBase {

    /** The word update's progress dialogs shown since the given count of shown dialogs. */
    private static List<ProgressDialog> updateDialogs(int from) {
        // Only progress dialogs titled with the word-update title count. Other progress dialogs,
        // such as the log-in's loading dialog, are skipped.
        List<ProgressDialog> found = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The from index lets a caller ignore dialogs that were already shown before a given step.
        for (Dialog d : shown.subList(from, shown.size())) {
            if (d instanceof ProgressDialog && "词库更新中".equals(String.valueOf(shadowOf(d).getTitle()))) {
                found.add((ProgressDialog) d);
            }
        }
        return found;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE. Both GONE and INVISIBLE count as not shown.
     */
    private static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tabsSwitchFromIndicatorBackReturnsHomeAndTwiceLeaves() throws Exception {
        MainActivity main = logIn("xiaoming", "123456");
        ViewPager pager = main.findViewById(R.id.tabmain_viewPager);
        ViewGroup indicator = main.findViewById(R.id.tabmain_indicator);
        // The indicator child at position 2 is labelled as the class tab.
        assertEquals("班级", ((TextView) indicator.getChildAt(2)).getText().toString());
        // Clicking tab 3 twice in the sequence checks that a tab can be reselected after leaving
        // it.
        for (int tab : new int[]{1, 2, 3, 0, 3}) {
            indicator.getChildAt(tab).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(tab, pager.getCurrentItem());
            assertTrue(indicator.getChildAt(tab).isSelected());
        }
        // Back from any tab but home returns to tab 0 and keeps the screen open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        // Back on the home tab warns with a toast and still keeps the screen open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertToast("连续点击将退出应用");
        assertFalse(main.isFinishing());
        // Advancing the looper 2100 ms lets the first press expire, so the next press is treated
        // as a new first press.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("the first press has expired", main.isFinishing());
        // Two back presses close together finish the main screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // The manifest declares singleTask launch mode for the main screen.
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new android.content.ComponentName(app, MainActivity.class), PackageManager.GET_META_DATA);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        // restored after the process was killed: no log-in count, no user data; log-in opens instead
        tool.SharedCounter.getInstance().setValue(0);
        // With the log-in counter at 0 and no user data, a newly created main screen finishes
        // itself and opens the log-in screen. The counter is set back to 1 afterwards.
        app.setUserData(null);
        assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
        waitForStarted(login.class);
        tool.SharedCounter.getInstance().setValue(1);
    }

    @Test
    public void newIntentAfterExchangeRefreshesHomeAndOpensTheAskedTab() {
        // The points are changed locally before the intent, so the home text can only show them if
        // the intent refreshes it.
        MainActivity main = logIn("xiaoming", "123456");
        app.getUserData().setCurrentAccumulatePoints(77);
        Intent back = new Intent(app, MainActivity.class);
        back.putExtra("Handler Activity", 20012);
        back.putExtra("Target_Result", -11001);
        back.putExtra("Target Fragment", 20101);
        // These extras ask for a refresh after an exchange and for a target tab, which the pager
        // shows as item 2.
        main.onNewIntent(back);
        assertEquals("77(可用积分)", text(main, R.id.tv_accumulate_points));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.tabmain_viewPager)).getCurrentItem());
    }

    @Test
    public void homeShowsFiguresNoticesAndChallengeTypes() throws Exception {
        String today = LocalDate.now().toString();
        // The second student's figures are set before log-in, because the home screen reads them
        // from the log-in data.
        JsonObject st = student(2);
        st.addProperty("physicalStrength", 20);
        st.addProperty("lastLoginTime", today);
        st.addProperty("lastIncreaseAccumulatePoints", 6);
        st.addProperty("lastIncreaseAccumulatePointsDate", today);
        st.addProperty("currentPraise", 3);
        st.addProperty("lastIncreasePraise", 2);
        st.addProperty("lastIncreasePraiseDate", LocalDate.now().minusDays(1).toString());
        // Membership is set so that the member-state text shows as active.
        server.setMember(2, true);
        MainActivity main = logIn("lihua", "123456");
        // The task text and the task badge both show the number of unfinished task contents.
        int undone = app.getUserData().getUnFinishTaskContentNum();
        assertTrue(undone > 0);

        assertEquals("李华", text(main, R.id.tv_student_name));
        assertEquals("已开通会员", text(main, R.id.tv_member_state));
        assertEquals("未签到", text(main, R.id.tv_sign));
        assertEquals(undone + "个任务未完成", text(main, R.id.tv_task));
        assertEquals(undone + "", text(main, R.id.mbtv_task_badge));
        assertTrue(shown(main, R.id.mbtv_task_badge));
        // A strength of 20 shows as 20/100 with the low badge.
        assertEquals("20/100", text(main, R.id.tv_vitality));
        assertEquals("低", text(main, R.id.mbtv_vitality_badge));
        assertTrue(shown(main, R.id.mbtv_vitality_badge));
        assertEquals(app.getUserData().getCurrentAccumulatePoints() + "(可用积分)", text(main, R.id.tv_accumulate_points));
        // The points badge shows the last increase, 6, because that increase was dated today.
        assertEquals("6", text(main, R.id.mbtv_accumulate_points_badge));
        assertTrue(shown(main, R.id.mbtv_accumulate_points_badge));
        assertEquals("3(老师表扬)", text(main, R.id.tv_praise));
        assertFalse("the praise rose before this log-in", shown(main, R.id.mbtv_praise_badge));

        View notices = main.findViewById(R.id.notice_view);
        notices.performClick();
        assertToast("新学期开始了，请按时完成每周的单词任务。");
        // Robolectric leaves the window's visibility GONE; the flipper turns only in a visible window
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // The flipper moves to the second notice after the looper advances 3500 ms in a visible
        // window.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        notices.performClick();
        assertToast("单词闯关和习题闯关已开放，快来挑战吧！");

        RecyclerView list = main.findViewById(R.id.recycler_view_challenge_type);
        // The RecyclerView is measured and laid out at 480 × 800 by hand, so that its children
        // exist and can be read and clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("单词闯关", ((TextView) first.findViewById(R.id.tv_challenge_type_name)).getText().toString());
        ImageView picture = first.findViewById(R.id.iv_challenge_type_image);
        // The picture must not be the placeholder drawable, and the file must be cached in the
        // image directory.
        assertNotEquals(R.drawable.image_no_image, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertTrue(new File(MyApplication.imageDir, "challenge_word.png").length() > 0);
        first.performClick();
        Intent open = waitForStarted(ChallengeSectionActivity.class);
        // Clicking the first type opens the section screen with that type's id, 1.
        assertEquals(1, open.getIntExtra("challenge type id", 0));
    }

    @Test
    public void dailySignRefreshesHomeAndASecondSignIsRefused() {
        MainActivity main = logIn("xiaoming", "123456");
        assertEquals("未签到", text(main, R.id.tv_sign));
        main.findViewById(R.id.tv_sign).performClick();
        // The sign-in request completes asynchronously, so the test waits for the text to change.
        waitUntil("signed", () -> "已签到".equals(text(main, R.id.tv_sign)));
        assertEquals(LocalDate.now().toString(), student(1).get("lastSignDate").getAsString());
        // After signing, the vitality shows 110/100, the points 121, and the points badge the
        // increase of 1.
        assertEquals("110/100", text(main, R.id.tv_vitality));
        assertEquals("121(可用积分)", text(main, R.id.tv_accumulate_points));
        assertEquals("1", text(main, R.id.mbtv_accumulate_points_badge));

        // The sign image is refused locally once the day is signed, and the server total stays at
        // 11.
        main.findViewById(R.id.iv_sign).performClick();
        assertToast("你已签到，请勿重复操作。");
        assertEquals(11, student(1).get("totalSignNumber").getAsInt());

        // signed elsewhere the same day: the server answers 19
        app.getUserData().setTodaySign(false);
        // With the local flag cleared, the request reaches the server, which refuses it, and the
        // total is unchanged.
        main.findViewById(R.id.tv_sign).performClick();
        assertToast("今日已签到，请明日再来。");
        assertEquals(11, student(1).get("totalSignNumber").getAsInt());
    }

    @Test
    public void newerWordVersionUpdatesTheShippedWordDatabase() {
        MainActivity main = logIn("xiaoming", "123456");
        File db = app.getDatabasePath("junior_dict.db");
        // The database file exists after log-in, copied from the raw resource.
        assertTrue("copied from R.raw.junior_dict", db.length() > 0);
        // Exactly one word-update progress dialog was shown, and it was dismissed once the update
        // finished.
        assertEquals(1, updateDialogs(0).size());
        assertFalse(updateDialogs(0).get(0).isShowing());

        // The file is opened read-only, and each cursor is closed by try-with-resources.
        SQLiteDatabase words = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = words.rawQuery("SELECT chinese, version FROM word WHERE english=?", new String[]{"robot"})) {
            assertTrue("inserted", c.moveToFirst());
            assertEquals("n. 机器人", c.getString(0));
            // Inserted and changed rows carry the new word version, 3.
            assertEquals(3, c.getInt(1));
        }
        try (Cursor c = words.rawQuery("SELECT chinese, version FROM word WHERE english=?", new String[]{"internet"})) {
            assertTrue(c.moveToFirst());
            assertEquals("updated", "n. 互联网；因特网", c.getString(0));
            assertEquals(3, c.getInt(1));
        }
        // A deleted word leaves no row, so the count is 0.
        try (Cursor c = words.rawQuery("SELECT count(*) FROM word WHERE english=?", new String[]{"kite"})) {
            c.moveToFirst();
            assertEquals("deleted", 0, c.getInt(0));
        }
        words.close();

        // the database is now at the log-in's version: no update on the next log-in
        int dialogs = ShadowDialog.getShownDialogs().size();
        logIn("xiaoming", "123456");
        assertEquals(0, updateDialogs(dialogs).size());
    }
}
