/*
 * Runs a student log-in screen: it either restores a saved account and logs in at once, or checks
 * the name or account typed in and starts a request when the button is pressed. The request runs
 * on a worker thread after a storage permission request. Its JSON reply is either loaded into the
 * shared MyApplication object or turned into a message for the static LoginHandler, which updates
 * the screen on the main thread. After a good account log-in, a newer server version leads to an
 * update dialog that can download and install an APK through DownloadTask. Otherwise the screen
 * saves the credentials and opens MainActivity.
 */
package com.zalrinor;

import DataStructure.NoticeMessage;
import DataStructure.TaskBean;
import DataStructure.UserDateBean;

import app.network.DownloadTask;
import app.network.ServerApi;
import app.network.StudentNetApi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tool.DateUtils;
import tool.JsonHelper;
import tool.LoadingDialog;
import tool.PermissionHelper;
import tool.StringUtils;
import tool.TaskUtils;

public class login extends BaseActivity implements DownloadTask.DownloadListener {

    /**
     * Static and public so that worker threads and permission callbacks can post result codes to
     * it; onCreate replaces it with a handler bound to the newest instance, and it must be set
     * before any log-in thread can run.
     */
    static public LoginHandler handler;
    private LoadingDialog waitDialog;
    private ProgressDialog progressDialog;
    private DownloadTask downloadTask;
    public MyApplication app;
    public int localVersion; // 本地软件版本
    public int appVersion, forceFlag, wordVersion; // 最新软件版本,是否必须升级，词块版本
    public String appLink; // 软件下载地址
    public UserDateBean studentData; // 用户信息
    private ArrayList<NoticeMessage> noticeMessages;

    private ImageView topView;

    private String userName, password;
    private RelativeLayout accountLayout, passwordLayout;
    private EditText accountEdit, passwordEdit;
    private ImageView accountIcon, deleteAccountButton,
            passwordToggle;
    private TextView forgetPasswordText, changeLoginWayText,
            loginButton, registerText;
    /**
     * Starts at 0, which matches no mode, so the first setLoginMode call from initViews never hits
     * the early return; any mode other than 111 is sent to the server as an account log-in.
     */
    private int loginMode = 0; // 登录的方式 111 为通过姓名登录，112为通过账号登录，113为自动登录
    /**
     * Read from the "login_way" intent extra in onCreate, with 111 when the extra is absent.
     */
    private int loginWay = 111; // 启动时要求的登录方式

    /**
     * Stays null until restoreSavedLogin runs from onCreate, which always happens before a log-in
     * can reach enterMainActivity and write to it.
     */
    SharedPreferences preferences = null;
    /**
     * One Intent shared by openValidateActivity and enterMainActivity, so extras put on it by one
     * path stay on it if the other path later reuses it.
     */
    Intent intent = new Intent();

    // 获取当前apk应用版本号
    public static int getVersionCode(Context context) {
        // Reads versionCode from the PackageInfo, which getPackageInfo returns as null if the
        // lookup throws.
        return getPackageInfo(context).versionCode;
    }

    // 打开电话本验证界面
    private void openValidateActivity(String name, int sid, int cgid) {
        // The registration link calls this with an empty name and zeros, and a name log-in
        // answered with result 16 calls it with the server's StudentId and ClassAndGradeId.
        intent.putExtra("student_name", name);
        intent.putExtra("student_id", sid);
        intent.putExtra("class_id", cgid);

        // Value 845 marks this path to TelephoneValidateActivity; openForgetPassword sends 846
        // through the same extra.
        intent.putExtra("target_activity", 845);

        intent.setClass(login.this, TelephoneValidateActivity.class);
        // 启动
        startActivity(intent);

        finish();
    }


