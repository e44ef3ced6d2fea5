/*
 * Plain holder for one challenge type: id, name, use count, most-get-accumulate-point value, a
 * background image file name and a usable flag. Accessors store and return values unchanged, with
 * no checks.
 */
package DataStructure;

public class ChallengeTypeBean {

	private int challengeId;
	private String challengeTypeName;
	private int currentUseNum;
	private int mostGetAccumulatePoint;
	private String imageBackgroundFileName;
	private boolean isCanUse;
	public int getChallengeId() {
		return challengeId;
	}
	public String getChallengeTypeName() {
		return challengeTypeName;
	}
	public int getCurrentUseNum() {
		return currentUseNum;
	}
	public String getImageBackgroundFileName() {
		return imageBackgroundFileName;
	}
	public int getMostGetAccumulatePoint() {
		return mostGetAccumulatePoint;
	}
	/**
	 * The boolean field isCanUse is exposed as isCanUse()/setCanUse(), following JavaBeans boolean
	 * naming, so bean introspection sees a property called canUse; it defaults to false until set.
	 */
	public boolean isCanUse() {
		return isCanUse;
	}
	public void setCanUse(boolean isCanUse) {
		this.isCanUse = isCanUse;
	}
	public void setChallengeId(int challengeId) {
		this.challengeId = challengeId;
	}
	public void setChallengeTypeName(String challengeTypeName) {
		this.challengeTypeName = challengeTypeName;
	}
	public void setCurrentUseNum(int currentUseNum) {
		this.currentUseNum = currentUseNum;
	}
	public void setImageBackgroundFileName(String imageBackgroundFileName) {
		this.imageBackgroundFileName = imageBackgroundFileName;
	}
	public void setMostGetAccumulatePoint(int mostGetAccumulatePoint) {
		this.mostGetAccumulatePoint = mostGetAccumulatePoint;
	}
	
}
