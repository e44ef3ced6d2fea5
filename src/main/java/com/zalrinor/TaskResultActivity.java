/*
 * Shows the outcome of the task content currently held by the task manager: correct count, time,
 * points, score, class average, and either an answer card or a set of wrong-word tags. loadData
 * reads the task content on the main thread. A worker thread then loads the question-type map if
 * needed and, for class tasks, the class average and ranked class list, and posts to loadHandler,
 * which calls bindData on the main thread to fill the views. bindData also installs the public
 * static messageHandler, which onDestroy clears. The bottom buttons retry or open the analysis
 * through the task manager, or return to the main screen.
 */
package com.zalrinor;

import DataStructure.QuestionTransferBean;
import DataStructure.QuestionTypeBean;
import DataStructure.StudentRankingBean;
import DataStructure.TaskContentBean;

import adapter.RankingAdapter;

import app.network.ServerApi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import telrafen.AnswerCardBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import tool.LoadingDialog;
import tool.StringUtils;

/*
 * 结果展示界面
 */
public class TaskResultActivity extends BaseActivity {

    private RelativeLayout resultTitleLayout;
    private ImageView backImage;  //返回按钮
    private TextView taskNameText;  //作业名称
    private LinearLayout bottomButtonLayout; //底部按钮竖列
    private RelativeLayout wrongAnalyzeLayout,allAnalyzeLayout;
    private ImageView wrongAnalyzeImage,allAnalyzeImage;
    private TextView wrongAnalyzeText,allAnalyzeText;
    private TextView rightNumExplainText,rightNumText,allNumText; //题目成绩区域
    private RelativeLayout useTimeLayout;
    private TextView useTimeExplainText,useTimeText;
    private RelativeLayout accumulatePointsLayout;
    private TextView accumulatePointsExplainText,accumulatePointsText;
    private RelativeLayout scoreLayout;
    private TextView scoreExplainText,scoreText;
    private RelativeLayout classAverageLayout;
    private TextView classAverageExplainText,classAverageText;
    private LinearLayout questionCardLayout;
    private LinearLayout answerCardDemoLayout;
    private ImageView rightColorImage;
    private TextView rightColorExplainText;
    private ImageView wrongColorImage;
    private TextView wrongColorExplainText;
    private View studentRankingInclude;//排名区域
    private RelativeLayout emptyListLayout;
    private ImageView emptyImage;
    private TextView noStudentText;
    private LinearLayout rankListLayout;
    private TextView rankExplainText;
    private TextView currentRankText;
    private ListView rankingListView;
    private TextView wrongWordExplainText;
    private TagFlowLayout wrongWordFlowLayout;
    private View intervalRankingAboveView;

    //类方法
    private LoadingDialog loadingDialog;
    private MyApplication app;
    /**
     * Built in bindData only for types above 10 and kept in a field so the answer card object
     * outlives that call.
     */
    private AnswerCardBuilder answerCardView;//答题卡类

    //数据类
    private TaskContentBean taskContent;
    /**
     * classAverage and rankingList are written by the worker thread in loadData and read by
     * bindData on the main thread only after loadHandler receives its message.
     */
    private float classAverage;
    private ArrayList<StudentRankingBean> rankingList;
    /**
     * Set only for types above 10; for other types it stays null, and bindData does not read it.
     */
    private ArrayList<QuestionTransferBean> questions;


