/*
 * Pairs a numeric question type with its display text, and turns a list of such pairs into a
 * lookup map.
 */
package DataStructure;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionTypeBean {
	private int typeValue;
	private String typeString;

	/**
	 * A later entry with the same typeValue overwrites an earlier one, and an empty list yields an
	 * empty map.
	 */
	public static HashMap<Integer, String> getQuestionTypeMap(ArrayList<QuestionTypeBean> datas){
		HashMap<Integer, String> result = new HashMap<>();
		for(QuestionTypeBean data:datas){
			result.put(data.getTypeValue(), data.getTypeString());
		}
		return result;
	}

	public String getTypeString() {
		return typeString;
	}

	public int getTypeValue() {
		return typeValue;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public void setTypeValue(int typeValue) {
		this.typeValue = typeValue;
	}
}
