/*
 * Holds one vocabulary entry (English word, Chinese meaning, usage note, example sentence with
 * translation, version and id) plus a multiple-choice option array. fillOption builds that array
 * one word at a time: the first accepted word goes to slot 0, and later distinct, non-blank words
 * take the first empty slot. confusionOptionOrder should run only once all optionNum slots are
 * filled. It scatters the options into a new array and records in optionRight the index where the
 * first-filled word landed.
 */
package DataStructure;

import java.util.ArrayList;
import java.util.Random;

import tool.StringUtils;

public class WordInfo {
	/**
	 * Shared by every instance and public, so changing it changes both the array size fillOption
	 * creates and the range confusionOptionOrder shuffles over.
	 */
	public static int optionNum = 4;
	private String english;
	private String chinese;
	private String use_method;
	private String sentorig;
	private String senttrans;
	private int version;
	private int id;
	public String[] option = null;
	private int optionRight;

	public WordInfo() {
	};

	/**
	 * 根据参数构造WordInfo实例
	 */
	public WordInfo(String english, String chinese, String use_method,
			String sentorig, String senttrans, int version, int id,
			int optionRight) {
		super();
		this.english = english;
		this.chinese = chinese;
		this.use_method = use_method;
		this.sentorig = sentorig;
		this.senttrans = senttrans;
		this.version = version;
		this.id = id;
		this.optionRight = optionRight;
	}

	/**
	 * 打乱答案顺序
	 */
	public void confusionOptionOrder() {
		Random rand = new Random();
		String[] confuseOption = new String[optionNum];
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < optionNum; i++) {
			positions.add(i);
		}
		/** 随机选出唯一的正确选项的位置,并记录之 */
		int correctPosition = rand.nextInt(optionNum);
		// With optionNum 4 and nextInt returning 2, for example, the first-filled word moves to
		// index 2 and optionRight becomes 2.
		this.setOptionRight(correctPosition);
		confuseOption[correctPosition] = option[0];
		// remove(int) drops by list index, and it removes the matching value only because
		// positions still holds 0..optionNum-1 in order at this point.
		positions.remove(correctPosition);
		/** 打乱剩下的选项的顺序 */
		int i = 1;
		// Each pass puts the next option into a randomly picked free slot, and the loop stops with
		// one slot left, which then receives the last option; for optionNum 4 it runs twice.
		for (; positions.size() > 1;) {
			int tempPos = rand.nextInt(positions.size());
			confuseOption[positions.get(tempPos)] = option[i];
			positions.remove(tempPos);
			i++;
		}
		/** 将剩下的一个选项设置为最后一个错误答案 */
		confuseOption[positions.get(0)] = option[WordInfo.optionNum - 1];
		/** 更新Option中的字符串顺序 */
		setOption(confuseOption);
	}

	/**
	 * 填充Option
	 */
	public boolean fillOption(String chineseWord) {
		if (chineseWord == null) {
			return false;
		}
		if (chineseWord.trim().length() < 1) {
			return false;
		}
		if (option == null) { // option数组为空，直接添加
			option = new String[WordInfo.optionNum];
			option[0] = chineseWord;
			return true;
		} else {
			if (StringUtils.containsItem(option, chineseWord)) {
				return false;
			} else { // 数组中不含字符串chineseWord,寻找空槽
				for (int i = 0; i < WordInfo.optionNum; i++) {
					// A slot counts as empty when null or zero-length; if no slot is empty the
					// array is full and the method returns false.
					if (option[i] == null || option[i].length() < 1) {
						// 找到空槽，填充
						option[i] = chineseWord;
						return true;
					}
				}
			}
		}
		return false;
	}

	public String getChinese() {
		return chinese;
	}

	public String getEnglish() {
		return english;
	}

	public int getId() {
		return id;
	}

	public String[] getOption() {
		return option;
	}

	public int getOptionRight() {
		return optionRight;
	}

	public String getSentorig() {
		return sentorig;
	}

	public String getSenttrans() {
		return senttrans;
	}

	public String getUse_method() {
		return use_method;
	}

	public int getVersion() {
		return version;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOption(String[] option) {
		this.option = option;
	}

	public void setOptionRight(int optionRight) {
		this.optionRight = optionRight;
	}

	public void setSentorig(String sentorig) {
		this.sentorig = sentorig;
	}

	public void setSenttrans(String senttrans) {
		this.senttrans = senttrans;
	}

	public void setUse_method(String use_method) {
		this.use_method = use_method;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
