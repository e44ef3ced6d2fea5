/*
 * Drives one task from start to upload. startTaskContent stores the task, picks a source code from
 * its kind and grabs the application before calling startTask, which branches on that code. Pass,
 * set and review tasks first spend physical strength, then either recite words through a
 * WordLearner (type below 10) or answer questions through a QuestionNavigator. Finished question
 * tasks go straight to the result screen, and class tasks go to the ranking screen. The navigator
 * calls back into startActivityByCode and uploadTaskResult. The upload sends the result fields of
 * the shared TaskContentBean and credits server rewards to the user data. Several changed flags on
 * the application are set along the way.
 */
package practice;

import DataStructure.IncludeWordBean;
import DataStructure.QuestionTransferBean;
import DataStructure.TaskContentBean;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalrinor.ChallengePassActivity;
import com.zalrinor.InnerSpaceQuestionActivity;
import com.zalrinor.MainActivity;
import com.zalrinor.MyApplication;
import com.zalrinor.PassTaskContentResultActivity;
import com.zalrinor.R;
import com.zalrinor.ReciteWordActivity;
import com.zalrinor.SelectQuestionActivity;
import com.zalrinor.StudentRankingActivity;
import com.zalrinor.TaskResultActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.network.ServerApi;
import app.network.StudentNetApi;
import tool.AppUtils;
import tool.DateUtils;
import tool.TaskUtils;

/**
 * Coordinates the overall flow of a task: choosing the right learning stage
 * (recite words / answer questions), walking through the questions and
 * uploading the result.
 */
public class TaskFlowController {

	private TaskContentBean taskContent;
	/**
	 * One of 7001 to 7004, set only by setTaskContent; startTask branches on it.
	 */
	private int taskSourceType;
	private WordLearner wordLearner;
	private QuestionNavigator questionNavigator;
	/**
	 * Stays null until startTaskContent runs; every method that reads user data needs that call to
	 * have happened first.
	 */
	private MyApplication application;

	/**
	 * Start the reciting stage for the task.
	 */
	private boolean startReciting(Context context) {
		if (!prepareWords(context))
			return false;
		startActivityByCode(context, 20016);
		return true;
	}

