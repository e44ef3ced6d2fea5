/*
 * Binds wrong-book questions to RecyclerView rows that all use one layout. bindViewHolder first
 * shows again the sections a recycled holder may have hidden. The control type then decides how
 * the options appear: as a four-slot table, as one large image, as a comma-joined line, or as a
 * count of contained questions. After that it fills in chapter, knowledge point, difficulty stars,
 * order, type, and a subject shown either as an image or as shortened text. The textLength field
 * carries the subject length limit from the switch to the subject step.
 */
package adapter;

import DataStructure.QuestionTransferBean;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalrinor.R;

import java.util.List;

import tool.StringUtils;
import tool.ViewUtils;

/**
 * Lists wrong-book questions. Each row's layout depends on the question's control type
 * (controlQuestionType, 1 to 7).
 */
public class WrongBookAdapter extends RecyclerView.Adapter {

    /**
     * Most types cut the subject at 120 characters; 50 doubled gives the 100-character cap on the
     * comma-joined options line.
     */
    private static int defaultTextLength = 120, longTextLength = 50;
    /**
     * Shared across binds and set in the switch; a control type outside 1 to 7 sets nothing, so it
     * keeps the value left by the previous bind.
     */
    private int textLength = defaultTextLength;
    private List<QuestionTransferBean> questions;
    private Context context;

