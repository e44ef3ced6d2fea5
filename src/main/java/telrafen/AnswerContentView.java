/*
 * Shows one answer's content inside a given root view, either as an image or as fill-in-the-blank
 * text. setContent picks the kind with ViewUtils.getFileMessageType and records it in contentType.
 * After text has been shown, refreshText can fill blanks. Taps on blank links reach
 * ProgressListener with the blank's key unless the view is locked. Tapping the image opens a
 * full-screen zoomable dialog.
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

import listener.QuestionLinkListener;
import tool.FillBlankBuilder;
import tool.StringUtils;
import tool.ViewUtils;

public class AnswerContentView {
    Context context;
    private ProgressListener listener;
    /**
     * When true, blank-link taps are dropped and never reach the listener.
     */
    private boolean locked ;

    private int position;
    private ExpandableTextView textView;
    private ImageView imageView;
    private FillBlankBuilder loader;
    private View rootView;
    /**
     * Stays 0 until setContent shows something, then becomes 8002 for an image or 8001 for text.
     * refreshText acts only on 8001.
     */
    private int contentType;
    /**
     * Number of marker occurrences in the last content, never below 1.
     */
    private int lineCount;
    /**
     * Blank marker handed to FillBlankBuilder. Each setContent call replaces it with its
     * markerString argument.
     */
    private String marker = "<!10!>";

    public interface ProgressListener {
        public void onProgress(int progress);
    }

    public AnswerContentView(Context context,boolean locked,int position,View view, ProgressListener listener) {
        this.context = context;
        this.locked = locked;
        this.position = position;
        this.listener = listener;
        this.rootView = view;
        textView = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
        imageView = (ImageView) view.findViewById(R.id.iv_image_subject);
    }

    /**
     * Fills blank key with value in the builder and shows the rebuilt text. Before a text
     * setContent it does nothing, since contentType is still 0 and loader is unset.
     */
    public void refreshText(int key,String value){
        if(contentType == 8001){
            loader.fillBlank(key,value);
            textView.setText(loader.getText());
        }
    }

    /**
     * Decodes the named file from MyApplication.imageDir and shows it in a dialog sized to the
     * whole display. A tap on the picture closes it.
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


    public void setContent(String content,String markerString) {
        // The marker is replaced before the null and empty checks, so it changes even when nothing
        // is shown.
        marker = markerString;
        if (content == null)
            return;
        if (content.length() < 1)
            return;
        int type = ViewUtils.getFileMessageType(content);
        final String path = content;
        // 8002: content is an image file, 8001: text with blanks
        if (type == 8002) {
            contentType = 8002;
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            try {
                int imageWidth = 350;
                // Load errors are printed and swallowed, and the click listener is still set.
                ViewUtils.loadImage(context, imageView, content, imageWidth);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPhotoDialog(path);
                }
            });
        } else {
            // Escaped newlines become real ones before building, so both the blanks and the marker
            // count below see the unescaped text.
            content = StringUtils.unescapeNewlines(content);
            contentType = 8001;
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            QuestionLinkListener linkListener = new QuestionLinkListener(){
                @Override
                public void onLinkClick(int key) {
                    if (!locked){
                        listener.onProgress(key);
                    }
                }
            };
            // A new builder is made on each text setContent, and later refreshText calls fill
            // blanks in this one.
            loader = new FillBlankBuilder(context, content, marker,linkListener);
            loader.build();
            textView.setText(loader.getText());
        }
        // Example: "a<!10!>b<!10!>c" holds two markers, giving lineCount 2. Text without markers
        // still gives 1. For image content, the file name itself is counted.
        int lines = StringUtils.countOccurrences(content, marker);
        lineCount = lines > 0 ? lines : 1;
    }

}
