/*
 * Shows the logged-in student's profile (membership, name, WeChat, phone, points and praise) from
 * the user bean that MyApplication holds, and lets the user edit some of it. onCreateView fixes
 * the call order: bindViews, then initData, then refreshUserInfo, then setListeners.
 * refreshUserInfo needs both the bound rows and the user bean. Clicks on any row go to one
 * ProfileClickListener, which either hands off to MainActivity or opens an edit dialog. Each edit
 * dialog checks its input on the UI thread, calls StudentNetApi on a new thread, then updates the
 * bean and the row on the UI thread and posts status codes to mainActivity.taskHandler.
 */
package app.fragment;

import DataStructure.UserDateBean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.library.SuperTextView;
import com.zalrinor.MainActivity;
import com.zalrinor.MyApplication;
import com.zalrinor.R;

import app.network.StudentNetApi;

public class ProfileFragment extends Fragment {
	private Context context = null;
	private MainActivity mainActivity = null;
	private MyApplication app;
	/**
	 * Set in initData. Each edit dialog changes this object only after the server returns success.
	 */
	private UserDateBean user = null;
	private Resources resources = null;
	private ViewGroup container;
	LayoutInflater layoutInflater = null;
	
	private RelativeLayout titleBar;
	private ImageView backButton;
	private View tempView;
	
	private SuperTextView memberItem;
	private SuperTextView studentNameItem;
	private SuperTextView accountSafeItem;
	private SuperTextView weixinItem;
	private SuperTextView telephoneItem;
	private SuperTextView accumulatePointsItem;
	private SuperTextView laudFromTeacherItem;
	private SuperTextView inviteFriendItem;
	private SuperTextView parentSetItem;
	private SuperTextView addDiyTask;
	private Button exitButton;
	
	/**
	 * Each dialog method overwrites this field. The result callbacks dismiss whatever dialog the
	 * field points to at the moment they run.
	 */
	public AlertDialog dialog = null;
	/**
	 * These two fields are shared by the name and WeChat dialogs, and each time one of those
	 * dialogs is built it assigns them again.
	 */
	TextView dialogLabel;
	EditText dialogInput;

	EditText oldPasswordInput;
	EditText newPasswordInput;
	EditText reNewPasswordInput;
	/**
	 * This is kept as a field because the worker thread reads it after the click handler has
	 * returned.
	 */
	String newPassword;
	
	
	/**
	 * Needs bindViews and initData to have run first. For a member, a remaining day count of 30 or
	 * more shows "已开通", and anything lower shows the count, e.g. 12 gives "12天后到期". The else-if
	 * catches every value under 30.
	 */
	private void refreshUserInfo() {
		if (user.isMember()) {
			memberItem.getRightIconIV().setImageResource(R.drawable.anim_vip_image);
			if (user.getMemberRemainderDay() >= 30) {
				memberItem.getRightTextView().setText("已开通");
			} else if (user.getMemberRemainderDay() < 30) {
				memberItem.getRightTextView().setText(user.getMemberRemainderDay() + "天后到期");				
			} 
		} else {
			memberItem.getRightTextView().setText("未开通");
			memberItem.getRightIconIV().setImageResource(R.drawable.anim_not_open_vip_image);
		}
		/*
		* 刷新学生姓名，微信和手机号码
		*/
		studentNameItem.getRightTextView().setText(user.getStudentname());
		// WeChat IDs shorter than 4 characters and phone numbers shorter than 8 show as "未设定". For
		// example, "abc" is shown as unset.
		if (user.getWeixin() != null && user.getWeixin().length() >= 4) {
			weixinItem.getRightTextView().setText(user.getWeixin());			
		} else {
			weixinItem.getRightTextView().setText("未设定");	
		}
		if (user.getTelephone() != null && user.getTelephone().length() >= 8) {
			telephoneItem.getRightTextView().setText(user.getTelephone());
		} else {
			telephoneItem.getRightTextView().setText("未设定");
		}
		
		/*
		* 刷新累计积分和被老师推荐的积分
		*/
		refreshPointsAndPraise();
		
	}
	
