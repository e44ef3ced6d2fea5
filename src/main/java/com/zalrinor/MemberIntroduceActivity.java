/*
 * Shows the user's membership status and up to four membership plans that it fetches from the
 * server, and works out the price to pay for the selected plan. onCreate binds the views and calls
 * loadMemberGoods, which fetches the plan list on a worker thread and posts it with a result code
 * to the static MemberHandler. On the main thread the handler stores the list in goodsList and
 * calls refreshMemberInfo. refreshMemberInfo lays out the plans through setupGoodsOptions,
 * preselects the first plan and prices it. After that, each plan click sets selectedIndex and
 * recomputes payAmount through updatePriceInfo, and the pay text shows that amount.
 */
package com.zalrinor;

import DataStructure.MemberCouponBean;
import DataStructure.MemberGoodsBean;

import app.network.ServerApi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import tool.AppUtils;
import tool.LoadingDialog;

public class MemberIntroduceActivity extends Activity {

    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView titleText;
    private MyApplication app;
    /**
     * Static, so every instance shares one handler; each onCreate replaces it with one bound to
     * the newest activity.
     */
    private static  MemberHandler handler;
    private LoadingDialog messageDialog;
    private LoadingDialog waitDialog;
    private List<MemberGoodsBean> goodsList;
    /**
     * Stays -1 until a plan list arrives. After that it is 0 to 3, an index into goodsList in the
     * order week, month, half year, year.
     */
    private int selectedIndex = -1;
    private ImageView avatar;
    private TextView studentName;
    private ImageView memberOpenIcon;
    private TextView memberStopDate;
    private RelativeLayout memberInfoLayout;
    private TextView memberInfoTitle;
    private ImageView physicalStrengthLimitIcon;
    private TextView physicalStrengthLimitText;
    private ImageView physicalStrengthRecoverIcon;
    private TextView physicalStrengthRecoverText;
    private ImageView accumulatePointsIcon;
    private TextView accumulatePointsText;
    private ImageView diyTaskIcon;
    private TextView diyTaskText;
    private TextView diyTaskInfo;
    private ImageView clearWrongIcon;
    private TextView clearWrongText;
    private TextView clearWrongInfo;
    private ImageView warhOffIcon;
    private TextView warhOffText;
    private TextView warhOffInfo;
    private TextView chooseMemberExplain;
    private TextView addCouponText;
    private LinearLayout weekLayout;
    private TextView weekExplain;
    private TextView weekPrice;
    private TextView weekAd;
    private LinearLayout monthLayout;
    private TextView monthExplain;
    private TextView monthPrice;
    private TextView monthAd;
    private LinearLayout halfYearLayout;
    private TextView halfYearExplain;
    private TextView halfYearPrice;
    private TextView halfYearAd;
    private LinearLayout yearLayout;
    private TextView yearExplain;
    private TextView yearPrice;
    private TextView yearAd;
    private TextView limitPreferential;
    private TextView couponMessage;
    private RelativeLayout payLayout;
    private LinearLayout alipayPayLayout;
    private ImageView alipayIcon;
    private TextView alipayText;
    /**
     * Optional coupon; updatePriceInfo applies it only when AppUtils.isCouponValid accepts it for
     * the current user.
     */
    private MemberCouponBean coupon;
    private TextView goodsCouponMessage;
    /**
     * Final price after the plan's own sub-price and then any coupon; launchAlipayPay reads it.
     */
    private float payAmount;
    /**
     * One listener instance serves the pay text and all four plan layouts and dispatches on view
     * id. A plan click paints the chosen layout with the lightsalmon background and the other
     * three with blanchedalmond, stores its index, then reprices.
     */
    private class MemberOptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The pay click returns early, so it neither changes the selection nor recomputes the
            // price.
            if (id == R.id.tv_alipay) {
               launchAlipayPay();
                return;
            } else if (id == R.id.ll_buy_member_week) {
                yearLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                halfYearLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                monthLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                weekLayout.setBackgroundResource(R.drawable.btn_square_lightsalmon_bg);
                selectedIndex = 0;
            } else if (id == R.id.ll_buy_member_month) {
                yearLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                halfYearLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                monthLayout.setBackgroundResource(R.drawable.btn_square_lightsalmon_bg);
                weekLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                selectedIndex = 1;
            } else if (id == R.id.ll_buy_member_half_year) {
                yearLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                halfYearLayout.setBackgroundResource(R.drawable.btn_square_lightsalmon_bg);
                monthLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                weekLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                selectedIndex = 2;
            } else if (id == R.id.ll_buy_member_year) {
                yearLayout.setBackgroundResource(R.drawable.btn_square_lightsalmon_bg);
                halfYearLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                monthLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                weekLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
                selectedIndex = 3;
            } else {
                // Unknown ids are ignored and skip the repricing below.
                return;
            }
            updatePriceInfo();
        }
    }


    /**
     * Must run after setContentView, because every view field stays null until it is looked up
     * here.
     */
    private void bindViews() {
        titleLayout = findViewById(R.id.rl_my_member_title);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_my_member_title);
        avatar = findViewById(R.id.iv_me_image);
        studentName = findViewById(R.id.tv_student_name);
        memberOpenIcon = findViewById(R.id.iv_member_open);
        memberStopDate = findViewById(R.id.tv_member_stop_date);
        memberInfoLayout = findViewById(R.id.rl_member_info);
        memberInfoTitle = findViewById(R.id.tv_member_info_title);
        physicalStrengthLimitIcon = findViewById(R.id.iv_physical_strength_limit_add);
        physicalStrengthLimitText = findViewById(R.id.tv_physical_strength_limit_add);
        physicalStrengthRecoverIcon = findViewById(R.id.iv_physical_strength_recover_add);
        physicalStrengthRecoverText = findViewById(R.id.tv_physical_strength_recover_add);
        accumulatePointsIcon = findViewById(R.id.iv_accumulate_points_double);
        accumulatePointsText = findViewById(R.id.tv_accumulate_points_double);
        diyTaskIcon = findViewById(R.id.iv_diy_task);
        diyTaskText = findViewById(R.id.tv_diy_task);
        diyTaskInfo = findViewById(R.id.tv_diy_task_info);
        clearWrongIcon = findViewById(R.id.iv_clear_wrong);
        clearWrongText = findViewById(R.id.tv_clear_wrong);
        clearWrongInfo = findViewById(R.id.tv_clear_wrong_info);
        warhOffIcon = findViewById(R.id.iv_warh_off);
        warhOffText = findViewById(R.id.tv_warh_off);
        warhOffInfo = findViewById(R.id.tv_warh_off_info);
        chooseMemberExplain = findViewById(R.id.tv_choose_member_explain);
        addCouponText = findViewById(R.id.tv_add_coupon);
        weekLayout = findViewById(R.id.ll_buy_member_week);
        weekExplain = findViewById(R.id.tv_buy_member_week_explain);
        weekPrice = findViewById(R.id.tv_buy_member_week_price);
        weekAd = findViewById(R.id.tv_buy_member_week_AD);
        monthLayout = findViewById(R.id.ll_buy_member_month);
        monthExplain = findViewById(R.id.tv_buy_member_month_explain);
        monthPrice = findViewById(R.id.tv_buy_member_month_price);
        monthAd = findViewById(R.id.tv_buy_member_month_AD);
        halfYearLayout = findViewById(R.id.ll_buy_member_half_year);
        halfYearExplain = findViewById(R.id.tv_buy_member_half_year_explain);
        halfYearPrice = findViewById(R.id.tv_buy_member_half_year_price);
        halfYearAd = findViewById(R.id.tv_buy_member_half_year_AD);
        yearLayout = findViewById(R.id.ll_buy_member_year);
        yearExplain = findViewById(R.id.tv_buy_member_year_explain);
        yearPrice = findViewById(R.id.tv_buy_member_year_price);
        yearAd = findViewById(R.id.tv_buy_member_year_AD);
        limitPreferential = findViewById(R.id.tv_member_limit_preferential);
        couponMessage = findViewById(R.id.tv_coupon_message);
        payLayout = findViewById(R.id.rl_pay);
        alipayPayLayout = findViewById(R.id.rl_alipay_pay);
        alipayIcon = findViewById(R.id.iv_alipay);
        alipayText = findViewById(R.id.tv_alipay);
        goodsCouponMessage = findViewById(R.id.tv_goods_coupon_message);
    }


    /**
     * Needs a non-null goodsList and a valid selectedIndex. The plan's discount is applied first,
     * then the coupon. For example, price 30 with subPrice 5 gives payAmount 25 and a note naming
     * a 5 yuan discount; a valid coupon then works on 25, not on 30.
     */
    private void updatePriceInfo() {
        limitPreferential.setText(goodsList.get(selectedIndex).getPreferentialMessage());
        // Only a positive subPrice shows the limited-time note; zero or a negative value charges
        // the full price and hides the note.
        if (goodsList.get(selectedIndex).getSubPrice() > 0){
            float price = (goodsList.get(selectedIndex).getPrice() - goodsList.get(selectedIndex).getSubPrice());
            goodsCouponMessage.setVisibility(View.VISIBLE);
            goodsCouponMessage.setText("限时特惠：现在购买优惠" + goodsList.get(selectedIndex).getSubPrice() + "元");
            payAmount=price;
        } else {
            goodsCouponMessage.setVisibility(View.GONE);
            payAmount = goodsList.get(selectedIndex).getPrice();
        }


        // The coupon discount stacks on the already reduced payAmount and is keyed to the selected
        // plan's goods id.
        if (coupon != null && AppUtils.isCouponValid(coupon, app.getUserData()) ){
           float price = AppUtils.applyCoupon(
                    coupon, payAmount, goodsList.get(selectedIndex).getMemberGoodsId());
           couponMessage.setVisibility(View.VISIBLE);
           couponMessage.setText(coupon.getCouponMessage() + "(" +coupon.getCouponCode()
           + ")," + "有效期至" + coupon.getValidityDate());
           payAmount =price;
        }else {
            couponMessage.setVisibility(View.GONE);
        }

        // The label is built from the float, so a whole amount such as 25 is shown as "25.0".
        alipayText.setText("支付宝支付" + payAmount + "元");
    }

    /**
     * Trims goodsList in place to at most four entries, then shows one layout per remaining plan
     * and attaches the shared listener.
     */
    private void setupGoodsOptions() {
        int size= goodsList.size();
         int index= 4;
        // Removes from the tail, so the first four plans are the ones kept; for example, 6 entries
        // lose indices 5 and then 4.
        while(size > index){
            goodsList.remove(goodsList.size()-1);
            size=goodsList.size();
        }


        MemberOptionClickListener listener = new MemberOptionClickListener();
        // The pay text gets its listener before the size check, so it is wired even when the
        // switch returns.
        alipayText.setOnClickListener(listener);

        // Cases fall through so that every smaller plan is shown as well; the week plan is always shown.
        switch (goodsList.size()) {
            // A single plan skips the larger layouts and goes straight to the week layout below.
            case 1:
                break;
            case 4:
                yearLayout.setVisibility(View.VISIBLE);
                bindGoodsItem(goodsList.get(3), yearExplain, yearPrice, yearAd);
                yearLayout.setOnClickListener(listener);
            case 3:
                halfYearLayout.setVisibility(View.VISIBLE);
                bindGoodsItem(goodsList.get(2), halfYearExplain, halfYearPrice, halfYearAd);
                halfYearLayout.setOnClickListener(listener);
            case 2:
                monthLayout.setVisibility(View.VISIBLE);
                bindGoodsItem(goodsList.get(1), monthExplain, monthPrice, monthAd);
                monthLayout.setOnClickListener(listener);
                break;
            default:
                // Reached only with an empty list, because the trim leaves at most four; it
                // returns before the week layout is bound.
                return;
        }
        weekLayout.setVisibility(View.VISIBLE);
        bindGoodsItem(goodsList.get(0), weekExplain, weekPrice, weekAd);
        weekLayout.setOnClickListener(listener);
    }


    /**
     * The first view gets the plan name and the third its ad text. Callers pass the *Explain view
     * first and the *Ad view third, so those views receive the name and the ad text respectively.
     */
    private void bindGoodsItem(MemberGoodsBean plan, TextView nameView, TextView priceView, TextView explainView) {
        explainView.setText(plan.getMemberGoodsAD());
        priceView.setText(plan.getPrice() + "元");
        nameView.setText(plan.getMemberGoodsName());
    }

    /**
     * Order matters here. setupGoodsOptions trims the list before anything indexes it, and the
     * selection is reset to index 0 (week, highlighted) so that updatePriceInfo has a valid index.
     */
    private void refreshMemberInfo() {
        studentName.setText(app.getUserData().getStudentname());
        // Shows the member end date followed by an expiry word, or a "not opened" text for
        // non-members.
        memberStopDate.setText(app.getUserData().isMember() ? app.getUserData().getMemberEndDate() + "到期" : "未开通");
        setupGoodsOptions();
        yearLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
        halfYearLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
        monthLayout.setBackgroundResource(R.drawable.btn_square_blanchedalmond_bg);
        weekLayout.setBackgroundResource(R.drawable.btn_square_lightsalmon_bg);
        selectedIndex = 0;
        updatePriceInfo();
    }

    /**
     * Here only a short toast with the current payAmount is shown.
     */
    private void launchAlipayPay() {
        Toast.makeText(this,"打开支付界面支付" + payAmount + "元", Toast.LENGTH_SHORT).show();
    }


    /**
     * Creates a new dialog on each call and overwrites waitDialog, so hideLoading dismisses only
     * the most recent one.
     */
    public void showLoading()
    {
        waitDialog = new LoadingDialog(this);
        waitDialog.show();
    }


    public void hideLoading()
    {
        waitDialog.dismiss();
    }
    /**
     * The View parameter lets a layout's onClick attribute call this. finish removes this screen
     * from the back stack after MainActivity starts.
     */
    public void gotoMain(View view) {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }




    /**
     * Shows the wait dialog, then fetches on a worker thread so the network call stays off the
     * main thread.
     */
    public void loadMemberGoods() {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list travels with the handler message, which may reach a newer instance
                // (e.g. after rotation); the main thread stores it there before showing it.
                List<MemberGoodsBean> list = ServerApi.getMemberGoods(app.getUserData().getStudentid(),app.getUserData().getClassandgtadeid());
                // -10001 goes only with a list of at least one plan. A null or empty list sends
                // -10006 instead, so refreshMemberInfo never receives an empty list from this
                // path.
                handler.obtainMessage(
                        (list != null && list.size() >= 1)?-10001:-10006, list).sendToTarget();
            }
        }).start();
    }

    /**
     * app must be set before loadMemberGoods because the worker thread reads the user data through
     * it. The handler and the views must also be ready before any result message can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_introduce);
        messageDialog = new LoadingDialog(this);
        app = ((MyApplication) getApplicationContext());
        handler = new MemberHandler(this);
        bindViews();
        loadMemberGoods();
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity alive.
     * It is created in onCreate with the no-argument Handler constructor, so it handles messages
     * on the main thread's looper.
     */
    public static  class MemberHandler extends Handler {
        WeakReference<MemberIntroduceActivity> activityRef;

        public MemberHandler(MemberIntroduceActivity activity) {
            activityRef = new WeakReference<MemberIntroduceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MemberIntroduceActivity activity = activityRef.get();
            String responseTxt = "";
            super.handleMessage(msg);
            // If the activity has been collected, the message is dropped without touching any UI.
            if (activity == null) {
                return;
            }
            // Runs for every code, including unknown ones, so the wait dialog closes whatever the
            // result.
            activity.hideLoading();
            switch (msg.what)
            {
                case 101:
                    break;
                case 102:
                    // Code 102 shows messageDialog and returns early, skipping the dismiss at the
                    // end.
                    activity.messageDialog.show();
                    return;

                case  -10001:
                    // Unchecked cast; the list arrives as msg.obj from loadMemberGoods.
                    activity.goodsList = (List<MemberGoodsBean>) msg.obj;
                    activity.refreshMemberInfo();
                    break;

                case -10002:
                    responseTxt = "网路错误，请确认网络连通后再试";
                    Toast.makeText(activity, responseTxt, Toast.LENGTH_SHORT).show();
                    break;

                case -10004:
                    responseTxt = "和原数据相同，无需更新";

                    Toast.makeText(activity, responseTxt, Toast.LENGTH_SHORT).show();
                    break;

                case -10005:
                    responseTxt = "网路连接超时，请稍后再试";
                    Toast.makeText(activity, responseTxt, Toast.LENGTH_SHORT).show();
                    break;

                case -10006:
                    responseTxt = "暂无可购买会员数据";
                    Toast.makeText(activity, responseTxt, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    // Unknown codes return without dismissing messageDialog.
                    return;
            }

            // Reached by each case that breaks: 101, the loaded list and the error toasts.
            activity.messageDialog.dismiss();
        }
    }




}
