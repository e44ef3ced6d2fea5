/*
 * Lets a parent edit a student's grade, word accent and two recitation timings, then uploads them.
 * onCreate binds the views, copies the cached user settings into fields, shows them and binds one
 * shared click listener. Each button then changes only those fields and the text beside it. While
 * editing, the spelling limit is kept as a total (base interval plus extra), and saveSettings
 * splits it back into the extra part. Cached user data is overwritten only after the server
 * reports success, and the screen then finishes with result 604; returnMain finishes with 601.
 */
package com.zalrinor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.network.StudentNetApi;
import tool.LoadingDialog;

public class ParentSetActivity extends BaseActivity {

    /**
     * 返回按钮图片
     */
    private ImageView backImage;
    /**
     * 子界面标题
     */
    private TextView titleText;
    /**
     * “设置学期”文字
     */
    private TextView schoolTermSettingText;
    /**
     * “年级”选项的布局
     */
    private RelativeLayout schoolTermLayout;
    /**
     * “年级”选项对应的当前值
     */
    private TextView schoolTermText;
    /**
     * “背单词”部分的标题文字
     */
    private TextView reciteWordSetText;
    /**
     * 背单词设置部分的布局
     */
    private RelativeLayout reciteWordSetLayout;
    /**
     * “口音”部分标题文字
     */
    private TextView accentText;
    /**
     * 切换语音的按钮
     */
    private ImageButton voiceTypeButton;
    /**
     * 修改单词间隔时间的部分——“单词间隔”文字
     */
    private TextView baseDelayRemindText;
    /**
     * 修改单词间隔时间的部分——“添加”按钮
     */
    private ImageButton baseDelayAddButton;
    /**
     * 修改单词间隔时间的部分——当前值
     */
    private TextView baseDelayTimeText;
    /**
     * 修改单词间隔时间的部分——“减少”按钮
     */
    private ImageButton baseDelaySubtractButton;
    /**
     * 修改拼写单词时间限制的部分——“拼写限时”文字
     */
    private TextView extraDelayRemindText;
    /**
     * 修改拼写单词时间限制的部分——“添加”按钮
     */
    private ImageButton extraDelayAddButton;
    /**
     * 修改拼写单词时间限制的部分——当前值
     */
    private TextView extraDelayTimeText;
    /**
     * 修改拼写单词时间限制的部分——“减少”按钮
     */
    private ImageButton extraDelaySubtractButton;
    /**
     * 设置页面的确认按钮
     */
    private Button confirmButton;
    /**
     * 设置页面的取消按钮
     */
    private Button cancelButton;

    /**
     * Application object holding the cached user data; set in loadSettings and used again when
     * saving.
     */
    private MyApplication app;
    /**
     * 设置页面的等待页
     */
    private LoadingDialog loader;

    /**
     * 学生选择的年级，与服务器对应
     */
    private int schoolTermId;
    /**
     * 学生选择的口音
     */
    private int accentId;
    /**
     * 单词间隔时间
     */
    private int baseDelay;
    /**
     * 拼写单词增加的时间
     */
    private int extraDelay;
    /**
     * 单词间隔时间+增加的时间
     */
    private int totalDelay;
    /**
     * 年级名称
     */
    String[] gradeNames;

    /**
     * 打开等待页
     */
    private void initLoader(){
        // Each call replaces the loader field with a new dialog, so dismissLoader only closes the
        // one opened last.
        loader = new LoadingDialog(this);
        loader.show();
    }

    /**
     * 关闭等待页
     */
    private void dismissLoader(){
        loader.dismiss();
    }

    /**
     * 改变单词间隔时间设置的值
     * @param num 加减的数值
     */
    private void changeBaseDelay(int num){
        // Only the sign of num matters here: any positive value steps baseDelay up by one and
        // anything else steps it down by one.
        if(num>0){
            // Increments stop once baseDelay passes 7, so 8 is the highest value this button
            // reaches: from 7 it goes to 8, and at 8 it is refused.
            if(baseDelay>7){
                Toast.makeText(this,"单词间隔不能大于8秒",Toast.LENGTH_SHORT).show();
                return;
            }
            // The base interval may not exceed the total spelling limit; when both are equal, for
            // example 5 and 5, raising the base is refused and the limit must be raised first.
            if(baseDelay==totalDelay){
                Toast.makeText(this,"拼写单词限时不能小于选择单词限时",Toast.LENGTH_SHORT).show();
                return;
            }
            baseDelay++;
            baseDelayTimeText.setText(baseDelay+"秒");
        }else{
            // Decrements are refused while baseDelay is below 3, so stepping down from 4 gives 3,
            // then 2, and then stops. Lowering the base leaves totalDelay unchanged, which widens
            // the extra part.
            if(baseDelay<3){
                Toast.makeText(this,"单词间隔不能小于1秒",Toast.LENGTH_SHORT).show();
                return;
            }
            baseDelay--;
            baseDelayTimeText.setText(baseDelay+"秒");
        }
    }

