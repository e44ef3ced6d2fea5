/*
 * Lists a student's wrong-question categories. onCreateViewLazy shows a loading dialog, reads the
 * student ID from the arguments and prepares the RecyclerView. A worker thread then fetches the
 * categories through ServerApi and hands back to the UI thread to attach the adapter and close the
 * dialog. The inner WrongQuestionAdapter reads the fragment's wrongQuestionTypes and resources
 * fields directly. Each row's tap asks MainActivity to open the items of that category.
 */
package app.fragment;

import DataStructure.WrongQuestionTypeBean;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.network.ServerApi;

import com.shizhefei.fragment.LazyFragment;
import com.zalrinor.MainActivity;
import com.zalrinor.R;

import telrafen.MaterialBadgeTextView;

import java.util.List;

import tool.LoadingDialog;

public class WrongQuestionFragment extends LazyFragment {
    /**
     * Argument key shared with code that creates this fragment, such as TaskTabFragment.
     */
    public static String STUDENT_ID_KEY = "student_id";
    private Resources resources;
    private int studentId;
    private RecyclerView recyclerView;
    private List<WrongQuestionTypeBean> wrongQuestionTypes;
    private MainActivity mainActivity;
    private int pageIndex = 0;
    private boolean visible = true;
    private boolean loading = false;
    private boolean refreshing = false;

    class WrongQuestionAdapter extends RecyclerView.Adapter<WrongQuestionAdapter.WrongQuestionViewHolder> {

        class WrongQuestionViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemLayout;
            ImageView headIcon, arrowIcon;
            TextView typeNameText, wrongNumText, reviewNumText;
            MaterialBadgeTextView lastWrongBadge;

            public WrongQuestionViewHolder(View itemView) {
                super(itemView);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
                headIcon = (ImageView) itemView.findViewById(R.id.iv_head);
                typeNameText = (TextView) itemView.findViewById(R.id.tv_wrong_question_type);
                wrongNumText = (TextView) itemView.findViewById(R.id.tv_wrong_question_num);
                reviewNumText = (TextView) itemView.findViewById(R.id.tv_can_review_wrong_question_num);
                arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow);
                lastWrongBadge = (MaterialBadgeTextView) itemView.findViewById(R.id.tv_last_wrong_question_num);
            }
        }

        @Override
        public WrongQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Creation is delegated to inflateHolder, and binding likewise to bindHolder.
            return inflateHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // wrongQuestionTypes is null when the server fetch failed, and the list is then empty.
            return wrongQuestionTypes == null ? 0 : wrongQuestionTypes.size();
        }

        public void bindHolder(WrongQuestionViewHolder holder, final int position) {
            holder.typeNameText.setText(wrongQuestionTypes.get(position).getQuestionTypeName());

            // The badge appears only for a positive count: 3 shows the text 3, while 0 hides the
            // badge so a recycled row does not keep an older value.
            if (wrongQuestionTypes.get(position).getLastWrongQuestonTime() > 0) {
                holder.lastWrongBadge.setVisibility(View.VISIBLE);
                holder.lastWrongBadge.setText(wrongQuestionTypes.get(position).getLastWrongQuestonTime() + "");
            } else {
                holder.lastWrongBadge.setVisibility(View.GONE);
            }
            // Types below 10 get ic_word and one pair of unit strings, and all others get
            // ic_question and the other pair. For example, type 5 takes the first branch and type
            // 12 the second.
            if (wrongQuestionTypes.get(position).getWrongQuestionType() < 10) {
                holder.headIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_word));
                holder.wrongNumText.setText(wrongQuestionTypes.get(position).getWrongQuestionTime() + "\u8bcd");
                holder.reviewNumText.setText(wrongQuestionTypes.get(position).getCanReviewQuetionNum() + "\u8bcd\u53ef\u590d\u4e60");
            } else {
                holder.headIcon.setImageDrawable(resources.getDrawable(R.drawable.ic_question));
                holder.wrongNumText.setText(wrongQuestionTypes.get(position).getWrongQuestionTime() + "\u9898");
                holder.reviewNumText.setText(wrongQuestionTypes.get(position).getCanReviewQuetionNum() + "\u9898\u53ef\u590d\u4e60");
            }

            // The listener is set on every bind, so a recycled row opens the category at its new
            // position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.openWrongItems(wrongQuestionTypes.get(position).getWrongQuestionType());
                }
            });
        }

        @Override
        public void onBindViewHolder(WrongQuestionViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public WrongQuestionViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the row the RecyclerView's
            // layout params and leaves attaching the row to the RecyclerView.
            return new WrongQuestionViewHolder(LayoutInflater.from(WrongQuestionFragment.this.getActivity()).inflate(R.layout.item_wrong_question_type, parent, false));
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_wrong_question);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
    }

    private void loadData() {
        resources = getResources();
        // Runs on the worker thread. resources is also set here, and bindHolder needs it, so the
        // adapter is attached only after this method returns.
        wrongQuestionTypes = ServerApi.getWrongQuestionTypes(studentId);
//        加载数据
    }

    private void initAdapter() {
        WrongQuestionAdapter adapter = new WrongQuestionAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_second_wrong_question_book);
        // The dialog is shown here and dismissed on the UI thread once loadData's server fetch,
        // run on a worker thread, has ended.
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
//        获取传过来的参数
        studentId = getArguments().getInt(STUDENT_ID_KEY);
        // The worker thread posts back to the UI thread through this stored activity.
        mainActivity = (MainActivity) getActivity();
        initRecyclerView();
        // The fetch runs off the main thread. The adapter is created inside the posted Runnable
        // because the RecyclerView may only be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadData();
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Until this runs the RecyclerView has no adapter, so nothing is drawn
                        // while the dialog is showing.
                        initAdapter();
                        loadingDialog.dismiss();
                    }
                });
            }
        }).start();
    }
}
