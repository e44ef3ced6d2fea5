/*
 * Runs a single-choice question with up to four options, shown either as one image (mode 361) or
 * as tappable text rows A to D (mode 362). setOptions must come first: it stores the option texts
 * and answerOrder, picks the mode and wires the row and letter-picker listeners. Rows are
 * addressed by 1-based display position, while SelectListener and showResult use option values
 * (answerOrder[position-1]+1); findOptionIndex and optionToValue convert between the two. Once
 * showResult marks the question answered, choices stop, the correct row turns light blue and a
 * differing choice turns red.
 */
package telrafen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.zalrinor.MyApplication;
import com.zalrinor.R;

import java.io.File;

import tool.StringUtils;
import tool.ViewUtils;

public class QuestionView {

    Context context;
    // 361: options shown as one image, 362: options shown as text rows
    private int viewMode;
    /**
     * Width passed to ViewUtils.loadImage when the options are one image.
     */
    private int imageWidth;
    private int thumbWidth;
    /**
     * Option texts in their original order. In image mode only the first entry, a file name, is
     * used.
     */
    private String[] optionTexts;
    /**
     * Letters offered by the letter-picker dialog, one per option, filled in applyOptions.
     */
    private String[] answerLetters;
    private int optionCount;
    /**
     * For each display position, the index into optionTexts shown there.
     */
    private int[] answerOrder;
    private Button[] optionButtons;
    private RelativeLayout[] optionLayouts;
    //是否已查看解析
    private boolean answered = false;
    /**
     * 1-based display position of the correct option, or -1 when showResult's value is not in
     * answerOrder.
     */
    private int correctOption;
    /**
     * 1-based display position of the current choice, 0 until one is made.
     */
    private int selectedIndex;
    private SelectListener listener;
    //可选是否
    private boolean editable = true;
    private TextView singleSelectAnswer;
    private TextView correctAnswerText;
    private TextView analyzeExplain;
    private ImageView subjectImage;
    private ImageView fourOptionsImage;
    private View analyzeContainer;
    private ExpandableTextView analyzeText;
    private LinearLayout singleSelectContainer;
    //四选项
    private LinearLayout optionContainer;
    private RelativeLayout optionA;
    private Button buttonA;
    private ImageView imageA;
    private RelativeLayout optionB;
    private Button buttonB;
    private ImageView imageB;
    private RelativeLayout optionC;
    private Button buttonC;
    private ImageView imageC;
    private RelativeLayout optionD;
    private Button buttonD;
    private ImageView imageD;

    public static interface SelectListener {
        public void onSelected(int value);
    }

    /**
     * Returns the 1-based display position whose option value equals value, or -1 if none does.
     * Example: with answerOrder {2,0,1,3}, value 1 matches index 1, giving position 2.
     */
    private int findOptionIndex(int value) {
        int i = 0;
        while (i < answerOrder.length) {
            if (answerOrder[i] + 1 == value)
                return i + 1;
            i++;
        }
        return -1;
    }

    /**
     * Inverse of findOptionIndex. With answerOrder {2,0,1,3}, position 2 gives answerOrder[1]+1 =
     * 1. pos must lie between 1 and answerOrder.length.
     */
    private int optionToValue(int pos) {
        return answerOrder[pos - 1] + 1;
    }

    /**
     * Click handler for one text row, where position is the row's 1-based display position.
     */
    public class OptionClickListener implements View.OnClickListener {
        int position;

