/*
 * Runs log-in, sign-up, password reset, phone binding and app-update flows from the log-in screen
 * through Robolectric against the base class's test server. Text fields are filled directly, and
 * each click is checked through the toast it leads to; ShadowToast is reset first, so an older
 * toast cannot satisfy the check. A number of flows pass through the phone-validation screen,
 * whose code the tests read from the SMS service for the typed phone. Several tests start the app
 * more than once. The shadows' dialog and toast records carry over from one start to the next, so
 * the tests reset them before the next start.
 */
package com.zalrinor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allen.library.SuperTextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sms.SmsService;
import tool.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts at the log-in screen via startApp, and reaches later screens through follow or
 * waitForStarted from the base class.
 */
public class LoginTest extends AppTestBase {

    /**
     * Sets the text only. Any listener on the field runs, but nothing is clicked.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for the toast the click leads to. */
    private static void click(Activity a, int id, String toast) {
        // The reset makes sure that the toast being checked comes from this click, not from an
        // earlier step.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        assertToast(toast);
    }

    /**
     * The log-in screen starts in the name mode, and this click switches it to account and
     * password.
     */
    private login accountMode(login screen) {
        screen.findViewById(R.id.tv_change_login_way).performClick();
        return screen;
    }

    /** Asks for a code for the phone, reads it from the text message and confirms it. */
    private void validate(TelephoneValidateActivity v, String phone) {
        type(v, R.id.et_telephone, phone);
        click(v, R.id.tv_send_code, "验证码已发送，请查收短信");
        // The code is read from the SMS service for the same phone, after the send has succeeded,
        // so it matches the one that the server sent.
        type(v, R.id.et_verify_code, SmsService.readCode(phone));
        v.findViewById(R.id.btn_validate).performClick();
    }

