/*
 * Verifies a phone number by SMS code for one of four flows chosen by target_activity.
 * sendVerifyCode checks the number on a worker thread, asks the server to count the send and then
 * sends the code. submitValidate requires the same number and a matching code before it opens
 * registration, resets the password or saves the new number. Worker threads report through
 * ValidateHandler on the main thread, which closes the loading dialog and stores the phone and
 * holder only when a code went out, so submitValidate works only after a successful send.
 */
package com.zalrinor;

import DataStructure.UserDateBean;

import app.network.StudentNetApi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Map;

import sms.SmsService;
import tool.LoadingDialog;
import tool.StringUtils;

/**
 * 手机号验证。target_activity：845 注册，846 找回密码，847 修改手机号，848 绑定手机号。
 */
public class TelephoneValidateActivity extends BaseActivity {
    /**
     * The digit 1 followed by exactly ten more digits; spaces, a plus sign or any other length
     * fail.
     */
    private static final String phonePattern = "^1[0-9]{10}$";

    private MyApplication app;
    private int targetActivity;
    private ValidateHandler handler;
    private LoadingDialog loadingHelper;
    private TextView titleText;
    private EditText phoneInput;
    private EditText codeInput;
    private View newPasswordLayout;
    private EditText newPasswordInput;

    private String codePhone;// 验证码发往的手机号
    private UserDateBean phoneHolder;// 找回密码时手机号对应的学生

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.tv_validate_title);
        phoneInput = (EditText) findViewById(R.id.et_telephone);
        codeInput = (EditText) findViewById(R.id.et_verify_code);
        newPasswordLayout = findViewById(R.id.ll_new_password);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
    }

    /**
     * 检查手机号，再请求服务器计数并发送验证码。注册、改绑时手机号须未被占用，找回密码时须已绑定账号。
     */
    public void sendVerifyCode(View view) {
        final String phone = phoneInput.getText().toString().trim();
        if (!phone.matches(phonePattern)) {
            Toast.makeText(this, "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingHelper.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only password recovery asks the server for the student who owns the number.
                boolean findHolder = targetActivity == 846;
                Map<String, Object> rtn = StudentNetApi.checkTelephoneAble(phone, findHolder);
                int result = (Integer) rtn.get("intent return stutes");
                UserDateBean holder = (UserDateBean) rtn.get("intent return data");
                // For recovery the number must already belong to a student, so a passing check
                // with no owner becomes 122 and the handler reports the number as unbound.
                if (result == -10001 && findHolder && holder == null) {
                    result = 122;
                }
                // The send counter is asked only after the number passes, and the SMS goes out
                // only when the counter also returns -10001; any other code skips the send and is
                // shown by the handler.
                if (result == -10001) {
                    result = StudentNetApi.addSeedMessageNum(phone);
                    if (result == -10001) {
                        SmsService.sendCode(phone);
                    }
                }
                // arg1 carries the final code, and obj carries the phone with its owner, which may
                // be null outside recovery.
                handler.obtainMessage(101, result, 0, new Object[]{phone, holder}).sendToTarget();
            }
        }).start();
    }

    public void submitValidate(View view) {
        final String phone = phoneInput.getText().toString().trim();
        // codePhone is set only after a successful send, so editing the number afterwards forces a
        // new code.
        if (codePhone == null || !codePhone.equals(phone)) {
            Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        final String password = newPasswordInput.getText().toString().trim();
        // The new password is checked only for recovery, and before the code is verified.
        if (targetActivity == 846 && !password.matches(StringUtils.nicknamePattern)) {
            Toast.makeText(this, "新密码为3-20位字母、数字、下划线或减号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The code is checked through SmsService before any server call.
        if (!SmsService.verify(phone, codeInput.getText().toString().trim())) {
            Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (targetActivity) {
            case 845:
                // 注册页从telephone读取手机号
                app.setTelephone(phone);
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("student_name", getIntent().getStringExtra("student_name"));
                intent.putExtra("student_id", getIntent().getIntExtra("student_id", 0));
                intent.putExtra("class_id", getIntent().getIntExtra("class_id", 0));
                startActivity(intent);
                finish();
                break;
            case 846:
                loadingHelper.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // phoneHolder is the owner stored when the code was sent. A reset that
                        // returns -10001 leads to message 102; anything else leads to the error
                        // text.
                        handler.sendEmptyMessage(StudentNetApi.updatePasswordByTelephone(phoneHolder.getStudentid(), password) == -10001 ? 102 : -10002);
                    }
                }).start();
                break;
            case 847:
            case 848:
                loadingHelper.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int result = StudentNetApi.modifyStudentTelephone(app.getUserData().getStudentid(), phone);
                        // The new number travels in obj so that message 103 can copy it into the
                        // local user data.
                        handler.obtainMessage(result == -10001 ? 103 : -10002, phone).sendToTarget();
                    }
                }).start();
                break;
        }
    }

    /**
     * login_way is passed on unchanged: 111 when backing out, 112 after a password reset.
     */
    private void openLogin(int loginWay) {
        Intent intent = new Intent(this, login.class);
        intent.putExtra("login_way", loginWay);
        startActivity(intent);
        finish();
    }

    /**
     * 注册和找回密码从登录页进入（登录页已关闭），返回时重新打开登录页。
     */
    public void closeAndReturn(View view) {
        if (targetActivity == 845 || targetActivity == 846) {
            openLogin(111);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same path as the close button, so leaving registration or recovery reopens
        // the login screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAndReturn(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telephone_validate);
        app = (MyApplication) getApplicationContext();
        targetActivity = getIntent().getIntExtra("target_activity", 0);
        handler = new ValidateHandler(this);
        loadingHelper = new LoadingDialog(this);
        bindViews();
        switch (targetActivity) {
            case 845:
                titleText.setText("验证手机号");
                break;
            case 846:
                titleText.setText("找回密码");
                // Only recovery shows the new-password field; the other cases leave the layout's
                // own setting.
                newPasswordLayout.setVisibility(View.VISIBLE);
                break;
            case 847:
                titleText.setText("修改手机号");
                break;
            case 848:
                titleText.setText("绑定手机号");
                break;
        }
    }

    @Override
    protected void onStop() {
        // Closes the dialog if the screen stops while a request is still running.
        loadingHelper.dismiss();
        super.onStop();
    }

    /**
     * Static with a weak reference, so a pending message does not keep a closed screen in memory;
     * a cleared reference drops the message.
     */
    public static class ValidateHandler extends Handler {
        WeakReference<TelephoneValidateActivity> activityRef;

        public ValidateHandler(TelephoneValidateActivity activity) {
            this.activityRef = new WeakReference<TelephoneValidateActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TelephoneValidateActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Every message ends one request, so the dialog is closed before the result is shown.
            activity.loadingHelper.dismiss();
            String text;
            switch (msg.what) {
                case 101:// 发送验证码的结果
                    switch (msg.arg1) {
                        case -10001:
                            // These fields are stored only here, so codePhone and phoneHolder
                            // describe the last number a code was sent to.
                            activity.codePhone = (String) ((Object[]) msg.obj)[0];
                            activity.phoneHolder = (UserDateBean) ((Object[]) msg.obj)[1];
                            text = "验证码已发送，请查收短信";
                            break;
                        case -10004:
                            text = "该手机号已被绑定，请更换手机号";
                            break;
                        case 122:
                            text = "该手机号未绑定任何账号";
                            break;
                        case 119:
                            text = "今日验证码发送次数已达上限，请明日再试";
                            break;
                        case -10002:
                            text = activity.getString(R.string.intent_error);
                            break;
                        default:
                            text = "验证码发送失败，请稍后重试";
                            break;
                    }
                    break;
                case 102:// 密码已重置
                    Toast.makeText(activity, "密码已重置，请使用新密码登录", Toast.LENGTH_SHORT).show();
                    activity.openLogin(112);
                    return;
                case 103:// 手机号已保存
                    activity.app.getUserData().setTelephone((String) msg.obj);
                    Toast.makeText(activity, "手机号已更新", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    return;
                // Covers -10002 from the password-reset and phone-change threads.
                default:
                    text = activity.getString(R.string.intent_error);
                    break;
            }
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
