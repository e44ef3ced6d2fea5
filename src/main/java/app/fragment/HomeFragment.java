/*
 * Builds the home screen. On lazy creation it binds the views, takes user data from the
 * application and the challenge list from ServerApi, fills the profile and status widgets and the
 * challenge list, and routes taps to MainActivity. It then compares the local word database
 * version with the version the application records, and when the local one is lower it shows a
 * progress dialog and runs an update. Every refresh method redraws its widgets from the userData
 * field; refreshHomeData first re-reads that field from app, so it relies on loadData having set
 * app. A single ClickHandler dispatches taps by view id, and ChallengeTypeAdapter turns each
 * challenge into a card that opens its section in MainActivity.
 */
package app.fragment;

import DataStructure.ChallengeTypeBean;
import DataStructure.UpdateWordBean;
import DataStructure.UserDateBean;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.network.ServerApi;

import com.zalrinor.MainActivity;
import com.zalrinor.MyApplication;
import com.zalrinor.R;

import fendetro.WordDao;

import telrafen.EmptyRecyclerView;
import telrafen.MaterialBadgeTextView;
import telrafen.NoticeView;

import practice.WordUpdateChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import tool.ViewUtils;

// 首页碎片
public class HomeFragment extends com.shizhefei.fragment.LazyFragment {

    private ImageView dailyPictureView;// 每日一句图片
    private ImageView avatarView;// 头像
    private TextView studentNameText;// 学生名字
    private ImageView levelIcon;// 等级
    private TextView levelText;// 等级数字
    private LinearLayout vipLayout;// vip按钮
    private ImageView memberIcon;// vip图标
    private TextView memberStateText;// vip状态
    private TextView rankingListText;// 排行榜
    private View divider;// 分隔符
    private TextView signText;// 签到文本
    private ImageView signIcon;// 签到图标
    private LinearLayout taskLayout;// 任务布局
    private ImageView taskIcon;// 任务图标
    private TextView taskExplainText;// 任务说明文本
    private TextView taskText;// 任务未完成个数文本
    private LinearLayout vitalityLayout;// 体力布局
    private ImageView vitalityIcon;// 体力图标
    private TextView vitalityExplainText;// 体力文本说明
    private TextView vitalityText;// 体力值显示
    private LinearLayout accumulatePointsLayout;// 积分布局
    private ImageView accumulatePointsIcon;// 积分图标
    private TextView accumulatePointsExplainText;// 积分说明
    private TextView accumulatePointsText;// 积分显示
    private LinearLayout praiseLayout;// 点赞布局
    private ImageView praiseIcon;// 点赞图标
    private TextView praiseExplainText;// 点赞文字说明
    private TextView praiseText;// 点赞是多少显示
    private NoticeView noticeView;// 通知界面
    private EmptyRecyclerView challengeRecyclerView;// 闯关类型RecyclerView

    /**
     * Kept from bindData, where it is created over challengeTypes.
     */
    private ChallengeTypeAdapter challengeAdapter;// 适配器
    /**
     * Whatever ServerApi.getChallengeTypes returned, possibly null; the adapter's getItemCount
     * reports zero items for null.
     */
    private ArrayList<ChallengeTypeBean> challengeTypes;// 挑战类型
    private MainActivity mainActivity;// 主Activity
    /**
     * Created in showUpdateDialog and dismissed at the end of updateWords, so it must be shown
     * before updateWords runs.
     */
    private ProgressDialog updateDialog;// 词库更新等待进度条

    private MaterialBadgeTextView vitalityBadge;// 体力状态标识
    private MaterialBadgeTextView accumulatePointsBadge;// 积分状态标识
    private MaterialBadgeTextView praiseBadge;// 喝彩状态标识
    private MaterialBadgeTextView taskBadge;// 任务状态标识

    private MyApplication app;// app
    /**
     * A snapshot taken from app; the refresh methods read only this field, so they show the values
     * it held until refreshHomeData fetches it again.
     */
    private UserDateBean userData;// 用户信息

