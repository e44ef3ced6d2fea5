/*
 * Keeps the application Context in a static field so any class can fetch it; getContext throws
 * NullPointerException until init has run.
 */
package tool;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 获取全局Context的工具
 *
 */
public class AppContextHolder {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static Context getContext() {
        if (appContext == null)
            throw new NullPointerException("u should init first");
        return appContext;
    }

    /*
     * 使用应用的Context完成初始化
     *
     * 之后可以在任意类内使用getContext()得到全局唯一的context，避免了context层层传递的麻烦
     */
    public static void init(Context context) {
        // Storing the application context keeps no Activity alive.
        appContext = context.getApplicationContext();
    }
}
