/*
 * Shows an answer card for the current task's questions, from which the user can jump to a
 * question, go back, or submit. The caller learns the choice from result codes: 601 to return, 602
 * with the big and small question order, and 603 to submit. onCreate shows a loading dialog, and
 * loadData reads the task and its questions from the application's task manager. A background
 * thread then makes sure the question-type map is present. The handler builds the card on the main
 * thread through AnswerCardBuilder and dismisses the loading dialog, so initHelper must run before
 * loadData.
 */
package com.zalrinor;

import DataStructure.QuestionTransferBean;
import DataStructure.QuestionTypeBean;
import DataStructure.TaskContentBean;

import app.network.ServerApi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import telrafen.AnswerCardBuilder;

import java.util.ArrayList;

import tool.LoadingDialog;

public class QuestionAnswerCardActivity extends BaseActivity {

    private RelativeLayout titleLayout;

    private ImageView backButton;
    private TextView cardNameText;

    private LinearLayout bottomButtons;
    private RelativeLayout submitLayout;
    private TextView submitText;
    private RelativeLayout continueLayout;
    private TextView continueText;

    private LinearLayout questionCard;

    private LinearLayout demoLayout;
    private ImageView rightDemoImage;
    private TextView rightDemoText;
    private ImageView wrongDemoImage;
    private TextView wrongDemoText;

    private MyApplication app;
    private ArrayList<QuestionTransferBean> questions;
    private TaskContentBean task;

    /**
     * Holds the builder that lays out the card's question cells inside questionCard.
     */
    private AnswerCardBuilder cardAdapter;
    private LoadingDialog loadingHelper;

    /**
     * Shows the loading dialog during setup. showCard dismisses it once the card has been built.
     */
    private void initHelper(){
        loadingHelper=new LoadingDialog(QuestionAnswerCardActivity.this);
        loadingHelper.show();
    }

    private void bindViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_big_question_answer_card_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        cardNameText = (TextView) findViewById(R.id.tv_question_answer_card_name);
        bottomButtons = (LinearLayout) findViewById(R.id.ll_question_answer_card_bottom_button);
        submitLayout = (RelativeLayout) findViewById(R.id.rl_submit_task);
        submitText = (TextView) findViewById(R.id.tv_submit_task);
        continueLayout = (RelativeLayout) findViewById(R.id.rl_continue_question);
        continueText = (TextView) findViewById(R.id.tv_continue_question);
        questionCard = (LinearLayout) findViewById(R.id.ll_question_card);
        demoLayout = (LinearLayout) findViewById(R.id.ll_answer_card_demonstration);
        rightDemoImage = (ImageView) findViewById(R.id.iv_right_color_demonstration);
        rightDemoText = (TextView) findViewById(R.id.tv_right_color_demonstration_explain);
        wrongDemoImage = (ImageView) findViewById(R.id.iv_wrong_color_demonstration);
        wrongDemoText = (TextView) findViewById(R.id.tv_worng_color_demonstration_explain);
    }

    private void loadData(){
        // Sets app here, and both the background thread and showCard read it.
        app=(MyApplication) getApplicationContext();
        task=app.getTaskManager().getTaskContent();
        questions=app.getTaskManager().getQuestionNavigator().getQuestions();
        // The question type map is fetched from the server only when it is missing or empty, then
        // kept on the application for later opens. The fetch runs off the main thread; the
        // handler shows the card once it is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(app.getQuestionTypeMap()==null || app.getQuestionTypeMap().size()<1){
                    app.setQuestionTypeMap(QuestionTypeBean.getQuestionTypeMap(ServerApi.getQuestionTypes()));
                }
                // The message is sent even when the fetch fails or returns nothing, so the card is
                // still built and the loading dialog is dismissed. The handler does not check the
                // message's value of 1.
                cardHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Created while the activity is constructed, so this no-argument Handler is bound to the main
     * thread's looper. That is why showCard can touch views even though the message comes from a
     * worker thread.
     */
    private Handler cardHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            showCard();
        }
    };

    /**
     * Shows the card area and hides the colour legend layout. A tapped cell passes its big and
     * small question order to finishWithPosition.
     */
    private void showCard(){
        questionCard.setVisibility(View.VISIBLE);
        demoLayout.setVisibility(View.GONE);
        cardAdapter=new AnswerCardBuilder(QuestionAnswerCardActivity.this,false,questionCard,questions,app.getQuestionTypeMap(), new AnswerCardBuilder.OnAnswerCardClickListener() {
            @Override
            public void onItemSelected(int bigQuestionOrder, int smallQuestionOrder) {
                finishWithPosition(bigQuestionOrder,smallQuestionOrder);
            }
        });
        loadingHelper.dismiss();
    }

    /**
     * Returns result 602 with "bigQuestionOrder" and "smallQuestionOrder" extras so the caller can
     * move to that question.
     */
    public void finishWithPosition(int bigQuestionOrder,int smallQuestionOrder){
        Intent intent=new Intent();
        intent.putExtra("bigQuestionOrder",bigQuestionOrder);
        intent.putExtra("smallQuestionOrder",smallQuestionOrder);
        setResult(602,intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; it is then not set up.
        if (isFinishing()) return;
        setContentView(R.layout.activity_question_answer_card);
        // Tags crash reports from this screen with Bugly scene 90415.
        com.tencent.bugly.crashreport.CrashReport.setUserSceneTag(this, 90415);
        bindViews();
        initHelper();
        loadData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns result 601 through returnQuestionActivity and consumes the event,
        // so the default back handling does not also finish the activity.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            returnQuestionActivity(backButton);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Result 601 carries an empty intent, and only its code has meaning.
     */
    public void returnQuestionActivity(View view){
        Intent intent=new Intent();
        setResult(601,intent);
        finish();
    }

    /**
     * Result 603 asks the caller to submit the task. This screen submits nothing itself.
     */
    public void submitTask(View view){
        Intent intent=new Intent();
        setResult(603,intent);
        finish();
    }
}
