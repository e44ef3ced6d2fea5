/*
 * Shows the user's class page. On lazy creation it binds the views and decides whether the user
 * has a class by fetching class details from ServerApi for the class id stored in the
 * application's user data. It then shows either the class panel with a tabbed ranking pager or the
 * "not joined" panel. loadClassState sets hasClass and classBean, and refreshClassView reads them,
 * so the two always run in that order, both at creation and in refreshClassData. The ranking tabs
 * are RankingFragment instances that ClassTabAdapter builds on demand and caches in tabFragments,
 * and refreshRanking reloads the one under the indicator's current item.
 */
package app.fragment;

import DataStructure.ClassAndGradeBean;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.network.ServerApi;

import com.shizhefei.view.indicator.FixedIndicatorView;
import com.zalrinor.MainActivity;
import com.zalrinor.MyApplication;
import com.zalrinor.R;

// 我的班级页面
public class ClassFragment extends com.shizhefei.fragment.LazyFragment {

    private RelativeLayout titleLayout;// 标题界面
    private ImageView backButton;// 返回按钮
    private View tempView;// 暂时不知道干什么用
    private ImageView addButton;// 添加按钮

    private LinearLayout classMessageLayout;// 班级信息界面
    private TextView classNameText;// 班级名字文本
    private TextView studentNumText;// 学生人数
    private TextView classCodeText;// 班级码
    private TextView schoolText;// 学校

    private com.shizhefei.view.indicator.IndicatorViewPager mTabIndicator;// 排行榜中的tab
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private FixedIndicatorView indicatorView;

    private LinearLayout noJoinClassLayout;// 没有加入班级布局
    private TextView noJoinClassExplainText;// 没有加入班级说明文本
    private TextView joinClassText;// 加入班级（输入班级码）
    private TextView profileClassText;// 了解班级

    private boolean hasClass = false;// 是否有班级
    private ClassAndGradeBean classBean;// 班级信息
    private Resources resources;// 资源信息
    /**
     * Allocated by the ClassTabAdapter constructor with one slot per tab title and filled on
     * demand by getFragmentForPage; refreshRanking indexes into it.
     */
    private android.support.v4.app.Fragment[] tabFragments;
    /**
     * Written both by getFragmentForPage (the last page the pager asked for) and by refreshRanking
     * (the indicator's item), so between those writes it need not match the visible tab.
     */
    private int currentTab;// 当前页序号
    private MainActivity mainActivity;// Activity
    private MyApplication app;// App应用

    // 用于刷新排行榜
    public void refreshRanking(){
        // Call this only after refreshClassView has installed the tab adapter, which happens only
        // when hasClass is true. The cast holds because getFragmentForPage() creates a RankingFragment at every
        // position it fills. The tab index is read from the indicator, not from currentTab.
        currentTab = mTabIndicator.getCurrentItem();
        ((RankingFragment)tabFragments[currentTab]).loadData();
    }

    // 班级页已建成并显示班级时才可刷新排行榜
    public boolean showsClass(){
        // mTabIndicator is assigned only in the has-class branch of refreshClassView, so this
        // stays false until that branch has run once. If a later reload clears hasClass, the
        // result turns false again even though mTabIndicator remains set.
        return hasClass && mTabIndicator != null;
    }

    // 加入班级后重新加载班级信息并刷新界面
    public void refreshClassData(){
        // The order matters because refreshClassView decides which panel to show from the hasClass
        // and classBean values that loadClassState has just written.
        loadClassState();
        refreshClassView();
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // 设置界面布局
        setContentView(R.layout.fragment_class);

        // 资源信息
        resources = getResources();

        // 设置控件
        initViews();

        // 加载班级界面整体状态
        loadClassState();

        // 刷新状态
        refreshClassView();

    }

    // 初始化控件
    private void initViews(){

        // 标题界面
        titleLayout = (RelativeLayout)findViewById(R.id.title);
        backButton = (ImageView)findViewById(R.id.iv_back);
        tempView = findViewById(R.id.view_temp);
        addButton = (ImageView)findViewById(R.id.iv_add);

        // 班级信息界面
        classMessageLayout = (LinearLayout)findViewById(R.id.ll_class_message);
        classNameText = (TextView)findViewById(R.id.tv_class_name);
        studentNumText = (TextView)findViewById(R.id.tv_class_student_num);
        classCodeText = (TextView)findViewById(R.id.tv_class_code);
        schoolText = (TextView)findViewById(R.id.tv_school);

        // 排行榜中的tab
        indicatorView = (FixedIndicatorView) findViewById(R.id.fragment_tabmain_indicator);
        viewPager = (ViewPager) findViewById(R.id.vPager);

        // 没有加入班级布局
        noJoinClassLayout = (LinearLayout)findViewById(R.id.ll_no_join_class);
        noJoinClassExplainText = (TextView)findViewById(R.id.tv_no_join_class_explain);
        joinClassText = (TextView)findViewById(R.id.tv_join_class);
        profileClassText = (TextView)findViewById(R.id.tv_profile_class);

    }

    // 加载班级界面整体状态（只有获得了新的班级信息才认为已经有班级了，否则不是）
    private void loadClassState() {

        // The host must be a MainActivity for this cast; mainActivity is later used by the join
        // listener, which is set only after this has run.
        mainActivity = (MainActivity) getActivity();
        app = (MyApplication) getActivity().getApplicationContext();

        // 如果班级编号为0或者负数说明没有班级信息
        if (app.getUserData().getClassandgtadeid() < 1) {
            hasClass = false;
        } else {// 如果班级编号大于0，需要获取班级信息
            classBean = ServerApi.getClassAndGrade(app.getUserData().getClassandgtadeid());
            // 如果获得班级信息成功且班级人数不少于2才算有班级，否则没有班级
            if (classBean != null && classBean.getClassmateNumber() >= 2) {
                hasClass = true;
            } else {
                hasClass = false;
            }
        }

    }

