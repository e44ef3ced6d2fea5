/*
 * Shows a modal confirmation dialog with a message, an optional title and submit and cancel
 * buttons, and tells an OnConfirmListener which button was pressed. The constructor stores the
 * message and listener, and the chained setters store the texts and whether cancel is visible.
 * onCreate inflates the layout and applies all of them in initViews. Dialog runs onCreate once, on
 * the first show, so the setters take effect only when called before that show.
 */
package telrafen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalrinor.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private String message;
    private String submitText;
    private String cancelText;
    private String titleText;
    private TextView contentView;
    private TextView titleView;
    private TextView submitView;
    private TextView cancelView;

    /**
     * Receives the dialog itself, with true for submit and false for cancel, so the listener can
     * dismiss it after a submit.
     */
    public interface OnConfirmListener {
        void onResult(Dialog dialog, boolean isSubmit);
    }
    private boolean isCancelVisible = true;

    private Context context;
    private OnConfirmListener listener;
    private View intervalView;

    /**
     * @param message 需要显示的消息
     * @param onConfirmListener 可点击确认返回结果的listener
     */
    public ConfirmDialog(Context context, int resStyle, String message, OnConfirmListener onConfirmListener) {
        super(context, resStyle);
        this.context = context;
        this.message = message;
        this.listener = onConfirmListener;
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.title);
        submitView = (TextView) findViewById(R.id.submit);
        intervalView = findViewById(R.id.view_interval);
        submitView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);

        contentView.setText(message);

        // 设置按钮的文本
        if (!TextUtils.isEmpty(submitText)) {
            submitView.setText(submitText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        // The separator shares the cancel button's visibility, so hiding cancel also removes the
        // divider next to submit.
        int visibility = isCancelVisible ? View.VISIBLE : View.GONE;
        cancelView.setVisibility(visibility);
        intervalView.setVisibility(visibility);

    }

    public ConfirmDialog hideCancelButton() {
        isCancelVisible = false;
        return this;
    }

    /**
     * Overloads Dialog.setTitle with a String parameter, so a String argument picks this chainable
     * version, which only stores the text for initViews.
     */
    public ConfirmDialog setTitle(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public ConfirmDialog showCancelButton() {
        isCancelVisible = true;
        return this;
    }

    public ConfirmDialog setSubmitText(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Submit does not dismiss the dialog here; closing it is left to the listener.
                if (listener != null) {
                    listener.onResult(this, true);
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onResult(this, false);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Taps outside the dialog don't close it, so a touch can end it only through the two
        // buttons.
        setCanceledOnTouchOutside(false);
        initViews();
    }
}
