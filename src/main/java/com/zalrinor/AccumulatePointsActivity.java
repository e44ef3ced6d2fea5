/*
 * Shows the logged-in student's current and total points and pages between a ranking tab and a
 * points-record tab. Each tab's fragment is built once from the user data in MyApplication.
 * onCreate and onResume first run checkLogin, which sends the user to the login screen when the
 * shared counter reads 0. The ranking tab can ask, through JoinClassListener, to join a class, and
 * a matching result reloads the class id.
 */
package com.zalrinor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import app.fragment.RecordExchangeFragment;
import app.fragment.StudentRankingFragment;

import tool.SharedCounter;
import tool.ViewUtils;

/**
 * 积分页面：显示当前积分和累计积分，分排行榜和变化记录两个标签页，可进入积分兑换。
 */
public class AccumulatePointsActivity extends FragmentActivity
        implements callback.JoinClassListener {
    private TextView currentPointsText;
    private TextView allPointsText;
    private ScrollIndicatorView indicatorView;
    private ViewPager viewPager;
    private LayoutInflater inflater;

    private MyApplication app;
    /**
     * The user's class id, or -2003 when the user has none. loadClassGradeId sets it before the
     * tab adapter is created, and it is read when the ranking fragment is first built.
     */
    private int classGradeId;

    private class TabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        String[] titles = new String[]{
                "排行榜", "变化记录"
        };
        /**
         * Each slot is filled on the first request for its page and returned from then on, so each
         * page's fragment is created once.
         */
        private Fragment[] fragments = new Fragment[titles.length];

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            if (fragments[position] == null) {
                Bundle bundle = new Bundle();
                if (position == 0) {
                    fragments[position] = new StudentRankingFragment();
                    bundle.putString("intent_user_name", app.getUserData().getStudentname());
                    // The name and points are copied into the arguments when the fragment is
                    // created; later changes to the user data are not passed in this way.
                    bundle.putFloat("intent_user_mark", app.getUserData().getCurrentAccumulatePoints());
                    bundle.putInt("intent_class_and_grade_id", classGradeId);
                } else {
                    fragments[position] = new RecordExchangeFragment();
                    bundle.putInt("intent_student_id", app.getUserData().getStudentid());
                }
                bundle.putInt("intent_ranking_type", 8104);
                fragments[position].setArguments(bundle);
            }
            return fragments[position];
        }

        @Override
        public View getViewForTab(int position, View cacheView, ViewGroup container) {
            if (cacheView == null) {
                cacheView = inflater.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) cacheView;
            textView.setText(titles[position]);
            // 10 dp converted to pixels for this screen's density, used as left and right padding.
            int padding = ViewUtils.dpToPx(AccumulatePointsActivity.this, 10.0F);
            textView.setPadding(padding, 0, padding, 0);
            return cacheView;
        }
    }

    /**
     * 没有班级时（班级id为0）以-2003获取全部学生的排行。
     */
    private void loadClassGradeId() {
        classGradeId = app.getUserData().getClassandgtadeid();
        if (classGradeId == 0) {
            classGradeId = -2003;
        }
    }

    private void refreshPoints() {
        currentPointsText.setText("" + app.getUserData().getCurrentAccumulatePoints());
        allPointsText.setText("" + app.getUserData().getAllAccumulatePoints());
    }

    public void finishAndReturn(View view) {
        finish();
    }

    /**
     * 积分兑换，商品id为3
     */
    public void openExchangePoints(View view) {
        Intent intent = new Intent(this, ExchangeActivity.class);
        intent.putExtra("goods_id", 3);
        startActivity(intent);
    }

    @Override
    public void joinClassByClassCode() {
        // A positive class id means the student is already in a class, so nothing opens.
        if (app.getUserData().getClassandgtadeid() > 0) {
            return;
        }
        startActivityForResult(new Intent(this, JoinClassActivity.class), 20005);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. A result of 20006 whose "result" extra is 604 reloads
        // the class id; a missing extra reads as 605 and is ignored.
        if (resultCode == 20006 && data != null && data.getIntExtra("result", 605) == 604) {
            loadClassGradeId();
        }
    }

    /**
     * 计数为0说明应用被重新创建，回到登录页。
     */
    private boolean checkLogin() {
        if (SharedCounter.getInstance().getValue() == 0) {
            Intent intent = new Intent(this, login.class);
            // NEW_TASK together with CLEAR_TASK empties the task, so the login screen is left as
            // its only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before any view or field is set, so nothing else in onCreate runs for a screen
        // that is finishing.
        if (!checkLogin()) {
            return;
        }
        setContentView(R.layout.activity_accumulate_points);
        app = (MyApplication) getApplicationContext();
        currentPointsText = (TextView) findViewById(R.id.tv_current_points);
        allPointsText = (TextView) findViewById(R.id.tv_all_points);
        indicatorView = (ScrollIndicatorView) findViewById(R.id.indicator_points);
        viewPager = (ViewPager) findViewById(R.id.viewPager_points);
        loadClassGradeId();
        indicatorView.setScrollBar(new ColorBar(this, Color.BLUE, 4));
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.BLUE, Color.BLACK));
        // Keeps both pages alive as the user swipes; a limit of 2 covers the only other page.
        viewPager.setOffscreenPageLimit(2);
        inflater = LayoutInflater.from(this);
        // Must come after inflater is set, because getViewForTab inflates the tabs with it.
        new IndicatorViewPager(indicatorView, viewPager).setAdapter(new TabAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks on every return and refreshes the points, for example after coming back from
        // the exchange screen.
        if (checkLogin()) {
            refreshPoints();
        }
    }
}
