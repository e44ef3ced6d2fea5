/*
 * Shows one exchangeable goods item and submits its exchange to the server. onCreate creates the
 * loading dialog and binds the views. It then calls loadGoods, which reads goods_id from the
 * Intent and fetches the GoodsBean through ServerApi; showGoodsDetails fills the page only when
 * that load succeeds. The exchange button is enabled only when the day's remaining count and the
 * user's balance allow it. A tap sends the request from a worker thread and handles the JSON reply
 * on the main thread, updating local user data and opening MainActivity on success.
 */
package com.zalrinor;

import DataStructure.GoodsBean;

import app.network.ServerApi;
import app.network.StudentNetApi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import tool.LoadingDialog;
import tool.ViewUtils;

/**
 * 单个商品兑换的主界面
 */
public class ExchangeActivity extends Activity{

	private MyApplication				app;
	private int						goodsId;					//当前显示商品ID
	private GoodsBean					goods;					//当前显示的商品
	
	private RelativeLayout 				titleBar;				//标题栏
	private ImageView					backButton;
	private TextView					titleText;;				//标题文字
	private ImageView					goodsImage;				//商品图片
	
	private TextView					priceText;				//商品价格数字
	private TextView					priceUnitText;			//价格单位 
	private TextView					priceExplainText;		//价格说明文本，显示今日剩余兑换次数
	
	private Button						exchangeButton;			//兑换按钮，同时显示能否兑换
	
	private TextView					introExplainText;		//商品介绍的标题
	private TextView					introText;				//商品介绍文本
	private TextView					flowExplainText;		//兑换流程的标题
	private TextView					flowText;				//兑换流程文本
	private TextView					activityExplainText;	//商品活动的标题
	private TextView					activityText;			//商品活动文本
	private TextView					careExplainText;		//注意事项的标题
	private TextView					careText;				//注意事项文本
	private TextView					remarksExplainText;		//备注的标题
	private TextView					remarksText;			//备注文本
	
	private LoadingDialog				exchangeHelper;
	
	
	/**
	 * 基于当前用户返回当前余额是否足够支付
	 * @return 余额足够时返回true
	 */
	private boolean canAfford() {
		// The price unit flag picks the balance to compare: 8103 uses current praise, 8104
		// accumulated points, 8107 physical strength, and any other flag counts as affordable. A
		// price of 50 against a balance of 49 returns false.
		switch (goods.getPriceUnitFlag()) {
		case 8103: {
			int have = app.getUserData().getCurrentPraise();
			return have >= goods.getPrice();
		}
		
		case 8104: {
			int have = app.getUserData().getCurrentAccumulatePoints();
			return have >= goods.getPrice();
		}
		
		case 8107: {
			int have = app.getUserData().getPhysicalStrength();
			return have >= goods.getPrice();
		}
		}
		return true;
	}
	
	/**
	 * 在页面中显示商品详情
	 */
	private void showGoodsDetails() {
			//显示商品图片
		if (goods.getImageFileName() == null || goods.getImageFileName().trim().length() < 3) {
			// Null names, or names shorter than three characters after trimming, get a toast and
			// are replaced with "noImage.png", which is then loaded like any other name.
			Toast.makeText(this, 
						"未获取商品图片信息，请与软件管理员联系", Toast.LENGTH_SHORT).show();
			goods.setImageFileName("noImage.png");
		}
		try {
			ViewUtils.loadImageIfValid(this, this.goodsImage, goods.getImageFileName());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "未获取商品图片错误.", Toast.LENGTH_SHORT).show();
			this.goodsImage.setImageDrawable(getResources().getDrawable(R.drawable.image_no_image));
		}
		
		//显示商品基本数据，包括标题、价格和文本描述
		this.titleText		.setText("兑换详情");
		this.priceText		.setText("" + goods.getPrice());
		this.priceUnitText.setText(goods.getPriceUnit());
		this.priceExplainText.setText("今日还可兑换" + goods.subExchangeTime() + "次");
		
		this.introText		 .setText(goods.getGoodsIntroduction());
		this.flowText		 .setText(goods.getGoodsFlow());
		