    public WrongBookAdapter(Context context, List<QuestionTransferBean> questions) {
        this.questions = questions;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public QuestionViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_wrong_book_question, viewGroup, false);
        return new QuestionViewHolder(v);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates QuestionViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
        bindViewHolder((QuestionViewHolder) viewHolder, pos);
    }

    /**
     * Every view type gets the same layout; inflateViewHolder receives viewType but does not use
     * it to choose a layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public void bindViewHolder(QuestionViewHolder holder, final int pos) {
        final QuestionTransferBean answer = questions.get(pos);
        holder.wrongCount.setVisibility(View.GONE);
        holder.wrongCountExplain.setVisibility(View.GONE);
        // A recycled holder may still hide these from its last row, so they are shown first.
        holder.containInfo.setVisibility(View.VISIBLE);
        holder.optionAnswer.setVisibility(View.VISIBLE);
        holder.optionsLayout.setVisibility(View.VISIBLE);
        // Only control types 1 to 7 have a case; any other type keeps just the visibility resets
        // above.
        switch (answer.getControlQuestionType()) {
            case 1:
                textLength = defaultTextLength;
                holder.containInfo.setVisibility(View.GONE);
                // Type 1 shows its options through the image or the table below, so the single
                // options line is hidden.
                holder.options.setVisibility(View.GONE);
                // A single option of file type 8002 (the image case) replaces
                // the A–D table with one large image.
                if (answer.getOptions().length == 1 && ViewUtils.getFileMessageType(answer.getOptions()[0]) == 8002) {
                    // 遇到选项是图片的情况
                    holder.optionsImage.setVisibility(View.VISIBLE);
                    holder.optionsTable.setVisibility(View.GONE);
                    try {
                        // A failed load is printed, and binding continues with the rest of the
                        // row.
                        ViewUtils.loadImage(context, holder.optionsImage, answer.getOptions()[0], 35);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.optionsImage.setVisibility(View.GONE);
                    // 选项不是图片的情况
                    holder.optionsTable.setVisibility(View.VISIBLE);
                    TextView[] optionsText = new TextView[]{holder.optionAText, holder.optionBText, holder.optionCText, holder.optionDText};
                    // The two arrays pair text and image views by index, 0 for A through 3 for D,
                    // and the hiding step below relies on that order.
                    ImageView[] optionsImage = new ImageView[]{holder.optionAImage, holder.optionBImage, holder.optionCImage, holder.optionDImage};
                    // There are only four slots, so a type-1 question with more than four options
                    // throws ArrayIndexOutOfBoundsException here.
                    for (int i = 0; i < answer.getOptions().length; i++) {
                        // A recycled holder may have hidden this slot and its row for a shorter row.
                        ((View) optionsText[i].getParent()).setVisibility(View.VISIBLE);
                        ((View) optionsText[i].getParent().getParent()).setVisibility(View.VISIBLE);
                        // Each slot shows either an image or text, never both, depending on the
                        // option's file type.
                        if (ViewUtils.getFileMessageType(answer.getOptions()[i]) == 8002) {
                            optionsImage[i].setVisibility(View.VISIBLE);
                            optionsText[i].setVisibility(View.GONE);
                            try {
                                ViewUtils.loadImage(context, optionsImage[i], answer.getOptions()[i], 25);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            optionsImage[i].setVisibility(View.GONE);
                            optionsText[i].setVisibility(View.VISIBLE);
                            optionsText[i].setText(answer.getOptions()[i]);
                        }
                    }
                    // Slots are hidden from D backwards. twoColumnCount remembers the last hidden
                    // odd index, so a table row is hidden only when both of its slots are gone.
                    // Example with two options: sum is 2; i = 1 hides D and sets the count to 3; i
                    // = 2 hides C, finds that 3 equals 4 - 2 + 1, and hides the row holding C and
                    // D. With three options only D is hidden, and its row stays visible.
                    if (optionsText.length > answer.getOptions().length) {
                        //无用的视图全部隐藏，不仅仅是隐藏一行同时拥有两个布局的第一行
                        int sum = optionsText.length - answer.getOptions().length;
                        int twoColumnCount = -1;
                        for (int i = 1; i <= sum; i++) {
                            LinearLayout nodeLay = (LinearLayout) optionsText[optionsText.length - i].getParent();
                            nodeLay.setVisibility(View.GONE);
                            // With zero options, i = 2 hides the C–D row as above, i = 3 hides B
                            // and records 1, and i = 4 hides A and then the A–B row too, since 1
                            // equals 4 - 4 + 1.
                            if (twoColumnCount != -1 && twoColumnCount % 2 == 1 && twoColumnCount == optionsText.length - i + 1) {
                                TableRow row = (TableRow) nodeLay.getParent();
                                row.setVisibility(View.GONE);
                                twoColumnCount = -1;
                            } else {
                                twoColumnCount = optionsText.length - i;
                            }
                        }
                    }
                }
                break;
            case 2:
            case 3:
                textLength = defaultTextLength;
                holder.containInfo.setVisibility(View.GONE);
                // Types 2 and 3 show no options at all, so the whole options area is hidden.
                holder.optionsLayout.setVisibility(View.GONE);
                holder.optionsTable.setVisibility(View.GONE);
                break;
            case 4:
            case 7:
                textLength = defaultTextLength;
                holder.containInfo.setVisibility(View.GONE);
                holder.optionsTable.setVisibility(View.GONE);
                // Uses the same single-image test as type 1, but any other option set is shown as
                // one comma-separated line instead of the table.
                if (answer.getOptions().length == 1 && ViewUtils.getFileMessageType(answer.getOptions()[0]) == 8002) {
                    // 遇到选项是图片的情况
                    holder.optionsImage.setVisibility(View.VISIBLE);
                    holder.options.setVisibility(View.GONE);
                    try {
                        ViewUtils.loadImage(context, holder.optionsImage, answer.getOptions()[0], 35);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.optionsImage.setVisibility(View.GONE);
                    //选项不是图片的情况
                    holder.options.setVisibility(View.VISIBLE);
                    String optText = StringUtils.ellipsize(StringUtils.joinWithComma(answer.getOptions()), longTextLength * 2);
                    holder.options.setText(optText);
                }
                break;
            case 5:
            case 6:
                // Types 5 and 6 keep the contain-info block visible from the reset, show how many
                // questions they contain, and let the subject run to 240 characters.
                holder.optionAnswer.setVisibility(View.GONE);
                textLength = defaultTextLength * 2;
                holder.containQuestionNum.setText("" + answer.getContainQuestion().size());
                break;
        }
        holder.chapterText.setText(answer.getMinChapter());
        holder.knowledgeText.setText(answer.getKnowLedge());

        holder.wrongCountExplain.setVisibility(View.GONE);
        holder.wrongCount.setVisibility(View.GONE);
        // The scale makes 100 fill all five stars; for example 60 gives 60 / 100 × 5 = 3 stars,
        // and the float cast comes before the division so the fraction is kept.
        holder.difficultyBar.setRating((float) answer.getDifficulty() / 100 * 5);
        holder.questionOrder.setText(answer.getQuestionOrder());
        holder.questionType.setText(answer.getQuestionTypeString());
        // A subject that is null or shorter than five characters is not shown at all, either as an
        // image or as text.
        if (answer.getQuetionSubject() == null || answer.getQuetionSubject().length() < 5) {
            holder.question.setVisibility(View.GONE);
            holder.questionSubject.setVisibility(View.GONE);
        } else {
            // Uses the same image file-type test as the options; an image subject takes the place
            // of the text view.
            if (ViewUtils.getFileMessageType(answer.getQuetionSubject()) == 8002) {
                holder.question.setVisibility(View.GONE);
                holder.questionSubject.setVisibility(View.VISIBLE);
                try {
                    ViewUtils.loadImage(context, holder.questionSubject, answer.getQuetionSubject(), 35);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.question.setVisibility(View.VISIBLE);
                holder.questionSubject.setVisibility(View.GONE);
                // Each two-character backslash-n sequence in the stored text becomes a real line
                // break before the text is cut to textLength.
                String displayString = StringUtils.ellipsize(answer.getQuetionSubject().replace("\\n", "\n"), textLength);
                // When a valid replacement string is present, buildUnderlinedText gets the
                // shortened text and the trimmed replacement.
                if (StringUtils.isValidText(answer.getSpaceReplace())) {
                    holder.question.setText(StringUtils.buildUnderlinedText(displayString, answer.getSpaceReplace().trim()));
                } else {
                    holder.question.setText(displayString);
                }
            }
        }
    }

    /**
     * Looks up every view of the row once, so later binds reuse these references instead of
     * searching the view tree again.
     */
    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView difficultyText, wrongCount, wrongCountExplain, questionType, order, questionOrder, question, answerText, studentAnswerExplain, studentAnswer, chapterText, knowledgeText, containQuestionNum, options, opt, answer;
        TextView optionAText, optionBText, optionCText, optionDText, optionAFlag, optionBFlag, optionCFlag, optionDFlag;
        ImageView questionSubject, optionAImage, optionBImage, optionCImage, optionDImage, optionsImage;
        LinearLayout containInfo, questionHead, optionAnswer;
        RelativeLayout optionsLayout;
        TableLayout optionsTable;
        TableRow optionARow;
        TextView chapter;
        TextView knowledgePoint;
        RatingBar difficultyBar;

        QuestionViewHolder(View itemView) {
            super(itemView);
            difficultyText = (TextView) itemView.findViewById(R.id.tv_difficulty);
            difficultyBar = (RatingBar) itemView.findViewById(R.id.rb_difficulty);
            wrongCount = (TextView) itemView.findViewById(R.id.tv_wrong_count);
            wrongCountExplain = (TextView) itemView.findViewById(R.id.tv_wrong_count_explain);
            questionHead = (LinearLayout) itemView.findViewById(R.id.ll_question_head);
            questionType = (TextView) itemView.findViewById(R.id.tv_question_type);
            order = (TextView) itemView.findViewById(R.id.order);
            questionOrder = (TextView) itemView.findViewById(R.id.tv_question_order);
            question = (TextView) itemView.findViewById(R.id.tv_question);
            questionSubject = (ImageView) itemView.findViewById(R.id.iv_question_subject);
            containInfo = (LinearLayout) itemView.findViewById(R.id.ll_question_contain_info);
            containQuestionNum = (TextView) itemView.findViewById(R.id.tv_contain_question_num);
            optionAnswer = (LinearLayout) itemView.findViewById(R.id.ll_question_option_answer);
            optionsLayout = (RelativeLayout) itemView.findViewById(R.id.rl_options);
            opt = (TextView) itemView.findViewById(R.id.tv_opt);
            options = (TextView) itemView.findViewById(R.id.tv_options);
            optionsImage = (ImageView) itemView.findViewById(R.id.iv_options);
            optionsTable = (TableLayout) itemView.findViewById(R.id.tablelay_option);
            optionARow = (TableRow) itemView.findViewById(R.id.tr_option_A);
            optionAImage = (ImageView) itemView.findViewById(R.id.iv_option_A);
            optionAFlag = (TextView) itemView.findViewById(R.id.tv_A_flag);
            optionAText = (TextView) itemView.findViewById(R.id.tv_A);
            optionBImage = (ImageView) itemView.findViewById(R.id.iv_option_B);
            optionBFlag = (TextView) itemView.findViewById(R.id.tv_B_flag);
            optionBText = (TextView) itemView.findViewById(R.id.tv_B);
            optionCImage = (ImageView) itemView.findViewById(R.id.iv_option_C);
            optionCFlag = (TextView) itemView.findViewById(R.id.tv_C_flag);
            optionCText = (TextView) itemView.findViewById(R.id.tv_C);
            optionDImage = (ImageView) itemView.findViewById(R.id.iv_option_D);
            optionDFlag = (TextView) itemView.findViewById(R.id.tv_D_flag);
            optionDText = (TextView) itemView.findViewById(R.id.tv_D);
            answer = (TextView) itemView.findViewById(R.id.answer);
            answerText = (TextView) itemView.findViewById(R.id.tv_answer);
            studentAnswerExplain = (TextView) itemView.findViewById(R.id.tv_student_answer_explain);
            studentAnswer = (TextView) itemView.findViewById(R.id.tv_student_answer);
            chapter = (TextView) itemView.findViewById(R.id.chapter);
            chapterText = (TextView) itemView.findViewById(R.id.tv_chapter);
            knowledgePoint = (TextView) itemView.findViewById(R.id.knowledge_point);
            knowledgeText = (TextView) itemView.findViewById(R.id.tv_knowledge_point);
        }
    }

}
