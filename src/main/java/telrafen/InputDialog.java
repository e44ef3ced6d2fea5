/*
 * Shows a dialog with one to three text fields and submit and cancel buttons, taking its layout
 * from the field count given to the constructor. setupViews looks up and configures the views;
 * onCreate runs it on first show, so setTitleText and setPasswordMode must be called before that.
 * A button tap passes the array of fields to the InputCallback. Around that call the framework's
 * private showing flag is cleared by reflection, so a plain dismiss() does nothing. Only a true
 * result or dismissDialog() then closes the dialog.
 */
package telrafen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrinor.R;

import java.lang.reflect.Field;

import tool.ToastUtils;

/**
 * 封装的输入框对话框
 */
public class InputDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String[] defaultValues;
    /**
     * The layout picked by the constructor. It stays 0 if defaultValues does not match inputCount,
     * or if inputCount is outside 1–3, and then show() shows nothing.
     */
    private int layoutRes;
    private int inputCount;

    private TextView submitView;
    private TextView cancelView;
    private TextView titleView;
    private View dividerView;
    private EditText[] editTexts;

    private InputCallback callback;
    private String titleText;
    private String submitText;
    private String cancelText;
    private boolean showCancelButton = true;
    private boolean passwordMode = false;

    //每个输入框对应的标签
    private String[] labels;
    private boolean withLabels;
    private TextView[] labelViews;

    /**
     * With only this constructor, inputCount and layoutRes stay 0, so show() displays nothing.
     */
    public InputDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    public InputDialog(Context context, int inputCount, String[] defaultValues, InputCallback callback) {
        this(context);
        this.callback = callback;
        this.inputCount = inputCount;
        this.defaultValues = defaultValues;
        this.withLabels = false;
        // A count mismatch returns early, leaving layoutRes at 0, although callback, inputCount
        // and defaultValues are already stored.
        if (defaultValues.length != inputCount) {
            ToastUtils.showShort("对话框参数设置错误，初始化失败");
            return;
        }
        switch (inputCount) {
            case 1:
                layoutRes = R.layout.dialog_commom_edit_one;
                break;
            case 2:
                layoutRes = R.layout.dialog_commom_edit_two;
                break;
            case 3:
                layoutRes = R.layout.dialog_commom_edit_three;
                break;

            default:
                break;
        }
    }



    /**
     * onCreate calls this after setContentView, so the lookups find views of the chosen layout.
     * Fields are filled from the highest index down: case 3 falls through into case 2, and case 2
     * handles indexes 1 and 0, so every slot below inputCount gets a view.
     */
    private void setupViews() {
        editTexts = new EditText[inputCount];
        if(withLabels){
            labelViews = new TextView[inputCount];
            switch (inputCount) {
                case 3:
                    TextView lastLabel = (TextView) findViewById(R.id.tv2);
                    lastLabel.setText(labels[2]);
                    labelViews[2] = lastLabel;

                    EditText lastInput = (EditText) findViewById(R.id.et_input2);
                    lastInput.setText(defaultValues[2]);
                    editTexts[2] = lastInput;
                case 2:
                    TextView midLabel = (TextView) findViewById(R.id.tv1);
                    midLabel.setText(labels[1]);
                    labelViews[1] = midLabel;

                    EditText midInput = (EditText) findViewById(R.id.et_input1);
                    midInput.setText(defaultValues[1]);
                    editTexts[1] = midInput;

                    TextView firstLabel = (TextView) findViewById(R.id.tv);
                    firstLabel.setText(labels[0]);
                    labelViews[0] = firstLabel;

                    EditText firstInput = (EditText) findViewById(R.id.et_input);
                    firstInput.setText(defaultValues[0]);
                    editTexts[0] = firstInput;
                    break;

                case 1:
                    firstLabel = (TextView) findViewById(R.id.tv);
                    firstLabel.setText(labels[0]);
                    labelViews[0] = firstLabel;

                    firstInput = (EditText) findViewById(R.id.et_input);
                    firstInput.setText(defaultValues[0]);
                    editTexts[0] = firstInput;
                    break;

                default:
                    break;
            }

        }else {
            // Here the defaults become hints rather than text, so the fields start empty. Example:
            // with inputCount 2, et_input1 gets the hint defaultValues[1] and et_input gets
            // defaultValues[0].
            switch (inputCount) {
                case 3:
                    EditText lastInput = (EditText) findViewById(R.id.et_input2);
                    lastInput.setHint(defaultValues[2]);
                    editTexts[2] = lastInput;
                case 2:
                    EditText midInput = (EditText) findViewById(R.id.et_input1);
                    midInput.setHint(defaultValues[1]);
                    editTexts[1] = midInput;
                    EditText firstInput = (EditText) findViewById(R.id.et_input);
                    firstInput.setHint(defaultValues[0]);
                    editTexts[0] = firstInput;
                    break;

                case 1:
                    firstInput = (EditText) findViewById(R.id.et_input);
                    firstInput.setHint(defaultValues[0]);
                    editTexts[0] = firstInput;
                    break;

                default:
                    break;
            }

        }


        titleView = (TextView) findViewById(R.id.title);
        submitView = (TextView) findViewById(R.id.submit);
        dividerView = findViewById(R.id.view_interval);
        submitView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);

        // Each custom text replaces the layout's own text only when it is non-empty, so a null or
        // empty value keeps the layout default.
        if (!TextUtils.isEmpty(submitText)) {
            submitView.setText(submitText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        // Hiding cancel also hides the divider and switches submit to the other background, so the
        // button matches whether it stands alone or beside cancel.
        if (showCancelButton) {
            cancelView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            submitView.setBackgroundResource(R.drawable.btn_dialog_right_oval_corners_white);
        } else {
            cancelView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            submitView.setBackgroundResource(R.drawable.btn_dialog_oval_corners_white);
        }

        // Masking is applied only here, once per creation, so changing passwordMode after the
        // first show leaves the fields as they were.
        if (passwordMode) {
            for (int i = 0; i < editTexts.length; i++) {
                editTexts[i].setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    public InputDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }


    public interface InputCallback {
        /**
         * @param isPositive  是否点击确定按钮
         * @return true表示已处理了对话框,允许自动关闭该对话框,否则必须手动调用对话框的dismissDialog()方法关闭对话框
         */
        boolean onInputResult(Dialog dialog, boolean isPositive, EditText[] editTexts);
    }

    /**
     * Looks up mShowing through getClass().getSuperclass(), which is Dialog only while the runtime
     * class is InputDialog itself. Any failure, including a missing field, is printed and
     * otherwise ignored, and the dialog then keeps its normal dismiss behaviour.
     */
    private void clearShowingFlag() {
        try {
            Field field = getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭，此时dismiss()不会关闭对话框
            field.set(this, false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public InputDialog setPasswordMode(boolean passwordMode) {
        this.passwordMode = passwordMode;
        return this;
    }

    /**
     * Sets the flag back to true so that dismiss() closes the dialog even after clearShowingFlag
     * ran. A failed reflection is ignored silently, and dismiss() still runs.
     */
    public void dismissDialog() {
        try {
            Field field = getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，使dismiss()能真正关闭对话框
            field.set(this, true);
        }catch (Exception e){
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With no callback, a submit tap does nothing and the dialog stays open. Otherwise the
            // flag is cleared first, so the callback can keep the dialog open by returning false
            // or close it by returning true.
            case R.id.submit:
                if (callback != null) {
                    clearShowingFlag();
                    if(callback.onInputResult(InputDialog.this, true, editTexts)){
                        dismissDialog();
                    }
                }
                break;
            case R.id.cancel:
                if (callback != null) {
                    clearShowingFlag();
                    if(callback.onInputResult(InputDialog.this, false, editTexts)){
                        dismissDialog();
                    }
                }
                // This closes the dialog only when no callback is set. After a callback the flag
                // is cleared, so this call does nothing and closing depends on the callback's
                // result.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // Without a layout onCreate has no content view to set.
        if (layoutRes != 0) {
            super.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        // Touches outside the dialog do not cancel it; this setting does not change what the back
        // key does.
        setCanceledOnTouchOutside(false);
        setupViews();
    }
    /**
     * index must be below inputCount, and the dialog must already have been created, since
     * editTexts is filled only in setupViews.
     */
    public void clearInput(int index){
        editTexts[index].setText("");
    }
    public void focusInput(int index){
        editTexts[index].setFocusable(true);
        editTexts[index].setFocusableInTouchMode(true);
        editTexts[index].requestFocus();
    }

}
