/*
 * Reads and writes the word tables of the dictionary database obtained from DictDatabaseHelper,
 * and builds multiple-choice quiz items. loadWords looks up each word in the named wordbook table.
 * A missing word is queried online, saved, upserted into the word table and looked up again; if it
 * is still not found it is logged, and if the online query gave no interpretation it is also
 * reported through StudentNetApi, and it is skipped. For types 1 (Chinese) and 2 (English),
 * prepareOptions puts the correct answer into each word's option array. It then fills wrong
 * answers partly from random database rows near the first word's id and the rest from the other
 * loaded words, and finally calls confusionOptionOrder on every word.
 */
package fendetro;

import DataStructure.WordInfo;
import DataStructure.WordValue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.network.StudentNetApi;

import com.zalrinor.MyApplication;

import java.util.LinkedList;
import java.util.Random;

import tool.StringUtils;

public class WordDao {
    int wordCount = 0;// 单词数目
    SQLiteDatabase database;
    DictDatabaseHelper dbHelper;
    MyApplication app;
    private Context context;

    public WordDao(Context context) {
        this.context = context; // 获取上下文
        app = (MyApplication) context.getApplicationContext();
        // 打开数据库
        dbHelper = new DictDatabaseHelper(context);
        database = dbHelper.getDatabase();

    }

    // 根据单词类型，从单词信息的英文或中文中挑出一个
    private String pickText(WordInfo wordInfo, int wordType) {
        // Type 1 yields the Chinese text; any other value, including 2, yields the English.
        if (wordType == 1)
            return wordInfo.getChinese();
        else
            return wordInfo.getEnglish();
    }

    // 从数据库中查询不重复的、非正确选项
    private LinkedList<WordInfo> fillOptionsFromDb(LinkedList<WordInfo> words, int wordType, int tagNum) {
        int min, max;
        // Shared across every word in the loop, so an index picked for one word is rejected for
        // later words in the same call; slots start at 0, so with tagNum of at least 2 cursor
        // position 0 counts as already taken.
        int[] tagPos = new int[tagNum]; // 记录选出的tagNum个错误选项在游标中的位置

        Random random = new Random();
        int randIndex = 0; // 随机的一个游标位置

        int dicSize; // 在查询范围内随机选取位置
        int curPos = words.get(0).getId(); // 以第一个单词的id确定查询范围
        // For example, id 300 queries ids 0 to 1000, id 1200 queries 700 to 1700, and id 1900
        // queries 1000 to 2000; only the first word's id sets the window for the whole list.
        if (curPos < 500) {
            min = 0;
            max = 1000;
        } else if (curPos > 1800) {
            min = 1000;
            max = 2000;
        } else {
            min = curPos - 500;
            max = curPos + 500;
        }

        Cursor cursor = null;
        if (wordType == 1)
            cursor = database.rawQuery(
                    "SELECT _id,chinese FROM word where _id>=? and _id<= ?",
                    new String[]{"" + min, "" + max});
        else if (wordType == 2)
            cursor = database.rawQuery(
                    "SELECT _id,english FROM word where _id>=? and _id<= ?",
                    new String[]{"" + min, "" + max});
        dicSize = cursor.getCount();

        String tag = ""; // 记录一个错误选项
        for (WordInfo word : words) {
            for (int i = 0; i < tagPos.length; i++) {
                // Draws until a position gives text that is not already picked, not already among
                // this word's options, and accepted by fillOption; the loop has no bound, so it
                // needs enough distinct texts in the window.
                do {
                    randIndex = random.nextInt(dicSize); // 随机值
                    cursor.moveToPosition(randIndex); // 游标移动到相应位置
                    tag = cursor.getString(1); // 查询到相应错误选项
                    if (containsIndex(tagPos, randIndex)) // 已选过该索引
                        continue;
                    if (StringUtils.containsItem(word.getOption(), tag)) // 该项已存在
                        continue;
                    // The index is recorded before fillOption, so if filling fails the slot keeps
                    // it until the next draw overwrites it.
                    tagPos[i] = randIndex; // 记录随机索引
                    if (!word.fillOption(tag)) // 填错误选项
                    {
                        continue; // 索引不变
                    }
                    break;
                } while (true);
            }
        }
        cursor.close();
        return words;
    }

    private boolean containsIndex(int[] array, int index) {
        if (array == null)
            return false;

        // Arrays shorter than 2 report no match, so with a single slot repeated indices pass this
        // check and only the option-text check rejects duplicates.
        if (array.length < 2) {
            return false;
        }
        for (int i = 0; i < array.length; i++) {
            if (index == array[i])
                return true;
        }
        return false;
    }

