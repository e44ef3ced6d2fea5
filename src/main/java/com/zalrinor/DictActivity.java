/*
 * Shows the dictionary entry for one word and lets the user search for more words. onCreate runs
 * initViews, which binds the views and reads the starting word from the Intent, then
 * bindListeners, then starts a lookupThread. Each lookupThread runs lookupWord off the main
 * thread: the word comes from the copy cached in MyApplication, from the local store, or from an
 * online query. The result is then posted as wordUpdateTask runnables to the main-thread
 * uiHandler, and both accents are played. The static currentWord is shared by searches, the
 * pronunciation buttons and the add dialog, and each lookupThread copies it when constructed.
 */
package com.zalrinor;

import DataStructure.WordValue;

import adapter.SentenceAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fendetro.OnlineDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import tool.WordPlayer;

/**
 * 单词查找界面
 */
public class DictActivity extends BaseActivity{
	
	private MyApplication				app					   = null;			//主应用，保存当前查询的单词数据
	public LinearLayout				dictDirectionDivider = null;
	public TextView						wordText				   = null;			//显示单词原文
	public TextView						phoneticEngText      = null;			//显示英式音标
	public TextView						phoneticUsaText      = null;			//显示美式音标
	public TextView						interpretText		   = null;			//显示中文解释
	public TextView						directionText		   = null;			//显示词语搭配
	public ListView						sentenceList         = null;			//显示双语例句
	public ImageButton					addToWordlistButton  = null;			//加入单词本按钮
	public ImageButton					hornAccentEngButton  = null;			//英式发音按钮
	public ImageButton					hornAccentUsaButton  = null;			//美式发音按钮
	public ImageButton					searchButton		   = null;			//触发查询动作
	public ImageButton					backToGeneralButton  = null;			//返回按钮
	
	public ImageButton					deleteAllButton      = null;     //删除搜索框内容
	public Button	          	dialogConfirmButton  = null; //确定按钮
	public Button	         	dialogCancelButton   = null; //取消按钮
	
	public EditText						searchEdit           = null;			//查询输入框
	
	public OnlineDictionary	    	dictionary           = null;			//词典查询对象，负责本地和在线查询
	/**
	 * Static, so every instance of this activity shares it; initViews and startSearch overwrite
	 * it, and lookupThread reads it at construction.
	 */
	public static String				currentWord			  = null;			//当前显示的单词
	public WordValue					currentWordValue     = null;			//当前显示内容的数据实体

	public  SQLiteDatabase				readDb               = null;
	public  SQLiteDatabase				writeDb              = null;
	
	public WordPlayer					wordPlayer           = null;			//发音控制器
	public String						chineseInterpret     = null;			//其他页面传入的中文释义，存在时优先显示
	
	public Handler						uiHandler			   = null;			//用于在主线程中更新界面
	private boolean						fromTest			   = false;			//是否从测试跳转过来，是则在短时间后自动关闭
	/**
	 * Set before each finish call; the auto-close timer only finishes the page while this is still
	 * false.
	 */
	public  boolean						finishing			   = false;			//是否已经开始关闭页面
		
