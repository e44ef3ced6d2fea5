/*
 * Holds the questions of one task and the position of the question on screen, then grades the
 * answers and writes the result into the shared TaskContentBean. TaskFlowController builds it
 * after loading questions and calls fillUnansweredAnswers right away, so earlier answers are
 * restored and locked before anything is shown. The controller and the screens then move the
 * cursor with nextQuestion, previousQuestion and selectQuestion. canSwitchTo makes sure the screen
 * matches the question type. submit grades through gradeAnswers and, when the result should be
 * kept, uploads it by calling back the controller's uploadTaskResult.
 */
package practice;

import DataStructure.QuestionTransferBean;
import DataStructure.TaskContentBean;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import app.network.ServerApi;
import tool.ParamEncoder;
import tool.QuestionUtils;
import tool.StringUtils;

/**
 * Manages the questions of one task: navigation, answer collection, grading and
 * result submission.
 */
public class QuestionNavigator {

	/**
	 * Stays the last question reached and is not cleared when nextQuestion runs past the end.
	 */
	private QuestionTransferBean currentQuestion;
	private Context context = null;

	/**
	 * Starts at -1 so the first nextQuestion lands on index 0.
	 */
	private int currentIndex = -1;
	private int smallIndex = -1;

	private int wrongAnswerCount = 0;
	private int wrongCount = 0;

	private ArrayList<QuestionTransferBean> questions;
	private TaskFlowController owner;
	private TaskContentBean taskContent;
	private int questionCount;
	/**
	 * One flag per question, set when the question is visited through selectQuestion, nextQuestion
	 * or previousQuestion; allAnswered reads these flags.
	 */
	private boolean[] answered;
	/**
	 * Total sub-questions across all questions; it is the denominator for completion and the
	 * "total" sent on upload.
	 */
	private int subQuestionTotal;

	public QuestionNavigator(Context context,
			ArrayList<QuestionTransferBean> questions,
			TaskContentBean taskContent, TaskFlowController controller) {
		this.context = context;
		this.questions = questions;
		this.owner = controller;
		this.taskContent = taskContent;
		this.questionCount = questions.size();
		this.answered = new boolean[this.questionCount];
		this.subQuestionTotal = 0;
		for (QuestionTransferBean question : questions) {
			// Resets each question's stored user answers and results before counting, so a reused
			// question list starts empty.
			question.initQuestionUserAnswerAndResult();
			this.subQuestionTotal += QuestionUtils.countSubQuestions(question);
		}
	}

	/**
	 * Grade all of the user's answers.
	 * 
	 * @return true when the new result is better than the old one and should be
	 *         uploaded
	 */
	private boolean gradeAnswers() {
		String rightList = "";
		String wrongList = "";
		String unfinishedList = "";

		float smallScore = QuestionUtils.computeScoreUnit(this.questions);

		// Starts at the full total and is lowered once per blank answer, so it ends as the number
		// of sub-questions that have an answer, right or wrong.
		int answeredCount = this.subQuestionTotal;
		HashMap<String, String> wrongAnsweredMap = new HashMap<String, String>();
		float mark = 0.0F;
		// Reset on every call so repeated submits do not stack the count.
		this.wrongAnswerCount = 0;
		for (QuestionTransferBean question : this.questions) {
			String wrongStr = question.getQuestionid() + "(";
			String unfinishedStr = "";
			boolean[] results = question.getUserRestult();
			String[] userAnswers = question.getUserAnswer();

			int unfinishedNum = 0;
			int wrongNum = 0;
			// Each sub-question ends up in exactly one bucket: blank answer is unfinished, false
			// result is wrong, otherwise right and scored. For question 5 with sub 1 wrong, sub 2
			// blank and sub 3 right, the lists end as wrong "5(1);", unfinished "5(2)" and right
			// "5(3)".
			for (int i = 0; i < results.length; i++) {
				int smallQuestionId = QuestionUtils.getSubQuestionId(question,
						i);
				if (!StringUtils.isValidText(userAnswers[i])) {
					unfinishedNum++;
					unfinishedStr = unfinishedStr + question.getQuestionid()
							+ "(" + smallQuestionId + "),";
					answeredCount--;
				} else if (!results[i]) {
					wrongNum++;
					// A sub-question id of -1 is only logged; it still counts in wrongNum but is
					// left out of the wrong string and the answer map.
					if (smallQuestionId != -1) {
						wrongStr = wrongStr + smallQuestionId + ",";
						wrongAnsweredMap.put(question.getQuestionid() + "("
								+ smallQuestionId + ")", userAnswers[i]);
					} else {
						Log.e("QuestionFactory",
								"getWorngQuestionIds smallQuestionId error ");
					}
				} else {
					mark += QuestionUtils.weightedScore(question, smallScore);
					rightList = rightList + question.getQuestionid() + "("
							+ smallQuestionId + "),";
				}
			}

			if ((wrongNum != 0) && (wrongStr.length() > 1)) {
				this.wrongAnswerCount += wrongNum;
				// Replaces the trailing comma with ")", so subs 2 and 4 of question 7 give
				// "7(2,4)". Each question's entry keeps its ";" terminator.
				wrongStr = wrongStr.substring(0, wrongStr.length() - 1) + ")";
				wrongList = wrongList + wrongStr + ";";
			}
			// Every question's block is prefixed with a comma, so the leading comma of the whole
			// list is stripped further down.
			if ((unfinishedNum != 0) && (unfinishedStr.length() > 1))
				unfinishedList = unfinishedList + ","
						+ unfinishedStr.substring(0, unfinishedStr.length() - 1);
		}
		if (rightList.length() > 2)
			rightList = rightList.substring(0, rightList.length() - 1);
		String unfinishedQuestions = unfinishedList.length() > 2 ? unfinishedList
				.substring(1) : unfinishedList;

		// Keeps the stored result when the new one scores lower and has no more answered
		// sub-questions. With a stored mark of 80 and 10 complete, a new 70 with 10 complete
		// returns false, while 70 with 11 complete replaces it.
		if ((mark < this.taskContent.getStudentMark())
				&& (answeredCount <= this.taskContent.getCompleteNum()))
			return false;

		// update this task's result
		this.taskContent.setCompleteNum(answeredCount);
		this.taskContent.setWorng(wrongList);
		this.taskContent.setRight(rightList);
		this.taskContent.setWorngNum(this.wrongAnswerCount);
		this.taskContent.setWrongMessageJsonString(wrongAnsweredMap);
		this.taskContent.setNoCompleteMessage(unfinishedQuestions);
		this.taskContent.setStudentMark(mark);
		// Must run before updateUseTimeStr so the string is built from the fresh time.
		updateUseTime();
		this.taskContent.updateUseTimeStr();
		return true;
	}

