/*
 * Shows the single-choice sub-questions of one question, one row per selection bean. Each getView
 * inflates a new row and renders the sub-question text through AnswerContentView and the options
 * through QuestionView. A chosen option is passed to OnOptionSelectedListener together with the
 * row's position. In analysis mode the constructor swaps in the merged list from
 * mergeSmallQuestionAnalyze, and each row also shows the correct answer and its analysis.
 */
package adapter;

import DataStructure.QuestionSingleSelectionBean;
import DataStructure.QuestionTransferBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrinor.R;

import telrafen.AnswerContentView;
import telrafen.QuestionView;

import java.util.List;

public class SingleSelectAdapter extends BaseAdapter {

    public List<QuestionSingleSelectionBean> selections;
    
    /**
     * Its isAllowedModify array is indexed by row position, so it needs at least one entry per
     * selection.
     */
    public QuestionTransferBean transferBean;
    Context context;
    private boolean isAnalysis;

    private int defaultWidth = 120;
    private int defaultHeight = 50;
    OnOptionSelectedListener listener;

    public SingleSelectAdapter(Context context, boolean isAnalysis, QuestionTransferBean transferBean, List<QuestionSingleSelectionBean> selections, OnOptionSelectedListener listener) {
        this.context = context;
        this.isAnalysis = isAnalysis;
        this.transferBean = transferBean;
        this.selections = selections;
        this.listener = listener;
        // The merged list replaces the one passed in, so in analysis mode getCount and every
        // position refer to the merged entries.
        if (isAnalysis){
            this.selections = QuestionSingleSelectionBean.mergeSmallQuestionAnalyze(selections);
        }
    }

    @Override
    public int getCount() {
        return selections.size();
    }

    @Override
    public Object getItem(int position) {
        return selections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is always replaced by a freshly inflated row, so each call also builds new
        // subject and option views.
        convertView = LayoutInflater.from(context).inflate(R.layout.content_single_select_question, null);
        LinearLayout includeSubject = (LinearLayout) convertView.findViewById(R.id.include_small_single_select_question_subject);
        TextView order = (TextView) convertView.findViewById(R.id.tv_question_order);
        QuestionSingleSelectionBean selection = selections.get(position);
        // A lone sub-question is left unnumbered and its label is hidden; otherwise the label
        // shows the sub-question's order number.
        if (position == 0 && selections.size() == 1) {
            order.setVisibility(View.GONE);
        } else {
            order.setText("第" + selection.getQuestionOrderNum() + "小题");
        }
        // An empty subject hides the subject area; the subject must not be null, because length()
        // is called on it.
        if (selection.getQuetionSubject().length() < 1) {
            includeSubject.setVisibility(View.GONE);
        } else {
            includeSubject.setVisibility(View.VISIBLE);
            AnswerContentView subjectView = new AnswerContentView(context, isAnalysis, selection.getQuestionType(), includeSubject, new AnswerContentView.ProgressListener() {
                @Override
                public void onProgress(int status) {

                }
            });
            subjectView.setContent(selection.getQuetionSubject(), selection.getSpaceReplace());
        }

        QuestionView singleSelectView = new QuestionView(context, transferBean.getIsAllowedModify()[position], selection.getOptionsNum(), position, 150, convertView, new QuestionView.SelectListener() {
            @Override
            public void onSelected(int code) {
                // The option code is forwarded as text together with this row's position.
                listener.onOptionSelected(position, code + "");
            }
        });
        singleSelectView.setOptions(selection.getOptions(), selection.getConfuseOptionCompareArray());
        // A user answer below zero means nothing has been chosen yet, so no option is preselected.
        if (selection.getUserAnswer() > -1) {
            singleSelectView.selectOption(selection.getUserAnswer());
        }
        if (isAnalysis) {
            // The first answer entry is parsed as the correct option index, so it must be a
            // decimal integer or parseInt throws NumberFormatException.
            singleSelectView.showResult(Integer.parseInt(selection.getAnswer()[0]), selection.getAnalysis());
        }
        return convertView;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = Integer.parseInt(String.valueOf(v.getTag()));
            switch (v.getId()) {
            }
        }
    };

    


    /**
     * Implemented by the owner to record a choice; it receives the row position and the chosen
     * option code as text.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, String answer);

    }
}
