/*
 * Shows each notice title in its own single-line TextView and cycles through them with
 * ViewFlipper, one every FLIP_INTERVAL milliseconds. New titles slide up from below while the old
 * ones slide up and out. setNotices rebuilds the views each time it is called, and getIndex maps
 * the visible view back to its notice.
 */
package telrafen;

import DataStructure.NoticeMessage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 首页滚动通知：依次向上滚动显示各条通知的标题。
 */
public class NoticeView extends ViewFlipper {
    private static final int FLIP_INTERVAL = 3000; // 每条通知停留的毫秒数

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL);
        // Enters from one view-height below and comes to rest in place.
        setInAnimation(slide(1f, 0f));
        // Leaves by moving up one view-height.
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        // Offsets are fractions of the view's own size, so the motion fits any height. Only the y
        // offset changes.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        // Each slide takes 500 ms, well within each notice's 3000 ms display time.
        animation.setDuration(500);
        return animation;
    }

    /**
     * Sets the notices to rotate. A null or empty list shows nothing; a single notice stays still.
     */
    public void setNotices(List<NoticeMessage> notices) {
        // Flipping is stopped and old views removed first, so repeated calls never stack titles or
        // timers.
        stopFlipping();
        removeAllViews();
        if (notices == null)
            return;
        for (NoticeMessage notice : notices) {
            TextView text = new TextView(getContext());
            text.setText(notice.getNoticeTitle());
            text.setSingleLine(true);
            // Long titles are cut at the end so each stays on one line.
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setGravity(Gravity.CENTER_VERTICAL);
            addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Flipping starts only when there are two or more notices.
        if (notices.size() > 1)
            startFlipping();
    }

    // 当前显示的通知在列表中的位置
    public int getIndex() {
        // The children were added in list order, so the child index equals the notice's position.
        return getDisplayedChild();
    }
}
