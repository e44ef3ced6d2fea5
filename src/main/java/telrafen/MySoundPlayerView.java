/*
 * A sound player widget with begin and stop buttons, a state label and a SeekBar, which drives
 * playback by sending MyServiceMusic intents that carry an integer operation code. prepare is the
 * entry point. It stores its arguments and uses the local file if its checksum matches; otherwise
 * it downloads the file with DownloadTask, whose success, error and cancel callbacks come back
 * here. The service answers with broadcasts on a fixed action, and SoundReceiver turns them into
 * seek bar, label and callback updates. setSoundPlayerCallback must be called before prepare, and
 * release unregisters the receiver.
 */
package telrafen;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.network.DownloadTask;
import app.network.SoundPlayerCallback;

import com.zalrinor.MyApplication;
import com.zalrinor.R;

import java.io.File;

import service.MyServiceMusic;
import tool.FileChecksum;
import tool.FileUtils;

/***
 * 音效播放组件
 * */
public class MySoundPlayerView extends LinearLayout implements DownloadTask.DownloadListener {
    private MyApplication app; // 音效播放组件所在的应用

    // 本组件播放的音效的网络地址
    String baseUrl;
    /**
     * saveDir, fileName and checksum keep the arguments of the last prepare call, so the retry
     * handlers can repeat it unchanged.
     */
    private String saveDir;
    private String fileName;
    private String checksum;

    // 标记本组件是否自动播放+可停止播放+可重播
    boolean autoPlay = false;
    /**
     * stoppable gates the stop handler and hides the stop button in prepare. replayable gates the
     * begin button's play handler and picks the label shown when playback ends.
     */
    boolean stoppable = false;
    boolean replayable = false;

    // 本组件的播放次数
    private int playCount;

    private RelativeLayout soundRoot;
    private TextView stateText, beginButton, stopButton;
    private SeekBar seekBar;

    private Context context;

    private Intent serviceIntent; // 调用后台服务播放音频的意图
    public SoundReceiver receiver; // 音效播放状态变化广播的接收者
    private SoundPlayerCallback playerCallback; // 音效播放回调接口的实现者
    /**
     * This dialog is optional. It is passed to each DownloadTask and dismissed here when a
     * checksum fails.
     */
    private ProgressDialog progressDialog;

    // 本组件对象下载音效的异步任务
    private DownloadTask downloadTask;

    // The begin button's play handler, set again by prepare after a retry handler replaced it
    private OnClickListener playListener;

    // 构造方法
    public MySoundPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The cast requires the application class to be MyApplication, or construction throws.
        this.app = (MyApplication) this.context.getApplicationContext();

        // 根据本组件布局文件内容创建组件
        LayoutInflater.from(context).inflate(R.layout.sound_player_view, this, true);

        // 获取组件中的各个控件
        seekBar = (SeekBar) findViewById(R.id.sbr_sound_play);
        soundRoot = (RelativeLayout) findViewById(R.id.rl_sound_play);
        stopButton = (TextView) findViewById(R.id.tv_sound_stop);
        beginButton = (TextView) findViewById(R.id.tv_sound_begin);
        stateText = (TextView) findViewById(R.id.tv_sound_state);

