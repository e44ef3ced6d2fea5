/*
 * Runs a timed word-recitation session for the task that the application's TaskFlowController
 * supplies. Each word is shown either as a four-option choice (types 1 and 2) or as a spelling
 * prompt on an on-screen keyboard (type 3). A Handler tick loop fills a progress bar and opens
 * DictActivity when time runs out. Answers, skips and timeouts first call accumulateTime, then
 * update completedCount and wrongCount, and move on through showNextWord or openDictPage. When
 * nextWord returns null, or a back-key exit is confirmed, submitAndExit stores and uploads the
 * results and leaves with an instruction code.
 */
package com.zalrinor;

import DataStructure.TaskContentBean;
import DataStructure.UserDateBean;
import DataStructure.WordInfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import telrafen.KeyboardView;
import practice.TaskFlowController;
import practice.WordLearner;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

import tool.WordPlayer;

public class ReciteWordActivity extends BaseActivity {
	/**
	 * 关卡复习状态
	 */
	// setting
	private int defaultOptionCount = 4;

	/**
	 * 复习状态
	 */
	// data
	public int totalWords; // total words in task
	/**
	 * Raised once per wrong answer, timeout or skip, so one word can add more than once; a test
	 * finished early also adds each unanswered word.
	 */
	public int wrongCount; // how many word were be recite wrongly

	/**
	 * 复习进度条
	 */
	public ProgressBar progressBar = null;
	public TextView lastResultText = null;
	public TextView feedbackText = null;
	public TextView graspText = null;
	public ImageButton playMusicButton = null;
	public ImageButton deleteWordButton = null;
	public TextView deleteRemindText = null;

	/**
	 * 复习界面
	 */
	public ImageView questionImage = null;
	public TextView questionText = null;
	public LinearLayout choiceLayout = null;
	public Button[] optionButtons = new Button[4];
	public ImageView optionImageA = null;
	public ImageView optionImageB = null;
	public ImageView optionImageC = null;
	public ImageView optionImageD = null;
	public LinearLayout inputLayout = null;
	public TextView wordInputText = null;
	public Button inputButton = null;
	public View simulationInputView = null;

	public WordPlayer audioPlayer = null;

	/**
	 * A single Intent is reused for every dictionary launch, and its extras are overwritten on
	 * each call.
	 */
	Intent intent = new Intent();
	//两次复习记录
	public WordInfo previousWord = null;// 前个单词
	public WordInfo currentWord = null;// 当前单词
	/**
	 * Milliseconds between progress ticks; a word lasts 20 ticks of 5 percent, so charDelay 150
	 * gives 3 seconds per word.
	 */
	public int charDelay;
	private int baseCharDelay; // charDelay before a long spelling word's increase

	public int inputMode;
	/**
	 * 关卡复习控制
	 */
	public int progressValue = 0;
	 /**
	  * Static, so each onCreate replaces the handler that any earlier instance stored here.
	  */
	 public static Handler uiHandler;
	 public boolean firstResume = true;
	 public boolean progressPaused = false;
	 /**
	  * Set by onResume and cleared by openDictPage, which returns early while it is false, so the
	  * dictionary opens once until the screen resumes again.
	  */
	 public boolean resumed = false; // 避免重复打开词典页面

	/**
	 * Words shown since the last periodic save; see showNextWord for the threshold check.
	 */
	private int wordCounter = 0;
	private int counterThreshold = 5;

	public int completedCount;
	/**
	 * 1 when the run counts as finished and 0 for a saved partial run; trySaveProgress copies it
	 * into the task content.
	 */
	private int finishFlag;
	/**
	 * 5 when the word list runs out, 6 when leaving by the back key is confirmed; submitAndExit
	 * and exitWithResult branch on 6.
	 */
	private int exitReason;
	/**
	 * Total answer time in milliseconds, built from elapsed ticks times charDelay.
	 */
	private int useTime = 0;

	private TaskFlowController taskManager;
	private WordLearner currentTask;
	private MyApplication app;
	/**
	 * Allows one retry dialog after a failed upload; a second failure only shows a toast.
	 */
	private boolean resubmitAttempted;