        public OptionClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View view) {
            // An answered question shows a refusal toast, and a non-editable one shows a different
            // refusal toast. Otherwise the row is tinted and its value is reported.
            if (answered) {
                Toast.makeText(context, "试题解析界面，不允许修改答案。", Toast.LENGTH_SHORT).show();
            } else {
                if (editable == true) {
                    showSelection(position);
                    notifyAnswer(position);
                } else {
                    Toast.makeText(context, "已提交题目，不允许修改答案。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    //显示选择
    public void selectOption(int value) {
        // A value with no matching row yields -1, which showSelection ignores.
        showSelection(findOptionIndex(value));
    }

    /**
     * The listener receives the option value, not the display position.
     */
    private void notifyAnswer(int pos) {
        int value = optionToValue(pos);
        listener.onSelected(value);
    }

    /**
     * Row A is not hidden here because applyOptions shows it again for every count from 1 to 4.
     */
    private void hideOptions() {
        optionB.setVisibility(View.GONE);
        optionC.setVisibility(View.GONE);
        optionD.setVisibility(View.GONE);
    }

    //注册监听事件
    private void applyOptions() {
        switch (viewMode) {
            case 361:
                // In image mode no row arrays are built, which is why showSelection and showResult
                // tint rows only in mode 362.
                showImage(optionTexts[0]);
                break;
            case 362:
                // The arrays are sized to optionCount so that highlightOption loops over exactly
                // the wired rows.
                optionLayouts = new RelativeLayout[optionCount];
                optionButtons = new Button[optionCount];
                hideOptions();
                // The cases fall through without break from the highest row down to A, so a count
                // of 3 wires C, B and A. Each row shows optionTexts[answerOrder[k]], and its
                // layout, image and button share one listener. Other counts wire no rows.
                switch (optionCount) {
                    case 4:
                        ViewUtils.setTextSafely(buttonD, optionTexts[answerOrder[3]]);
                        optionD.setVisibility(View.VISIBLE);
                        OptionClickListener listenerD = new OptionClickListener(4);
                        optionLayouts[3] = optionD;
                        optionButtons[3] = buttonD;
                        optionD.setOnClickListener(listenerD);
                        imageD.setOnClickListener(listenerD);
                        buttonD.setOnClickListener(listenerD);
                    case 3:
                        ViewUtils.setTextSafely(buttonC, optionTexts[answerOrder[2]]);
                        optionC.setVisibility(View.VISIBLE);
                        OptionClickListener listenerC = new OptionClickListener(3);
                        optionLayouts[2] = optionC;
                        optionButtons[2] = buttonC;
                        optionC.setOnClickListener(listenerC);
                        imageC.setOnClickListener(listenerC);
                        buttonC.setOnClickListener(listenerC);
                    case 2:
                        ViewUtils.setTextSafely(buttonB, optionTexts[answerOrder[1]]);
                        optionB.setVisibility(View.VISIBLE);
                        OptionClickListener listenerB = new OptionClickListener(2);
                        optionLayouts[1] = optionB;
                        optionButtons[1] = buttonB;
                        optionB.setOnClickListener(listenerB);
                        imageB.setOnClickListener(listenerB);
                        buttonB.setOnClickListener(listenerB);
                    case 1:
                        ViewUtils.setTextSafely(buttonA, optionTexts[answerOrder[0]]);
                        optionA.setVisibility(View.VISIBLE);
                        OptionClickListener listenerA = new OptionClickListener(1);
                        optionLayouts[0] = optionA;
                        optionButtons[0] = buttonA;
                        optionA.setOnClickListener(listenerA);
                        imageA.setOnClickListener(listenerA);
                        buttonA.setOnClickListener(listenerA);
                        break;
                    default:
                        break;
                }
                break;
            default:
        }
        // Letters fill by the same fall-through. Counts outside 1 to 4 leave the array unfilled.
        answerLetters = new String[optionCount];
        switch (optionCount) {
            case 4:
                answerLetters[3] = "D";
            case 3:
                answerLetters[2] = "C";
            case 2:
                answerLetters[1] = "B";
            case 1:
                answerLetters[0] = "A";
                break;
            default:
                return;
        }
    }

    /**
     * Second way to choose: a single-choice dialog of the letters. setOptions attaches it to the
     * answer box.
     */
    public class ChoiceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // After showResult the tap is ignored silently, unlike OptionClickListener, which
            // shows a toast.
            if (answered) {
                return;
            }
            if (editable == false) {
                Toast.makeText(context, "已提交题目，不允许修改答案。", Toast.LENGTH_SHORT).show();
                return;
            }
            // Preselects the current choice. -1 makes the dialog check no item when nothing has
            // been chosen yet.
            int select = selectedIndex > 0 ? selectedIndex - 1 : -1;
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("请选择答案");
            dialog.setSingleChoiceItems(answerLetters, select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // which is 0-based, so it is shifted to the 1-based display position that
                    // showSelection and notifyAnswer expect.
                    showSelection(which + 1);
                    notifyAnswer(which + 1);
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }

    }
    //初始化四选项控件
    public QuestionView(Context context, boolean editable, int optionCount, int thumbWidth, int imageWidth, View view, SelectListener listener) {

        this.context = context;
        this.editable = editable;
        this.optionCount = optionCount;
        this.imageWidth = imageWidth;
        this.thumbWidth = thumbWidth;
        this.listener = listener;
        fourOptionsImage = (ImageView) view.findViewById(R.id.iv_four_options);
        optionContainer = (LinearLayout) view.findViewById(R.id.ll_option);
        optionA = (RelativeLayout) view.findViewById(R.id.rl_option_A);
        buttonA = (Button) view.findViewById(R.id.button_a);
        imageA = (ImageView) view.findViewById(R.id.image_a);
        optionB = (RelativeLayout) view.findViewById(R.id.rl_option_B);
        buttonB = (Button) view.findViewById(R.id.button_b);
        imageB = (ImageView) view.findViewById(R.id.image_b);
        optionC = (RelativeLayout) view.findViewById(R.id.rl_option_C);
        buttonC = (Button) view.findViewById(R.id.button_c);
        imageC = (ImageView) view.findViewById(R.id.image_c);
        optionD = (RelativeLayout) view.findViewById(R.id.rl_option_D);
        buttonD = (Button) view.findViewById(R.id.button_d);
        imageD = (ImageView) view.findViewById(R.id.image_d);
        singleSelectContainer = (LinearLayout) view.findViewById(R.id.ll_single_select_answer);
        singleSelectAnswer = (TextView) view.findViewById(R.id.tv_single_select_answer);
        correctAnswerText = (TextView) view.findViewById(R.id.tv_single_select_correct_answer);
        analyzeContainer = view.findViewById(R.id.include_small_single_select_question_analyze);
        analyzeText = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
        analyzeExplain = (TextView) view.findViewById(R.id.tv_single_select_analyze_explain);
        subjectImage = (ImageView) view.findViewById(R.id.iv_image_subject);
        // viewMode starts at 0, so this call is not skipped: it shows the row container and hides
        // the options image.
        setViewMode(362);
    }



    /**
     * pos is a 1-based display position, and values below 1 are ignored, which covers
     * findOptionIndex's -1. Rows are tinted only in text mode. The answer box shows the position
     * run through StringUtils.convertGrade.
     */
    public void showSelection(int pos) {
        if (pos < 1) {
            return;
        }
        selectedIndex = pos;
        if (viewMode == 362) {
            highlightOption(pos, R.color.single_question_option_selected_bg, true);
        }
        singleSelectAnswer.setText(StringUtils.convertGrade(pos + "", true));
    }

    /**
     * Needs answerOrder from setOptions. value is the correct option value and is mapped to its
     * display position. Rows are recolored, the answer box is hidden and the correct answer is
     * shown. An explanation longer than five characters appears through a SubjectContentView in
     * the analysis area; shorter or null content shows none.
     */
    public void showResult(int value, String content) {
        answered = true;
        correctOption = findOptionIndex(value);
        // Only text rows can be highlighted, as in showSelection.
        if (viewMode == 362) {
            refreshHighlight();
        }
        singleSelectContainer.setVisibility(View.GONE);
        analyzeExplain.setVisibility(View.GONE);
        correctAnswerText.setVisibility(View.VISIBLE);
        correctAnswerText.setText("正确答案 " + StringUtils.convertGrade(correctOption + "", true));
        if (content != null && content.length() > 5) {
            analyzeExplain.setVisibility(View.VISIBLE);
            analyzeContainer.setVisibility(View.VISIBLE);
            SubjectContentView answer = new SubjectContentView(context, 1, analyzeContainer);
            answer.setContent(content);
        }
    }

    /**
     * Tints the row at 1-based position option with colorRes and white text. With others true,
     * every other row is reset to a transparent background (0) and black text; with false, other
     * rows keep their colors. A position outside the rows matches none.
     */
    private void highlightOption(int option, int colorRes, boolean others) {
        int i = 0;
        while (i < optionLayouts.length) {
            if (i == option - 1) {
                optionLayouts[i].setBackgroundColor(context.getResources().getColor(colorRes));
                optionButtons[i].setTextColor(context.getResources().getColor(R.color.white));
            } else if (others) {
                optionLayouts[i].setBackgroundColor(0);
                optionButtons[i].setTextColor(context.getResources().getColor(R.color.black));
            }
            i++;
        }
    }

    /**
     * The correct row is painted light blue first, which resets the rest. A differing choice is
     * then painted red without a reset, so the blue stays. Example: correct 2 and chosen 3 give
     * row 2 blue and row 3 red. With no choice (0), the red pass matches no row.
     */
    private void refreshHighlight() {
        highlightOption(correctOption, R.color.lightblue, true);
        if (correctOption != selectedIndex) {
            highlightOption(selectedIndex, R.color.red, false);
        }
    }

    /**
     * Load errors are printed and swallowed, and the click still opens the full-size dialog for
     * fileName.
     */
    private void showImage(final String fileName) {
        try {
            ViewUtils.loadImage(context, fourOptionsImage, fileName, imageWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fourOptionsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog(fileName);
            }
        });
    }


    /**
     * Decodes the file from MyApplication.imageDir into a dialog sized to the display, and
     * dismisses it on tap.
     */
    public void showPhotoDialog(String content) {
        final Dialog dialog = new Dialog(context, R.style.PictureDialog);
        Window window = dialog.getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = (int) (display.getHeight() * 1.0);
        params.width = (int) (display.getWidth() * 1.0);

        window.setAttributes(params);
        final int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        View dialogWindow = ((Activity) context).getLayoutInflater().inflate(
                R.layout.dialog_picture, null);
        PhotoView image = (PhotoView) dialogWindow.findViewById(R.id.photo_view);

        Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.imageDir + File.separator + content);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogWindow, layoutParams);
        dialog.show();
    }

