/*
 * Binds ranking entries to list rows with rank, name and mark, and in one mode also class and
 * school. Each row's colour comes from its rank: the first three ranks each have their own colour,
 * the current student's row gets another, and all remaining rows are black. Colours and the
 * class-and-school block are set on every call, so a recycled row never keeps the state of its
 * previous entry.
 */
package adapter;

import DataStructure.StudentRankingBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrinor.R;

import java.util.List;

import tool.StringUtils;

public class RankingAdapter extends ArrayAdapter<StudentRankingBean> {

    Context context;
    List<StudentRankingBean> rankings;
    /**
     * Compared with equals against each entry's name, so it must not be null once any row reaches
     * the final colour branch.
     */
    String currentStudentName;
    int layoutResId, mode;

    public RankingAdapter(Context context, int layoutResourceId, int mode, List<StudentRankingBean> rankings, String currentStudentName) {
        super(context, layoutResourceId, rankings);
        this.rankings = rankings;
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.currentStudentName = currentStudentName;
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        }
        TextView ranking = (TextView) convertView.findViewById(R.id.tv_student_rank);
        TextView studentName = (TextView) convertView.findViewById(R.id.tv_student_name);
        TextView studentMark = (TextView) convertView.findViewById(R.id.tv_student_mark);
        TextView className = (TextView) convertView.findViewById(R.id.tv_class_and_grade_name);
        TextView school = (TextView) convertView.findViewById(R.id.tv_school_name);
        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.ll_student_class_and_school);
        ranking.setText(rankings.get(position).getRanking() + "");
        studentName.setText(rankings.get(position).getStudentName());
        studentMark.setText(rankings.get(position).getStudentMark() + "");
        // 该模式下显示班级和学校
        if (mode == -2003) {
            layout.setVisibility(View.VISIBLE);
            // A missing or invalid class or school name falls back to the matching placeholder
            // string.
            className.setText(StringUtils.isValidText(rankings.get(position).getClassAndGradeName()) ? rankings.get(position).getClassAndGradeName() : context.getResources().getString(R.string.no_class_message));
            school.setText(StringUtils.isValidText(rankings.get(position).getSchoolName()) ? rankings.get(position).getSchoolName() : context.getResources().getString(R.string.no_school_message));
        } else {
            layout.setVisibility(View.GONE);
        }
        // A rank of 2 at position 3 or later takes the rank-2 colour only if index 1 or 2 also
        // holds rank 2, and a later rank 3 takes the rank-3 colour only if index 2 holds rank 3.
        // This means only ties that reach into the first three slots share those colours. Example:
        // ranks 1,2,2,2 make position 3 hotpink, while ranks 1,1,1,2 leave it black. Indexes 1 and
        // 2 always exist when the position is 3 or more.
        if (rankings.get(position).getRanking() == 1) {
            studentName.setTextColor(context.getResources().getColor(R.color.red));
            studentMark.setTextColor(context.getResources().getColor(R.color.red));
            ranking.setTextColor(context.getResources().getColor(R.color.red));
        } else if ((position < 3 && rankings.get(position).getRanking() == 2)
                || (position >= 3 && rankings.get(position).getRanking() == 2 && (rankings.get(1).getRanking() == 2 || rankings.get(2).getRanking() == 2))) {
            studentName.setTextColor(context.getResources().getColor(R.color.hotpink));
            studentMark.setTextColor(context.getResources().getColor(R.color.hotpink));
            ranking.setTextColor(context.getResources().getColor(R.color.hotpink));
        } else if ((position < 3 && rankings.get(position).getRanking() == 3)
                || (position >= 3 && rankings.get(position).getRanking() == 3 && rankings.get(2).getRanking() == 3)) {
            studentName.setTextColor(context.getResources().getColor(R.color.pink));
            studentMark.setTextColor(context.getResources().getColor(R.color.pink));
            ranking.setTextColor(context.getResources().getColor(R.color.pink));
        } else {
            // Only rows outside the three rank colours are checked for the current student, so a
            // current student ranked first stays red.
            if (currentStudentName.equals(rankings.get(position).getStudentName())) {
                studentName.setTextColor(context.getResources().getColor(R.color.fuchsia));
                studentMark.setTextColor(context.getResources().getColor(R.color.fuchsia));
                ranking.setTextColor(context.getResources().getColor(R.color.fuchsia));

            } else {
                studentName.setTextColor(context.getResources().getColor(R.color.black));
                studentMark.setTextColor(context.getResources().getColor(R.color.black));
                ranking.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
        return convertView;
    }

}
