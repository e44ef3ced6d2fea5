/*
 * Drives one fill-in-the-blank question screen. It loads the current question from the
 * application's QuestionNavigator, builds one EditText row per blank, and writes each blank's text
 * and correctness back into the QuestionTransferBean through setBlankAnswer. Blanks are filled by
 * typing or, when the question has options, by choosing an option and a blank in either order;
 * selectedOptionIndex, pendingBlankIndex and blankOptionIndexes hold that pairing between taps.
 * refreshContent rebuilds the whole screen and runs again after each move between questions.
 * Review mode shows results with input disabled, while answer mode runs the timer and submits
 * through a background thread and submitHandler.
 */
package com.zalrinor;

import DataStructure.QuestionTransferBean;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.OptionGridAdapter;

import app.network.SoundPlayerCallback;

import com.wang.avi.AVLoadingIndicatorView;

import telrafen.AnswerContentView;
import telrafen.KeyboardAdjuster;
import telrafen.MyGridView;
import telrafen.MySoundPlayerView;
import telrafen.QuestionNavigationBottomBarView;
import telrafen.SubjectContentView;
import telrafen.TaskMessageAndTimeTopBarView;

import practice.QuestionNavigator;

import java.util.ArrayList;
import java.util.LinkedList;

import tool.AppUtils;
import tool.QuestionUtils;
import tool.StringUtils;
import tool.ViewUtils;

public class InnerSpaceQuestionActivity extends BaseActivity {

    private LayoutInflater inflater;
    private MyApplication application;

    // 音频播放
    private MySoundPlayerView soundPlayer;

    // 题目状态
    private QuestionTransferBean question;
    /**
     * Sizes the user answer arrays, blankOptionIndexes and answerEditTexts for the current
     * question.
     */
    private int spaceNum;               // 空格数量
    /**
     * Set from the navigator's needsAnalysis; it disables input, removes the timer and shows the
     * correct answers and analysis.
     */
    private boolean reviewMode;         // 解析模式
    private boolean hasOptions;         // 是否有选项

    // 当前选中的选项索引
    private int selectedOptionIndex = -1;
    // 当前等待填入的空
    private int pendingBlankIndex = -1;
    // 每个空对应的选项编号（-1=未占用）
    private int[] blankOptionIndexes;

    // 选项列表
    private LinkedList<String> optionList;
    /**
     * Created by setupOptions only when the question shows an option grid.
     */
    private OptionGridAdapter optionAdapter;

    // 答题区EditText列表
    private ArrayList<EditText> answerEditTexts;
    /**
     * Null when the subject text is shorter than two characters, so every refreshText call checks
     * it first.
     */
    private AnswerContentView subjectController;
    private SubjectContentView analysisController;
    private QuestionNavigator questionManager;

    // 其他视图
    private View subjectView, analyzeView;
    /**
     * Holds the progress dialog that showStateDialog made last (submit, init or download);
     * showStateDialog dismisses it before building a new one.
     */
    public ProgressDialog progressDialog;

    private ScrollView scrollView;
    private LinearLayout answerContainer;
    private RelativeLayout optionLayout, orderLayout, loadingLayout;
    private TextView optionShowText, analyzeExplainText, orderLabel, questionOrderText;
    private MyGridView optionGrid;
    private TaskMessageAndTimeTopBarView timeBar;
    private QuestionNavigationBottomBarView navigationBar;
    private AVLoadingIndicatorView loadingIndicator;

    // 状态标志
    private boolean submitFailed = false;
    /**
     * Set when the countdown reaches zero and passed to questionManager.submit on every submit
     * attempt, including retries.
     */
    private boolean timeUp = false;
    private boolean locked = false;

    private String pendingText = "";
    private String pendingAnswer = "";

    /**
     * Keeps the question in step with typing in one blank; blankIndex is fixed when
     * setupAnswerBlanks attaches the watcher.
     */
    class BlankTextWatcher implements TextWatcher {
        int blankIndex;

