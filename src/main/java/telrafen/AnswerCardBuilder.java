/*
 * Builds an answer-sheet panel from a question list. The list's indexes are split into groups, and
 * each group gets one section view with a title taken from its first question's type and a grid of
 * numbered cells, added straight into the container. Each cell is a small map holding a displayed
 * number, a 0/1 value and the question's big and small positions. showResult decides once whether
 * the value comes from the stored result flags or from whether an answer was given. A cell tap
 * reports its two positions through the listener. All the building happens in the constructor.
 */
package telrafen;

import DataStructure.QuestionTransferBean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalrinor.R;

import java.util.ArrayList;
import java.util.HashMap;

import adapter.AnswerCardAdapter;
import tool.QuestionUtils;
import tool.StringUtils;

public class AnswerCardBuilder {
    Context context;
    ViewGroup container;
    ArrayList<QuestionTransferBean> questions;
    OnAnswerCardClickListener listener;
    private LayoutInflater inflater;
    /**
     * One inner list per section, in the order the sections are added; each entry is an index into
     * questions. createBigQuestionView reads the first entry of a group, so every group must hold
     * at least one index.
     */
    ArrayList<ArrayList<Integer>> groupedIndexes;
    HashMap<Integer, String> typeTitles;
    private boolean showResult;

    public AnswerCardBuilder(Context context, boolean showResult, ViewGroup container, ArrayList<QuestionTransferBean> questions, HashMap<Integer, String> typeTitles, OnAnswerCardClickListener listener) {
        this.context = context;
        this.showResult = showResult;
        this.container = container;
        this.questions = questions;
        this.listener = listener;
        this.typeTitles=typeTitles;
        // Grouping and the inflater must both be ready before addAllViews runs, because every
        // section is built from groupedIndexes during construction; container and the question
        // data must therefore be complete before the builder is created.
        groupedIndexes = QuestionUtils.groupByType(this.questions);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addAllViews();
    }

    /**
     * Each cell's value is 1 when the stored result flag is true. Types 1 and 9 give a single cell
     * from getUserRestult()[0]. Types 5, 6, 13 and 14 give one cell per contained question,
     * numbered by that sub-question's own order number. Any other type gives one cell per result
     * flag, numbered on from the question's order number. Example: order number 7 with three flags
     * gives cells 7, 8 and 9 with small orders 0, 1 and 2.
     */
    private ArrayList<HashMap<String, Integer>> buildResultItems(ArrayList<Integer> bigQuestionIndexes) {
        ArrayList<HashMap<String, Integer>> answerCardItems = new ArrayList<>();
        for (int i : bigQuestionIndexes) {
            int type = questions.get(i).getQuestionType();
            if (type == 1 || type == 9) {
                HashMap<String, Integer> item = new HashMap<>();
                item.put("num", questions.get(i).getQuestionOrderNum());
                item.put("value", questions.get(i).getUserRestult()[0] ? 1 : 0);
                item.put("big_question_list_order", i);
                item.put("small_question_list_order", 0);
                answerCardItems.add(item);
            } else if (type==5||type==6||type==13||type==14) {
                // getUserRestult() must have at least as many entries as there are contained
                // questions, since index j is read from it for each sub-question.
                for (int j = 0; j < questions.get(i).getContainQuestion().size(); j++) {
                    HashMap<String, Integer> item = new HashMap<>();
                    item.put("num", questions.get(i).getContainQuestion().get(j).getQuestionOrderNum());
                    item.put("value", questions.get(i).getUserRestult()[j] ? 1 : 0);
                    item.put("big_question_list_order", i);
                    item.put("small_question_list_order", j);
                    answerCardItems.add(item);
                }
            } else {
                for (int j = 0; j < questions.get(i).getUserRestult().length; j++) {
                    HashMap<String, Integer> item = new HashMap<>();
                    item.put("num", questions.get(i).getQuestionOrderNum() + j);
                    item.put("value", (questions.get(i).getUserRestult()[j]) ? 1 : 0);
                    item.put("big_question_list_order", i);
                    item.put("small_question_list_order", j);
                    answerCardItems.add(item);
                }
            }
        }
        return answerCardItems;
    }