    /**
     * 创建并显示提示框
     */
    private void showLoadingDialog(){
        // Each call makes a new dialog and overwrites the field, so onStop can dismiss only the
        // latest one.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    /**
     * 跳转到辞典界面
     */
    private void openDictionary(String wordEnglish, String wordChinese){
        Intent intent = new Intent();
        intent.putExtra("word",wordEnglish);
        intent.putExtra("wordchinese",wordChinese);
        // The only caller passes an empty Chinese meaning, and is_test_taskcontent is always false
        // when opened from this screen.
        intent.putExtra("is_test_taskcontent",false);
        intent.setClass(TaskResultActivity.this,DictActivity.class);
        startActivity(intent);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        resultTitleLayout = findViewById(R.id.rl_task_result_title);
        backImage = findViewById(R.id.iv_back);
        taskNameText = findViewById(R.id.tv_task_content_name);
        bottomButtonLayout = findViewById(R.id.ll_task_result_bottom_button);
        wrongAnalyzeLayout = findViewById(R.id.rl_wrong_question_analyze);
        wrongAnalyzeImage = findViewById(R.id.iv_wrong_question_analyze);
        wrongAnalyzeText = findViewById(R.id.tv_wrong_question_analyze);
        allAnalyzeLayout = findViewById(R.id.rl_all_question_analyze);
        allAnalyzeImage = findViewById(R.id.iv_all_question_analyze);
        allAnalyzeText = findViewById(R.id.tv_all_question_analyze);
        rightNumExplainText = findViewById(R.id.tv_right_question_num_explain);
        rightNumText = findViewById(R.id.tv_right_question_num);
        allNumText = findViewById(R.id.tv_all_question_num);
        useTimeLayout = findViewById(R.id.rl_use_time);
        useTimeExplainText = findViewById(R.id.tv_use_time_explain);
        useTimeText = findViewById(R.id.tv_use_time);
        accumulatePointsLayout = findViewById(R.id.rl_get_accumulate_points);
        accumulatePointsExplainText = findViewById(R.id.tv_get_accumulate_points_explain);
        accumulatePointsText = findViewById(R.id.tv_get_accumulate_points);
        scoreLayout = findViewById(R.id.rl_score);
        scoreExplainText = findViewById(R.id.tv_score_explain);
        scoreText = findViewById(R.id.tv_score);
        classAverageLayout = findViewById(R.id.rl_class_average);
        classAverageExplainText = findViewById(R.id.tv_class_average_explain);
        classAverageText = findViewById(R.id.tv_class_average);
        questionCardLayout = findViewById(R.id.ll_question_card);
        answerCardDemoLayout = findViewById(R.id.ll_answer_card_demonstration);
        rightColorImage = findViewById(R.id.iv_right_color_demonstration);
        rightColorExplainText = findViewById(R.id.tv_right_color_demonstration_explain);
        wrongColorImage = findViewById(R.id.iv_wrong_color_demonstration);
        wrongColorExplainText = findViewById(R.id.tv_worng_color_demonstration_explain);
        studentRankingInclude = findViewById(R.id.include_student_ranking);
        emptyListLayout = findViewById(R.id.rl_student_list_empty);
        emptyImage = findViewById(R.id.iv_student_empty);
        noStudentText = findViewById(R.id.tv_no_student);
        rankListLayout = findViewById(R.id.ll_student_rank_list);
        rankExplainText = findViewById(R.id.tv_student_rank_explain);
        currentRankText = findViewById(R.id.tv_student_current_ranking);
        rankingListView = findViewById(R.id.lv_student_ranking);
        wrongWordExplainText = findViewById(R.id.tv_wrong_word_list_explain);
        wrongWordFlowLayout = findViewById(R.id.flowlayout_wrong_word);
        intervalRankingAboveView = findViewById(R.id.view_interval_ranking_above);
    }

    /**
     * 加载数据
     */
    private void loadData(){
        // The task manager must already hold a task content, because every later step uses it
        // directly.
        app = (MyApplication) getApplicationContext();

        //获取当前作业内容
        taskContent = app.getTaskManager().getTaskContent();

        // Only types above 10 get the analysis flag and the question list that the answer card is
        // built from.
        if(taskContent.getType() > 10){  //作业类型大于10时
            taskContent.setShowQuestionAnalyze(true);   //显示解析按钮

            questions = app.getTaskManager().getQuestionNavigator().getQuestions();   //获取题目列表
        }else{
            taskContent.getType();
        }

        // The server calls run off the main thread; the handler then fills the page with bindData.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The question-type map must be filled before bindData passes app.getQuestionTypeMap() to
                // AnswerCardBuilder.
                if(taskContent.getType() > 10 && (app.getQuestionTypeMap() == null || app.getQuestionTypeMap().size() < 1)){    //题型表为空时重新加载
                    app.setQuestionTypeMap(QuestionTypeBean.getQuestionTypeMap(ServerApi.getQuestionTypes()));
                }

                //非班级作业时不加载排名数据
                if(taskContent.isClassTaskContent()) {
                    //获取班级平均成绩
                    classAverage = ServerApi.getClassAverageMark(app.getUserData().getClassandgtadeid(),taskContent.getTaskContentId());

                    //获取班级此次作业所有人的成绩
                    rankingList = ServerApi.getRankingByTaskContentMark(
                            app.getUserData().getClassandgtadeid(),taskContent.getTaskContentId());

                    //将数据转换成排名后数据
                    if(rankingList != null && rankingList.size() > 0){
                        // The ranked form replaces the raw server list before bindData reads it.
                        rankingList = StudentRankingBean.generateStudentRanking(rankingList);
                    }
                }
                // The message value is not read: any message makes loadHandler call bindData. It
                // is sent even when a fetch returns nothing, so bindData has to cope with a null
                // rankingList.
                loadHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so handleMessage, and therefore bindData, runs on that thread, where views may be
     * changed.
     */
    private Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A page left before its data came is not filled, so no static handler keeps it.
            if (!isFinishing()) bindData();
        }
    };