    private View emptyView;// 空白视图

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {

        super.onCreateViewLazy(savedInstanceState);

        // 设置界面布局文
        setContentView(R.layout.fragment_home);

        // 获得MainAtivity
        mainActivity = (MainActivity) getActivity();

        // 初始化视图
        initViews();

        // 获取数据
        loadData();

    }

    // 初始化视图按
    private void initViews() {

        // 每日一句
        dailyPictureView = (ImageView) findViewById(R.id.image_general_daily_picture);
        // 头像按钮
        avatarView = (ImageView) findViewById(R.id.iv_me_image);
        // 学生姓名文本
        studentNameText = (TextView) findViewById(R.id.tv_student_name);
        // 等级标识按钮
        levelIcon = (ImageView) findViewById(R.id.iv_level_image);
        // 等级文本显示
        levelText = (TextView) findViewById(R.id.tv_student_level);
        // vip按钮
        vipLayout = (LinearLayout) findViewById(R.id.ll_vip);
        // vip按钮图标
        memberIcon = (ImageView) findViewById(R.id.iv_member);
        // vip状态显示
        memberStateText = (TextView) findViewById(R.id.tv_member_state);
        // 排行榜显示
        rankingListText = (TextView) findViewById(R.id.tv_ranking_list);
        // 分隔符
        divider = findViewById(R.id.view1);
        // 签到显示
        signText = (TextView) findViewById(R.id.tv_sign);
        // 签到图标显示
        signIcon = (ImageView) findViewById(R.id.iv_sign);
        // 任务布局
        taskLayout = (LinearLayout) findViewById(R.id.ll_task_explain);
        // 任务图标
        taskIcon = (ImageView) findViewById(R.id.iv_task);
        // 任务说明文本
        taskExplainText = (TextView) findViewById(R.id.tv_task_explain);
        // 任务进度文本
        taskText = (TextView) findViewById(R.id.tv_task);
        // 体力布局
        vitalityLayout = (LinearLayout) findViewById(R.id.ll_vitality_explain);
        // 体力图标
        vitalityIcon = (ImageView) findViewById(R.id.iv_vitality);
        // 体力说明文本
        vitalityExplainText = (TextView) findViewById(R.id.tv_vitality_explain);
        // 体力进度文本
        vitalityText = (TextView) findViewById(R.id.tv_vitality);
        // 积分布局
        accumulatePointsLayout = (LinearLayout) findViewById(R.id.ll_accumulate_points_explain);
        // 积分图标
        accumulatePointsIcon = (ImageView) findViewById(R.id.iv_accumulate_points);
        // 积分说明文本
        accumulatePointsExplainText = (TextView) findViewById(R.id.tv_accumulate_points_explain);
        // 积分数量展示文本
        accumulatePointsText = (TextView) findViewById(R.id.tv_accumulate_points);
        // 喝彩布局
        praiseLayout = (LinearLayout) findViewById(R.id.ll_praise_explain);
        // 喝彩图标
        praiseIcon = (ImageView) findViewById(R.id.iv_praise);
        // 喝彩说明文本
        praiseExplainText = (TextView) findViewById(R.id.tv_praise_explain);
        // 喝彩数量显示
        praiseText = (TextView) findViewById(R.id.tv_praise);
        // 通知视图
        noticeView = (NoticeView) findViewById(R.id.notice_view);

        // 任务状态标识
        taskBadge = (MaterialBadgeTextView) findViewById(R.id.mbtv_task_badge);

        // 体力状态标识
        vitalityBadge = (MaterialBadgeTextView) findViewById(R.id.mbtv_vitality_badge);

        // 积分状态标识
        accumulatePointsBadge = (MaterialBadgeTextView) findViewById(R.id.mbtv_accumulate_points_badge);

        // 喝彩状态标识
        praiseBadge = (MaterialBadgeTextView) findViewById(R.id.mbtv_praise_badge);

        // 挑战类型视图
        challengeRecyclerView = (EmptyRecyclerView) findViewById(R.id.recycler_view_challenge_type);

        // 空白视图
        emptyView = findViewById(R.id.empty_iv);

    }


