/*
 * Serializable base description of a question: id, difficulty, time limit, usage and answer
 * statistics, marks and type. It also stores position and parent/child data, and a date. Several
 * things come as a text value plus an id: source and sourceId, minChapter and minChapterId,
 * knowLedge and knowledgePointId. The same holds for questionType and questionTypeString.
 * Accessors store and return values unchanged, so nothing keeps these pairs in step or checks
 * ranges.
 */
package DataStructure;

import java.io.Serializable;

/**
 * All fields are ints or Strings, so Java serialization can write an instance whole without custom
 * handling.
 */
public class QuestionBaseBean implements Serializable {

	private int questionid;
	private int difficulty;
	private int limitTime;
	private int useCount;
	private String analysis; // 解析
	private String source; // 题目来源
	/**
	 * Text paired with minChapterId, as are source/sourceId and knowLedge/knowledgePointId;
	 * setting one never updates the other.
	 */
	private String minChapter;
	private String knowLedge; // 知识
	private int worngNum; // 错误人数
	private int completeNum; // 完成人数
	/**
	 * No check ties marks to fullMarks, so a stored mark above the full mark is accepted as is.
	 */
	private int marks; // 该题分数
	private int fullMarks; // 该题满分
	private int questionType;// 题型
	/**
	 * Held independently of questionType; no mapping from the int code to this text exists in this
	 * class.
	 */
	private String questionTypeString;

	private String questionOrder; // 题目序号
	/**
	 * Separate from the string questionOrder; neither is derived from the other, so both must be
	 * set if both are read.
	 */
	private int questionOrderNum; // 题目序号

	private int knowledgePointId;
	private int sourceId;
	private int minChapterId;
	/**
	 * These three ints are stored without any range check or interpretation in this class; a 0
	 * default means they were never set.
	 */
	private int questionBigType;
	private int containQuestionFlag;
	private int parentOrChild;
	/**
	 * Kept as a plain string, like the dates in the other beans, with no parsing here.
	 */
	private String addDate;
	public String getAddDate() {
		return addDate;
	}

	public String getAnalysis() {
		return analysis;
	}

	public int getCompleteNum() {
		return completeNum;
	}

	public int getContainQuestionFlag() {
		return containQuestionFlag;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public int getFullMarks() {
		return fullMarks;
	}

	public String getKnowLedge() {
		return knowLedge;
	}

	public int getKnowledgePointId() {
		return knowledgePointId;
	}

	public int getLimitTime() {
		return limitTime;
	}

	public int getMarks() {
		return marks;
	}

	public String getMinChapter() {
		return minChapter;
	}

	public int getMinChapterId() {
		return minChapterId;
	}

	public int getParentOrChild() {
		return parentOrChild;
	}

	public int getQuestionBigType() {
		return questionBigType;
	}

	public String getQuestionOrder() {
		return questionOrder;
	}

	public int getQuestionOrderNum() {
		return questionOrderNum;
	}

	public int getQuestionType() {
		return questionType;
	}

	public String getQuestionTypeString() {
		return questionTypeString;
	}

	public int getQuestionid() {
		return questionid;
	}

	public String getSource() {
		return source;
	}

	public int getSourceId() {
		return sourceId;
	}

	public int getUseCount() {
		return useCount;
	}


	/**
	 * The accessor names keep the field's spelling, so bean property lookups must use worngNum.
	 */
	public int getWorngNum() {
		return worngNum;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public void setCompleteNum(int completeNum) {
		this.completeNum = completeNum;
	}

	public void setContainQuestionFlag(int containQuestionFlag) {
		this.containQuestionFlag = containQuestionFlag;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public void setFullMarks(int fullMarks) {
		this.fullMarks = fullMarks;
	}

	public void setKnowLedge(String knowLedge) {
		this.knowLedge = knowLedge;
	}

	public void setKnowledgePointId(int knowledgePointId) {
		this.knowledgePointId = knowledgePointId;
	}

	public void setLimitTime(int limitTime) {
		this.limitTime = limitTime;
	}

	public void setMarks(int marks) {
		this.marks = marks;
	}

	public void setMinChapter(String minChapter) {
		this.minChapter = minChapter;
	}

	public void setMinChapterId(int minChapterId) {
		this.minChapterId = minChapterId;
	}

	public void setParentOrChild(int parentOrChild) {
		this.parentOrChild = parentOrChild;
	}

	public void setQuestionBigType(int questionBigType) {
		this.questionBigType = questionBigType;
	}

	public void setQuestionOrder(String questionOrder) {
		this.questionOrder = questionOrder;
	}

	public void setQuestionOrderNum(int questionOrderNum) {
		this.questionOrderNum = questionOrderNum;
	}

	public void setQuestionType(int questionType) {
		this.questionType = questionType;
	}

	public void setQuestionTypeString(String questionTypeString) {
		this.questionTypeString = questionTypeString;
	}

	public void setQuestionid(int questionid) {
		this.questionid = questionid;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}
	public void setWorngNum(int worngNum) {
		this.worngNum = worngNum;
	}
}