	public void initViews() {
		//初始化组件的调用
		dictDirectionDivider = (LinearLayout)findViewById(R.id.dict_direction_divider);
		wordText				 = (TextView)findViewById(R.id.text_dict_word);
		interpretText		 = (TextView)findViewById(R.id.text_dict_interpret);
		interpretText.setMovementMethod(ScrollingMovementMethod.getInstance());		//解释词语过多时可以滚动
		directionText		 = (TextView)findViewById(R.id.text_dict_direction);
		directionText.setMovementMethod(ScrollingMovementMethod.getInstance());		//词语搭配过多时可以滚动
		phoneticEngText    = (TextView)findViewById(R.id.text_dict_phosymbol_eng);
		phoneticUsaText    = (TextView)findViewById(R.id.text_dict_phosymbol_usa);
		sentenceList       = (ListView)findViewById(R.id.listview_dict_sentence);
		addToWordlistButton= (ImageButton)findViewById(R.id.image_btn_dict_add_to_wordlist);
		backToGeneralButton= (ImageButton)this.findViewById(R.id.image_btn_dict_back_to_general);
		hornAccentEngButton= (ImageButton)findViewById(R.id.image_btn_dict_horn_accent_eng);
		hornAccentUsaButton= (ImageButton)findViewById(R.id.image_btn_dict_horn_accent_usa);
		searchButton		= (ImageButton)this.findViewById(R.id.image_btn_dict_search);
		deleteAllButton	= (ImageButton)this.findViewById(R.id.image_btn_dict_delete_all);
		
		searchEdit			= (EditText)this.findViewById(R.id.edit_text_dict);
		searchEdit.setOnEditorActionListener(new editorActionListener());		//设置搜索框查询动作
		
		//以下是各种辅助属性的初始化
		dictionary			= new OnlineDictionary(this, "dict");
		wordPlayer			= new WordPlayer(this, "dict");
		// Bound to the main looper so that lookupWord, running on a worker thread, can post view
		// updates here.
		uiHandler			= new Handler(Looper.getMainLooper());
		app					= (MyApplication)getApplicationContext();
		
		//从其他页面传入的属性
		Intent intent	   = getIntent();
		String word       = intent.getStringExtra("word");
		fromTest			   = intent.getBooleanExtra("is_test_taskcontent", false);
		chineseInterpret	= intent.getStringExtra("wordchinese");
		
		// The word is lowercased and becomes "" when the extra is missing, while wordText shows it
		// as passed; for example "Apple" gives currentWord "apple" but displays "Apple".
		currentWord = word == null ? "" : word.toLowerCase();
		wordText.setText(word);		//页面上显示的第一个字段
	}
	
	/**
	 * 主查询接口，先本地查询，查询不到才进行网络查询，然后触发UI更新和发音
	 * @param word
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public synchronized void lookupWord(String word) throws InterruptedException, ExecutionException{
		//先清空界面显示，再进行后面的操作
		uiHandler.post(new wordUpdateTask(word, "", "", "", "", null, null));
		
			//如果application中已经存在了的话，就不用再去进行查询了
			if (app.getWordValue() != null && word.equals(app.getWordValue().getWord())) {
				// lookupWord is synchronized, so overlapping lookupThreads run one at a time. The
				// cached value is reused only when its word equals the request exactly, and equals
				// is case-sensitive.
				currentWordValue = app.getWordValue();
			} else {
				currentWordValue = null;		//这个数据先置空，查询后再赋值
				
				// Words missing from the local store are fetched online, and the online result is
				// then saved with saveWord.
				if (!dictionary.hasLocalWord(word)) {			//本地没有这个单词
					currentWordValue = dictionary.queryOnline(word);		//在线查询
					
					// When the online result is null or has an empty word, it retries once with
					// the same word.
					if (currentWordValue == null || currentWordValue.getWord().equals("")) {
						currentWordValue = dictionary.queryOnline(word);	//用当前单词再查询一次
					}
					
					// Saving the online result lets the next lookup of the same word take the
					// loadLocalWord branch instead of the network.
					dictionary.saveWord(currentWordValue, true);		//查询结果存入本地
				} else {
					currentWordValue = dictionary.loadLocalWord(word);	//本地查询单词
				}
				
				//存入Application数据仓库中
				if (currentWordValue == null ) {
					// A null result is replaced by an empty WordValue, so the getters below always
					// have an object to read.
					currentWordValue = new WordValue();
				}
				// Caching the value in the application lets a later lookup of the same word skip
				// both the local and the online query.
				app.setWordValue(currentWordValue);			
			}
		
		// The merge runs whenever the value reports it is not yet merged, whether it came from the
		// cache or from a query.
		if (!currentWordValue.isMergeTwoTable()) {
			dictionary.mergeWordTables(currentWordValue);
		}
		String phoneticEng = currentWordValue.getPsE();
		String phoneticUsa = currentWordValue.getPsA();
		String interpret	 = currentWordValue.getInterpret();
		ArrayList<String> origList  = currentWordValue.getOrigList();
		ArrayList<String> transList = currentWordValue.getTransList();
		
		// The two posts run in order on the main looper: the earlier one with blank fields clears
		// the screen while the query runs, and this one fills it.
		uiHandler.post(new wordUpdateTask(word, phoneticEng, phoneticUsa, 
				interpret, currentWordValue.direction, origList, transList));
		
		// Auto-playback uses accent 0 and then accent 1, and only when both phonetic strings are
		// non-empty.
		if (!phoneticEng.equals("") && !phoneticUsa.equals("")) {
			wordPlayer.play(word,	0, true, false);
			wordPlayer.play(word,	1, true, false);
		}
	}
	
	/**
	 * 对按钮添加监听器
	 */
	public void bindListeners() {
		backToGeneralButton.setOnClickListener(new backClickListener());		//返回按钮
		// The accent code given here is passed unchanged to wordPlayer.play, the same 0 and 1 that
		// lookupWord uses.
		hornAccentEngButton.setOnClickListener(new accentClickListener(0));	//英式发音
		hornAccentUsaButton.setOnClickListener(new accentClickListener(1));	//美式发音
		addToWordlistButton.setOnClickListener(new addClickListener());		//添加到单词本
		deleteAllButton    .setOnClickListener(new clearClickListener());	//清空搜索框
		searchButton		 .setOnClickListener(new searchClickListener());	//对搜索键添加监听器
	}
	
