/*
 * Runs a student registration screen that collects account, password, confirmation, real name,
 * class code and safety question and answer, then registers the student with the server. Server
 * calls run on short-lived worker threads, which report back by sending integer codes to
 * RegisterHandler; the handler runs them on the main thread, dismissing the loading dialog and
 * showing toasts or moving on to the login screen. A six-character class code triggers a class
 * lookup whose result is stored in classInfo, which later decides the class id sent at
 * registration. Tapping the phone row hands the current name and ids to TelephoneValidateActivity
 * and closes this screen, while loadIntentData prefills fields from whatever extras this screen
 * was started with.
 */
package com.zalrinor;

import DataStructure.ClassAndGradeBean;

import app.network.ServerApi;
import app.network.StudentNetApi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import telrafen.KeyboardAdjuster;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tool.AppUtils;
import tool.LoadingDialog;
import tool.StringUtils;
import tool.ToastUtils;
import tool.ViewUtils;

/**
 * 注册界面，以班级代码、账号、密码等为信息，
 * 与服务端进行信息交互验证。
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 返回图标View
     */
    private ImageView backIcon;
    /**
     * 账户名录入编辑框
     */
    private EditText accountInput;
    /**
     * 账户名提示标签
     */
    private TextView accountLabel;
    /**
     * 密码录入编辑框
     */
    private EditText passwordInput;
    /**
     * 密码提示标签
     */
    private TextView passwordLabel;
    /**
     * 密码确认录入编辑框
     */
    private EditText confirmPasswordInput;
    /**
     * 密码确认提示标签
     */
    private TextView confirmPasswordLabel;
    /**
     * 学生名录入编辑框
     */
    private EditText nameInput;
    /**
     * 学生名提示标签
     */
    private TextView nameLabel;
    /**
     * 班级代码录入编辑框
     */
    private EditText classCodeInput;
    /**
     * 班级代码标签
     */
    private TextView classCodeLabel;
    /**
     * 学校名提示标签
     */
    private TextView schoolNameLabel;
    /**
     * 学校名布局
     */
    private RelativeLayout schoolNameLayout;
    /**
     * 班级名提示标签
     */
    private TextView classNameLabel;
    /**
     * 班级名布局
     */
    private RelativeLayout classNameLayout;
    /**
     * 电话号码布局
     */
    private RelativeLayout telephoneLayout;
    /**
     * 电话号码录入编辑框
     */
    private EditText phoneInput;
    /**
     * 电话号码提示标签
     */
    private TextView phoneLabel;
    private EditText questionInput;
    private TextView questionLabel;
    private EditText answerInput;
    private TextView answerLabel;
    private Button submitButton;

    private MyApplication myApplication;
    /**
     * Created on the main thread in onCreate, so messages sent from worker threads are handled on
     * the main thread.
     */
    private RegisterHandler handler;
    /**
     * 界面录入的注册信息
     */
    private String account;
    private String password;
    private String safeQuestion;
    private String safeAnswer;
    private String confirmPassword;
    /**
     * Read from the "class_id" extra with a default of 0. Only values above 0 trigger a class
     * lookup by id or count as a chosen class in validateInput.
     */
    private int classId;
    private String classCode;
    /**
     * Read from the "student_id" extra. registerAccount sends it only when it is above 0, and
     * sends "0" otherwise.
     */
    private int studentId;
    private String studentName;
    /**
     * Comes from MyApplication.getTelephone() and is sent at registration even when null.
     */
    private String telephone;

    /**
     * Shown before a class lookup starts and dismissed by the handler when any result code
     * arrives.
     */
    private LoadingDialog loadingDialog;
    /**
     * Written by worker threads, either from a code lookup or from a lookup by class id. When it
     * is null, registration sends class id "0".
     */
    private ClassAndGradeBean classInfo = null;

    private boolean classSelected = false;


    public static class RegisterHandler extends Handler {

        /**
         * Held weakly so a message that arrives after the activity is gone is dropped instead of
         * keeping the activity in memory.
         */
        WeakReference<RegisterActivity> activityRef;

        public RegisterHandler(RegisterActivity activity) {
            this.activityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            super.handleMessage(msg);


            // The negative codes are those sent by queryClassByCode and registerAccount. Every
            // branch that handles one dismisses the loading dialog first.
            switch (msg.what) {
                case 102:
                    activity.loadingDialog.show();
                    break;
                case 101:
                    activity.loadingDialog.dismiss();
                    break;
                case -10004:
                    //账户已存在，再由UI线程处理之。
                    activity.loadingDialog.dismiss();
                    // Clears the account field and moves focus there so the user can type a
                    // different account.
                    activity.accountInput.setText("");
                    Toast.makeText(activity, "用户名已被注册，请更换。", Toast.LENGTH_SHORT).show();
                    ViewUtils.focusEditText(activity, activity.accountInput);
                    break;
                case -10020:
                    activity.loadingDialog.dismiss();
                    ToastUtils.showShort("获取班级信息成功");
                    // Replacing the class-code text fires the class-code TextWatcher again, so its
                    // length checks run on the class name as well.
                    activity.fillClassCode();
                    break;
                case -10006:
                    activity.loadingDialog.dismiss();
                    ToastUtils.showShort("获取班级信息失败，请核对班级代码或确认班级允许添加新生");
                    break;
                case -10021:
                    activity.loadingDialog.dismiss();
                    ToastUtils.showShort("获取班级信息失败，请稍后重试");
                    break;

                case -10002:
                    activity.loadingDialog.dismiss();
                    Toast.makeText(activity, R.string.intent_error, Toast.LENGTH_SHORT).show();
                    break;
                case -10003:
                    //再由UI线程处理之。
                    activity.loadingDialog.dismiss();
                    // Sends the user to login without the success extra, since the server reports
                    // the account is already set up.
                    Toast.makeText(activity, "你已设置过账户密码，请不要重复设置。", Toast.LENGTH_SHORT).show();
                    activity.openLogin(false);
                    break;
                case -10001:
                    activity.loadingDialog.dismiss();
                    // Sends the user to login with the registration-success extra and toast.
                    activity.openLogin(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 查询班级必须插入子线程
     */
    private void queryClassByCode(final String code) {
        // Called from the TextWatcher on the main thread, so the dialog is shown before the worker
        // starts.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> classMap = ServerApi.getClassMessageByCode(code);
                int what;
                if (classMap != null) {
                    // Maps the server status to a handler code. For example, status -10007 becomes
                    // -10021 and shows the "try again later" toast. Status -10001 counts as
                    // success only when the data entry holds a ClassAndGradeBean.
                    switch ((int) classMap.get("intent return stutes")) {
                        case -10007:
                            what = -10021;
                            break;
                        case -10006:
                            what = -10006;
                            break;
                        case -10001:
                            classInfo = (ClassAndGradeBean) classMap.get("intent return data");
                            if (classInfo != null) {
                                what = -10020;
                            } else {
                                what = -10006;
                            }
                            break;
                        case -10002:
                            what = -10002;
                            break;
                        default:
                            // An unrecognised status sends no message, so the loading dialog stays
                            // shown.
                            return;
                    }
                } else {
                    // A null map is reported the same way as a rejected class code.
                    what = -10006;
                }
                handler.sendEmptyMessage(what);
            }
        }).start();
    }

    /**
     * 打开登录界面
     */
    private void openLogin(boolean registerSuccess) {
        // When registration succeeded, the "login_way" extra of 112 and a long toast go with the
        // intent. Calling finish() afterwards removes this screen from the back stack.
        Intent intent = new Intent(this, login.class);
        if (registerSuccess) {
            intent.putExtra("login_way", 112);
            Toast.makeText(this, "注册成功，请使用用户名密码登录。", Toast.LENGTH_LONG).show();
        }
        startActivity(intent);
        finish();
    }


    /**
     * 查找控件并绑定监听事件。
     */
    private void bindViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        accountInput = (EditText) findViewById(R.id.et_account);
        accountLabel = (TextView) findViewById(R.id.tv_account);

        passwordInput = (EditText) findViewById(R.id.et_first_password);
        passwordLabel = (TextView) findViewById(R.id.tv_first_password);

        confirmPasswordInput = (EditText) findViewById(R.id.et_second_password);
        confirmPasswordLabel = (TextView) findViewById(R.id.tv_second_password);

        nameInput = (EditText) findViewById(R.id.et_student_name);
        nameLabel = (TextView) findViewById(R.id.tv_student_name);

        classCodeInput = (EditText) findViewById(R.id.et_class_code);
        classCodeLabel = (TextView) findViewById(R.id.tv_class_code);

        schoolNameLabel = (TextView) findViewById(R.id.tv_school_name);
        schoolNameLayout = (RelativeLayout) findViewById(R.id.rl_school_name);

        classNameLabel = (TextView) findViewById(R.id.tv_class_name);
        classNameLayout = (RelativeLayout) findViewById(R.id.rl_class_name);

        telephoneLayout = (RelativeLayout) findViewById(R.id.rl_telephone);
        phoneInput = (EditText) findViewById(R.id.et_phonetele);
        phoneLabel = (TextView) findViewById(R.id.tv_phonetele);
        questionInput = (EditText) findViewById(R.id.et_find_password_question);
        questionLabel = (TextView) findViewById(R.id.tv_find_password_question);
        answerInput = (EditText) findViewById(R.id.et_find_password_answer);
        answerLabel = (TextView) findViewById(R.id.tv_find_password_answer);
        submitButton = (Button) findViewById(R.id.btn_add);


        // Only the submit button, back icon and the three phone views get click handling. onClick
        // switches on these view ids.
        submitButton.setOnClickListener(this);

        backIcon.setOnClickListener(this);
        phoneInput.setOnClickListener(this);
        phoneLabel.setOnClickListener(this);
        telephoneLayout.setOnClickListener(this);
        // 班级代码输入满6位时自动查询班级信息
        classCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed length has to pass 5, but the untrimmed text is what gets stored and
                // measured.
                if (classCodeInput.getText().toString().trim().length() > 5) {
                    classCode = s.toString();
                    // At exactly 6 characters the code must match StringUtils.sixDigitPattern
                    // before a lookup starts. Lengths 7 to 11 are left alone.
                    if (classCode.length() == 6) {
                        if (classCode.matches(StringUtils.sixDigitPattern)) {
                            queryClassByCode(classCode);
                        } else {
                            ToastUtils.showShort("输入的班级代码有误，请修改");
                        }
                    } else if (classCode.length() > 11) {
                        // Longer text is cut to its first 6 characters, and setText re-enters this
                        // watcher. For example, a pasted 14-character string becomes its first 6
                        // characters, which are then checked and looked up like typed input.
                        classCodeInput.setText(classCode.substring(0, 6));
                    }
                }
            }
        });
    }

    /**
     * Checks the fields in screen order and stops at the first failure with a toast, usually
     * moving focus to the failing field. Along the way it copies each trimmed value into the
     * matching field for registerAccount to send.
     */
    private boolean validateInput() {
        account = accountInput.getText().toString().trim();
        // Accounts shorter than 3 characters get the same "enter your account" message as empty
        // ones. Only then is the format checked against usernamePattern.
        if (TextUtils.isEmpty(account) || account.length() < 3) {
            Toast.makeText(this, "请输入你的账号。", Toast.LENGTH_SHORT).show();
            ViewUtils.focusEditText(this, accountInput);
            return false;
        }
        if (!account.matches(StringUtils.usernamePattern)) {
            Toast.makeText(this, "你的账号输入格式不正确，用户名应有英文字符和数字和下划线组成，且长度在4-25位之内，不支持中文。", Toast.LENGTH_SHORT).show();
            ViewUtils.focusEditText(this, accountInput);
            return false;
        }
        password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码。", Toast.LENGTH_SHORT).show();
            ViewUtils.focusEditText(this, passwordInput);
            return false;
        }
        // The password is matched against StringUtils.nicknamePattern.
        if (!password.matches(StringUtils.nicknamePattern)) {
            Toast.makeText(this, "你的密码输入格式不正确，密码应有英文字符和数字和下划线组成，且长度在3-20位之内，不支持中文。", Toast.LENGTH_SHORT).show();
            ViewUtils.focusEditText(this, passwordInput);
            return false;

        }
        confirmPassword = confirmPasswordInput.getText().toString().trim();
        // An empty confirmation shows a toast without moving focus. A confirmation that differs
        // from the trimmed password moves focus to the confirmation field.
        if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!confirmPassword.equals(password)) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            ViewUtils.focusEditText(this, confirmPasswordInput);
            return false;
        }
        studentName = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(studentName)) {
            Toast.makeText(this, "请输入学生的真实姓名，用于统计学生成绩，务必准确填写", Toast.LENGTH_SHORT).show();
            ViewUtils.focusEditText(this, nameInput);
            return false;
        }
        // The safety question and answer are not checked and can be sent as empty strings.
        safeQuestion = questionInput.getText().toString().trim();
        safeAnswer = answerInput.getText().toString().trim();
        classCode = classCodeInput.getText().toString().trim();
        // The registration counts as having no class only when no lookup result exists, no class
        // id came in, and the code field is empty. In that case validation fails, but the dialog's
        // confirm button submits anyway. A filled code with no successful lookup passes, and class
        // id "0" is then sent.
        if (classInfo == null && classId < 1 && TextUtils.isEmpty(classCode)) {
            showConfirmDialog(DIALOG_NO_CLASS);
            return false;
        }

        return true;
    }


    /**
     * 上传注册账号信息需要插入并开启子线程
     */
    private void submitRegistration() {

        // Runs registerAccount on a worker thread. Results reach the UI only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                registerAccount();
            }
        }).start();
    }


    private void fillClassCode() {
        // Puts the class name, not its code, into the class-code field.
        classCodeInput.setText(classInfo.getClassesandgradename());
    }

    private void registerAccount() {

        // Each key is sent as given; telephone comes from the application and can be null, and
        // the safety question and answer may be empty strings.
        Map<String, String> registerMap = new HashMap<String, String>();

        // For example, a studentId of 0 or below, such as the default when the extra is absent, is
        // sent as "0".
        registerMap.put("student_id", studentId > 0 ? "" + studentId : "0");
        registerMap.put("student_name", studentName);
        registerMap.put("student_account", account);
        registerMap.put("student_password", password);
        registerMap.put("class_and_grade_id", classInfo != null ? "" + classInfo.getClassesandgradeid() : "0");
        registerMap.put("telephone", telephone);
        registerMap.put("password_safe_question", safeQuestion);
        registerMap.put("password_safe_answer", safeAnswer);
        AppUtils.logMap(registerMap);
        int what;

        // Only the success, account-taken and already-set statuses pass through unchanged. Any
        // other status, for example -10006, is turned into -10002 and shown as the generic error
        // toast.
        switch (StudentNetApi.registerStudent(registerMap)) {
            case -10001:
                what = -10001;
                break;
            case -10004:
                what = -10004;
                break;
            case -10003:
                what = -10003;
                break;
            default:
                what = -10002;
        }
        handler.sendEmptyMessage(what);
        loadingDialog.dismiss();
    }

    /**
     * Looks up a view inside an inflated dialog layout. The return type is inferred from the
     * variable it is assigned to, so callers need no cast.
     */
    protected <T extends View> T findViewIn(View contentView, int viewId) {
        return contentView.findViewById(viewId);
    }

    /**
     * Must run after bindViews and after myApplication is set, because it writes to the bound
     * views and reads the telephone from the application.
     */
    public void loadIntentData() {
        Intent intent = getIntent();
        studentName = intent.getStringExtra("student_name");
        classId = intent.getIntExtra("class_id", 0);
        studentId = intent.getIntExtra("student_id", 0);
        telephone = myApplication.getTelephone();
        if (classId > 0) {
            // Prefills from a class id passed in by the launching screen, e.g. on return from
            // phone validation. Looked up on a worker thread; the fields are filled on the main
            // thread through the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    classInfo = ServerApi.getClassAndGrade(classId);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A class name of 1 character or less leaves the field untouched. The
                            // text set here goes through the class-code TextWatcher like typed
                            // input, and the label changes to show that the field now holds a
                            // class name.
                            if (classInfo != null && classInfo.getClassesandgradename().length() > 1) {
                                classCodeInput.setText(classInfo.getSchool() + "  " + classInfo.getClassesandgradename());
                                classCodeLabel.setText("班级名称");
                                classSelected = true;
                            }
                        }
                    });
                }
            }).start();
        }
        // Names of 2 or more characters are prefilled. Names of 1 character or less are not.
        if (studentName != null && studentName.length() > 1) {
            nameInput.setText(studentName);
            nameInput.setClickable(false);
        }
        // A telephone of 2 or more characters is shown with focus disabled, so it cannot be edited
        // here. Editing happens only through the phone-validation screen.
        if (telephone != null && telephone.length() > 1) {
            phoneInput.setText(telephone);
            ViewUtils.disableFocus(phoneInput);
        }

    }

    private final static int DIALOG_NO_CLASS = 301;

    /**
     * Builds an AlertDialog for code 302 (class details) or DIALOG_NO_CLASS. Any other code
     * returns before building, so no dialog appears.
     */
    public void showConfirmDialog(int dialogIden) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout;
        DialogInterface.OnClickListener negativebuttonlistener;
        switch (dialogIden) {
            case 302:
                layout = inflater.inflate(R.layout.dialog_class_info, null);
                TextView teachetname = findViewIn(layout, R.id.tv_teacher_name);
                TextView schoolname = findViewIn(layout, R.id.tv_school);
                TextView classname = findViewIn(layout, R.id.tv_calss);
                // The 302 branch reads classInfo directly, so it needs a completed lookup.
                teachetname.setText(classInfo.getTeacherName());
                schoolname.setText(classInfo.getSchool());
                classname.setText(classInfo.getClassesandgradename());

                builder.setTitle("你确认加入班级的信息。");
                builder.setIcon(R.drawable.ic_launcher);
                builder.setView(layout);
                // Confirming starts registration straight away, without running validateInput
                // again.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitRegistration();
                    }
                });

                negativebuttonlistener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling in either branch sends focus back to the class-code field so
                        // a code can be entered.
                        ViewUtils.focusEditText(RegisterActivity.this, classCodeInput);
                    }
                };
                break;
            case DIALOG_NO_CLASS:

                builder.setTitle("你确认不加入任何班级吗。");
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitRegistration();
                    }
                });

                negativebuttonlistener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewUtils.focusEditText(RegisterActivity.this, classCodeInput);
                    }
                };
                break;

            default:
                return;
        }
        builder.setNegativeButton("取消", negativebuttonlistener);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                openLogin(false);
                break;
            case R.id.btn_add:
                if (validateInput()) {
                    submitRegistration();
                }
                break;
            case R.id.rl_telephone:
            case R.id.et_phonetele:
            case R.id.tv_phonetele:
                // Passes on the current name, student id and class id under the keys that
                // loadIntentData reads, along with the "target_activity" extra of 845. This screen
                // then finishes.
                Intent intent = new Intent();
                intent.putExtra("student_name", studentName);
                intent.putExtra("student_id", studentId);
                intent.putExtra("class_id", classId);
                intent.putExtra("target_activity", 845);
                intent.setClass(RegisterActivity.this, TelephoneValidateActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the dialog and handler must exist before views get listeners that can
        // start lookups, views must be bound before loadIntentData fills them, and myApplication
        // must be set before its telephone is read.
        setContentView(R.layout.activity_register);
        KeyboardAdjuster.assistActivity(this);
        loadingDialog = new LoadingDialog(this);
        // The dialog and handler are created before bindViews attaches the TextWatcher, since a
        // lookup uses both.
        handler = new RegisterHandler(this);
        myApplication = (MyApplication) getApplicationContext();
        bindViews();

        loadIntentData();

    }
}