	private int taskType;
	private TaskContentBean taskContent;
	public ProgressDialog progressDialog;

	public UserDateBean userData;
	public ImageButton clearInputButton;
	public KeyboardView inputView;

	/**
	 * Returns true when results were stored or submitted here, or an unfinished pass task already
	 * left; false makes submitAndExit leave through exitWithResult.
	 */
	private boolean handleFinish(boolean finish) {
		if (currentTask.isPassTask()) {
			// An unfinished pass task stores nothing and jumps straight on with instruction code
			// 601.
			if (completedCount < totalWords) {
				taskManager.startActivityByCode(this, 601);
				finish();
				return true;
			}
			updateStarNum();
			taskContent.setFinishFlag(1);
			taskContent.setCompleteNum(completedCount);
			taskContent.setTotal(totalWords);
			taskContent.setWorngNum(wrongCount);
			taskContent.setWorng(currentTask.getLearnedWords());
			taskContent.setRight(currentTask.getAnsweredWords());
			taskContent.setUseTime(useTime);
			taskContent.updateUseTimeStr();
			// Uploads only when this run earned points; on the first failed upload submitScore
			// returns false, and the retry dialog performs the exit instead.
			if (taskContent.getGetAccumulatePoints() <= 0 || submitScore()) {
				exitWithResult();
			}
			return true;
		} else {
			// Finishing a test early counts every unanswered word as wrong: total 30, completed 25
			// and wrong 3 gives wrong 8.
			if (currentTask.isTestTask() && finish) {
				finishFlag = 1;
				if (completedCount < totalWords) {
					wrongCount += totalWords-completedCount;
				}
			} else {
				// A practice run stays open (flag 0) until all words are done, unless the stored
				// content was already marked finished.
				if (completedCount < totalWords && taskContent.getFinishFlag()<=0) {
					//自动保存进度，考试作业除外
					finishFlag = 0;
				} else {
					finishFlag = 1;
				}
			}
			// Test tasks take this branch even when trySaveProgress stores nothing.
			if (trySaveProgress() || currentTask.isTestTask()){
				updateStudentMark();
				app.refreshCompleteNum();
				app.refreshWrongNum();
				app.refreshFinishedContents();
				app.refreshTaskTotal();
				app.refreshTaskAverageOrZero();
				if (finish) {
					if (submitScore()) exitWithResult();
				} else {
					// The periodic save from showNextWord uploads without leaving the screen.
					taskManager.uploadTaskResult();
				}
				return true;
			}
		}
		return false;
	}

	private void submitAndExit() {
		// Leaving a pass task by the back key stores nothing.
		if (exitReason == 6 && taskContent.isPassTaskContent()) {
			exitWithResult();
		} else if (!handleFinish(true)){
			exitWithResult();
		}
	}

