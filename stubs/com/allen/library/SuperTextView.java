// Stand-in for the SuperTextView library view: a row with left, center and right texts and left/right icons.
package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SuperTextView extends RelativeLayout {
    private final ImageView leftIconIV;
    private final ImageView rightIconIV;
    private final TextView leftTextView;
    private final TextView centerTextView;
    private final TextView rightTextView;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int margin = dp(15);
        setGravity(Gravity.CENTER_VERTICAL);
        leftIconIV = addChild(new ImageView(context), ALIGN_PARENT_LEFT, 0, margin, 0);
        leftTextView = addChild(new TextView(context), RIGHT_OF, leftIconIV.getId(), margin, 0);
        centerTextView = addChild(new TextView(context), CENTER_IN_PARENT, 0, 0, 0);
        rightIconIV = addChild(new ImageView(context), ALIGN_PARENT_RIGHT, 0, 0, margin);
        rightTextView = addChild(new TextView(context), LEFT_OF, rightIconIV.getId(), 0, margin);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Only the three text strings and two icon resources are read here; the library view also
        // applies its other attributes, such as text colors, which this stub ignores.
        if (attrs == null) return;
        // Attributes as the library's layouts write them (declared in the app's attrs.xml).
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            int res = attrs.getAttributeResourceValue(i, 0);
            String value = res != 0 && name.endsWith("String") ? context.getString(res) : attrs.getAttributeValue(i);
            if ("sLeftTextString".equals(name)) leftTextView.setText(value);
            else if ("sCenterTextString".equals(name)) centerTextView.setText(value);
            else if ("sRightTextString".equals(name)) rightTextView.setText(value);
            else if ("sLeftIconRes".equals(name) && res != 0) leftIconIV.setImageResource(res);
            else if ("sRightIconRes".equals(name) && res != 0) rightIconIV.setImageResource(res);
        }
    }

    private <T extends View> T addChild(T child, int rule, int anchor, int leftMargin, int rightMargin) {
        child.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (anchor != 0) params.addRule(rule, anchor);
        else params.addRule(rule);
        params.addRule(CENTER_VERTICAL);
        params.leftMargin = leftMargin;
        params.rightMargin = rightMargin;
        addView(child, params);
        return child;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public ImageView getRightIconIV() {
        return rightIconIV;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }
}