        public BlankTextWatcher(int index) { blankIndex = index; }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Type 50, passed below, makes setBlankAnswer skip writing the text back into this
            // EditText, because writing it would fire this watcher again.
            String text = s.toString().trim();
            // Example: the answer is "B" and the user types " b "; trimming gives "b", and
            // matchCase turns it into "B" so setBlankAnswer counts it right.
            if (text.length() == 1) {
                text = matchCase(text, blankIndex);
            }
            // An empty or whitespace-only edit is stored as an empty answer, so clearing a field
            // clears the previous answer and its result in the question.
            setBlankAnswer(blankIndex, text, 50);
        }
    }

    /**
     * Focusing a blank makes it the pending target, so a later option tap fills it; if an option
     * is already chosen, the blank is filled at once.
     */
    class BlankFocusListener implements View.OnFocusChangeListener {
        int blankIndex;

        public BlankFocusListener(int index) { blankIndex = index; }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                pendingBlankIndex = blankIndex;
                if (selectedOptionIndex != -1) {
                    onBlankClick(pendingBlankIndex);
                }
            }
        }
    }

    /**
     * Must run after setContentView, since every lookup is in the activity layout; the inflater is
     * kept for the per-blank rows built in setupAnswerBlanks.
     */
    private void bindViews() {
        inflater = LayoutInflater.from(this);
        scrollView = (ScrollView) findViewById(R.id.scroll_view_inner_space_content);
        soundPlayer = (MySoundPlayerView) findViewById(R.id.my_sound_player_view);
        subjectView = findViewById(R.id.inner_space_subject);
        optionLayout = (RelativeLayout) findViewById(R.id.rl_question_option_show);
        optionShowText = (TextView) findViewById(R.id.tv_question_option_show);
        optionGrid = (MyGridView) findViewById(R.id.gv_options);
        answerContainer = (LinearLayout) findViewById(R.id.ll_inter_space_answer);
        timeBar = (TaskMessageAndTimeTopBarView) findViewById(R.id.time_bar_view);
        orderLayout = (RelativeLayout) findViewById(R.id.rl_question_order);
        orderLabel = (TextView) findViewById(R.id.tv_order);
        questionOrderText = (TextView) findViewById(R.id.tv_question_order);
        navigationBar = (QuestionNavigationBottomBarView) findViewById(R.id.navigation_bottom_bar);
        analyzeExplainText = (TextView) findViewById(R.id.tv_single_select_analyze_explain);
        analyzeView = findViewById(R.id.include_inner_question_analyze);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.AVLoadingIndicatorView_loading);
    }

    /**
     * 空格点击
     */
    private void onBlankClick(int blankIndex) {
        // With an option chosen, the blank gets that option's text, after a confirm dialog when it
        // already holds a non-blank answer. With no option chosen, the blank is only remembered as
        // pendingBlankIndex for the next option tap.
        if (selectedOptionIndex != -1) {
            String existing = question.getUserAnswer()[blankIndex];
            String option = question.getOptions()[selectedOptionIndex];

            if (existing != null && existing.trim().length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("替换提示");
                builder.setMessage("你确认使用" + option + "替换此处答案吗？");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Replacing frees the option that was bound to this blank: its grid item
                        // is unselected so it can be chosen again.
                        if (blankOptionIndexes[blankIndex] != -1) {
                            optionAdapter.setItemSelected(optionGrid.getChildAt(blankOptionIndexes[blankIndex]), false);
                            blankOptionIndexes[blankIndex] = -1;
                        }
                        // The binding is recorded before setBlankAnswer, which resets
                        // selectedOptionIndex to -1.
                        blankOptionIndexes[blankIndex] = selectedOptionIndex;
                        setBlankAnswer(blankIndex, option, 51);
                    }
                });
                builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.create().show();
            } else {
                // An empty blank is bound and filled directly, with no prompt.
                blankOptionIndexes[blankIndex] = selectedOptionIndex;
                setBlankAnswer(blankIndex, option, 51);
            }
        } else {
            pendingBlankIndex = blankIndex;
        }
        // In the direct branch setBlankAnswer has already reset selectedOptionIndex, so if this
        // focus change reaches BlankFocusListener it does not fill the blank a second time.
        answerEditTexts.get(blankIndex).requestFocus();
    }

    /**
     * Reverse lookup over blankOptionIndexes that returns the first blank bound to the given
     * option, or -1. Example: with {-1, 2, -1}, option 2 gives 1 and option 0 gives -1.
     */
    private int indexOfOption(int optionIndex) {
        for (int i = 0; i < spaceNum; i++) {
            if (blankOptionIndexes[i] == optionIndex) return i;
        }
        return -1;
    }

    /**
     * loadQuestionData must run first because every later step reads question, spaceNum and
     * reviewMode. setupSubject must come before setupAnswerBlanks so that saved answers can be
     * written into the subject view.
     */
    private void refreshContent() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadQuestionData();
        setupTopBar();
        setupSoundPlayer();
        setupSubject();
        setupOptions();
        setupAnswerBlanks();
        setupSoundCallbacks();
        loadingLayout.setVisibility(View.GONE);
    }

    private void loadQuestionData() {
        questionManager = application.getTaskManager().getQuestionNavigator();
        question = questionManager.getCurrentQuestion();
        reviewMode = questionManager.needsAnalysis();
        spaceNum = question.getSpaceNum();

        // Guarantees userAnswer has at least spaceNum entries before any row reads it; a missing
        // or short array is replaced by empty answers.
        if (question.getUserAnswer() == null || question.getUserAnswer().length < spaceNum) {
            initUserAnswers();
        }
        // Each question starts with no blank bound to an option of the previous one.
        blankOptionIndexes = null;
        initBlankOptionIndexes();
    }

    /**
     * Answer mode runs either a countdown from the remaining time, which submits by itself at
     * zero, or a count-up timer from the time already spent. Review mode destroys the timer.
     */
    private void setupTopBar() {
        if (!reviewMode) {
            if (questionManager.getTaskContent().isLimitTime()) {
                timeBar.showCountDown(questionManager.getTaskContent().getSurplusTime(),
                        new TaskMessageAndTimeTopBarView.TimeUpListener() {
                            @Override
                            public void onTimeUp() {
                                timeUp = true;
                                submitAnswers();
                            }
                        });
            } else {
                timeBar.setTimer(questionManager.getTaskContent().getPastTime());
            }
        } else {
            timeBar.destroy();
        }

        timeBar.setTaskName(application.getTaskManager().getTaskContent().getContent());
        // Progress is shown 1-based: current index 2 of 10 questions displays as 3.
        timeBar.setQuestionProgress(questionManager.getQuestionCount(), questionManager.getCurrentIndex() + 1);
        ViewUtils.setTextSafely(questionOrderText, question.getQuestionOrder());

        // The bar reports actions as codes: 611 next, 612 previous and 613 finish. Finish submits
        // in answer mode and opens the result screen directly in review mode.
        navigationBar.setupState(
                reviewMode,
                questionManager.isFirstQuestion(),
                questionManager.isLastQuestion(),
                questionManager.allAnswered(),
                new QuestionNavigationBottomBarView.NavigationCallback() {
                    @Override
                    public void onNavigate(int action) {
                        switch (action) {
                            case 611:
                                moveToNextQuestion();
                                break;
                            case 612:
                                moveToPrevQuestion();
                                break;
                            case 613:
                                if (reviewMode) {
                                    questionManager.navigateToResult(InnerSpaceQuestionActivity.this);
                                    finish();
                                } else {
                                    showStateDialog(12);
                                }
                                break;
                        }
                    }

                    @Override
                    public int getUnansweredCount() {
                        // Counts only the EditTexts of the blanks on this screen.
                        return countUnfilledBlanks();
                    }

                    @Override
                    public void showAnswerCard() {
                        openAnswerCard();
                    }

                    @Override
                    public void showResult() {
                        questionManager.navigateToResult(InnerSpaceQuestionActivity.this);
                        finish();
                    }
                }
        );

        // The analysis view is built anew on each refresh and shown only in review mode.
        if (reviewMode) {
            analyzeExplainText.setVisibility(View.VISIBLE);
            analyzeView.setVisibility(View.VISIBLE);
            analysisController = new SubjectContentView(this, question.getControlQuestionType(), analyzeView);
            analysisController.setContent(question.getAnalysis());
        } else {
            analyzeExplainText.setVisibility(View.GONE);
            analyzeView.setVisibility(View.GONE);
        }
    }

    private void setupSoundPlayer() {
        // Big type 2 is an audio question: its timer starts when playback starts (see
        // setupSoundCallbacks), while any other type starts the timer at once.
        if (question.getQuestionBigType() == 2) {
            soundPlayer.setVisibility(View.VISIBLE);
        } else {
            timeBar.start();
            soundPlayer.setVisibility(View.GONE);
        }
    }

    private void setupSubject() {
        // Subject text shorter than two characters hides the subject area.
        if (question.getQuetionSubject() != null && question.getQuetionSubject().length() >= 2) {
            subjectView.setVisibility(View.VISIBLE);
            subjectController = new AnswerContentView(this, reviewMode,
                    question.getControlQuestionType(), subjectView,
                    new AnswerContentView.ProgressListener() {
                        @Override
                        public void onProgress(int blankIndex) {
                            // A blank tapped inside the subject text is handled like a tap on its
                            // answer row.
                            onBlankClick(blankIndex);
                        }
                    }
            );
            subjectController.setContent(question.getQuetionSubject(), question.getSpaceReplace());
        } else {
            subjectView.setVisibility(View.GONE);
            subjectController = null;
        }
    }

    private void setupOptions() {
        // Control types 2 and 3, and questions with no options, get no option grid, so their
        // answers can only be typed.
        if (question.getControlQuestionType() == 2 || question.getControlQuestionType() == 3
                || question.getOptions() == null || question.getOptions().length < 1) {
            optionLayout.setVisibility(View.GONE);
            hasOptions = false;
            return;
        }

        hasOptions = true;
        optionLayout.setVisibility(View.VISIBLE);
        optionList = new LinkedList<String>();
        optionList = AppUtils.addAllTo(question.getOptions(), optionList);

        optionAdapter = new OptionGridAdapter(this, R.layout.item_inner_space_option, optionList,
                new OptionGridAdapter.OptionSelectListener() {
                    // When the callback reports the tapped option as selected, it is unbound: the
                    // choice is cleared and the blank using it, if any, is emptied with type 51 so
                    // its EditText is cleared too.
                    @Override
                    public void onOptionClick(int position, boolean selected) {
                        if (selected) {
                            selectedOptionIndex = -1;
                            int blankIdx = indexOfOption(position);
                            if (blankIdx == -1) return;
                            blankOptionIndexes[blankIdx] = selectedOptionIndex;
                            setBlankAnswer(blankIdx, "", 51);
                        } else {
                            // Before switching to a new option, the previous choice loses its
                            // highlight unless it is bound to a blank, where the highlight marks
                            // that binding.
                            if (selectedOptionIndex != -1 && indexOfOption(selectedOptionIndex) == -1) {
                                optionAdapter.setItemSelected(optionGrid.getChildAt(selectedOptionIndex), false);
                            }
                            selectedOptionIndex = position;
                            // A blank tapped earlier without a chosen option is filled now with
                            // this option.
                            if (pendingBlankIndex != -1) {
                                onBlankClick(pendingBlankIndex);
                            }
                        }
                    }
                }
        );
        optionGrid.setAdapter(optionAdapter);
    }

    /**
     * Builds one row per blank from item_answer with a label, an input and, in review mode, a tick
     * or the correct answer. Old rows are removed first because refreshContent reuses the
     * container for every question.
     */
    private void setupAnswerBlanks() {
        if (answerContainer.getChildCount() > 0) {
            answerContainer.removeAllViews();
            answerEditTexts = null;
        }
        answerEditTexts = new ArrayList<EditText>();

        int i = 0;
        while (i < question.getSpaceNum()) {
            RelativeLayout answerRow = (RelativeLayout) inflater
                    .inflate(R.layout.item_answer, null)
                    .findViewById(R.id.rl_inter_space_answer);

            EditText blankInput = (EditText) answerRow.findViewById(R.id.et_inter_space_answer);
            TextView blankLabel = (TextView) answerRow.findViewById(R.id.tv_inter_space_answer);
            TextView correctAnswerText = (TextView) answerRow.findViewById(R.id.tv_correct_answer);
            TextView analysisText = (TextView) answerRow.findViewById(R.id.tv_correct_answer_explain);
            ImageView correctIcon = (ImageView) answerRow.findViewById(R.id.iv_user_answer_right);

            blankLabel.setText("第" + (i + 1) + "空答案");

            // Saved answers are shown before the listeners below are attached, so showing them
            // does not run BlankTextWatcher.
            if (StringUtils.isValidText(question.getUserAnswer()[i])) {
                ViewUtils.setTextSafely(blankInput, question.getUserAnswer()[i]);
                if (subjectController != null) subjectController.refreshText(i, question.getUserAnswer()[i].trim());
            }

            if (reviewMode) {
                // Removing the key listener makes review-mode inputs read-only.
                blankInput.setKeyListener(null);
                // A right blank shows the tick and green input text; a wrong one shows the correct
                // answer from getAnswer in green, together with the analysis text.
                if (question.getUserRestult()[i]) {
                    correctAnswerText.setVisibility(View.GONE);
                    analysisText.setVisibility(View.GONE);
                    correctIcon.setVisibility(View.VISIBLE);
                    blankInput.setTextColor(getResources().getColor(R.color.green));
                } else {
                    correctAnswerText.setVisibility(View.VISIBLE);
                    analysisText.setVisibility(View.VISIBLE);
                    correctIcon.setVisibility(View.GONE);
                    correctAnswerText.setText(question.getAnswer()[i]);
                    correctAnswerText.setTextColor(getResources().getColor(R.color.green));
                }
            } else {
                // Listeners are attached only when QuestionUtils.hasModifiable allows editing;
                // otherwise edits to the inputs are not written to the question.
                if (QuestionUtils.hasModifiable(question)) {
                    // The tag carries the blank index, so the same click handler serves every row.
                    blankInput.setTag(Integer.valueOf(i));
                    blankInput.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBlankClick(Integer.parseInt(v.getTag().toString()));
                        }
                    });
                    blankInput.addTextChangedListener(new BlankTextWatcher(i));
                    blankInput.setOnFocusChangeListener(new BlankFocusListener(i));
                }
                correctAnswerText.setVisibility(View.GONE);
                analysisText.setVisibility(View.GONE);
                correctIcon.setVisibility(View.GONE);
            }

            answerContainer.addView(answerRow);
            answerEditTexts.add(blankInput);
            i++;
        }

        // A second pass re-applies each saved non-blank answer through setBlankAnswer. This
        // refreshes the EditText and the subject view and recomputes userRestult against
        // getAnswer.
        if (question.getUserAnswer() != null && question.getUserAnswer().length >= spaceNum) {
            for (i = 0; i < spaceNum; i++) {
                String val = question.getUserAnswer()[i];
                if (val != null && val.trim().length() > 0) {
                    setBlankAnswer(i, val.trim(), 51);
                }
            }
        } else {
            initUserAnswers();
        }

        // Focus goes to the sub-question chosen on the answer card; index 0 and indexes beyond the
        // last blank leave focus alone.
        if (questionManager.getSmallIndex() > 0 && answerEditTexts.size() > questionManager.getSmallIndex()) {
            answerEditTexts.get(questionManager.getSmallIndex()).requestFocus();
        }
    }

    /**
     * Resets both answer arrays to spaceNum entries of empty text and false results, then makes
     * sure blankOptionIndexes matches spaceNum.
     */
    private void initUserAnswers() {
        question.setUserAnswer(new String[spaceNum]);
        question.setUserRestult(new boolean[spaceNum]);
        int i = 0;
        while (i < spaceNum) {
            question.getUserAnswer()[i] = "";
            question.getUserRestult()[i] = false;
            i++;
        }
        initBlankOptionIndexes();
    }

    private void initBlankOptionIndexes() {
        // An existing array of the right length is kept, so bindings survive unless
        // loadQuestionData has nulled it; otherwise every blank starts unbound (-1).
        if (blankOptionIndexes != null && blankOptionIndexes.length == spaceNum) return;
        blankOptionIndexes = new int[spaceNum];
        for (int i = 0; i < spaceNum; i++) {
            blankOptionIndexes[i] = -1;
        }
    }

    /**
     * A null from previousQuestion means there is no earlier question, so submission is offered
     * instead through dialog 12.
     */
    private void moveToPrevQuestion() {
        stopSound();
        questionManager.setElapsedTime(timeBar.getCurrentMillisecond());
        if (questionManager.previousQuestion() != null) {
            navigateTo(612);
        } else {
            showStateDialog(12);
        }
    }

    /**
     * Mirrors moveToPrevQuestion going forward: past the last question the submit confirm appears,
     * or in review mode the result screen opens.
     */
    private void moveToNextQuestion() {
        stopSound();
        questionManager.setElapsedTime(timeBar.getCurrentMillisecond());
        if (questionManager.nextQuestion() != null) {
            navigateTo(611);
        } else {
            showStateDialog(12);
        }
    }

    /**
     * For 611, 612 and 602 (a jump from the answer card), canSwitchTo decides whether this screen
     * can show the new current question. If it can, the screen is rebuilt in place; otherwise the
     * activity finishes. 613 opens the result screen and finishes, and any other code shows an
     * error toast and rebuilds.
     */
    private void navigateTo(int navType) {
        loadingLayout.setVisibility(View.VISIBLE);
        stopSound();
        questionManager.setElapsedTime(timeBar.getCurrentMillisecond());
        boolean hasTarget = false;

        switch (navType) {
            case 611:
            case 612:
                hasTarget = questionManager.canSwitchTo(20002, question.getControlQuestionType());
                break;
            case 602:
                hasTarget = questionManager.canSwitchTo(20002, question.getControlQuestionType());
                break;
            case 613:
                questionManager.navigateToResult(this);
                break;
            default:
                Toast.makeText(this, "跳转参数错误", Toast.LENGTH_SHORT).show();
                hasTarget = true;
                break;
        }

        if (hasTarget) {
            refreshContent();
        } else {
            finish();
        }
    }

    /**
     * Only audio questions whose sound file name is longer than two characters get callbacks and a
     * prepared player.
     */
    private void setupSoundCallbacks() {
        if (question.getQuestionBigType() == 2 && question.getSoundFile().length() > 2) {
            soundPlayer.setSoundPlayerCallback(new SoundPlayerCallback() {
                @Override
                public void onPlaybackStarted() {
                    // In answer mode the timer starts with playback, so time before playing is not
                    // counted.
                    if (!reviewMode) {
                        timeBar.start();
                    }
                }

                @Override
                public void onDownloadStart() {
                    // The timer stops during the download and restarts if the download is aborted;
                    // after a successful download it restarts when playback starts.
                    showStateDialog(14);
                    timeBar.stopTimer();
                    // The player gets the download dialog that showStateDialog(14) has just
                    // created.
                    soundPlayer.setProgressDialog(progressDialog);
                }

                @Override
                public void onDownloadAborted() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    timeBar.start();
                }

                @Override
                public void onDownloadSuccess() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onPlaybackComplete(int num) {
                    // Stores on the question the play count that the player reports.
                    question.setRepeatNum(num);
                }
            });
            soundPlayer.prepare(MyApplication.soundDownloadUrl, MyApplication.questionSoundDir,
                    question.getSoundFile(), question.getSoundFileCRC32Code(),
                    question.isAllowPause(), question.isAllowStop(), question.isAllowRepeat());
        }
    }

    /**
     * Elapsed time is saved before the submit so the stored time includes this question. A
     * failed submit leads to the retry dialog (type 11).
     */
    private void submitAnswers() {
        // Shows the loading layer, stops audio and opens the waiting dialog; in review mode no
        // dialog is shown.
        loadingLayout.setVisibility(View.VISIBLE);
        stopSound();
        questionManager.setElapsedTime(timeBar.getCurrentMillisecond());
        showStateDialog(1);

        // The upload runs off the main thread; submitHandler gets 1 on success and 0 on failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                submitHandler.sendEmptyMessage(questionManager.submit(timeUp) ? 1 : 0);
            }
        }).start();
    }

    /**
     * Runs on the main thread and turns worker results into UI. 1 is a first success and 3 a
     * retried success. 0 is a first failure, which opens the retry dialog; 2 is a failed retry,
     * which only shows a toast and stays on this screen.
     */
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // submitFailed records the failure; the flow continues through the retry
                    // dialog.
                    submitFailed = true;
                    Toast.makeText(InnerSpaceQuestionActivity.this, "提交成绩失败，请再次提交或手动截屏主界面后，向老师报告成绩。",
                            Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) progressDialog.dismiss();
                    showStateDialog(11);
                    break;
                case 1:
                    // Review mode shows no waiting dialog, so none may have been made.
                    if (progressDialog != null) progressDialog.dismiss();
                    onSubmitSuccess();
                    break;
                case 2:
                    submitFailed = true;
                    Toast.makeText(InnerSpaceQuestionActivity.this,
                            "提交成绩再次失败，请手动截屏主界面后，向老师报告成绩。",
                            Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) progressDialog.dismiss();
                    break;
                case 3:
                    onSubmitSuccess();
                    if (progressDialog != null) progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Refreshes the application's completion, finished-content, total, wrong-count and average
     * figures before leaving; navigateTo(613) then opens the result screen and finishes this
     * activity.
     */
    private void onSubmitSuccess() {
        application.refreshCompleteNum();
        application.refreshFinishedContents();
        application.refreshTaskTotal();
        application.refreshWrongNum();
        application.refreshTaskAverageOrZero();
        navigateTo(613);
    }

    /**
     * Returns the number of blanks whose EditText text
     * StringUtils.isValidText rejects. The navigation bar uses it as the unanswered count. For
     * example, 4 blanks with 3 filled gives 1.
     */
    private int countUnfilledBlanks() {
        int emptyCount = spaceNum;
        int i = 0;
        while (i < spaceNum) {
            if (StringUtils.isValidText(answerEditTexts.get(i).getText().toString())) {
                emptyCount--;
            }
            i++;
        }
        return emptyCount;
    }

    /**
     * Only audio questions (big type 2) have a player to release.
     */
    private void stopSound() {
        if (question.getQuestionBigType() == 2) {
            soundPlayer.release();
        }
    }

    /**
     * Opens the answer card with request 20001 and stops the timer; onActivityResult then resumes
     * the timer or moves on according to the result code.
     */
    public void openAnswerCard() {
        stopSound();
        Intent intent = new Intent();
        intent.setClass(this, QuestionAnswerCardActivity.class);
        startActivityForResult(intent, 20001);
        timeBar.stop();
    }

    /**
     * 显示对应状态的对话框
     */
    public void showStateDialog(int type) {
        // Hides the loading layer and closes the current progress dialog before any new one is
        // made, so this method never leaves two progress dialogs open. Types are 1 submitting, 2
        // initialising, 11 submit failed with retry, 12 submit confirm and 14 audio download;
        // other values show nothing.
        loadingLayout.setVisibility(View.GONE);
        if (progressDialog != null) progressDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (type) {
            case 1:
                // Review mode submits without a waiting dialog; progressDialog may then be null,
                // which submitHandler checks.
                if (reviewMode) return;
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("提交成绩中");
                progressDialog.setMessage("正在提交成绩，请稍后...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                break;

            case 2:
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("初始化作业中");
                progressDialog.setMessage("正在初始化作业，请稍后...");
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                break;

            case 11:
                builder.setMessage("网络请求失败，请检查你的网络后重新提交！")
                        .setCancelable(false)
                        .setPositiveButton("重新提交", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showStateDialog(1);
                                // Uploaded off the main thread; submitHandler gets 3 on success
                                // and 2 on failure.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        submitHandler.sendEmptyMessage(questionManager.submit(timeUp) ? 3 : 2);
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton("手动截屏", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getApplicationContext(),
                                        "请手动截屏后，向老师报告成绩。", Toast.LENGTH_SHORT).show();
                                // The manual-screenshot choice treats the submission as done and
                                // goes to the result screen as a success would.
                                onSubmitSuccess();
                            }
                        });
                builder.create().show();
                break;

            case 12:
                // In review mode nothing is submitted; the result screen opens directly.
                if (reviewMode) {
                    questionManager.navigateToResult(this);
                    finish();
                    return;
                }
                builder.setTitle("系统提示");
                builder.setMessage("你确认提交作业吗？");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        submitAnswers();
                    }
                });
                builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
                builder.create().show();
                break;

            case 14:
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("下载中");
                progressDialog.setMessage("文件下载中，请稍后...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Back cancels the download dialog but a touch outside does not; the cancel button
                // tells the player to stop through onCancel.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(InnerSpaceQuestionActivity.this,
                                        "请尽快下载文件，下载文件不占用作业时间。",
                                        Toast.LENGTH_SHORT).show();
                                soundPlayer.onCancel();
                            }
                        });
                progressDialog.show();
                break;
        }
    }

    /**
     * Switches on the result code set by the answer card: 601 resumes the timer stopped in
     * openAnswerCard, 602 jumps to the chosen question and 603 submits.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 601:
                timeBar.start();
                break;
            case 602:
                // Missing extras default to the current big question and its first small question.
                int bigOrder = data.getIntExtra("bigQuestionOrder",
                        questionManager.getCurrentIndex());
                int smallOrder = data.getIntExtra("smallQuestionOrder", 0);
                stopSound();
                questionManager.setElapsedTime(timeBar.getCurrentMillisecond());
                // selectQuestion returns null when no question matches, and the screen then stays
                // as it is.
                if (questionManager.selectQuestion(bigOrder, smallOrder) != null) {
                    navigateTo(602);
                } else {
                    Toast.makeText(this, "未找到相关题目", Toast.LENGTH_SHORT).show();
                }
                break;
            case 603:
                submitAnswers();
                break;
        }
    }

    /**
     * Window features must be requested before setContentView, and views are bound before
     * refreshContent fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; it is then not set up.
        if (isFinishing()) return;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on while a question is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_inner_space_question);
        KeyboardAdjuster.assistActivity(this);
        com.tencent.bugly.crashreport.CrashReport.setUserSceneTag(this, 90416);

        application = (MyApplication) getApplicationContext();
        bindViews();
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered at most once, because the field is cleared afterwards.
        if (soundPlayer != null) {
            soundPlayer.release();
            if (soundPlayer.receiver != null) {
                unregisterReceiver(soundPlayer.receiver);
                soundPlayer.receiver = null;
            }
        }
        // An open dialog is dismissed so that it does not outlive the activity window.
        if (progressDialog != null) progressDialog.dismiss();
        // A screen finished by the restart check has no views.
        if (timeBar != null) timeBar.stopTimer();
    }

    /**
     * In answer mode Back never leaves directly. It asks for confirmation when questions remain
     * unanswered, then shows the submit confirm, and the key is consumed. In review mode Back
     * behaves normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !reviewMode) {
            if (!questionManager.allAnswered()) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("你确认退出并提交作业吗？")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showStateDialog(12);
                            }
                        })
                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .create();
                dialog.setCancelable(false);
                dialog.show();
            } else {
                showStateDialog(12);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stores a blank's answer and updates the subject view. It also clears any pending blank and
     * chosen option and writes the trimmed text to the EditText unless type is 50, which marks
     * text from that EditText. The blank is marked right only on an exact, case-sensitive match
     * with getAnswer: for answer "cat", " cat " is right and "Cat" is wrong.
     */
    private void setBlankAnswer(int blankIndex, String text, int type) {
        if (subjectController != null) subjectController.refreshText(blankIndex, text.trim());
        pendingBlankIndex = -1;
        selectedOptionIndex = -1;

        String cleanText = text.trim();
        if (type != 50) {
            // Where a watcher is attached, setting the text fires BlankTextWatcher, which calls
            // back here with type 50 and stores the same trimmed text.
            answerEditTexts.get(blankIndex).setText(cleanText);
        }

        question.getUserAnswer()[blankIndex] = cleanText;
        if (question.getAnswer()[blankIndex].equals(cleanText)) {
            question.getUserRestult()[blankIndex] = true;
        } else {
            question.getUserRestult()[blankIndex] = false;
        }
    }

    /**
     * Only a single typed character against a single-character answer is changed, and only from
     * lowercase to uppercase; for answer "a", the input "A" stays "A" and counts wrong.
     */
    private String matchCase(String input, int blankIndex) {
        String answer = question.getAnswer()[blankIndex];
        if (input.length() == 1 && answer.length() == 1) {
            if (Character.isUpperCase(answer.trim().charAt(0))
                    && Character.isLowerCase(input.trim().charAt(0))) {
                return input.toUpperCase();
            }
        }
        return input;
    }
}
