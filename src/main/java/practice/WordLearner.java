/*
 * Runs the word-recitation stage of a task on words loaded through WordDao from the
 * comma-separated lists in an IncludeWordBean. nextWord draws new words at random until none
 * remain, then switches to stage 1 and draws from the words that addToReview collected during
 * stage 0. Test tasks only ever draw new words. recordAnswer logs a word only while the current
 * word is fresh, and the stage switch adds the review words to learnedWords.
 */
package practice;

import DataStructure.IncludeWordBean;
import DataStructure.TaskContentBean;
import DataStructure.WordInfo;

import android.content.Context;

import java.util.LinkedList;
import java.util.Random;

import fendetro.WordDao;
import tool.StringUtils;

/**
 * 背单词类
 * 
 *该步骤分成两個阶段：
 * 第一阶段是學習新單詞。
 * 第二阶段是复习新單詞。
 * 在每个阶段所有单詞耗尽自動進行下一阶段，直至所有单詞学過！
 *
 */
 public class WordLearner {
  /**
   * True while the current word came from the new-word list; recordAnswer checks it.
   */
  private boolean fresh;
  private LinkedList<WordInfo> newWords = new LinkedList<WordInfo>();
  private LinkedList<WordInfo> reviewWords = new LinkedList<WordInfo>();
  private WordDao database = null;
  private String wordHistory = "";
  private WordInfo currentWord = null;
  private Random random = new Random();
  private int stage = 0;
  private String learnedWords = "";
  private String answeredWords = "";
  private IncludeWordBean includeWord;
  private int taskType;
  private TaskContentBean taskContent;
  private boolean passTask;
  private boolean testTask;
  /**
   * Size of the new-word list right after loading, before nextWord starts removing from it.
   */
  private int totalWords;
  
  public WordLearner(Context context,IncludeWordBean words,TaskContentBean task,int taskType) {
	this.includeWord = words;
	this.taskType = taskType;
	this.taskContent = task;
	// testTask is only decided for non-pass tasks; pass tasks keep the default false.
	if(this.taskContent.isPassTaskContent()){
		this.passTask = true;
	} else {
		this.passTask = false;
		if(this.taskContent.getIsTestTaskContent() == 1){//测试
			this.testTask = true;
		} else {
			this.testTask = false;
		}
		
	}
	this.database = new WordDao(context);
    loadWords();
    this.totalWords = this.newWords.size();
  }
  
  
 
  private WordInfo pollWord(LinkedList<WordInfo> wordList) {
    if ((wordList == null) || (wordList.isEmpty()))
      return null;
    // Picks a random element and removes the first element equal to it; an empty or null list
    // gives null.
    WordInfo word = (wordList.size() == 1) ? wordList.getFirst() : wordList.get(this.random.nextInt(wordList.size()));
    wordList.remove(word);
    return word;
  }

  private void appendReviewWords() {
    if (this.reviewWords.size() > 0) {
      String reviewWordsStr = "";
      for (WordInfo word : this.reviewWords) {
        reviewWordsStr = reviewWordsStr + "," + word.getEnglish();
      }
      // Runs only on the single switch to stage 1. It adds the English words joined by commas, for
      // example "apple,pear", with no comma before them.
      this.learnedWords += reviewWordsStr.substring(1);
    }
  }

  private void loadWords() {
    String[] words = buildWordList();
    this.stage = 0;
    this.newWords = this.database.loadWords(words, this.taskType,"word");
  }

  /**
   * 创建单词列表
   */
  private String[] buildWordList() {
    this.includeWord.setWillLearnWord(StringUtils.trimChars(this.includeWord.getWillLearnWord(), " "));
    this.includeWord.setWillLearnWord(StringUtils.trimChars(this.includeWord.getWillLearnWord(), ","));
    String willLearnWord = this.includeWord.getWillLearnWord();
    // Known-only words are added unless the task type is 3 or that list is null, shorter than
    // three characters or the text "NULL". For example "cat,dog" plus "sun" gives "cat,dog,sun",
    // which splits into three words.
    if ((this.taskType != 3) && (this.includeWord.getOnlyKnowWord() != null) && (this.includeWord.getOnlyKnowWord().length() > 2) && (!"NULL".equals(this.includeWord.getOnlyKnowWord())))
    {
      this.includeWord.setOnlyKnowWord(StringUtils.trimChars(this.includeWord.getOnlyKnowWord(), " "));
      this.includeWord.setOnlyKnowWord(StringUtils.trimChars(this.includeWord.getOnlyKnowWord(), ","));
      if (willLearnWord.length() > 1)
        willLearnWord = willLearnWord + "," + this.includeWord.getOnlyKnowWord();
      else
        willLearnWord = this.includeWord.getOnlyKnowWord();
    }
    String[] words = new String[0];
    // A list of zero or one character yields no words.
    if (willLearnWord.length() > 1) {
      words = willLearnWord.split(",");
    }
    return words;
  }

  /**获取学习单词和复习单词
   */
  public WordInfo nextWord() {
    if(this.isTestTask()) {
      this.currentWord = pollWord(this.newWords);
    } else {
    	//新词背完再背复习词
		if (this.stage == 0) {//第一阶段是学习新单词
			this.currentWord = pollWord(this.newWords);
			this.fresh = true;
			// When new words run out, the learner moves to stage 1 for good and draws from the
			// review list. It returns null once that list is empty too.
			if (this.currentWord == null) {
				this.stage = 1;
				appendReviewWords();
				this.currentWord = pollWord(this.reviewWords);
				this.fresh = false;
			}
		} else {//第二阶段是复习
			this.currentWord = pollWord(this.reviewWords);
			this.fresh = false;
		}
    }
    return this.currentWord;
  }

  /**
   * Add a word to the review list during the first stage if it isn't there yet.
   */
  public void addToReview(WordInfo word) {
    // Words are only collected during stage 0 and are deduplicated by their English text, so the
    // review list is fixed once stage 1 begins.
    if (this.stage == 0) {
        for (WordInfo w : this.reviewWords) {
          if (word.getEnglish().equals(w.getEnglish())) {
            return;
          }
        }
        this.reviewWords.add(word);
    }
  }

  public void recordAnswer(String word) {
    if (this.fresh)
      this.answeredWords += "," + word;
  }

  public void setFresh(boolean fresh) {
    this.fresh = fresh;
  }

  public String getLearnedWords() {
    return this.learnedWords;
  }

  public int getTotalWords() {
    return this.totalWords;
  }

  public int getStage() {
    return this.stage;
  }

  public TaskContentBean getTaskContent() {
    return this.taskContent;
  }

  public boolean isTestTask() {
    return this.testTask;
  }

  public boolean isPassTask() {
    return this.passTask;
  }

  public String getAnsweredWords() {
    // Strips the comma that each recordAnswer call puts in front of its word.
    return StringUtils.trimChars(this.answeredWords, ",");
  }
}
