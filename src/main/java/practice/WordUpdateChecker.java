/*
 * Applies a list of word changes to the local word database. Each entry's fields are trimmed of
 * spaces first. Flag 9 deletes the word by its escaped English text, and flag 1 inserts or updates
 * it, where a return of 2 counts as an update, 1 as an insert and anything else as an error.
 * Entries with any other flag are ignored. The counts are logged at the end, except when the list
 * is null or empty, where the method returns before logging.
 */
package practice;

import DataStructure.UpdateWordBean;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import fendetro.WordDao;
import tool.StringUtils;

/**
 * 跟新词库
 */
public class WordUpdateChecker {
	private ArrayList<UpdateWordBean> updates;
	private WordDao wordDatabase;

	public WordUpdateChecker(Context context, ArrayList<UpdateWordBean> updates) {
		this.updates = updates;
		this.wordDatabase = new WordDao(context);
	}

	public void checkUpdates() {
		int updateNum = 0;
		int insertNum = 0;
		int delNum = 0;
		int errorNum = 0;
		if ((this.updates == null) || (this.updates.size() < 1))
			return;
		for (UpdateWordBean word : this.updates) {
			word.setEnglish(StringUtils.trimChars(word.getEnglish(), " "));
			word.setChinese(StringUtils.trimChars(word.getChinese(), " "));
			word.setUse_method(StringUtils.trimChars(word.getUse_method(), " "));
			word.setSentorig(StringUtils.trimChars(word.getSentorig(), " "));
			word.setSenttrans(StringUtils.trimChars(word.getSenttrans(), " "));
			switch (word.getChangeflag()) {
			case 9:
				if (this.wordDatabase.deleteWord(StringUtils.escapeSpecialChars(word.getEnglish())))
					delNum++;
				else
					errorNum++;
				break;
			case 1:
				int result = this.wordDatabase.upsertWord(word.getEnglish(),
						word.getChinese(), word.getUse_method(),
						word.getSentorig(), word.getSenttrans(),
						word.getVersion());
				if (result == 2)
					updateNum++;
				else if (result == 1) {
					insertNum++;
				} else {
					errorNum++;
				}
				break;
			}
		}
		Log.e("updateNum", updateNum + "");
		Log.e("insertNum", insertNum + "");
		Log.e("delNum", delNum + "");
		Log.e("errorNum", errorNum + "");
	}
}
