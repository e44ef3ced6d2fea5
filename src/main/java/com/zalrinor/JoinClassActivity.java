/*
 * Lets a student type a six-digit class code, looks the class up on a worker thread, shows its
 * name, teacher and school, and then sends a join request for that class. The text watcher strips
 * non-digits and calls loadClassInfo once the text holds six digits. The lookup result comes back
 * as a message code to ClassInfoHandler, which dismisses the loading dialog and either shows the
 * class or a toast. classInfo is the shared state: loadClassInfo clears it before each lookup, the
 * worker thread sets it, and joinClass reads it. The page finishes with result code 601 when
 * closed, or 20006 with a "result" extra of 604 (joined) or 605 (already a member).
 */
package com.zalrinor;

import DataStructure.ClassAndGradeBean;

import app.network.ServerApi;
import app.network.StudentNetApi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Map;

import tool.LoadingDialog;
import tool.StringUtils;
import tool.ToastUtils;

/**
 * 输入班级代码，查询班级信息并判断是否可加入该班级
 */
public class JoinClassActivity extends Activity {
    /**
     * Application object holding the logged-in user's data; joinClass reads the current class id
     * from it and stores the new class there after a successful join.
     */
    private MyApplication app;

    private LoadingDialog loadingHelper;
    /**
     * Created on the main thread in onCreate, so both the lookup's sendEmptyMessage and
     * joinClass's post run their work on the main thread.
     */
    private ClassInfoHandler handler;
    /**
     * Stays null until a lookup returns a class. It is written from the lookup thread and read on
     * the main thread by showClassInfo and joinClass.
     */
    private ClassAndGradeBean classInfo;
    private EditText codeInput;// 输入班级代码文本框
    private View classInfoView;// 查询到的班级信息视图
    private Button joinButton;
    private TextView classNameView;
    private TextView teacherNameView;
    private TextView schoolNameView;

    private boolean inputChanged = false;

