/*
 * Describes a word list: a date and a teacher's id and name, a grade, a min-chapter id, an edit
 * flag, and two word groups. Each group has its text and a count. Accessors store and return
 * values without checks. Nothing here parses the word strings, derives the counts from them, or
 * ties the teacher fields together, so each setter must be called on its own.
 */
package DataStructure;

public class IncludeWordBean {
	private String date;
	/**
	 * Kept separately from willLearnWordNum; setting this string does not update the count, so
	 * callers must set both.
	 */
	private String willLearnWord;
	private int willLearnWordNum;
	private int onlyKnowWordNum;
	private int minChapterId;

	// 此单词表的名字
	private String includeWordName;

	/**
	 * Paired with onlyKnowWordNum in the same way; the count is never computed from this text
	 * here.
	 */
	private String onlyKnowWord;

	/**
	 * Exposed as isEdit()/setEdit(), the JavaBeans boolean form, so introspection names the
	 * property edit; it is false until set.
	 */
	private boolean isEdit;

	/**
	 * Stored apart from teacherName; no code here checks that the id and name describe the same
	 * teacher.
	 */
	private int teacherId;
	private int grade;
	private String teacherName;
	/**
	 * Separate from includeWordName; both default to 0/null until the setters are called.
	 */
	private int includeWordId;

	public String getDate() {
		return date;
	}

	public int getGrade() {
		return grade;
	}

	public int getIncludeWordId() {
		return includeWordId;
	}

	public String getIncludeWordName() {
		return includeWordName;
	}

	public int getMinChapterId() {
		return minChapterId;
	}

	public String getOnlyKnowWord() {
		return onlyKnowWord;
	}

	public int getOnlyKnowWordNum() {
		return onlyKnowWordNum;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getWillLearnWord() {
		return willLearnWord;
	}

	public int getWillLearnWordNum() {
		return willLearnWordNum;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setIncludeWordId(int includeWordId) {
		this.includeWordId = includeWordId;
	}

	public void setIncludeWordName(String includeWordName) {
		this.includeWordName = includeWordName;
	}

	public void setMinChapterId(int minChapterId) {
		this.minChapterId = minChapterId;
	}

	public void setOnlyKnowWord(String onlyKnowWord) {
		this.onlyKnowWord = onlyKnowWord;
	}

	public void setOnlyKnowWordNum(int onlyKnowWordNum) {
		this.onlyKnowWordNum = onlyKnowWordNum;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setWillLearnWord(String willLearnWord) {
		this.willLearnWord = willLearnWord;
	}

	public void setWillLearnWordNum(int willLearnWordNum) {
		this.willLearnWordNum = willLearnWordNum;
	}

}
