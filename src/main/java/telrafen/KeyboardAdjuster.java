/*
 * Resizes an activity's root content view when the visible window area shrinks by more than a
 * quarter of the root height, as when a soft keyboard opens, and restores the first measured
 * height once it grows back. assistActivity only attaches a global layout listener, which does all
 * the work and keeps the adjuster reachable.
 */
package telrafen;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardAdjuster {

    private View contentView;
    private boolean firstLayout = true;
    private int originalHeight;
    private int lastVisibleHeight;
    private int statusBarHeight;
    private FrameLayout.LayoutParams contentParams;

    private KeyboardAdjuster(Activity activity) {
        statusBarHeight = getStatusBarHeight(activity);
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first layout pass records the unresized height, which is restored later.
                if (firstLayout) {
                    originalHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView
                .getLayoutParams();
    }

    private void adjustContentHeight() {
        int visibleHeight = computeVisibleHeight();
        // The height changes only when the visible area changed, so requestLayout does not set off
        // endless passes. Example: a root of 1920 with 1100 visible leaves 820 hidden, more than
        // 480, so the height becomes 1100, plus statusBarHeight on KitKat and later.
        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int heightDiffer = rootHeight - visibleHeight;
            if (heightDiffer > rootHeight / 4) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    contentParams.height = rootHeight - heightDiffer
                            + statusBarHeight;
                } else {
                    contentParams.height = rootHeight - heightDiffer;
                }
            } else {
                contentParams.height = originalHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    public static void assistActivity(Activity activity) {
        new KeyboardAdjuster(activity);
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    public static int getStatusBarHeight(Activity activity) {
        int resourceId = activity
                .getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension is not found, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        return activity.getResources().getDimensionPixelSize(resourceId);
    }
}
