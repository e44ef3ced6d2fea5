/*
 * Turns a TextView into a centered, single-line badge. When the layout gives no background, it
 * adds a filled rounded shape with white text and side padding. Its measured width is never less
 * than its height.
 */
package telrafen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 圆角徽标文本：红底白字的小标记，宽度不小于高度（一位数时为圆形）。
 * A background given in the layout is kept.
 */
public class MaterialBadgeTextView extends TextView {

    public MaterialBadgeTextView(Context context) {
        this(context, null);
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // The default look is applied only when the layout set no background, so a layout's own
        // background stays.
        if (getBackground() == null) {
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.parseColor("#F44336"));
            // A 100dp radius is more than half of any badge's height, so both ends come out fully
            // round.
            badge.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                    getResources().getDisplayMetrics()));
            setBackgroundDrawable(badge);
            setTextColor(Color.WHITE);
            // Padding goes only at the sides, so text can widen the badge while its height follows
            // the text.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics());
            setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a measured 30x40 becomes 40x40, which makes a circle; a wider badge keeps
        // its width.
        if (getMeasuredWidth() < getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }
}
