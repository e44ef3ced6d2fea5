/*
 * Drives the profile tab, and the screens reached from it or from the home tab, through
 * Robolectric against the test server. Each test logs in through profile or logIn, clicks views
 * and follows the activity each click starts. It then checks toasts, dialogs, result codes, the
 * visible text and the server's stored student record. A change made on a child screen reaches the
 * main screen only after the test hands the returned intent over with exchangeAndReturn. A test
 * that stops the server field starts a new server into it before it ends.
 */
package com.zalrinor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.google.gson.JsonObject;

import DataStructure.StudentRankingBean;
import DataStructure.UserDateBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab and the screens it and the home tab open: settings, praise, points, strength, exchange, membership. */
public class ProfileTest extends AppTestBase {

    @Test
    public void profileShowsTheStudentAndEditsNameAndWeixin() {
        // The account without a class starts with membership not opened, WeChat unset, 30 points
        // and 0 praise.
        MainActivity main = profile("zhaolei");
        assertEquals("未开通", right(main, R.id.stv_member));
        assertEquals("赵磊", right(main, R.id.stv_student_name));
        assertEquals("未设定", right(main, R.id.stv_weixin));
        assertEquals("138-0013-8004", right(main, R.id.stv_telephone));
        assertEquals("30", right(main, R.id.stv_accumulate_points_pay));
        assertEquals("0", right(main, R.id.stv_laud_form_teacher));

        // The name dialog is prefilled with the current name. A one-character name is refused as
        // too short and the unchanged name as no new data. Only a different name of acceptable
        // length is saved, and that closes the dialog.
        AlertDialog d = open(main, R.id.stv_student_name);
        assertEquals("赵磊", field(d, R.id.et_input).getText().toString());
        ok(d, R.id.et_input, "赵");
        assertToast("未输入信息或输入的学生姓名过短。");
        ok(d, R.id.et_input, "赵磊");
        assertToast("你未输入新数据。");
        ok(d, R.id.et_input, "赵小磊");
        assertToast("姓名更新成功。");
        assertFalse(d.isShowing());
        // The new name must reach both the server's record of student 4 and the profile row,
        // without logging in again.
        assertEquals("赵小磊", student(4).get("studentname").getAsString());
        assertEquals("赵小磊", right(main, R.id.stv_student_name));

        // The WeChat dialog follows the same rules: a two-character entry is refused as too short.
        d = open(main, R.id.stv_weixin);
        ok(d, R.id.et_input, "wx");
        assertToast("未输入信息或输入的微信号过短。");
        ok(d, R.id.et_input, "wx_zhaolei");
        assertToast("微信更新成功。");
        assertEquals("wx_zhaolei", student(4).get("weixin").getAsString());
        assertEquals("wx_zhaolei", right(main, R.id.stv_weixin));
    }

