package com.zalrinor;

import DataStructure.IncludeWordBean;

import app.network.ServerApi;
import app.network.StudentNetApi;

import fendetro.WordDao;

import tool.DateUtils;
import tool.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单词包编辑, opened by AddDiyTaskActivity.onItemAction with request 108. INCLUDEWORDID 0 makes a new pack of the
 * student's own, ISUPDATE edits one of the student's own packs and ISONLYSHOW only shows a pack. Saving returns
 * 2001 (new, also kept in app.setIncludeWordBean), 2002 (renamed) or 2003 (same name), each with "selectid" and
 * "includewordname". Back returns nothing.
 */
public class EditIncludeWordActivity extends BaseActivity {

	private MyApplication app;
	private WordDao wordDao;
	private IncludeWordBean pack;
	private String oldName;
	private boolean isUpdate;
	private List<String> words = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	private EditText nameInput;
	private EditText wordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity finishes this screen when the app restarts; it is then not set up.
		if (isFinishing()) return;
		setContentView(R.layout.activity_edit_include_word);
		app = (MyApplication) getApplicationContext();
		wordDao = new WordDao(this);
		nameInput = (EditText) findViewById(R.id.et_include_word_name);
		wordInput = (EditText) findViewById(R.id.et_word);
		ListView wordList = (ListView) findViewById(R.id.lv_words);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, words);
		wordList.setAdapter(adapter);

		Intent intent = getIntent();
		isUpdate = intent.getBooleanExtra("ISUPDATE", false);
		int id = intent.getIntExtra("INCLUDEWORDID", 0);
		if (id == 0) {
			// A student's own pack, made as StudentNetApi.submitWrongWordBook makes one.
			pack = new IncludeWordBean();
			pack.setDate(DateUtils.today());
			pack.setGrade(intent.getIntExtra("GRADE", 0));
			pack.setTeacherId(0 - app.getUserData().getStudentid());
		} else {
			pack = ServerApi.getIncludeWord(id);
			if (pack == null) {
				Toast.makeText(this, R.string.intent_error, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			oldName = pack.getIncludeWordName();
			nameInput.setText(oldName);
			// The drill learns both lists, so both are the pack's words here.
			for (String list : new String[] { pack.getWillLearnWord(), pack.getOnlyKnowWord() }) {
				String[] listWords = "NULL".equals(list) ? null : StringUtils.splitByComma(list);
				if (listWords != null)
					words.addAll(Arrays.asList(listWords));
			}
			adapter.notifyDataSetChanged();
		}

		if (intent.getBooleanExtra("ISONLYSHOW", false)) {
			nameInput.setEnabled(false);
			findViewById(R.id.ll_add_word).setVisibility(View.GONE);
			findViewById(R.id.btn_save).setVisibility(View.GONE);
		} else {
			// 点按单词即删除
			wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					words.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void addWord(View v) {
		String word = wordInput.getText().toString().trim();
		if (!wordDao.wordExists(word)) {
			Toast.makeText(this, "单词库中没有“" + word + "”", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!words.contains(word))
			words.add(word);
		adapter.notifyDataSetChanged();
		wordInput.setText("");
	}

	public void save(View v) {
		String name = nameInput.getText().toString().trim();
		if (name.length() < 1) {
			Toast.makeText(this, "请输入单词包名称", Toast.LENGTH_SHORT).show();
			return;
		}
		pack.setIncludeWordName(name);
		// The words stay in the list they came from: a pack of only-known words (a wrong-word pack) keeps them there.
		boolean onlyKnow = pack.getOnlyKnowWordNum() > 0 && pack.getWillLearnWordNum() == 0;
		String joined = StringUtils.joinWithComma(words.toArray(new String[0]));
		pack.setWillLearnWord(onlyKnow ? "" : joined);
		pack.setWillLearnWordNum(onlyKnow ? 0 : words.size());
		pack.setOnlyKnowWord(onlyKnow ? joined : "");
		pack.setOnlyKnowWordNum(onlyKnow ? words.size() : 0);
		// Insert: the new id, 2 for a name the student already uses, -1 for failure. Update: 1 or -1.
		int result = StudentNetApi.saveIncludeWord(pack, isUpdate);
		if (result == 2) {
			Toast.makeText(this, "已有同名单词包，请更改名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result < 1) {
			Toast.makeText(this, R.string.intent_error, Toast.LENGTH_SHORT).show();
			return;
		}
		int resultCode = name.equals(oldName) ? 2003 : 2002;
		if (!isUpdate) {
			pack.setIncludeWordId(result);
			app.setIncludeWordBean(pack);
			resultCode = 2001;
		}
		Intent data = new Intent();
		data.putExtra("selectid", pack.getIncludeWordId());
		data.putExtra("includewordname", name);
		setResult(resultCode, data);
		finish();
	}

	public void goBack(View v) {
		finish();
	}
}
