/*
 * Hosts the task screen: a ViewPager with a tab indicator whose titles come from the
 * task_tab_title string array. The inner TaskTabPagerAdapter creates each page's fragment on first
 * request and keeps it in an array. Position 0 is a to-do TaskListFragment, position 1 a finished
 * TaskListFragment and position 2 a WrongQuestionFragment for the current student. The public
 * refresh and select methods reach those cached fragments from outside, so they need
 * onCreateViewLazy to have run and pagerAdapter to exist. The add and back buttons hand control to
 * the hosting MainActivity.
 */
package app.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.zalrinor.MainActivity;
import com.zalrinor.MyApplication;
import com.zalrinor.R;

public class TaskTabFragment extends LazyFragment {
    private IndicatorViewPager tabIndicator;
    private LayoutInflater inflater;
    private ImageView addButton;
    private TaskTabPagerAdapter pagerAdapter;
    private ImageView backButton;

//    获取对应Fragment后并执行刷新adapter方法
    public void refreshFirstTab() {
        // Only an already created page is refreshed; getCachedFragment never creates one, so a tab
        // not yet built is skipped.
        if (pagerAdapter.getCachedFragment(0) != null) {
            ((TaskListFragment) pagerAdapter.getCachedFragment(0)).refreshAdapter();
        }
    }

    public void refreshSecondTab() {
        if (pagerAdapter.getCachedFragment(1) != null) {
            ((TaskListFragment) pagerAdapter.getCachedFragment(1)).refreshAdapter();
        }
    }

//    更新已完成Fragment
    public void selectSecondTab(boolean forceRefresh) {
        // Only an already-created finished-task fragment is flagged. It refetches on its next onResumeLazy()
        // call, and only if the finished list is null or empty.
        if (forceRefresh && pagerAdapter.getCachedFragment(1) != null) {
            ((TaskListFragment) pagerAdapter.getFragmentForPage(1)).needRefresh = true;
        }
        // Passing false switches tabs without the scroll animation.
        tabIndicator.setCurrentItem(1, false);
    }

//      Fragment初始化
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

//        将Fragment加载到指定view中
        setContentView(R.layout.fragment_task);
//        获取资源
        Resources r = getResources();
        backButton = (ImageView) findViewById(R.id.iv_back);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vPager);
        com.shizhefei.view.indicator.Indicator fragmentTabmainIndicator = (com.shizhefei.view.indicator.Indicator) findViewById(R.id.fragment_tabmain_indicator);

        addButton = (ImageView) findViewById(R.id.iv_add);

//        给Tab下标添加Underline
        fragmentTabmainIndicator.setScrollBar(new com.shizhefei.view.indicator.slidebar.ColorBar(getApplicationContext(), Color.RED, 5));

//        Tab中每个条目文字 选中时与未选中时的颜色
        int selectColor = r.getColor(R.color.tab_top_text_2);
        int unSelectColor = r.getColor(R.color.tab_top_text_1);

//        初始化颜色过渡器
        com.shizhefei.view.indicator.transition.OnTransitionTextListener converter = new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(selectColor, unSelectColor);
//        设置Tab文字大小
        converter.setSize(19.2f, 16);
        fragmentTabmainIndicator.setOnTransitionListener(converter);
//                设置预加载的页面数量
        viewPager.setOffscreenPageLimit(3);
//        初始化Tab标签视图，将fragmentTabmainIndicator布局传进去
        tabIndicator = new IndicatorViewPager(fragmentTabmainIndicator, viewPager);
        // getViewForTab uses inflater, so it is assigned before the adapter is attached below.
        inflater = LayoutInflater.from(getApplicationContext());
        // The child fragment manager nests the tab fragments inside this fragment.
        pagerAdapter = new TaskTabPagerAdapter(getChildFragmentManager());
        tabIndicator.setAdapter(pagerAdapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openAddTask();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showHomeTab();
            }
        });
    }

    private class TaskTabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
//        将task_tab_title数组保存到tabTitles
        private String[] tabTitles = TaskTabFragment.this.getResources().getStringArray(R.array.task_tab_title);
        private Fragment[] fragments = new Fragment[tabTitles.length];

        public TaskTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public View getViewForTab(int position, View cacheView, ViewGroup container) {

            if (cacheView == null) {
                // tab_top is inflated once per tab and then reused through cacheView. Its root is
                // cast to TextView below, so the layout's root must be a TextView.
                cacheView = inflater.inflate(R.layout.tab_top, container, false);
            }
//            给视图添加文本
            TextView textView = (TextView) cacheView;
            textView.setText(tabTitles[position]);

            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            if (fragments == null) {
                fragments = new Fragment[tabTitles.length];
            }
            // A page is built once, and later calls return the same instance; getCachedFragment
            // and the refresh methods rely on this.
            if (fragments[position] != null) {
                return fragments[position];
            }

            Fragment fragment = null;
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
//                    设置标签视图为要显示的fragment（待完成的列表），设置参数（待完成作业8301）
                    fragment = new TaskListFragment();//任务
                    bundle.putInt("task_type", 8301);
                    fragment.setArguments(bundle);
                    break;
                case 1:
//                    设置标签视图为要显示的fragment（已完成的列表），设置参数（已完成作业8302）
                    fragment = new TaskListFragment();
                    bundle.putInt("task_type", 8302);
                    fragment.setArguments(bundle);
                    break;
                case 2:
//                    设置标签视图为要显示的fragment（错题列表），设置参数（学生ID）
                    fragment = new WrongQuestionFragment();
                    // The student ID is read from the application's user data when the page is
                    // first created, not each time it is shown.
                    bundle.putInt(WrongQuestionFragment.STUDENT_ID_KEY, ((MyApplication) TaskTabFragment.this.getApplicationContext()).getUserData().getStudentid());
                    fragment.setArguments(bundle);
                    break;
                // A position past 2 caches and returns null.
                default:
                    break;
            }
            fragments[position] = fragment;
            return fragments[position];
        }

        public Fragment getCachedFragment(int position) {
            // Positions beyond the array return null instead of throwing.
            if (position < fragments.length) {
                return fragments[position];
            }
            return null;
        }
    }
}
