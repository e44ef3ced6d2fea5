/*
 * Plain holder for one challenge section: its id and name, a challenge type id, a use count, a
 * most-get-accumulate-point value and a grade. There are only getters and setters with no
 * validation or links between fields. Each value is whatever the last setter stored; until set,
 * ints read 0 and the name reads null.
 */
package DataStructure;

public class ChallengeSectionBean {

	private int challengeSectionId;
	private String challengeSectionName;
	private int challengeTypeId;
	private int currentUseNum;
	private int mostGetAccumulatePoint;
	private int grade;
	public int getChallengeSectionId() {
		return challengeSectionId;
	}
	public String getChallengeSectionName() {
		return challengeSectionName;
	}
	public int getChallengeTypeId() {
		return challengeTypeId;
	}
	public int getCurrentUseNum() {
		return currentUseNum;
	}
	public int getGrade() {
		return grade;
	}
	public int getMostGetAccumulatePoint() {
		return mostGetAccumulatePoint;
	}
	public void setChallengeSectionId(int challengeSectionId) {
		this.challengeSectionId = challengeSectionId;
	}
	public void setChallengeSectionName(String challengeSectionName) {
		this.challengeSectionName = challengeSectionName;
	}
	public void setChallengeTypeId(int challengeTypeId) {
		this.challengeTypeId = challengeTypeId;
	}
	public void setCurrentUseNum(int currentUseNum) {
		this.currentUseNum = currentUseNum;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public void setMostGetAccumulatePoint(int mostGetAccumulatePoint) {
		this.mostGetAccumulatePoint = mostGetAccumulatePoint;
	}

}
