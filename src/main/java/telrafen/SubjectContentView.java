/*
 * Shows a subject's content inside a given root view, either as an image or as expandable plain
 * text; QuestionView uses it for answer explanations. setContent picks the kind with
 * ViewUtils.getFileMessageType. Tapping an image opens a full-screen zoomable dialog for the same
 * file name.
 */
package telrafen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.zalrinor.MyApplication;
import com.zalrinor.R;

import java.io.File;

import tool.StringUtils;
import tool.ViewUtils;

public class SubjectContentView {
    Context context;
    /**
     * Set by the caller; QuestionView passes 1.
     */
    private int mode;
    private View rootView;
    private ExpandableTextView expandTextView;
    private ImageView imageView;
    /**
     * Stays 0 until setContent shows something, then becomes 8002 for an image or 8001 for text.
     */
    private int contentType;

    public SubjectContentView(Context context, int mode, View view) {
        this.context = context;
        this.mode = mode;
        this.rootView = view;
        expandTextView = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
        imageView = (ImageView) view.findViewById(R.id.iv_image_subject);
    }

    public void setContent(String content) {
        // Null or empty content leaves both views as they were.
        if (content == null)
            return;
        if (content.length() < 1)
            return;
        int type = ViewUtils.getFileMessageType(content);
        // 8002: content is an image file, 8001: plain text
        if (type == 8002) {
            contentType = 8002;
            imageView.setVisibility(View.VISIBLE);
            expandTextView.setVisibility(View.GONE);
            try {
                // Loaded at width 100. Load errors are printed, and the click listener is still
                // set.
                ViewUtils.loadImage(context, imageView, content, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // content is never reassigned, so the listener can capture it and open the
                    // same file.
                    showPhotoDialog(content);
                }
            });
        } else {
            contentType = 8001;
            imageView.setVisibility(View.GONE);
            expandTextView.setVisibility(View.VISIBLE);
            // Escaped newlines become real line breaks before display.
            expandTextView.setText(StringUtils.unescapeNewlines(content));
        }
    }



    /**
     * Decodes the file from MyApplication.imageDir with BitmapFactory and shows it in a
     * PictureDialog sized to the whole display. Tapping the picture closes it.
     */
    public void showPhotoDialog(String content) {
        final Dialog dialog = new Dialog(context, R.style.PictureDialog);
        Window window = dialog.getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = (int) (display.getHeight() * 1.0);
        params.width = (int) (display.getWidth() * 1.0);

        window.setAttributes(params);
        final int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        View dialogWindow = ((Activity) context).getLayoutInflater().inflate(
                R.layout.dialog_picture, null);
        PhotoView image = (PhotoView) dialogWindow.findViewById(R.id.photo_view);

        Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.imageDir + File.separator + content);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogWindow, layoutParams);
        dialog.show();
    }
}
