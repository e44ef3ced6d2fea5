/*
 * Answer-tracking state for one question that may hold several sub-questions, built on
 * QuestionBaseBean and carrying audio playback settings. The per-sub-question arrays for user
 * answers, correctness flags and edit permission are sized by QuestionUtils.countSubQuestions and
 * created lazily by initQuestionUserAnswerAndResult. setSmallQuestionUserAnswer records an answer
 * and whether it matches, and controlQuestionType picks where the reference answer comes from:
 * type 1 uses the single first answer, types 5 and 6 use the contained single-selection questions,
 * and other types index the answer array by position.
 */
package DataStructure;

import java.util.List;

import tool.QuestionUtils;

public class QuestionTransferBean extends QuestionBaseBean{
	private boolean isAddBook;// 标识此题目是否加入正确错题本，默认为false，加入后为true
	/**
	 * Becomes true once the answer arrays are prepared; setSmallQuestionUserAnswer checks it so
	 * the arrays exist before their first use.
	 */
	private boolean isInit = false;
	private String[] userAnswer;// 用于记录用户的答案
	private boolean[] userRestult;// 用于记录用户结果与标准答案的比较结果
	/**
	 * Edit permission for each sub-question; every entry starts true and
	 * setSmallQuestionCanNotModify clears one.
	 */
	private boolean[] isAllowedModify;
	/**
	 * Sub-questions used for types 5 and 6, where each one's first answer is the reference for its
	 * position.
	 */
	private List<QuestionSingleSelectionBean> containQuestion;
	private int containQuestionNum;

	public int getSmallQuestioncontainQptionNum() {
		return smallQuestioncontainQptionNum;
	}
	private String soundFile;// 当题目包含音频时将会被赋值
	private int controlQuestionType;// 用于标识本题的类型
	private String[] answer;// 标准答案
	private String soundFileCRC32Code;// 当题目包含音频时将会被赋值
	private int spaceNum;
	private String quetionSubject;
	private int optionsNum;
	private String[] options;
	private int smallQuestioncontainQptionNum;
	private int soundStart;// 当题目包含音频时将会被赋值
	private int soundEnd;// 当题目包含音频时将会被赋值
	private String spaceReplace;
	private boolean isAllowRepeat;// 判断是否允许听力重复
	private boolean isAllowPause;// 判断是否允许听力暂停
	private boolean isAllowStop;// 判断是否允许听力停止
	private int extraId;
	private int weight;
	private int bookPos;
	private int repeatNum;// 听力的重复次数
	// 获取当前小题的正确答案，其参数代表的是小题在总题数中的位置
	public String getSmallQuestionRightAnswer(int pos) {
		if (controlQuestionType == 1) {
			// 类型1时全部只有一个答案
			return this.answer[0];
		} else if (controlQuestionType == 5 || controlQuestionType == 6) {
			// 类型5和6时返回所包含小题的答案
			return this.containQuestion.get(pos).getAnswer()[0];
		} else {
			// For the remaining types the answer array holds one entry per sub-question, so pos
			// must be below its length.
			return this.answer[pos];
		}
	}

	// 初始化用户答案、结果和可修改状态
	public void initQuestionUserAnswerAndResult() {
		// This count sets the length of all three arrays, and every later pos must fall below it.
		int totalNum = QuestionUtils.countSubQuestions(this);
		// Each array is built only when missing, so arrays supplied through the setters keep their
		// own contents and length even when the count would differ.
		if (userAnswer == null) {
			userAnswer = new String[totalNum];
			for (int i = 0; i < totalNum; ++i) {
				userAnswer[i] = "";
			}
		}
		if (userRestult == null) {
			userRestult = new boolean[totalNum];
			for (int i = 0; i < totalNum; ++i) {
				userRestult[i] = false;
			}
		}
		if (isAllowedModify == null) {
			isAllowedModify = new boolean[totalNum];
			for (int i = 0; i < totalNum; ++i) {
				isAllowedModify[i] = true;
			}
		}
		isInit = true;
	}

	public boolean isAddBook() {
		return isAddBook;
	}

	public boolean isAllowPause() {
		return isAllowPause;
	}

	public boolean isAllowRepeat() {
		return isAllowRepeat;
	}

	public boolean isAllowStop() {
		return isAllowStop;
	}

	// 记录已听次数
	public void increaseRepeatNum() {
		this.repeatNum++;
	}

	public void setAddBook(boolean isAddBook) {
		this.isAddBook = isAddBook;
	}

	public void setAllowPause(boolean isAllowPause) {
		this.isAllowPause = isAllowPause;
	}

	public void setAllowRepeat(boolean isAllowRepeat) {
		this.isAllowRepeat = isAllowRepeat;
	}

	public void setAllowStop(boolean isAllowStop) {
		this.isAllowStop = isAllowStop;
	}

	public String[] getAnswer() {
		return answer;
	}

	public int getBookPos() {
		return bookPos;
	}

