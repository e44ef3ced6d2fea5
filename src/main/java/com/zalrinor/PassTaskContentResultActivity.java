/*
 * Shows the outcome of a finished task content: star image, praise and points gained, correct
 * count, time used, then either a tappable wrong-word list (type 10 or below) or an answer card
 * (type above 10), plus a points ranking when stars were earned. onCreate shows a loader and runs
 * loadTaskData on a worker thread, which reads the task manager and calls the server. showResult
 * then runs back on the main thread to fill the views, after which the loader closes and
 * MainActivity.taskHandler is notified. Hint texts for the two help icons load on a separate
 * thread and are shown only once hintsLoaded is set. Public click methods redo or analyse the
 * task, or return to the challenge screen.
 */
package com.zalrinor;

import DataStructure.HintDialogDataMessageBean;
import DataStructure.QuestionTransferBean;
import DataStructure.QuestionTypeBean;
import DataStructure.StudentRankingBean;
import DataStructure.TaskContentBean;

import app.network.ServerApi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.RankingAdapter;

import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import telrafen.AnswerCardBuilder;
import telrafen.ConfirmDialog;
import telrafen.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

import tool.LoadingDialog;
import tool.StringUtils;

public class PassTaskContentResultActivity extends BaseActivity {
    /**
     * 页面的导航栏
     */
    private RelativeLayout titleLayout;
    /**
     * 返回按钮
     */
    private ImageView backImage;
    /**
     * 任务名称
     */
    private TextView contentNameText;
    /**
     * 底部的两个按钮布局
     */
    private LinearLayout bottomButtonLayout;
    /**
     * 完成闯关按钮
     */
    private RelativeLayout passOverLayout;
    /**
     * 完成闯关按钮图片
     */
    private ImageView passOverImage;
    /**
     * 完成闯关按钮文字
     */
    private TextView passOverText;
    /**
     * 再做一遍或是题目解析按钮
     */
    private RelativeLayout analyzeOrAgainLayout;
    /**
     * 再做一遍或是题目解析按钮图片
     */
    private ImageView analyzeOrAgainImage;
    /**
     * 再做一遍或是题目解析按钮文字
     */
    private TextView analyzeOrAgainText;
    /**
     * ScrollView，容纳本页面的所有数据
     */
    private ScrollView resultScrollView;
    /**
     * ScrollView内的布局
     */
    private LinearLayout resultContainer;
    /**
     * 闯关结果评级图片，根据获取的星级生成为对应图片
     */
    private ImageView passResultImage;
    /**
     * 获得的点赞数和积分的布局，有星级时才显示
     */
    private LinearLayout praiseLayout;
    /**
     * 显示获得的点赞数
     */
    private TextView praiseNumText;
    /**
     * 点赞数的帮助图标，点击会打开一个窗口显示点赞说明信息
     */
    private ImageView praiseHintImage;
    /**
     * 显示获得的积分
     */
    private TextView pointsNumText;
    /**
     * 积分的帮助图标，点击会打开一个窗口显示积分说明信息
     */
    private ImageView pointsHintImage;
    /**
     * 显示正确数
     */
    private LinearLayout rightLayout;
    /**
     * 正确数
     */
    private TextView rightNumText;
    /**
     * 使用时间布局
     */
    private LinearLayout useTimeLayout;
    /**
     * 使用时间
     */
    private TextView useTimeText;
    /**
     * 答题卡上面的分割线
     */
    private View answerCardDivider;
    /**
     * 错词列表说明文字
     */
    private TextView wrongWordExplainText;
    /**
     * 错词列表中间的分割线
     */
    private View wrongWordMidDivider;
    /**
     * 显示错词的布局，没有错词时隐藏
     */
    private TagFlowLayout wrongWordFlowLayout;
    /**
     * 排名分割线
     */
    private View rankingDivider;
    /**
     * 排名载入部分
     */
    private View rankingInclude;
    /**
     * 排名为空布局
     */
    private RelativeLayout rankEmptyLayout;
    /**
     * 排名为空图片
     */
    private ImageView rankEmptyImage;
    /**
     * 排名为空文字
     */
    private TextView rankEmptyText;
    /**
     * 排名列表布局
     */
    private LinearLayout rankListLayout;
    /**
     * 学生排名说明文字
     */
    private TextView rankExplainText;
    /**
     *学生当前排名的说明文字
     */
    private TextView currentRankText;
    /**
     * 闯关排名列表
     */
    private MyListView rankListView;
    /**
     * 答题卡布局
     */
    private LinearLayout questionCardLayout;