    /**
     * Only the account or auto-login path reaches this, once the server answers with SResultPara
     * 1; each getInt or getString throws JSONException if its key is missing, and the worker
     * thread that called doLogin catches it.
     */
    private void handleLoginData(final JSONObject jsscans) throws JSONException {

        appVersion = jsscans.getInt("appversion");

        forceFlag = jsscans.getInt("forceflag");

        appLink = jsscans.getString("applink");

        wordVersion = jsscans.getInt("wordversion");

        // The task list from "TaskArr" is passed through TaskUtils.assignIndices before it is
        // stored, so the app keeps the list that method returns, not the raw parsed one.
        final ArrayList<TaskBean> taskBeanArr = TaskUtils.assignIndices(
                JsonHelper.getList(jsscans, new com.google.gson.reflect.TypeToken<List<TaskBean>>() {
                }.getType(), "TaskArr"));

        noticeMessages = JsonHelper.getList(jsscans, new com.google.gson.reflect.TypeToken<List<NoticeMessage>>() {}.getType(), "NoticeMessageArray");

        studentData = JsonHelper.getObject(jsscans, new com.google.gson.reflect.TypeToken<UserDateBean>() {
        }.getType(), "StudentData");


        // All setters run before the refresh calls below, which take no arguments, so every
        // refresh works from the data of this response.
        app.setAppVersion(appVersion);
        app.setWordVersion(wordVersion);
        app.setNotices(noticeMessages);
        app.setTaskList(taskBeanArr);
        app.setUserData(studentData); //存储用户信息
        app.refreshTaskTotal();
        app.refreshFinishedContents();
        app.refreshCompleteNum();
        app.refreshTaskCount();
        app.refreshTaskContents();
        app.refreshTotal();
        app.refreshWrongNum();
        app.refreshTaskAverage();

        // Example: installed versionCode 12 and a server "appversion" of 13 posts 5100, and the
        // handler then shows the update dialog; 13 against 13 goes straight to MainActivity.
        if (localVersion < appVersion) {
            handler.sendEmptyMessage(5100);
        } else {   // 如果已经是最新版本
            // 前往应用界面
            enterMainActivity();
        }
    }