    /**
     * Same cell layout as buildResultItems, but the value marks whether an answer was given. For
     * single and consecutive types that means text accepted by StringUtils.isValidText; for the
     * contained types it means a sub-question getUserAnswer() above 0.
     */
    private ArrayList<HashMap<String, Integer>> buildAnswerItems(ArrayList<Integer> bigQuestionIndexes) {
        ArrayList<HashMap<String, Integer>> answerCardItems = new ArrayList<>();
        for (int i : bigQuestionIndexes) {
            int type = questions.get(i).getQuestionType();
            if (type == 1 || type == 9) {
                HashMap<String, Integer> item = new HashMap<>();
                item.put("num", questions.get(i).getQuestionOrderNum());
                item.put("value", StringUtils.isValidText(questions.get(i).getUserAnswer()[0]) ? 1 : 0);
                item.put("big_question_list_order", i);
                item.put("small_question_list_order", 0);
                answerCardItems.add(item);
            } else if (type == 5||type==6||type==13||type==14) {
                for (int j = 0; j < questions.get(i).getContainQuestion().size(); j++) {
                    HashMap<String, Integer> item = new HashMap<>();
                    item.put("num", questions.get(i).getContainQuestion().get(j).getQuestionOrderNum());
                    item.put("value", questions.get(i).getContainQuestion().get(j).getUserAnswer() > 0 ? 1 : 0);
                    item.put("big_question_list_order", i);
                    item.put("small_question_list_order", j);
                    answerCardItems.add(item);
                }
            } else {
                // The number of cells comes from getUserRestult(), while the values read
                // getUserAnswer()[j], so the answer array must be at least as long as the result
                // array.
                for (int j = 0; j < questions.get(i).getUserRestult().length; j++) {
                    HashMap<String, Integer> item = new HashMap<>();
                    item.put("num", questions.get(i).getQuestionOrderNum() + j);
                    item.put("value", (StringUtils.isValidText(questions.get(i).getUserAnswer()[j])) ? 1 : 0);
                    item.put("big_question_list_order", i);
                    item.put("small_question_list_order", j);
                    answerCardItems.add(item);
                }
            }
        }
        return answerCardItems;
    }


    /**
     * Returns the section for the group at typeIndex without attaching it; addAllViews does the
     * adding.
     */
    public View createBigQuestionView(int typeIndex) {
        AnswerCardHolder answerCardHolder = new AnswerCardHolder();
        View view = inflater.inflate(R.layout.include_question_answer_card_big_question, null);
        answerCardHolder.titleView = (TextView) view.findViewById(R.id.tv_big_question_type);
        answerCardHolder.gridView = (MyGridView) view.findViewById(R.id.gv_question_answer_card);

        // The section title follows the type of the group's first question; typeTitles.get returns
        // null for a type with no entry.
        int questionIndex = groupedIndexes.get(typeIndex).get(0);
        int type = questions.get(questionIndex).getQuestionType();
        answerCardHolder.titleView.setText(typeTitles.get(type));

        AnswerCardAdapter answerCardAdapter;
        ArrayList<HashMap<String, Integer>> answerCardItems = new ArrayList<>();
        if(showResult){
            answerCardItems = buildResultItems(groupedIndexes.get(typeIndex));
        }else {
            answerCardItems = buildAnswerItems(groupedIndexes.get(typeIndex));
        }
        answerCardAdapter = new AnswerCardAdapter(context, showResult,type, answerCardItems);
        answerCardHolder.gridView.setAdapter(answerCardAdapter);
        answerCardHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each cell view must carry its AnswerCardAdapter.CardViewHolder as its tag,
                // because bigOrder and smallOrder are read from that tag; listener is called
                // directly and must not be null.
                AnswerCardAdapter.CardViewHolder cardViewHolder = (AnswerCardAdapter.CardViewHolder) view.getTag();
                listener.onItemSelected(cardViewHolder.bigOrder,cardViewHolder.smallOrder);
            }
        });

        return view;
    }

    /**
     * Each call appends one new section per group to the container, and the constructor already
     * makes one such call.
     */
    public void addAllViews(){
        for (int i = 0; i < groupedIndexes.size(); i++) {
            container.addView(createBigQuestionView(i));
        }
    }
    public interface OnAnswerCardClickListener {
        void onItemSelected(int bigOrder, int smallOrder);
    }


    /**
     * Holds a section's two looked-up views only while createBigQuestionView fills them.
     */
    public class AnswerCardHolder {
        public TextView titleView;
        public MyGridView gridView;
    }
}
