/*
 * Hosts the four-tab main screen (home, tasks, class, me) on a pager that cannot be swiped,
 * switches between the tabs, and opens the other pages, some of them for a result under request
 * code 20007. onCreate and onResume check a shared login counter and go to the login page when it
 * is zero. Otherwise applyPendingUpdates reads change flags on the application object, refreshes
 * the affected fragments and clears those flags. Results from child pages arrive in
 * onActivityResult and new intents in onNewIntent; both route on the "Handler Activity" and
 * "Target Fragment" extras into tab switches and refreshes. A static RefreshHandler lets other
 * code post status codes that show or hide a loading dialog and toast a message.
 */
package com.zalrinor;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;

import app.fragment.ClassFragment;
import app.fragment.HomeFragment;
import app.fragment.ProfileFragment;
import app.fragment.TaskTabFragment;

import telrafen.ConfirmDialog;

import java.lang.ref.WeakReference;

import org.json.JSONException;

import tool.DateUtils;
import tool.LoadingDialog;
import tool.SharedCounter;
import tool.StringUtils;

public class MainActivity extends FragmentActivity {
    /**
     * Replaced on every onCreate. Holds the page weakly: 102 shows the loader, and the listed
     * status codes hide it and toast a message.
     */
    public static RefreshHandler taskHandler;

    /**
     * applyPendingUpdates and onNewIntent reach fragments through it by page index: 0 home, 1
     * tasks, 2 class, 3 me.
     */
    public TabPagerAdapter pagerAdapter;

    private IndicatorViewPager tabNavigator;
    private FixedIndicatorView tabIndicator;
    private SViewPager viewPager;

    private MyApplication app;
    private HomeFragment homeFragment;
    private TaskTabFragment taskFragment;
    private ClassFragment classFragment;
    private ProfileFragment meFragment;

    /**
     * Marker saved by joinClassByClassCode. onActivityResult refreshes the class tab after a join
     * only when it equals 20101.
     */
    private int joinRequestCode;

    /**
     * Dialog driven by RefreshHandler, created in onCreate.
     */
    private LoadingDialog loader = null;

    /**
     * Separate dialog, null until showLoading first creates one; onStop dismisses it when present.
     */
    private LoadingDialog loadingHelper;

    /**
     * The "student_login" preferences, opened on demand by checkPhoneWarning and logout.
     */
    SharedPreferences loginPrefs = null;

    /**
     * True for two seconds after a back press on the home tab; a second press in that window
     * closes the page.
     */
    private boolean exitPending = false;

    /**
     * Opens phone validation with marker 848; openPhoneChange uses 847 for the same page.
     */
    private void openBindPhone() {
        Intent it = new Intent();
        it.putExtra("target_activity", 848);
        it.setClass(this, TelephoneValidateActivity.class);
        this.startActivity(it);
    }

    /**
     * Each flag is handled and reset on its own, so the next resume or new intent does not repeat
     * a refresh. A user-data change refreshes home and profile, and refreshes the class ranking
     * only when the class fragment reports that it is showing a class.
     */
    private void applyPendingUpdates() {
        if (this.app.isTaskListChanged()) {
            taskFragment.refreshFirstTab();
            app.setTaskListChanged(false);
        }

        if (this.app.isFinishedTasksChanged()) {
            this.taskFragment.refreshSecondTab();
            this.app.setFinishedTasksChanged(false);
        }
        if (this.app.isUserDataChanged()) {
            // The casts rely on getFragmentForPage placing HomeFragment at 0 and ProfileFragment
            // at 3.
            if (null != this.pagerAdapter.getFragmentForPage(0)) {
                ((HomeFragment) this.pagerAdapter.getFragmentForPage(0)).refreshHomeData();
            }
            if (null != this.pagerAdapter.getFragmentForPage(3)) {
                ((ProfileFragment) this.pagerAdapter.getFragmentForPage(3)).refreshPointsAndPraise();
            }
            if (this.classFragment.showsClass()) {
                this.classFragment.refreshRanking();
            }
            this.app.setUserDataChanged(false);
        }
    }

