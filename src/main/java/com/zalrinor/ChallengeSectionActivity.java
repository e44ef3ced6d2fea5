/*
 * Lists the sections of one challenge type for a chosen grade and opens ChallengePassActivity for
 * the section the user taps. A background thread fetches the grade list first and picks a starting
 * grade: the student's saved grade if the server has one, otherwise one derived from the student's
 * term and grade. It then fetches that grade's sections and reports to the static handler, which
 * builds the grid or shows the empty state. selectedGradeIndex is shared by the picker, the label
 * and loadSections, so the grade names and the grade list must stay in the same order.
 */
package com.zalrinor;

import DataStructure.ChallengeGradeBean;
import DataStructure.ChallengeSectionBean;

import app.network.ServerApi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.classic.common.MultipleStatusView;

import telrafen.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChallengeSectionActivity extends BaseActivity {
    public static ChallengeSectionHandler messageHandler;

    private MyApplication app;

    private ArrayList<ChallengeSectionBean> sections;
    private ArrayList<ChallengeGradeBean> grades;

    private int challengeTypeId;
    /**
     * Index into both grades and gradeNames; -1 means no grade is selected.
     */
    private int selectedGradeIndex = -1;
    private String challengeTypeName;
    private String[] gradeNames;

    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView nameView;
    private MultipleStatusView statusView;
    private RelativeLayout gradeLayout;
    private TextView gradeExplainView;
    private ImageView selectGradeIcon;
    private TextView currentGradeView;
    private View emptyView;

    private EmptyRecyclerView recyclerView;
    private ChallengeSectionAdapter adapter;

    /**
     * Needs a type id of 1 or more and a name that is not empty. On failure it shows a toast,
     * finishes the screen and returns false, and onCreate then shows the error state.
     */
    private boolean checkIntentExtras() {
        Intent intent = getIntent();
        challengeTypeId = intent.getIntExtra("challenge type id", -1);
        challengeTypeName = intent.getStringExtra("challenge type name");

        if (challengeTypeId < 1) {
            Toast.makeText(this, "冲关类型代码不正确", Toast.LENGTH_SHORT).show();
            this.finish();
            return false;
        } else if (challengeTypeName == null || challengeTypeName.length() < 1) {
            Toast.makeText(this, "冲关类型不正确", Toast.LENGTH_SHORT).show();
            this.finish();
            return false;
        } else {
            return true;
        }
    }

    private void showTitle() {
        nameView.setText(challengeTypeName);
    }

    /**
     * If the server has a current grade id above 0, that grade is looked up by id. Otherwise the
     * search uses the student's term id, but a term id below 3 is replaced by the student's grade,
     * or by 7 if that grade is below 3. For example, term 2 with grade 1 searches 7, term 2 with
     * grade 5 searches 5, and term 4 searches 4. An index that is not found falls back to the
     * first grade. Sections load before -150 is sent, and an empty or null grade list sends -151
     * instead.
     */
    private void loadGradesInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                grades = ServerApi.getChallengeGrades(challengeTypeId);
                if (grades != null && grades.size() >= 1) {
                    gradeNames = ChallengeGradeBean.challengeGradeListToStringArr(grades);
                    int currentGradeId = ServerApi.getCurrentChallengeGradeId(app.getUserData().getStudentid(), challengeTypeId);
                    if (currentGradeId > 0) {
                        selectedGradeIndex = ChallengeGradeBean.findChallengeGradeOrderByGradeId(grades, currentGradeId);
                    } else {
                        int searchGrade = app.getUserData().getStudentDiySchoolTermId();
                        if (app.getUserData().getStudentDiySchoolTermId() < 3) {
                            if (app.getUserData().getGrade() < 3) {
                                searchGrade = 7;
                            } else {
                                searchGrade = app.getUserData().getGrade();
                            }
                        }
                        selectedGradeIndex = ChallengeGradeBean.findChallengeGradeOrderByGrade(grades, searchGrade);
                    }
                    if (selectedGradeIndex < 0) {
                        selectedGradeIndex = 0;
                    }
                    loadSections();
                    messageHandler.sendEmptyMessage(-150);
                } else {
                    selectedGradeIndex = -1;
                    messageHandler.sendEmptyMessage(-151);
                }
            }
        }).start();
    }

    /**
     * Reached through -150 only, and that is sent only with a grade list that is not empty. The
     * else branch covers a call made without grades.
     */
    private void showSections() {
        statusView.showContent();
        if (grades != null && grades.size() >= 1) {
            showSelectedGrade();
            setupRecyclerView();
        } else {
            currentGradeView.setText("暂无年级数据");
        }
    }

    /**
     * The grade row opens the picker only once the names exist; otherwise it shows a toast.
     */
    private void setupRecyclerView() {
        gradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gradeNames != null && gradeNames.length >= 1) {
                    showGradePicker();
                } else {
                    Toast.makeText(ChallengeSectionActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new ChallengeSectionAdapter(this, sections);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Skips the label while no grade is selected, so a -1 index never reads gradeNames.
     */
    private void showSelectedGrade() {
        if (selectedGradeIndex >= 0) {
            currentGradeView.setText(gradeNames[selectedGradeIndex]);
        }
    }

    /**
     * Blocks on the network, and requires grades to be loaded and selectedGradeIndex to be within
     * its range.
     */
    private void loadSections() {
        sections = ServerApi.getChallengeSections(challengeTypeId, grades.get(selectedGradeIndex).getGrade());
    }

    private void bindViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        nameView = (TextView) findViewById(R.id.tv_challenge_name);
        statusView = (MultipleStatusView) findViewById(R.id.multiple_status_view_challenge_section);
        gradeLayout = (RelativeLayout) statusView.findViewById(R.id.rl_grade_term);
        gradeExplainView = (TextView) statusView.findViewById(R.id.tv_grade_explain);
        selectGradeIcon = (ImageView) statusView.findViewById(R.id.iv_select_grade_term);
        currentGradeView = (TextView) statusView.findViewById(R.id.tv_current_grade_term);
        recyclerView = (EmptyRecyclerView) statusView.findViewById(R.id.recycler_view_challenge);
        emptyView = statusView.findViewById(R.id.empty_iv);
    }

    /**
     * The tapped row's index becomes selectedGradeIndex directly, which relies on gradeNames
     * following the order of grades.
     */
    private void showGradePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChallengeSectionActivity.this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("选择一个年级");

        builder.setItems(gradeNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedGradeIndex = which;
                onGradeChanged();
            }
        });
        builder.show();
    }

    private void onGradeChanged() {
        // The label changes at once, while the old sections stay on screen until the new fetch
        // finishes.
        showSelectedGrade();
        // The fetch runs off the main thread; the list is swapped back on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSections();
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The new list is handed to the adapter directly, because the adapter
                        // holds its own reference to a list.
                        adapter.sections = sections;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * The extra keys must match the ones ChallengePassActivity.checkIntentExtras reads. The
     * position indexes this screen's sections, which onGradeChanged swaps at the same time as the
     * adapter's list.
     */
    public void startChallengePass(int position) {
        Intent intent = new Intent(this, ChallengePassActivity.class);
        intent.putExtra("challenge section id", sections.get(position).getChallengeSectionId());
        intent.putExtra("challenge type id", challengeTypeId);
        intent.putExtra("challenge section name", sections.get(position).getChallengeSectionName());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity finishes this screen when the app restarts; it is then not set up.
        if (isFinishing()) return;
        setContentView(R.layout.activity_challenge_section);

        app = (MyApplication) this.getApplicationContext();
        // Set before any loader thread starts, because both loaders send their results through
        // this field.
        messageHandler = new ChallengeSectionHandler(ChallengeSectionActivity.this);
        bindViews();
        statusView.showLoading();
        // A retry fetches the grades again, along with the saved grade and the sections.
        statusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.showLoading();
                loadGradesInBackground();
            }
        });
        if (checkIntentExtras() == true) {
            showTitle();
            loadGradesInBackground();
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

    public void jumpMain(View v) {
        finish();
    }

    /**
     * Holds the screen weakly so that a message still queued does not keep a finished screen in
     * memory. It maps -150 to showing the sections and the other codes to the error, empty or
     * no-network states.
     */
    public static class ChallengeSectionHandler extends Handler {
        WeakReference<ChallengeSectionActivity> activityRef;

        public ChallengeSectionHandler(ChallengeSectionActivity activity) {
            activityRef = new WeakReference<ChallengeSectionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChallengeSectionActivity activity = activityRef.get();
            super.handleMessage(msg);
            // The screen may be gone by the time the loader's message arrives.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case -150:
                    activity.showSections();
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
     * Inner class, so a row tap can call startChallengePass on the screen that owns it.
     */
    public class ChallengeSectionAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<ChallengeSectionBean> sections;

        public ChallengeSectionAdapter(Context context,
                                       List<ChallengeSectionBean> sections) {
            this.context = context;
            this.sections = sections;
        }

        @Override
        public int getItemCount() {
            if (sections == null || sections.size() == 0) {
                return 0;
            } else {
                return sections.size();
            }
        }

        @Override
        public ChallengeSectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChallengeSectionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_challenge_section, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ChallengeSectionViewHolder) holder, position);
        }

        /**
         * Each row shows the section name, how many users have passed it and the most points it
         * can give. The whole row is the tap target.
         */
        public void bindHolder(final ChallengeSectionViewHolder holder, final int position) {
            holder.nameView.setText(sections.get(position).getChallengeSectionName());
            holder.useNumView.setText(sections.get(position).getCurrentUseNum() + "已闯关成功");
            holder.pointsView.setText("可获" + sections.get(position).getMostGetAccumulatePoint());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startChallengePass(position);
                }
            });
        }

        class ChallengeSectionViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView useNumView;
            TextView pointsView;

            public ChallengeSectionViewHolder(View itemView) {
                super(itemView);
                pointsView = (TextView) itemView.findViewById(R.id.tv_section_can_get_accumulate_points);
                nameView = (TextView) itemView.findViewById(R.id.tv_challengn_section_name);
                useNumView = (TextView) itemView.findViewById(R.id.tv_challengn_section_use_num);
            }
        }
    }
}
