package app.network;

/**
 * What MySoundPlayerView reports about downloading and playing its sound.
 */
public interface SoundPlayerCallback {
    void onDownloadStart();

    // 下载完成（随后校验并开始播放）
    void onDownloadSuccess();

    // 下载失败或取消
    void onDownloadAborted();

    void onPlaybackStarted();

    // playCount: completions since the last prepare
    void onPlaybackComplete(int playCount);
}
