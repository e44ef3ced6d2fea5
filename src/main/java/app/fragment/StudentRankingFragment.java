/*
 * Shows a class ranking chosen by a type code in the fragment arguments, or a prompt to join a
 * class when no ranking rows come back. loadRankings reads the type, the class-and-grade ID and
 * the user name, then calls the matching ServerApi ranking method and sets the heading text. A
 * non-empty result is passed through StudentRankingBean.generateStudentRanking. showRankings then
 * either binds RankingAdapter and shows the user's position, or wires the join button to the host
 * activity, which must implement JoinClassListener. initViews has to run first because
 * loadRankings already writes to rankExplain.
 */
package app.fragment;

import DataStructure.StudentRankingBean;

import adapter.RankingAdapter;
import callback.JoinClassListener;
import app.network.ServerApi;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.shizhefei.fragment.LazyFragment;
import com.zalrinor.R;

import java.util.ArrayList;

public class StudentRankingFragment extends LazyFragment {

    JoinClassListener listener;
    private LinearLayout rankListLayout;
    private LinearLayout noClassLayout;
    private TextView noClassExplain;
    private TextView joinClassButton;
    private TextView profileClassText;
    private TextView rankExplain;
    private TextView currentRankText;
    private ListView rankListView;

    private int classAndGradeId;
    private float userMark;
    private String userName;
    private int rankingType;
    ArrayList<StudentRankingBean> rankings;

    private void initViews() {
        noClassLayout = (LinearLayout) findViewById(R.id.ll_no_join_class);
        noClassExplain = (TextView) findViewById(R.id.tv_no_join_class_explain);
        joinClassButton = (TextView) findViewById(R.id.tv_join_class);
        profileClassText = (TextView) findViewById(R.id.tv_profile_class);
        rankListLayout = (LinearLayout) findViewById(R.id.ll_student_rank_list);
        rankExplain = (TextView) findViewById(R.id.tv_student_rank_explain);
        currentRankText = (TextView) findViewById(R.id.tv_student_current_ranking);
        rankListView = (ListView) findViewById(R.id.lv_student_ranking);
    }

    private void loadRankings() {
//        用于传递数据,获取排行榜类型
        Bundle arguments = getArguments();
        // A missing type reads as 0, which falls to the default case and ends in the join-class
        // prompt.
        rankingType = arguments.getInt("intent_ranking_type");
//        班级和年级id
        classAndGradeId = arguments.getInt("intent_class_and_grade_id");
        userMark = arguments.getFloat("intent_user_mark");
        userName = arguments.getString("intent_user_name");
//        获取排行榜的数据
        switch (rankingType) {
//            点赞榜
            case 8103:
                rankings = ServerApi.getRankingByPraise(classAndGradeId);
                // The heading is set only in the two known cases; for any other type rankExplain
                // keeps its layout text.
                rankExplain.setText("\u8d5e\u7f8e\u503c\u6392\u884c\u699c");
                break;
//            积分榜
            case 8104:
                rankings = ServerApi.getRankingByAccumulatePoints(classAndGradeId, false);
//                    设置提示字符
                rankExplain.setText("\u5f53\u524d\u79ef\u5206\u6392\u884c\u699c");
                break;
            default:
                // A null list, like an empty one, makes showRankings show the not-joined layout.
                rankings = null;
        }
        // A null or empty result is left as it is for showRankings (generateStudentRanking needs a row).
        if (rankings != null && rankings.size() > 0)
            rankings = StudentRankingBean.generateStudentRanking(rankings);
//        取得MainActivity
        listener = (JoinClassListener) getActivity();
    }

    private void showRankings() {
        if (rankings == null || rankings.size() < 1) {
//            隐藏排行榜
            rankListLayout.setVisibility(View.GONE);
//            显示 “未加入班级”
            noClassLayout.setVisibility(View.VISIBLE);
//                该Listener用于用户点击 加入班级 时通过班级码加入班级
            joinClassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is assigned at the end of loadRankings, so that call must precede
                    // showRankings.
                    listener.joinClassByClassCode();
                }
            });
        } else {
            //            设置可见
            rankListLayout.setVisibility(View.VISIBLE);
//            设置隐藏
            noClassLayout.setVisibility(View.GONE);
            // The position is found by matching userName against the rows returned by
            // generateStudentRanking.
            int rank = StudentRankingBean.getStudentPosition(userName, rankings);
//            提示当前排名，若rank<=0,说明错了，此时应该隐藏
            if (rank > 0) {
                currentRankText.setVisibility(View.VISIBLE);
                currentRankText.setText("\u5f53\u524d\u6392\u540d\uff1a" + rank);
            } else {
                currentRankText.setVisibility(View.GONE);
            }
            // Besides the row layout and rows, the adapter receives the class-and-grade ID and the
            // user name.
            RankingAdapter adapter = new RankingAdapter(getContext(), R.layout.item_student_ranking, classAndGradeId,
                    rankings, userName);
            rankListView.setAdapter(adapter);
//            获得焦点
            currentRankText.requestFocus();
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.list_student_ranking_fragment);
        initViews();
        loadRankings();
        showRankings();
    }
}