    /**
     * 改变拼写单词限时的值
     * @param num： 要增加的单位时间
     */
    private void changeExtraDelay(int num){
        // The text beside these buttons shows totalDelay, the whole spelling limit, not
        // extraDelay; extraDelay is recomputed from it only in saveSettings.
        if(num>0){
            // Additions are refused once totalDelay reaches 15, and each step adds num.
            if(totalDelay>=15){
                Toast.makeText(this,"单词间隔不能大于15秒",Toast.LENGTH_SHORT).show();
                return;
            }
            totalDelay += num;
            extraDelayTimeText.setText(totalDelay+"秒");
        }else{
            // Lowering is refused once the limit equals the base interval, so with a base of 4 the
            // limit can drop from 5 to 4 but not to 3.
            if(totalDelay-baseDelay<1){
                Toast.makeText(this,"拼写单词限时不能小于选择单词限时",Toast.LENGTH_SHORT).show();
                return;
            }
            totalDelay += num;
            extraDelayTimeText.setText(totalDelay+"秒");
        }
    }

    /**
     * 绑定页面中需要修改的控件
     */
    private void bindViews(){
        // Must run after setContentView and before showSettings and bindListeners, which use these
        // fields.
        backImage = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_activity_title);
        schoolTermSettingText = (TextView) findViewById(R.id.text_set_school_term_setting);
        schoolTermLayout = (RelativeLayout) findViewById(R.id.rl_school_term_choose);
        schoolTermText = (TextView) findViewById(R.id.tv_school_term);
        reciteWordSetText = (TextView) findViewById(R.id.tv_recite_word_set);
        reciteWordSetLayout = (RelativeLayout) findViewById(R.id.rl_recite_word_set);
        accentText = (TextView) findViewById(R.id.text_set_accent);
        voiceTypeButton = (ImageButton) findViewById(R.id.image_btn_set_voice_type);
        baseDelayRemindText = (TextView) findViewById(R.id.text_set_word_base_delay_remind);
        baseDelayAddButton = (ImageButton) findViewById(R.id.image_btn_set_base_delay_addition);
        baseDelayTimeText = (TextView) findViewById(R.id.text_set_base_delay_time);
        baseDelaySubtractButton = (ImageButton) findViewById(R.id.image_btn_set_base_delay_subtraction);
        extraDelayRemindText = (TextView) findViewById(R.id.text_set_word_extra_delay_remind);
        extraDelayAddButton = (ImageButton) findViewById(R.id.image_btn_set_extra_delay_addition);
        extraDelayTimeText = (TextView) findViewById(R.id.text_set_extra_delay_time);
        extraDelaySubtractButton = (ImageButton) findViewById(R.id.image_btn_set_extra_delay_subtraction);
        confirmButton = (Button) findViewById(R.id.button_set_confirm);
        cancelButton = (Button) findViewById(R.id.button_set_cancel);
    }

    /**
     * 从本地缓存中读取设置
     */
    private void loadSettings(){
        // The fields filled here are working copies that the buttons edit, while the cached user
        // data keeps the old values until a save succeeds.
        app = (MyApplication)getApplicationContext();
        schoolTermId = app.getUserData().getStudentDiySchoolTermId();
        accentId = app.getUserData().getStudentDiyAccentId();
        baseDelay = app.getUserData().getStudentDiyBaseWordDelay();
        extraDelay = app.getUserData().getStudentDiyExtraWordDelay();
        // The editor works on the sum: a base of 3 and an extra of 2 show a spelling limit of 5
        // seconds.
        totalDelay = baseDelay+extraDelay;
        // Index i holds grade i+7, so a stored schoolTermId of 7, 8 or 9 maps to entries 0, 1 or
        // 2.
        gradeNames = new String[]{"七年级", "八年级", "九年级"};
    }

    /**
     * 设置控件中要显示的当前值
     */
    private void showSettings(){
        // Subtracting 7 turns the grade id into an array index: id 8 shows gradeNames[1]. An id
        // outside 7 to 9 throws ArrayIndexOutOfBoundsException here.
        schoolTermText.setText(gradeNames[schoolTermId-7]);
        updateVoiceIcon(accentId);
        baseDelayTimeText.setText(baseDelay+"秒");
        extraDelayTimeText.setText(totalDelay+"秒");
    }

    /**
     * One listener instance serves every editable control and tells them apart by view id.
     */
    private void bindListeners(){
        SettingClickListener listener = new SettingClickListener();
        schoolTermLayout.setOnClickListener(listener);
        voiceTypeButton.setOnClickListener(listener);
        baseDelayAddButton.setOnClickListener(listener);
        baseDelaySubtractButton.setOnClickListener(listener);
        extraDelayAddButton.setOnClickListener(listener);
        extraDelaySubtractButton.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);
    }

    /**
     * 更新口音图标，当ID为2时显示美音按钮，否则显示英音按钮
     * @param id 口音ID
     */
    private void updateVoiceIcon(int id){
        // Accent id 2 gets the US-voice image; every other id, including 1 and any unexpected
        // value, gets the English-voice image.
        if (id==2){
            voiceTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.voice_usa));
        }else{
            voiceTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.voice_eng));
        }
    }

    /**
     * Lists the three grade names; picking item which stores which+7 as the grade id, so the
     * second item sets schoolTermId to 8, the inverse of the mapping used in showSettings.
     */
    private void showGradeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("选择一个班级");
        builder.setItems(gradeNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the fields and label change here; the cache and the server see the new
                // grade only after saveSettings succeeds.
                schoolTermId = which+7;
                schoolTermText.setText(gradeNames[which]);
            }
        });
        builder.show();
    }

    /**
     * 点击“确定”按钮，上传设置到服务器
     */
    private void saveSettings(){
        // Splits the edited total back into the extra part on the main thread before the upload
        // starts: a base of 3 and a total of 7 upload an extra delay of 4.
        extraDelay = totalDelay-baseDelay;
        // The request runs on a worker thread; its answer is handled back on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The fields are read when the worker runs, so the values sent are the ones
                // current at that moment; the returned status code is handled below.
                final int result = StudentNetApi.updateParentSet(app.getUserData().getStudentid(),schoolTermId,accentId,baseDelay,extraDelay);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        switch (result){
                            // On -10001 the edited values are written into the cached user data,
                            // and the screen closes with result 604 and extra "Handler Activity"
                            // 20008, so the caller can tell a save from a plain return (601).
                            case -10001:
                                Toast.makeText(ParentSetActivity.this, "更新成功",Toast.LENGTH_SHORT).show();
                                app.getUserData().setStudentDiyBaseWordDelay(baseDelay);
                                app.getUserData().setStudentDiyAccentId(accentId);
                                app.getUserData().setStudentDiySchoolTermId(schoolTermId);
                                app.getUserData().setStudentDiyExtraWordDelay(extraDelay);
                                Intent intent = new Intent();
                                intent.putExtra("Handler Activity",20008);
                                setResult(604,intent);
                                finish();
                                break;
                            // On -10002 or -10005 only a message appears; the cache keeps its old
                            // values while the screen keeps the edited ones, so confirm can be
                            // pressed again. Any other code is ignored silently.
                            case -10002:
                                Toast.makeText(ParentSetActivity.this,"更新失败，请稍后再试",Toast.LENGTH_SHORT).show();
                                break;
                            case -10005:
                                Toast.makeText(ParentSetActivity.this,"网络错误，请确认网络连通后再试",Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; the user data is then not loaded.
        if (isFinishing()) return;
        // Android requires window features to be requested before setContentView, otherwise it
        // throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_parent_set);
        bindViews();
        // Loading here happens on the main thread inside this method, so the loader is closed
        // again before onCreate returns.
        initLoader();
        loadSettings();
        showSettings();
        bindListeners();
        dismissLoader();
    }

    /**
     * 返回按钮
     */
    public void returnMain(View view){
        // Finishes with result 601 and the same extra as a successful save; nothing edited on this
        // screen is stored.
        Intent intent=new Intent();
        intent.putExtra("Handler Activity",20008);
        setResult(601,intent);
        finish();
    }

    /**
     * Inner class so it can change the activity's fields directly; its clicks run on the main
     * thread.
     */
    class SettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_school_term_choose:
                    showGradeDialog();
                    break;
                case R.id.image_btn_set_voice_type:
                    // Toggles between the two accents: 1 becomes 2, and 2 or any other value
                    // becomes 1.
                    if (accentId==1){
                        accentId=2;
                    }else{
                        accentId = 1;
                    }
                    updateVoiceIcon(accentId);
                    break;
                case R.id.image_btn_set_base_delay_addition:
                    changeBaseDelay(1);
                    break;
                case R.id.image_btn_set_base_delay_subtraction:
                    changeBaseDelay(-1);
                    break;
                case R.id.image_btn_set_extra_delay_addition:
                    changeExtraDelay(1);
                    break;
                case R.id.image_btn_set_extra_delay_subtraction:
                    changeExtraDelay(-1);
                    break;
                // Confirm starts the upload; the screen stays open until the server answers with
                // the success code.
                case R.id.button_set_confirm:
                    saveSettings();
                    break;
                default:
                    break;
            }

        }
    }
}
