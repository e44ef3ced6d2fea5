/*
 * Shows short toasts through one shared Toast that is created on first use with the context from
 * AppContextHolder, then reused with new text and duration. cancelToast discards it so the next
 * call builds a new one.
 */
package tool;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast统一管理类
 *
 */
public class ToastUtils
{

    private static Toast toast = null;

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * short时间显示Toast
     */
    public static void showShort(final CharSequence message)
    {
        showToastWithDuration(message, Toast.LENGTH_SHORT);
    }

    /**
     * 时间长度可调节的Toast
     */
    private static void showToastWithDuration(CharSequence message, int duration)
    {
        // 强制取消当前正在显示的内容
        if(cancelBeforeShow)
            cancelToast();

        // Needs AppContextHolder.init to have run, or getContext throws.
        if (toast == null)
            toast = Toast.makeText(AppContextHolder.getContext(), message, duration);
        else
        {
            toast.setText(message);
            toast.setDuration(duration);
        }

        toast.show();
    }

    public static void cancelToast()
    {
        if (toast != null){
            toast.cancel();
            toast = null;
        }
    }

    private static boolean cancelBeforeShow = false;

}
