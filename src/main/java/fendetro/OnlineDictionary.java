/*
 * Looks up words through an HTTP post, reads the server's XML reply into a WordValue with
 * ReplyHandler, and caches the results in one SQLite table whose name is the constructor's mode.
 * The constructor creates that table, so every other method relies on it existing. Example
 * sentence lists are joined with LIST_SEPARATOR when saved and split by splitInto when loaded.
 * mergeWordTables copies a word into the word library through WordDao and then sets the cached
 * row's merged flag, which loadLocalWord reads back.
 */
package fendetro;

import DataStructure.WordValue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.network.HttpUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import tool.StringUtils;
import tool.XmlParser;

/**
 * 在线词典：联网查询单词（服务器以XML回复），并把查到的单词缓存在词库数据库的一张表中。
 * The cache table is named by the mode given to the constructor ("dict").
 */
public class OnlineDictionary {
    /**
     * Appended to HttpUtils.baseUrl to form the lookup address in queryOnline.
     */
    private static final String LOOKUP_SCRIPT = "getDictWord.php";
    /**
     * For example, ["a","b"] is stored as "a\nb" and read back as two items.
     */
    private static final String LIST_SEPARATOR = "\n"; // 例句列表在表中的分隔符

    private Context context;
    private SQLiteDatabase database;
    /**
     * Every SQL statement here names this table, so all methods work on the same cache.
     */
    private String table;