    /**
     * Application object; its task manager supplies the finished task and the question navigator,
     * and the question type map is cached on it.
     */
    private MyApplication app;
    /**
     * The finished task taken from the task manager in loadTaskData; its type decides between the
     * word-task and question-task layouts throughout this class.
     */
    private TaskContentBean taskContent;
    /**
     * Set only for tasks whose type is above 10, and read only in that branch of showResult.
     */
    private ArrayList<QuestionTransferBean> questionList;
    private int studentRank;
    /**
     * Ranking rows for the list view, built in loadTaskData on the worker thread and read in
     * showResult on the main thread.
     */
    private ArrayList<StudentRankingBean> rankingList;
    /**
     * Built only for question tasks; it draws the answer card into questionCardLayout and reports
     * taps through the callback given in showResult.
     */
    private AnswerCardBuilder answerCardBuilder;
    private LoadingDialog loader;
    /**
     * Help dialog texts written by the hint thread; a null bean is reported by the icon listener
     * as a load error.
     */
    private HintDialogDataMessageBean praiseHintBean;
    private HintDialogDataMessageBean pointsHintBean;
    /**
     * Set by the hint thread after both requests return; the icon listener shows no dialog before
     * that.
     */
    private boolean hintsLoaded = false;

    /**
     * Static so other classes can post status codes to this screen; it is reassigned each time
     * showResult runs, and only codes -10002 and 12001 produce a long toast.
     */
    public static Handler resultHandler;