    /**
     * Maps the server's status to a message code for ClassInfoHandler: -10001 with data gives
     * -10020, -10001 without data gives -10006, -10007 gives -10021, and -10006 and -10002 pass
     * through unchanged. Any other status sends no message at all.
     */
    private void loadClassInfo(final String code) {
        // A new code drops the class of the previous one, so joining uses only this code's class.
        this.classInfo = null;
        // Hides the previous class card while the new lookup runs. The loading dialog stays up
        // until ClassInfoHandler dismisses it.
        this.classInfoView.setVisibility(View.GONE);
        this.loadingHelper.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> rtn = ServerApi.getClassMessageByCode(code);//获取班级信息
                // Default code, sent unchanged when the server call returns a null map.
                int result = -10006;
                if (null != rtn) {
                    int return_what = (Integer) rtn.get("intent return stutes");//获取班级信息的访问结果
                    if (return_what == -10001) {
                        // 访问成功
                        classInfo = (ClassAndGradeBean) rtn.get("intent return data");
                        // A success status whose data is missing is reported the same way as an
                        // unknown or closed class.
                        result = null != classInfo ? -10020 : -10006;
                    } else if (return_what == -10006) {
                        result = -10006;
                    } else if (return_what == -10002) {
                        result = -10002;
                    } else if (return_what == -10007) {
                        result = -10021;
                    } else {
                        // 其他结果不通知界面
                        return;
                    }
                }
                // Only reached when a code was chosen above; the other-status branch returns
                // before this line.
                JoinClassActivity.this.handler.sendEmptyMessage(result);
            }
        }).start();
    }

    /**
     * Called by ClassInfoHandler on -10020. It fills the card only when the lookup stored a class.
     */
    private void showClassInfo() {
        if (null != this.classInfo) {
            this.classInfoView.setVisibility(View.VISIBLE);
            this.classNameView.setText(this.classInfo.getClassesandgradename());
            this.teacherNameView.setText(this.classInfo.getTeacherName());
            this.schoolNameView.setText(this.classInfo.getSchool());
        }
        this.inputChanged = true;
    }

    private void bindViews() {
        this.codeInput = (EditText) this.findViewById(R.id.et_class_code);// 班级代码输入框
        this.classInfoView = this.findViewById(R.id.include_class_message);// 显示班级信息视图
        this.classNameView = (TextView) this.findViewById(R.id.tv_class_name);// 班级名称
        this.teacherNameView = (TextView) this.findViewById(R.id.tv_class_teacher_name);// 班主任姓名
        this.schoolNameView = (TextView) this.findViewById(R.id.tv_class_school_name);// 班级所在学校
        this.joinButton = (Button) this.findViewById(R.id.btn_join_class);// 加入班级按钮
    }

    /**
     * The caller reads result code 20006 and the "Handler Activity" extra 20006 as a join, and
     * refreshes its class tab only if it opened this page for the class tab.
     */
    public void returnJoinedResult() {
        Intent it = new Intent();
        it.putExtra("result", 604);
        it.putExtra("Handler Activity", 20006);
        this.setResult(20006, it);
        this.finish();
    }

    /**
     * No "Handler Activity" extra is added, so MainActivity reads 0 for it and takes no further
     * action.
     */
    public void returnAlreadyMemberResult() {
        Intent it = new Intent();
        it.putExtra("result", 605);
        this.setResult(20006, it);
        this.finish();
    }

    /**
     * 关闭当前页面，不做任何操作，返回码为601
     */
    public void closeAndReturn(View v) {
        // The intent is empty but not null, so MainActivity gets past its null check and reaches
        // its 601 case, which does nothing. v may be null, because onKeyDown calls this method
        // directly.
        Intent it = new Intent();
        this.setResult(601, it);
        this.finish();
    }

    /**
     * 检查班级信息是否有效，若有效则将班级信息保存到学生信息中，并上传至服务器
     */
    public void joinClass(View view) {
        if (null == this.classInfo) {
            // 班级信息无效
            Toast.makeText(this, "请输入有效的班级代码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Refuses a rejoin of the student's current class locally, before any network call is
        // made.
        if (this.app.getUserData().getClassandgtadeid() == this.classInfo.getClassesandgradeid()) {
            // 班级信息与学生班级信息相同
            Toast.makeText(this, "你已是本班级学生，请勿重复添加。", Toast.LENGTH_SHORT).show();
            return;
        }
        // The join request runs on a worker thread; the loading dialog blocks further taps until
        // its answer is handled back on the main thread.
        final ClassAndGradeBean joining = this.classInfo;
        this.loadingHelper.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the captured joining bean, not the field, so a new lookup that clears
                // classInfo while this request runs cannot change which class is joined or stored.
                final int result = StudentNetApi.joinClass(app.getUserData().getStudentid(), joining.getClassesandgradeid());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingHelper.dismiss();
                        if (result == -10001) {
                            Toast.makeText(JoinClassActivity.this, "已加入班级，若需刷新作业，请重新登录。", Toast.LENGTH_SHORT).show();
                            // Updates the in-memory user data before finishing. Any status other
                            // than -10001 or -10004 keeps the page open, so the student can tap
                            // join again.
                            app.getUserData().setClassAndGradeMessage(joining);
                            returnJoinedResult();
                        } else if (result == -10004) {
                            Toast.makeText(JoinClassActivity.this, "你已是本班级学生，请勿重复添加。", Toast.LENGTH_SHORT).show();
                            returnAlreadyMemberResult();
                        } else {
                            Toast.makeText(JoinClassActivity.this, "重新设定班级失败，请确认网络连接后重试。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_join_class);
        this.loadingHelper = new LoadingDialog(this);
        this.handler = new ClassInfoHandler(this);
        this.bindViews();
        this.app = (MyApplication) this.getApplicationContext();
        // Brings up a numeric keyboard. Pasted text can still contain other characters;
        // onTextChanged strips them.
        this.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) JoinClassActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInputFromInputMethod(JoinClassActivity.this.codeInput.getWindowToken(), 0);
                }
            }
        });
        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Acts only when the trimmed text is longer than five characters. For example,
                // "12345" does nothing, and "123456" matching the pattern starts a lookup.
                String text = JoinClassActivity.this.codeInput.getText().toString().trim();
                if (text.length() > 5) {
                    // The checks below use the untrimmed text. Lengths 7 to 11 are left alone, and
                    // a length over 11 is cut to its first six characters.
                    text = s.toString();
                    if (text.length() == 6) {
                        if (text.matches(StringUtils.sixDigitPattern)) {
                            JoinClassActivity.this.loadClassInfo(text);
                            return;
                        }
                        ToastUtils.showShort("输入的班级代码有误，请修改");
                        return;
                    }
                    if (text.length() > 11) {
                        // setText runs this watcher again with exactly six characters. For
                        // example, pasting "123456789012" becomes "123456" and looks up that code.
                        JoinClassActivity.this.codeInput.setText(text.substring(0, 6));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every non-digit, for example "12a3" becomes "123". The setText call
                // re-enters the watcher with all-digit text, so this branch runs only once per
                // edit.
                if (s.length() > 0 && !StringUtils.isAllDigits(s.toString())) {
                    JoinClassActivity.this.codeInput.setText(s.toString().replaceAll("[^\\d]+", ""));
                    inputChanged = true;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.closeAndReturn(null);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Static, and holds the page only through a weak reference, so queued messages do not keep a
     * closed page alive; once the page is collected, messages are dropped.
     */
    public static class ClassInfoHandler extends Handler {
        WeakReference<JoinClassActivity> activityRef;

        public ClassInfoHandler(JoinClassActivity activity) {
            this.activityRef = new WeakReference<JoinClassActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            JoinClassActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            String text = null;
            super.handleMessage(msg);
            // Runs for every code, including ones the switch below ignores, so any message that
            // reaches here closes the dialog.
            activity.loadingHelper.dismiss();
            switch (msg.what) {
                case -10021:
                    text = "获取班级信息失败，请稍后重试";
                    break;
                case -10020:
                    ToastUtils.showShort("获取班级信息成功");
                    activity.showClassInfo();
                    return;
                case -10006:
                    text = "获取班级信息失败，请核对班级代码或确认班级允许添加新生";
                    break;
                case -10002:
                    Toast.makeText(activity, R.string.intent_error, Toast.LENGTH_SHORT).show();
                    return;
                // Codes 101 and 102 only hide or show the loading dialog.
                case 101:
                    activity.loadingHelper.dismiss();
                    return;
                case 102:
                    activity.loadingHelper.show();
                    return;
                default:
                    return;
            }
            // Reached only from the -10021 and -10006 cases, which are the only ones that set
            // text.
            ToastUtils.showShort(text);
        }
    }
}
