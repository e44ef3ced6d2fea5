/*
 * Plays one audio file at a time, controlled entirely by the operation codes in startService
 * intents. load throws away any earlier player, prepares the new file synchronously, reports its
 * duration and starts playback. While the file plays and progress updates are on, progressTask
 * reposts itself on the main looper and reports the position. Playing to the end cancels that task
 * and sends a completion notice. Every notice goes through sendState, which sends nothing unless
 * load was given a broadcast action.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * 后台播放音频的服务，通过 startService 的 Intent 控制：
 * "operation" 6010 载入 "path" 并播放（可带 "broadcast_receiver_action" 和 "is_update_progress"），
 * 6013 播放，6015 停止（回到开头），6016 跳到 "sound_position" 毫秒处。
 * 有广播 action 时以 "control_flag" 通知：6111 总时长（"sound_duration"），6112 开始播放，
 * 6113 播放进度（"sound_play_position"），6114 播放完成。
 */
public class MyServiceMusic extends Service {
    /**
     * For example, a 3-second file produces about 15 progress broadcasts.
     */
    private static final int PROGRESS_INTERVAL = 200; // 进度广播间隔（毫秒）

    private MediaPlayer player;
    /**
     * Replaced on each load, so broadcasts always follow the latest caller's action.
     */
    private String broadcastAction; // null: no broadcasts
    private boolean updateProgress;
    /**
     * Tied to the main looper, so progressTask and the completion listener run on the same thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Once playback pauses or ends, the task stops reposting itself, and the chain ends.
            if (player != null && player.isPlaying()) {
                sendState(6113, "sound_play_position", player.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a restart by the system, is ignored.
        if (intent != null) {
            switch (intent.getIntExtra("operation", -1)) {
                case 6010:
                    load(intent.getStringExtra("path"), intent.getStringExtra("broadcast_receiver_action"),
                            intent.getBooleanExtra("is_update_progress", true));
                    break;
                case 6013:
                    play();
                    break;
                case 6015:
                    stop();
                    break;
                case 6016:
                    // A seek with no loaded player is ignored.
                    if (player != null)
                        player.seekTo(intent.getIntExtra("sound_position", 0));
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    // 载入音频文件并开始播放，替换之前的音频
    private void load(String path, String action, boolean progress) {
        // Releases the previous player and cancels its progress task before anything new is set
        // up.
        releasePlayer();
        broadcastAction = action;
        updateProgress = progress;
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTask);
                sendState(6114, null, 0);
            }
        });
        try {
            player.setDataSource(path);
            // prepare blocks until the file is ready. On failure the player is released and set to
            // null, so later play and seek calls do nothing.
            player.prepare();
        } catch (Exception e) {
            Log.e("MyServiceMusic", "无法播放 " + path, e);
            releasePlayer();
            return;
        }
        sendState(6111, "sound_duration", player.getDuration());
        play();
    }

    // 从当前位置播放（播放完成后从头开始），正在播放时不做处理
    private void play() {
        // Starting an already-playing player again would send a second start notice, so that case
        // returns.
        if (player == null || player.isPlaying())
            return;
        player.start();
        sendState(6112, null, 0);
        if (updateProgress) {
            // Removing the task first ensures that only one progress chain runs.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    // 停止播放，回到开头以便重新播放
    private void stop() {
        handler.removeCallbacks(progressTask);
        if (player == null)
            return;
        if (player.isPlaying())
            player.pause();
        // Returning to position 0 lets the next play start from the beginning.
        player.seekTo(0);
    }

    private void sendState(int flag, String key, int value) {
        if (broadcastAction == null)
            return;
        Intent intent = new Intent(broadcastAction);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra("control_flag", flag);
        // Flags 6112 and 6114 carry no value, so callers pass a null key.
        if (key != null)
            intent.putExtra(key, value);
        sendBroadcast(intent);
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // Frees the player and stops the progress task before the service goes away.
        releasePlayer();
        super.onDestroy();
    }
}
