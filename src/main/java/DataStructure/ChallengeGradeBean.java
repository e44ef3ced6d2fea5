/*
 * Holds one challenge grade: an id, a numeric grade and a display name. It also has static helpers
 * that read a list of these beans. One copies the names into an array in list order. The other two
 * scan for a matching grade or id and return its position. None of the helpers keep state or
 * change the list.
 */
package DataStructure;

import java.util.List;

public class ChallengeGradeBean {

	private int challengeGradeId;
	private int grade;
	private String challengeGradeName;
	
	// gradeList 转 String[]
	public static String[] challengeGradeListToStringArr(
			List<ChallengeGradeBean> list) {
		// The array has the list's length, so index i holds the name of element i; an empty list
		// yields an empty array, and null names are copied as null.
		String[] gradeNames = new String[list.size()];
		for(int i=0;i<list.size();i++){
			gradeNames[i]=list.get(i).getChallengeGradeName();
		}
		return gradeNames;
	}

	// 通过 grade 来返回 list 中哪个是该 grade
	public static int findChallengeGradeOrderByGrade(
			List<ChallengeGradeBean> list, int grade) {
		// This is a linear scan that returns at the first match, so with duplicate grades the
		// lowest index wins.
		for(int i=0;i<list.size();i++){
			if(grade==list.get(i).getGrade()){
				return i;
			}
		}
		// -1 signals that no element has this grade, including when the list is empty; callers
		// must check for it before indexing.
		return -1;
	}
	
	// 通过 gradeId 来返回 list 中哪个是该 gradeId
	public static int findChallengeGradeOrderByGradeId(
			List<ChallengeGradeBean> list, int gradeId) {
		for(int i=0;i<list.size();i++){
			if(gradeId==list.get(i).getChallengeGradeId()){
				return i;
			}
		}
		return -1;
	}

	public int getChallengeGradeId() {
		return challengeGradeId;
	}

	public String getChallengeGradeName() {
		return challengeGradeName;
	}

	public int getGrade() {
		return grade;
	}

	public void setChallengeGradeId(int challengeGradeId) {
		this.challengeGradeId = challengeGradeId;
	}

	public void setChallengeGradeName(String challengeGradeName) {
		this.challengeGradeName = challengeGradeName;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}
}
