/*
 * Gathers view and image helpers: screen metrics, dp conversion, focus and keyboard control,
 * deadline checks and image display. loadImage finds or downloads a file under
 * MyApplication.imageDir, then showScaledImage picks between a full decode fitted to screen width
 * and a power-of-two sampled decode fitted to a target height, sizing the ImageView from the
 * decoded bitmap.
 */
package tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ServerApi;

import com.zalrinor.MyApplication;

import java.io.File;
import java.io.IOException;

public class ViewUtils
{
    public static int getFileMessageType(String filename)
    {
        // Only names 18 to 24 characters long with an image extension after the last dot, in any
        // case, give 8002; every other name gives 8001.
        if (filename.length() <= 17 || filename.length() >= 25)
            return 8001;

        String extension = "";
        int i = filename.lastIndexOf('.');
        if (i > 0)
            extension = filename.substring(i + 1);

        extension = extension.toLowerCase();

        if ("jpg".equals(extension) || "png".equals(extension) || "gif".equals(extension) || "tif".equals(extension) || "jpeg".equals(extension))
            return 8002;

        return 8001;
    }

    private static Bitmap decodeSampledBitmap(String filePath, int height)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // inJustDecodeBounds 为 true 的时候，得到的bitmap为null
        // inJustDecodeBounds 为 true 的时候，可以得到bitmap的最基本的信息，比如outWidth和outHeight
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        // From the bounds-only pass; no pixels are decoded yet.
        int width_tmp = options.outWidth;
        int height_tmp = options.outHeight;

        // 目标高度不超过原图高度
        if (height_tmp <= height)
            height = height_tmp;

        // 按比例缩小至height
        int new_width = width_tmp * height / height_tmp;

        // For a 4000-wide, 3000-high image at height 500, new_width is 666; halves 2000 and 1500
        // push scale to 2 then 4, and it stops since 375 is not above 500, so the decode is 1000
        // by 750.
        int scale = 1;

        // 图像过大的情况下才需要缩小
        if (height_tmp > height || width_tmp > new_width)
        {
            int width_d = width_tmp / 2;
            int height_d = height_tmp / 2;

            /* the divider of ratio must be power with 2
             以下算法可以保证所得scale为2的n次方，同时，又让一个尺寸自动匹配另一个尺寸。
            */
            while (height_d / scale > height && width_d / scale > new_width)
                scale *= 2;
        }

        try
        {
            options.inSampleSize = scale;

            // 解码图像
            options.inJustDecodeBounds = false;

            Matrix m = new Matrix();

            Bitmap temp = BitmapFactory.decodeFile(filePath, options);

            // 处理旋转
            ExifInterface exif = new ExifInterface(filePath);

            // EXIF orientation 3 rotates 180 degrees and 6 rotates 90; other values leave the
            // bitmap as decoded.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            if (orientation == 3)
                m.postRotate(180);
            else if (orientation == 6)
                m.postRotate(90);

            return Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), m, true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取手机屏幕宽
     */
    public static int getScreenWidth(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    public static int dpToPx(Context context, float dp)
    {
        // The cast truncates, so 1.5 dp at density 1.5 gives 2 px, while 1 dp at density 1.5 gives
        // 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 设法让键盘弹出（软件）
     */
    public static void focusEditText(Activity activity, EditText aEditText)
    {
        aEditText.setFocusable(true);
        aEditText.setFocusableInTouchMode(true);
        aEditText.requestFocus();

        // The window's soft input mode is set to always visible so the keyboard shows with the
        // focused field.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void loadImage(final Context context, final ImageView contentView, String imageFilename, int scalePcc) throws IOException
    {
        String imagePath = MyApplication.imageDir + File.separator + imageFilename;

        // 首先检测本地存储中有没有图片，若有，则使用本地图片
        if (FileUtils.fileExists(imagePath) && FileUtils.getFileSize(imagePath) != 0)
            showScaledImage(context, contentView, imagePath, scalePcc);
        else
            // 远程获取图片，并显示
            if (ServerApi.downloadResource(imageFilename))
                showScaledImage(context, contentView, imagePath, scalePcc);
            else
            {
                Toast.makeText(context, "图片下载存储错误。", Toast.LENGTH_SHORT).show();

                // On a failed download a toast is shown and any file left at the path is deleted,
                // so the next call downloads again instead of reusing it.
                if (FileUtils.fileExists(imagePath))
                    FileUtils.deleteAny(imagePath);
            }
    }

    public static void disableFocus(View view)
    {
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
    }

    public static void setTextSafely(TextView textView, String aString)
    {
        // Null becomes an empty string, so setText never receives null.
        textView.setText((aString != null? (!"".equals(aString)? aString: ""): ""));
    }

    public static boolean loadImageIfValid(Context context, ImageView contentView, String nameOfImage) throws IOException
    {
        if (contentView == null || nameOfImage == null)
            return false;

        // Names shorter than four characters after trimming are rejected; accepted ones load with
        // scalePcc 0, the fit-to-width path.
        if (nameOfImage.trim().length() < 4)
            return false;

        loadImage(context, contentView, nameOfImage.trim(), 0);

        return true;
    }

    public static boolean isWithinDeadline(String dueTo, String addedOn)
    {
        if (dueTo != null)
        {
            // A null or under-six-character due date counts as no deadline and returns true;
            // otherwise true when DateUtils.daysBetween(addedOn, dueTo) is zero or more.
            if (dueTo.length() < 6)
                return true;

            return (DateUtils.daysBetween(addedOn, dueTo) >= 0);
        }

        return true;
    }

    public static float getYdpi(Context context)
    {
        return context.getResources().getDisplayMetrics().ydpi;
    }

    private static Bitmap decodeBitmapFile(String imagePath)
    {
        return BitmapFactory.decodeFile(imagePath);
    }

    public static void showImageFitWidth(Context context, ImageView contentView, String imagePath)
    {
        Bitmap bitmap = decodeBitmapFile(imagePath);

        int screenWidth = ViewUtils.getScreenWidth(context);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scales height to keep the aspect ratio at screen width: a 1000 by 500 image on a
        // 1080-pixel screen gets height 540.
        height = height * screenWidth / width;

        ViewGroup.LayoutParams para = contentView.getLayoutParams();
        para.width = screenWidth;
        para.height = height;

        contentView.setLayoutParams(para);
        contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentView.setPadding(5, 15, 5, 15);
        contentView.setImageBitmap(bitmap);
    }

    public static void showScaledImage(Context context, ImageView contentView, String imagePath, int scalePcc)
    {
        if (scalePcc <= 0)
        {
            showImageFitWidth(context, contentView, imagePath);
            return;
        }
        else
        {
            float ydpi = ViewUtils.getYdpi(context);
            // scalePcc is turned into pixels by ydpi / 160, so 200 at ydpi 320 asks for 400
            // pixels.
            int height = (int)(scalePcc * ydpi / 160);
            Bitmap bitmap = decodeSampledBitmap(imagePath, height);

            int height_tmp = bitmap.getHeight();

            ViewGroup.LayoutParams para = contentView.getLayoutParams();
            // The view takes the decoded height, which can be above the target because sampling
            // only divides by powers of two.
            para.height = height_tmp;

            contentView.setLayoutParams(para);
            contentView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            contentView.setImageBitmap(bitmap);
        }
    }
}
