/*
 * Shows one page of a task as a list of single-choice small questions, with an optional audio
 * player header and subject header, driven by the QuestionNavigator that the application's task
 * manager holds. Each page load reads the navigator's current question, fills `questions`, then
 * sets up the top timer bar, headers, list adapter and audio player. Moving to another question
 * goes through jumpTo, which asks the navigator for the switch and then reloads these same views
 * in place; reaching the result page finishes the activity. Options picked in the list are written
 * back into the current QuestionTransferBean together with a right or wrong flag. Submission calls
 * taskController.submit on a worker thread and reports back through submitHandler, whose message
 * codes choose between retry dialogs and a success path that refreshes application counters.
 */
package com.zalrinor;

import DataStructure.QuestionSingleSelectionBean;
import DataStructure.QuestionTransferBean;

import adapter.SingleSelectAdapter;
import app.network.SoundPlayerCallback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import telrafen.AnswerContentView;
import telrafen.MySoundPlayerView;
import telrafen.QuestionNavigationBottomBarView;
import telrafen.TaskMessageAndTimeTopBarView;

import practice.QuestionNavigator;

import java.util.ArrayList;
import java.util.List;

import tool.QuestionUtils;
import tool.StringUtils;
import tool.ViewUtils;

public class SelectQuestionActivity extends BaseActivity {

    /**
     * Reassigned from the application's task manager on every loadData, so each page reads the
     * same shared navigator for indexes, timing and submission.
     */
    private QuestionNavigator taskController;

    private List<QuestionSingleSelectionBean> questions;//一到多道小题，单环境时从transferActivityBean中copy，多环境时直接就是

    private QuestionTransferBean transferBean;
    private RelativeLayout loadingLayout;

    private TaskMessageAndTimeTopBarView timeBar;
    private ListView listView;

    private TextView orderText;

    //未作答题目数量提醒
    private QuestionNavigationBottomBarView navigationBar;
    private AnswerContentView subjectView;
    private View subjectHeaderView;

    private TextView questionOrderText;//题目顺序编码
    private AVLoadingIndicatorView loadingIndicator;//加载进度动画

    private MyApplication app;
    private MySoundPlayerView soundPlayer;

    /**
     * Set on every failed upload, first or retried.
     */
    private boolean submitFailed = false;
    private boolean reviewMode = false;

    /**
     * Set only by the countdown listener when the time limit expires; it is passed to every submit
     * and retry call.
     */
    private boolean timeUp = false;

    /**
     * The ListView is reused across questions, so this tracks whether soundPlayer is currently a
     * header, which stops it from being added twice or removed when absent.
     */
    private boolean soundHeaderAdded;
    private int questionCount;