    /**
     * Asks the PackageManager about this app's own package; any exception is logged and ends in
     * the null return below.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);

        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    private void setLoginMode(int mode) {
        // Choosing the current mode again does nothing, so the password field keeps its text; a
        // real switch always clears it.
        if (this.loginMode == mode) {
            return;
        }
        // Mode 111 hides the password row because name log-in sends only the name; 113 matches
        // neither branch and keeps the current layout.
        if (mode == 111) {
            passwordLayout.setVisibility(View.GONE);
            accountEdit.setHint(R.string.account_hint_name_login);
            this.changeLoginWayText.setText(R.string.use_account_password_login);
        } else if (mode == 112) {
            passwordLayout.setVisibility(View.VISIBLE);
            accountEdit.setHint(R.string.account_hint_account_login);
            this.changeLoginWayText.setText(R.string.use_student_name_login);
        }
        this.passwordEdit.setText("");
        this.loginMode = mode;
    }

    private void initViews() {

        this.topView = (ImageView) this.findViewById(R.id.top_view);

        this.accountLayout = (RelativeLayout) this.findViewById(R.id.rl_login_account);
        this.accountEdit = (EditText) this.findViewById(R.id.et_login_account);
        this.accountIcon = (ImageView) this.findViewById(R.id.iv_account);
        this.deleteAccountButton = (ImageView) this
                .findViewById(R.id.iv_del_student_account);
        this.passwordLayout = (RelativeLayout) this.findViewById(R.id.rl_password);
        this.passwordEdit = (EditText) this
                .findViewById(R.id.et_student_password);
        this.passwordToggle = (ImageView) this
                .findViewById(R.id.iv_student_password);
        this.forgetPasswordText = (TextView) this
                .findViewById(R.id.tv_forget_teacher_password);
        this.loginButton = (TextView) this.findViewById(R.id.tv_login);
        this.changeLoginWayText = (TextView) this.findViewById(R.id.tv_change_login_way);
        this.registerText = (TextView) this
                .findViewById(R.id.tv_new_student_register);
        // Applies the mode asked for by the launching intent once all views are bound, since
        // setLoginMode touches passwordLayout, accountEdit and changeLoginWayText.
        this.setLoginMode(loginWay);

        // One listener serves all five clickable views and tells them apart by view id.
        LoginClickListener listener = new LoginClickListener();
        this.deleteAccountButton.setOnClickListener(listener);
        this.loginButton.setOnClickListener(listener);
        this.changeLoginWayText.setOnClickListener(listener);
        this.registerText.setOnClickListener(listener);
        this.forgetPasswordText.setOnClickListener(listener);

    }


    @Override
    public void onSuccess() { // 下载完成，启动安装
        // Called by DownloadTask after the APK is written; the path must match the folder and file
        // name given to DownloadTask in startDownload, or the installer would be pointed at a file
        // that was never written.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Example: appVersion 13 gives MyApplication.apkDir + "/StudentReciteWords13.apk".
        intent.setDataAndType(Uri.fromFile(new File(MyApplication.apkDir + File.separator + "StudentReciteWords" + this.appVersion + ".apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);
        finish();
    }


    @Override
    public void onError(int code) { // 下载出错
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        String tip;
        // Only codes 903, 901, 404 and 922 produce a toast; any other code returns here without
        // one, after the progress dialog has already closed.
        switch (code) {
            case 903:
                tip = "文件夹创建错误";
                break;
            case 901:
            case 404:
            case 922:
                tip = "网络错误";
                break;
            default:
                return;
        }
        Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
    }


    public void startDownload(boolean isDownloadManager) {
        AlertDialog.Builder builder = new AlertDialog.Builder(login.this);
        // A fresh progress dialog is built for each download, and the onSuccess, onError and
        // onCancel callbacks dismiss this same field.
        progressDialog = new ProgressDialog(login.this);
        progressDialog.setTitle("下载中");
        progressDialog.setMessage("文件下载中，请稍后...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        // The cancel button shows a reminder and then calls onCancel, which stops the task only
        // while it is still running.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(login.this, "请尽快下载更新文件。", Toast.LENGTH_SHORT).show();
                        login.this.onCancel();
                    }
                });
        progressDialog.show();

        // The file name here must stay the same as the one onSuccess builds for the installer.
        downloadTask = new DownloadTask(login.this, login.this, MyApplication.apkDir, "StudentReciteWords" + this.appVersion + ".apk",
                this.progressDialog);
        downloadTask.execute(appLink);
    }


    @Override
    public void onCancel() { // 取消下载
        // All three checks must pass, so a finished, already cancelled or missing task is left
        // alone; in that case the dialog stays open and the activity does not finish from this
        // call.
        if (downloadTask != null && !downloadTask.isCancelled() && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
            downloadTask = null;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            finish();
        }
    }


    /**
     * The permission request runs on a new thread, and each callback starts yet another thread for
     * the request itself, as noted on startLoginThread.
     */
    public void runLoginRequest() throws JSONException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PermissionHelper.getInstance().requestPermissions(login.this, MyApplication.storagePermissions, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() throws JSONException {
                            startLoginThread();
                        }

                        @Override
                        public void onDenied() throws JSONException {
                            // A refused storage permission only shows a warning toast; the log-in
                            // still goes ahead.
                            handler.sendEmptyMessage(-12001);
                            startLoginThread();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * A permission asked for first answers through onRequestPermissionsResult on the main thread,
     * so the log-in request always gets its own worker thread.
     */
    private void startLoginThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private void doLogin() throws JSONException {
        String jsonResult = "";
        // Records the current storage permission state in the app first, because the update dialog
        // later reads it through isStoragePermissionGranted to decide whether it may download.
        app.setPermissionStates(PermissionHelper.getInstance().checkPermissions(this, MyApplication.storagePermissions));
        // Auto-login (113) is not 111, so it uses loginByAccount with the saved user name and
        // password.
        if (this.loginMode == 111) {
            jsonResult = ServerApi.loginByStudentName(this.userName);
        } else {
            jsonResult = ServerApi.loginByAccount(this.userName, this.password);
        }

        // The network layer reports failures with these plain strings rather than JSON, so they
        // are checked before the text is parsed as JSON.
        if (jsonResult.equals("internet error")) { // 网络错误
            handler.sendEmptyMessage(-10002);

        } else if (jsonResult == "time out") { // 链接超时
            handler.sendEmptyMessage(-10005);

        } else {

            JSONObject jsscans = new JSONObject(jsonResult);

            // SResultPara carries the server's verdict; its meaning depends on which log-in mode
            // sent the request.
            int SResultPara = jsscans.getInt("SResultPara");

            // Name log-in always forwards SResultPara to the handler as arg1 (for example 15
            // switches the screen to account mode) and never loads user data here.
            if (this.loginMode == 111) {
                Message msg = handler.obtainMessage();
                msg.what = -10010;
                msg.arg1 = SResultPara;
                handler.sendMessage(msg);

                // Result 16 also opens phone validation with the student and class ids from the
                // reply, and this activity finishes.
                if (SResultPara == 16) {
                    int sid = jsscans.getInt("StudentId");
                    int cgid = jsscans.getInt("ClassAndGradeId");
                    openValidateActivity(this.userName, sid, cgid);
                    return; // 未注册账号
                }
            } else {
                // For account and auto-login, only result 1 counts as success; any other value is
                // shown as the wrong account or password message through arg1 -1.
                if (SResultPara == 1) {

                    handleLoginData(jsscans);// 进入界面
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = -10010;
                    msg.arg1 = -1;
                    handler.sendMessage(msg);
                }

            }
        }
    }


    // 登录成功前往主获取基础信息界面
    private void enterMainActivity() {
        // Saves the user name and password that auto-login reads back at the next start; commit
        // writes them at once.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_name", userName);
        editor.putString("password", this.password);
        editor.commit(); // 提交数据

        // The login-date update runs only when DateUtils.daysBetween reports at least one day
        // between today and the last login time held in the user data just stored by
        // handleLoginData.
        if (DateUtils.daysBetween(DateUtils.today(), this.app.getUserData().getLastLoginTime()) >= 1) {
            // Also reached from the update dialog's button on the main thread, so the request
            // gets its own worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StudentNetApi.changeLoginDate(
                            login.this.app.getUserData().getStudentid(),
                            DateUtils.today());
                }
            }).start();
        }
        // Reuses the shared intent field for the switch to MainActivity and finishes, so Back will
        // not return to this log-in screen.
        intent.setClass(login.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    // 打开忘记密码界面
    private void openForgetPassword() {
        Intent intent = new Intent();
        // Value 846 sends TelephoneValidateActivity down its forget-password path; unlike the
        // other paths, a fresh Intent is used here.
        intent.putExtra("target_activity", 846);
        intent.setClass(login.this, TelephoneValidateActivity.class);
        startActivity(intent);
        finish();
    }


    private void showUpdateDialog() { // 显示升级对话框的函数
        // Runs on the main thread from handler message 5100, which has already dismissed the wait
        // dialog as well.
        waitDialog.dismiss();
        AlertDialog.Builder mybuilder = new AlertDialog.Builder(login.this); // 对话框构造器

        // A forceFlag of 0 gives two choices, continue now or update; any other value offers only
        // the update button.
        if (this.forceFlag == 0) {
            mybuilder.setTitle("检测到新版本，请尽快下载新版本。"); // 提示有更新版本，是否更新
            mybuilder.setIcon(android.R.drawable.ic_dialog_info);

            mybuilder.setPositiveButton("稍后下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 直接进入主界面
                    enterMainActivity();
                }
            });

            // Without storage permission the app cannot download, so the user is told and let into
            // the app anyway.
            mybuilder.setNegativeButton("现在更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 进入软件下载模块 //
                    if (app.isStoragePermissionGranted()) {
                        startDownload(true);
                    } else {
                        Toast.makeText(login.this, "未获取到存储权限，无法下载，请自行下载新版本。", Toast.LENGTH_LONG).show();
                        enterMainActivity();
                    }
                }
            });
        } else {
            mybuilder.setTitle("检测到新版本，由于变化较大，必须更新版本后才能使用该软件。"); // 提示有更新版本，是否更新
            mybuilder.setIcon(android.R.drawable.ic_dialog_info);

            mybuilder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 进入软件下载模块 //
                    if (app.isStoragePermissionGranted()) {
                        startDownload(true);
                    } else {
                        Toast.makeText(login.this, "未获取到存储权限，无法下载，请自行下载新版本。", Toast.LENGTH_LONG).show();
                        // In the forced case, a missing permission closes the screen, because this
                        // dialog offers no way into the app without updating.
                        if (forceFlag != 0)
                            finish();

                    }
                }
            });

        } // end : if(this.forceFlag == 0)
        AlertDialog aDialog = mybuilder.create();
        WindowManager.LayoutParams p = aDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Sets a fixed window size on the dialog's layout parameters before it is shown; these
        // values are in pixels.
        p.width = 200;
        p.height = 500;
        aDialog.getWindow().setAttributes(p); // 设置生效
        aDialog.show();
    }


    /**
     * Sends each click to its action by view id; an id not listed falls through the switch and
     * nothing happens.
     */
    public class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_del_student_account:
                    accountEdit.setText("");
                    break;
                case R.id.tv_login:
                    if (validateInput()) {
                        // The keyboard is hidden and the wait dialog shown before the request
                        // starts; the handler closes the dialog when a result arrives.
                        hideKeyboard();
                        waitDialog.showWithMessage("正在登录，请稍后");
                        // 请求登录
                        try {
                            runLoginRequest();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.tv_change_login_way:
                    // Auto-login (113) counts as account log-in here, so toggling from it goes to
                    // name log-in.
                    switch (loginMode) {
                        case 111:
                            setLoginMode(112);
                            break;
                        case 112:
                        case 113:
                            setLoginMode(111);
                            break;
                    }

                    break;
                case R.id.tv_forget_teacher_password:
                    openForgetPassword();
                    break;
                case R.id.tv_new_student_register:
                    // Registration reuses the phone validation screen with no name and zero ids.
                    openValidateActivity("", 0, 0);
                    break;
            }
        }
    }

    // 对登录账户密码信息进行校验
    private boolean validateInput() {

        // Stays empty only when a branch returns true, so every path that reaches the toast has
        // set a message first.
        String tip_msgString = "";
        this.userName = this.accountEdit.getText().toString().trim();
        if (this.loginMode == 111) {
            // Name mode needs at least 2 characters after trimming, for example "Li" passes; the
            // password is not read in this mode.
            if (TextUtils.isEmpty(userName) || userName.length() < 2) {

                tip_msgString = "请输入你的真实姓名。";

            } else
                return true;
        } else {
            // Account mode needs at least 3 characters and a match with usernamePattern; the
            // password is read and checked only after the account passes, so this.password keeps
            // its old value when the account check fails.
            if (TextUtils.isEmpty(userName) || userName.length() <= 2) {
                tip_msgString = "请输入你的账号。";

            } else if (!userName.matches(StringUtils.usernamePattern)) {
                tip_msgString = "你的账号输入不正确。";
            } else {
                this.password = this.passwordEdit.getText().toString().trim();

                if (TextUtils.isEmpty(password)) {
                    tip_msgString = "请输入密码。";

                } else if (!password.matches(StringUtils.nicknamePattern)) {
                    tip_msgString = "你的密码输入格式不正确。";
                } else {
                    return true;
                }
            }
        }

        Toast.makeText(this, tip_msgString, Toast.LENGTH_SHORT).show();
        return false;
    }


    // 恢复登录信息
    private void restoreSavedLogin() throws JSONException {

        // 检查是否存在注册参数
        preferences = getSharedPreferences("student_login",
                Context.MODE_PRIVATE);
        this.userName = preferences.getString("user_name", "");
        this.password = preferences.getString("password", "");

        // Both saved values need at least 4 characters; otherwise both fields are reset to empty
        // strings, so later code never sees null from them.
        if ((this.userName.length() > 3) && (this.password.length() > 3)) {
            this.accountEdit.setText(this.userName);
            this.passwordEdit.setText(this.password);
            // Set straight on the field rather than through setLoginMode, so the layout chosen by
            // initViews stays, and doLogin sends the saved values as an account log-in without
            // validateInput.
            this.loginMode = 113;// 重新启动时自动发起登录初始化
            this.waitDialog.showWithMessage("正在登录，请稍后");
            runLoginRequest();
        } else {
            this.userName = "";
            this.password = "";
        }
    }

    // 隐藏键盘
    private void hideKeyboard() {

        InputMethodManager imm;
        imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active and the focused view has a window
        // token; otherwise it does nothing.
        if (imm.isActive()) {
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {

                    imm.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; the new start logs in instead.
        if (isFinishing()) return;

        // Order matters below: initViews binds the edit fields and the handler is set before
        // restoreSavedLogin, which fills those fields, shows waitDialog and may start a log-in at
        // once.
        setContentView(R.layout.activity_login);

        // The application context is cast to MyApplication, which holds the shared state that
        // handleLoginData fills.
        app = (MyApplication) getApplicationContext();
        this.localVersion = login.getVersionCode(this);
        this.handler = new LoginHandler(this);
        loginWay = getIntent().getIntExtra("login_way", 111);
        this.initViews();

        // 等待对话框
        this.waitDialog = new LoadingDialog(this);

        // A JSONException reaching here closes any open dialog and shows a parse-error toast.
        try {
            restoreSavedLogin();

        } catch (JSONException e) {
            Toast toast = Toast.makeText(getApplicationContext(), "参数解析错误，请与管理员联系。",
                    Toast.LENGTH_SHORT);
            toast.show();
            if (waitDialog != null)
                waitDialog.dismiss();
            if (progressDialog != null)
                progressDialog.dismiss();

            e.printStackTrace();
        }

    }

    /**
     * Static so it holds no strong reference to the activity; each message first checks that the
     * activity still exists.
     */
    public static class LoginHandler extends Handler {
        WeakReference<login> activityRef;

        public LoginHandler(login loginActivity) {
            activityRef = new WeakReference<login>(loginActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            login activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // 接收对象.静态内寺类,会造成Activity内存泄露,故使用弱引用
            String tString = "";
            super.handleMessage(msg);
            // Dispatches on the codes posted by doLogin, handleLoginData and the permission
            // callback: 5100 update, -10002 network error, -10005 timeout, -10010 log-in result
            // with the detail in arg1, and the -12001 or -12002 permission warnings.
            switch (msg.what) {
                case 5100: // 提示升级版本
                    if (activity.waitDialog != null)
                        activity.waitDialog.dismiss();
                    activity.showUpdateDialog();
                    break;
                case 5101:

                    if (activity.waitDialog != null)
                        activity.waitDialog.dismiss();

                    Toast.makeText(activity, "验证错误，请输入你的真实姓名。", Toast.LENGTH_SHORT)
                            .show();
                    activity.accountEdit.setText("");
                    activity.passwordEdit.setText("");

                case 101: // 关闭等待窗口

                    if (activity.waitDialog != null)
                        activity.waitDialog.dismiss();
                    break;
                case -12001: // 获取存储权限失败,无法玩部分功能。
                case -12002:
                    Toast.makeText(activity, "获取权限失败,将有部分功能受限", Toast.LENGTH_SHORT).show();
                    break;
                case -10002: // 网络错误
                    if (activity.waitDialog != null)
                        activity.waitDialog.dismiss();

                    tString = "网络错误，请确认网络连通后重试。";
                    Toast.makeText(activity, tString, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case -10005: // 链接超时
                    if (activity.waitDialog != null)
                        activity.waitDialog.dismiss();

                    tString = "链接超时，请检查你的网络。";
                    Toast.makeText(activity, tString, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case -10010: // 登录错误
                    if (activity.waitDialog != null)
                        activity.waitDialog.dismiss();

                    String msg_info = "";
                    // arg1 carries SResultPara from a name log-in, or -1 from a failed account
                    // log-in.
                    switch (msg.arg1) {

                        case -1: // 账号密码错误
                            msg_info = "账户或密码错误，请重试。";
                            Toast.makeText(activity, msg_info, Toast.LENGTH_SHORT)
                                    .show();
                            activity.accountEdit.setText("");
                            activity.passwordEdit.setText("");
                            break;
                        // Result 15 moves the screen to account mode and clears both fields so the
                        // user can type an account and password.
                        case 15: // 该姓名已设置账号
                            msg_info = "你已设置账号，请使用账号登录。";
                            Toast.makeText(activity, msg_info,
                                    Toast.LENGTH_SHORT).show();
                            activity.setLoginMode(112);
                            activity.accountEdit.setText("");
                            activity.passwordEdit.setText("");
                            break;
                        // Result 16 only shows a toast here; doLogin has already started the
                        // validation screen for this case.
                        case 16: // 该姓名找到非账号用户

                            msg_info = "你尚未设置账号，请先设置账号后使用账号密码登录。";
                            Toast.makeText(activity, msg_info,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        // Any other code, for example one from a name log-in the server did not
                        // accept, clears only the name field.
                        default:
                            msg_info = "验证错误，请输入你的真实姓名。";
                            Toast.makeText(activity, msg_info,
                                    Toast.LENGTH_SHORT).show();
                            activity.accountEdit.setText("");
                    }
                    break;

                // Closes the wait dialog and then ends the activity.
                case 103:
                    // 关闭等待窗口并退出
                    if (activity.waitDialog != null)
                        activity.waitDialog.dismiss();
                    activity.finish();
                default:
                    break;
            }

        }

    }


    /**
     * Forwards the system's answer to PermissionHelper, which in turn calls the onGranted or
     * onDenied callback given in runLoginRequest.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            PermissionHelper.getInstance().onRequestResult(login.this, requestCode, permissions, grantResults);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the wait dialog whenever the screen stops, including after it starts MainActivity
        // or the validation screen.
        this.waitDialog.dismiss();
    }



}
