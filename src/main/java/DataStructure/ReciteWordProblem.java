/*
 * Mutable record for one word-recitation item: the word, its Chinese meaning, grade, unit, page,
 * topic and counts for wrong, right and grasp. Most fields are public and some also have getters
 * and setters, so callers may use either route. Fields without accessors, such as problemFlag,
 * version or example, are reached only directly.
 */
package DataStructure;

public class ReciteWordProblem {
	public int page;
	public int unit;
	public String word;
	/**
	 * Package-private with no accessor, so only code in the DataStructure package can read or set
	 * it.
	 */
	int optionRight;
	public int problemFlag;
	public String useMethod;
	public int sourceFlag;
	public int version;
	public String example;
	public int grade;
	public int grasp;
	public String chinese;
	public int wrong;
	public String topic;
	/**
	 * Package-private and pre-sized to four slots, each null until filled from inside the package.
	 */
	String[] option = new String[4];
	public int right;

	public ReciteWordProblem() {
		
	}
	/**
	 * page, unit, grade and similar fields are set positionally, so argument order matters.
	 */
	public ReciteWordProblem(String word, int grade, int unit, String topic, int page, String chinese, int wrong, int right, int grasp) {
		super();
		this.word = word;
		this.grade = grade;
		this.unit = unit;
		this.topic = topic;
		this.page = page;
		this.chinese = chinese;
		this.wrong = wrong;
		this.right = right;
		this.grasp = grasp;
	}
	/**
	 * Leaves every numeric field at 0 and the other strings at null.
	 */
	public ReciteWordProblem(String word, String chinese) {
		super();
		this.word = word;
		this.chinese = chinese;
	}
	public String getChinese() {
		return chinese;
	}
	public int getGrade() {
		return grade;
	}
	public int getGrasp() {
		return grasp;
	}
	public int getPage() {
		return page;
	}
	public int getRight() {
		return right;
	}
	public String getTopic() {
		return topic;
	}
	public int getUnit() {
		return unit;
	}
	public String getWord() {
		return word;
	}
	public int getWrong() {
		return wrong;
	}
	public void setChinese(String chinese) {
		this.chinese = chinese;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public void setGrasp(int grasp) {
		this.grasp = grasp;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	public void setRight(int right) {
		this.right = right;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public void setUnit(int unit) {
		this.unit = unit;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public void setWrong(int wrong) {
		this.wrong = wrong;
	}
}
