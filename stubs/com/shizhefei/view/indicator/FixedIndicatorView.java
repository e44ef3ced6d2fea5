// Stand-in for shizhefei's FixedIndicatorView: tabs sharing the width, a scroll bar under (or behind) the selected one.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

public class FixedIndicatorView extends LinearLayout implements Indicator {
    private IndicatorAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private ScrollBar scrollBar;
    private int selected;
    private float barPosition;
    boolean fillWidth = true;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter.getView(i, null, this);
            addView(tab, fillWidth ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pre = selected;
                    if (position != pre) {
                        setCurrentItem(position, false);
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(v, position, pre);
                        }
                    }
                }
            });
        }
        setCurrentItem(selected < getChildCount() ? selected : 0, false);
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        // The anim flag is ignored and item is not clamped to the tab range; shizhefei's
        // FixedIndicatorView clamps it and can animate the bar to the new tab.
        selected = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
        onPageScrolled(item, 0);
    }

    @Override
    public int getCurrentItem() {
        return selected;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        barPosition = position + positionOffset;
        if (onTransitionListener != null) {
            for (int i = 0; i < getChildCount(); i++) {
                onTransitionListener.onTransition(getChildAt(i), i, Math.max(0, 1 - Math.abs(barPosition - i)));
            }
        }
        invalidate();
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        onTransitionListener = listener;
        onPageScrolled(selected, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean behind = scrollBar != null && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (behind) {
            drawScrollBar(canvas);
        }
        super.dispatchDraw(canvas);
        if (scrollBar != null && !behind) {
            drawScrollBar(canvas);
        }
    }

    private void drawScrollBar(Canvas canvas) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int index = Math.min((int) barPosition, count - 1);
        float offset = barPosition - index;
        View tab = getChildAt(index);
        View next = index + 1 < count ? getChildAt(index + 1) : tab;
        float left = tab.getLeft() + (next.getLeft() - tab.getLeft()) * offset;
        float tabWidth = tab.getWidth() + (next.getWidth() - tab.getWidth()) * offset;
        int tabHeight = getHeight();
        int width = scrollBar.getWidth((int) tabWidth);
        int height = scrollBar.getHeight(tabHeight);
        float top;
        switch (scrollBar.getGravity()) {
            case TOP:
            case TOP_FLOAT:
                top = 0;
                break;
            case CENTENT:
            case CENTENT_BACKGROUND:
                top = (tabHeight - height) / 2f;
                break;
            default:
                top = tabHeight - height;
                break;
        }
        View slide = scrollBar.getSlideView();
        slide.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        slide.layout(0, 0, width, height);
        int save = canvas.save();
        canvas.translate(left + (tabWidth - width) / 2f, top);
        slide.draw(canvas);
        canvas.restoreToCount(save);
    }
}