	/**
	 * Start the question-practice stage for the task.
	 */
	private boolean startPractice(Context context) {
		// Without storage permission, the ranking screen's handler gets message 12001 when it
		// exists; otherwise a toast is shown, and the stage does not start.
		if (!this.application.isStoragePermissionGranted()) {
			if (StudentRankingActivity.messageHandler != null)
				StudentRankingActivity.messageHandler
					.sendEmptyMessage(12001);
			else
				Toast.makeText(context, "未获取到存储权限，无法进行此项作业。", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!prepareQuestions(context))
			return false;
		// Moves the cursor from -1 to the first question, then lets canSwitchTo open the screen
		// that fits its type.
		this.questionNavigator.nextQuestion();
		this.questionNavigator.canSwitchTo(0, 0);
		return true;
	}

	/**
	 * Fetch the word list for this task and create a WordLearner.
	 */
	private boolean prepareWords(Context context) {
		IncludeWordBean words = ServerApi.getIncludeWord(this.taskContent
				.getIncludewordId());
		if (words == null)
			return false;
		// Keeps the fetched word list in the application's shared list before the learner is built
		// from it.
		this.application.getIncludeWords().add(words);
		this.wordLearner = new WordLearner(context, words, this.taskContent,
				this.taskContent.getType());
		return true;
	}

	/**
	 * Prepare the question stage: compute elapsed/remaining time, load the
	 * question list, and create the QuestionNavigator.
	 */
	private boolean prepareQuestions(Context context) {
		// Resumes the clock from stored usage. With a 600000 ms limit and 120000 ms used, 480000
		// ms remain. Without a limit the used time becomes the elapsed time.
		if (this.taskContent.getLimitMillisecond() > 0L) {
			this.taskContent.setLimitTime(true);
			this.taskContent
					.setSurplusTime(this.taskContent.getLimitMillisecond()
							- this.taskContent.getUseTime());
		} else {
			this.taskContent.setLimitTime(false);
			this.taskContent.setPastTime(this.taskContent.getUseTime());
		}
		ArrayList<QuestionTransferBean> questions = ServerApi
				.getQuestionList(this.taskContent.getQuestionBookId());
		if (questions == null)
			return false;
		this.questionNavigator = new QuestionNavigator(context, questions,
				this.taskContent, this);
		// Restores earlier answers before any question screen opens.
		this.questionNavigator.fillUnansweredAnswers();
		return true;
	}

	private void openCurrentQuestion(Context context) {
		MyApplication application = (MyApplication) context
				.getApplicationContext();
		if (!application.isStoragePermissionGranted()) {
			// Same permission check as startPractice, but it reports through the result screen's
			// handler.
			if (TaskResultActivity.messageHandler != null)
				TaskResultActivity.messageHandler
					.sendEmptyMessage(12001);
			else
				Toast.makeText(context, "未获取到存储权限，无法进入解析界面。", Toast.LENGTH_LONG).show();
			return;
		}
		this.questionNavigator.canSwitchTo(0, 0);
	}

	public void setTaskContent(TaskContentBean content) {
		this.taskContent = content;
		// Pass is checked first, so content that is both pass and class is treated as pass (7003).
		// Anything not pass, class (7001) or review (7004) becomes 7002.
		if (content.isPassTaskContent()) {
			this.taskSourceType = 7003;
		} else if (content.isClassTaskContent()) {
			this.taskSourceType = 7001;
		} else if (content.isReviewTaskContent()) {
			this.taskSourceType = 7004;
		} else {
			this.taskSourceType = 7002;
		}
	}

	public void startActivityByCode(Context context, int code) {

		Intent intent = new Intent();
		switch (code) {
		case 20016: {// 跳转到背单词模块
			intent.setClass(context, ReciteWordActivity.class);
			break;
		}

		case 20001: {// 跳转到问题选择界面
			intent.setClass(context, SelectQuestionActivity.class);
			break;
		}

		case 20002: {// 跳转到问题界面
			intent.setClass(context, InnerSpaceQuestionActivity.class);
			break;
		}

		// The ranking screen gets the ranking type 8102 as an extra.
		case 20014:// 跳转到排行榜界面
			intent.putExtra("ranking_type", 8102);
			intent.setClass(context, StudentRankingActivity.class);
			break;

		case 20018:
			intent.setClass(context, PassTaskContentResultActivity.class);
			break;
		case 20013: {// 跳转到结果界面
			intent.setClass(context, TaskResultActivity.class);
			break;
		}

		case 20007: {// 跳转到主界面
			intent.setClass(context, MainActivity.class);
			break;
		}
		case 20019: {// 跳转到闯关界面
			intent.setClass(context, ChallengePassActivity.class);
			break;
		}

		// 601 is the only code that returns without calling startActivity.
		case 601:
			return;
		default:
			break;

		}
		context.startActivity(intent);
	}

	public void chooseQuestion(Context context, int index, int smallIndex) {
		// Out-of-range indices return early and open nothing.
		if (this.questionNavigator.selectQuestion(index, smallIndex) == null)
			return;
		this.questionNavigator.setCurrentIndex(index);
		this.questionNavigator.setSmallIndex(smallIndex);
		openCurrentQuestion(context);
	}

	public boolean uploadTaskResult() {
		Map<String, Object> connectResult = null;
		Map<String, String> paramMap = new HashMap<String, String>();
		// Every value is sent as a string, with numbers converted through concatenation.
		paramMap.put("task_content_source_type", taskSourceType + "");
		paramMap.put("task_content_type", this.taskContent.getType() + "");
		paramMap.put("studentid", this.application.getUserData().getStudentid()
				+ "");
		paramMap.put("taskid", this.taskContent.getPrarentTaskId() + "");
		paramMap.put("taskcontentid", this.taskContent.getTaskContentId() + "");
		paramMap.put("finishflag", this.taskContent.getFinishFlag() + "");
		paramMap.put("completenum", this.taskContent.getCompleteNum() + "");
		paramMap.put("worngnum", this.taskContent.getWorngNum() + "");
		paramMap.put("worng", this.taskContent.getWorng());
		paramMap.put("useTime", this.taskContent.getUseTime() + "");
		String wrongMessage = this.taskContent.getWrongMessageJsonString();
		// Wrong, unfinished and right messages are sent only when non-blank.
		if (wrongMessage != null && wrongMessage.trim().length() > 0) {
			paramMap.put("wrong_message", wrongMessage);
		}
		String noCompleteMessage = this.taskContent.getNoCompleteMessage();
		if (noCompleteMessage != null && noCompleteMessage.trim().length() > 0) {
			paramMap.put("no_complete_message", noCompleteMessage);
		}
		String right = this.taskContent.getRight();
		if (right != null && right.trim().length() > 0) {
			paramMap.put("right_message", right);
		}
		paramMap.put("total", this.taskContent.getTotal() + "");
		paramMap.put("usermark", this.taskContent.getStudentMark() + "");
		paramMap.put("accumulate_points", this.taskContent
				.getGetAccumulatePoints()
				+ "");
		paramMap.put("star_num", this.taskContent.getStarNum() + "");
		AppUtils.logMap(paramMap);
		// These local lists and changed flags are set before the network call, so they are set
		// even when the upload fails.
		if (this.taskContent.isClassTaskContent()) {
			TaskUtils.updateAllCompleteFlags(this.application.getTaskList());
			this.application.setTaskListChanged(true);
		} else if ((this.taskContent.isClassTaskContent())
				|| (this.taskContent.isPassTaskContent())) {
			if (this.taskContent.isPassTaskContent())
				this.application.setTaskContentChanged(true);
		} else {
			TaskUtils.updateAllCompleteFlags(this.application
					.getFinishedTasks());
			this.application.setFinishedTasksChanged(true);
		}
		connectResult = StudentNetApi.submitTaskContentResult(paramMap);
		// No response, -10006, -10002 and any unlisted status all return false. Only -10001
		// credits rewards and returns true.
		if (connectResult == null) {
			return false;
		}

		switch ((int) connectResult.get("intent return stutes")) {
		case -10006:
			return false;

		case -10002:
			return false;

		case -10001: {
			int currentPraise = (int) connectResult.get("award_praise");
			int currentAP = (int) connectResult.get("award_accumulate_points");
			int addAP = (int) connectResult.get("add_accumulate_points");
			// The task keeps only the award points, while the user totals get award plus added
			// points. With award 5 and added 3, the task gains 5 and the user's current and
			// all-time points gain 8.
			int totalAP = addAP + currentAP;
			// Praise is credited only when positive, along with the hint flag, the amount and
			// today's date.
			if (currentPraise > 0) {
				this.taskContent.setGetPraise(currentPraise);
				this.application.getUserData()
						.setCurrentPraise(
								this.application.getUserData()
										.getCurrentPraise() + currentPraise);
				this.application.getUserData().setHintIncreasePraise(true);
				this.application.getUserData().setLastIncreasePraise(
						currentPraise);
				this.application.getUserData().setLastIncreasePraiseDate(
						DateUtils.today());
			}
			if (totalAP > 0) {
				this.taskContent.setGetAccumulatePoints(this.taskContent
						.getGetAccumulatePoints() + currentAP);
				this.application.getUserData().setCurrentAccumulatePoints(
						this.application.getUserData()
								.getCurrentAccumulatePoints()
								+ totalAP);
				this.application.getUserData().setHintIncreaseAccumulatePoints(
						true);
				this.application.getUserData().setLastIncreaseAccumulatePoints(
						totalAP);
				this.application.getUserData().setLastIncreaseAccumulatePointsDate(
						DateUtils.today());
				this.application
						.getUserData()
						.setAllAccumulatePoints(
								this.application.getUserData()
										.getAllAccumulatePoints() + totalAP);
			}
			this.application.setUserDataChanged(true);
			return true;
		}

		default:
			break;
		}
		return false;
	}

	/**
	 * Start the task for the current mode (class/set/pass/review) if the student
	 * still has enough physical strength.
	 */
	public boolean startTask(Context context) {
		if (this.taskContent == null)
			return false;
		// Pass tasks skip the finished check and always spend strength and start again.
		if (this.taskSourceType == 7003) {
			return startTaskIfEnergyEnough(context);
		}

		int jumpId = 0;

		// If the task is already finished, show its result; otherwise start it
		// according to its source type.
		if ((this.taskContent.getFinishFlag() > 0)
				&& (this.taskContent.getType() >= 10)) {
			if (!prepareQuestions(context))
				return false;
			jumpId = 20013;
		} else {
			switch (this.taskSourceType) {
			case 7001: {
				jumpId = 20014;
				break;
			}
			case 7002:
			case 7004: {
				return startTaskIfEnergyEnough(context);
			}

			// Any other source type returns true without opening a screen.
			default:
				return true;
			}

		}

		startActivityByCode(context, jumpId);
		return true;
	}

	public boolean startTaskContent(Context context, TaskContentBean content) {
		setTaskContent(content);
		this.application = ((MyApplication) context.getApplicationContext());
		return startTask(context);
	}

	public WordLearner getWordLearner() {
		return this.wordLearner;
	}

	public boolean startTaskIfEnergyEnough(Context context) {
		if (this.taskContent == null)
			return false;
		// Strength is spent before the stage loads, so a later failure to load words or questions
		// still returns false after the deduction.
		if (!consumePhysicalStrength(context)) {
			Toast.makeText(context, "体力不支，请恢复体力后再来。", Toast.LENGTH_SHORT).show();
			return false;
		}
		this.application.setUserDataChanged(true);
		if (this.taskContent.getType() < 10) {
			if (!startReciting(context))
				return false;
		} else if (!startPractice(context))
			return false;

		return true;
	}

	public QuestionNavigator getQuestionNavigator() {
		return this.questionNavigator;
	}

	public void restartTask(Context context) {
		// -1 makes the following nextQuestion land on the first question, the same as a fresh
		// start.
		this.questionNavigator.setCurrentIndex(-1);
		this.questionNavigator.setSmallIndex(0);
		this.questionNavigator.nextQuestion();
		openCurrentQuestion(context);
	}

	public TaskContentBean getTaskContent() {
		return this.taskContent;
	}

	/**
	 * Deduct one task's physical strength cost. Notice: member students only
	 * deduct half of the normal cost.
	 */
	public boolean consumePhysicalStrength(Context context) {
		// Class tasks cost nothing and always pass.
		if (this.taskContent.isClassTaskContent())
			return true;
		int currentStrength = this.application.getUserData()
				.getPhysicalStrength();
		int useStrength = this.application.getUserData()
				.getUsePhysicalStrengthEachTaskContent();
		if (this.application.getUserData().isMember()) {
			// Integer division, so a cost of 5 becomes 2 for members.
			useStrength /= 2;
		}
		if (currentStrength < useStrength)
			return false;
		this.application.getUserData().setPhysicalStrength(
				currentStrength - useStrength);
		this.application.getUserData().setAllUsePhysicalStrength(
				this.application.getUserData().getAllUsePhysicalStrength()
						+ useStrength);
		this.application.setPhysicalStrengthChanged(true);
		this.application.setUserDataChanged(true);
		// The local deduction is already applied. If the server call fails only a toast is shown,
		// and true is still returned.
		if (!StudentNetApi.subPhysicalStrength(this.application.getUserData()
				.getStudentid(), useStrength)) {
			Toast.makeText(context, R.string.intent_error, Toast.LENGTH_SHORT)
					.show();
		}
		return true;
	}

	public MyApplication getApplication() {
		return this.application;
	}
}
