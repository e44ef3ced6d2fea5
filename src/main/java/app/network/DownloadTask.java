/*
 * Downloads the URL given as the first execute argument into fileName inside saveDir, as an
 * Android AsyncTask. downloadFile streams the response in 1024-byte chunks and publishes each
 * chunk's size, which onProgressUpdate adds to the optional progress dialog. Its result string, or
 * "user_cancel" after cancellation, goes to handleResult. handleResult deletes the file on any
 * result other than "OK" and posts the matching DownloadListener callback through the Handler made
 * in the constructor.
 */
package app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tool.FileUtils;

public class DownloadTask extends AsyncTask<String, Integer, String> {
	private Context context;
	private DownloadListener listener;
	private ProgressDialog progressDialog = null;
	private String saveDir;
	private String fileName;
	private File file;
	private FileOutputStream outputStream = null;
	private InputStream inputStream = null;
	public int bytesDownloaded = 0;
	public Handler handler;

	public DownloadTask(Context context, DownloadListener listener,
			String saveDir, String fileName,ProgressDialog dialog) {
		this.context = context;
		if (listener instanceof DownloadListener) {
			this.listener = listener;
		}
		// The target directory is ensured here, at construction, before any download starts.
		FileUtils.ensureDirectory(saveDir);
		this.saveDir = saveDir;
		this.fileName = fileName;
		progressDialog = dialog;
		// The no-argument Handler binds to the constructing thread's Looper, so listener callbacks
		// run on that thread, which must have a Looper.
		handler = new Handler();
	}

	protected String downloadFile(String... param) {
		try {
			URL fileUrl = new URL(param[0]);
			HttpURLConnection connection = (HttpURLConnection) fileUrl
					.openConnection();
			// Requesting an uncompressed body keeps getContentLength equal to the bytes actually
			// read, so the dialog maximum matches the summed progress.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.connect();
			int length = connection.getContentLength();
			// A non-200 code, an unknown (-1) length or a zero length all yield "no_find_file".
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
					&& length >= 1) {
				if (progressDialog != null) {
					progressDialog.setMax(length);
				}
				inputStream = connection.getInputStream();
				file = new File(saveDir, fileName);
				file.createNewFile();
				outputStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				// Cancellation is checked once per chunk, so a cancel stops the copy after the
				// current read.
				for (int read; (read = inputStream.read(buffer)) != -1
						&& !this.isCancelled();) {
					// Publishes the chunk size, not a running total: reads of 1024, 1024 and 512
					// bytes leave the dialog at 2560.
					this.publishProgress(read);
					outputStream.write(buffer, 0, read);
				}
				outputStream.flush();
				return this.isCancelled() ? "user_cancel" : "OK"; // 返回下载结果
			} else {
				return "no_find_file";
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "internet_error";
		} catch (IOException e) {
			e.printStackTrace();
			return "IO_error";
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A cancelled task also deletes its partial file here; cleanUp closes the streams a
			// second time before deleting.
			if (this.isCancelled()) {
				cleanUp();
			}
		}
	}

	public void cleanUp() {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	protected void handleResult(final String result) {
		super.onPostExecute(result);
		if (!result.equals("OK")) {
			this.cleanUp();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Error codes are 901 for a bad response or missing length, 404 for a malformed
				// URL, 903 for an I/O failure, and 922 for any other string.
				switch (result) {
				case "OK":
					listener.onSuccess();
					break;
				case "user_cancel":
					listener.onCancel();
					break;
				case "no_find_file":
					listener.onError(901);
					break;
				case "internet_error":
					listener.onError(404);
					break;
				case "IO_error":
					listener.onError(903);
					break;
				default:
					listener.onError(922);
					break;
				}
			}
		});
	}

	protected void updateProgress(Integer... values) {
		super.onProgressUpdate(values);
		if (progressDialog != null) {
			progressDialog.setProgress(progressDialog.getProgress()
					+ values[0]);
		}
	}

	public interface DownloadListener {
		public abstract void onSuccess();

		public abstract void onError(int error_no);

		public abstract void onCancel();
	}

	@Override
	protected String doInBackground(String... params) {
		return downloadFile(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	// A cancelled task gets onCancelled instead of onPostExecute, so its listener hears onCancel here.
	@Override
	protected void onCancelled(String result) {
		// The background result is ignored, so handleResult deletes the file and the listener gets
		// onCancel.
		handleResult("user_cancel");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (progressDialog != null) {
			// Resets the dialog so the added chunk sizes count up from zero.
			progressDialog.setProgress(0);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

}