		// Each optional section hides its title together with its text when the value is null or
		// blank, so no empty heading is left.
		if (goods.getGoodsActivity() == null || goods.getGoodsActivity().trim().length() < 1) {
			this.activityExplainText.setVisibility(View.GONE);
			this.activityText	   .setVisibility(View.GONE);
		} else {
			this.activityExplainText.setVisibility(View.VISIBLE);
			this.activityText	   .setVisibility(View.VISIBLE);
			this.activityText	   .setText(goods.getGoodsActivity());
		}
		
		if (goods.getGoodsBeCare() == null || goods.getGoodsBeCare().trim().length() < 1) {
			this.careExplainText.setVisibility(View.GONE);
			this.careText	   .setVisibility(View.GONE);
		} else {
			this.careExplainText.setVisibility(View.VISIBLE);
			this.careText	   .setVisibility(View.VISIBLE);
			this.careText	   .setText(goods.getGoodsBeCare());
		}
		
		if (goods.getGoodsRemarks() == null || goods.getGoodsRemarks().trim().length() < 1) {
			this.remarksExplainText.setVisibility(View.GONE);
			this.remarksText	   .setVisibility(View.GONE);
		} else {
			this.remarksExplainText.setVisibility(View.VISIBLE);
			this.remarksText	   .setVisibility(View.VISIBLE);
			this.remarksText	   .setText(goods.getGoodsRemarks());
		}
		