	private void updateUseTime() {
		// A limited task keeps remaining time, so the time used is the limit minus what is left.
		// This is the reverse of how prepareQuestions derived the remaining time from useTime.
		if (this.taskContent.isLimitTime()) {
			this.taskContent.setUseTime(this.taskContent.getLimitMillisecond()
					- this.taskContent.getSurplusTime());
		} else
			this.taskContent.setUseTime(this.taskContent.getPastTime());
	}

	/**
	 * Activate the question at the given position.
	 */
	public QuestionTransferBean selectQuestion(int index, int smallIndex) {
		// An index past the end returns null and leaves the cursor unchanged. A negative index is
		// not checked and makes ArrayList.get throw.
		if (this.questions.size() <= index)
			return null;
		this.currentQuestion = this.questions.get(index);
		this.currentIndex = index;
		this.smallIndex = smallIndex;
		this.answered[this.currentIndex] = true;
		return this.currentQuestion;
	}

	/**
	 * For sub-questions the student already completed, restore the stored
	 * wrong answer (or the right answer) and lock it so it cannot be modified
	 * again.
	 */
	public void fillUnansweredAnswers() {
		// Only a task that was started before (some completed sub-questions or a finish flag) has
		// stored answers to restore.
		if ((this.taskContent.getCompleteNum() < 1)
				&& (this.taskContent.getFinishFlag() < 1))
			return;
		HashMap<String, String> wrongMap = ServerApi.getQuestionWrongMessage(this.owner.getApplication()
						.getUserData().getStudentid(), this.taskContent
						.getTaskContentId());
		String[] unCompleteArray = null;
		if ((this.taskContent.getNoCompleteMessage() != null)
				&& (this.taskContent.getNoCompleteMessage().trim().length() > 0))
			unCompleteArray = this.taskContent.getNoCompleteMessage().trim().split(",");

		// Attaches the encoded wrong-answer map and unfinished list to crash reports as user data.
		com.tencent.bugly.crashreport.CrashReport.putUserData(this.context, "wrongMap", ParamEncoder.encode(wrongMap));
		com.tencent.bugly.crashreport.CrashReport.putUserData(this.context, "noCompleteArray", ParamEncoder.encode(unCompleteArray));
		for (QuestionTransferBean question : this.questions) {
			String[] smallQuestionIds = QuestionUtils.buildSubIds(question);
			for (int j = 0; j < smallQuestionIds.length; j++) {
				// Sub-questions listed as unfinished are skipped, so they stay blank and editable.
				if (StringUtils.indexInArray(smallQuestionIds[j],
						unCompleteArray) >= 0)
					continue;
				String userAnswer = "";
				if ((wrongMap != null) && (wrongMap.size() > 0)
						&& (wrongMap.containsKey(smallQuestionIds[j]))) {
					// A stored value of "(0)" clears the answer and skips the lock below, so that
					// sub-question can still be answered.
					if (wrongMap.get(smallQuestionIds[j])
							.equals("(0)")) {
						question.setSmallQuestionUserAnswer(j, "");
						continue;
					} else {
						userAnswer = wrongMap
								.get(smallQuestionIds[j]);
					}
				} else
					userAnswer = question.getSmallQuestionRightAnswer(j);

				question.setSmallQuestionUserAnswer(j, userAnswer);
				question.setSmallQuestionCanNotModify(j);
			}
		}
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	/**
	 * 跳转至相应界面
	 */
	public void navigateToResult(Context context) {
		int jumpId = 0;
		// An unfinished task with analysis turned off returns to MainActivity (20007). A pass task
		// opens PassTaskContentResultActivity (20018), and everything else opens
		// TaskResultActivity (20013).
		if ((this.taskContent.getFinishFlag() <= 0) && (!needsAnalysis())) {
			jumpId = 20007;
		} else if (this.taskContent.isPassTaskContent()) {
			jumpId = 20018;
		} else {
			jumpId = 20013;
		}
		this.owner.startActivityByCode(context, jumpId);
	}

	public void setElapsedTime(Long elapsed) {
		// For limited tasks the value is the remaining time; otherwise it is the elapsed time.
		// updateUseTime reads them back the same way.
		if (this.taskContent.isLimitTime())
			this.taskContent.setSurplusTime(elapsed);
		else
			this.taskContent.setPastTime(elapsed);
	}

	public boolean submit(boolean fromBack) {
		this.taskContent.setTotal(this.subQuestionTotal);
		boolean graded = gradeAnswers();
		// Uploads when grading kept the new result, when leaving by back, or for a test task.
		// Otherwise it returns true without any network call.
		if ((graded || fromBack)
				|| (this.taskContent.getIsTestTaskContent() == 1)) {
			if ((this.taskContent.getIsTestTaskContent() != 1) && (!fromBack)) {
				// A normal submit is finished only when every sub-question has an answer. For
				// example, 12 of 12 sets the flag to 1 and 11 of 12 sets it to 0.
				if (this.taskContent.getCompleteNum() == this.subQuestionTotal)
					this.taskContent.setFinishFlag(1);
				else
					this.taskContent.setFinishFlag(0);
			} else {
				// Test tasks and back-exits count unanswered sub-questions as wrong: total 10 with
				// 8 complete adds 2. They are always marked finished. A kept result that is already
				// finished has its unanswered ones counted, so they are not added again.
				if (graded || this.taskContent.getFinishFlag() < 1) {
					int unfinished = this.taskContent.getTotal()
							- this.taskContent.getCompleteNum();
					this.taskContent.setWorngNum(this.taskContent.getWorngNum()
							+ unfinished);
				}

				this.taskContent.setFinishFlag(1);
				updateUseTime();
			}
			return this.owner.uploadTaskResult();
		}
		return true;
	}

	public QuestionTransferBean getCurrentQuestion() {
		return this.currentQuestion;
	}
	public void setSmallIndex(int smallIndex) {
		this.smallIndex = smallIndex;
	}

	public boolean canSwitchTo(int pageId, int entry) {
		// Types 1, 5 and 6 belong on SelectQuestionActivity (20001), and also need entry to equal
		// the type. Types 2, 3, 4 and 7 belong on InnerSpaceQuestionActivity (20002). On a
		// mismatch the right screen is started and false is returned. Calling with (0, 0)
		// therefore always launches the screen for a known type.
		switch (this.currentQuestion.getControlQuestionType()) {
		case 1:
		case 5:
		case 6:
			if ((pageId != 20001)
					|| (this.currentQuestion.getControlQuestionType() != entry)) {
				this.owner.startActivityByCode(this.context, 20001);
				return false;
			}
			break;
		case 2:
		case 3:
		case 4:
		case 7:
			if (pageId != 20002) {
				this.owner.startActivityByCode(this.context, 20002);
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Past the last question the increment is undone and null is returned; smallIndex is still
	 * reset to 0.
	 */
	public QuestionTransferBean nextQuestion() {
		this.currentIndex += 1;
		this.smallIndex = 0;
		if (this.currentIndex >= this.questions.size()) {
			this.currentIndex -= 1;
			this.smallIndex = 0;
			return null;
		}
		this.currentQuestion = this.questions.get(this.currentIndex);
		this.answered[this.currentIndex] = true;
		return this.currentQuestion;
	}

	public QuestionTransferBean previousQuestion() {
		// At the first question it returns null and changes nothing.
		if (this.currentIndex == 0)
			return null;
		this.currentIndex -= 1;
		this.smallIndex = 0;
		this.currentQuestion = this.questions.get(this.currentIndex);
		this.answered[this.currentIndex] = true;
		return this.currentQuestion;
	}

	public boolean isLastQuestion() {
		return this.currentIndex == this.questions.size() - 1;
	}

	public boolean isFirstQuestion() {
		return this.currentIndex == 0;
	}

	public int getQuestionCount() {
		return this.questions.size();
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public TaskContentBean getTaskContent() {
		return this.taskContent;
	}

	public int getSmallIndex() {
		return this.smallIndex;
	}

	public ArrayList<QuestionTransferBean> getQuestions() {
		return this.questions;
	}

	/**
	 * True only when every question has been visited, not when every one has been answered; an
	 * empty task gives true.
	 */
	public boolean allAnswered() {
		for (boolean finished : this.answered) {
			if (!finished)
				return false;
		}
		return true;
	}

	public boolean needsAnalysis() {
		return this.taskContent.isShowQuestionAnalyze();
	}


}
