/*
 * Shows the user's current and total physical strength and ranks their classmates by it, or shows
 * a join-class panel when there is no class or no ranking data. onCreate binds the views, then
 * loadStudentRanking fills the students field and sets app, and then updateRankingView reads both
 * to decide which views to show. That order is required, because updateRankingView dereferences
 * app and has no other source for it. After a successful join, onActivityResult runs the same two
 * steps again. Two dialog methods explain what strength is used for and how it recovers, and the
 * click handlers open the exchange, join-class and main screens.
 */
package com.zalrinor;

import DataStructure.StudentRankingBean;

import app.network.ServerApi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter.RankingAdapter;

import java.util.ArrayList;

public class PhysicalStrengthActivity extends BaseActivity{
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView titleExplain;
    private TextView exchangeText;

    private RelativeLayout secondTitleLayout;
    private TextView secondTitleExplain;
    private TextView secondTitleText;
    private ImageView secondTitleHelp;
    private TextView myProfileText;

    private RelativeLayout midBarLayout;
    private TextView classmateText;
    private TextView rankingText;

    private ListView rankingList;
    private LinearLayout noJoinClassLayout;
    private TextView noJoinClassExplain;
    private TextView joinClassButton;
    private TextView profileClassText;

    private MyApplication app;
    private ArrayList<StudentRankingBean> students;

    /**
     * Looks up every widget by id in activity_physical_strength, so it must run after
     * setContentView; otherwise each lookup finds nothing and the later setText calls fail.
     */
    private void bindViews(){
        titleLayout=(RelativeLayout) findViewById(R.id.rl_title);
        backButton=(ImageView) findViewById(R.id.iv_back);
        titleExplain=(TextView) findViewById(R.id.tv_physical_strength_title_explain);
        exchangeText=(TextView) findViewById(R.id.tv_exchange_physical_strength);

        secondTitleLayout=(RelativeLayout) findViewById(R.id.ll_second_title);
        secondTitleExplain=(TextView) findViewById(R.id.tv_physical_strength_second_title_explain);
        secondTitleText=(TextView) findViewById(R.id.tv_physical_strength_second_title);
        secondTitleHelp=(ImageView) findViewById(R.id.iv_physical_strength_second_title_help);
        myProfileText=(TextView) findViewById(R.id.tv_my_physical_strength_profile);

        midBarLayout=(RelativeLayout) findViewById(R.id.rl_physical_strength_mid_bar);
        classmateText=(TextView) findViewById(R.id.tv_class_classmate);
        rankingText=(TextView) findViewById(R.id.tv_current_ranking);

        rankingList=(ListView) findViewById(R.id.lv_all_use_physical_strength_ranking);
        noJoinClassLayout=(LinearLayout) findViewById(R.id.ll_no_join_class);
        noJoinClassExplain=(TextView) findViewById(R.id.tv_no_join_class_explain);
        joinClassButton=(TextView) findViewById(R.id.tv_join_class);
        profileClassText=(TextView) findViewById(R.id.tv_profile_class);



    }

    /**
     * Sets app here as well as loading the list, which is why onCreate and onActivityResult both
     * call this before updateRankingView. A class id of 0 is treated as having no class: students
     * is set to null and no request is made. The server call is made directly on the calling
     * thread.
     */
    private void loadStudentRanking(){
        app=(MyApplication) getApplicationContext();
        if(app.getUserData().getClassandgtadeid()==0){
            students=null;
            return;
        }
        students= ServerApi.getRankingByPhysicalStrength(app.getUserData().getClassandgtadeid());
        // A null or empty reply shows a short network-error toast and leaves students null or
        // empty, which updateRankingView then handles the same way as having no class.
        if(students==null || students.size()<=0){
            Toast.makeText(PhysicalStrengthActivity.this, "网络好像暂时不通呀", Toast.LENGTH_SHORT).show();
        } else{
            // The list is replaced by the ranked copy that generateStudentRanking returns, and the
            // position lookup in updateRankingView searches that ranked list.
            students=StudentRankingBean.generateStudentRanking(students);
        }
    }