    /**
     * 填充更新UI
     */
    private void bindData(){
        taskNameText.setText(taskContent.getContent()); //名称
        // The correct count is completed minus wrong, e.g. 20 completed and 3 wrong shows "17".
        rightNumText.setText(""+(taskContent.getCompleteNum()-taskContent.getWorngNum()));    //正确数
        allNumText.setText("共计"+taskContent.getTotal()+"小题（空）");   //总计
        // Times of 1000 or less fall back to "暂不统计". For example, 800 shows the fallback, while
        // 1500 shows getUseTimeStr.
        useTimeText.setText(taskContent.getUseTime() > 1000 ? taskContent.getUseTimeStr() : "暂不统计");    //用时
        accumulatePointsText.setText(""+taskContent.getGetAccumulatePoints());  //获得积分
        scoreText.setText(""+taskContent.getStudentMark()); //个人成绩
        // classAverage is fetched only for class tasks, so the fallback text covers every other
        // task.
        classAverageText.setText(taskContent.isClassTaskContent() ? (classAverage + "") : "暂不统计"); //平均成绩

        // Types above 10 show the answer card and hide the wrong-word tags. The worker thread
        // loaded the question-type map earlier if it was empty.
        if(taskContent.getType() > 10){
            wrongWordExplainText.setVisibility(View.GONE);
            wrongWordFlowLayout.setVisibility(View.GONE);
            questionCardLayout.setVisibility(View.VISIBLE);

            //初始化答题卡
            answerCardView = new AnswerCardBuilder(TaskResultActivity.this, true, questionCardLayout, questions, app.getQuestionTypeMap(), new AnswerCardBuilder.OnAnswerCardClickListener() {
                @Override
                public void onItemSelected(int requestCode, int position) {
                    // A tapped card cell is forwarded to the task manager's chooseQuestion with
                    // the card's request code and position.
                    app.getTaskManager().chooseQuestion(TaskResultActivity.this,requestCode,position);
                }
            });
        }else{
            questionCardLayout.setVisibility(View.GONE);
            // A wrong-word string of length 0 or 1 counts as having no wrong words and hides the
            // section.
            if(taskContent.getWorng().length() <= 1){
                wrongWordExplainText.setVisibility(View.GONE);
                wrongWordFlowLayout.setVisibility(View.GONE);
            }else{
                wrongWordExplainText.setVisibility(View.VISIBLE);
                wrongWordFlowLayout.setVisibility(View.VISIBLE);

                //获取错词列表
                final String[] words = StringUtils.splitByComma(taskContent.getWorng());
                WrongWordAdapter adapter = new WrongWordAdapter(words);
                wrongWordFlowLayout.setAdapter(adapter);
                wrongWordFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        // The tag position indexes words directly because the adapter was built
                        // from this array in the same order. onChanged then rebuilds the tag views
                        // from the adapter.
                        openDictionary(words[position],"");
                        wrongWordFlowLayout.onChanged();
                        return false;
                    }
                });
            }
        }

        //排名数据填充
        if(taskContent.isClassTaskContent()){   //当为班级作业时
            // Only class tasks show the ranking block and its divider. For other tasks both are
            // hidden, and rankingList was never fetched.
            intervalRankingAboveView.setVisibility(View.VISIBLE);
            studentRankingInclude.setVisibility(View.VISIBLE);

            if(rankingList == null || rankingList.size() < 1){  //当未获取到列表数据时
                rankListLayout.setVisibility(View.GONE);
                emptyListLayout.setVisibility(View.VISIBLE);
            }else{  //当获取到列表数据时
                rankListLayout.setVisibility(View.VISIBLE);
                emptyListLayout.setVisibility(View.GONE);
                // The scope is fixed at -2001 here rather than chosen from the class id.
                RankingAdapter adapter = new RankingAdapter(TaskResultActivity.this,R.layout.item_student_ranking,-2001,
                        rankingList,app.getUserData().getStudentname());
                rankingListView.setAdapter(adapter);

                // The rank is looked up by the student's name. A negative result hides the label,
                // and any other value is written into it, e.g. 5 gives "当前排名：5".
                int position = StudentRankingBean.getStudentPosition(app.getUserData().getStudentname(),rankingList);
                if(position < 0){   //获取不到排名时
                    currentRankText.setVisibility(View.GONE);
                }else{
                    currentRankText.setText("当前排名："+position);
                }
            }

        }else{  //非班级作业时
            intervalRankingAboveView.setVisibility(View.GONE);
            studentRankingInclude.setVisibility(View.GONE);
        }

        //底部按钮设置
        wrongAnalyzeText.setText("返回");
        // Types below 10 offer another attempt and all others the analysis, so a type of exactly
        // 10 gets "作业解析". againDoWordTaskOrShowAnalysis splits on the same test, so the label
        // matches the action.
        allAnalyzeText.setText(taskContent.getType() < 10 ? "再做一遍" : "作业解析");   //再做一遍或者作业解析

        taskNameText.requestFocus();    //吸附焦点

        //初始化消息接收器
        messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only the server-failure and missing-storage codes toast; here the storage
                // message names the analysis screen.
                switch (msg.what){
                    case -10002://服务器连接失败
                        Toast.makeText(TaskResultActivity.this,"网络好像不大通畅呀。",Toast.LENGTH_LONG).show();
                        break;
                    case 12001://当没有存储权限时
                        Toast.makeText(TaskResultActivity.this,"未获取到存储权限，无法进入解析界面。",Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };


    }

    /**
     * 绑定点击事件，进行解析或者重新做一遍的点击方法
     */
    public void againDoWordTaskOrShowAnalysis(View view){
        // The dialog is shown first and stays up while the task manager opens the next screen;
        // onStop dismisses it once this screen is left.
        showLoadingDialog();
        if(taskContent.getType() < 10){ //作业类型小于10时，重新开始作业
            // A false result means the task did not start, so the dialog is closed at once and the
            // user stays on this page.
            if(!app.getTaskManager().startTaskIfEnergyEnough(this)){
                loadingDialog.dismiss();
                return;
            }

        }else{  //否则跳转入作业解析界面
            // Types of 10 and above go to restartTask, which the bottom label presents as the
            // analysis.
            app.getTaskManager().restartTask(this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; it is then not set up.
        if (isFinishing()) return;
        setContentView(R.layout.activity_task_result);

        // Tags crash reports raised on this screen with a fixed scene id.
        com.tencent.bugly.crashreport.CrashReport.setUserSceneTag(this, 90413);

        initViews();

        // loadData only starts the worker thread, so the message to MainActivity below is sent
        // before this page's data arrives.
        loadData();

        //向主界面发送消息103
        MainActivity.taskHandler.sendEmptyMessage(103);
    }

    @Override
    protected void onStop() {
        // Dismissed on stop so a dialog shown by the retry button does not outlive the screen it
        // was shown over.
        if(loadingDialog != null)    loadingDialog.dismiss();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static handler would otherwise keep this finished screen; without it the task
        // manager shows its own toast.
        messageHandler = null;
    }

    /**
     * 绑定点击事件，返回主页
     */
    public void returnMain(View view){
        // The task manager opens the target screen for code 20007. Finishing afterwards removes
        // this result page from the back stack.
        app.getTaskManager().startActivityByCode(this,20007);
        finish();
    }

    /**
     * Public and static so outside code can reach the live page. It is set only once bindData has
     * run and cleared in onDestroy, so it can be null at any other time.
     */
    public static Handler messageHandler;

    /**
     * 适配器，绑定错题集TextView
     */
    private class WrongWordAdapter extends TagAdapter<String>{

        public WrongWordAdapter(String[] datas) {
            // Arrays.asList wraps the array as a fixed-size list in the same order, so tag
            // positions match indexes into the words array.
            super(Arrays.asList(datas));
        }

        @Override
        public View getView(FlowLayout parent, int position, String t) {
            // Each tag is inflated from a one-TextView layout with the parent passed but not
            // attached, which leaves the flow layout to add it.
            TextView textView = (TextView) getLayoutInflater()
                    .inflate(R.layout.only_one_textview, parent, false);
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setText(t);
            return textView;
        }
    }
}
