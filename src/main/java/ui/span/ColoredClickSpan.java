/*
 * Clickable span that underlines its text in red when highlighted and green otherwise, and reports
 * its own index to the QuestionLinkListener on click. The colour is chosen once in the
 * constructor, so changing the static colours later only affects spans created after the change.
 */
package ui.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import listener.QuestionLinkListener;

public class ColoredClickSpan extends ClickableSpan {
    public static int GREEN_COLOR;
    public static int RED_COLOR;
    private int color;
    private boolean highlighted;
    private int index;
    private QuestionLinkListener listener;

    static {
        RED_COLOR = Color.RED;
        GREEN_COLOR = Color.GREEN;
    }

    public ColoredClickSpan(int index, boolean highlighted, QuestionLinkListener listener) {
        this.highlighted = highlighted;
        this.index = index;
        this.listener = listener;
        this.color = this.highlighted ? RED_COLOR : GREEN_COLOR;
    }

    @Override
    public void onClick(View view) {
        // The listener is not null-checked, so a span built with a null listener throws when
        // clicked.
        this.listener.onLinkClick(this.index);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setColor(this.color);
        textPaint.setUnderlineText(true);
    }
}