    /**
     * The header shows strength as current/total, for example 30/100. With no ranking data the
     * count reads 0, the rank text and list are hidden and the join panel is shown. Otherwise the
     * count is the list size (for example 25), and the user's position is looked up by student
     * name.
     */
    private void updateRankingView(){
        secondTitleText.setText(app.getUserData().getPhysicalStrength()+"/"+app.getUserData().getAllPhysicalStrength());
        if(students==null || students.size()<1){
            classmateText.setText("我的同学（"+0+"）");
            rankingText.setVisibility(View.GONE);
            rankingList.setVisibility(View.GONE);
            noJoinClassLayout.setVisibility(View.VISIBLE);
        } else{

            classmateText.setText("我的同学（"+students.size()+"）");
            int position=StudentRankingBean.getStudentPosition(app.getUserData().getStudentname(),students);
            rankingText.setVisibility(View.VISIBLE);
            rankingList.setVisibility(View.VISIBLE);
            noJoinClassLayout.setVisibility(View.GONE);
            rankingText.setText("当前排名（"+position+"）");


            // The adapter receives the ranked list together with the user's name and the fixed
            // value -2001.
            RankingAdapter adapter=new RankingAdapter(PhysicalStrengthActivity.this,R.layout.item_student_ranking,-2001,students,app.getUserData().getStudentname());
            rankingList.setAdapter(adapter);
        }

        // setOnClickListener replaces any earlier listener, so calling this method again after a
        // join does not stack duplicate handlers.
        myProfileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                howGet();
            }
        });

        secondTitleHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStrengthUsage();
            }
        });


    }

    /**
     * Reuses the dialog_how_get layout and fills in a title and explanation about what strength is
     * spent on. The positive button's listener is attached only after show(), because getButton
     * has no button to return before the dialog is shown. BUTTON1 is the positive-button constant.
     */
    public void showStrengthUsage(){
        AlertDialog.Builder builder=new AlertDialog.Builder(PhysicalStrengthActivity.this);
        LayoutInflater inflater=getLayoutInflater();
        View thisView=inflater.inflate(R.layout.dialog_how_get,null,false);
        TextView titleText=(TextView) thisView.findViewById(R.id.tv_title);
        TextView explainText=(TextView) thisView.findViewById(R.id.tv_explain);
        titleText.setText("体力有什么用");
        explainText.setText("在软件系统中做任何作业都需要体力，所需体力与作业包含的内容多少有关。会员可免体力做班级作业和自定作业。");
        builder.setView(thisView);
        builder.setPositiveButton("确定",null);
        final AlertDialog dialog=builder.create();
        dialog.show();
        (dialog.getButton(AlertDialog.BUTTON1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

    /**
     * The View parameter matches the signature Android expects for handlers wired through the
     * layout's onClick attribute. The method opens ExchangeActivity with goods_id set to 2.
     */
    public void exchangePhysicalStrength(View view){
        Intent intent=new Intent(PhysicalStrengthActivity.this,ExchangeActivity.class);
        intent.putExtra("goods_id",2);
        startActivity(intent);
    }

    /**
     * Uses the same dialog layout and button wiring as showStrengthUsage, but the text lists three
     * ways to restore strength.
     */
    public void howGet(){
        AlertDialog.Builder builder=new AlertDialog.Builder(PhysicalStrengthActivity.this);
        LayoutInflater inflater=getLayoutInflater();
        View thisView=inflater.inflate(R.layout.dialog_how_get,null,false);
        TextView titleText=(TextView) thisView.findViewById(R.id.tv_title);
        TextView explainText=(TextView) thisView.findViewById(R.id.tv_explain);
        titleText.setText("如何恢复体力");
        explainText.setText("目前有3种方法恢复体力：\n1.每日登陆会将体力全部恢复\n2.每日签到会赠送恢复体力值20\n3.使用积分兑换体力恢复卡，可快速恢复体力");
        builder.setView(thisView);
        builder.setPositiveButton("确定",null);
        final AlertDialog dialog=builder.create();
        dialog.show();
        (dialog.getButton(AlertDialog.BUTTON1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }
    /**
     * Opens the join screen with request code 20003. onActivityResult ignores requestCode and
     * switches only on the result.
     */
    public void joinClassByClassCode(View view){
        Intent intent=new Intent();
        intent.setClass(PhysicalStrengthActivity.this,JoinClassActivity.class);
        startActivityForResult(intent,20003);
    }







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; it is then not set up.
        if (isFinishing()) return;
        setContentView(R.layout.activity_physical_strength);
        bindViews();
        loadStudentRanking();
        updateRankingView();

    }

    /**
     * Finishes after starting MainActivity, so pressing back from the main screen does not return
     * here.
     */
    public void jumpMain(View view){
        Intent intent=new Intent();
        intent.setClass(PhysicalStrengthActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * JoinClassActivity answers 20006 with the "result" extra (604 joined). Only 604 reloads the
     * ranking, 601 is deliberately a no-op, and any other code is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 20006 is replaced by the data's "result" extra, which defaults to 605
        // when absent. Any other result code is matched as it is. For example, resultCode 20006
        // with result 604 reloads the ranking, and a bare resultCode of 604 reloads it too.
        switch (resultCode == 20006 ? data.getIntExtra("result", 605) : resultCode) {
            case 601:
                break;
            case 604:
                loadStudentRanking();
                updateRankingView();
                break;
        }
    }
}