    /**
     * Switches visibility between the options image (361) and the text rows (362). Asking for the
     * current mode does nothing, and any other mode is stored without changing visibility.
     */
    private void setViewMode(int mode) {
        if (mode == viewMode)
            return;
        switch (mode) {
            case 361:
                fourOptionsImage.setVisibility(View.VISIBLE);
                optionContainer.setVisibility(View.GONE);
                break;
            case 362:
                fourOptionsImage.setVisibility(View.GONE);
                optionContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        viewMode = mode;
    }

    public void setOptions(String[] texts, int[] orders) {
        // Missing texts or an invalid first text fall back to row mode with a toast. Earlier texts
        // and order are kept, and no listeners are attached.
        if (texts == null || texts.length == 0 || !StringUtils.isValidText(texts[0])) {
            setViewMode(362);
            Toast.makeText(context, "未找到有效的选项内容", Toast.LENGTH_SHORT).show();
            return;
        }
        optionTexts = texts;
        answerOrder = orders;
        // Only the first text decides the mode: if it is an image file, that one image shows all
        // options.
        int type = ViewUtils.getFileMessageType(texts[0]);
        // 8002: options are given as an image file
        if (type == 8002) {
            setViewMode(361);
        } else {
            setViewMode(362);
        }
        applyOptions();
        // Tapping the answer box opens the letter picker.
        singleSelectContainer.setOnClickListener(new ChoiceClickListener());
    }
}
