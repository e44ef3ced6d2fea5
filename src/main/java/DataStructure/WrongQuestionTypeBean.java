/*
 * Plain data holder for one category of wrongly answered questions: its type code and name,
 * subject, how many times it was answered wrong, how many of its questions can be reviewed, and
 * when the last mistake happened. Every member is a getter or setter that stores or returns a
 * field unchanged.
 */
package DataStructure;

/**
 * With only the default constructor, int fields start at 0 and strings at null until their setters
 * run.
 */
public class WrongQuestionTypeBean{
	
	private int wrongQuestionType; //错误题目类型
	private String questionTypeName; //错误题目名称
	private int wrongQuestionTime; //错误题目数
	private String subject; //科目
	private int canReviewQuetionNum; //可以复习的题目数
	/**
	 * The last-mistake time is held as an int, and nothing here fixes its unit.
	 */
	private int lastWrongQuestonTime; //上次错题时间
	
	
	/**
	 * 获取可以复习的题目的数目
	 */
	public int getCanReviewQuetionNum() {
		return canReviewQuetionNum;
	}
	
	/**
	 * 获取上次错题的时间
	 */
	public int getLastWrongQuestonTime() {
		return lastWrongQuestonTime;
	}
	
	/**
	 * 获取错题类型的名字
	 */
	public String getQuestionTypeName() {
		return questionTypeName;
	}
	
	/**
	 * 获取问题所属的科目
	 */
	public String getSubject() {
		return subject;
	}
	
	/**
	 * 获取做错该类型问题的次数
	 */
	public int getWrongQuestionTime() {
		return wrongQuestionTime;
	}
	
	/**
	 * 获取错题类型
	 */
	public int getWrongQuestionType() {
		return wrongQuestionType;
	}
	
	
	/**
	 * 设置可以复习题目的数量
	 */
	public void setCanReviewQuetionNum(int canReviewQuetionNum) {
		this.canReviewQuetionNum = canReviewQuetionNum;
	}
	
	
	/**
	 * 设定上次错题的时间
	 */
	public void setLastWrongQuestonTime(int lastWrongQuestonTime) {
		this.lastWrongQuestonTime = lastWrongQuestonTime;
	}
	
	/**
	 * 设定错题类型的名字
	 */
	public void setQuestionTypeName(String questionTypeName) {
		this.questionTypeName = questionTypeName;
	}
	
	/**
	 * 设置题目所属的科目
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	/**
	 * 该问题类型做错的次数
	 */
	public void setWrongQuestionTime(int wrongQuestionTime) {
		this.wrongQuestionTime = wrongQuestionTime;
	}
	
	/**
	 * 错题类型
	 */
	public void setWrongQuestionType(int wrongQuestionType) {
		this.wrongQuestionType = wrongQuestionType;
	}
	
}
