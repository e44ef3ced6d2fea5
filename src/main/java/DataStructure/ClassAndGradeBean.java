/*
 * Plain holder for one class-and-grade record: its id, name and code, a teacher's id and name, the
 * school, the number of classmates, and two separate grade values. Accessors only store and return
 * values. Nothing keeps teacherId and TeacherName in step, and nothing ties grade to teachGrade.
 */
package DataStructure;

public class ClassAndGradeBean {

	private int classesandgradeid;
	/**
	 * The field starts with a capital letter but is reached through getTeacherName/setTeacherName,
	 * so the bean property is still teacherName; the setter's parameter differs in case, which is
	 * why its assignment needs no this. prefix.
	 */
	private String TeacherName;
	private int teacherId;
	private String classesandgradename;
	private int grade;
	private int classmateNumber;
	private String school;
	/**
	 * Stored independently of grade; no code here derives one from the other or checks that they
	 * agree.
	 */
	private int teachGrade;
	private String classCode;
	public String getClassCode() {
		return classCode;
	}

	public int getClassesandgradeid() {
		return classesandgradeid;
	}

	public String getClassesandgradename() {
		return classesandgradename;
	}

	public int getClassmateNumber() {
		return classmateNumber;
	}

	public int getGrade() {
		return grade;
	}

	public String getSchool() {
		return school;
	}

	public int getTeachGrade() {
		return teachGrade;
	}

	public int getTeacherId() {
		return teacherId;
	}

	public String getTeacherName() {
		return TeacherName;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public void setClassesandgradeid(int classesandgradeid) {
		this.classesandgradeid = classesandgradeid;
	}

	public void setClassesandgradename(String classesandgradename) {
		this.classesandgradename = classesandgradename;
	}

	public void setClassmateNumber(int classmateNumber) {
		this.classmateNumber = classmateNumber;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setTeachGrade(int teachGrade) {
		this.teachGrade = teachGrade;
	}

	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}

	public void setTeacherName(String teacherName) {
		TeacherName = teacherName;
	}
}
