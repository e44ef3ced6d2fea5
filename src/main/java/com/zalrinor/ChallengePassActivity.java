/*
 * Shows the levels of one challenge section as a two-column grid and starts the level the user
 * picks. onCreate checks the intent extras, then a background thread fetches the level list from
 * the server and sends -150 to the static handler. The handler calls showTaskList on the main
 * thread, which builds the adapter over the fetched list. ChallengePassAdapter decides row by row
 * whether a level is open from finish flags and star counts. onResume and onNewIntent redraw the
 * strength counter and the grid only when the application object has flagged a change, and they
 * clear that flag afterwards.
 */
package com.zalrinor;

import DataStructure.TaskContentBean;

import app.network.ServerApi;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.classic.common.MultipleStatusView;

import telrafen.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tool.LoadingDialog;

public class ChallengePassActivity extends BaseActivity {
    /**
     * Created anew in each onCreate, so the loader thread posts results to the screen that exists
     * at that moment.
     */
    public static ChallengePassHandler messageHandler;

    private MyApplication app;

    private LoadingDialog loadingDialog;

    /**
     * Written by the loader thread and read on the main thread only after the -150 message
     * arrives, so showTaskList sees the finished list.
     */
    private ArrayList<TaskContentBean> taskContents;

    private int challengeTypeId;
    private int challengeSectionId;
    private String sectionName;

    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView sectionNameView;
    private TextView physicalStrengthView;
    private TextView physicalStrengthExplainView;
    private MultipleStatusView statusView;
    private TextView useHintView;

    private EmptyRecyclerView recyclerView;
    private ChallengePassAdapter adapter;
    private ImageView emptyImageView;

    private int pendingIndex = -1;

    /**
     * Reads the type id, section id and section name, and rejects an id below 1 or an empty or
     * missing name. On any failure it shows a toast, calls finish and returns false, so onCreate
     * must not go on to load levels.
     */
    private boolean checkIntentExtras() {
        Intent intent = getIntent();
        challengeTypeId = intent.getIntExtra("challenge type id", -1);
        challengeSectionId = intent.getIntExtra("challenge section id", -1);
        sectionName = intent.getStringExtra("challenge section name");

        if (challengeTypeId < 1) {
            Toast.makeText(this, "冲关类型代码不正确", Toast.LENGTH_SHORT).show();
            this.finish();
            return false;
        } else if (challengeSectionId < 1) {
            Toast.makeText(this, "冲关选取代码不正确", Toast.LENGTH_SHORT).show();
            this.finish();
            return false;
        } else if (sectionName == null || sectionName.length() < 1) {
            Toast.makeText(this, "冲关选取名字不正确", Toast.LENGTH_SHORT).show();
            this.finish();
            return false;
        } else {
            return true;
        }
    }

    private void showTitle() {
        sectionNameView.setText(sectionName);
        updatePhysicalStrengthView();
    }