	private boolean submitScore() {
		showProgressDialog(1);
		// On success the spinner closes and true lets the caller exit. The first failure swaps in
		// the retry dialog and returns false so the caller does not exit. A later failure only
		// toasts and returns true.
		if (taskManager.uploadTaskResult()) {
			progressDialog.dismiss();
		} else {
			if (!resubmitAttempted) {
				resubmitAttempted = true;
				showProgressDialog(11);
				return false;
			} else {
				Toast.makeText(getApplicationContext(),
						"提交成绩再次失败，请手动截屏主界面后，向老师报告成绩。", Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	private void updateStudentMark() {
		float markPercent;
		if (currentTask.isTestTask()) {
			// Tests score the share of words not missed: total 20 with wrong 3 gives 85. Practice
			// divides correct answers by all attempts: total 20, completed 20 and wrong 5 gives
			// 80.
			markPercent = (totalWords - wrongCount) * (100f/totalWords);
		} else {
			markPercent = completedCount * (100f/(totalWords + wrongCount));
		}
		if (markPercent<0.02) {
			taskContent.setStudentMark(Math.round(2.0)/100);
		} else {
			// Math.round on a float returns an int, so dividing by 100 truncates to a whole
			// percent: 87.456 becomes 8746, then 87.
			taskContent.setStudentMark(Math.round(markPercent * 100f)/100);
		}
	}

	private void updateStarNum() {
		// Same percentage as the practice mark: total 20, completed 20 and wrong 2 gives 90.9,
		// kept as 90 after rounding, which is worth 2 stars.
		float markPercent = completedCount * (100f/(totalWords + wrongCount));
		if (markPercent<0.02) {
			markPercent = Math.round(2.0)/100;
		} else {
			markPercent = Math.round(markPercent * 100f)/100;
		}
		int starNum = 0;
		if (markPercent > 98) {
			starNum = 3;
		} else if (markPercent > 85) {
			starNum = 2;
		} else if (markPercent > 70) {
			starNum = 1;
		}
		// A lower star count never replaces the stored one.
		if (starNum < taskContent.getStarNum()) {
			return;
		}
		// speedPoint compares useTime with 19 ticks per word. With 20 words and charDelay 100 the
		// reference is 38000 ms, so useTime 19000 takes off 10. With the 90 percent above, azPoint
		// is 18 and points are 20 - 10 + 18 = 28.
		int speedPoint = Math.round((float) this.useTime/(totalWords*charDelay*19) * totalWords);
		int azPoint = Math.round(markPercent/100 * totalWords);
		int points = totalWords - speedPoint + azPoint;
		// Stars and points are stored only when this run's points beat the stored ones.
		if (points > taskContent.getGetAccumulatePoints()) {
			taskContent.setGetAccumulatePoints(points);
			taskContent.setStarNum(starNum);
		}
	}

	private void saveProgress() {
		// Called every seventh word for class content; handleFinish(false) stores and uploads
		// without leaving.
		handleFinish(false);
	}

	private void updateProgressText() {
		feedbackText.setText("共"+ totalWords + "题，已完成" + completedCount
				+ "题，错误" + wrongCount
				+ "次，继续努力...");
	}

	private void checkTypedAnswer() {
		// Both sides drop punctuation and whitespace and lower-case with the English locale, so
		// "Ice-cream " matches "icecream".
		String input = inputView.getInputStr()
				.replaceAll("[\\p{Punct}\\p{Space}]+", "")
				.toLowerCase(Locale.ENGLISH);
		// The typed text is cleared in each branch, so the next attempt starts empty.
		if (input == null || input.equals("")) {
			Toast.makeText(getApplicationContext(),
					"未输入任何有效内容，请重新输入。", Toast.LENGTH_SHORT).show();
			wordInputText.setText("");
			inputView.setInputStr("");
		} else {
			String word = currentWord.getEnglish()
					.replaceAll("[\\p{Punct}\\p{Space}]+", "")
					.toLowerCase(Locale.ENGLISH);
			accumulateTime();
			wordInputText.setText("");
			inputView.setInputStr("");
			if (input.equals(word)) {
				// Only stage 0 counts a correct answer toward completion; other stages just move
				// on.
				if (currentTask.getStage() == 0) {
					completedCount++;
					currentTask.recordAnswer(currentWord.getEnglish());
				}
				showNextWord(false);
			} else {
				// A wrong answer is acted on only while progress is below 95.
				if (progressValue < 95) {
					openDictPage(currentWord.getEnglish(), currentWord.getChinese());
				}
			}
		}
	}

	public void initTask() {
		showProgressDialog(2);
		completedCount = 0;
		wrongCount = 0;
		currentTask = taskManager.getWordLearner();
		totalWords = currentTask.getTotalWords();
		taskContent = currentTask.getTaskContent();
		resubmitAttempted = false;

		taskType = taskContent.getType();
		int delayTime;
		int extraDelayTime;
		// The student's own delays apply only to non-class content and only when the base delay is
		// above 1; otherwise the account's defaults are used.
		if (!taskContent.isClassTaskContent() && userData.getStudentDiyBaseWordDelay() > 1) {
			delayTime = userData.getStudentDiyBaseWordDelay();
			extraDelayTime = userData.getStudentDiyExtraWordDelay();
		} else {
			delayTime = userData.getDelay();
			extraDelayTime = userData.getExtraDelay();
		}
		// Each delay unit adds 50 ms per tick, and spelling adds the extra delay: delays 2 and 1
		// give 150 ms per tick, or 3 s per word. Other types leave charDelay unchanged.
		switch (taskType) {
		case 1:
			charDelay = 50 * delayTime;
			lastResultText.setText(taskContent.getContent() + "(英译汉)");
			break;
		case 2:
			charDelay = 50 * delayTime;
			lastResultText.setText(taskContent.getContent() + "(汉译英)");
			break;
		case 3:
			charDelay = 50 * (delayTime + extraDelayTime);
			lastResultText.setText(taskContent.getContent() + "(单词拼写)");
			break;
		default:
			break;
		}
		// Kept so that showNextWord can reapply the long-word increase from the same base for
		// every word.
		baseCharDelay = charDelay;
		progressDialog.dismiss();
	}

	public void showProgressDialog(int dialogType) {
		// An earlier dialog is closed first. Case 11 builds a separate AlertDialog and leaves
		// progressDialog pointing at the dismissed one.
		if (progressDialog != null) progressDialog.dismiss();
		switch (dialogType) {
			case 1:
				this.progressDialog = new ProgressDialog(this);
				this.progressDialog.setTitle("提交成绩中");
				this.progressDialog.setMessage("正在提交成绩，请稍后...");
				this.progressDialog.setCancelable(false);
				this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.show();
				break;
			case 11:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("网络请求失败，请检查你的网络后重新提交！")
						.setCancelable(false)
						.setPositiveButton("重新提交", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Runs one more upload and exits whatever it returns;
								// resubmitAttempted is already true, so a failure here only
								// toasts.
								showProgressDialog(1);
								submitScore();
								exitWithResult();
							}
						})
						.setNegativeButton("截屏成绩单", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Toast.makeText(getApplicationContext(),
										"请手动截屏后，向老师报告成绩。", Toast.LENGTH_SHORT).show();
								exitWithResult();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case 2:
				this.progressDialog = new ProgressDialog(this);
				this.progressDialog.setTitle("初始化作业中");
				this.progressDialog.setMessage("正在初始化作业，请稍后...");
				this.progressDialog.setCancelable(false); // back key won't
				// cancel progress dialog
				this.progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				this.progressDialog.setIndeterminate(true);
				this.progressDialog.show();
				break;
			default:
				break;
		}
	}

	/**
	 * open the dictionary page when a word was recited wrongly
	 *
	 * @param word
	 */
	public void openDictPage(String word, String wordChinese) {
			currentTask.setFresh(false);
			// Returns without counting while the page is already open, so one miss is counted
			// once.
			if (!resumed) return;
			resumed = false;
			accumulateTime();

			// The word is queued for review and the miss counted before leaving; onResume
			// continues after the page closes.
			currentTask.addToReview(currentWord);
			wrongCount++;

			if (inputMode == 3) {
				wordInputText.setText("");
			}

			// A test does not repeat a word, so a miss still completes it.
			if (currentTask.isTestTask()) {
				completedCount++;
			}

			intent.putExtra("word", word);
			intent.putExtra("wordchinese", wordChinese);
			intent.putExtra("is_test_taskcontent", currentTask.isTestTask());
			intent.setClass(this, DictActivity.class);
			startActivity(intent);
	}

	class ButtonClickListener
			implements View.OnClickListener {
		/**
		 * Passed as the second argument to WordPlayer.play; startPronunciation binds the play
		 * button with 0.
		 */
		public int position = 0;

		public ButtonClickListener() {
			super();
		}

		public ButtonClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// One listener serves the play, skip and clear controls, chosen by view id.
			switch (v.getId()) {
				case R.id.image_btn_play_music_of_word:// play music
					try {
						audioPlayer.play(currentWord.getEnglish(), position, false, true);
					} catch (ExecutionException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				case R.id.image_btn_delete_word_from_db:
				case R.id.text_recite_remind_of_delete_btn:
					// Skipping counts as a wrong answer and moves on without opening the
					// dictionary. Like an answer, it first counts and stops the word's timer.
					if (progressValue < 95) {
						accumulateTime();
						currentTask.addToReview(currentWord);
						wrongCount++;

						if (inputMode == 3) {
							wordInputText.setText("");
						}

						if (currentTask.isTestTask()) {
							completedCount++;
						}

						showNextWord(false);
					}
					break;
				// Clears both the shown text and the keyboard's buffer so they stay in step.
				case R.id.et_input_clear:
					wordInputText.setText("");
					inputView.setInputStr("");
					break;
			}
		}
	}

	/**
	 * output a new word to display, mode: select or show
	 */
	protected void showNextWord(boolean firstLaunch) {
		currentWord = currentTask.nextWord();
		if (currentWord == null) { //没有剩余单词，任务完成
			// Reason 5 marks a normal end through submitAndExit.
			exitReason = 5;
			submitAndExit();
			return;
		}
		// The counter is read before it increments, so with threshold 5 a save happens on the
		// seventh word after each reset, and only for class content.
		if ((wordCounter++) > counterThreshold && currentTask.getTaskContent().isClassTaskContent()) {
			wordCounter = 0;
			saveProgress();
		}
		updateProgressText();

		if (taskType == 1) {
			questionText.setText(currentWord.getEnglish());
			choiceLayout.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.GONE);
			simulationInputView.setVisibility(View.GONE);
		} else if (taskType == 2) {
			questionText.setText(currentWord.getChinese());
			choiceLayout.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.GONE);
			simulationInputView.setVisibility(View.GONE);
		} else if (taskType == 3) {
			choiceLayout.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			simulationInputView.setVisibility(View.VISIBLE);

			// 长单词延长作答时间
			charDelay = baseCharDelay;
			// Each letter beyond five adds 50 ms per tick: "elephant" (8 letters) adds 150 ms, or
			// 3 seconds over 20 ticks.
			if (currentWord.getEnglish().length() > 5) {
				// Each word's increase is added to the base that initTask set, so it does not carry
				// over to the next word.
				charDelay+=(currentWord.getEnglish().length() - 5) * 50;
			}
			questionText.setText(currentWord.getChinese());
			// A new keyboard is built for each spelling word; both its finish key and the input
			// button submit through checkTypedAnswer.
			inputView = new KeyboardView(ReciteWordActivity.this, wordInputText, new KeyboardView.KeyboardListener() {
				@Override
				public void onFinish() {
					checkTypedAnswer();
				}
			}, null);
			inputButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkTypedAnswer();
				}
			});
		}

		// The button at the index from getOptionRight gets a listener marked correct; the other
		// three get one marked wrong.
		if (taskType == 2 || taskType == 1) {
			for (int i = 0; i < 4; ++i) {
				optionButtons[i].setText(currentWord.option[i]);
				if (currentWord.getOptionRight() == i) {
					optionButtons[i].setOnTouchListener(new OptionTouchListener(true));
				} else {
					optionButtons[i].setOnTouchListener(new OptionTouchListener(false));
				}
			}
		}

		// The first word starts a fresh tick chain; later words restart the count without queuing
		// a new tick.
		if (firstLaunch) {
			startRecite();
		} else {
			restartProgress();
		}
	}

	/**
	 * save progress into the task content when it was improved
	 *
	 */
	public boolean trySaveProgress() {
		if (currentTask.isPassTask()) return false;
		// A run with fewer completed words than the stored count never overwrites it.
		if (completedCount < taskContent.getCompleteNum()) return false;
		// && binds tighter than ||. The run is stored when the completed count changed and either
		// the run is unfinished or the stored one is not finished, or when there are no more
		// errors than stored. Example: stored 10 done and 4 wrong, now 12 done and 6 wrong of 20,
		// is saved.
		if (completedCount != taskContent.getCompleteNum()
				&& (completedCount<totalWords || taskContent.getFinishFlag() <= 0)
				|| taskContent.getWorngNum() >= wrongCount) {//进度更新或错误次数更少
			taskContent.setCompleteNum(completedCount);
			taskContent.setFinishFlag(finishFlag);
			taskContent.setTotal(totalWords);
			taskContent.setWorngNum(wrongCount);
			taskContent.setWorng(currentTask.getLearnedWords());
			taskContent.setRight(currentTask.getAnsweredWords());
			taskContent.setUseTime(useTime);
			taskContent.updateUseTimeStr();
			return true;
		}
		return false;
	}

	public void exitWithResult() {
		accumulateTime();
		// Codes for startActivityByCode; pass content picks its code by whether the back key ended
		// the run.
		int instruction = 20013;
		if (taskContent.isPassTaskContent()) {
			if (exitReason == 6) {
				instruction = 601;
			} else {
				instruction = 20018;
			}
		}

		taskManager.startActivityByCode(this, instruction);
		finish(); // remove activity from memory
	}

	/**
	 * start max progress bar and recite process
	 */
	public void startRecite() {
		// Starts a new tick chain from zero and plays the word.
		progressValue = 0;
		progressBar.setProgress(0);
		progressPaused = false;
		uiHandler.sendEmptyMessage(1);
		startPronunciation();
	}

	/**
	 * resume progress from start or pause
	 */
	public void resumeProgress() {
		progressPaused = false;
		// Queues a new tick because a pause ends the chain at the next tick.
		uiHandler.sendEmptyMessage(1);
	}

	public void accumulateTime() {
		// Adds the ticks actually shown times charDelay: progress 40 at 100 ms per tick adds 800
		// ms. It then pauses the loop and empties the bar, which is why each answer path calls it
		// first.
		this.useTime+=charDelay*(progressBar.getProgress()/5);
		progressPaused = true;
		progressValue = 0;
		progressBar.setProgress(0);
	}

	public void restartProgress() {
		// Queues no tick; the countdown goes on through the delayed tick still pending from the
		// previous word.
		progressValue = 0;
		progressPaused = false;
		startPronunciation();
	}

	public void pauseProgress() {
		progressPaused = true;
	}

	public void startPronunciation() {
		// Chinese-to-English tasks (type 2) play no sound; the others play on a worker thread and
		// rebind the replay button.
		if (taskType != 2) {
			// 启动线程开始播放音乐
			PronunciationThread myThread = new PronunciationThread();
			myThread.start();
			playMusicButton.setOnClickListener(new ButtonClickListener(0));
		}
	}

	/**
	 * Plays the current word off the UI thread; failures are only printed.
	 */
	public class PronunciationThread extends Thread {

		@Override
		public void run() {
			super.run();
			try {
				audioPlayer.play(currentWord.getEnglish(), 0, true, true);
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	class OptionTouchListener implements View.OnTouchListener {
		private boolean correct;

		private OptionTouchListener(boolean correct) {
			this.correct = correct;
		}
		public boolean onTouch(View v, MotionEvent event) {
			// The answer is taken on ACTION_UP, while DOWN and MOVE only grey the button;
			// returning true consumes every touch.
			switch (event.getAction() ){
				case MotionEvent.ACTION_UP: {
					accumulateTime();
					// Makes the background transparent, clearing the grey press highlight.
					v.getBackground().setAlpha(0);
					if (correct) {
						if (currentTask.getStage() == 0) {
							completedCount++;
							currentTask.recordAnswer(currentWord.getEnglish());
						}
						showNextWord(false);
					} else {
						if (progressValue < 95 && currentWord != null) {
							openDictPage(currentWord.getEnglish(), currentWord.getChinese());
						}
					}
					break;
				}
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE: {
					v.setBackgroundColor(0xffe3e3e3);
					break;
				}
			}
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity finishes this screen when the app restarts; it is then not set up.
		if (isFinishing()) return;
		com.tencent.bugly.crashreport.CrashReport.setUserSceneTag(this, 90410);

		setContentView(R.layout.activity_recite_word);

		progressBar = (ProgressBar) findViewById(R.id.progressbar);// 进度条
		lastResultText = (TextView) findViewById(R.id.text_recite_last_word_right_or_wrong);
		feedbackText = (TextView) findViewById(R.id.text_recite_info_feedback);
		graspText = (TextView) findViewById(R.id.text_recite_grasp);
		playMusicButton = (ImageButton) findViewById(R.id.image_btn_play_music_of_word);
		deleteWordButton = (ImageButton) findViewById(R.id.image_btn_delete_word_from_db);
		deleteRemindText = (TextView) findViewById(R.id.text_recite_remind_of_delete_btn);

		questionImage = (ImageView) findViewById(R.id.image_question);

		questionText = (TextView) findViewById(R.id.text_recite_question);
		choiceLayout = (LinearLayout) findViewById(R.id.line_chocie);
		inputLayout = (LinearLayout) findViewById(R.id.ll_word_input);
		wordInputText = (TextView) findViewById(R.id.et_word_input);
		inputButton = (Button) findViewById(R.id.btn_word_input);

		optionButtons[0] = (Button) findViewById(R.id.button_a);
		optionButtons[1] = (Button) findViewById(R.id.button_b);
		optionButtons[2] = (Button) findViewById(R.id.button_c);
		optionButtons[3] = (Button) findViewById(R.id.button_d);

		optionImageA = (ImageView) findViewById(R.id.image_a);
		optionImageB = (ImageView) findViewById(R.id.image_b);
		optionImageC = (ImageView) findViewById(R.id.image_c);
		optionImageD = (ImageView) findViewById(R.id.image_d);

		simulationInputView = findViewById(R.id.include_simulation_input);
		clearInputButton = (ImageButton) findViewById(R.id.et_input_clear);

		app = (MyApplication) getApplicationContext();
		taskManager = app.getTaskManager();
		currentTask = taskManager.getWordLearner();
		userData = app.getCurrentUser();
		audioPlayer = new WordPlayer(this, "dict");

		uiHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: 
						// Each tick adds 5 percent and schedules the next one after charDelay
						// unless paused; at 100 the word counts as missed and the dictionary
						// opens.
						progressValue += 5;
						progressBar.setProgress(progressValue);
						if (progressValue < 100) {
							if (!progressPaused) {
								uiHandler.sendEmptyMessageDelayed(1, charDelay);
							}
						} else if (progressValue >= 100) {
							openDictPage(currentWord.getEnglish(), currentWord.getChinese());
						}
						break;
					// Message 9 finishes the screen.
					case 9:
						finish();
						break;
				}
			}
		};

		//init onclick event
		ButtonClickListener onClickListener = new ButtonClickListener();

		// The delete button and its reminder text both skip the word through the same listener.
		deleteWordButton.setOnClickListener(onClickListener);
		deleteRemindText.setOnClickListener(onClickListener);
		clearInputButton.setOnClickListener(onClickListener);

		//init data
		initTask();
		//start reciting
		showNextWord(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initTask creates progressDialog; a screen finished by the restart check has none.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event){
		 // Back pauses the timer behind a confirm dialog: "返回" queues a new tick to resume, and
		 // "确定" leaves with reason 6.
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 String msg;
			 if (currentTask.isTestTask()) {
				 msg = "你尚未完成考试，且退出后无法重做，确认退出吗？";
			 } else {
				 msg = "你尚未完成此次作业，确认退出吗？";
			 }
			 AlertDialog dialog = new AlertDialog.Builder(ReciteWordActivity.this)
					 .setTitle(msg)
					 .setIcon(android.R.drawable.ic_dialog_info)
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 exitReason = 6;
							 submitAndExit();
						 }
					 }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 resumeProgress();
						 }
					 }).create();
			dialog.setCancelable(false);
			dialog.show();
			pauseProgress();
			return true;
		 }
		 return super.onKeyDown(keyCode, event);
	 }

	 @Override
	 protected void onResume() {
		super.onResume();
		// openDictPage clears resumed, so it is still true on a return from anywhere else (the
		// home key); the word and its running timer then go on as they were.
		boolean fromDict = !resumed;
		resumed = true;
		// onCreate already started the first word; later resumes from DictActivity go on below.
		if (firstResume) {
			firstResume = false;
		} else if (fromDict) {
			// A test already completed the missed word, so it moves on to the next one; practice
			// restarts the same word's timer and sound from zero.
			if (currentTask.isTestTask()) {
				showNextWord(true);
			} else {
				updateProgressText();
				startRecite();
			}
		}
	 }
}