    @Test
    public void classmatesKeepTheirNameAndAPasswordChangeLogsOut() {
        // This account belongs to a class, so tapping the name row shows a refusal toast instead
        // of a dialog.
        MainActivity main = profile("xiaoming");
        main.findViewById(R.id.stv_student_name).performClick();
        assertToast("加入班级的学生不能修改姓名，请联系教师修改。");

        // A mismatched repeat clears the new-password field, so the next attempt must type the new
        // password again.
        AlertDialog d = open(main, R.id.stv_account_safe);
        field(d, R.id.et_old_password).setText("123456");
        field(d, R.id.et_new_password).setText("654321");
        ok(d, R.id.et_renew_password, "654320");
        assertToast("两次输入的密码不一致，请重新输入。");
        assertEquals("", field(d, R.id.et_new_password).getText().toString());

        // A wrong old password is refused and the stored password stays 123456. The test reopens
        // the dialog before the final attempt.
        field(d, R.id.et_old_password).setText("111111");
        field(d, R.id.et_new_password).setText("654321");
        ok(d, R.id.et_renew_password, "654321");
        assertToast("原密码输入错误，请重新输入。");
        assertEquals("123456", student(1).get("_password").getAsString());

        d = open(main, R.id.stv_account_safe);
        field(d, R.id.et_old_password).setText("123456");
        field(d, R.id.et_new_password).setText("654321");
        ok(d, R.id.et_renew_password, "654321");
        // On success the new password is stored, login starts with login_way 112 and the main
        // screen finishes.
        assertToast("密码更新成功，请使用新密码登录。");
        assertEquals("654321", student(1).get("_password").getAsString());
        assertEquals(112, waitForStarted(login.class).getIntExtra("login_way", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutForgetsTheSavedAccount() {
        MainActivity main = profile("xiaoming");
        // Logging in keeps the credentials in the student_login preferences. The exit button must
        // remove both the user name and the password as well as return to login.
        assertTrue(main.getSharedPreferences("student_login", 0).contains("password"));
        main.findViewById(R.id.btn_exit).performClick();
        assertEquals(112, waitForStarted(login.class).getIntExtra("login_way", 0));
        assertFalse(main.getSharedPreferences("student_login", 0).contains("user_name"));
        assertFalse(main.getSharedPreferences("student_login", 0).contains("password"));
    }

    @Test
    public void parentSettingsKeepTheirBoundsAndTheWordDrillUsesThem() {
        // Plus and minus buttons edit the base and extra delays. Each press moves a value by one
        // second unless a bound refuses it with a toast.
        MainActivity main = profile("xiaoming");
        main.findViewById(R.id.stv_parent_set).performClick();
        ParentSetActivity set = follow(ParentSetActivity.class);
        assertEquals("七年级", text(set, R.id.tv_school_term));
        assertEquals("3秒", text(set, R.id.text_set_base_delay_time));
        assertEquals("5秒", text(set, R.id.text_set_extra_delay_time));

        // Picking list item 1 moves the term from grade seven to grade eight, later saved as term
        // id 8. The two taps on the voice button are saved as accent id 2.
        set.findViewById(R.id.rl_school_term_choose).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("八年级", text(set, R.id.tv_school_term));
        set.findViewById(R.id.image_btn_set_voice_type).performClick();
        set.findViewById(R.id.image_btn_set_voice_type).performClick();
        // Worked bounds: the base delay starts at 3. The first minus gives 2, and the second is
        // refused with the minimum toast, leaving 2.
        click(set, R.id.image_btn_set_base_delay_subtraction, 2);
        assertToast("单词间隔不能小于1秒");
        assertEquals("2秒", text(set, R.id.text_set_base_delay_time));
        // From 2, three presses reach 5. The fourth is refused because the base delay may not
        // exceed the extra delay of 5.
        click(set, R.id.image_btn_set_base_delay_addition, 4);
        assertToast("拼写单词限时不能小于选择单词限时");
        assertEquals("5秒", text(set, R.id.text_set_base_delay_time));
        // From 5, ten presses reach the cap of 15 and two are refused. Nine minus presses then
        // bring it to 6.
        click(set, R.id.image_btn_set_extra_delay_addition, 12);
        assertToast("单词间隔不能大于15秒");
        assertEquals("15秒", text(set, R.id.text_set_extra_delay_time));
        click(set, R.id.image_btn_set_extra_delay_subtraction, 9);
        assertEquals("6秒", text(set, R.id.text_set_extra_delay_time));

        // Confirming returns result code 604. The server keeps the extra delay as 1 while the
        // screen showed 6 with a base of 5. The app's cached user data gets the same values, and
        // the drill below reads them.
        set.findViewById(R.id.button_set_confirm).performClick();
        assertToast("更新成功");
        assertEquals(604, shadowOf(set).getResultCode());
        JsonObject st = student(1);
        assertEquals(8, st.get("studentDiySchoolTermId").getAsInt());
        assertEquals(2, st.get("studentDiyAccentId").getAsInt());
        assertEquals(5, st.get("studentDiyBaseWordDelay").getAsInt());
        assertEquals(1, st.get("studentDiyExtraWordDelay").getAsInt());
        UserDateBean user = app.getUserData();
        assertEquals(8, user.getStudentDiySchoolTermId());
        assertEquals(5, user.getStudentDiyBaseWordDelay());
        assertEquals(1, user.getStudentDiyExtraWordDelay());

        // Home, then the first challenge type, first section and first level. Each list fills
        // asynchronously, so the test waits for a non-empty adapter before laying out a row.
        main.showHomeTab();
        RecyclerView types = main.findViewById(R.id.recycler_view_challenge_type);
        waitUntil("challenge types", () -> types.getAdapter() != null && types.getAdapter().getItemCount() > 0);
        row(types, 0).performClick();
        ChallengeSectionActivity sections = follow(ChallengeSectionActivity.class);
        RecyclerView grid = sections.findViewById(R.id.recycler_view_challenge);
        waitUntil("sections", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        row(grid, 0).performClick();
        ChallengePassActivity levels = follow(ChallengePassActivity.class);
        RecyclerView passes = levels.findViewById(R.id.recycler_view_challenge_pass);
        waitUntil("levels", () -> passes.getAdapter() != null && passes.getAdapter().getItemCount() > 0);
        row(passes, 0).findViewById(R.id.btn_begin_pass).performClick();
        // The drill's charDelay is 50 times the saved base delay: 50 * 5 = 250.
        assertEquals(50 * 5, follow(ReciteWordActivity.class).charDelay);
    }

    @Test
    public void praiseShowsRankingAndRecordAndExchangesForPoints() {
        // The class account starts with 5 praise, ranks second of three, and its record page holds
        // one entry.
        MainActivity main = profile("xiaoming");
        main.showHomeTab();
        main.findViewById(R.id.tv_praise).performClick();
        PraiseActivity praise = follow(PraiseActivity.class);
        assertEquals("5", text(praise, R.id.tv_praise_num));
        assertEquals("当前排名：2", ranking(praise));
        ListView ranks = praise.findViewById(R.id.lv_student_ranking);
        assertEquals(3, ranks.getAdapter().getCount());
        assertEquals("李华", ((StudentRankingBean) ranks.getAdapter().getItem(0)).getStudentName());
        assertEquals(1, records(praise, R.id.viewPager_praise).getAdapter().getCount());

        // The praise exchange costs 1 praise, allows five exchanges today and hides the remarks
        // line.
        praise.findViewById(R.id.iv_exchange_praise).performClick();
        ExchangeActivity exchange = follow(ExchangeActivity.class);
        assertEquals("1", text(exchange, R.id.tv_price));
        assertEquals("赞", text(exchange, R.id.tv_price_unit));
        assertEquals("今日还可兑换5次", text(exchange, R.id.tv_price_explain));
        assertEquals("用赞兑换积分", text(exchange, R.id.tv_goods_introduction));
        assertEquals("兑换后不可撤回", text(exchange, R.id.tv_goods_be_care));
        assertEquals(View.GONE, exchange.findViewById(R.id.tv_goods_remarks).getVisibility());
        // Worked exchange: praise 5 - 1 = 4 and points 120 + 10 = 130. Both show on the server
        // and, once the returned intent is handled, on the profile rows.
        exchangeAndReturn(main, exchange);
        assertEquals(4, student(1).get("currentPraise").getAsInt());
        assertEquals(130, student(1).get("currentAccumulatePoints").getAsInt());
        assertEquals("4", right(main, R.id.stv_laud_form_teacher));
        assertEquals("130", right(main, R.id.stv_accumulate_points_pay));

        // Opening praise again from the profile row shows the new count and a second record entry
        // for the exchange.
        main.findViewById(R.id.stv_laud_form_teacher).performClick();
        praise = follow(PraiseActivity.class);
        assertEquals("4", text(praise, R.id.tv_praise_num));
        assertEquals(2, records(praise, R.id.viewPager_praise).getAdapter().getCount());
    }

    @Test
    public void withoutAClassTheRankingOffersToJoinOne() throws Exception {
        // With the server running, the account without a class still gets a five-row ranking and
        // the join prompt stays hidden.
        MainActivity main = profile("zhaolei");
        main.findViewById(R.id.stv_laud_form_teacher).performClick();
        PraiseActivity praise = follow(PraiseActivity.class);
        assertEquals(5, ((ListView) praise.findViewById(R.id.lv_student_ranking)).getAdapter().getCount());
        assertEquals(View.GONE, praise.findViewById(R.id.ll_no_join_class).getVisibility());

        // With the server stopped the requests fail. The praise screen then shows the join-class
        // prompt and the empty-list view of the record page.
        server.stop();
        main.findViewById(R.id.stv_laud_form_teacher).performClick();
        praise = follow(PraiseActivity.class);
        assertEquals(View.VISIBLE, praise.findViewById(R.id.ll_no_join_class).getVisibility());
        assertEquals(View.VISIBLE, ((View) records(praise, R.id.viewPager_praise).getParent()).findViewById(R.id.rl_list_empty).getVisibility());
        // The join link starts an activity for result with request code 20005.
        praise.findViewById(R.id.tv_join_class).performClick();
        assertEquals(20005, shadowOf(praise).getNextStartedActivityForResult().requestCode);
        // A new server on a free port replaces the stopped one, so the shared field points at a
        // running server again.
        server = Server.start(0);
    }

    @Test
    public void pointsShowRankingAndRecordAndExchangeOnceADay() {
        // The class account holds 120 current points of 300 in total, ranks second and has one
        // record entry.
        MainActivity main = profile("xiaoming");
        main.findViewById(R.id.stv_accumulate_points_pay).performClick();
        AccumulatePointsActivity points = follow(AccumulatePointsActivity.class);
        assertEquals("120", text(points, R.id.tv_current_points));
        assertEquals("300", text(points, R.id.tv_all_points));
        assertEquals("当前排名：2", ranking(points));
        assertEquals(1, records(points, R.id.viewPager_points).getAdapter().getCount());

        // The points exchange costs 100 points and may be used once a day.
        points.findViewById(R.id.tv_exchange_points).performClick();
        ExchangeActivity exchange = follow(ExchangeActivity.class);
        assertEquals("100", text(exchange, R.id.tv_price));
        assertEquals("积分", text(exchange, R.id.tv_price_unit));
        assertEquals("今日还可兑换1次", text(exchange, R.id.tv_price_explain));
        // Worked exchange: points 120 - 100 = 20 and praise 5 + 1 = 6.
        exchangeAndReturn(main, exchange);
        assertEquals(20, student(1).get("currentAccumulatePoints").getAsInt());
        assertEquals(6, student(1).get("currentPraise").getAsInt());
        assertEquals("20", right(main, R.id.stv_accumulate_points_pay));
        assertEquals("6", right(main, R.id.stv_laud_form_teacher));

        // Reaching points from the home tab shows the same balance. With the daily allowance used,
        // the button reads that no exchange is possible today and is disabled.
        main.showHomeTab();
        main.findViewById(R.id.tv_accumulate_points).performClick();
        points = follow(AccumulatePointsActivity.class);
        assertEquals("20", text(points, R.id.tv_current_points));
        points.findViewById(R.id.tv_exchange_points).performClick();
        exchange = follow(ExchangeActivity.class);
        assertEquals("今日还可兑换0次", text(exchange, R.id.tv_price_explain));
        assertEquals("今日不可兑换", text(exchange, R.id.btn_new_exchange));
        assertFalse(exchange.findViewById(R.id.btn_new_exchange).isEnabled());
    }

    @Test
    public void exchangeIsOffWithoutBalanceAndRejectsABadGoodsId() {
        // The exchange is opened directly by goods id. Goods 3 costs more than this account holds,
        // so the button reads insufficient balance and is disabled.
        logIn("zhaolei", "123456");
        ExchangeActivity exchange = openExchange(3);
        assertEquals("余额不足", text(exchange, R.id.btn_new_exchange));
        assertFalse(exchange.findViewById(R.id.btn_new_exchange).isEnabled());

        // Goods id 0 is rejected as illegal, and id 9 fails with a network message. Both finish
        // the screen.
        exchange = openExchange(0);
        assertToast("非法商品id参数");
        assertTrue(exchange.isFinishing());
        exchange = openExchange(9);
        assertToast("未获取商品信息，请确认网络连通后重试");
        assertTrue(exchange.isFinishing());
    }

    @Test
    public void strengthShowsTheClassRankingHelpAndExchange() {
        // Strength is 100 of 100, with three classmates and a ranking of second. The join prompt
        // is hidden for a class member.
        MainActivity main = logIn("xiaoming", "123456");
        main.findViewById(R.id.tv_vitality).performClick();
        PhysicalStrengthActivity strength = follow(PhysicalStrengthActivity.class);
        assertEquals("100/100", text(strength, R.id.tv_physical_strength_second_title));
        assertEquals("我的同学（3）", text(strength, R.id.tv_class_classmate));
        assertEquals("当前排名（2）", text(strength, R.id.tv_current_ranking));
        assertEquals(View.GONE, strength.findViewById(R.id.ll_no_join_class).getVisibility());

        // Each help control opens its own titled dialog, and the positive button closes the latest
        // one.
        strength.findViewById(R.id.tv_my_physical_strength_profile).performClick();
        assertEquals("如何恢复体力", dialogTitle());
        strength.findViewById(R.id.iv_physical_strength_second_title_help).performClick();
        assertEquals("体力有什么用", dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Worked exchange: strength 100 + 20 = 120 and points 120 - 10 = 110. The new strength
        // also appears in the app's cached user data.
        strength.findViewById(R.id.tv_exchange_physical_strength).performClick();
        ExchangeActivity exchange = follow(ExchangeActivity.class);
        assertEquals("积分", text(exchange, R.id.tv_price_unit));
        exchangeAndReturn(main, exchange);
        assertEquals(120, student(1).get("physicalStrength").getAsInt());
        assertEquals(110, student(1).get("currentAccumulatePoints").getAsInt());
        assertEquals(120, app.getUserData().getPhysicalStrength());
        assertEquals("110", right(main, R.id.stv_accumulate_points_pay));
    }

    @Test
    public void strengthWithoutAClassOffersToJoinOne() {
        // Without a class the classmate count is 0, and the join link uses request code 20003
        // instead of the 20005 used by the praise screen.
        MainActivity main = logIn("zhaolei", "123456");
        main.findViewById(R.id.tv_vitality).performClick();
        PhysicalStrengthActivity strength = follow(PhysicalStrengthActivity.class);
        assertEquals("我的同学（0）", text(strength, R.id.tv_class_classmate));
        assertEquals(View.VISIBLE, strength.findViewById(R.id.ll_no_join_class).getVisibility());
        strength.findViewById(R.id.tv_join_class).performClick();
        assertEquals(20003, shadowOf(strength).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void membershipShowsPlansAndPayingMakesNoMember() {
        // Plans load asynchronously, so the test waits for the first plan's text. The year plan is
        // hidden and the initial Alipay amount is 25.0.
        MainActivity main = profile("xiaoming");
        main.findViewById(R.id.stv_member).performClick();
        MemberIntroduceActivity member = follow(MemberIntroduceActivity.class);
        waitUntil("plans", () -> text(member, R.id.tv_buy_member_week_explain).length() > 0);
        assertEquals("张小明", text(member, R.id.tv_student_name));
        assertEquals("未开通", text(member, R.id.tv_member_stop_date));
        assertEquals("月度会员", text(member, R.id.tv_buy_member_week_explain));
        assertEquals("30元", text(member, R.id.tv_buy_member_week_price));
        assertEquals("学期会员", text(member, R.id.tv_buy_member_month_explain));
        assertEquals(View.GONE, member.findViewById(R.id.ll_buy_member_year).getVisibility());
        assertEquals("支付宝支付25.0元", text(member, R.id.tv_alipay));
        // Choosing the half-year plan shows a coupon of 32 and sets the Alipay amount to 168.0.
        member.findViewById(R.id.ll_buy_member_half_year).performClick();
        assertEquals("限时特惠：现在购买优惠32元", text(member, R.id.tv_goods_coupon_message));
        assertEquals("支付宝支付168.0元", text(member, R.id.tv_alipay));
        // Pressing Alipay only shows a toast naming the amount. Neither the server record nor the
        // cached user data becomes a member.
        member.findViewById(R.id.tv_alipay).performClick();
        assertToast("打开支付界面支付168.0元");
        assertFalse(student(1).get("isMember").getAsBoolean());
        assertFalse(app.getUserData().isMember());
    }

    @Test
    public void aMemberSeesTheEndDate() {
        // The server marks student 1 as a member before login. The end date is read from its
        // record, so the assertion does not depend on which date the server picks.
        server.setMember(1, true);
        String end = student(1).get("memberEndDate").getAsString();
        MainActivity main = profile("xiaoming");
        assertEquals("已开通", right(main, R.id.stv_member));
        main.findViewById(R.id.stv_member).performClick();
        MemberIntroduceActivity member = follow(MemberIntroduceActivity.class);
        waitUntil("plans", () -> text(member, R.id.tv_buy_member_week_explain).length() > 0);
        // For a member, the stop-date line shows the end date followed by the expiry word.
        assertEquals(end + "到期", text(member, R.id.tv_member_stop_date));
    }

    // ---- helpers

    private MainActivity profile(String account) {
        // Logs in with the shared test password, switches to the Me tab and runs pending
        // main-looper work so the profile rows are filled before returning.
        MainActivity main = logIn(account, "123456");
        main.showMeTab();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private ExchangeActivity openExchange(int goodsId) {
        // The activity is built with the goods_id extra and set up on its own, with no main screen
        // behind it.
        Intent it = new Intent(app, ExchangeActivity.class).putExtra("goods_id", goodsId);
        return Robolectric.buildActivity(ExchangeActivity.class, it).setup().get();
    }

    /** Presses exchange and hands the main screen the intent the exchange sent it. */
    private void exchangeAndReturn(MainActivity main, ExchangeActivity exchange) {
        // The button must be enabled, so a disabled exchange fails here instead of clicking a
        // button that does nothing.
        assertTrue(exchange.findViewById(R.id.btn_new_exchange).isEnabled());
        exchange.findViewById(R.id.btn_new_exchange).performClick();
        Intent back = waitForStarted(MainActivity.class);
        // The intent sent back to the main screen carries 20012 under "Handler Activity", and the
        // exchange screen finishes.
        assertEquals(20012, back.getIntExtra("Handler Activity", 0));
        assertTrue(exchange.isFinishing());
        // The test calls onNewIntent itself so the main screen takes the intent and its profile
        // rows show the new balances.
        main.onNewIntent(back);
    }

    /** Opens the change record tab and returns its list. */
    private static ListView records(Activity screen, int pager) {
        ((ViewPager) screen.findViewById(pager)).setCurrentItem(1);
        // The page switch takes effect on the main looper, and idling it lets the record list
        // exist before the lookup.
        ShadowLooper.idleMainLooper();
        return screen.findViewById(R.id.lv_student_record_exchange);
    }

    private static String ranking(Activity screen) {
        // Reads the current-ranking line shared by the praise and points screens.
        return text(screen, R.id.tv_student_current_ranking);
    }

    private static String dialogTitle() {
        // Reads the tv_title view inside the latest dialog's layout.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_title)).getText().toString();
    }

    private static AlertDialog open(MainActivity main, int row) {
        // Clicks a profile row and returns the latest dialog. If the click shows none, an earlier
        // dialog or null comes back instead.
        main.findViewById(row).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText field(AlertDialog d, int id) {
        // Finds an input field inside a dialog's layout.
        return (EditText) d.findViewById(id);
    }

    /** Types into a dialog's field and presses its OK button. */
    private static void ok(AlertDialog d, int id, String text) {
        field(d, id).setText(text);
        // The positive button runs the dialog's check, which decides from the typed text whether
        // to save and close.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void click(Activity screen, int id, int times) {
        // Presses a view a given number of times, one synchronous click each.
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
    }

    private static String right(MainActivity main, int id) {
        // The profile rows are SuperTextViews whose value sits in the right text view.
        return ((SuperTextView) main.findViewById(id)).getRightTextView().getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Reads a TextView's text as a plain string.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only once measured and laid out. Sizing it to 1080
        // by 1920 makes the row at the position exist, because the lookup returns null otherwise.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
