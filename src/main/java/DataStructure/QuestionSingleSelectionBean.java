/*
 * Single-choice question data built on QuestionBaseBean, holding the options, the answers, the
 * user's chosen option index and a lazily built random order of option indices. A static helper
 * walks a list of these questions and replaces repeated analysis text with a back-reference to the
 * first question in the run. The shuffled order is created on the first call to
 * getConfuseOptionCompareArray and then reused, unless it is reset to null or to an array whose
 * first two slots are 0.
 */
package DataStructure;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class QuestionSingleSelectionBean extends QuestionBaseBean implements
		Serializable {
	/**
	 * Compares each entry's analysis only with the last distinct analysis seen, so equal texts
	 * must be adjacent to merge; e.g. analyses A, A, B, A for questions 1 to 4 give question 2 the
	 * note for 1, but question 4 keeps A. Null lists and lists with fewer than two entries come
	 * back unchanged, and otherwise the list's items are modified in place.
	 */
	public static List<QuestionSingleSelectionBean> mergeSmallQuestionAnalyze(
			List<QuestionSingleSelectionBean> list) {
		if (list != null && list.size() > 1) {
			String current = list.get(0).getAnalysis();
			int currentNum = list.get(0).getQuestionOrderNum();
			for(int i=1;i<list.size();++i){
				if(current != null && current.equals(list.get(i).getAnalysis())){
					// The current analysis and number are not advanced here, so every later entry
					// in a run points back to the same first question.
					list.get(i).setAnalysis("同"+currentNum+"小题解析");
				}else{
					current = list.get(i).getAnalysis();
					currentNum = list.get(i).getQuestionOrderNum();
				}
			}
		}
		return list;
	}
	private static final long serialVersionUID = 2L;
	private String[] options;
	private int optionsNum;
	private String[] answer;
	private String quetionSubject;
	private int userAnswer;
	private String spaceReplace = "<!10!>";
	private int[] confuseOptionCompareArray;
	private void generateConfuseOptionCompareArray(){
		// An array whose first two slots are 0, such as a default-filled int array, counts as
		// unset; a real permutation puts 0 in only one slot, so it is kept. Arrays of length 0 or
		// 1 are never rebuilt.
		if((this.confuseOptionCompareArray == null)||(this.confuseOptionCompareArray.length > 1&&this.confuseOptionCompareArray[0]==0&&this.confuseOptionCompareArray[1]==0)){
			this.confuseOptionCompareArray = new int[optionsNum];
			List<Integer> generateList = new LinkedList<>();
			for(int i=0;i<optionsNum;++i){
				generateList.add(i);
			}
			int i=0;
			// Each round draws a random remaining index and removes it, so the result is a
			// permutation of 0 to optionsNum-1; with optionsNum 3, one possible result is {2, 0,
			// 1}.
			while(generateList.size()>0){
				int pos = (int)(Math.random()*generateList.size());
				confuseOptionCompareArray[i++] = generateList.get(pos);
				generateList.remove(pos);
			}
		
		}
	}
	public String[] getAnswer() {
		return answer;
	}

	/**
	 * The order is filled on demand, so callers see the same order on every call until the setter
	 * replaces it.
	 */
	public int[] getConfuseOptionCompareArray() {
		this.generateConfuseOptionCompareArray();
		return confuseOptionCompareArray;
	}

	public String[] getOptions() {
		return options;
	}

	public int getOptionsNum() {
		return optionsNum;
	}

	public String getQuetionSubject() {
		return quetionSubject;
	}

	public String getSpaceReplace() {
		return spaceReplace;
	}

	public int getUserAnswer() {
		return userAnswer;
	}

	public void setAnswer(String[] answer) {
		this.answer = answer;
	}

	public void setConfuseOptionCompareArray(int[] confuseOptionCompareArray) {
		this.confuseOptionCompareArray = confuseOptionCompareArray;
	}

	public void setOptions(String[] options) {
		this.options = options;
	}

	public void setOptionsNum(int optionsNum) {
		this.optionsNum = optionsNum;
	}

	public void setQuetionSubject(String quetionSubject) {
		this.quetionSubject = quetionSubject;
	}

	public void setSpaceReplace(String spaceReplace) {
		this.spaceReplace = spaceReplace;
	}

	public void setUserAnswer(int userAnswer) {
		this.userAnswer = userAnswer;
	}
}