	// 设置某一小题不可以修改
	public void setSmallQuestionCanNotModify(int pos) {
		// A position past the end is ignored instead of throwing, but the array must already
		// exist, so initQuestionUserAnswerAndResult or setIsAllowedModify has to run first.
		if (pos < isAllowedModify.length) {
			isAllowedModify[pos] = false;
		}
	}

	public List<QuestionSingleSelectionBean> getContainQuestion() {
		return containQuestion;
	}

	public int getContainQuestionNum() {
		return containQuestionNum;
	}

	public int getControlQuestionType() {
		return controlQuestionType;
	}

	// -------Getter----------
	public int getExtraId() {
		return extraId;
	}

	public boolean[] getIsAllowedModify() {
		return isAllowedModify;
	}

	public String[] getOptions() {
		return options;
	}

	public int getOptionsNum() {
		return optionsNum;
	}

	public String getQuetionSubject() {
		return quetionSubject;
	}

	public int getRepeatNum() {
		return repeatNum;
	}

	public int getSoundEnd() {
		return soundEnd;
	}

	public String getSoundFile() {
		return soundFile;
	}

	public String getSoundFileCRC32Code() {
		return soundFileCRC32Code;
	}

	public int getSoundStart() {
		return soundStart;
	}

	public int getSpaceNum() {
		return spaceNum;
	}

	public String getSpaceReplace() {
		return spaceReplace;
	}

	public String[] getUserAnswer() {
		return userAnswer;
	}

	public boolean[] getUserRestult() {
		return userRestult;
	};

	public int getWeight() {
		return weight;
	}

	public void setAnswer(String[] answer) {
		this.answer = answer;
	}

	public void setBookPos(int bookPos) {
		this.bookPos = bookPos;
	}

	public void setContainQuestion(
			List<QuestionSingleSelectionBean> containQuestion) {
		this.containQuestion = containQuestion;
	}

	public void setContainQuestionNum(int containQuestionNum) {
		this.containQuestionNum = containQuestionNum;
	}

	public void setControlQuestionType(int controlQuestionType) {
		this.controlQuestionType = controlQuestionType;
	}

	public void setExtraId(int extraId) {
		this.extraId = extraId;
	}

	public void setIsAllowedModify(boolean[] isAllowedModify) {
		this.isAllowedModify = isAllowedModify;
	}

	public void setOptions(String[] options) {
		this.options = options;
	}

	public void setOptionsNum(int optionsNum) {
		this.optionsNum = optionsNum;
	}

	public void setQuetionSubject(String quetionSubject) {
		this.quetionSubject = quetionSubject;
	}

	public void setRepeatNum(int repeatNum) {
		this.repeatNum = repeatNum;
	}

	/**
	 * Stores the answer at pos and records whether it equals the reference answer; isAllowedModify
	 * is not consulted, so a locked sub-question can still be overwritten through this method.
	 */
	public void setSmallQuestionUserAnswer(int pos, String answer) {
		// Lazy setup means callers may record answers without calling the initializer themselves.
		if(!isInit){
			initQuestionUserAnswerAndResult();
		}
		// Type 1 has a single answer slot, so pos is ignored and slot 0 is always written.
		if (controlQuestionType == 1) {
			if (answer.equals(this.answer[0])) {
				userRestult[0] = true;
			} else {
				userRestult[0] = false;
			}
			userAnswer[0] = answer;
		} else if (controlQuestionType == 5 || controlQuestionType == 6) {
			if (answer != null && answer.equals(containQuestion.get(pos).getAnswer()[0])) {
				userRestult[pos] = true;
			} else {
				userRestult[pos] = false;
			}
			// The answer must be the decimal text of an option index, e.g. "2", because it is also
			// parsed into the contained question's int user answer.
			containQuestion.get(pos).setUserAnswer(
					Integer.parseInt(answer));
			userAnswer[pos] = answer;
		} else {
			// Answers are compared as exact strings, so a difference in case or spacing counts as
			// wrong; answer must not be null here.
			if (answer.equals(this.answer[pos])) {
				userRestult[pos] = true;
			} else {
				userRestult[pos] = false;
			}
			userAnswer[pos] = answer;
		}
	}

	public void setSmallQuestioncontainQptionNum(
			int smallQuestioncontainQptionNum) {
		this.smallQuestioncontainQptionNum = smallQuestioncontainQptionNum;
	}

	public void setSoundEnd(int soundEnd) {
		this.soundEnd = soundEnd;
	}

	public void setSoundFile(String soundFile) {
		this.soundFile = soundFile;
	}

	public void setSoundFileCRC32Code(String soundFileCRC32Code) {
		this.soundFileCRC32Code = soundFileCRC32Code;
	}

	public void setSoundStart(int soundStart) {
		this.soundStart = soundStart;
	}

	public void setSpaceNum(int spaceNum) {
		this.spaceNum = spaceNum;
	}

	public void setSpaceReplace(String spaceReplace) {
		this.spaceReplace = spaceReplace;
	}

	public void setUserAnswer(String[] userAnswer) {
		this.userAnswer = userAnswer;
	}

	public void setUserRestult(boolean[] userRestult) {
		this.userRestult = userRestult;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
