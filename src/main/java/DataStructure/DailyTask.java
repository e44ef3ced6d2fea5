package DataStructure;

public class DailyTask {
	int total; //task total num;
	int unfinishNum;
	String taskDate;// task occur date
	String beginDate;//start date
	String lateDate;//latest date
	String finishreportDate;
	String unfinishreportDate;
	String topicTask;
	String wrongword;
	/**
	 * ID starts at -1, while the other ints start at 0.
	 */
	int ID = -1;
	int studentID;
	String studentName;
	int taskFlag;
	int taskFinishState;
	
}