    // 刷新班级视图
    private void refreshClassView(){

        // 如果有班级
        if (hasClass && classBean != null) {

            // 班级信息不为空时，将班级的各种信息绑定到视图上
            if (classBean != null) {

                //设置控件可见或不可见
                // 班级信息界面可见
                classMessageLayout.setVisibility(View.VISIBLE);
                // 没有加入班级布局不可见
                noJoinClassLayout.setVisibility(View.GONE);
                // A code that is null, empty or only whitespace, e.g. "  ", shows the placeholder
                // text; any other code is shown untrimmed.
                if(classBean.getClassCode() != null && classBean.getClassCode().trim().length() >= 1) {
                    this.classCodeText.setText(classBean.getClassCode());
                }else{
                    this.classCodeText.setText("暂未生成");
                }
                // 绑定班级信息
                classNameText.setText(classBean.getClassesandgradename());
                studentNumText.setText(classBean.getClassmateNumber() + "");
                schoolText.setText(classBean.getSchool());

                //设置头部
                indicatorView.setScrollBar(new com.shizhefei.view.indicator.slidebar.ColorBar(getApplicationContext(), Color.RED, 5));

                float unSelectSize = 16;
                // With 16 unselected, the selected size works out to 19.2; both sizes and both
                // colours are passed to the transition listener as (selected, unselected) pairs.
                float selectSize = unSelectSize + 3.2f;

                int selectColor = resources.getColor(R.color.tab_top_text_2);
                int unSelectColor = resources.getColor(R.color.tab_top_text_1);

                indicatorView.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));

                // 预加载页数
                viewPager.setOffscreenPageLimit(3);

                // The three pages getFragmentForPage() can build all stay attached under the offscreen limit of 3
                // set above, so each cached RankingFragment is built once.
                mTabIndicator = new com.shizhefei.view.indicator.IndicatorViewPager(indicatorView, viewPager);

                // 获取布局样式
                inflater = LayoutInflater.from(getApplicationContext());

                // inflater must be set before this line because getViewForTab inflates with it.
                // Building the adapter also allocates a fresh tabFragments array, so each pass
                // through this branch starts with an empty fragment cache.
                mTabIndicator.setAdapter(new ClassTabAdapter(getChildFragmentManager()));
            }
        } else {

            // Reached when hasClass is false or classBean is null, and the not-joined listeners
            // below are attached only on this path.
            classMessageLayout.setVisibility(View.GONE);
            noJoinClassLayout.setVisibility(View.VISIBLE);

            // 返回按钮设置监听
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).showHomeTab();
                }
            });

            // 设置加入按钮监听
            joinClassText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // mainActivity is always set here because loadClassState runs before
                    // refreshClassView in both call paths.
                    mainActivity.joinClassByClassCode(20101);

                }
            });
        }

    }

    // TabPage适配
    private class ClassTabAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {

        // 获取tab文本
        private String[] tabTitles = getResources().getStringArray(R.array.class_tab_title);

        /**
         * tabTitles is filled from the class_tab_title array before this constructor body runs, so
         * its length is known when the cache is sized.
         */
        public ClassTabAdapter(FragmentManager fm) {

            super(fm);

            // Replaces any earlier cache, sized to the tab count: for example, three titles give
            // three empty slots.
            tabFragments = new android.support.v4.app.Fragment[tabTitles.length];

        }

        // tab数量
        @Override
        public int getCount() {

            return tabTitles.length;

        }

        // tab视图
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {

            TextView textView = null;

            // Reuses a recycled tab view when one is passed, and otherwise inflates tab_top; the
            // cast below needs that layout's root to be a TextView.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.tab_top, container, false);

            }

            textView = (TextView) convertView;

            textView.setText(tabTitles[position]);

            return convertView;

        }

        // 对应页的碎片
        @Override
        public android.support.v4.app.Fragment getFragmentForPage(int position) {

            // Records the last page the pager requested, which during preloading can be a
            // neighbouring page rather than the visible one.
            currentTab = position;

            // Rebuilds the cache if it is missing, sized from tabTitles as in the constructor.
            if(tabFragments == null){

                tabFragments = new android.support.v4.app.Fragment[tabTitles.length];

            }

            // A cached fragment is returned as-is, so each position gets one RankingFragment per
            // adapter.
            if(tabFragments[position] != null){

                return tabFragments[position];

            }

            android.support.v4.app.Fragment fragment = null;

            Bundle bundle = new Bundle();

            // 8104 serves only as the starting value; every case below assigns its own type before
            // storing it.
            int rankingType = 8104;

            // Example: position 1 yields a RankingFragment whose arguments hold ranking_type 8103,
            // position 0 gives 8104 and position 2 gives 8105. Only positions 0 to 2 have a case.
            switch (position) {
                case 0:
                    fragment = new RankingFragment();
                    rankingType = 8104;
                    bundle.putInt("ranking_type", rankingType);
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new RankingFragment();
                    rankingType = 8103;
                    bundle.putInt("ranking_type", rankingType);
                    fragment.setArguments(bundle);
                    break;
                case 2:
                    fragment = new RankingFragment();
                    rankingType = 8105;
                    bundle.putInt("ranking_type", rankingType);
                    fragment.setArguments(bundle);
                    break;
            }

            // Stored in the cache so that refreshRanking and later requests for the same position
            // get this instance.
            tabFragments[position] = fragment;

            return tabFragments[position];

        }

    }

}