    // 获取数据
    private void loadData() {

        // 从app获取数据信息
        app = (MyApplication) getActivity().getApplication();
        // 获取用户信息
        userData = app.getUserData();

        // 获得所有的挑战模式列表
        challengeTypes = ServerApi.getChallengeTypes();

        //绑定数据
        bindData();

        // 监听器
        setClickListeners();

        // bindData and setClickListeners above need userData and challengeTypes already loaded.
        // The local word database version is then compared with app.getWordVersion(). For example,
        // version 3 against word version 5 triggers an update starting from 3, while an equal or higher
        // version skips it.
        WordDao wordDao = new WordDao(getContext());

        // Compared with the application's recorded version below; for example, a local 3 against 5
        // runs an update starting from 3.
        int wordVersion = wordDao.getDatabaseVersion();

        // 如果词库版本低于应用中记录的版本
        if (wordVersion < app.getWordVersion()) {
            // The dialog comes first because updateWords dismisses it once checkUpdates has
            // returned.
            showUpdateDialog();
            updateWords(wordVersion);
        }

    }


    // 绑定数据
    private void bindData() {

        // 学生名字
        studentNameText.setText(userData.getStudentname());

        // 刷新vip
        refreshVip();

        // 刷新vip状态
        refreshMemberState();

        // 刷新任务状态
        refreshTaskBadge();

        // 刷新其余状态
        refreshStates();

        // 首页通知消息
        noticeView.setNotices(app.getNotices());

        //显示游戏模式列表
        challengeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //更新游戏模式列表
        challengeRecyclerView.setAdapter(challengeAdapter = new ChallengeTypeAdapter(getContext(), challengeTypes));

        //为空时显示的布局
        challengeRecyclerView.setEmptyView(emptyView);

    }

    // 设置监听器
    private void setClickListeners() {

        // One handler serves every tappable view and tells them apart by id; it is created here,
        // after the views exist.
        ClickHandler clickHandler = new ClickHandler();

        // 每日一句图片
        dailyPictureView.setOnClickListener(clickHandler);
        // 头像
        avatarView.setOnClickListener(clickHandler);
        // 用户名称
        studentNameText.setOnClickListener(clickHandler);
        // 等级图标
        levelIcon.setOnClickListener(clickHandler);
        // 等级文本
        levelText.setOnClickListener(clickHandler);
        // vip布局
        vipLayout.setOnClickListener(clickHandler);
        // vip图标
        memberIcon.setOnClickListener(clickHandler);
        // vip状态
        memberStateText.setOnClickListener(clickHandler);
        // 排行榜
        rankingListText.setOnClickListener(clickHandler);

        // The divider's id has no case in ClickHandler's switch, so a tap on it does nothing.
        divider.setOnClickListener(clickHandler);

        // 签到状态
        signText.setOnClickListener(clickHandler);
        // 签到图标
        signIcon.setOnClickListener(clickHandler);

        // 任务布局
        taskLayout.setOnClickListener(clickHandler);
        // 任务图标
        taskIcon.setOnClickListener(clickHandler);
        // 任务说明文本
        taskExplainText.setOnClickListener(clickHandler);
        // 任务进度文本
        taskText.setOnClickListener(clickHandler);

        // 体力布局
        vitalityLayout.setOnClickListener(clickHandler);
        // 体力图标
        vitalityIcon.setOnClickListener(clickHandler);
        // 体力说明文本
        vitalityExplainText.setOnClickListener(clickHandler);
        // 体力进度文本
        vitalityText.setOnClickListener(clickHandler);

        // 积分布局
        accumulatePointsLayout.setOnClickListener(clickHandler);
        // 积分图标
        accumulatePointsIcon.setOnClickListener(clickHandler);
        // 积分说明文本
        accumulatePointsExplainText.setOnClickListener(clickHandler);
        // 积分进度文本
        accumulatePointsText.setOnClickListener(clickHandler);

        // 喝彩布局
        praiseLayout.setOnClickListener(clickHandler);
        // 喝彩图标
        praiseIcon.setOnClickListener(clickHandler);
        // 喝彩说明文本
        praiseExplainText.setOnClickListener(clickHandler);
        // 喝彩进度文本
        praiseText.setOnClickListener(clickHandler);

        // 通知布局
        noticeView.setOnClickListener(clickHandler);

    }

