package DataStructure;

import java.util.ArrayList;

/**
 * One dictionary entry as the online dictionary returns it and its local cache keeps it. Text
 * fields are "" until set, the sentence lists empty.
 */
public class WordValue {

	private String word = "";
	// 英式、美式音标
	private String psE = "";
	private String psA = "";
	// 英式、美式发音音频地址
	private String pronE = "";
	private String pronA = "";
	// 中文释义
	private String interpret = "";
	// 双语例句：原文和译文一一对应
	private ArrayList<String> origList = new ArrayList<String>();
	private ArrayList<String> transList = new ArrayList<String>();
	// 是否已并入单词库（word表）
	private boolean mergeTwoTable = false;
	// 词语搭配
	public String direction = "";

	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getPsE() {
		return psE;
	}
	public void setPsE(String psE) {
		this.psE = psE;
	}
	public String getPsA() {
		return psA;
	}
	public void setPsA(String psA) {
		this.psA = psA;
	}
	public String getPronE() {
		return pronE;
	}
	public void setPronE(String pronE) {
		this.pronE = pronE;
	}
	public String getPronA() {
		return pronA;
	}
	public void setPronA(String pronA) {
		this.pronA = pronA;
	}
	public String getInterpret() {
		return interpret;
	}
	public void setInterpret(String interpret) {
		this.interpret = interpret;
	}
	public ArrayList<String> getOrigList() {
		return origList;
	}
	public ArrayList<String> getTransList() {
		return transList;
	}
	public boolean isMergeTwoTable() {
		return mergeTwoTable;
	}
	public void setMergeTwoTable(boolean mergeTwoTable) {
		this.mergeTwoTable = mergeTwoTable;
	}
}
