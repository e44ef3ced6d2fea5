/*
 * Plain mutable holder for one question book record: its id, owning teacher id, book name, total
 * mark, a minimum chapter id, an add date and an ids string. Each value is read and written
 * through a getter and setter with no checks or conversion.
 */
package DataStructure;

public class QuestionBookBean {
	private int id;
	private int teacher_id;
	private String book_name;
	private int total_mark;
	private int minChapterId;
	/**
	 * The date is kept as whatever string the caller supplies; nothing here parses it or checks
	 * its format.
	 */
	private String add_date;
	private String ids;
	public String getAdd_date() {
		return add_date;
	}
	public String getBook_name() {
		return book_name;
	}
	public int getId() {
		return id;
	}
	public String getIds() {
		return ids;
	}
	public int getMinChapterId() {
		return minChapterId;
	}
	public int getTeacher_id() {
		return teacher_id;
	}
	public int getTotal_mark() {
		return total_mark;
	}
	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}
	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
	public void setMinChapterId(int minChapterId) {
		this.minChapterId = minChapterId;
	}
	public void setTeacher_id(int teacher_id) {
		this.teacher_id = teacher_id;
	}
	public void setTotal_mark(int total_mark) {
		this.total_mark = total_mark;
	}

}