    // 词库更新
    private void updateWords(int databaseVersion) {

        // 获取需要更新的单词
        ArrayList<UpdateWordBean> updateWords = ServerApi.getUpdateWords(databaseVersion);

        // 开始检查词库更新
        WordUpdateChecker checker = new WordUpdateChecker(getContext(), updateWords);

        // 检查更新
        checker.checkUpdates();

        // The dismissal is posted with runOnUiThread so that it happens on the UI thread whichever
        // thread reaches this point; it needs updateDialog to have been created by
        // showUpdateDialog.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDialog.dismiss();
            }

        });
    }

    // 点击处理
    class ClickHandler implements View.OnClickListener {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = null;

        @Override
        public void onClick(View v) {

            // Ids that lead to the same action share one branch by falling through. For example,
            // tapping the avatar, the level icon, the name or the level text all open the Me tab.
            switch (v.getId()) {
                // 头像
                case R.id.iv_me_image:
                    // 等级
                case R.id.iv_level_image:
                    // 学生名字
                case R.id.tv_student_name:
                    // 等级
                case R.id.tv_student_level:

                    mainActivity.showMeTab();

                    break;

                // vip图标
                case R.id.iv_member:
                    // vip
                case R.id.ll_vip:
                    // vip字样
                case R.id.tv_member_state:

                    mainActivity.openMembership();

                    break;
                // 排行榜
                case R.id.tv_ranking_list:
                    mainActivity.openRanking();
                    break;
                // 签到
                case R.id.iv_sign:
                    // 文字
                case R.id.tv_sign:

                    // If signIn throws a JSONException, it is only printed and the tap has no
                    // further effect; the sign icon and text are not refreshed here.
                    try {
                        mainActivity.signIn();
                    } catch (JSONException e) {

                        e.printStackTrace();

                    }

                    break;
                // 任务图标
                case R.id.iv_task:
                    // 任务说明布局
                case R.id.ll_task_explain:
                    // 任务说明文字
                case R.id.tv_task_explain:
                    // 任务进度文字
                case R.id.tv_task:

                    // Every task-related view opens the task tab with the same fixed arguments.
                    mainActivity.switchToTaskTab(0, false);

                    break;
                // 体力
                case R.id.iv_vitality:
                    // 体力布局
                case R.id.ll_vitality_explain:
                    // 体力文字说明
                case R.id.tv_vitality:
                    // 体力数量显示
                case R.id.tv_vitality_explain:

                    mainActivity.openPhysicalStrength();

                    break;

                // 积分
                case R.id.iv_accumulate_points:

                case R.id.ll_accumulate_points_explain:

                case R.id.tv_accumulate_points:

                case R.id.tv_accumulate_points_explain:

                    mainActivity.openAccumulatePoints();

                    break;

                // 点赞
                case R.id.iv_praise:
                    // 点赞布局
                case R.id.ll_praise_explain:
                    // 点赞文字说明
                case R.id.tv_praise_explain:
                    // 点赞数字显示
                case R.id.tv_praise:
                    mainActivity.openPraise();
                    break;
                // 通知
                case R.id.notice_view:

                    // noticeView.getIndex() picks the entry from app.getNotices(), so the list
                    // handed to noticeView in bindData and the list read here must match in order.
                    Toast.makeText(getContext(),
                            app.getNotices().get(noticeView.getIndex()).getNoticeContent(),
                            Toast.LENGTH_SHORT)
                            .show();

                    break;

                // The daily picture has its own case but does nothing, so its tap is consumed
                // without action.
                case R.id.image_general_daily_picture:

                    break;

            }

        }

    }

    // 重新读取用户信息并刷新主页数据
    public void refreshHomeData() {
        // app is set only in loadData, so this must not run before the view has been created.
        userData = app.getUserData();
        refreshVip();
        refreshMemberState();
        refreshTaskBadge();
        refreshStates();
    }

    // 全面刷新各种状态
    public void refreshStates() {

        // 刷新是否已签到
        refreshSignState();

        // 刷新是否有充足精力
        refreshVitality();

        // 刷新是否有积分
        refreshAccumulatePoints();

        // 刷新有无喝彩
        refreshPraise();

    }

    // 显示更新词库等待进度条
    protected void showUpdateDialog() {

        updateDialog = new ProgressDialog(getContext());
        updateDialog.setTitle("词库更新中");
        updateDialog.setMessage("正在更新词库，请稍后...");
        // The dialog can be cancelled by the user, while updateWords also dismisses it when the
        // check finishes.
        updateDialog.setCancelable(true);
        updateDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        updateDialog.setIndeterminate(true);
        updateDialog.show();

    }

    // 刷新签到状态
    public void refreshSignState() {

        // 根据状态设置签到图标和文字
        if (!userData.isTodaySign()) {
            // A day not yet signed shows the "not signed" icon and text; otherwise the signed pair
            // is shown.
            signIcon.setImageResource(R.drawable.icon_sign_not);
            signText.setText("未签到");
        } else {
            signIcon.setImageResource(R.drawable.icon_sign);
            signText.setText("已签到");
        }

    }

    // 刷新vip状态
    public void refreshMemberState() {

        // 如果是vip
        if (userData.isMember()) {
            // Both the icon and the text switch together on isMember, using animated drawables for
            // the icon.
            memberIcon.setImageResource(R.drawable.anim_vip_image);
            memberStateText.setText(R.string.open_member_state);
        } else {
            memberIcon.setImageResource(R.drawable.anim_not_open_vip_image);
            memberStateText.setText(R.string.not_open_member_state);
        }

    }

    // 刷新vip
    public void refreshVip() {

        // 刷新vip等级
        this.levelText.setText(userData.getVip() + "");

    }

    // 刷新任务状态
    public void refreshTaskBadge() {

        // Example: 3 unfinished tasks give the text "3个任务未完成" and a visible badge reading "3"; 0
        // keeps the text but hides the badge with INVISIBLE, so its space stays reserved in the
        // layout.
        taskText.setText(userData.getUnFinishTaskContentNum() + "个任务未完成");

        if (userData.getUnFinishTaskContentNum() > 0) {

            taskBadge.setVisibility(View.VISIBLE);
            // Appending "" turns the count into a String, so the CharSequence overload of setText
            // runs rather than the resource-id overload.
            taskBadge.setText(userData.getUnFinishTaskContentNum() + "");

        } else {

            taskBadge.setVisibility(View.INVISIBLE);

        }

    }

    // 刷新体力
    public void refreshVitality() {

        // 设置体力
        vitalityText.setText(userData.getPhysicalStrength() + "/" + userData.getAllPhysicalStrength());

        // 如果小于百分之三十标识为体力为低
        if ((float) userData.getPhysicalStrength()
                / (float) userData.getAllPhysicalStrength() < 0.30) {

            // Example: 25 of 100 gives 0.25, below 0.30, so the badge shows "低"; 30 of 100 gives
            // exactly 0.30 and hides it. With a total of 0 the float division yields NaN or
            // infinity, which never compares below 0.30, so the badge stays hidden.
            vitalityBadge.setVisibility(View.VISIBLE);
            vitalityBadge.setText("低");

        } else {
            vitalityBadge.setVisibility(View.INVISIBLE);
        }

    }

    // 刷新积分数量
    public void refreshAccumulatePoints() {

        // Shows the current points followed by the accumulate_points_use string in parentheses,
        // e.g. 120 followed by that label.
        this.accumulatePointsText.setText(userData.getCurrentAccumulatePoints()
                + "(" + getContext().getResources().getString(R.string.accumulate_points_use) + ")");

        // The badge shows the last increase only when that increase is positive and
        // ViewUtils.isWithinDeadline returns true for the last login time and the date of that
        // increase.
        if (userData.getLastIncreaseAccumulatePoints() > 0
                && ViewUtils.isWithinDeadline(userData.getLastLoginTime(), userData.getLastIncreaseAccumulatePointsDate())) {

            accumulatePointsBadge.setVisibility(View.VISIBLE);
            accumulatePointsBadge.setText(userData.getLastIncreaseAccumulatePoints() + "");

        } else {
            accumulatePointsBadge.setVisibility(View.INVISIBLE);
        }

    }

    // 刷新喝彩
    public void refreshPraise() {

        // The count is followed by the laud_source string in parentheses, the same layout as the
        // points text.
        praiseText.setText(userData.getCurrentPraise() + "("
                + getContext().getResources().getString(R.string.laud_source) + ")");

        // This condition tests getCurrentPraise, while the badge text below shows
        // getLastIncreasePraise; the date check uses the last login time and the last praise
        // increase date.
        if (userData.getCurrentPraise() > 0 && ViewUtils.isWithinDeadline(userData.getLastLoginTime(),
                userData.getLastIncreasePraiseDate())) {

            praiseBadge.setVisibility(View.VISIBLE);
            praiseBadge.setText(userData.getLastIncreasePraise() + "");

        } else {

            praiseBadge.setVisibility(View.INVISIBLE);

        }

    }

    // 首页挑战模式列表适配器
    public class ChallengeTypeAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * The same list object the fragment holds in challengeTypes, not copied here.
         */
        private List<ChallengeTypeBean> challenges;

        public ChallengeTypeAdapter(Context context, List<ChallengeTypeBean> challenges) {

            // 保存context上下文
            this.context = context;
            // 保存挑战列表
            this.challenges = challenges;

        }

        // 列表项数量
        @Override
        public int getItemCount() {
            // A null or empty list gives 0, so onBindViewHolder is never asked for a position.
            return challenges == null || challenges.size() == 0 ? 0 : challenges.size();
        }

        public ChallengeTypeHolder createHolder(ViewGroup parent, int viewTypes) {
            return new ChallengeTypeHolder(LayoutInflater.from(context).
                    inflate(R.layout.item_challenge_type, parent, false));
        }

        // 绑定列表项
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder() creates every holder through createHolder.
            bindHolder((ChallengeTypeHolder) holder, position);
        }

        // 绑定数据
        public void bindHolder(ChallengeTypeHolder holder, final int position) {

            // Any exception while loading the background image is printed and swallowed, so the
            // card's text and click handler are still bound.
            try {
                // 加载图片
                ViewUtils.loadImageIfValid(getContext(),
                        holder.backgroundImage,
                        challenges.get(position).getImageBackgroundFileName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 设置挑战类型名称
            holder.nameText.setText(challenges.get(position).getChallengeTypeName());

            // 设置当前使用的次数
            holder.useTimeText.setText("" + challenges.get(position).getCurrentUseNum() + "已闯关成功");

            // 设置最多可以获得的积分
            holder.mostGetText.setText("可获" + challenges.get(position).getMostGetAccumulatePoint() + "积分");

            // Each bind attaches a new listener over the final position, so a recycled holder
            // opens the challenge it was last bound to.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.openChallengeSection(
                            challenges.get(position).getChallengeId(),
                            challenges.get(position).getChallengeTypeName());
                }
            });

        }

        // 创建列表项
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every holder comes from createHolder, which is why onBindViewHolder can cast to
            // ChallengeTypeHolder.
            return createHolder(parent, viewType);
        }

        // 用于存放视图的ViewHolder；
        class ChallengeTypeHolder extends RecyclerView.ViewHolder {

            ImageView backgroundImage;// 背景
            ImageView accumulateIcon;// 累计积分图标
            TextView mostGetText;
            TextView useTimeText;
            TextView nameText;

            public ChallengeTypeHolder(View itemView) {
                super(itemView);

                // These ids belong to the item_challenge_type layout inflated in createHolder.
                backgroundImage = (ImageView) itemView.findViewById(R.id.iv_challenge_type_image);
                accumulateIcon = (ImageView) itemView.findViewById(R.id.iv_accumulate_points);
                mostGetText = (TextView) itemView.findViewById(R.id.tv_challenge_type_get_most);
                useTimeText = (TextView) itemView.findViewById(R.id.tv_use_time);
                nameText = (TextView) itemView.findViewById(R.id.tv_challenge_type_name);

            }

        }

    }

}