		//显示商品兑换的按钮样式
		this.updateExchangeButton();
	}
	
	private void updateExchangeButton() {
		// The daily limit is checked before the balance. No exchange left today disables the button.
		if (goods.subExchangeTime() < 1) {
			this.exchangeButton.setBackgroundColor(getResources().getColor(R.color.btn_no_use_gray_bg));
			this.exchangeButton.setText("今日不可兑换");
			this.exchangeButton.setEnabled(false);
		} else if (this.canAfford()) {
			// Only this branch attaches a click listener; the two disabled branches also change
			// the button text, while this one keeps the layout's text.
			this.exchangeButton.setBackgroundResource(R.drawable.btn_check_change_green_bg);
			this.exchangeButton.setEnabled(true);
			this.exchangeButton.setOnClickListener(new View.OnClickListener() {
				/**
				 * 和服务器交互完成商品兑换，成功后返回主界面
				 */
				@Override
				public void onClick(View v) {
					// The request runs on a worker thread; the loading dialog blocks further taps until
					// its reply is handled back on the main thread.
					exchangeHelper.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							//向服务器提交兑换请求
							final JSONObject json = StudentNetApi.exchangeGoods(
									goods.getTargetNum(), goods.getPrice(), app.getUserData().getStudentid(), goodsId);
							// The reply is handled on the main looper because it shows toasts,
							// updates user data and starts an activity.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									exchangeHelper.dismiss();
									try {
										// Success requires SResultPara equal to 1. A null reply
										// means the request failed, and any other reply shows its
										// SResult text; a missing key throws JSONException and
										// reaches the catch below.
										if (json == null || json.getInt("SResultPara") != 1) {
											Toast.makeText(ExchangeActivity.this,
													json == null ? "交易错误，请在网络连通下重试" :
															json.getString("SResult"), Toast.LENGTH_SHORT).show();
										} else {
											// Local balances are updated before MainActivity is
											// opened, so the next screen reads the new values.
											ExchangeActivity.this.applyExchangeResult(json);
											ExchangeActivity.this.openMainWithResult();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(ExchangeActivity.this, "Json解析错误，请在网络连通下重试", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}).start();
				}
			});
			
		} else {
			this.exchangeButton.setBackgroundColor(getResources().getColor(R.color.btn_no_use_gray_bg));
			this.exchangeButton.setText("余额不足");
			this.exchangeButton.setEnabled(false);
		}
	}
	
	/**
	 * 把兑换结果更新到本地用户数据
	 * @param exchangeResult
	 * @throws JSONException 
	 */
	private void applyExchangeResult(JSONObject exchangeResult) throws JSONException {
		// The first switch follows the price unit flag and the second the target unit flag. Each
		// passes the whole reply to the update method for that flag, unknown flags skip their
		// switch, and equal flags run the same update twice.
		switch (goods.getPriceUnitFlag()) {
		case 8107: {
			app.getUserData().updatePhysicalDate(exchangeResult);
			break;
		}
		
		case 8103: {
			app.getUserData().updatePraise(exchangeResult);
			break;
		}
		
		case 8104: {
			app.getUserData().updateAccumulatePointsDate(exchangeResult);
			break;
		}
		}
		
		//添加目标物品
		switch (goods.getTargetUnitFlag()) {
		case 8107: {
			app.getUserData().updatePhysicalDate(exchangeResult);
			break;
		}
		
		case 8103: {
			app.getUserData().updatePraise(exchangeResult);
			break;
		}
		
		case 8104: {
			app.getUserData().updateAccumulatePointsDate(exchangeResult);
			break;
		}
		}
	}
	
	/**
	 * 跳转到主页面，并带上兑换结果标记
	 */
	private void openMainWithResult() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// The extras are fixed values, and finish removes this page so the back key does not
		// return to it.
		intent.putExtra("Handler Activity", 20012);
		intent.putExtra("Target_Result", -11001);
		startActivity(intent);
		
		this.finish();
	}
	
	/**
	 * 初始化各项视图属性
	 */
	private void initViews() {
		titleBar			 = (RelativeLayout)findViewById(R.id.rl_accumulate_points_title);
		backButton		 = (ImageView)findViewById(R.id.iv_back);
		titleText		 = (TextView)findViewById(R.id.tv_accumulate_points_title);
		goodsImage		 = (ImageView)findViewById(R.id.iv_goods_main_image);
		priceText		 = (TextView)findViewById(R.id.tv_price);
		priceUnitText  = (TextView)findViewById(R.id.tv_price_unit);
		priceExplainText=(TextView)findViewById(R.id.tv_price_explain);
		exchangeButton	 = (Button)findViewById(R.id.btn_new_exchange);
		
		introExplainText= (TextView)findViewById(R.id.tv_goods_introduction_explain);
		introText		  = (TextView)findViewById(R.id.tv_goods_introduction);
		flowExplainText= (TextView)findViewById(R.id.tv_goods_flow_explain);
		flowText		  = (TextView)findViewById(R.id.tv_goods_flow);
		
		activityExplainText= (TextView)findViewById(R.id.tv_goods_activity_explain);
		activityText	   = (TextView)findViewById(R.id.tv_goods_activity);
		
		careExplainText= (TextView)findViewById(R.id.tv_goods_be_care_explain);
		careText	   = (TextView)findViewById(R.id.tv_goods_be_care);
		
		remarksExplainText= (TextView)findViewById(R.id.tv_goods_remarks_explain);
		remarksText		= (TextView)findViewById(R.id.tv_goods_remarks);
	}
	
	/**
	 * 按上一个Activity传入的商品id加载商品数据
	 * @return true 加载成功，false加载失败
	 */
	public boolean loadGoods() {
		Intent intent = this.getIntent();
		// A missing extra defaults to 0, which the check below rejects like any id under 1.
		this.goodsId = intent.getIntExtra("goods_id", 0);
		
		if (this.goodsId < 1) {
			Toast.makeText(this, 
					"非法商品id参数", Toast.LENGTH_SHORT).show();
		} else {
			// app is set only on this path; the failure paths return false, so showGoodsDetails
			// never runs with app or goods unset.
			this.app	 = (MyApplication)this.getApplicationContext();
			this.goods = ServerApi.getGoodsById(this.goodsId, app.getUserData().getStudentid());
			
			if (this.goods == null) {
				Toast.makeText(this, 
						"未获取商品信息，请确认网络连通后重试", Toast.LENGTH_SHORT).show();
			} else {
				return true;
			}
		}
		
		// Both failure paths end here, after their toast, and close the page.
		this.finish();
		return false;
	}
	
	/**
	 * 返回主界面
	 * @param view
	 */
	public void gotoMain(View view) {
		// Opens MainActivity without extras, unlike openMainWithResult, and closes this page.
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		// Created before the goods load because the exchange button's listener shows it.
		this.exchangeHelper	= new LoadingDialog(ExchangeActivity.this);
		this.initViews();
		if (this.loadGoods()) {
			this.showGoodsDetails();
		}
	}
	
	
}
