package app.network;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Downloads a small file (a word's sound) on a worker thread and waits for it, so callers on any
 * thread may use it.
 */
public class HttpDownloader {

    // 下载并返回文件内容，失败时返回 null
    public static InputStream download(final String url) throws InterruptedException, ExecutionException {
        FutureTask<byte[]> task = new FutureTask<byte[]>(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                try {
                    return HttpUtils.readAll(HttpUtils.downloadStream(url, url.substring(url.lastIndexOf('/') + 1)));
                } catch (IOException e) {
                    Log.e("HttpDownloader", "下载失败 " + url, e);
                    return null;
                }
            }
        });
        new Thread(task).start();
        byte[] data = task.get();
        return data == null ? null : new ByteArrayInputStream(data);
    }
}
