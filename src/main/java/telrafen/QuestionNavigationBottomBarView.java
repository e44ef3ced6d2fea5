/*
 * Builds the bottom navigation bar of a question screen from a forward button, a question-card
 * button and a backward button, separated by two divider views. setupState must run before any
 * click, because it stores the flags and the NavigationCallback and attaches every click listener;
 * calling it again replaces those listeners. Navigation clicks go through confirmAndNavigate,
 * which may ask for confirmation when answers are missing and then passes an action code to
 * NavigationCallback.onNavigate. The question-card button calls showResult or showAnswerCard
 * instead.
 */
package telrafen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrinor.R;

public class QuestionNavigationBottomBarView extends RelativeLayout {

    private TextView forwardButton;
    private TextView backwardButton;
    private TextView questionCardButton;

    private boolean isBigQuestionEnd;
    private boolean isTaskEnd;
    private boolean isReviewMode;

    private boolean isResultShown = false;

    private Context context;
    private NavigationCallback callback;
    private View firstIntervalView;
    private View secondIntervalView;
    private LinearLayout bottomLayout;

    public QuestionNavigationBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with attachToRoot true adds the layout's views as children of this view, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.content_question_bottom_navigation_bar,
                this, true);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

        forwardButton = (TextView) findViewById(R.id.tv_big_question_forward);
        backwardButton = (TextView) findViewById(R.id.tv_big_question_backward);
        questionCardButton = (TextView) findViewById(R.id.tv_question_card);
        firstIntervalView = findViewById(R.id.view_interval1);
        secondIntervalView = findViewById(R.id.view_interval2);

    }

    /**
     * Hides the first separator together with the button so no stray divider is left.
     */
    private void hideForwardButton() {
        forwardButton.setVisibility(View.GONE);
        firstIntervalView.setVisibility(View.GONE);
    }

    private void confirmAndNavigate(final int action) {
        final int unfinishedCount = callback.getUnansweredCount();
        // Asks only when answers are missing and results aren't shown. For example, 3 unanswered
        // gives a dialog whose message includes 3, while 0 unanswered, or any count once results
        // are shown, navigates at once.
        if (unfinishedCount > 0 && !isResultShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("尚有" + unfinishedCount + "空未填写答案，确认跳过吗");
            // The negative button carries the navigation. The positive one has an empty handler,
            // so pressing it only closes the dialog and nothing moves.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onNavigate(action);
                }
            });
            builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            callback.onNavigate(action);
        }
    }

    private void updateForwardButton() {
        forwardButton.setVisibility(View.VISIBLE);
        firstIntervalView.setVisibility(View.VISIBLE);

        if (isBigQuestionEnd) {
            if (isResultShown) {
                forwardButton.setText("返   回");
            } else {
                forwardButton.setText(R.string.end_task);
            }
        } else {
            forwardButton.setText(R.string.back_big_question);
        }
        // The listener reads isBigQuestionEnd at click time, so it follows the values from the
        // latest setupState call.
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 613: 结束任务, 612: 上一大题
                int action = isBigQuestionEnd ? 613 : 612;
                confirmAndNavigate(action);
            }
        });
    }

    private void hideQuestionCard() {
        questionCardButton.setVisibility(View.GONE);
        secondIntervalView.setVisibility(View.GONE);
    }

    private void updateQuestionCardButton() {
        questionCardButton.setVisibility(View.VISIBLE);
        secondIntervalView.setVisibility(View.VISIBLE);

        questionCardButton.setText(isResultShown ? "作业结果" : "答题卡");
        questionCardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isResultShown is also read at click time, which matches the label set above.
                if (isResultShown) {
                    callback.showResult();
                } else {
                    callback.showAnswerCard();
                }
            }
        });
    }

    public void setupState(boolean isResultShown, boolean isBigQuestionEnd, boolean isTaskEnd,
                           boolean isReviewMode, NavigationCallback callback) {
        this.isResultShown = isResultShown;
        this.callback = callback;
        this.isReviewMode = isReviewMode;
        this.isBigQuestionEnd = isBigQuestionEnd;
        this.isTaskEnd = isTaskEnd;

        // Forward stays visible when the big question isn't at its end, or in review mode while
        // results aren't shown. For example, end=true, review=true, result=false shows it with the
        // end_task text and action 613, while end=true, review=false hides it.
        if (isBigQuestionEnd && !(isReviewMode && !isResultShown)) {
            hideForwardButton();
        } else {
            updateForwardButton();
        }

        updateQuestionCardButton();

        if (isTaskEnd) {
            // With results shown, the card button is hidden and the backward button gets the
            // result label, but it still sends 613. Because isResultShown is true,
            // confirmAndNavigate skips the prompt.
            if (isResultShown) {
                hideQuestionCard();
                backwardButton.setText("作业结果");
            } else {
                updateQuestionCardButton();
                backwardButton.setText(R.string.end_task);
            }
            backwardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmAndNavigate(613);
                }
            });
        } else {
            // Otherwise the backward button shows the next_big_question string and sends action
            // 611 through the same confirmation step.
            backwardButton.setText(R.string.next_big_question);
            backwardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmAndNavigate(611);
                }
            });
        }

    }


    /**
     * getUnansweredCount is queried on every navigation click, and onNavigate receives 611, 612 or
     * 613 from this view.
     */
    public interface NavigationCallback {
        void showResult();
        void showAnswerCard();
        int getUnansweredCount();
        void onNavigate(int action);
    }

}
