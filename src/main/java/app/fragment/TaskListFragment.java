/*
 * Shows one task list in a RecyclerView backed by TaskAdapter: either the to-do list (type 8301)
 * or the finished list (8302). Both lists are held by MyApplication. loadTasks takes the to-do
 * list from there, and fetches the finished list from ServerApi only when the application holds
 * none. fetchTasks reloads the current type from the server, stores it back into the application
 * and swaps it into the adapter. onResumeLazy triggers that once when needRefresh is set. Tapping
 * a TaskContentBean row asks the application to open it behind a loading indicator.
 */
package app.fragment;

import DataStructure.TaskBean;
import DataStructure.TaskContentBean;

import adapter.TaskAdapter;
import app.network.ServerApi;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.shizhefei.fragment.LazyFragment;
import com.zalrinor.MainActivity;
import com.zalrinor.MyApplication;
import com.zalrinor.R;

import java.util.ArrayList;
import java.util.List;

public class TaskListFragment extends LazyFragment {
    private int taskType;
    private ArrayList<TaskBean> tasks;
    TaskAdapter adapter;
    private RecyclerView recyclerView;
    private MyApplication app;
    private MainActivity mainActivity;
    public boolean needRefresh = false;


    //初始化数据
    private void loadTasks() {
//        获取传过来的作业类型参数
        taskType = getArguments().getInt("task_type");
//      获取全局变量，保存有已完成作业列表和未完成作业列表
        app = (MyApplication) getActivity().getApplicationContext();
//        获取Activity
        mainActivity = (MainActivity) getActivity();
//        获取对应作业类型的作业列表，将其赋给tasks
        switch (taskType) {
//            Todo 待完成作业
            case 8301:
                tasks = app.getTaskList();
                break;
//            Done 已完成作业
            case 8302:
//                如果后台没有获取已完成作业，那么去后台获取一次
                if (app.getFinishedTasks() == null) {
                    // Runs only while the application holds no finished list. The result is stored
                    // there and read back below, so a null result leaves the cache empty and the
                    // fetch repeats on the next load.
                    tasks = ServerApi.getCurrentTasks(app.getUserData().getStudentid(), app.getUserData().getLevel(),
                            taskType, app.getUserData().getClassandgtadeid());
                    app.setFinishedTasks(tasks);
                }
//                否则用原来后台保存的
                tasks = app.getFinishedTasks();
                break;
//             当作业类型既不是待完成也不是已完成时，会返回，tasks仍然是null，影响recycleView的运行
            default:
                return;
        }
    }

    private void setupRecyclerView() {
//        初始化recyclerView
        adapter = new TaskAdapter((List) tasks);
//        添加加载动画
        adapter.openLoadAnimation(com.chad.library.adapter.base.BaseQuickAdapter.SLIDEIN_LEFT);
        recyclerView.setAdapter(adapter);
//        设置条目监听器
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onSimpleItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // getClass().equals matches the exact class only, so other row types and any
                // subclass of TaskContentBean ignore the tap.
                if (adapter.getItem(position).getClass().equals(TaskContentBean.class)) {
                    mainActivity.showLoading();
                    TaskContentBean bean = (TaskContentBean) adapter.getItem(position);
//                  根据作业内容ID去打开对应作业
                    if (!app.startTaskContent(TaskListFragment.this.getContext(), bean)) {
                        mainActivity.hideLoading();
                    }
                }
            }
        });
//       创建线性布局管理器
        LinearLayoutManager layoutMan = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutMan);
    }

    @Override
    public void onResumeLazy() {
        super.onResumeLazy();
        // The empty check looks at the finished list whatever this fragment's type is. A flagged
        // to-do tab therefore also refetches only when the finished list is null or empty.
        if (needRefresh && (app.getFinishedTasks() == null || app.getFinishedTasks().size() < 1)) {
            fetchTasks();
            needRefresh = false;
        }
    }

    /**
     * Needs app and adapter, both set during onCreateViewLazy, so it must not run before the view
     * is created.
     */
    public void fetchTasks() {
        tasks = ServerApi.getCurrentTasks(app.getUserData().getStudentid(), app.getUserData().getLevel(),
                taskType, app.getUserData().getClassandgtadeid());
        switch (taskType) {
            case 8301:
                app.setTaskList(tasks);
                break;
            case 8302:
                app.setFinishedTasks(tasks);
                break;
            default:
                break;
        }
        adapter.setNewData((List) tasks);
    }

    public void refreshAdapter() {
        if (adapter != null)
//          adapter.notifyDataSetChanged 刷新显示
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_second_task);
        recyclerView = (RecyclerView) findViewById(R.id.rv_task);
        loadTasks();
        setupRecyclerView();
    }
}
