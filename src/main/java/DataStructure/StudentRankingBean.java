/*
 * Student ranking entries with static helpers that sort them, assign competition-style ranks and
 * look up a student's rank by name. generateStudentRanking has to run before getStudentPosition
 * gives meaningful results, because ranks are set only there. studentPassRankingHandler appends up
 * to three fixed placeholder entries whose marks come from two given marks, and it neither
 * re-sorts nor re-ranks the list.
 */
package DataStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tool.StringUtils;

public class StudentRankingBean {
	/**
	 * Orders by mark descending and breaks ties by StringUtils.compareChinese on the names.
	 */
	public static Comparator markComparator = new Comparator<StudentRankingBean>(){
		public int compare(StudentRankingBean p1, StudentRankingBean p2){
			// Returns -1 when p1 has the higher mark, so higher marks sort first; e.g. marks 90
			// and 80 give -1.
			int k = p2.getStudentMark() < p1.getStudentMark() ? -1 : p2.getStudentMark() == p1.getStudentMark() ? 0 : 1;  
			if(k == 0){
				k = StringUtils.compareChinese(p1.getStudentName(), p2.getStudentName());
			}
			return k;  
		}
	};

	/**
	 * Sorts the list in place and gives equal marks equal rank while skipping the ranks that
	 * follow: marks 95, 90, 90, 80 become ranks 1, 2, 2, 4. The list must hold at least one entry,
	 * since the first one is read without a check.
	 */
	public static ArrayList<StudentRankingBean> generateStudentRanking(ArrayList<StudentRankingBean> rankings){
		Collections.sort(rankings, markComparator);
		int lastMark = rankings.get(0).getStudentMark();
		int currentRanking = 1;
		rankings.get(0).setRanking(currentRanking);
		for(int i=1;i<rankings.size();++i){
			int nextMark = rankings.get(i).getStudentMark();
			if( nextMark != lastMark){
				// The rank is the one-based position of the first entry with this mark, which
				// creates the gap after a tie.
				currentRanking = i+1;
				lastMark = nextMark;
			}
			rankings.get(i).setRanking(currentRanking);
		}
		
		return rankings;
	}
	/**
	 * Returns the stored rank of the first entry whose name equals sName, or -1 for a null or
	 * empty list or no match; sName must not be null when the list has entries.
	 */
	public static int getStudentPosition(String sName,List<StudentRankingBean> rankings){
		if(rankings!=null){
			if(rankings.size()<1){
				return -1;
			}
			for(int i=0;i<rankings.size();++i){
				if(sName.equals(rankings.get(i).getStudentName())){
					return rankings.get(i).getRanking();
				}
			}
		}
		return -1;
	}
	public static ArrayList<StudentRankingBean> studentPassRankingHandler(ArrayList<StudentRankingBean> rankings,int studentPassStudent2,boolean isExist,int studentPassStudent1){
		// Without a supplied baseline, the first entry's mark is used, which is the top mark only
		// if the list is already sorted.
		if(isExist == false){
			studentPassStudent1 = rankings.get(0).getStudentMark();
		}
		// Equal marks mean there is no gap, so the list is returned untouched.
		if(studentPassStudent1==studentPassStudent2){
			return rankings;
		}
		// The gap decides which placeholders are added: baseline 60 and target 75 give 15, adding
		// one at 75, one at 15/2+1 = 8 and one at 61 when fewer than four entries exist. A
		// negative gap adds nothing.
		int minusValue = studentPassStudent2 - studentPassStudent1;
		ArrayList<StudentRankingBean> temp = new ArrayList<StudentRankingBean>();
		if(minusValue > 0){
			StudentRankingBean tempBean = new StudentRankingBean();
			tempBean.setRanking(1);
			tempBean.setClassAndGradeName("九十班");
			tempBean.setSchoolName("梓州悦读馆");
			tempBean.setStudentId(0);
			tempBean.setStudentMark(studentPassStudent2);
			tempBean.setStudentName("陈一鸣");
			temp.add(tempBean);
		}
		if(minusValue > 10 && rankings.size() < 4){
			int pos2half =  minusValue / 2 + 1; 
			StudentRankingBean tempBean = new StudentRankingBean();
			tempBean.setRanking(1);
			tempBean.setClassAndGradeName("九九班");
			tempBean.setSchoolName("梓州悦读馆");
			tempBean.setStudentId(0);
			tempBean.setStudentMark(pos2half);
			tempBean.setStudentName("赵子涵");
			temp.add(tempBean);
		}
		if(minusValue > 5 && rankings.size() < 4){
			StudentRankingBean tempBean = new StudentRankingBean();
			tempBean.setRanking(1);
			tempBean.setClassAndGradeName("保密");
			tempBean.setSchoolName("梓州悦读馆");
			tempBean.setStudentId(0);
			tempBean.setStudentMark(studentPassStudent1+1);
			tempBean.setStudentName("保密");
			temp.add(tempBean);
		}
		
		// Placeholders go after the existing entries, each with rank 1 and student id 0.
		rankings.addAll(temp);
		return rankings;
	}
	private int ranking;
	private int studentId;
	
	private String studentName;
	private String schoolName;
	
	private String classAndGradeName;
	private int studentMark;
	
	public String getClassAndGradeName() {
		return classAndGradeName;
	}
	public int getRanking() {
		return ranking;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public int getStudentId() {
		return studentId;
	}
	public int getStudentMark() {
		return studentMark;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setClassAndGradeName(String classAndGradeName) {
		this.classAndGradeName = classAndGradeName;
	}
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
	public void setStudentMark(int studentMark) {
		this.studentMark = studentMark;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
}
