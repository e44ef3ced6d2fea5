/*
 * Shows a ranked list of the students in the current user's class, using one of three rankings
 * chosen by the "ranking_type" argument. Being a LazyFragment, it builds its content in
 * onCreateViewLazy, and there it reads the argument, fetches the ranking and attaches the adapter.
 * loadRankingData calls ServerApi directly with the user's class-and-grade id, then passes the
 * result through StudentRankingBean.generateStudentRanking. The adapter reads the rankingList
 * field each time it binds a row, and colours rows by rank and by whether the row is the current
 * student.
 */
package app.fragment;

import DataStructure.StudentRankingBean;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shizhefei.fragment.LazyFragment;
import com.zalrinor.MyApplication;
import com.zalrinor.R;

import app.network.ServerApi;

import java.util.ArrayList;

public class RankingFragment extends LazyFragment {
	private Resources resources = null;
	
	private RecyclerView recyclerView;
	private RankingAdapter adapter;
	
	/**
	 * Written by loadRankingData and read by the adapter. Replacing it changes what the next bind
	 * shows.
	 */
	private ArrayList<StudentRankingBean> rankingList;
	private int rankingType;
	
	private MyApplication app;
	
	/**
	 * Public re-entry point that fetches again and attaches a new adapter in place of the old one.
	 */
	public void loadData() {
		

		loadRankingData();

		setupRecyclerView();
	}
	
	
	/**
	 * For a type other than 8103, 8104 or 8105, rankingList keeps its previous value (null before
	 * any load), and that value still goes to generateStudentRanking.
	 */
	private void loadRankingData() {
		int classId = app.getUserData().getClassandgtadeid();
		// the ranking type comes from the "ranking_type" argument
		switch (rankingType) {
		case 8103:
			rankingList = ServerApi.getRankingByPraise(classId);
			break;
		case 8104:
			rankingList = ServerApi.getRankingByAccumulatePoints(classId, false);
			break;
		case 8105:
			rankingList = ServerApi.getRankingByPhysicalStrength(classId);
			break;
		default:
			break;
		}
		rankingList = StudentRankingBean.generateStudentRanking(rankingList);
	}
	
	
	/**
	 * Each call creates a new layout manager and adapter, so calling it again resets scroll state.
	 */
	private void setupRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));		
		adapter = new RankingAdapter();
		recyclerView.setAdapter(adapter);
	}
	
	
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_second_task);
        resources = getResources();
        
		// Bundle.getInt returns 0 when the key is missing, and 0 falls into the default branch of
		// loadRankingData.
		rankingType = getArguments().getInt("ranking_type");
		app = (MyApplication) getActivity().getApplicationContext();
        
        recyclerView = (RecyclerView) findViewById(R.id.rv_task);
        loadRankingData();
		setupRecyclerView();
    }
    
    
    /**
     * A raw Adapter, so onBindViewHolder must cast to RankingViewHolder.
     */
    class RankingAdapter extends RecyclerView.Adapter {

		@Override
		public int getItemCount() {
			return rankingList.size();
		}

		public RankingViewHolder createRankingHolder(ViewGroup parent, int viewType) {
			return new RankingViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_student_ranking, parent, false));
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindRankingHolder((RankingViewHolder) holder, position);
		}

		/**
		 * Hides the class-and-grade and school views on every row. Every branch below sets all
		 * three text colours, so a recycled holder never keeps a colour from an earlier row.
		 */
		public void bindRankingHolder(RankingViewHolder holder, int position) {
			holder.rankView.setText(rankingList.get(position).getRanking() + "");
			holder.nameView.setText(rankingList.get(position).getStudentName() + "");
			holder.markView.setText(rankingList.get(position).getStudentMark() + "");
			holder.classGradeView.setVisibility(View.GONE);
			holder.schoolView.setVisibility(View.GONE);
			
			// For example, with ranks [1,2,2,2] the row at position 3 has rank 2 and position 1
			// also has rank 2, so it turns hotpink. With ranks [1,1,3,3] position 3 turns pink
			// because position 2 has rank 3. The get(1) and get(2) calls only happen when the
			// position is 3 or more, so the list has at least four entries.
			if (rankingList.get(position).getRanking() == 1) { //排名第一的用红色标识
				holder.nameView.setTextColor(resources.getColor(R.color.red));
				holder.markView.setTextColor(resources.getColor(R.color.red));
				holder.rankView.setTextColor(resources.getColor(R.color.red));
			} else if ((position < 3 && rankingList.get(position).getRanking() == 2)
				|| (position >= 3 && rankingList.get(position).getRanking() == 2
				&& ((rankingList.get(1).getRanking() == 2 || rankingList.get(2).getRanking() == 2)))) {
				holder.nameView.setTextColor(resources.getColor(R.color.hotpink)); //排名第二的用粉色标识
				holder.markView.setTextColor(resources.getColor(R.color.hotpink));
				holder.rankView.setTextColor(resources.getColor(R.color.hotpink));
			} else if ((position < 3 && rankingList.get(position).getRanking() == 3)
				|| (position >= 3 && rankingList.get(position).getRanking() == 3
				&& rankingList.get(2).getRanking() == 3)) {
				holder.nameView.setTextColor(resources.getColor(R.color.pink)); //排名第三的用粉色标识
				holder.markView.setTextColor(resources.getColor(R.color.pink));
				holder.rankView.setTextColor(resources.getColor(R.color.pink));
			} else {
				// The current student is matched by name, so any row with the same name as the
				// user is coloured fuchsia.
				if (app.getUserData().getStudentname().equals(rankingList.get(position).getStudentName())) {//排名是当前学生的用紫色标识
					holder.nameView.setTextColor(resources.getColor(R.color.fuchsia));
					holder.markView.setTextColor(resources.getColor(R.color.fuchsia));
					holder.rankView.setTextColor(resources.getColor(R.color.fuchsia));
				} else {
					holder.nameView.setTextColor(resources.getColor(R.color.black));
					holder.markView.setTextColor(resources.getColor(R.color.black));
					holder.rankView.setTextColor(resources.getColor(R.color.black));
				}
			}
		}
		
		
		/**
		 * Ignores viewType, so every row uses the item_student_ranking layout.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			return this.createRankingHolder(parent, viewType);
		}
		
		class RankingViewHolder extends RecyclerView.ViewHolder {
			TextView rankView;
			TextView nameView;
			RelativeLayout classSchoolLayout;
			TextView classGradeView;
			TextView schoolView;
			TextView markView;
			
			
			public RankingViewHolder(View itemView) {
				super(itemView);
				
				rankView = (TextView) itemView.findViewById(R.id.tv_student_rank);
				nameView = (TextView) itemView.findViewById(R.id.tv_student_name);
				classSchoolLayout = (RelativeLayout) itemView.findViewById(R.id.ll_student_class_and_school);
				classGradeView = (TextView) itemView.findViewById(R.id.tv_class_and_grade_name);
				schoolView = (TextView) itemView.findViewById(R.id.tv_school_name);
				markView = (TextView) itemView.findViewById(R.id.tv_student_mark);
			}
		}
    	
    }
}