        // 为开始和停止按钮设置监听器
        beginButton.setOnClickListener(playListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When replayable is false this handler does nothing, even on the first tap, so
                // playback then has to start through a direct call to play.
                if (replayable) {
                    play();
                }
            }
        });

        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stoppable) {
                    stopPlayback();
                }
            }
        });

        // 保证广播接收者已经注册
        ensureReceiverRegistered();
    }

    // 异步下载音效文件
    private void startDownload(String url, String saveDir, String fileName) {
        // playerCallback must already be set through setSoundPlayerCallback. The request URL is url + fileName
        // with nothing inserted between them, so url must end with a separator.
        playerCallback.onDownloadStart();
        // A new task is created on every download, because an AsyncTask can be executed only once.
        // It reports back to this view and gets progressDialog, which is null if setProgressDialog
        // was never called.
        downloadTask = new DownloadTask(context, this, saveDir, fileName, progressDialog);
        downloadTask.execute(url + fileName);
    }

    // 确保广播接收者已经注册
    private void ensureReceiverRegistered() {
        // Calling this again keeps the existing receiver. release sets the field back to null, and
        // after that the next call registers a fresh receiver.
        if (receiver == null) {
            receiver = new SoundReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("student_recite_word_sound_player_view_broadcast");
            // This view owns the registration on the given context, and it is removed only by
            // release.
            context.registerReceiver(receiver, filter);
        }
    }

    // 设置音效所在本地路径，启动服务初始化音效播放器
    private void setPathAndInitPlayer(String actualPath) {
        ensureReceiverRegistered();// 保证广播接收者已经注册
        serviceIntent = new Intent(context, MyServiceMusic.class);
        // The request carries the local path and the broadcast action for the service to reply on.
        // That action must match the one filtered in ensureReceiverRegistered, or SoundReceiver
        // never hears the replies.
        serviceIntent.putExtra("operation", 6010);
        serviceIntent.putExtra("path", actualPath);
        serviceIntent.putExtra("broadcast_receiver_action", "student_recite_word_sound_player_view_broadcast");
        context.startService(serviceIntent);
    }

    // 下载成功的回调函数
    @Override
    public void onSuccess() {
        // The checksum is checked after every download. A file that fails is deleted and the
        // progress dialog is closed; no new download starts until the begin button is tapped.
        playerCallback.onDownloadSuccess();

        // 检查文件校验码
        if (FileChecksum.verifyFile(saveDir, fileName, checksum)) {

            // Builds the same path as the local-file branch of prepare. For example, directory
            // "dir" and name "x.mp3" give "dir/x.mp3".
            setPathAndInitPlayer(saveDir + File.separator + fileName); // 文件效验成功，继续初始化播放器
        } else { // 文件效验失败，删除下载的文件
            Toast.makeText(context, "文件效验失败，请检查网络后重试。", Toast.LENGTH_SHORT).show();
            FileUtils.deleteFileIn(saveDir, fileName);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            beginButton.setText("重新下载");
            stateText.setText("下载出错，请重试");
            // prepare puts back playListener when it runs, so this retry handler lasts only until
            // the next prepare call.
            beginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepare(baseUrl, saveDir, fileName, checksum, autoPlay, stoppable, replayable);
                }
            });
            playerCallback.onDownloadAborted();
        }
    }

    // 下载失败的回调函数
    @Override
    public void onError(int errorCode) {
        // Clearing the field means a later onCancel finds no task and only reports
        // onDownloadAborted.
        downloadTask.cancel(true);
        downloadTask = null;

        beginButton.setText("重新下载");
        stateText.setText("下载出错，请重试");

        // Replaces the play handler set in the constructor until prepare sets it again. Taps on
        // the begin button meanwhile re-run prepare with the stored arguments instead of playing.
        beginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prepare(baseUrl, saveDir, fileName, checksum, autoPlay, stoppable, replayable);
            }
        });

        // Any code other than 404, 901 or 903 gets the generic message.
        switch (errorCode) {
            case 404: // 网络错误
                Toast.makeText(context, "网络错误，请稍后重试或先做其他题目", Toast.LENGTH_LONG).show();
                break;
            case 901: // 文件找不到
                Toast.makeText(context, "文件找不到了，请于后台管理人员联系。", Toast.LENGTH_LONG).show();
                break;
            case 903: // 文件夹创建错误
                Toast.makeText(context, "文件夹创建错误，请先做其他题目", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context, "文件下载出错，请于后台管理人员联系。", Toast.LENGTH_LONG).show();
        }

        playerCallback.onDownloadAborted();
    }

    // 下载取消的回调函数
    @Override
    public void onCancel() {
        // Only a task that is still RUNNING and not yet cancelled is cancelled, with the labels
        // reset to the download prompt and a retry handler installed. In every other case, such as
        // after onError has cleared the field, only the abort callback runs.
        if (downloadTask != null) {
            if (!downloadTask.isCancelled() && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {

                downloadTask.cancel(true);
                downloadTask = null;

                beginButton.setText("下载");
                stateText.setText("尚未下载，请下载后播放");

                beginButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prepare(baseUrl, saveDir, fileName, checksum, autoPlay, stoppable, replayable);
                    }
                });
            }
        }
        playerCallback.onDownloadAborted();
    }

    // 控制播放进度
    public void seekTo(int time) {
        ensureReceiverRegistered();// 保证广播接收者已经注册
        serviceIntent = new Intent(context, MyServiceMusic.class);
        // sound_position uses the SeekBar's units, which come from the sound_duration and
        // sound_play_position broadcasts.
        serviceIntent.putExtra("operation", 6016);
        serviceIntent.putExtra("sound_position", time);
        context.startService(serviceIntent);
    }

    // 播放
    public void play() {
        ensureReceiverRegistered(); // 保证广播接收者已经注册
        serviceIntent = new Intent(context, MyServiceMusic.class);
        // Only the operation code is sent. The file path reaches the service only through
        // setPathAndInitPlayer, which prepare or a successful download calls.
        serviceIntent.putExtra("operation", 6013);
        context.startService(serviceIntent);

        // The labels are set right away, and onPlaybackStarted sets them again when the start
        // broadcast arrives.
        beginButton.setText("播放中");
        stateText.setText("若意外停止，请先停止后重新播放。");
    }

    // 更新音效播放进度
    public void updateProgress(int position) {
        seekBar.setProgress(position);
    }

    // 停止播放音效
    public void stopPlayback() {
        ensureReceiverRegistered();
        serviceIntent = new Intent(context, MyServiceMusic.class);
        serviceIntent.putExtra("operation", 6015);
        context.startService(serviceIntent);

        // 设置播放完成按钮文字
        beginButton.setText(replayable ? "重新播放" : "播放完毕");
        // Resets the bar right away instead of waiting for a broadcast.
        seekBar.setProgress(0);
    }

    // 释放资源
    public void release() {
        // A null receiver marks a view that has already been released, so a second release does
        // nothing.
        if (receiver == null) {
            return; // 广播接收者已释放
        }
        // stopPlayback has to run while receiver is still set. It calls ensureReceiverRegistered,
        // which would otherwise register a new receiver that nothing unregisters.
        stopPlayback(); // 停止播放音效
        context.unregisterReceiver(receiver); // 注销广播接收者
        receiver = null;
    }

    // 播放完成的回调函数
    public void onPlaybackComplete() {
        if (replayable) {
            beginButton.setText("重新播放");
            stateText.setText("");
        } else {
            beginButton.setText("播放完毕");
            stateText.setText("不可重复播放");
        }
        seekBar.setProgress(0);
        // The count starts at 0 in each prepare call. For example, the second completion after
        // prepare reports 2 to the callback.
        playCount++;
        playerCallback.onPlaybackComplete(playCount);
    }

    // 播放开始的回调函数
    public void onPlaybackStarted() {
        beginButton.setText("播放中");
        stateText.setText("若意外停止，请先停止后重新播放。");
        playerCallback.onPlaybackStarted();
    }

    // 设置音效总时间
    public void setMax(int max) {
        // The listener is installed again on every duration broadcast. Only user drags reach
        // seekTo, because progress set by updateProgress has fromUser false.
        seekBar.setMax(max);

        // 为SeekBar值变化设置监听器
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekTo(progress);
                }
            }
        });
    }

    // 设置进度对话框（便于控制）
    public void setProgressDialog(ProgressDialog pDialog) {
        progressDialog = pDialog;
    }

    // 设置SoundPlayerCallback接口的实现者（即 设置回调接口）
    public void setSoundPlayerCallback(SoundPlayerCallback callback) {
        playerCallback = callback;
    }

    /**
     * 音效播放状态变化广播接收者
     */
    public class SoundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without control_flag read as -1 and, like any unlisted flag, are ignored.
            switch (intent.getIntExtra("control_flag", -1)) {
                case 6113: // 播放进度更新
                    updateProgress(intent.getIntExtra("sound_play_position", 0));
                    break;
                case 6111: // 音效总时长
                    setMax(intent.getIntExtra("sound_duration", 0));
                    break;
                case 6112: // 开始播放
                    onPlaybackStarted();
                    break;
                case 6114: // 播放完成
                    onPlaybackComplete();
                    break;
            }
        }
    }

    /*
     * 准备播放
     */
    public void prepare(String url, String dir, String name, String checksum, boolean autoPlay, boolean stoppable, boolean replayable) {
        this.baseUrl = url;
        this.saveDir = dir;
        this.fileName = name;
        this.checksum = checksum;

        this.autoPlay = autoPlay;
        this.stoppable = stoppable;
        this.replayable = replayable;

        playCount = 0;
        // Puts back the play handler that onError, onCancel or a failed checksum replaced with a
        // retry handler.
        beginButton.setOnClickListener(playListener);

        // This only hides the stop button; nothing in this class makes it visible again.
        if (!stoppable) {
            stopButton.setVisibility(GONE);
        }

        if (FileUtils.fileExists(new File(dir, name))) // 音效文件已存在
        {
            // A matching checksum skips the download entirely. A mismatch deletes the file and
            // falls through to a fresh download.
            if (FileChecksum.verifyFile(dir, name, checksum)) {

                setPathAndInitPlayer(saveDir + File.separator + fileName);// 文件校验通过，设置音频地址并初始化播放器
                return;
            } else {
                Toast.makeText(context, "文件效验失败，须重新下载。", Toast.LENGTH_SHORT).show();
                FileUtils.deleteFileIn(dir, name);
            }
        }

        // This point is reached when the file is missing or was just deleted after a failed check.
        startDownload(url, dir, name);

        beginButton.setText("下载中");
        stateText.setText("正在下载音频！");
    }

}