    /**
     * A single slot shared by the submit, initialisation and download dialogs; showTaskDialog
     * dismisses whatever it holds before making a new one, and the audio player is handed the
     * download dialog.
     */
    public ProgressDialog progressDialog; //成绩上传等待

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Dispatches on resultCode, not requestCode: 601 resumes the timer that openAnswerCard
        // stopped, 602 jumps to the card's chosen question, and 603 submits.
        switch (resultCode){
            case 601:
                timeBar.start();
                break;
            case 602:
                //答题卡页面选择跳转
                int bigQuestionIndex = data.getIntExtra("bigQuestionOrder", taskController.getCurrentIndex());
                int smallQuestionIndex= data.getIntExtra("smallQuestionOrder", 0);
                // Audio is released and elapsed time saved while transferBean is still the
                // question being left, before selectQuestion moves the navigator.
                stopPlayer();
                taskController.setElapsedTime(timeBar.getCurrentMillisecond());
                QuestionTransferBean target = taskController.selectQuestion(bigQuestionIndex, smallQuestionIndex);
                // A null result means no question matched the two indexes, so the page stays as it
                // is.
                if(target != null) {
                    jumpTo(602);
                }else{
                    Toast.makeText(this, "未找到相关题目",Toast.LENGTH_SHORT).show();
                }
                break;
            case 603:
                //答题卡提交成绩
                submitAnswers();
                break;
            default:
                break;
        }
    }

    // 602 答题卡选择跳转，611 下一题，612 上一题，613 跳转到结果页
    private void jumpTo(int type){

        // The overlay is hidden again by loadQuestionPage; the result path and a refused switch
        // finish the activity instead.
        loadingLayout.setVisibility(View.VISIBLE);
        stopPlayer();
        taskController.setElapsedTime(timeBar.getCurrentMillisecond());
        boolean state = false;
        switch (type){
            case 602:
                // All three move types ask canSwitchTo with 20001 and the current bean's control
                // type; a false answer finishes this activity instead of reloading it.
                state = taskController.canSwitchTo(20001, transferBean.getControlQuestionType());
                break;
            case 611:
            case 612:
                state = taskController.canSwitchTo(20001, transferBean.getControlQuestionType());
                break;
            // state stays false here, so after the result page is opened this activity finishes.
            case 613:
                taskController.navigateToResult(SelectQuestionActivity.this);
                break;
            // An unknown type sets state to true, so the current page simply reloads.
            default :Toast.makeText(this, "跳转参数错误", Toast.LENGTH_SHORT).show();state = true;break;
        }

        if(state) {

        loadQuestionPage();
        }else {
            this.finish();
        }
    }

    /**
     * loadData must run first because every later step reads transferBean, questions and
     * reviewMode, and setupSoundHeader must come before setupSoundPlayer because it creates
     * soundPlayer. The headers are therefore in place before the new adapter is set.
     */
    private void loadQuestionPage(){
        loadingLayout.setVisibility(View.VISIBLE);
        loadData();
        setupTopBar();
        setupSoundHeader();
        setupSubjectHeader();
        setupAdapter();
        setupSoundPlayer();
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * A control type of 1 means the bean itself is the single question, so it is copied into a
     * one-element list; otherwise the bean's contained small questions are used.
     */
    private void loadData(){
        taskController = app.getTaskManager().getQuestionNavigator();
        transferBean = taskController.getCurrentQuestion();
        reviewMode = taskController.needsAnalysis();

        if (transferBean.getControlQuestionType() == 1){
            questions = new ArrayList<>();
            //complex copy
            QuestionSingleSelectionBean bean = QuestionUtils.copyToSingle(transferBean);
            questions.add(bean);
            questionCount = 1;

        } else {
            questions = transferBean.getContainQuestion();
            questionCount = questions.size();
        }

        // Stopped on each load, the timer is restarted by setupSoundHeader for non-audio questions
        // or by the player callback once playback starts.
        timeBar.stopTimer();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first; BaseActivity may finish the activity here.
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; it is then not set up.
        if (isFinishing()) return;

        // Must come before setContentView or the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_select_question);
        com.tencent.bugly.crashreport.CrashReport.setUserSceneTag(this, 90411);
        // Set before loadQuestionPage, whose loadData reads the task manager from it.
        app = (MyApplication) getApplicationContext();

        // Views must be bound before loadQuestionPage, since every setup step writes to them.
        bindViews();
        loadQuestionPage();
    }

    private void bindViews() {

        timeBar = (TaskMessageAndTimeTopBarView) findViewById(R.id.time_bar_view);

        orderText = (TextView) findViewById(R.id.tv_order);
        questionOrderText = (TextView) findViewById(R.id.tv_question_order);
        listView = (ListView) findViewById(R.id.ListView_small_questions);
        navigationBar = (QuestionNavigationBottomBarView) findViewById(R.id.navigation_bottom_bar);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.AVLoadingIndicatorView_loading);
    }


    private void setupTopBar(){

        // Outside review mode, a time-limited task counts down from its remaining time and submits
        // on expiry, and any other task counts up from its past time. Review mode tears the timer
        // down.
        if(!reviewMode){
            if(taskController.getTaskContent().isLimitTime()){

                timeBar.showCountDown(taskController.getTaskContent().getSurplusTime(), new TaskMessageAndTimeTopBarView.TimeUpListener(){

                    @Override
                    public void onTimeUp() {

                        timeUp = true;
                        submitAnswers();
                    }
                });
            }else{
                timeBar.setTimer(taskController.getTaskContent().getPastTime());
            }
        }else{
            timeBar.destroy();
        }

        timeBar.setTaskName(app.getTaskManager().getTaskContent().getContent());
        // Total first, then the 1-based position: index 0 of 10 questions shows 1 of 10.
        timeBar.setQuestionProgress(taskController.getQuestionCount(), taskController.getCurrentIndex() + 1);

        ViewUtils.setTextSafely(questionOrderText, transferBean.getQuestionOrder());


        //到上一题到下一题设定
        //进入答题卡以及弹出提交作业对话框设定
        //为进入答题卡和展示未作答题目数量接口
        navigationBar.setupState(reviewMode, taskController.isFirstQuestion(), taskController.isLastQuestion(),
                taskController.allAnswered(), new QuestionNavigationBottomBarView.NavigationCallback(){

                    @Override
                    public int getUnansweredCount() {
                        return countUnanswered();
                    }

                    @Override
                    public void onNavigate(int jumpType) {
                        switch(jumpType){
                            case 611: goNext();break;
                            case 612: goPrevious();break;
                            // In review mode nothing is submitted, so 613 opens the result page
                            // directly; otherwise dialog 12 asks for confirmation.
                            case 613: if(reviewMode){
                                taskController.navigateToResult(SelectQuestionActivity.this);
                                finish();
                            }else{
                                showTaskDialog(12);
                            } break;
                        }
                    }

                    @Override
                    public void showAnswerCard() {
                        openAnswerCard();
                    }

                    @Override
                    public void showResult() {
                        taskController.navigateToResult(SelectQuestionActivity.this);
                        finish();


                    }
                });
    }

    private void setupSoundHeader() {

        // Big type 2 marks an audio question. The player view is created once and reused by later
        // audio questions.
        if (transferBean.getQuestionBigType() == 2) {

            if (soundPlayer == null) {
                soundPlayer = new MySoundPlayerView(this, null);
            }

            if (!soundHeaderAdded) {

                listView.addHeaderView(soundPlayer);
                soundHeaderAdded = true;
            }

        } else {

            // Any player header left from an earlier audio question is taken out.
            if (soundHeaderAdded) {

                listView.removeHeaderView(soundPlayer);
                soundHeaderAdded = false;
            }
            // 非音频题直接开始计时
            timeBar.start();
        }
    }

    private void setupSubjectHeader(){
        // 题型5、6的题干部分
        listView.removeHeaderView(subjectHeaderView);
        if(transferBean.getQuestionType() == 5 || transferBean.getQuestionType() == 6){
            subjectHeaderView = this.getLayoutInflater().inflate(R.layout.content_subject_replaceable_extensible, null);
            // The progress listener is left empty, so content progress is ignored here.
            subjectView = new AnswerContentView(this, reviewMode, transferBean.getControlQuestionType(), subjectHeaderView, new AnswerContentView.ProgressListener(){
                @Override
                public void onProgress(int progress) {
                }
            });
            subjectView.setContent(transferBean.getQuetionSubject(), transferBean.getSpaceReplace());
            listView.addHeaderView(subjectHeaderView);
        }
    }


    private void setupAdapter(){
        // A new adapter is built on each load; option taps go to recordAnswer with the small
        // question's index.
        listView.setAdapter(new SingleSelectAdapter(this, reviewMode, transferBean, questions, new SingleSelectAdapter.OnOptionSelectedListener(){
            @Override
            public void onOptionSelected(int index, String answer){
                recordAnswer(index, answer);
            }
        }));

        // Only a nonzero in-range small index scrolls the list. The selection adds one to it
        // because ListView positions include header views: small index 2 selects position 3.
        if(taskController.getSmallIndex() > 0 && questions.size() > taskController.getSmallIndex()){
            listView.setSelection(taskController.getSmallIndex() + 1);
        }
    }


    private void setupSoundPlayer(){

        // Playback is set up only for audio questions whose sound file name is longer than 2
        // characters; soundPlayer exists here because setupSoundHeader created it for the same
        // type.
        if (transferBean.getQuestionBigType() == 2 && transferBean.getSoundFile().length() > 2) {

            soundPlayer.setSoundPlayerCallback(new SoundPlayerCallback() {
                @Override
                public void onPlaybackStarted() {

                    // In review mode the timer was torn down, so playback does not start it.
                    if(!reviewMode) {
                        timeBar.start();
                    }
                }

                @Override
                public void onPlaybackComplete(int repeatTime) {

                    // Stores the count reported by the player on the bean that gets submitted.
                    transferBean.setRepeatNum(repeatTime);
                }

                @Override
                public void onDownloadSuccess() {

                    if (progressDialog != null) {
                        Log.e("activity 268", "pd close");
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onDownloadAborted() {

                    if (progressDialog != null) {

                        progressDialog.dismiss();
                    }

                    // When a download is aborted, the timer that onDownloadStart stopped is
                    // restarted.
                    timeBar.start();
                }

                @Override
                public void onDownloadStart() {

                    // Download time is kept off the clock: the timer stops while the download
                    // dialog shows, and the player gets that dialog so it can report progress and
                    // close it.
                    showTaskDialog(14);
                    timeBar.stopTimer();
                    soundPlayer.setProgressDialog(progressDialog);
                }

            });

            // Passes the download URL, local folder, file name and CRC32 code, plus the question's
            // pause, stop and repeat permissions.
            soundPlayer.prepare(MyApplication.soundDownloadUrl,MyApplication.questionSoundDir,transferBean.getSoundFile(),
                    transferBean.getSoundFileCRC32Code(),transferBean.isAllowPause(),transferBean.isAllowStop(),
                    transferBean.isAllowRepeat());
        }
    }

    private void submitAnswers(){
        // Audio is stopped and elapsed time saved before the upload, so the submitted time
        // excludes the wait.
        loadingLayout.setVisibility(View.VISIBLE);

        stopPlayer();
        taskController.setElapsedTime(timeBar.getCurrentMillisecond());

        showTaskDialog(1);
        // The upload runs off the main thread; submitHandler gets 1 on success and 0 on failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                submitHandler.sendEmptyMessage(taskController.submit(timeUp) ? 1 : 0);
            }
        }).start();
    }

    /**
     * Created with no Looper argument during activity construction, so it runs on the main thread.
     * Codes 0 and 1 answer the first upload and codes 2 and 3 answer a retry. Only code 0 offers
     * another attempt.
     */
    private Handler submitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    submitFailed = true;
                    Toast.makeText(SelectQuestionActivity.this, "提交成绩失败，请再次提交或手动截屏主界面后，向老师报告成绩。",Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) progressDialog.dismiss();
                    // Dialog 11 offers a retry, which reports back with codes 3 and 2.
                    showTaskDialog(11);
                    break;
                case 1:
                    // Review mode shows no waiting dialog, so none may have been made.
                    if (progressDialog != null) progressDialog.dismiss();
                    onSubmitSuccess();
                    break;
                case 2://再次提交失败
                    submitFailed = true;
                    Toast.makeText(SelectQuestionActivity.this, "提交成绩再次失败，请手动截屏主界面后，向老师报告成绩。",Toast.LENGTH_SHORT).show();
                    Log.e("activity 401", "pd close");
                    if (progressDialog != null) progressDialog.dismiss();
                    break;
                case 3://再次提交成功
                    onSubmitSuccess();
                    Log.e("activity 401", "pd close");
                    if (progressDialog != null) progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Refreshes application-wide counters, then jumpTo(613) opens the result page and finishes.
     * The manual-screenshot button also calls this, so the result page opens even after a failed
     * upload.
     */
    private void onSubmitSuccess(){
        app.refreshCompleteNum();
        app.refreshFinishedContents();
        app.refreshTaskTotal();
        app.refreshWrongNum();
        app.refreshTaskAverageOrZero();

        jumpTo(613);
    }

    /**
     * 处理音频播放的方法
     */
    private void stopPlayer() {

        // Only audio questions have a player to release; soundPlayer exists for them because
        // setupSoundHeader created it.
        if (transferBean.getQuestionBigType() == 2){

            soundPlayer.release();
        }
    }

    public void goPrevious() {

        stopPlayer();
        taskController.setElapsedTime(timeBar.getCurrentMillisecond());
        // A null result means there is no previous question, so the submit confirmation is shown
        // instead.
        if(taskController.previousQuestion() != null){
            jumpTo(612);
        }else{

            showTaskDialog(12);
        }
    }



    public void showTaskDialog(int type) {
        // Every dialog type first hides the loading overlay and dismisses any earlier progress
        // dialog.
        loadingLayout.setVisibility(View.GONE);
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        switch (type) {
            case 1://提交成绩后等待
                // Review mode returns without a dialog, leaving progressDialog dismissed.
                if (reviewMode) {
                    return;
                }
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("提交成绩中");
                progressDialog.setMessage("正在提交成绩，请稍后...");
                progressDialog.setCancelable(false);//点击回退时阻断
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                break;
            case 2:
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("初始化作业中");
                progressDialog.setMessage("正在初始化作业，请稍后...");
                progressDialog.setCancelable(false);//点击回退时阻断
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                break;
            case 11://提交成绩失败
                dialog.setMessage("网络请求失败，请检查你的网络后重新提交！")
                        .setCancelable(false)
                        .setPositiveButton("重新提交", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        showTaskDialog(1);
                                        // Uploaded off the main thread; submitHandler gets 3 on
                                        // success and 2 on failure.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                submitHandler.sendEmptyMessage(taskController.submit(timeUp) ? 3 : 2);
                                            }
                                        }).start();
                                    }
                                }
                        )
                        .setNegativeButton("手动截屏", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Toast.makeText(getApplicationContext(), "请手动截屏后，向老师报告成绩。", Toast.LENGTH_SHORT).show();
                                onSubmitSuccess();
                            }
                        });
                AlertDialog alert = dialog.create();
                alert.show();
                break;
            case 12://点击提交作业的提示框
                // Review mode has nothing to submit, so it goes straight to the result page.
                if (reviewMode) {
                    taskController.navigateToResult(SelectQuestionActivity.this);
                    SelectQuestionActivity.this.finish();
                    return;
                }
                dialog.setTitle("系统提示");
                dialog.setMessage("你确认提交作业吗？");
                // The confirming button is the negative one and runs submitAnswers; the positive
                // one only closes the dialog.
                dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        submitAnswers();
                    }
                });
                dialog.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog alertCommitTask = dialog.create();
                alertCommitTask.show();
                break;
            case 14://音频文件下载进度
                Log.e("activity 327", "pd show");
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("下载中");
                progressDialog.setMessage("文件下载中，请稍后...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Back can close the download dialog but an outside touch cannot; the cancel
                // button tells the player to stop.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(SelectQuestionActivity.this, "请尽快下载文件，下载文件不占用作业时间。", Toast.LENGTH_SHORT).show();
                        soundPlayer.onCancel();
                    }
                });
                progressDialog.show();
                break;
            default:
                break;
        }
    }

    public void recordAnswer(int index, String answer){
        //接口回调传回用户点选题目
        int userAnswer = Integer.parseInt(answer);
        questions.get(index).setUserAnswer(userAnswer);
        // For control type 1 the list holds a copy, so the bean's own answer array is replaced and
        // its first result flag set. Otherwise slot index of the bean's arrays and its contained
        // question are updated. Example: answer "2" against correct answer "2" sets the flag to
        // true.
        if(transferBean.getControlQuestionType() == 1){
            transferBean.setUserAnswer(new String[]{""+answer});
            //判定对错
            if(transferBean.getAnswer()[0].equals(answer)){
                transferBean.getUserRestult()[0] = true;
            }else{
                transferBean.getUserRestult()[0] = false;
            }
        }else{
            transferBean.getContainQuestion().get(index).setUserAnswer(userAnswer);
            transferBean.getUserAnswer()[index] = answer;
            //判定对错
            if(transferBean.getContainQuestion().get(index).getAnswer()[0].equals(answer)){
                transferBean.getUserRestult()[index] = true;
            }else{
                transferBean.getUserRestult()[index] = false;
            }
        }
    }

    public void goNext() {

        stopPlayer();
        taskController.setElapsedTime(timeBar.getCurrentMillisecond());
        // A null result means this is the last question, so the submit confirmation is shown.
        if(taskController.nextQuestion() != null){
            jumpTo(611);
        }else{
            showTaskDialog(12);
        }
    }

    public void openAnswerCard() {
        // Audio stops while the card is open. Request code 20001 marks the card, and a 601 result
        // restarts the timer stopped below.
        stopPlayer();
        Intent intent = new Intent();
        intent.setClass(this, QuestionAnswerCardActivity.class);
        startActivityForResult(intent, 20001);
        timeBar.stop();
    }

    /**
     * Starts from the number of small questions and subtracts one for each user answer that
     * passes isValidText: 5 entries with 3 passing gives 2.
     */
    public int countUnanswered() {
        int unansweredCount = 0;
        // Both questions and the bean's answer array are indexed by small question.
        unansweredCount = questions.size();
        for (int i = 0; i < questions.size(); i++) {
            if (!StringUtils.isValidText(transferBean.getUserAnswer()[i])) {
                // has not done
            } else {
                // has done
                unansweredCount = unansweredCount - 1;
            }
        }
        return unansweredCount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player's receiver, if it registered one, is unregistered and cleared so it is never
        // unregistered twice.
        if (soundPlayer != null){
            soundPlayer.release();
            if(soundPlayer.receiver != null) {
                unregisterReceiver(soundPlayer.receiver);
                soundPlayer.receiver = null;
            }
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A screen finished by the restart check has no views.
        if (timeBar != null) timeBar.stopTimer();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //区分试题试做状态
        if (keyCode == KeyEvent.KEYCODE_BACK && !reviewMode) {
            if (!taskController.allAnswered()) {
                AlertDialog alert = new AlertDialog.Builder(this)
                        .setTitle("你确认退出并提交作业吗？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showTaskDialog(12);
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                alert.setCancelable(false);
                alert.show();
            } else {
                showTaskDialog(12);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
