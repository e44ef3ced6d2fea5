// Stand-in for MultipleStatusView: shows its own content, or covers it with a loading, empty, error or no-network view.
package com.classic.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MultipleStatusView extends RelativeLayout {
    private View loadingView;
    private View emptyView;
    private View errorView;
    private View noNetworkView;
    private OnClickListener onRetryClickListener;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRetryClickListener(OnClickListener onRetryClickListener) {
        this.onRetryClickListener = onRetryClickListener;
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        // Status views here are plain in-code views with fixed texts; the real MultipleStatusView
        // inflates them from layout resources, which attributes can set.
        if (loadingView == null) {
            loadingView = addStatus(new ProgressBar(getContext()), false);
        }
        show(loadingView);
    }

    public void showEmpty() {
        if (emptyView == null) {
            emptyView = addStatus(message("暂无数据"), false);
        }
        show(emptyView);
    }

    public void showError() {
        if (errorView == null) {
            errorView = addStatus(message("加载失败，点击重试"), true);
        }
        show(errorView);
    }

    public void showNoNetwork() {
        if (noNetworkView == null) {
            noNetworkView = addStatus(message("网络异常，点击重试"), true);
        }
        show(noNetworkView);
    }

    private TextView message(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** A status view is an opaque cover over the content, on top of every child. */
    private View addStatus(View inner, boolean retry) {
        FrameLayout cover = new FrameLayout(getContext());
        cover.setBackgroundColor(Color.WHITE);
        cover.setClickable(true);
        cover.addView(inner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (retry) {
            cover.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRetryClickListener != null) {
                        onRetryClickListener.onClick(v);
                    }
                }
            });
        }
        // Content stays visible under this white, clickable cover; the real MultipleStatusView
        // instead hides its content children while a status shows.
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return cover;
    }

    private void show(View status) {
        for (View view : new View[]{loadingView, emptyView, errorView, noNetworkView}) {
            if (view != null) {
                view.setVisibility(view == status ? VISIBLE : GONE);
            }
        }
        if (status != null) {
            status.bringToFront();
        }
    }
}