    /** The shown update dialog: the log-in's loading dialog is an AlertDialog too. */
    private AlertDialog updateDialog() {
        waitUntil("update dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so the loading dialog is excluded explicitly,
            // and only a dialog that is currently shown is taken.
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void accountLogInLoadsDataSavesCredentialsAndNextStartLogsInItself() {
        // A two-letter account is refused before any request is sent, and a wrong password clears
        // both fields.
        login screen = accountMode(startApp());
        type(screen, R.id.et_login_account, "ab");
        click(screen, R.id.tv_login, "请输入你的账号。");
        type(screen, R.id.et_login_account, "xiaoming");
        type(screen, R.id.et_student_password, "654321");
        click(screen, R.id.tv_login, "账户或密码错误，请重试。");
        assertEquals("", text(screen, R.id.et_login_account));
        assertEquals("", text(screen, R.id.et_student_password));

        // Log-in with the correct password loads the student, the tasks and the notices into the
        // application object.
        MainActivity main = logIn("xiaoming", "123456");
        assertEquals("张小明", app.getUserData().getStudentname());
        assertFalse(app.getTaskList().isEmpty());
        assertEquals("开学通知", app.getNotices().get(0).getNoticeTitle());
        // The server stores the log-in date asynchronously, so the test waits until it equals
        // today.
        waitUntil("log-in date", () -> DateUtils.today().equals(student(1).get("lastLoginTime").getAsString()));
        assertEquals("xiaoming", app.getSharedPreferences("student_login", Context.MODE_PRIVATE).getString("user_name", ""));

        // Clearing the user data and starting again shows that the saved credentials are enough
        // for the app to reach the main screen without typing.
        app.setUserData(null);
        startApp();
        follow(MainActivity.class);
        assertEquals("张小明", app.getUserData().getStudentname());
    }

    @Test
    public void nameLogInSwitchesToAccountOrOpensSignUp() {
        // In the name mode, a name that is too short, then an unknown name, give separate toasts
        // before the server lookup succeeds.
        login screen = startApp();
        type(screen, R.id.et_login_account, "张");
        click(screen, R.id.tv_login, "请输入你的真实姓名。");
        type(screen, R.id.et_login_account, "张三丰");
        click(screen, R.id.tv_login, "验证错误，请输入你的真实姓名。");
        type(screen, R.id.et_login_account, "张小明");
        click(screen, R.id.tv_login, "你已设置账号，请使用账号登录。");
        // For a student who already has an account, the screen switches itself to the account
        // mode, which shows the password row.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_password).getVisibility());

        // Back in the name mode, a student without an account is sent to phone validation,
        // carrying the name and the ids from the server.
        screen.findViewById(R.id.tv_change_login_way).performClick();
        type(screen, R.id.et_login_account, "陈晨");
        click(screen, R.id.tv_login, "你尚未设置账号，请先设置账号后使用账号密码登录。");
        Intent sent = waitForStarted(TelephoneValidateActivity.class);
        assertEquals(845, sent.getIntExtra("target_activity", 0));
        assertEquals("陈晨", sent.getStringExtra("student_name"));
        assertEquals(5, sent.getIntExtra("student_id", 0));
        assertEquals(1, sent.getIntExtra("class_id", 0));
        waitUntil("log-in screen finishing", screen::isFinishing);
    }

    @Test
    public void optionalUpdateLaterEntersAppAndNowDownloadsAndOpensPackage() {
        // A server app version of 2 makes the log-in offer an update, and the update is optional
        // while forceflag is unset.
        server.setAppVersion(2);
        login screen = accountMode(startApp());
        type(screen, R.id.et_login_account, "xiaoming");
        type(screen, R.id.et_student_password, "123456");
        screen.findViewById(R.id.tv_login).performClick();
        AlertDialog dialog = updateDialog();
        assertEquals("现在更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button postpones the update and continues to the main screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(MainActivity.class);

        ShadowAlertDialog.reset();
        login again = startApp();
        // On the second start, the saved log-in reaches the update dialog again, and the negative
        // button downloads the package now.
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil("download", again::isFinishing);
        // The downloaded file lies in the application's apk directory, and the install intent must
        // point at that same path with the package-archive MIME type.
        File apk = new File(MyApplication.apkDir, "StudentReciteWords2.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void forcedUpdateOffersOnlyNowAndKeepsAppClosedOnErrorOrWithoutStorage() {
        server.setAppVersion(2);
        // With forceflag set, the dialog hides the postpone button, and the applink points at a
        // download that fails.
        server.data().addProperty("forceflag", 1);
        server.data().addProperty("applink", "http://www.server.example/api/test/v2.6/missing.php");
        login screen = accountMode(startApp());
        type(screen, R.id.et_login_account, "xiaoming");
        type(screen, R.id.et_student_password, "123456");
        screen.findViewById(R.id.tv_login).performClick();
        AlertDialog dialog = updateDialog();
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A failed download reports a network error and leaves the log-in screen open instead of
        // entering the app.
        assertToast("网络错误");
        assertFalse(screen.isFinishing());

        ShadowAlertDialog.reset();
        // With the first storage permission denied, the log-in asks for permissions before it goes
        // on.
        shadowOf(app).denyPermissions(MyApplication.storagePermissions[0]);
        login again = accountMode(startApp());
        type(again, R.id.et_login_account, "xiaoming");
        type(again, R.id.et_student_password, "123456");
        again.findViewById(R.id.tv_login).performClick();
        waitUntil("permission request", () -> shadowOf(again).getLastRequestedPermission() != null);
        // The results mark the first permission denied (-1) and the second granted (0). The denial
        // dialog that follows is dismissed with its negative button.
        again.onRequestPermissionsResult(100, MyApplication.storagePermissions, new int[]{-1, 0});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A forced update without storage cannot download, so the app finishes the log-in screen
        // and never starts the main screen, as the loop below checks.
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertToast("未获取到存储权限，无法下载，请自行下载新版本。");
        assertTrue(again.isFinishing());
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(MainActivity.class.getName()));
        }

        // Back on the denial dialog reports the denial too, as 取消 does.
        login third = accountMode(startApp());
        type(third, R.id.et_login_account, "xiaoming");
        type(third, R.id.et_student_password, "123456");
        third.findViewById(R.id.tv_login).performClick();
        waitUntil("permission request", () -> shadowOf(third).getLastRequestedPermission() != null);
        // The same denied results as above. Here the denial dialog is cancelled instead of being
        // answered with a button.
        third.onRequestPermissionsResult(100, MyApplication.storagePermissions, new int[]{-1, 0});
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertToast("获取权限失败,将有部分功能受限");
    }

    @Test
    public void signUpByNameWithPhoneCodeRegistersAndLogsIn() {
        // A name without an account leads through phone validation to the registration form, with
        // the name and the phone already filled in.
        login screen = startApp();
        type(screen, R.id.et_login_account, "陈晨");
        screen.findViewById(R.id.tv_login).performClick();
        validate(follow(TelephoneValidateActivity.class), "13900139005");

        RegisterActivity form = follow(RegisterActivity.class);
        assertEquals("陈晨", text(form, R.id.et_student_name));
        assertEquals("13900139005", text(form, R.id.et_phonetele));
        // The class field is filled asynchronously from the student's class, so the test waits for
        // it.
        waitUntil("class prefilled", () -> "阳光中学  七年级1班".equals(text(form, R.id.et_class_code)));
        type(form, R.id.et_account, "chenchen");
        type(form, R.id.et_first_password, "abc123");
        type(form, R.id.et_second_password, "abc124");
        // Different passwords are refused locally. Matching passwords register the account and
        // reopen the log-in screen in the account mode.
        click(form, R.id.btn_add, "两次输入的密码不一致");
        type(form, R.id.et_second_password, "abc123");
        click(form, R.id.btn_add, "注册成功，请使用用户名密码登录。");
        assertEquals(112, waitForStarted(login.class).getIntExtra("login_way", 0));
        assertEquals("13900139005", student(5).get("telephone").getAsString());

        // The new account logs in as the student whose id was passed along, with that student's
        // class.
        logIn("chenchen", "abc123");
        assertEquals(5, app.getUserData().getStudentid());
        assertEquals("七年级1班", app.getUserData().getClassandgtade());
    }

    @Test
    public void signUpRefusesBoundPhoneCodeLimitBadClassCodeAndTakenAccount() {
        // Sign-up from the log-in screen's register link goes through the same validation screen,
        // without a student name.
        startApp().findViewById(R.id.tv_new_student_register).performClick();
        TelephoneValidateActivity v = follow(TelephoneValidateActivity.class);
        type(v, R.id.et_telephone, "13900139001");
        // The phone is bound in the server data only after it has been typed, which shows that the
        // check happens when the code is sent.
        student(1).addProperty("telephone", "13900139001");
        click(v, R.id.tv_send_code, "该手机号已被绑定，请更换手机号");
        type(v, R.id.et_telephone, "13900139009");
        // Five sends for a new phone succeed. The sixth in the same day is refused by the limit.
        for (int i = 0; i < 5; i++) {
            click(v, R.id.tv_send_code, "验证码已发送，请查收短信");
        }
        click(v, R.id.tv_send_code, "今日验证码发送次数已达上限，请明日再试");
        type(v, R.id.et_verify_code, "x00000");
        click(v, R.id.btn_validate, "验证码不正确");
        type(v, R.id.et_verify_code, SmsService.readCode("13900139009"));
        v.findViewById(R.id.btn_validate).performClick();

        RegisterActivity form = follow(RegisterActivity.class);
        // Changing the class-code field checks it: a code with a letter is refused locally, an
        // unknown code fails at the server, and a valid code replaces the field with the class
        // name.
        type(form, R.id.et_class_code, "12a456");
        assertToast("输入的班级代码有误，请修改");
        type(form, R.id.et_class_code, "999999");
        assertToast("获取班级信息失败，请核对班级代码或确认班级允许添加新生");
        type(form, R.id.et_class_code, "123456");
        assertToast("获取班级信息成功");
        assertEquals("七年级1班", text(form, R.id.et_class_code));
        type(form, R.id.et_class_code, "");
        type(form, R.id.et_account, "lihua");
        type(form, R.id.et_first_password, "abc123");
        type(form, R.id.et_second_password, "abc123");
        // With the class field emptied and no name, the submit is refused with the real-name toast
        // before any confirmation.
        click(form, R.id.btn_add, "请输入学生的真实姓名，用于统计学生成绩，务必准确填写");
        type(form, R.id.et_student_name, "周杰");
        ShadowToast.reset();
        form.findViewById(R.id.btn_add).performClick();
        // After the confirmation, an account name that is already taken is refused and the account
        // field is cleared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertToast("用户名已被注册，请更换。");
        assertEquals("", text(form, R.id.et_account));
    }

    @Test
    public void forgottenPasswordIsResetByPhoneAndLogsIn() {
        // Only the second student has this phone, so the reset applies to that student's account.
        student(2).addProperty("telephone", "13900139002");
        startApp().findViewById(R.id.tv_forget_teacher_password).performClick();
        TelephoneValidateActivity v = follow(TelephoneValidateActivity.class);
        type(v, R.id.et_telephone, "13900139008");
        // A phone bound to no account is refused when the code is sent.
        click(v, R.id.tv_send_code, "该手机号未绑定任何账号");
        // The new password is typed before validation, because a correct code resets the password
        // at once.
        type(v, R.id.et_new_password, "new-pw");
        validate(v, "13900139002");
        assertToast("密码已重置，请使用新密码登录");
        // The reset endpoint is called exactly once for the whole flow.
        assertEquals(1, server.calls("updateStudentPasswordByTelephone.php"));
        assertEquals(112, waitForStarted(login.class).getIntExtra("login_way", 0));

        logIn("lihua", "new-pw");
        assertEquals("李华", app.getUserData().getStudentname());
    }

    @Test
    public void bindPhoneFromPromptAndChangePhoneFromProfile() {
        login screen = accountMode(startApp());
        type(screen, R.id.et_login_account, "xiaoming");
        type(screen, R.id.et_student_password, "123456");
        screen.findViewById(R.id.tv_login).performClick();
        // The prompt to bind a phone appears on the main screen after log-in.
        ActivityController<MainActivity> main = open(MainActivity.class);
        // The home tab's word-update dialog may show after the prompt: pick the prompt by its button.
        Dialog prompt = null;
        // Among the shown dialogs, the last one that has a submit button is taken as the prompt.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.submit) != null) {
                prompt = d;
            }
        }
        // Confirming the prompt opens phone validation, and a correct code stores the phone for
        // the first student.
        prompt.findViewById(R.id.submit).performClick();
        validate(follow(TelephoneValidateActivity.class), "13900139011");
        assertToast("手机号已更新");
        assertEquals("13900139011", student(1).get("telephone").getAsString());

        // The profile's phone item opens the same validation, which replaces the stored phone.
        main.get().showMeTab();
        SuperTextView phoneItem = (SuperTextView) main.get().findViewById(R.id.stv_telephone);
        phoneItem.performClick();
        validate(follow(TelephoneValidateActivity.class), "13900139012");
        assertToast("手机号已更新");
        assertEquals("13900139012", student(1).get("telephone").getAsString());
        // The item shows the new number only after a pause and resume, which refreshes the
        // profile.
        main.pause().resume();
        assertEquals("13900139012", phoneItem.getRightTextView().getText().toString());
    }
}
