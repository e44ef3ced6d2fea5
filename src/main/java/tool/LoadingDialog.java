package tool;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 用户界面动态对话框管理类
 *
 */
public class LoadingDialog {
	private Context context;

	private ProgressDialog dialog = null;
	/**
	 * Tracks only this class's show and dismiss calls. The dialog cannot be cancelled by back or
	 * an outside touch.
	 */
	private boolean showing;

	public LoadingDialog(Context context) {
		this.context = context;
		dialog = new ProgressDialog(this.context);
		showing = false;
	}

	/**
	 * 当标杆对话框不处于显示状态时，显示并设置其属性。
	 * 默认信息：“正在加载，请稍后……”。
	 *
	 */
	public void show() {
		if (!showing) {
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle("提示");
			dialog.setMessage("正在加载，请稍后……");
			dialog.show();
			showing = true;
		}
	}

	/**
	 * Ignored while already showing, so this does not change the message of a visible dialog.
	 */
	public void showWithMessage(String msg) {
		if (!showing) {
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitle("提示");
			dialog.setMessage(msg);
			dialog.show();
			showing = true;
		}
	}


	/***
	 *如果当前进度对话框正在显示，则取消显示。
	 */
	public void dismiss() {
		if (showing) {
			dialog.dismiss();
			showing = false;
		}
	}

}