    /**
     * Must run before TabPagerAdapter hands out pages, because getFragmentForPage copies these
     * fields into its cache.
     */
    private void initFragments() {
        this.homeFragment = new HomeFragment();
        this.taskFragment = new TaskTabFragment();
        this.classFragment = new ClassFragment();
        this.meFragment = new ProfileFragment();
    }

    private void checkPhoneWarning() {
        // The phone prompt covers a missing number, one shorter than 11 characters, or one that
        // does not match qqNumberPattern.
        if (this.app.getUserData().getTelephone() == null
                || this.app.getUserData().getTelephone().length() < 11
                || !this.app.getUserData().getTelephone().matches(StringUtils.qqNumberPattern)) {
            // The prompt shows when no date is stored, when the stored value is six characters or
            // fewer, or once DateUtils.daysBetween(today, stored date) reaches 1.
            this.loginPrefs = this.getSharedPreferences("student_login", 0);
            String hintDate = this.loginPrefs.getString("modify_hint_date", "");
            if (hintDate == null || hintDate.length() <= 6 || DateUtils.daysBetween(DateUtils.today(), hintDate) >= 1) {
                // Choosing to change opens the binding page without saving a date, so the prompt
                // can return on the next onCreate. Declining saves today's date.
                ConfirmDialog dialog = new ConfirmDialog(this, R.style.dialog, "预留的手机号码不正确，请尽快修改。", new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onResult(Dialog dialog1, boolean result) {
                        if (result) {
                            MainActivity.this.openBindPhone();
                        } else {
                            SharedPreferences.Editor editor = MainActivity.this.loginPrefs.edit();
                            editor.putString("modify_hint_date", DateUtils.today());
                            // commit writes synchronously, so the date is stored before the dialog
                            // closes.
                            editor.commit();
                        }
                        dialog1.dismiss();
                    }
                });
                dialog.setTitle("手机号码修改提示").setCancelText("暂不修改").setSubmitText("去修改")
                        .show();
            }
        }
    }

    /**
     * 打开各项作业挑战
     */
    public void openChallengeSection(int type, String name) {
        // Like the other request-code-20007 launches, its outcome is routed in onActivityResult by
        // result code, not by request code.
        Intent it = new Intent();
        it.putExtra("challenge type id", type);
        it.putExtra("challenge type name", name);
        it.setClass(this, ChallengeSectionActivity.class);
        this.startActivityForResult(it, 20007);
    }

    /***
     * 切换到作业Fragment对应的Tab页
     * refresh 是否强制刷新已完成作业
     */
    public void switchToTaskTab(int index, boolean refresh) {
        // Always moves to the tasks page. Only index 1 selects the second inner tab; when refresh
        // is true, the app's finished-task list is cleared first.
        this.viewPager.setCurrentItem(1);
        if (index == 1) {
            if (refresh) {
                this.app.setFinishedTasks(null);
            }
            this.getTaskFragment().selectSecondTab(refresh);
        }
    }

    /**
     * 打开错题本
     */
    public void openWrongItems(int type) {
        Intent it = new Intent();
        it.putExtra("TaskContentType", type);
        // Content types below 10 open the word list; others open the question list. For example, 3
        // opens WrongWordActivity and 12 opens WrongQuestionActivity.
        if (type < 10) {
            it.setClass(this, WrongWordActivity.class);
        } else {
            it.setClass(this, WrongQuestionActivity.class);
        }
        this.startActivityForResult(it, 20007);
    }

    /**
     * 切换到第一个Tab页
     */
    public void showHomeTab() {
        this.viewPager.setCurrentItem(0);
    }

    /**
     * 切换到班级Tab页
     */
    public void showClassTab() {
        this.viewPager.setCurrentItem(2);
    }

    /**
     * 切换到我的Tab页
     */
    public void showMeTab() {
        this.viewPager.setCurrentItem(3);
    }

    /**
     * 打开会员功能介绍
     */
    public void openMembership() {
        Intent it = new Intent();
        it.setClass(this, MemberIntroduceActivity.class);
        this.startActivity(it);
    }

    /**
     * 输入班级代码，加入班级
     */
    public void joinClassByClassCode(int code) {
        // The argument is not a class code. It is stored as joinRequestCode so the join result can
        // decide whether to refresh the class tab.
        this.joinRequestCode = code;
        Intent it = new Intent();
        it.setClass(this, JoinClassActivity.class);
        this.startActivityForResult(it, 20007);
    }

    /**
     * 签到信号处理函数
     */
    public void signIn() throws JSONException {
        // Calls userSign only when the local user data says today is not yet signed. -10001
        // refreshes the home page, -10004 and network errors toast, and any other code shows
        // nothing.
        String text = null;
        if (!this.app.getUserData().isTodaySign()) {
            int result = this.app.getUserData().userSign();
            switch (result) {
                case -10001:// 签到成功
                    this.homeFragment.refreshSignState();
                    this.homeFragment.refreshHomeData();// 刷新主页数据
                    break;
                case -10004:// 已经签到，无须再次签到
                    text = "今日已签到，请明日再来。";
                    break;
                case -10002:// 联网错误
                case -10005:
                    text = this.getResources().getString(R.string.intern_error);
                    break;
            }
        } else {
            text = "你已签到，请勿重复操作。";
        }
        if (null != text) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开排名页面
     */
    public void openRanking() {
        Intent it = new Intent();
        it.putExtra("ranking_type", 8101);
        it.setClass(this, StudentRankingActivity.class);
        this.startActivity(it);
    }

    /**
     * 打开体力值页面
     */
    public void openPhysicalStrength() {
        Intent it = new Intent();
        it.setClass(this, PhysicalStrengthActivity.class);
        this.startActivity(it);
    }

    /**
     * 打开累计积分页面
     */
    public void openAccumulatePoints() {
        Intent it = new Intent();
        it.setClass(this, AccumulatePointsActivity.class);
        this.startActivity(it);
    }

    /**
     * 打开点赞页面
     */
    public void openPraise() {
        Intent it = new Intent();
        it.setClass(this, PraiseActivity.class);
        this.startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no intent are ignored. JoinClassActivity always sends one, including
        // for 601.
        if (data == null) {
            return;
        }
        // Routes on the result code. A join from JoinClassActivity arrives as 20006 with "Handler
        // Activity" 20006. An already-member result also has result code 20006 but no "Handler
        // Activity" extra, so it reads 0 and stops at the check below.
        switch (resultCode) {
            case 601:// 未操作返回键，或直接返回
                break;
            case 20006:// JoinClassActivity的返回码
            case 604:
                int handler = data.getIntExtra("Handler Activity", 0);
                data.getIntExtra("Target Fragment", 0);
                if (handler < 1) {
                    break;
                }
                switch (handler) {
                    case 20006:// 加入班级
                        if (this.joinRequestCode == 20101) {
                            this.classFragment.refreshClassData();
                        }
                        break;
                    // Codes 20009 to 20011 open the finished-task tab with a forced reload; 20008
                    // opens it without one.
                    case 20009:
                    case 20010:
                    case 20011:
                        this.switchToTaskTab(1, true);
                        break;
                    case 20008:
                        this.switchToTaskTab(1, false);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view setup. With no login count, it starts the login page in a cleared
        // task and finishes this one without setting it up.
        if (!this.checkLogin()) return;
        // Reached only after a positive login check, so a page that is about to finish never
        // builds its views.
        this.setContentView(R.layout.activity_main);
        this.viewPager = (SViewPager) this.findViewById(R.id.tabmain_viewPager);
        this.tabIndicator = (FixedIndicatorView) this.findViewById(R.id.tabmain_indicator);
        // Selected tab text turns red and the others gray.
        this.tabIndicator.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(
                Color.RED, Color.GRAY));
        this.tabNavigator = new IndicatorViewPager(this.tabIndicator, this.viewPager);
        // Static, so other code can reach the newest page; each onCreate points it at the new
        // instance.
        taskHandler = new RefreshHandler(this);
        this.loader = new LoadingDialog(this);
        // Fragments are built before the adapter is set, and app is assigned before
        // checkPhoneWarning, which reads the user's phone number through it.
        this.initFragments();
        this.app = (MyApplication) this.getApplication();
        this.pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager());
        this.tabNavigator.setAdapter(this.pagerAdapter);
        this.viewPager.setCanScroll(false);// 不允许滑动
        // With four pages, a limit of 4 keeps every page's fragment loaded, so the refresh calls
        // on these fragment fields find them in place.
        this.viewPager.setOffscreenPageLimit(4);// 保留4个离屏页面
        this.showHomeTab();
        this.checkPhoneWarning();
    }

    /**
     * Back on a tab other than home returns to home. On home, a press sets exitPending and a
     * second press within 2000 ms finishes the page. For example, presses at 0 s and 1.5 s exit,
     * while a press at 2.5 s only shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Bound to the main thread, so the delayed reset of exitPending runs there.
                Handler handler = new Handler();
                if (this.exitPending) {
                    this.finish();
                } else if (this.viewPager.getCurrentItem() != 0) {
                    this.showHomeTab();
                } else {
                    this.exitPending = true;
                    Toast.makeText(this, "连续点击将退出应用", Toast.LENGTH_SHORT).show();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            MainActivity.this.exitPending = false;
                        }
                    }, 2000);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getIntent and the reads below see the new extras.
        this.setIntent(intent);
        Intent it = this.getIntent();
        int targetFragment = it.getIntExtra("Target Fragment", -1);
        int handler = it.getIntExtra("Handler Activity", 0);
        int targetResult = it.getIntExtra("Target_Result", 0);
        // The 20012 / -11001 pair refreshes home and profile data without switching tabs.
        if (handler == 20012 && targetResult == -11001) {
            if (null != this.pagerAdapter.getFragmentForPage(0)) {
                ((HomeFragment) this.pagerAdapter.getFragmentForPage(0)).refreshHomeData();
            }
            if (null != this.pagerAdapter.getFragmentForPage(3)) {
                ((ProfileFragment) this.pagerAdapter.getFragmentForPage(3)).refreshPointsAndPraise();
            }
        }
        // -1 means no tab change. 20102 is home, 20101 class, 20107 the finished-task tab, and
        // 20103 me; other values are ignored.
        if (targetFragment > -1) {
            switch (targetFragment) {
                case 20102:
                    this.showHomeTab();
                    break;
                case 20101:
                    this.showClassTab();
                    break;
                case 20107:
                    // 切换到已完成作业页
                    this.switchToTaskTab(1, false);
                    break;
                case 20103:
                    this.showMeTab();
                    break;
            }
        }
        // Runs after any tab switch, so the refreshed fragments include the one just shown.
        this.applyPendingUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the login counter on every return to this page, then applies any pending
        // updates.
        this.checkLogin();
        this.applyPendingUpdates();
    }

    @Override
    protected void onStop() {
        // Only dismisses a dialog that showLoading created; the RefreshHandler loader is left as
        // it is.
        if (this.loadingHelper != null) {
            this.loadingHelper.dismiss();
        }
        super.onStop();
    }

    public void openPhoneChange() {
        Intent it = new Intent();
        it.putExtra("target_activity", 847);
        it.setClass(this, TelephoneValidateActivity.class);
        this.startActivity(it);
    }

    /**
     * Removes the stored user name and password, then opens the login page with marker 112 and
     * FLAG_ACTIVITY_CLEAR_TOP before finishing this page.
     */
    public void logout() {
        this.app = null;
        this.loginPrefs = this.getSharedPreferences("student_login", 0);
        SharedPreferences.Editor editor = this.loginPrefs.edit();
        editor.remove("user_name");
        editor.remove("password");
        editor.commit();
        Intent it = new Intent();
        it.putExtra("login_way", 112);
        it.setClass(this, login.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(it);
        this.finish();
    }

    public void showNotOpenToast() {
        Toast.makeText(this, "暂未开通此项功能。", Toast.LENGTH_SHORT).show();
    }

    /**
     * 打开家长设置页面
     */
    public void openParentSettings() {
        Intent it = new Intent();
        it.setClass(this, ParentSetActivity.class);
        this.startActivityForResult(it, 20007);
    }

    /**
     * 打开添加自定义作业页面
     */
    public void openAddTask() {
        // 判断用户是否已开通会员
        if (!this.app.getUserData().isMember()) {
            // Non-members get a dialog that can open the membership page; only members reach
            // AddDiyTaskActivity.
            ConfirmDialog dialog = new ConfirmDialog(this, R.style.dialog, "此项功能需要开通会员。", new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onResult(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        MainActivity.this.openMembership();
                    }
                    dialog.dismiss();
                }
            });
            dialog.setTitle("开通会员").setSubmitText("如何开通").showCancelButton().show();
            return;
        }
        Intent it = new Intent();
        it.setClass(this, AddDiyTaskActivity.class);
        this.startActivityForResult(it, 20007);
    }

    public TaskTabFragment getTaskFragment() {
        return this.taskFragment;
    }

    /**
     * Creates a new dialog on every call and replaces the field, so hideLoading dismisses only the
     * most recent one.
     */
    public void showLoading() {
        this.loadingHelper = new LoadingDialog(this);
        this.loadingHelper.show();
    }

    public void hideLoading() {
        this.loadingHelper.dismiss();
    }

    /**
     * A counter value of 0 is treated as not logged in. NEW_TASK together with CLEAR_TASK starts
     * login in a fresh task, and the caller gets false.
     */
    public boolean checkLogin() {
        if (SharedCounter.getInstance().getValue() == 0) {
            Intent intent = new Intent(this, login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return false;
        }
        return true;
    }

    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * titles and icons must keep the same length and order as the cases in
         * getFragmentForPage(). getCount() uses titles.length as the tab count.
         */
        private String[] titles = {"主页", "作业", "班级", "我的"};
        /**
         * Cache filled on first request from the activity's fragment fields, indexed in the same
         * order as titles.
         */
        private Fragment[] fragments = new Fragment[4];
        private int[] icons = {R.drawable.tab_selector_home, R.drawable.tab_selector_task,
                R.drawable.tab_selector_class, R.drawable.tab_selector_me};

        private LayoutInflater inflater;

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.inflater = LayoutInflater.from(MainActivity.this.getApplicationContext());
        }

        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given one; otherwise inflates tab_main, whose root must be a
            // TextView for the cast. The icon is drawn above the text.
            TextView textView = (TextView) convertView;
            if (convertView == null) {
                textView = (TextView) this.inflater.inflate(R.layout.tab_main, parent, false);
            }
            textView.setText(this.titles[position]);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, this.icons[position], 0, 0);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // After the first call for a position, the cached fragment is returned even if the
            // activity's field later changes.
            if (null != this.fragments[position]) {
                return this.fragments[position];
            }
            switch (position) {
                case 0:
                    this.fragments[position] = MainActivity.this.homeFragment;
                    break;
                case 1:
                    this.fragments[position] = MainActivity.this.taskFragment;
                    break;
                case 2:
                    this.fragments[position] = MainActivity.this.classFragment;
                    break;
                case 3:
                    this.fragments[position] = MainActivity.this.meFragment;
                    break;
            }
            return this.fragments[position];
        }
    }

    /**
     * 102 shows the loader and returns. 101 only hides it. -10001, -10002, -10004, -10005 and
     * -10006 hide it and toast; for example, -10004 shows "和原数据相同，无需更新". Any other code is
     * ignored.
     */
    public static class RefreshHandler extends Handler {
        WeakReference<MainActivity> activityRef;

        public RefreshHandler(MainActivity activity) {
            this.activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = this.activityRef.get();
            int result = msg.what;
            super.handleMessage(msg);
            if (activity == null) {
                // The page was destroyed and collected; there is no loader or toast to show.
                return;
            }
            String message = null;
            switch (result) {
                case -10001:
                    message = "更新成功";
                    break;
                case -10002:
                    message = "网路错误，请确认网络连通后再试";
                    break;
                case -10005:
                    message = "网路连接超时，请稍后再试";
                    break;
                case -10004:
                    message = "和原数据相同，无需更新";
                    break;
                case -10006:
                    message = "暂无更多数据了";
                    break;
                case 102:
                    activity.loader.show();
                    return;
                case 101:
                    break;
                default:
                    return;
            }
            activity.loader.dismiss();
            if (null != message) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
