/*
 * Each activity built on this base checks SharedCounter when it is created and again when it
 * resumes. A value of 0 restarts the app from StartUpActivity and finishes the current activity.
 * The window gets no title bar and full screen in onCreate, so subclasses must call super.onCreate
 * before setContentView.
 */
package com.zalrinor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import tool.SharedCounter;

public abstract class BaseActivity extends Activity {
    private boolean showTitle = false, fullScreen = true;
    protected final String tag = this.getClass().getSimpleName();

    /**
     * 计数为0时跳转至启动页
     * @return true activity应继续进行,false activity需要停止
     */
    public boolean ensureAppRunning() {
        if (SharedCounter.getInstance().getValue() == 0) {
            Log.e(tag, "正在重新启动");
            Intent intent = new Intent(BaseActivity.this, StartUpActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the task, so the restart begins
            // from the start page alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the window is configured. A zero counter restarts from StartUpActivity in a
        // cleared task, and the finishing activity is not set up.
        if (!ensureAppRunning()) return;
        // requestWindowFeature only takes effect before content is set.
        if (!showTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks each time the activity returns to the foreground; the return value is ignored
        // because the method already finishes the activity.
        ensureAppRunning();
    }
}
