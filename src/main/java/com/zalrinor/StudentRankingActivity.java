/*
 * Shows one of four student leaderboards, chosen by the int extra ranking_type. onCreate inflates
 * the layout and initViews binds the widgets. loadRankingData then picks a class or whole-site
 * scope, fetches the list through ServerApi and ranks it. refreshUi sets the heading, the
 * student's own figure and rank, and the list adapter, and it installs the public static
 * messageHandler, which shows a toast for two message codes and is cleared in onDestroy. The
 * bottom button calls startTaskContent, which either returns to MainActivity or asks the task
 * manager to start the current task.
 */
package com.zalrinor;

import DataStructure.StudentRankingBean;
import DataStructure.TaskContentBean;

import adapter.RankingAdapter;

import app.network.ServerApi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/*
 * 学生排名页面，根据ranking_type展示总积分、作业成绩、赞扬或当前积分排行榜
 */
public class StudentRankingActivity extends BaseActivity {

    //控件
    private RelativeLayout resultTitleLayout, emptyListLayout;
    private ImageView backIcon, emptyImage;
    private TextView taskNameText,noStudentText,rankExplainText,currentRankText;
    private LinearLayout rankListLayout;
    private Button beginTaskButton;
    private ListView rankingListView;

    //类方法
    private MyApplication app;

    //传递数据
    private TaskContentBean taskContent;
    /**
     * Filled by loadRankingData and then replaced by its ranked form. It stays null when
     * ranking_type matches no case or the server returns nothing, and refreshUi shows that as the
     * empty state.
     */
    private ArrayList<StudentRankingBean> rankingList;

    //自定义变量
    private int rankingType;
    /**
     * Set only in loadRankingData, to -2003 or -2001 depending on the class id, and passed to
     * RankingAdapter unchanged.
     */
    private int rankingScope;

    /**
     * 初始化控件
     */
    private void initViews() {
        resultTitleLayout = findViewById(R.id.rl_task_result_title);
        backIcon = findViewById(R.id.iv_back);
        taskNameText = findViewById(R.id.tv_task_content_name);
        emptyListLayout = findViewById(R.id.rl_student_list_empty);
        emptyImage = findViewById(R.id.iv_student_empty);
        noStudentText = findViewById(R.id.tv_no_student);
        rankListLayout = findViewById(R.id.ll_student_rank_list);
        rankExplainText = findViewById(R.id.tv_student_rank_explain);
        currentRankText = findViewById(R.id.tv_student_current_ranking);
        rankingListView = findViewById(R.id.lv_student_ranking);
        beginTaskButton = findViewById(R.id.btn_begin_task);
    }

    /**
     * 加载数据
     */
    private void loadRankingData(){
        // The application object holds the logged-in user data and the task manager that the rest
        // of this screen reads.
        app = (MyApplication) getApplicationContext();
        //加载传递数据
        Intent intent = getIntent();
        // A missing extra gives 0, which no case below matches, so the list stays null and
        // refreshUi shows the empty state with the layout's default title.
        rankingType = intent.getIntExtra("ranking_type",0);
        //加载排名范围，无班级时为-2003
        if(app.getUserData().getClassandgtadeid() == 0)
            rankingScope = -2003;
        else
            rankingScope = -2001;
        // Each case fetches synchronously, so onCreate does not return until the server call
        // finishes. Case 8102 ignores rankingScope and always queries by the user's class id, even
        // when it is 0, and it needs the task manager to hold a current task content.
        switch (rankingType){
            case 8101://总积分排名
                if(rankingScope == -2003)   //加载全局数据
                    rankingList = ServerApi.getRankingByAccumulatePoints(-2003,true);
                else    //加载班级数据
                    rankingList = ServerApi.getRankingByAccumulatePoints(app.getUserData().getClassandgtadeid(),true);
                break;
            case 8102://当前作业结果数据
                taskContent = app.getTaskManager().getTaskContent();   //获取当前作业类
                rankingList = ServerApi.getRankingByTaskContentMark(app.getUserData().getClassandgtadeid(),taskContent.getTaskContentId());
                break;
            case 8103://当前赞扬排名
                if(rankingScope == -2003)   //加载全局数据
                    rankingList = ServerApi.getRankingByPraise(-2003);
                else    //加载班级数据
                    rankingList = ServerApi.getRankingByPraise(app.getUserData().getClassandgtadeid());
                break;
            case 8104://当前积分排名
                if(rankingScope == -2003)   //加载全局数据
                    rankingList = ServerApi.getRankingByAccumulatePoints(-2003,false);
                else    //加载班级数据
                    rankingList = ServerApi.getRankingByAccumulatePoints(app.getUserData().getClassandgtadeid(),false);
                break;
        }
        //将数据转换成排名后数据
        if(rankingList != null && rankingList.size() > 0){
            // Only a non-empty list is converted, and the result replaces the raw server list, so
            // every later read sees ranked entries.
            rankingList = StudentRankingBean.generateStudentRanking(rankingList);
        }
    }