    public OnlineDictionary(Context context, String mode) {
        this.context = context;
        this.table = mode;
        database = new DictDatabaseHelper(context).getDatabase();
        // word is the primary key, so the cache holds one row per word; this is the conflict that
        // saveWord's conflict mode decides. merged starts at 0.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (word TEXT PRIMARY KEY, ps_e TEXT, ps_a TEXT,"
                + " pron_e TEXT, pron_a TEXT, interpret TEXT, direction TEXT, orig TEXT, trans TEXT,"
                + " merged INTEGER DEFAULT 0)");
    }

    // 本地缓存中是否有该单词
    public boolean hasLocalWord(String word) {
        // count(*) always yields one row, so the result depends only on the count being above
        // zero.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM " + table + " WHERE word=?", new String[]{word});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            // Closed in finally so the cursor is released even on the early return.
            cursor.close();
        }
    }

    // 从本地缓存读取单词，没有时返回 null
    public WordValue loadLocalWord(String word) {
        // The column order here matches the indexes read below, from 0 for word to 9 for merged.
        Cursor cursor = database.rawQuery("SELECT word,ps_e,ps_a,pron_e,pron_a,interpret,direction,orig,trans,merged FROM "
                + table + " WHERE word=?", new String[]{word});
        try {
            // No row for the word gives null.
            if (!cursor.moveToFirst())
                return null;
            WordValue value = new WordValue();
            value.setWord(cursor.getString(0));
            value.setPsE(cursor.getString(1));
            value.setPsA(cursor.getString(2));
            value.setPronE(cursor.getString(3));
            value.setPronA(cursor.getString(4));
            value.setInterpret(cursor.getString(5));
            value.direction = cursor.getString(6);
            // The joined text is split and appended to the lists the new value already holds.
            splitInto(cursor.getString(7), value.getOrigList());
            splitInto(cursor.getString(8), value.getTransList());
            // merged is stored as 1 or 0 by saveWord and mergeWordTables.
            value.setMergeTwoTable(cursor.getInt(9) == 1);
            return value;
        } finally {
            cursor.close();
        }
    }

    /**
     * 联网查询单词。Returns null when the server is unreachable or does not know the word.
     */
    public WordValue queryOnline(String word) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("word", word);
        String reply;
        try {
            // Any exception from the post, such as a network failure, is logged and gives null.
            reply = HttpUtils.post(HttpUtils.baseUrl + LOOKUP_SCRIPT, params);
        } catch (Exception e) {
            Log.e("OnlineDictionary", "查询失败 " + word, e);
            return null;
        }
        WordValue value = new WordValue();
        // The handler writes every field straight into value while the reply is parsed.
        new XmlParser().parseXml(new ReplyHandler(value), new InputSource(new StringReader(reply)));
        // Only a reply with a non-empty key counts as a found word; otherwise null is returned.
        return value.getWord().length() > 0 ? value : null;
    }

    /**
     * 把单词存入本地缓存。overwrite 为 false 时已缓存的单词保持不变。A null value or one without a
     * word is not stored.
     */
    public void saveWord(WordValue value, boolean overwrite) {
        // Nothing is written for a null value or an empty word, so no row ever has an empty key.
        if (value == null || value.getWord().length() == 0)
            return;
        ContentValues values = new ContentValues();
        values.put("word", value.getWord());
        values.put("ps_e", value.getPsE());
        values.put("ps_a", value.getPsA());
        values.put("pron_e", value.getPronE());
        values.put("pron_a", value.getPronA());
        values.put("interpret", value.getInterpret());
        values.put("direction", value.direction);
        values.put("orig", TextUtils.join(LIST_SEPARATOR, value.getOrigList()));
        values.put("trans", TextUtils.join(LIST_SEPARATOR, value.getTransList()));
        values.put("merged", value.isMergeTwoTable() ? 1 : 0);
        // With overwrite, CONFLICT_REPLACE swaps out the whole row, including its merged flag.
        // Without it, CONFLICT_IGNORE leaves an existing row exactly as it was.
        database.insertWithOnConflict(table, null, values,
                overwrite ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * 把查到的单词并入单词库（word表），单词库中已有的单词不改动；然后标记为已并入。A value
     * without a word or a meaning is left as it is.
     */
    public void mergeWordTables(WordValue value) {
        // Both a word and a meaning are needed; otherwise neither the library nor the flag
        // changes.
        if (value.getWord().length() == 0 || value.getInterpret().length() == 0)
            return;
        WordDao wordDao = new WordDao(context);
        if (!wordDao.wordExists(StringUtils.escapeSpecialChars(value.getWord()))) {
            // Only the first example sentence and its translation go to the word library.
            String orig = value.getOrigList().isEmpty() ? "" : value.getOrigList().get(0);
            String trans = value.getTransList().isEmpty() ? "" : value.getTransList().get(0);
            // Runs only when the library lacks the word, so existing library entries are never
            // changed.
            wordDao.upsertWord(value.getWord(), value.getInterpret(), value.direction, orig, trans, 2);
        }
        // The flag is set both in memory and in the cached row. If the word was never cached, the
        // update matches no row.
        value.setMergeTwoTable(true);
        ContentValues values = new ContentValues();
        values.put("merged", 1);
        database.update(table, values, "word=?", new String[]{value.getWord()});
    }

    private static void splitInto(String text, ArrayList<String> list) {
        // Null or empty text adds nothing. split drops trailing empty pieces, so "a\n" adds only
        // "a".
        if (text != null && text.length() > 0)
            list.addAll(Arrays.asList(text.split(LIST_SEPARATOR)));
    }

    /**
     * Reads the lookup reply: &lt;dict&gt; holding &lt;key&gt; (the word), two &lt;ps&gt; and two
     * &lt;pron&gt; (British first, then American), &lt;pos&gt;/&lt;acceptation&gt; pairs (the
     * meanings), an optional &lt;direction&gt; and &lt;sent&gt; items of &lt;orig&gt; and
     * &lt;trans&gt;. No &lt;key&gt; means the word is unknown.
     */
    private static class ReplyHandler extends DefaultHandler {
        private final WordValue value;
        /**
         * Holds the text of the element being read. It is reset at every start and end tag.
         */
        private final StringBuilder text = new StringBuilder();
        /**
         * Collects every meaning read so far, one per line.
         */
        private final StringBuilder interpret = new StringBuilder();
        /**
         * The last <pos> seen, waiting for the <acceptation> that follows it.
         */
        private String pos = "";
        /**
         * Counts <ps> and <pron> tags, so the first goes to British and any later one to American.
         */
        private int psCount = 0;
        private int pronCount = 0;

        ReplyHandler(WordValue value) {
            this.value = value;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Reset so that text written before a child element does not end up in the child's
            // content.
            text.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // The parser may deliver one element's text in several pieces, so they are appended.
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String content = text.toString().trim();
            // Cleared so that the enclosing element's end sees only the text that follows this
            // one.
            text.setLength(0);
            if (qName.equals("key")) {
                value.setWord(content);
            } else if (qName.equals("ps")) {
                // The count is read and then incremented. A third <ps> would overwrite the
                // American one.
                if (psCount++ == 0)
                    value.setPsE(content);
                else
                    value.setPsA(content);
            } else if (qName.equals("pron")) {
                if (pronCount++ == 0)
                    value.setPronE(content);
                else
                    value.setPronA(content);
            } else if (qName.equals("pos")) {
                pos = content;
            } else if (qName.equals("acceptation")) {
                if (interpret.length() > 0)
                    interpret.append('\n');
                // For example, pos "n." and acceptation "apple" give "n. apple", and a later "v."
                // pair adds a second line. Clearing pos keeps a label from carrying over to an
                // acceptation that has none.
                interpret.append(pos.length() > 0 ? pos + " " + content : content);
                pos = "";
                // Refreshed after each meaning, so the value always holds every meaning read so
                // far.
                value.setInterpret(interpret.toString());
            } else if (qName.equals("direction")) {
                value.direction = content;
            } else if (qName.equals("orig")) {
                value.getOrigList().add(content);
            } else if (qName.equals("trans")) {
                value.getTransList().add(content);
            }
        }
    }
}
