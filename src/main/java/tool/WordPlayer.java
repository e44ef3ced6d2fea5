package tool;

import DataStructure.WordValue;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.network.HttpDownloader;

import com.zalrinor.MyApplication;

import fendetro.OnlineDictionary;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import service.MyServiceMusic;

/**
 * 单词播放控制流程封装：资源管理、下载
 * ，缓存检查、内容获取（将转交给OnlineDictionary），
 * 音频播放控制（转给MyServiceMusic）
 */
public class WordPlayer {
	/**
	 * Shared by every instance. It is set when playback is requested and cleared on each early
	 * exit and once the service is started.
	 */
	public static boolean busy;

	public static final String enSoundDir=MyApplication.wordSoundDir+"/sounds_EN/";
	public static final String usSoundDir=MyApplication.wordSoundDir+"/sounds_US/";
	public Context context = null;
	public String mode = null;
	//网络释义查询
	OnlineDictionary dictHelper = null;
	//网络是否可用
	public boolean networkEnabled = true;
	MyApplication app=null;
	private WordValue currentWord;

	/**
	 * mode must be non-null. The application context must be a MyApplication, or the cast throws.
	 */
	public WordPlayer(Context context, String mode) {
		this.context = context;
		this.mode = mode;

		if (mode.equals("dict"))
			dictHelper = new OnlineDictionary(context, mode);
		networkEnabled = true;
		app = (MyApplication) context.getApplicationContext();
		currentWord=app.getWordValue();
	}
	
	/**启动媒体服务，开始播放音频*/
	private void startPlayService(String filePath){
		Intent serviceIntent = new Intent(context, MyServiceMusic.class);
		serviceIntent.putExtra("operation", 6010);
		serviceIntent.putExtra("path", filePath);
		serviceIntent.putExtra("is_update_progress", false);
		context.startService(serviceIntent);
		// Cleared as soon as the service is asked to play, not when playback ends.
		busy = false;
	}

	/**
	 *
	 * 获取指定单词发音*/
	/*
	 * 根据单词和发音类型，播放其发音音频，或只是缓存当前单词对应的发音。
	 * 1.检查其发音音频缓存文件是否可用;
	 * 2.不可用则获取单词信息（缓存中：读取，不在：联网查询），下载音频并加入缓存;
	 * 3.启动服务，传递播放信息（文件路径）。
	 * 
	 * @param word 单词串
	 * @param type 0: 英式发音；其他：美式发音
	 * @param isOnline 缓存中没有音频文件时，是否联网获取
	 * @param necessary 是否播放音频
	 * @throws ExecutionException 
	 * @throws InterruptedException 
	 */
	public void play(String word, int type, boolean isOnline,boolean necessary) throws InterruptedException, ExecutionException {
		// A cache-only call (necessary false) never sets or checks busy.
		if (necessary) {
			if (busy == false) 
				busy = true;
			else {
				Log.e("MP3 player error 86", "系统有点反应不过来。");
			}
		}

		//0.参数判断
		if (word == null||word.length()<=0)//单词不是合法的字符串
			return;

		//1.检查缓存文件是否可用
		char startChar=word.toCharArray()[0];

		// Cache layout is sound dir, then first letter, then "-$-word.mp3". For example, type 0
		// and "apple" give enSoundDir + "a/-$-apple.mp3".
		String filename = "-$-" + word + ".mp3";
		String path=null,filePath=null;
		if (type == 0){
			path=enSoundDir+startChar;
			filePath=path + File.separator +  filename;
			}
		else{
			path=usSoundDir+startChar;
			filePath=path + File.separator +  filename;
		}
		
		if (FileUtils.fileExists(filePath) == false) {
			//缓存中没有该词的发音文件
			if (!isOnline) {
				//不联网获取，直接返回
				busy = false;

				return;
			} else {
				//获取单词信息（缓存或网上服务）
				
				//词汇发音缓存检查
				if (currentWord == null)
					currentWord = new WordValue();

				if (app.getWordValue() != null && currentWord.getWord() != app.getWordValue().getWord())
					currentWord = app.getWordValue();

				if (currentWord.getWord() != word) {//检查词库文件

					// dictHelper exists only when this player was built with mode "dict". Online
					// fetching needs that mode.
					if (!dictHelper.hasLocalWord(word)) {
						//从网上获取当前单词就缓存
						currentWord = dictHelper.queryOnline(word);
						if (currentWord == null) {
							Log.e("MP3 player error 119", "未在网络找到" + word + "相关信息。");
							busy = false;
							return;
						} else {
							//直接缓存网络获取的数据
							dictHelper.saveWord(currentWord, true);
						}
					} else {
						currentWord = dictHelper.loadLocalWord(word);
					}

					//保存当前单词信息
					if (currentWord == null)
						currentWord = new WordValue();
					// Shared through the application so later calls can reuse the looked-up word.
					// An empty WordValue has no audio address, so the address check below returns.
					app.setWordValue(currentWord);
				}
				//提取准备进行发音的单词（发音音频地址：英、美式）
				String url = null;
				if (type == 0)
					url = currentWord.getPronE();
				else
					url = currentWord.getPronA();
				if (url == null || url == "null" || url.length() <= 0){
					Log.e("MP3 player error 137", "未找到音频地址");
					busy = false;
					return;
				}
				//下载音频，并加入缓存
				InputStream mp3=HttpDownloader.download(url);
				if(mp3!=null){
					// Writes into the same directory and file name that make up filePath, so the
					// cache check finds the file next time.
					if(FileUtils.writeStreamToFile(path,filename, mp3)==false){
						//失败处理
						busy = false;
						return;
					}
					
				}else{
					busy = false;
					return;
				}
			}//isOnline
		}//if(!fileExists)
		
		// busy was not set by a non-playing call, so it is left as it is.
		if(!necessary){
			//只是更新缓存，不需要播放音频
			return;
		}
		//启动媒体播放器，传递信息：音频文件路径，不启动播放控制通知
		if (networkEnabled == false) {
			busy = false;
			return;
		}
		startPlayService(filePath);
		
	}
}