	/**
	 * 显示是否把当前单词添加到单词本的对话框
	 */
	public void showAddDialog() {
		if (currentWord == null) return;
		
		// The dialog is shown first and then its window gets the custom layout, so the buttons and
		// text are looked up in that window and not in the activity.
		AlertDialog dialog= new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_if_layout);
		
		dialogConfirmButton	= (Button)window.findViewById(R.id.dialog_confirm);		//确定按钮
		dialogCancelButton	= (Button)window.findViewById(R.id.dialog_cancel);		//取消按钮
		// Each listener keeps the dialog so its button can close it.
		dialogConfirmButton .setOnClickListener(new dialogConfirmListener(dialog));
		dialogCancelButton	.setOnClickListener(new dialogCancelListener(dialog));
		
		TextView dialogText = (TextView)window.findViewById(R.id.dialog_text);
		dialogText.setText("把" + currentWord + "添加到单词本?");
	}
	
	/**
	 * 检查当前查询结果，释义为空时提示单词格式错误
	 */
	public void checkWordFormat() {
		// Returns silently only when a result exists and has a non-empty interpretation. The toast
		// also appears if no lookup has finished yet, because currentWordValue is then null.
		if (currentWordValue != null && !currentWordValue.getInterpret().equals("")) {
			return;
		} else {
			Toast.makeText(this, "单词格式错误", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void startSearch() {
		String inputWord = searchEdit.getText().toString();		//获得编辑文本框里的文本内容
		// Empty input is ignored, so the current entry stays on screen.
		if (inputWord == null || inputWord.equals("")) return;
		
		// This must be set before the lookupThread is created, since the thread copies currentWord
		// in its field initializer. Unlike initViews, this path does not lowercase the word.
		currentWord = inputWord;
		// Clearing the passed-in interpretation lets wordUpdateTask show the looked-up one for
		// this search.
		chineseInterpret = null;
		new lookupThread().start();
		//隐藏键盘
		InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
	
	//加入监听器，启动子线程查询
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dict);
		// initViews must run before the thread is created, because the thread captures the
		// currentWord that initViews sets.
		initViews();
		bindListeners();
		
		new lookupThread().start();
		
		// 从测试界面进入时，5秒钟后自动关闭页面
		if (fromTest) {
			// The task runs on the Timer's own thread after 5000 ms. The finishing flag keeps it
			// from finishing a page that the back key or back button already closed.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					if (!finishing) {
						finishing = true;
						DictActivity.this.finish();
					}
				}
			};
			Timer timer = new Timer();
			timer.schedule(task, 5000);
		}
	}
	
	/**
	 * 按返回键时标记正在关闭并关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After marking and finishing, the key still goes to super, which decides the return
			// value.
			finishing = true;
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	 //在主线程中更新查询结果的显示
	public class wordUpdateTask implements Runnable {

		String word = null;
		String phoneticEngLabel = null;
		String phoneticUsaLabel = null;
		String interpretation= null;
		String direction	 = null;
		ArrayList<String>	origList	 = null;
		ArrayList<String>	transList = null;
		public wordUpdateTask(String word, String phoneticEng, String phoneticUsa,
				 String interpretation, String direction, 
				 ArrayList<String>	origList, ArrayList<String>	transList) {
			this.word					= word;
			// Labels are built once in the constructor; the clearing post passes "" and so shows
			// "英[]" and "美[]" until the result arrives.
			this.phoneticEngLabel= "英[" + phoneticEng + "]";
			this.phoneticUsaLabel= "美[" + phoneticUsa + "]";
			this.interpretation  = interpretation;
			this.direction	= direction;
			this.origList		   = origList;
			this.transList		   = transList;
		}
		@Override
		public void run() {
			wordText.setText(word);
			phoneticEngText.setText(this.phoneticEngLabel);
			phoneticUsaText.setText(this.phoneticUsaLabel);
			// chineseInterpret is read when the task runs, not when it is built, so a search that
			// clears it affects tasks that are already queued.
			interpretText.setText((chineseInterpret == null || chineseInterpret.length() < 1) ?
					                   this.interpretation : chineseInterpret);		//有传入的中文释义时优先显示
			
			// Collocations show only when longer than five characters; null or "abc" hides both
			// the divider and the text.
			if (direction != null && direction.length() > 5) {
				dictDirectionDivider.setVisibility(View.VISIBLE);
				directionText.setVisibility(View.VISIBLE);
				directionText.setText(direction);		//词语搭配
			} else {
				dictDirectionDivider.setVisibility(View.GONE);
				directionText.setVisibility(View.GONE);
			}
			
			//把例句和译文拼成列表项，作为适配器的数据传入
			if (origList != null && transList != null) {
				// Sentences are paired up to the shorter list; 4 originals and 3 translations give
				// 3 items.
				int size = origList.size() > transList.size() ? transList.size() : origList.size();
				ArrayList<HashMap<String, Object>>	data = new ArrayList<HashMap<String, Object>>();
				for (int index = 0; index < size; index++) {
					HashMap<String, Object>	item = new HashMap<String, Object>();
					// Each item holds the original and its translation joined by a newline under
					// the "sentence" key, which the adapter maps to the item's TextView.
					item.put("sentence", origList.get(index) + "\n" + transList.get(index));
					data.add(item);
				}
				SentenceAdapter adapter = new SentenceAdapter(DictActivity.this, R.layout.dict_sentence_list_item, data, 
					new String[]{"sentence"}, new int[]{R.id.text_dict_sentence_list_item});
				sentenceList.setAdapter(adapter);
			}
		}
		
	}
	
	/**
	 * 词语查询线程
	 */
	public class lookupThread extends Thread {
		private final String word = currentWord;		//开始查询时的单词，之后的查询改不了它
		@Override
		public void run() {
			super.run();
			try {
				// Exceptions are only printed, so the screen keeps whatever was last posted, which
				// may be the cleared state.
				lookupWord(word);
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	class searchClickListener implements View.OnClickListener {
		public void onClick(View v) {
			startSearch();
		}
	}
	
	class backClickListener implements View.OnClickListener {
		public void onClick(View v) {
			finishing = true;
			DictActivity.this.finish();
		}
	}
	
	/**
	 * 输入框响应搜索键和回车的监听器
	 */
	class editorActionListener implements TextView.OnEditorActionListener {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Handles the keyboard's search action or an Enter key event, and returns true only
			// for these so the event counts as handled.
			if ( actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) {
				startSearch();
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * 加入单词本的监听器
	 */
	class addClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showAddDialog();
		}
		
	}
	
	/**
	 * 发音按钮监听器，0为英式发音，1为美式发音
	 */
	class accentClickListener implements View.OnClickListener {

		public int accent = 0;
		
		public accentClickListener(int accent) {
			this.accent = accent;
		}
		
		@Override
		public void onClick(View v) {
			try {
				// Plays the shared currentWord with the accent fixed when this listener was built.
				wordPlayer.play(currentWord,	accent, false, true);
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * 单词本对话框取消按钮监听器
	 */
	class dialogCancelListener implements View.OnClickListener {

		AlertDialog dialog = null;
		
		public dialogCancelListener(AlertDialog dialog) {
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			this.dialog.cancel();
		}
	}
	
	/**
	 * 单词本对话框确定按钮监听器
	 */
	class dialogConfirmListener implements View.OnClickListener {

		AlertDialog dialog = null;
		
		public dialogConfirmListener(AlertDialog dialog) {
			this.dialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			// The format check runs first and the dialog then closes whatever the result.
			DictActivity.this.checkWordFormat();
			this.dialog.cancel();
		}
	}
	
	class clearClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			searchEdit.setText("");
		}		
	}

	@Override
	protected void onPause() {
		// Network use by the player is turned off while the page is paused and turned back on in
		// onStart.
		wordPlayer.networkEnabled = false;
		super.onPause();
	}
	@Override
	protected void onStart() {
		super.onStart();
		wordPlayer.networkEnabled = true;
	}

}