    // 从单词列表中查询不重复的，非正确选项
    private LinkedList<WordInfo> fillOptionsFromList(LinkedList<WordInfo> words, int wordType, int tagNum) {

        Random random = new Random();
        int max;
        int curPos;

        max = words.size();
        for (int j = 0; j < words.size(); j++) {
            int slot = 1;
            // Slot 0 holds the word's own index j, so the word is never drawn as its own wrong
            // option; slots 1 to tagNum collect the drawn indices.
            int[] tagPos = new int[tagNum + 1]; // 标签记录，着重看索引为0的元素，返回到单词数组中的对应位，表示的是一个正确选项
            tagPos[0] = j;
            // Repeats until tagNum wrong options are filled, drawing only from the loaded words,
            // so it keeps drawing while too few distinct texts are available among them.
            do {
                // 随机到max以内的整数
                curPos = random.nextInt(max);
                String tag = pickText(words.get(curPos), wordType); // 错误选项的中或英文
                // 如果curpos这个错误选项已经选过，或正确选项包含错误选项，则一直找不重复的。
                // 如果出现相同的单词，则tagPos[]数组等效于记录了不重复的错误选项。
                if (containsIndex(tagPos, curPos)
                        || StringUtils.containsItem(words.get(j).getOption(), tag))
                {
                    continue;
                }

                // The index stays in the current slot even when fillOption fails, since slot
                // advances only on success, and the next draw overwrites it.
                tagPos[slot] = curPos;
                if (!words.get(j).fillOption(tag))
                    continue;
                else
                    slot = slot + 1;
            } while (slot < tagPos.length); // 用不重复错误选项
        }
        return words;
    }

    // 获取数据库中最高版本值
    public int getDatabaseVersion() {
        // Stays 1 if the query throws or returns no row.
        int version = 1;

        try {
            Cursor cursor = database.rawQuery(
                    "select max(version)  from word ", null);
            if (cursor.moveToFirst()) {
                version = cursor.getInt(0);
            }
        } catch (Exception e) {
        }
        return version;
    }