    /**
     * Runs the server call off the main thread, then hands control back through the handler; the
     * list must not be touched on the main thread before -150 is handled.
     */
    private void loadTasksInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchTaskContents();
                messageHandler.sendEmptyMessage(-150);
            }
        }).start();
    }

    /**
     * The level cost is halved with integer division for members: a cost of 10 shows 5 and a cost
     * of 5 shows 2. The cost text comes from a string resource with its "s%" marker replaced by
     * that number. The adapter wraps the same list object that the loader filled, and the empty
     * view appears when that list has no items.
     */
    private void showTaskList() {
        statusView.showContent();

        int subStrength = app.getUserData().getUsePhysicalStrengthEachTaskContent();
        if (app.getUserData().isMember()) {
            subStrength = subStrength / 2;
        }
        useHintView.setText(getResources().getString(R.string.task_content_sub_physical_strength).replace("s%", subStrength + ""));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ChallengePassAdapter(this, taskContents);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyImageView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Blocks on the network, so it may only be called from the loader thread.
     */
    private void fetchTaskContents() {
        taskContents = ServerApi.getChallengePass(challengeSectionId, app.getUserData().getStudentid());
    }

    /**
     * Each flag on the application object is cleared only after the matching view has been
     * redrawn, so a change is applied once. The grid redraw uses the adapter that showTaskList
     * created.
     */
    private void refreshIfChanged() {
        if (app.isPhysicalStrengthChanged() == true) {
            updatePhysicalStrengthView();
            app.setPhysicalStrengthChanged(false);
        }

        if (app.isTaskContentChanged() == true) {
            adapter.notifyDataSetChanged();
            app.setTaskContentChanged(false);
        }
    }

    /**
     * The hint, the grid and the empty image are looked up inside the status view, because they
     * belong to its content layout.
     */
    private void bindViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        sectionNameView = (TextView) findViewById(R.id.tv_challenge_section_name);
        physicalStrengthView = (TextView) findViewById(R.id.tv_physical_strength);
        physicalStrengthExplainView = (TextView) findViewById(R.id.tv_physical_strength_explain);
        statusView = (MultipleStatusView) findViewById(R.id.multiple_status_view_challenge_pass);
        useHintView = (TextView) statusView.findViewById(R.id.tv_physical_strength_use_hint);
        recyclerView = (EmptyRecyclerView) statusView.findViewById(R.id.recycler_view_challenge_pass);
        emptyImageView = (ImageView) statusView.findViewById(R.id.empty_iv);
    }

    /**
     * Shows the counter as current over maximum, for example 30/60.
     */
    private void updatePhysicalStrengthView() {
        physicalStrengthView.setText(app.getUserData().getPhysicalStrength() + "/" + app.getUserData().getAllPhysicalStrength());
    }

    private void showLoading() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    /**
     * Called by an open row's button with that row's position. The loading dialog stays open
     * unless startTaskContent returns false, in which case it is closed at once. onStop also
     * closes it.
     */
    public void startTask(int position) {
        showLoading();
        if (!app.startTaskContent(this, taskContents.get(position))) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; it is then not set up.
        if (isFinishing()) return;
        setContentView(R.layout.activity_challenge_pass);

        app = (MyApplication) this.getApplicationContext();
        // Must be set before loadTasksInBackground starts, because the thread sends its result
        // through this field.
        messageHandler = new ChallengePassHandler(ChallengePassActivity.this);

        bindViews();
        // The loading state shows before the extras are checked; a retry repeats only the fetch
        // and does not check the extras again.
        statusView.showLoading();
        statusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.showLoading();
                loadTasksInBackground();
            }
        });
        if (checkIntentExtras() == true) {
            showTitle();
            loadTasksInBackground();
        } else {
            statusView.showError();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getIntent();
        refreshIfChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshIfChanged();
    }

    @Override
    protected void onStop() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onStop();
    }

    public void returnSectionActivity(View v) {
        this.finish();
    }

    /**
     * Holds the screen weakly so that a message still queued does not keep a finished screen in
     * memory. It maps -150 to building the list, -151 to the empty state, -152 to the no-network
     * state and -153 to the error state.
     */
    public static class ChallengePassHandler extends Handler {
        WeakReference<ChallengePassActivity> activityRef;

        public ChallengePassHandler(ChallengePassActivity activity) {
            activityRef = new WeakReference<ChallengePassActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChallengePassActivity activity = activityRef.get();
            super.handleMessage(msg);
            // The screen may be gone by the time the loader's message arrives.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case -150:
                    activity.showTaskList();
                    break;
                case -153:
                    activity.statusView.showError();
                    break;
                case -151:
                    activity.statusView.showEmpty();
                    break;
                case -152:
                    activity.statusView.showNoNetwork();
                    break;

            }
        }
    }

    /**
     * Inner class, so it can call startTask and getResources on the screen that owns it.
     */
    public class ChallengePassAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<TaskContentBean> tasks;

        public ChallengePassAdapter(Context context,
                                    List<TaskContentBean> tasks) {
            this.context = context;
            this.tasks = tasks;
        }

        @Override
        public int getItemCount() {
            if (tasks == null || tasks.size() == 0) {
                return 0;
            } else {
                return tasks.size();
            }
        }

        @Override
        public ChallengePassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChallengePassViewHolder(LayoutInflater.from(context).inflate(R.layout.item_challenge_pass, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ChallengePassViewHolder) holder, position);
        }

        public void bindHolder(final ChallengePassViewHolder holder, final int position) {
            // Level numbers start at 1: position 0 shows as level 1.
            holder.nameView.setText("第" + (position + 1) + "关");
            Resources res = getResources();
            // Text shorter than 40 characters is shown whole. Longer text is cut to 38 characters
            // plus "...": 45 characters show as 41, while 39 characters show unchanged.
            if (tasks.get(position).getContent().length() < 40) {
                holder.contentView.setText(tasks.get(position).getContent());
            } else {
                holder.contentView.setText(tasks.get(position).getContent().substring(0, 38) + "...");
            }
            // A level is open if it is finished, if it is the first row, or if the level before it
            // is finished with at least one star. Because && binds tighter than ||, the last two
            // tests form one pair, and the position == 0 test comes first so that position - 1 is
            // never read for the first row.
            if (tasks.get(position).getFinishFlag() > 0 || position == 0 || tasks.get(position - 1).getFinishFlag() > 0 && tasks.get(position - 1).getStarNum() > 0) {
                holder.beginButton.setText("闯关");
                holder.beginButton.setBackgroundResource(R.drawable.btn_check_change_lightskyblue_bg);
                holder.lockIcon.setVisibility(View.GONE);
                holder.starLayout.setVisibility(View.VISIBLE);
                // The stars fill from the left: starNum 2 fills star 1 and star 2 and leaves star
                // 3 empty, and 0 leaves all three empty.
                if (tasks.get(position).getStarNum() > 2) {
                    holder.star3Icon.setImageDrawable(res.getDrawable(R.drawable.icon_star));
                } else {
                    holder.star3Icon.setImageDrawable(res.getDrawable(R.drawable.icon_null_star));
                }
                if (tasks.get(position).getStarNum() > 1) {
                    holder.star2Icon.setImageDrawable(res.getDrawable(R.drawable.icon_star));
                } else {
                    holder.star2Icon.setImageDrawable(res.getDrawable(R.drawable.icon_null_star));
                }
                if (tasks.get(position).getStarNum() > 0) {
                    holder.star1Icon.setImageDrawable(res.getDrawable(R.drawable.icon_star));
                } else {
                    holder.star1Icon.setImageDrawable(res.getDrawable(R.drawable.icon_null_star));
                }
                holder.beginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is captured when the row is bound, so it refers to the list
                        // as it was at that bind.
                        startTask(position);
                    }
                });
            } else {
                holder.starLayout.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.beginButton.setBackgroundResource(R.drawable.btn_no_check_change_gray_bg);
                holder.beginButton.setText("未开启");
                // A recycled row may still hold the start of the level it showed before.
                holder.beginButton.setOnClickListener(null);
                holder.pkButton.setVisibility(View.GONE);
            }
            // The PK button is hidden on every row, open or locked.
            holder.pkButton.setVisibility(View.GONE);
        }

        /**
         * Caches the row's views once, when the row is inflated, so binding does not search the
         * layout again.
         */
        class ChallengePassViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            LinearLayout chapterStage;
            LinearLayout starLayout;
            ImageView star1Icon;
            ImageView star2Icon;
            ImageView star3Icon;
            ImageView lockIcon;
            TextView contentView;
            Button beginButton;
            Button pkButton;

            public ChallengePassViewHolder(View itemView) {
                super(itemView);
                chapterStage = (LinearLayout) itemView.findViewById(R.id.ll_chapter_stage);
                nameView = (TextView) itemView.findViewById(R.id.tv_challenge_pass_name);
                starLayout = (LinearLayout) itemView.findViewById(R.id.ll_star);
                star1Icon = (ImageView) itemView.findViewById(R.id.iv_1_accumulate_points_icon);
                star2Icon = (ImageView) itemView.findViewById(R.id.iv_2_accumulate_points_icon);
                star3Icon = (ImageView) itemView.findViewById(R.id.iv_3_accumulate_points_icon);
                lockIcon = (ImageView) itemView.findViewById(R.id.iv_lock);
                contentView = (TextView) itemView.findViewById(R.id.tv_challenge_pass_content);
                beginButton = (Button) itemView.findViewById(R.id.btn_begin_pass);
                pkButton = (Button) itemView.findViewById(R.id.btn_begin_pk);
            }
        }
    }
}