    /**
     * 绑定控件
     */
    private void bindViews(){
        // The ids are looked up in activity_pass_task_content_result, so this must follow
        // setContentView.
        titleLayout = (RelativeLayout) findViewById(R.id.rl_pass_task_result_title);
        backImage = (ImageView) findViewById(R.id.iv_back);
        contentNameText = (TextView) findViewById(R.id.tv_pass_task_content_name);
        bottomButtonLayout = (LinearLayout) findViewById(R.id.ll_pass_task_result_bottom_button);
        passOverLayout = (RelativeLayout) findViewById(R.id.rl_pass_over);
        passOverImage = (ImageView) findViewById(R.id.iv_pass_over);
        passOverText = (TextView) findViewById(R.id.tv_pass_over);
        analyzeOrAgainLayout = (RelativeLayout) findViewById(R.id.rl_question_analyze_or_again);
        analyzeOrAgainImage = (ImageView) findViewById(R.id.iv_question_analyze_or_again);
        analyzeOrAgainText = (TextView) findViewById(R.id.tv_question_analyze_or_again);
        resultScrollView = (ScrollView) findViewById(R.id.scroll_view_show_result);
        resultContainer = (LinearLayout) findViewById(R.id.ll_show_result);
        passResultImage = (ImageView) findViewById(R.id.iv_through_pass_result);
        praiseLayout = (LinearLayout) findViewById(R.id.ll_pass_result_get);
        praiseNumText = (TextView) findViewById(R.id.tv_get_praise_num);
        praiseHintImage = (ImageView) findViewById(R.id.iv_get_praise_hint);
        pointsNumText = (TextView) findViewById(R.id.tv_get_accumulate_points_num);
        pointsHintImage = (ImageView) findViewById(R.id.iv_get_accumulate_hint);
        rightLayout = (LinearLayout) findViewById(R.id.ll_pass_result_right);
        rightNumText = (TextView) findViewById(R.id.tv_pass_result_right_num);
        useTimeLayout = (LinearLayout) findViewById(R.id.ll_pass_result_use_time);
        useTimeText = (TextView) findViewById(R.id.tv_pass_result_use_time);
        answerCardDivider = findViewById(R.id.view_interval_answer_card_above);
        wrongWordExplainText = (TextView) findViewById(R.id.tv_wrong_word_list_explain);
        wrongWordMidDivider = findViewById(R.id.view_interval_wrong_word_mid);
        wrongWordFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_wrong_word);
        rankingDivider = findViewById(R.id.view_interval_ranking_above);
        rankingInclude = findViewById(R.id.include_student_pass_ranking);
        rankEmptyLayout = (RelativeLayout) findViewById(R.id.rl_student_pass_result_empty);
        rankEmptyImage = (ImageView) findViewById(R.id.iv_student_pass_result_empty);
        rankEmptyText = (TextView) findViewById(R.id.tv_student_pass_result_empty);
        rankListLayout = (LinearLayout) findViewById(R.id.ll_student_pass_rank_list);
        rankExplainText = (TextView) findViewById(R.id.tv_student_rank_explain);
        currentRankText = (TextView) findViewById(R.id.tv_student_current_ranking);
        rankListView = (MyListView) findViewById(R.id.lv_student_ranking);
        questionCardLayout = (LinearLayout) findViewById(R.id.ll_question_card);
    }

    /**
     * 从缓存中获取数据，并从服务器中获取需要的数据
     */
    private void loadTaskData(){
        // Runs on the worker thread started in onCreate, so it must not touch views; everything it
        // fills is read later by showResult on the main thread.
        app = (MyApplication)getApplicationContext();
        taskContent = app.getTaskManager().getTaskContent();
        // Question tasks get analysis enabled, take their question list from the navigator, and
        // fetch the question type map from the server only when the cached map is missing or
        // empty, so later screens reuse it.
        if (taskContent.getType()>10){
            taskContent.setShowQuestionAnalyze(true);
            questionList = app.getTaskManager().getQuestionNavigator().getQuestions();
            if (app.getQuestionTypeMap() == null || app.getQuestionTypeMap().size()<1){
                app.setQuestionTypeMap(QuestionTypeBean.getQuestionTypeMap(ServerApi.getQuestionTypes()));
            }
        }
        boolean rankingEmpty;
        studentRank = ServerApi.getPassRankingByAccumulate(taskContent.getGetAccumulatePoints(),taskContent.getTaskContentId());
        // Both ranking requests use the points earned in this attempt and the task content id.
        rankingList = ServerApi.getRankingByGetAccumulatePoints(taskContent.getGetAccumulatePoints(),taskContent.getTaskContentId());
        // A null answer is treated the same as an empty one: rankingEmpty tells the later handler
        // that the list holds only the placeholder row built below.
        if (rankingList != null && rankingList.size()>0){
            rankingList = StudentRankingBean.generateStudentRanking(rankingList);
            rankingEmpty = false;
        }else{
            rankingEmpty = true;
            //这里是假装自己的排名数据已经获取到了，所以在接下来的处理中就直接让这里的名次显示为0
            rankingList = new ArrayList<>();
            StudentRankingBean bean = new StudentRankingBean();
            bean.setRanking(0);
            bean.setClassAndGradeName(app.getUserData().getClassandgtade());
            bean.setSchoolName(app.getUserData().getSchool());
            bean.setStudentId(app.getUserData().getStudentid());
            bean.setStudentMark(taskContent.getGetAccumulatePoints());
            bean.setStudentName(app.getUserData().getStudentname());
            rankingList.add(bean);
        }
        // The handler receives twice the task total, for example 20 for a 10-item task, along with
        // the empty flag and this attempt's points; whichever branch ran, the list is then
        // renumbered by generateStudentRanking.
        rankingList = StudentRankingBean.studentPassRankingHandler(rankingList,taskContent.getTotal()*2,rankingEmpty,taskContent.getGetAccumulatePoints());
        rankingList = StudentRankingBean.generateStudentRanking(rankingList);
        // Starts the hint download on its own thread, so showing the result does not wait for it.
        loadHints();
    }

    /**
     * 根据获取到的数据显示结果
     */
    private void showResult(){
        contentNameText.setText(taskContent.getContent());
        // Praise and points gained are shown only when at least one star was earned; with zero
        // stars the whole block is hidden.
        if (taskContent.getStarNum()>0){
            praiseLayout.setVisibility(View.VISIBLE);
            praiseNumText.setText("+"+taskContent.getGetPraise());
            pointsNumText.setText("+"+taskContent.getGetAccumulatePoints());
        }else{
            praiseLayout.setVisibility(View.GONE);
        }
        // Star counts 1 to 3 pick their own image; 0 and any other value fall to the no-star
        // image.
        switch (taskContent.getStarNum()){
            case 1:
                passResultImage.setImageDrawable(getResources().getDrawable(R.drawable.through_pass_result_one_star));
                break;
            case 2:
                passResultImage.setImageDrawable(getResources().getDrawable(R.drawable.through_pass_result_two_star));
                break;
            case 3:
                passResultImage.setImageDrawable(getResources().getDrawable(R.drawable.through_pass_result_three_star));
                break;
            default:
                passResultImage.setImageDrawable(getResources().getDrawable(R.drawable.through_pass_result_no_star));
                break;
        }
        // Correct answers are completed minus wrong over total: 10 completed with 3 wrong out of
        // 12 shows "7/12".
        rightNumText.setText((taskContent.getCompleteNum()-taskContent.getWorngNum()) +"/"+taskContent.getTotal());
        useTimeText.setText(taskContent.getUseTimeStr());
        // Question tasks replace the wrong-word section with the answer card; tapping an item
        // passes its indices to chooseQuestion on the task manager.
        if (taskContent.getType()>10){
            wrongWordExplainText.setVisibility(View.GONE);
            wrongWordMidDivider.setVisibility(View.GONE);
            wrongWordFlowLayout.setVisibility(View.GONE);
            questionCardLayout.setVisibility(View.VISIBLE);
            answerCardBuilder = new AnswerCardBuilder(this, true, questionCardLayout, questionList, app.getQuestionTypeMap(), new AnswerCardBuilder.OnAnswerCardClickListener() {
                @Override
                public void onItemSelected(int currentIndex, int position) {
                    app.getTaskManager().chooseQuestion(PassTaskContentResultActivity.this, currentIndex, position);
                }
            });
        }else{
            questionCardLayout.setVisibility(View.GONE);
            // A null wrong-word string or one shorter than two characters hides the whole section;
            // otherwise it is split on commas and each word becomes a tag.
            if (taskContent.getWorng()==null || taskContent.getWorng().length()<2){
                wrongWordExplainText.setVisibility(View.GONE);
                wrongWordMidDivider.setVisibility(View.GONE);
                wrongWordFlowLayout.setVisibility(View.GONE);
            }else{
                wrongWordExplainText.setVisibility(View.VISIBLE);
                wrongWordMidDivider.setVisibility(View.VISIBLE);
                wrongWordFlowLayout.setVisibility(View.VISIBLE);
                final String[] wrongWords = StringUtils.splitByComma(taskContent.getWorng());
                WrongWordTagAdapter adapter = new WrongWordTagAdapter(wrongWords);
                wrongWordFlowLayout.setAdapter(adapter);
                wrongWordFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        // Tapping a tag opens the dictionary for that word with an empty Chinese
                        // meaning, then onChanged redraws the tags.
                        openDictionary(wrongWords[position],"");
                        wrongWordFlowLayout.onChanged();
                        return false;
                    }
                });
            }
        }
        // The ranking block appears only with stars, the same condition as the praise block above.
        if (taskContent.getStarNum()>0){
            rankingDivider.setVisibility(View.VISIBLE);
            rankingInclude.setVisibility(View.VISIBLE);
            if (rankingList == null || rankingList.size()<1){
                rankListLayout.setVisibility(View.GONE);
                rankEmptyLayout.setVisibility(View.VISIBLE);
            }else{
                rankListLayout.setVisibility(View.VISIBLE);
                rankEmptyLayout.setVisibility(View.GONE);
                RankingAdapter adapter = new RankingAdapter(this,R.layout.item_student_ranking,-2001,rankingList,app.getUserData().getStudentname());
                rankListView.setAdapter(adapter);
                // The student's own position is looked up by name in the list; a negative result
                // hides the current-rank text.
                int currentStudentRank = StudentRankingBean.getStudentPosition(app.getUserData().getStudentname(),rankingList);
                if (currentStudentRank<0){
                    currentRankText.setVisibility(View.GONE);
                }else{
                    currentRankText.setText("当前排名："+currentStudentRank);
                }
            }
        }else{
            rankingDivider.setVisibility(View.GONE);
            rankingInclude.setVisibility(View.GONE);
        }
        passOverText.setText("完成闯关");
        // The label matches the branch in againDoWordTaskOrShowAnalysis: below 10 it redoes the
        // word task, otherwise it opens the analysis, so type 10 exactly gets the analysis label.
        if (taskContent.getType()<10){
            analyzeOrAgainText.setText("再做一遍");
        }else{
            analyzeOrAgainText.setText("作业解析");
        }
        // Created here, on the main thread, because showResult is posted there; messages sent from
        // any thread are therefore handled on the main looper.
        resultHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                String message = "";
                boolean showMessage = true;
                switch (msg.what){
                    case -10002:
                        message = "网络好像不大通畅呀。";
                        break;
                    case 12001:
                        message = "未获取到存储权限，无法进入解析界面。";
                        break;
                    default:
                        showMessage = false;
                        break;
                }
                if (showMessage){
                    Toast.makeText(PassTaskContentResultActivity.this,message,Toast.LENGTH_LONG).show();
                }
            }
        };

        // The hint icons get their listener last; until the hint thread finishes, a tap only shows
        // a wait message.
        HintIconClickListener clickListener = new HintIconClickListener();
        pointsHintImage.setOnClickListener(clickListener);
        praiseHintImage.setOnClickListener(clickListener);
    }

    /**
     * 打开等待页
     */
    private void initLoader(){
        // Each call replaces the loader field; the loader from onCreate is closed in the post
        // after showResult, and the bottom-button loader by that method itself.
        loader = new LoadingDialog(this);
        loader.show();
    }

    /**
     * 打开词典页面查看单词
     */
    private void openDictionary(String word, String wordChinese){
        // The extras pass the word, its Chinese meaning and a false is_test_taskcontent flag to
        // DictActivity.
        Intent intent = new Intent();
        intent.putExtra("word", word);
        intent.putExtra("wordchinese", wordChinese);
        intent.putExtra("is_test_taskcontent", false);
        intent.setClass(this, DictActivity.class);
        startActivity(intent);
    }

    /**
     * 加载帮助图标点击之后显示的对话框信息
     */
    private void loadHints(){
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Hint id 4 is fetched for praise and 3 for points; hintsLoaded is set
                        // after both calls return, whether or not they yielded data.
                        praiseHintBean = ServerApi.getHintMessage(4);
                        pointsHintBean = ServerApi.getHintMessage(3);
                        hintsLoaded = true;
                    }
                }
        ).start();
    }

    /**
     * 点击了底部按钮，根据任务类型重做任务或进入解析界面
     */
    public void againDoWordTaskOrShowAnalysis(View view){
        // The loader closes once the word task has restarted or been refused, or the analysis opened.
        initLoader();
        // Types below 10 start the word task again only if the task manager finds enough energy;
        // all other types go through restartTask.
        if (taskContent.getType()<10){
            app.getTaskManager().startTaskIfEnergyEnough(PassTaskContentResultActivity.this);
        }else{
            app.getTaskManager().restartTask(this);
        }
        loader.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; it is then not set up.
        if (isFinishing()) return;
        setContentView(R.layout.activity_pass_task_content_result);
        // Tags crash reports from this screen with a scene id for the crash reporting library.
        CrashReport.setUserSceneTag(this, 90413);
        bindViews();
        // The data is fetched off the main thread behind the loader, and shown back on it.
        initLoader();
        // Created on the main thread, so the posted block runs there and may touch views.
        final Handler uiHandler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadTaskData();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult();
                        loader.dismiss();
                        // Sends 103 to the static task handler of MainActivity once the results
                        // are on screen; that handler must already be set.
                        MainActivity.taskHandler.sendEmptyMessage(103);
                    }
                });
            }
        }).start();
    }

    /**
     * 返回上级闯关界面
     */
    public void returnChallengePass(View view){
        // Asks the task manager to open the screen for code 20019, then finishes this one so it
        // does not stay on the back stack.
        app.getTaskManager().startActivityByCode(this, 20019);
        finish();
    }

    /**
     * Feeds the comma-split wrong words to the TagFlowLayout; positions match the wrongWords array
     * used by the tap listener.
     */
    private class WrongWordTagAdapter extends TagAdapter<String> {

        public WrongWordTagAdapter(String[] wrongs){
            super(Arrays.asList(wrongs));
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            // Each tag inflates its own single-TextView layout without attaching it, and the flow
            // layout adds the returned view itself.
            TextView tv = (TextView) getLayoutInflater()
                    .inflate(R.layout.only_one_textview, parent, false);
            tv.setTextColor(getResources().getColor(R.color.black));
            tv.setText(s);
            return tv;
        }
    }

    /**
     * One listener serves both help icons: it tells them apart by id and shows the matching hint
     * in a confirm dialog, or else shows a load-error or wait message.
     */
    private class HintIconClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The flag is checked first, so the beans are read only after the hint thread has
            // finished writing them.
            if (hintsLoaded){
                HintDialogDataMessageBean message = null;
                switch (v.getId()){
                    case R.id.iv_get_accumulate_hint:
                        message = pointsHintBean;
                        break;
                    case R.id.iv_get_praise_hint:
                        message = praiseHintBean;
                        break;
                    default:
                        break;
                }
                if (message != null){
                    // The cancel button is hidden, so the only button closes the dialog.
                    new ConfirmDialog(PassTaskContentResultActivity.this, R.style.dialog, message.getHintDialogMessage(), new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean confirmed) {
                            dialog.dismiss();
                        }
                    }).setTitle(message.getHintDialogTitle()).hideCancelButton().show();
                }else{
                    Toast.makeText(PassTaskContentResultActivity.this,"加载错误，请稍后再试。",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(PassTaskContentResultActivity.this,"尚未加载完毕，请稍后再试。",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