    // 插入或更新单词，插入成功返回1，更新成功返回2，失败返回0
    public int upsertWord(String englishWord, String chinese, String use_Method, String sentorig, String senttrans, int version) {
        // Escaping happens before both the existence check and the write, so lookup and update
        // match on the escaped English text.
        englishWord = StringUtils.escapeSpecialChars(englishWord);
        chinese = StringUtils.escapeSpecialChars(chinese);
        use_Method = StringUtils.escapeSpecialChars(use_Method);
        sentorig = StringUtils.escapeSpecialChars(sentorig);
        senttrans = StringUtils.escapeSpecialChars(senttrans);
        if (wordExists(englishWord)) {
            // 如果单词存在则更新
            ContentValues values = new ContentValues();
            // On update, only non-empty fields are written, so empty arguments keep the stored
            // values, while version is always written.
            if (!(chinese.isEmpty() || chinese.equals("")))
                values.put("chinese", chinese);
            if (!(use_Method.isEmpty() || use_Method.equals("")))
                values.put("use_method", use_Method);
            if (!(sentorig.isEmpty() || sentorig.equals("")))
                values.put("sentorig", sentorig);
            if (!(senttrans.isEmpty() || senttrans.equals("")))
                values.put("senttrans", senttrans);
            values.put("version", version);

            if (database.update("word", values, "english=?",
                    new String[]{englishWord}) > 0) {
                return 2;
            } else {
                return 0;
            }
        } else {
            // 如果单词不存在则插入
            ContentValues values = new ContentValues();
            values.put("english", englishWord);
            values.put("chinese", chinese);
            values.put("use_method", use_Method);
            values.put("sentorig", sentorig);
            values.put("senttrans", senttrans);
            values.put("version", version);
            // insert returns the new row id, or -1 on error.
            if (database.insert("word", null, values) > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public LinkedList<WordInfo> prepareOptions(LinkedList<WordInfo> uniqueWords, int wordType) {
        for (WordInfo word : uniqueWords) {
            // Each word gets a fresh option array; for types other than 1 and 2 the correct answer
            // is not added.
            word.setOption(new String[WordInfo.optionNum]); // 为每个wordinfo类申请选项数组
            String answer = "";
            if (wordType == 1)
                answer = word.getChinese(); // 正确选项
            else if (wordType == 2)
                answer = word.getEnglish();
            else {
                continue;
            }
            // "1"title表示中文，"2"表示英文
            word.fillOption(answer); // 将正确选项入选项队列
        }

        // The database supplies tagnum wrong options per word and the word list supplies size/5.
        // For 12 words, the database gives optionNum - 3 and the list gives 2. When tagnum drops
        // to 0 or below, the list supplies all optionNum - 1.
        int tagnum = WordInfo.optionNum - 1 - (uniqueWords.size() / 5);
        // 数据库词库，不够的话从队列中生成错误选项
        if (tagnum > 0 && uniqueWords.size() > 0) {
            uniqueWords = fillOptionsFromDb(uniqueWords, wordType, tagnum);
            tagnum = WordInfo.optionNum - 1 - tagnum;
        } else {
            tagnum = WordInfo.optionNum - 1;
        }

        if (tagnum > 0)
            uniqueWords = fillOptionsFromList(uniqueWords, wordType, tagnum);
        for (WordInfo info : uniqueWords) {
            info.confusionOptionOrder();
        }
        return uniqueWords;
    }

    // return value will have option
    public LinkedList<WordInfo> loadWords(String[] words, int wordType, String wordbookName) {
        // 定义变量
        LinkedList<WordInfo> uniqueWords = new LinkedList<WordInfo>();

        // 查询每个单词并加入uniqWords队列
        for (int i = 0; i < words.length; i++) {
            // 在单词表中查询该单词
            Cursor cursor = database.rawQuery("select * from " + wordbookName
                            + " where english=?", new String[]{words[i]});
            // The table name is concatenated because SQLite binds only values, not identifiers,
            // through ? parameters.
            int wordNum = cursor.getCount();

            if (wordNum < 1) {
                cursor.close();
                // 如果单词库中不存在该单词则在线查询
                OnlineDictionary dic = new OnlineDictionary(context, "dict");
                WordValue word = dic.queryOnline(words[i]);
                if (word == null || word.getInterpret() == null
                        || word.getInterpret().length() < 1) {
                    Log.e("error", "未找到" + words[i] + "信息,将被忽略");
                    StudentNetApi.insertWrongWordMessage(app.getUserData().getStudentid(), app.getTaskManager().getTaskContent().getIncludewordId(), words[i]);
                    continue;
                }

                // 有结果才出现在数据库中
                dic.saveWord(word, true);
                // The upsert goes to the word table and its result is only logged; the re-query
                // below on wordbookName decides whether the word is used.
                int upsertResult = upsertWord(word.getWord(), word.getInterpret(), "", "", "", 2);
                if (upsertResult == 1)
                    Log.e("189已插入单词", words[i]);
                else if (upsertResult == 2)
                    Log.e("191已更新单词", words[i]);
                else if (upsertResult == 0)
                    Log.e("193插入更新失败", words[i]);
                // 还是不行就忽略

                String theword = StringUtils.escapeSpecialChars(words[i]);
                // The re-query uses the escaped form, matching how upsertWord stored the English
                // text.
                cursor = database.rawQuery("select * from " + wordbookName
                                + " where english=?",
                        new String[]{theword});
                wordNum = cursor.getCount();
                if (wordNum < 1)// 网上同步失败
                {
                    cursor.close();
                    Log.e("网上同步失败", words[i]);
                    continue;
                }
            }

            // Only the first matching row is used below.
            if (wordNum > 1) {
                // 假设这一种情况是不可能出现的，除非同一本单词表插入了两条相同的单词。
                Log.e("超过1条记录！", words[i]);

            }

            // Moves from before the first row onto the first row, which the reads below need.
            cursor.moveToNext();
            // 根据表项信息定义单词信息类，包括英语，中文翻译，版本号,id号，等值初始化为-1
            WordInfo wordInfo = new WordInfo(
                    words[i],
                    cursor.getString(cursor
                            .getColumnIndex("chinese")),
                    cursor.getString(cursor
                            .getColumnIndex("use_method")),
                    cursor.getString(cursor
                            .getColumnIndex("sentorig")),
                    cursor.getString(cursor
                            .getColumnIndex("senttrans")),
                    cursor.getInt(cursor.getColumnIndex("version")),
                    cursor.getInt(cursor.getColumnIndex("_id")), -1);
            cursor.close();

            uniqueWords.add(wordInfo);
        }

        // 更多选项的准备
        if (wordType == 1 || wordType == 2)
            uniqueWords = prepareOptions(uniqueWords, wordType);

        return uniqueWords;
    }

    // 检验单词是否在数据库中存在
    public boolean wordExists(String word) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "select count(*)  from word where english = ? ";
            cursor = database.rawQuery(sql, new String[]{word});
            // count(*) always returns one row, so the count alone decides the result; errors are
            // swallowed and leave false.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }

        } catch (Exception e) {
        }
        cursor.close();
        return result;
    }

    // 在数据库中删除单词。
    public boolean deleteWord(String word) {
        try {
            // delete returns the number of rows removed, so false means no row matched or the
            // delete threw.
            if (database.delete("word", "english = ?", new String[]{word}) > 0) {
                return true;
            }
            Log.e("delete", "未找到" + word);
        } catch (Exception e) {
        }

        return false;
    }
}