    /**
     * 更新UI
     */
    private void refreshUi(){
        //设置头标题
        switch (rankingType){
            case 8101:
                taskNameText.setText("总积分排行榜");
                rankExplainText.setText("我的总积分："+app.getUserData().getAllAccumulatePoints());
                beginTaskButton.setText("返回主界面");
                break;
            case 8102:
                taskNameText.setText(taskContent.getContent());
                beginTaskButton.setVisibility(View.VISIBLE);
                break;
            case 8103:
                taskNameText.setText("赞扬排行榜");
                rankExplainText.setText("我的赞扬："+app.getUserData().getCurrentPraise());
                beginTaskButton.setText("返回主界面");
                break;
            case 8104:
                taskNameText.setText("当前积分排行榜");
                rankExplainText.setText("我的积分："+app.getUserData().getCurrentAccumulatePoints());
                beginTaskButton.setText("返回主界面");
                break;
        }

        // A null list (unknown type or nothing returned) and an empty list lead to the same empty
        // state.
        if(rankingList == null || rankingList.size() < 1){  //当未获取到列表数据时
            rankListLayout.setVisibility(View.GONE);
            emptyListLayout.setVisibility(View.VISIBLE);
        }else{  //当获取到列表数据时
            rankListLayout.setVisibility(View.VISIBLE);
            emptyListLayout.setVisibility(View.GONE);
            // The rank is found by matching the student's name. Only a positive value is shown,
            // e.g. 3 gives "当前排名：3", while 0 or a negative result hides the label.
            int position = StudentRankingBean.getStudentPosition(app.getUserData().getStudentname(),rankingList);
            if(position > 0){
                currentRankText.setVisibility(View.VISIBLE);
                currentRankText.setText("当前排名："+position);
            }else{
                currentRankText.setVisibility(View.GONE);
            }
            // The scope chosen in loadRankingData and the student's name are handed to the adapter
            // together with the ranked list.
            RankingAdapter adapter = new RankingAdapter(StudentRankingActivity.this,R.layout.item_student_ranking,rankingScope,
                    rankingList,app.getUserData().getStudentname());
            rankingListView.setAdapter(adapter);
            currentRankText.requestFocus();
        }

        //初始化消息接收器
        messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only the two codes below produce a toast; any other what value is ignored.
                switch (msg.what){
                    case -10002://服务器连接失败
                        Toast.makeText(StudentRankingActivity.this,"网络好像不大通畅呀。",Toast.LENGTH_LONG).show();
                        break;
                    case 12001://当没有存储权限时
                        Toast.makeText(StudentRankingActivity.this,"未获取到存储权限，无法进行此项作业。",Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };
    }

    /**
     * 界面跳转的方法
     */
    public void jumpMain(View view){
        Intent intent = new Intent();
        intent.setClass(this,MainActivity.class);
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so Back from MainActivity does
        // not return to the ranking.
        finish();
    }

    /**
     * 绑定点击事件并进行相应跳转
     */
    public void startTaskContent(View view){
        // Types 8101, 8103 and 8104 share the return-to-main path. 8102 asks the task manager to
        // start the current task, and its boolean result is not used. Any other type does nothing.
        switch (rankingType){
            case 8101://总积分排名
            case 8103://当前赞扬排名
            case 8104://当前积分排名
                jumpMain(view);
                break;
            case 8102://当前作业结果数据
                app.getTaskManager().startTaskIfEnergyEnough(this);
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; the user data is then not loaded.
        if (isFinishing()) return;

        setContentView(R.layout.activity_student_ranking);

        // The order matters: widgets can only be bound after setContentView, and refreshUi reads
        // rankingType, taskContent and rankingList, which loadRankingData sets.
        initViews();

        loadRankingData();

        //更新UI
        refreshUi();
    }

    @Override
    protected void onDestroy() {
        // Drops the handler so the static field does not keep this finished screen in memory.
        messageHandler = null;
        super.onDestroy();
    }

    /**
     * Public and static so code outside the activity can post to the live screen. It is null
     * before refreshUi runs and after onDestroy, so senders must check it.
     */
    public static Handler messageHandler;
}
