/*
 * Lets a student set up a self-made task: choose a type (word pack or question book), pick content
 * from a list fetched on a worker thread, set a date range and an optional time limit, then send
 * it to the server and hand a result back to the calling activity. Choosing a type in
 * selectTaskType clears the content choice and calls loadContents, which fills includeWords or
 * questionBooks and rebuilds contentNames. The content dialog pairs contentNames with
 * buildSelectionFlags, so both arrays share one layout: slot 0 is the "create new" entry and slot
 * i+1 is list item i. Slot 0 opens EditIncludeWordActivity through onItemAction, and its reply in
 * onActivityResult sets selectedContentId, which submission needs to be at least 1.
 */
package com.zalrinor;

import DataStructure.IncludeWordBean;
import DataStructure.QuestionBookBean;
import DataStructure.TaskBean;

import app.network.ServerApi;
import app.network.StudentNetApi;

import adapter.TaskContentAdapter;

import telrafen.ConfirmDialog;
import telrafen.KeyboardAdjuster;

import tool.DateUtils;
import tool.LoadingDialog;
import tool.StringUtils;
import tool.TimeUtil;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the adapter's listener so rows in the content dialog can call back into onItemAction.
 */
public class AddDiyTaskActivity extends BaseActivity implements
		TaskContentAdapter.OnTaskActionListener {

	// 依赖服务对象和本地对象声明
	public MyApplication app;
	/**
	 * Captured once at creation; both date pickers open on this date, not on the currently chosen
	 * beginDate or endDate.
	 */
	private Calendar calendar = Calendar.getInstance();

	// 控件定义
	private RelativeLayout titleLayout;
	private ImageView backIcon;
	private View tempView;
	private TextView titleText;

	private RelativeLayout taskTypeLayout;
	private TextView taskTypeText;

	private RelativeLayout contentLayout;
	private TextView contentText;

	private RelativeLayout limitTimeLayout;
	private TextView limitTimeLabel;
	private EditText limitTimeInput;

	private TextView dateText;
	private TextView endDateText;
	private TextView midDateText;
	private TextView beginDateText;

	private EditText detailInput;
	private TextView detailLabel;
	private Button addButton;

	// 自定义数据对象定义
	private TaskBean task;

	// 结构化数据定义
	private List<IncludeWordBean> includeWords = null;
	/**
	 * Packs from includeWords whose grade equals the current grade; in a word task, dialog
	 * position p maps to selectedWords.get(p - 1).
	 */
	private List<IncludeWordBean> selectedWords = null;
	private List<QuestionBookBean> questionBooks = null;

	/**
	 * The index into this array is the taskType value: 0 is words, 1 is questions.
	 */
	private String[] taskTypes = null;
	private String[] contentNames = null;
	private String[] contentItems = null;

	// 临时变量定义
	private AlertDialog contentDialog;
	private int pendingIndex = 0;
	private int pendingCount = 0;

	/**
	 * Stays -1 until a type is picked; with -1, buildSelectionFlags returns null and selectContent
	 * treats any positive position as unselected.
	 */
	private int taskType = -1;
	private int pendingFlag = 0;
	/**
	 * Records the last position given to selectContent, including 0 and negative ones.
	 */
	private int lastSelected = -1;
	private String beginDate;
	private String endDate;
	private int limitTime;

	private int selectedContentId;
	private int minChapterId;
	private int selectedIndex;

	/**
	 * Starts as the student's diy school term id and filters includeWords in loadWordsByGrade.
	 */
	private int grade;

	private ServerApi bookRepository = null;
	private StudentNetApi taskSubmitter = null;
	public LoadingDialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity finishes this screen when the app restarts; it is then not set up.
		if (isFinishing()) return;

		setContentView(R.layout.activity_parent_add_diy_task);
		KeyboardAdjuster.assistActivity(this);
		loadingDialog = new LoadingDialog(this);
		initViews();
		initData();
		bindListeners();

	}

	/**
	 * A negative position only resets the label and leaves taskType as it was. Picking the current
	 * type again returns early, so the loaded list and the content choice survive. Example:
	 * switching from 0 to 1 shows the time-limit row, clears its input and starts loading question
	 * books.
	 */
	private void selectTaskType(int position) {
		if (position < 0) {
			taskTypeText.setText(R.string.please_select);
			return;
		}

		if (taskType == position) {
			return;
		}

		taskType = position;
		taskTypeText.setText(taskTypes[position]);
		contentText.setText(R.string.please_select);
		// Content chosen under the old type is not content of the new one.
		selectedContentId = 0;

		switch (position) {
		case 0:
			limitTimeLayout.setVisibility(View.GONE);
			break;
		case 1:
			limitTimeLayout.setVisibility(View.VISIBLE);
			break;
		default:
			selectTaskType(-1);
			return;
		}
		// Each real type change empties the time limit, so a value typed for one type is not
		// carried over.
		limitTimeInput.setText("");
		loadContents(position);
	}

	/**
	 * Renames the pack in both lists; contentNames[i + 1] is kept aligned with selectedWords[i],
	 * so contentNames must have been built by loadContentNames from the same selectedWords.
	 */
	private void updateIncludeWordName(int currentid, String newvalue) {
		for (int i = 0; i < selectedWords.size(); i++) {
			if (selectedWords.get(i).getIncludeWordId() == currentid) {
				selectedWords.get(i).setIncludeWordName(newvalue);
				contentNames[i + 1] = newvalue;
			}
		}

		for (IncludeWordBean searchword : includeWords) {
			if (searchword.getIncludeWordId() == currentid) {
				searchword.setIncludeWordName(newvalue);
			}
		}

	}

	/**
	 * With false nothing happens. With true, stored dates are used when the begin date is
	 * non-empty; otherwise both ends become today, giving a one-day range.
	 */
	private void loadDates(boolean useStored) {

		if (useStored) {
			if (task.getBeginDate() != null && task.getBeginDate().length() > 0) {
				beginDate = task.getBeginDate();
				endDate = task.getLateDate();
			} else {
				beginDate = DateUtils.today();
				endDate = beginDate;
			}

			beginDateText.setText(beginDate);
			endDateText.setText(endDate);
		}

	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		backIcon = (ImageView) findViewById(R.id.iv_back);
		tempView = findViewById(R.id.view_temp);
		titleText = (TextView) findViewById(R.id.tv_activity_title);

		taskTypeLayout = (RelativeLayout) findViewById(R.id.rl_task_type_choose);
		taskTypeText = (TextView) findViewById(R.id.tv_task_type);

		contentLayout = (RelativeLayout) findViewById(R.id.rl_content_choose);
		contentText = (TextView) findViewById(R.id.tv_content);

		limitTimeLayout = (RelativeLayout) findViewById(R.id.rl_limit_time);
		limitTimeLabel = (TextView) findViewById(R.id.tv_Limit_time);
		limitTimeInput = (EditText) findViewById(R.id.et_limit_time);

		dateText = (TextView) findViewById(R.id.tv_date);
		endDateText = (TextView) findViewById(R.id.tv_enddate);
		midDateText = (TextView) findViewById(R.id.tv_datemid);
		beginDateText = (TextView) findViewById(R.id.tv_begindate);

		detailInput = (EditText) findViewById(R.id.et_detail);
		detailLabel = (TextView) findViewById(R.id.tv_detail);
		addButton = (Button) findViewById(R.id.btn_add);
	}

	/**
	 * Position -10 is ignored outright; 0 or below shows the placeholder, and a positive position
	 * reads list item position - 1. Example: position 3 in a question task reads
	 * questionBooks.get(2).
	 */
	private void selectContent(int position) {
		if (position == -10)
			return;

		lastSelected = position;

		if (position <= 0) {
			contentText.setText(getResources().getString(
					R.string.please_select));
		} else {
			selectedIndex = position;
			if (taskType == 0) {
				minChapterId = selectedWords.get((position - 1))
						.getMinChapterId();
				selectedContentId = selectedWords.get((position - 1))
						.getIncludeWordId();
				contentText.setText(StringUtils
						.truncateTitle(contentNames[position]));
			} else if (taskType == 1) {
				int currentCheckedBook = questionBooks.get((position - 1))
						.getId();
				// Only the first content entry of each task in the app's task list is compared
				// with the chosen book.
				if (app.getTaskList() != null && app.getTaskList().size() > 0) {
					for (TaskBean currTask : app.getTaskList()) {
						if (currTask.getTaskContents().get(0).getQuestionBookId() == currentCheckedBook) {
							Toast.makeText(
									this,
									"此习题已被教师设置为作业，不能重复设置为自定义作业",
									Toast.LENGTH_SHORT).show();
							// Returning here leaves the previous content choice and label in
							// place.
							return;
						}
					}
				}

				minChapterId = questionBooks.get((position - 1))
						.getMinChapterId();
				selectedContentId = questionBooks.get((position - 1)).getId();
				contentText.setText(contentNames[position]);
			} else
				selectContent(-2);

		}

	}

	/**
	 * With true, the detail box shows the stored details or is emptied when there are none; false
	 * changes nothing.
	 */
	private void loadDetail(boolean useStored) {
		if (useStored) {
			if (task.getDatails() != null && task.getDatails().length() > 0)
				detailInput.setText(task.getDatails());
			else
				detailInput.setText("");
		}

	}

	/**
	 * Word packs are fetched once and reused while the cached list is non-empty; question books
	 * are fetched on every call.
	 */
	private void loadContents(final int type) {
		// The lists are fetched on a worker thread behind the loading dialog; names and messages
		// are built back on the main thread.
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Get records.
				String yearlevel;
				if (type == 0) {
					if (includeWords == null || includeWords.size() < 1) {
						yearlevel = app.getUserData().getStudentDiySchoolTermId()
								+ "";
						includeWords = ServerApi.getSimpleIncludeWords(yearlevel);
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadWordsByGrade(grade);
							loadingDialog.dismiss();
						}
					});
				} else if (type == 1) {

					// The negated student id is passed as the owner id; buildSelectionFlags
					// compares teacher ids against the same negated value.
					int currentdiyuserid = 0 - app.getUserData().getStudentid();
					questionBooks = ServerApi.getQuestionBooks(currentdiyuserid);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (questionBooks != null && questionBooks.size() >= 0) {
								// One extra slot so index 0 can hold the "new book" entry ahead of
								// the books.
								contentNames = new String[questionBooks.size() + 1];
								contentNames[0] = "新建作业本";
								for (int i = 0; i < questionBooks.size(); i++) {
									contentNames[i + 1] = questionBooks.get(i).getBook_name();
								}

							} else {
								// The word pack names of the type before are no books.
								contentNames = null;
								Toast.makeText(AddDiyTaskActivity.this, "你尚未添加作业本且本年级尚未公用作业本", Toast.LENGTH_SHORT)
										.show();
							}
							loadingDialog.dismiss();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * One ClickHandler serves all six views and dispatches on the view id.
	 */
	private void bindListeners() {
		// 绑定监听
		ClickHandler handler = new ClickHandler();
		contentLayout.setOnClickListener(handler);
		taskTypeLayout.setOnClickListener(handler);
		beginDateText.setOnClickListener(handler);
		endDateText.setOnClickListener(handler);
		backIcon.setOnClickListener(handler);
		addButton.setOnClickListener(handler);

	}

	/**
	 * Runs on the main thread after the fetch; it empties selectedWords, refills it with packs
	 * whose grade equals gradeid, then rebuilds the names.
	 */
	private void loadWordsByGrade(int gradeid) {
		grade = gradeid;
		if (selectedWords != null && selectedWords.size() > 0)
			selectedWords.clear();
		// 显示对应年级下的单词表。 A failed fetch leaves includeWords null: no packs.
		if (includeWords != null)
			for (IncludeWordBean currentwordclass : includeWords) {
				if (currentwordclass.getGrade() == gradeid)
					selectedWords.add(currentwordclass);
			}

		loadContentNames();
	}

	/**
	 * The name is a type prefix, the trimmed content label as displayed, "_diy_", "_" and
	 * beginDate from index 5 on. Example: type 0 with label "Unit1" gives "单词_diy_Unit1_diy__"
	 * followed by the month and day part of beginDate.
	 */
	private String buildTaskName() {
		String taskname;

		taskname = beginDate.substring(5);
		taskname = taskType == 0 ? "单词_diy_" : "习题_diy_";
		taskname += contentText.getText().toString().trim().toString().trim();
		taskname += "_diy_";
		// beginDate must be at least five characters long, or substring throws.
		taskname += "_" + beginDate.substring(5);
		return taskname;
	}

	/**
	 * Rebuilds contentNames from selectedWords with "自建单词包" in slot 0 and pack i in slot i + 1.
	 */
	private void loadContentNames() {
		if (contentNames != null && contentNames.length > 0)
			contentNames = null;
		// Names are rebuilt when there is at least one pack. With none, contentNames stays null
		// and only the toast is shown.
		if (selectedWords.size() > 0) {
			contentNames = new String[selectedWords.size() + 1];
			contentNames[0] = "自建单词包";

			for (int i = 0; i < selectedWords.size(); i++) {
				contentNames[i + 1] = selectedWords.get(i).getIncludeWordName();
			}

		} else {
			Toast.makeText(this, "作业内容为空。", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds the flag array passed to TaskContentAdapter alongside contentNames, so its length
	 * must match: slot 0 is always true. For words, a pack is flagged when its teacher id equals
	 * the negated student id; every book is false. Returns null when no type is chosen.
	 */
	private boolean[] buildSelectionFlags() {
		boolean[] flags = null;
		if (taskType == 0) {
			flags = new boolean[selectedWords.size() + 1];
			flags[0] = true;
			for (int i = 0; i < selectedWords.size(); i++) {
				if (selectedWords.get(i).getTeacherId() == (0 - app
						.getUserData().getStudentid())) {
					flags[i + 1] = true;
				} else {
					flags[i + 1] = false;
				}
			}
		} else if (taskType == 1) {
			flags = new boolean[questionBooks.size() + 1];
			flags[0] = true;
			for (int i = 0; i < questionBooks.size(); i++) {
				flags[i + 1] = false;
			}
		}
		return flags;
	}

	/**
	 * Returns the given code with an empty intent and closes; the back icon passes 601.
	 */
	private void gotoMain(int resultCode) {

		Intent i = new Intent();
		setResult(resultCode, i);
		finish();
	}

	/**
	 * Returns code 604 with two integer extras for the calling activity to read, then closes.
	 */
	private void finishWithTargetFragment() {
		Intent i = new Intent();
		i.putExtra("Handler Activity", 20009);
		i.putExtra("Target Fragment", 21008);
		setResult(604, i);
		finish();
	}

	/**
	 * Must run after initViews, because selectContent, loadDates and loadDetail write into the
	 * views; app is set first since grade is read from its user data.
	 */
	public void initData() {
		app = (MyApplication) getApplicationContext();
		task = new TaskBean();
		selectedWords = new ArrayList<>();
		taskTypes = new String[] { "单词", "试题" };
		grade = app.getUserData().getStudentDiySchoolTermId();

		task.setTaskType(-1);
		// Position 0 shows the "please select" placeholder in the content row.
		selectContent(0);
		loadDates(true);
		loadDetail(true);
	}

	/**
	 * dialogBuilder is shared by the cases below; each dialog callback swaps in a fresh builder
	 * once it is used.
	 */
	class ClickHandler implements View.OnClickListener {

		AlertDialog.Builder dialogBuilder;

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			// 选择作业内容
			case R.id.rl_content_choose:
				// No list is loaded before a type is chosen, nor for a grade without packs.
				if (contentNames == null) {
					Toast.makeText(AddDiyTaskActivity.this, "作业内容为空。", Toast.LENGTH_SHORT).show();
					break;
				}
				dialogBuilder = new AlertDialog.Builder(AddDiyTaskActivity.this);
				dialogBuilder.setIcon(R.drawable.ic_launcher);
				dialogBuilder.setTitle("请选择作业内容");
				TaskContentAdapter contentAdapter = new TaskContentAdapter(
						AddDiyTaskActivity.this, contentNames,
						buildSelectionFlags());
				dialogBuilder.setAdapter(contentAdapter,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								contentDialog.dismiss();
								// Slot 0 is the "create new" entry and opens the editor with no
								// existing pack.
								if (which == 0) {
									onItemAction(0, false, false);
								} else {
									selectContent(which);
								}
								dialogBuilder = new AlertDialog.Builder(
										AddDiyTaskActivity.this);
							}
						});
				contentDialog = dialogBuilder.create();
				contentDialog.show();

				break;

			// 返回
			case R.id.iv_back:
				gotoMain(601);
				break;

			// 选择日期
			case R.id.tv_begindate:
				// The begin date is set without comparing it to the end date; that check happens
				// at submission.
				DatePickerDialog datePicker = new DatePickerDialog(
						AddDiyTaskActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {

								// DatePicker months start at 0, so 1 is added before building the
								// year-month-day text.
								beginDate = year + "-"
										+ TimeUtil.padZero(monthOfYear + 1)
										+ "-" + TimeUtil.padZero(dayOfMonth);
								beginDateText.setText(beginDate);

							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				datePicker.show();

				break;

			case R.id.tv_enddate:

				DatePickerDialog endDatePicker = new DatePickerDialog(
						AddDiyTaskActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {

								String chosenDate = year + "-"
										+ TimeUtil.padZero(monthOfYear + 1)
										+ "-" + TimeUtil.padZero(dayOfMonth);
								// A non-negative result means the chosen end date is not before
								// beginDate, so a same-day range (result 0) is accepted.
								if (TimeUtil.compareDates(beginDate,
										chosenDate) >= 0) {
									endDate = chosenDate;
									endDateText.setText(endDate);
								} else {
									Toast.makeText(AddDiyTaskActivity.this,
											"结束日期不应再开始日期之前。",
											Toast.LENGTH_SHORT).show();
								}

							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				endDatePicker.show();

				break;

			// 选择作业类型
			case R.id.rl_task_type_choose:

				dialogBuilder = new AlertDialog.Builder(AddDiyTaskActivity.this);
				dialogBuilder.setIcon(R.drawable.ic_launcher);
				dialogBuilder.setTitle("选择任务类型");
				dialogBuilder.setItems(taskTypes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								selectTaskType(which);
							}
						});
				dialogBuilder.show();
				break;

			// 提交
			case R.id.btn_add:

				// Non-members only see the membership dialog; nothing is submitted.
				if (!app.getUserData().isMember()) {
					new ConfirmDialog(AddDiyTaskActivity.this,
							R.style.dialog, "此项功能需要开通会员。",
							new ConfirmDialog.OnConfirmListener() {
								@Override
								public void onResult(Dialog dialog,
										boolean confirmed) {
									dialog.dismiss();
									return;
								}
							}).setTitle("开通会员").setSubmitText("如何开通")
							.showCancelButton().show();
					return;
				}

				// Same convention as the end-date picker: a negative result means endDate lies
				// before beginDate.
				if (TimeUtil.compareDates(beginDate, endDate) < 0) {

					Toast.makeText(AddDiyTaskActivity.this,
							"结束日期不应在开始日期之前，请修改！", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				dialogBuilder = new AlertDialog.Builder(AddDiyTaskActivity.this);
				dialogBuilder.setIcon(R.drawable.ic_launcher);
				dialogBuilder.setTitle("确认");
				dialogBuilder.setMessage("确定提交吗？");

				dialogBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loadingDialog.show();
								// Codes not listed in the switch below show no message and leave
								// the activity open.
								if (taskType == 1) {
									// Integer.parseInt needs the trimmed text to be a decimal
									// integer; empty text means no limit, stored as 0.
									if (limitTimeInput.getText().toString()
											.trim().length() >= 1) {
										limitTime = Integer.parseInt(limitTimeInput
												.getText().toString().trim());
									} else {
										limitTime = 0;
									}

								} else {
									limitTime = 0;
								}
								// Ids below 1 mean nothing has been chosen. selectedContentId
								// starts at 0, is 0 again after a type switch, and a failed
								// editor result sets it to -1.
								if (selectedContentId >= 1) {

									// 提交任务: on a worker thread, the result shown back on the
									// main thread, where the loading dialog closes.
									final String taskName = buildTaskName();
									new Thread(new Runnable() {
										@Override
										public void run() {
											// The worker reads the activity fields as they stand
											// when it runs.
											final int submitted = StudentNetApi.insertDiyTask(
													app.getUserData().getStudentid(),
													taskName,
													taskType,
													selectedContentId,
													limitTime,
													beginDate,
													endDate);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// On -10001 the activity shows success and closes
													// through finishWithTargetFragment; the other listed
													// codes only show a message.
													switch (submitted) {
													case -10001:
														Toast.makeText(AddDiyTaskActivity.this,
																"作业提交成功", Toast.LENGTH_SHORT)
																.show();
														finishWithTargetFragment();
														break;
													case -10002:
														Toast.makeText(AddDiyTaskActivity.this,
																R.string.intent_error,
																Toast.LENGTH_SHORT).show();
														break;
													case -10004:
														Toast.makeText(
																AddDiyTaskActivity.this,
																"存在重复作业，请检查修改后重新提交",
																Toast.LENGTH_SHORT).show();
														break;
													case -10005:
														Toast.makeText(AddDiyTaskActivity.this,
																R.string.intent_time_out,
																Toast.LENGTH_SHORT).show();
														break;

													}
													loadingDialog.dismiss();
												}
											});
										}
									}).start();

								} else {
									Toast.makeText(AddDiyTaskActivity.this,
											"未选定作业内容，请更改。",
											Toast.LENGTH_SHORT).show();
									loadingDialog.dismiss();
								}
								// A fresh builder is put in place so the next click does not reuse
								// this dialog's setup.
								dialogBuilder = new AlertDialog.Builder(
										AddDiyTaskActivity.this);
							}
						});
				dialogBuilder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialogBuilder = new AlertDialog.Builder(
										AddDiyTaskActivity.this);
							}
						});

				AlertDialog confirmDialog = dialogBuilder.create();
				confirmDialog.show();

				break;
			}

		}
	}

	/**
	 * For word tasks, position 0 sends pack id 0 and any other position sends the id of
	 * selectedWords[position - 1]; the two flags travel as ISUPDATE and ISONLYSHOW, and request
	 * code 108 is matched in onActivityResult. Question tasks only get a toast.
	 */
	@Override
	public void onItemAction(int position, boolean withRemove,
			boolean withDetail) {
		contentDialog.dismiss();
		if (taskType == 0) {
			int currentwordid = 0;
			if (position > 0)
				currentwordid = selectedWords.get((position - 1))
						.getIncludeWordId();
			Intent finishEdit = new Intent();
			finishEdit.setClass(AddDiyTaskActivity.this, EditIncludeWordActivity.class);
			finishEdit.putExtra("ISUPDATE", withRemove);
			finishEdit.putExtra("ISONLYSHOW", withDetail);
			finishEdit.putExtra("INCLUDEWORDID", currentwordid);
			finishEdit.putExtra("GRADE", grade);
			startActivityForResult(finishEdit, 108);
		} else if (taskType == 1) {
			Toast.makeText(AddDiyTaskActivity.this, "咱不能对题库进行操作", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Only request 108 is handled, and only result codes 2001 to 2003; these read data, so it must
	 * not be null. A new pack (2001) is added to both lists, then the code falls into the 2002 and
	 * 2003 steps, so the final id and label come from the "selectid" and "includewordname" extras,
	 * with -1 when the id is absent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 108: {
			switch (resultCode) {
			case 2001:
				// The new pack comes from the application object and is added to selectedWords
				// without checking its grade.
				selectedWords.add(app.getIncludeWordBean());
				includeWords.add(app.getIncludeWordBean());
				loadContentNames();
				selectedContentId = data.getIntExtra("selectid", -1);
				String currentname = StringUtils.truncateTitle(data
						.getStringExtra("includewordname"));
				contentText.setText(currentname);
				if (selectedContentId == -1) {
					Toast.makeText(AddDiyTaskActivity.this, "内容选取错误，请重新选取。",
							Toast.LENGTH_SHORT).show();
				}
				// falls through to the 2002 handling
			case 2002:
				selectedContentId = data.getIntExtra("selectid", -1);
				String currentChangedName = StringUtils.truncateTitle(data
						.getStringExtra("includewordname"));
				contentText.setText(currentChangedName);
				if (selectedContentId == -1) {
					Toast.makeText(AddDiyTaskActivity.this, "内容选取错误，请重新选取。",
							Toast.LENGTH_SHORT).show();
				} else {
					// Renaming keeps the lists and the dialog names in step with the edited pack.
					updateIncludeWordName(selectedContentId,
							currentChangedName);
				}
				// falls through to the 2003 handling
			case 2003:
				selectedContentId = data.getIntExtra("selectid", -1);
				String currentNoIversionName = StringUtils.truncateTitle(data
						.getStringExtra("includewordname"));
				contentText.setText(currentNoIversionName);
				if (selectedContentId == -1) {
					Toast.makeText(AddDiyTaskActivity.this, "内容选取错误，请重新选取。",
							Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
		}
	}
}