	/**
	 * The positive button is built with a null listener and gets its real listener only after
	 * show(). That replaces the default click handling, so if the input fails the checks the
	 * dialog stays open.
	 */
	private void showEditStudentNameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = layoutInflater.inflate(R.layout.dialog_edit_single, null, false);
		dialogLabel = (TextView) view.findViewById(R.id.tv_show);
		dialogInput = (EditText) view.findViewById(R.id.et_input);
		dialogLabel.setText("学生姓名：");
		dialogInput.setText(user.getStudentname());
		builder.setTitle("请修改学生姓名");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setView(view);
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
			}
		});
		this.dialog = builder.create();
		this.dialog.show();
		// getButton returns the button only after show() has created it, so this line has to stay
		// after show().
		this.dialog .getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After trimming, lengths 2 to 20 are accepted. For example, " Li " becomes "Li"
				// (length 2) and passes. A name equal to the current one is rejected.
				String newStudentName = dialogInput.getText().toString().trim();
				if (newStudentName.length() < 2) {
					Toast.makeText(context, "未输入信息或输入的学生姓名过短。", Toast.LENGTH_SHORT).show();
				} else if (newStudentName.length() > 20) {
					Toast.makeText(context, "输入的学生姓名过长，不能超过10个汉字或20个英文字符。", Toast.LENGTH_SHORT).show();
				} else if (newStudentName.equals(user.getStudentname())) {
					Toast.makeText(context, "你未输入新数据。", Toast.LENGTH_SHORT).show();	
				} else {
					// 102 is sent before the server call, which runs on a worker thread; its result
					// is handled back on the UI thread. After success 101 follows; on any other
					// result the result code itself goes to the handler instead.
					mainActivity.taskHandler.sendEmptyMessage(102);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// This runs off the UI thread, so the bean and views are touched only
							// inside the runOnUiThread block.
							final int netResult = StudentNetApi.modifyStudentName(user.getStudentid(), newStudentName);
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (netResult == -10001) { // server reports success
										Toast.makeText(context, "姓名更新成功。", Toast.LENGTH_SHORT).show();
										user.setStudentname(newStudentName);
										studentNameItem.getRightTextView().setText(user.getStudentname());
										mainActivity.taskHandler.sendEmptyMessage(101);
									} else {
										mainActivity.taskHandler.sendEmptyMessage(netResult);
									}

									// Reached on both success and failure, so every server outcome
									// closes the dialog.
									ProfileFragment.this.dialog.dismiss();
								}
							});
						}
					}).start();

				}
			}
		});
	}
	
	
	/**
	 * Follows the same flow as the name dialog, with the WeChat label and a length range of 4 to
	 * 20.
	 */
	private void showEditWeixinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = layoutInflater.inflate(R.layout.dialog_edit_single, null, false);
		dialogLabel = (TextView) view.findViewById(R.id.tv_show);
		dialogInput = (EditText) view.findViewById(R.id.et_input);
		dialogLabel.setText("新微信号：");
		dialogInput.setText(user.getWeixin());
		builder.setTitle("请修改微信号");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setView(view);
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
			}
		});
		this.dialog = builder.create();
		this.dialog.show();
		this.dialog .getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newStudentWeixin = dialogInput.getText().toString().trim();
				// The minimum of 4 matches the length refreshUserInfo needs before it displays a
				// WeChat ID instead of "未设定".
				if (newStudentWeixin.length() < 4) {
					Toast.makeText(context, "未输入信息或输入的微信号过短。", Toast.LENGTH_SHORT).show();
				} else if (newStudentWeixin.length() > 20) {
					Toast.makeText(context, "输入的微信号过长，不能20个英文字符。", Toast.LENGTH_SHORT).show();
				} else if (newStudentWeixin.equals(user.getWeixin())) {
					Toast.makeText(context, "你未输入新数据。", Toast.LENGTH_SHORT).show();	
				} else {
					mainActivity.taskHandler.sendEmptyMessage(102);
					new Thread(new Runnable() {
						@Override
						public void run() {
							final int netResult = StudentNetApi.modifyStudentWenxin(user.getStudentid(), newStudentWeixin);
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (netResult == -10001) { // server reports success
										Toast.makeText(context, "微信更新成功。", Toast.LENGTH_SHORT).show();
										user.setWeixin(newStudentWeixin);
										weixinItem.getRightTextView().setText(user.getWeixin());
										mainActivity.taskHandler.sendEmptyMessage(101);
									} else {
										mainActivity.taskHandler.sendEmptyMessage(netResult);
									}

									ProfileFragment.this.dialog.dismiss();
								}
							});
						}
					}).start();
				}
			}
		});
	}
	
	
	/**
	 * Three untrimmed fields. The only local check is that the new password and the repeat match;
	 * their length and content are left to the server.
	 */
	private void showModifyPasswordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = layoutInflater.inflate(R.layout.dialog_modify_password, null, false);
		oldPasswordInput = (EditText) view.findViewById(R.id.et_old_password);
		newPasswordInput = (EditText) view.findViewById(R.id.et_new_password);
		reNewPasswordInput = (EditText) view.findViewById(R.id.et_renew_password);
		builder.setTitle("修改密码");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setView(view);
		builder.setPositiveButton("确定", null);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
			}
		});
		this.dialog = builder.create();
		this.dialog.show();
		this.dialog .getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String renewPasswordString = reNewPasswordInput.getText().toString();
				String oldPasswordString = oldPasswordInput.getText().toString();
				newPassword = newPasswordInput.getText().toString();
				
				// On a mismatch only the two new-password fields are cleared, so the old password
				// stays filled in.
				if (!renewPasswordString.equals(newPassword)) {
					//两次输入的密码不一致
					Toast.makeText(context, "两次输入的密码不一致，请重新输入。", Toast.LENGTH_SHORT).show();
					newPasswordInput.setText("");
					reNewPasswordInput.setText("");
				} else {
					mainActivity.taskHandler.sendEmptyMessage(102);

					new Thread(new Runnable() {
						@Override
						public void run() {
							// Reads the newPassword field at the moment the thread runs, not a
							// copy taken in the click handler.
							final int netResult = StudentNetApi.modifyStudentPassword(user.getStudentid(), oldPasswordString, newPassword);
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// This branch sends 101 itself because the handler does not receive
									// the result code here. The dialog stays open for another try.
									if (netResult == -10007) { // old password rejected
										Toast.makeText(context, "原密码输入错误，请重新输入。", Toast.LENGTH_SHORT).show();
										oldPasswordInput.setText("");
										oldPasswordInput.requestFocus();
										mainActivity.taskHandler.sendEmptyMessage(101);
										return;
									} else if (netResult == -10001) {
										Toast.makeText(context, "密码更新成功，请使用新密码登录。", Toast.LENGTH_SHORT).show();
										mainActivity.taskHandler.sendEmptyMessage(101);
										// After a successful change the session ends, so the user
										// has to log in again with the new password.
										mainActivity.logout();
									} else {
										mainActivity.taskHandler.sendEmptyMessage(netResult);
									}

									// The -10007 branch returns early and never reaches this line.
									// Success and all other codes end here.
									ProfileFragment.this.dialog.dismiss();
								}
							});
						}
					}).start();
				}
			}
		});
	}
	
	
	private void goBack() {
		mainActivity.showHomeTab();
	}
	
	
	/**
	 * Must run before refreshUserInfo and setListeners, because both use these row fields without
	 * null checks.
	 */
	private void bindViews(View view) {
		titleBar = (RelativeLayout) view.findViewById(R.id.title);
		backButton = (ImageView) view.findViewById(R.id.iv_back);
		tempView = view.findViewById(R.id.view_temp);
		
		memberItem = (SuperTextView) view.findViewById(R.id.stv_member);
		studentNameItem = (SuperTextView) view.findViewById(R.id.stv_student_name);
		accountSafeItem = (SuperTextView) view.findViewById(R.id.stv_account_safe);
		weixinItem = (SuperTextView) view.findViewById(R.id.stv_weixin);
		telephoneItem = (SuperTextView) view.findViewById(R.id.stv_telephone);
		accumulatePointsItem = (SuperTextView) view.findViewById(R.id.stv_accumulate_points_pay);
		laudFromTeacherItem = (SuperTextView) view.findViewById(R.id.stv_laud_form_teacher);
		inviteFriendItem = (SuperTextView) view.findViewById(R.id.stv_invite_friend);
		parentSetItem = (SuperTextView) view.findViewById(R.id.stv_parent_set);
		addDiyTask = (SuperTextView) view.findViewById(R.id.stv_add_diy_task);
		exitButton = (Button) view.findViewById(R.id.btn_exit);
	}
	
	

	/*
	 * 配置数据
	 */
	public void initData() {
		// The same activity is stored twice: once as a plain Context for dialogs and toasts, and
		// once cast to MainActivity for navigation and taskHandler. The cast assumes MainActivity
		// is the host.
		context = getActivity();
		mainActivity = (MainActivity) getActivity();
		resources = mainActivity.getResources();
		
		app = (MyApplication) mainActivity.getApplication();
		user = app.getUserData();
		layoutInflater = LayoutInflater.from(context);
	}
	
	
	/**
	 * Public so the host can refresh just these two rows. Adding "" turns the numbers into text.
	 */
	public void refreshPointsAndPraise() {
		accumulatePointsItem.getRightTextView().setText(user.getCurrentAccumulatePoints() + "");
		laudFromTeacherItem.getRightTextView().setText(user.getCurrentPraise() + "");
	}
	
	
	/**
	 * One listener instance serves every row and tells them apart by view id. titleBar and
	 * tempView get no listener.
	 */
	public void setListeners() {
		ProfileClickListener clickListener = new ProfileClickListener();
		backButton.setOnClickListener(clickListener);
		memberItem.setOnClickListener(clickListener);
		studentNameItem.setOnClickListener(clickListener);
		accountSafeItem.setOnClickListener(clickListener);
		weixinItem.setOnClickListener(clickListener);
		telephoneItem.setOnClickListener(clickListener);
		accumulatePointsItem.setOnClickListener(clickListener);
		laudFromTeacherItem.setOnClickListener(clickListener);
		inviteFriendItem.setOnClickListener(clickListener);
		parentSetItem.setOnClickListener(clickListener);
		exitButton.setOnClickListener(clickListener);
		addDiyTask.setOnClickListener(clickListener);
	}
	
	
	class ProfileClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				goBack();
				break;
			case R.id.stv_member:
				mainActivity.openMembership();
				break;
			case R.id.stv_student_name:
				// A class-and-grade id above 0 means the student is in a class, so the edit is
				// refused. Zero or below opens the dialog.
				if (user.getClassandgtadeid() > 0) {
					Toast.makeText(context, "加入班级的学生不能修改姓名，请联系教师修改。", Toast.LENGTH_SHORT).show();					
				} else {
					showEditStudentNameDialog();
				}
				break;
			case R.id.stv_account_safe:
				showModifyPasswordDialog();
				break;
			case R.id.stv_weixin:
				showEditWeixinDialog();
				break;
			case R.id.stv_telephone:
				mainActivity.openPhoneChange();
				break;
			case R.id.stv_accumulate_points_pay:
				mainActivity.openAccumulatePoints();
				break;
			case R.id.stv_laud_form_teacher:
				mainActivity.openPraise();
				break;
			case R.id.stv_invite_friend:
				mainActivity.showNotOpenToast();
				break;
			case R.id.stv_parent_set:
				mainActivity.openParentSettings();
				break;
			case R.id.btn_exit:
				mainActivity.logout();
				break;
			case R.id.stv_add_diy_task:
				mainActivity.openAddTask();
				break;
			default:
				break;
			}
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_me, container, false);
		this.container = container;
		bindViews(rootView);
		initData();
		refreshUserInfo();
		setListeners();
		return rootView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Shows a phone number changed on the validation screen.
		refreshUserInfo();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
