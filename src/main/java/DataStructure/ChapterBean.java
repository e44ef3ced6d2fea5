/*
 * Describes a chapter (id, name, grade) together with its list of sub-chapters, each a MinChapter
 * holding its own id and name. The list is stored and returned by reference, so the bean and its
 * callers share one list object.
 */
package DataStructure;

import java.util.ArrayList;

public class ChapterBean {

	private int chapterid;
	private String chaptername;
	private int grade;
	private ArrayList<MinChapter> minchapters;
	public int getChapterid() {
		return chapterid;
	}
	public String getChaptername() {
		return chaptername;
	}
	public int getGrade() {
		return grade;
	}
	/**
	 * Returns the stored list itself, not a copy, so callers' edits change this bean; it is null
	 * until setMinchapters is called.
	 */
	public ArrayList<MinChapter> getMinchapters() {
		return minchapters;
	}
	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}
	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public void setMinchapters(ArrayList<MinChapter> minchapters) {
		this.minchapters = minchapters;
	}
	
	/**
	 * Non-static inner class, so an instance can only be created through an enclosing ChapterBean
	 * (outer.new MinChapter()) and keeps an implicit reference to it.
	 */
	public class MinChapter{
		
		private int minchapterid;
		private String minchaptername;
		public int getMinchapterid() {
			return minchapterid;
		}
		public String getMinchaptername() {
			return minchaptername;
		}
		public void setMinchapterid(int minchapterid) {
			this.minchapterid = minchapterid;
		}
		public void setMinchaptername(String minchaptername) {
			this.minchaptername = minchaptername;
		}
		
	}
	
}
