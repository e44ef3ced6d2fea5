/*
 * Shows the user's praise count above a two-tab pager that holds a classmate ranking fragment and
 * an exchange record fragment. onCreate first checks the login counter, then sets app, binds the
 * views, builds the indicator and tab adapter, resolves the class id and fills in the count.
 * setupIndicator stores the inflater that TabAdapter uses to draw tabs. Each fragment is created
 * on first request, and it copies app data and classGradeId into its arguments at that moment. As
 * a JoinClassListener, the activity opens the join screen only when the user has no class. The
 * join result refreshes the class id and the count.
 */
package com.zalrinor;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;

import app.fragment.RecordExchangeFragment;
import app.fragment.StudentRankingFragment;

import tool.SharedCounter;
import tool.ViewUtils;

/**
 * Extends FragmentActivity for getSupportFragmentManager, which backs the tab adapter. It does its
 * own login check in onCreate and onResume.
 */
public class PraiseActivity extends FragmentActivity
        implements callback.JoinClassListener {
    private RelativeLayout titleLayout;

    private ImageView backButton;
    private TextView praiseTitle;

    private TextView exchangeText;
    private RelativeLayout secondTitleLayout;
    private TextView myPraiseExplain;
    private TextView praiseNumText;
    private TextView myPraiseProfile;
    private ScrollIndicatorView indicatorView;

    private ViewPager viewPager;
    private IndicatorViewPager indicatorHelper;

    /**
     * Text colour for unselected tabs, set in setupIndicator and paired with blue for the selected
     * tab.
     */
    private int normalColor;

    private MyApplication app;
    private Resources resources;

    /**
     * The user's class id, or -2003 when the user has none. This value is passed to the ranking
     * fragment.
     */
    private int classGradeId;
    /**
     * Assigned in setupIndicator before the adapter is attached, because getViewForTab inflates
     * tab views with it.
     */
    private LayoutInflater inflater;



    private void bindViews() {

        titleLayout = (RelativeLayout) findViewById(R.id.rl_praise_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        praiseTitle = (TextView) findViewById(R.id.tv_praise_title);

        exchangeText = (TextView) findViewById(R.id.iv_exchange_praise);
        secondTitleLayout = (RelativeLayout) findViewById(R.id.ll_second_title);
        myPraiseExplain = (TextView) findViewById(R.id.tv_my_praise_explain);
        praiseNumText = (TextView) findViewById(R.id.tv_praise_num);
        myPraiseProfile = (TextView) findViewById(R.id.tv_my_praise_profile);
        indicatorView = (ScrollIndicatorView) findViewById(R.id.indicator_praise);
        viewPager = (ViewPager) findViewById(R.id.viewPager_praise);

    }

    /**
     * Requires app to be set. A stored id of 0 becomes -2003, for example a user without a class.
     * Any other id, including a negative one, is kept as it is.
     */
    private void loadClassGradeId() {
        classGradeId = app.getUserData().getClassandgtadeid();
        if (classGradeId == 0) {
            classGradeId = -2003;
        }
    }

    /**
     * Two tabs, titled ranking and change record. Fragments are cached in an array sized to match
     * the titles, so each tab position has at most one instance per adapter.
     */
    private class TabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        String[] titles = new String[]{
                "排行榜", "变化记录"
        };

        private Fragment[] fragments = new Fragment[titles.length];

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * POSITION_NONE tells ViewPager that every item has changed when the data set is notified,
         * so pages are rebuilt. The rebuilt pages still come from the fragments cache.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Creates the fragment lazily on first request and returns the same instance
            // afterwards.
            if (fragments[position] == null) {
                fragments[position] = createFragment(position);
            }
            return fragments[position];
        }

        @Override
        public View getViewForTab(int position, View cacheView, ViewGroup container) {
            // Reuses the cached tab view when one is provided. The cast assumes the root of
            // tab_top is a TextView.
            if (cacheView == null) {
                cacheView = inflater.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) cacheView;
            textView.setText(titles[position]);
            // Converts 10 dp to pixels for this screen's density and applies it as left and right
            // padding on each tab.
            int padding = ViewUtils.dpToPx(PraiseActivity.this, 10.0F);
            textView.setPadding(padding, 0, padding, 0);

            return cacheView;
        }

        /**
         * Position 0 builds the ranking fragment with the user's name, accumulated points and
         * classGradeId. Position 1 builds the record fragment with the student id. Both receive
         * ranking type 8103. Any other position returns null, which getCount's value of 2 never
         * requests.
         */
        private Fragment createFragment(int position) {
            Fragment fragment;
            Bundle bundle;
            switch (position) {
                case 0:
                    fragment = new StudentRankingFragment();
                    bundle = new Bundle();
                    bundle.putString("intent_user_name", app.getUserData().getStudentname());

                    bundle.putInt("intent_user_mark", app.getUserData().getCurrentAccumulatePoints());
                    bundle.putInt("intent_class_and_grade_id", classGradeId);
                    break;
                case 1:
                    fragment = new RecordExchangeFragment();
                    bundle = new Bundle();
                    bundle.putInt("intent_student_id", app.getUserData().getStudentid());
                    break;
                default:
                    return null;
            }
            bundle.putInt("intent_ranking_type", 8103);
            fragment.setArguments(bundle);
            return fragment;
        }

    }

    private void setupIndicator() {
        indicatorView.setBackgroundColor(getResources().getColor(R.color.gainsboro));
        // The selector drawable is drawn centred behind the selected tab as the scroll bar.
        indicatorView.setScrollBar(new com.shizhefei.view.indicator.slidebar.DrawableBar(this, R.drawable.btn_round_border_white_selector,
                com.shizhefei.view.indicator.slidebar.ScrollBar.Gravity.CENTENT_BACKGROUND) {
            @Override
            public int getHeight(int position) {
                return position;
            }

            @Override
            public int getWidth(int position) {
                return position;
            }
        });
        normalColor=Color.BLACK;
        indicatorView.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(Color.BLUE, normalColor));
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        indicatorHelper = new IndicatorViewPager(indicatorView, viewPager);
        // The inflater comes from the application context rather than the activity.
        inflater = LayoutInflater.from(getApplicationContext());
        indicatorHelper.setAdapter(new TabAdapter(getSupportFragmentManager()));
    }


    /**
     * Concatenating with "" turns the count into a string. Passing the bare int to setText would
     * be treated as a string resource id.
     */
    private void refreshPraiseNum() {
        praiseNumText.setText(""+app.getUserData().getCurrentPraise());
    }

    public void finishAndReturn(View view) {
        finish();
    }

    /**
     * A counter value of 0 means not logged in. The login screen is then started in a new, cleared
     * task, this activity finishes, and the method returns false. Any other value returns true.
     */
    public boolean checkLogin() {
        if (SharedCounter.getInstance().getValue() == 0) {
            Intent intent = new Intent(PraiseActivity.this, login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return false;
        } else {
            return true;
        }

    }


    public void openUsePraiseActivity(View view) {
        Intent intent = new Intent(this, ExchangeActivity.class);
        intent.putExtra("goods_id", 1);
        startActivity(intent);
    }


    /**
     * Returns without doing anything when the user already has a positive class id. Otherwise it
     * opens the join screen with request code 20005.
     */
    @Override
    public void joinClassByClassCode() {
        if (app.getUserData().getClassandgtadeid() > 0) {
            return;
        }
        Intent intent = new Intent(PraiseActivity.this, JoinClassActivity.class);
        startActivityForResult(intent, 20005);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 20006 is handled. A null data intent falls back to 605, which refreshes
        // nothing. Unlike PhysicalStrengthActivity, both 604 and 601 reload the class id and the
        // praise count here.
        if (resultCode == 20006) {
            int result = 605;
            if (data != null) {
                result = data.getIntExtra("result", 605);
            }
            if (result == 604 || result == 601) {
                loadClassGradeId();
                refreshPraiseNum();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no login count, the login page starts in a cleared task and this one is not set up.
        if (!checkLogin()) return;
        setContentView(R.layout.activity_praise);
        // app must be set before setupIndicator's fragments and before loadClassGradeId and
        // refreshPraiseNum, since all of them read user data from it.
        app = (MyApplication) getApplicationContext();
        resources = getResources();
        bindViews();
        setupIndicator();
        loadClassGradeId();
        refreshPraiseNum();
    }

    /**
     * The back key finishes the activity, and the event is still passed to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Repeats the login check each time the screen comes back, so a counter that was reset while
     * the user was away sends them to login. The return value is not used here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkLogin();
    }
}
