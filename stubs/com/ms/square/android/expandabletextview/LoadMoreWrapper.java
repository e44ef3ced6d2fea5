// Stand-in for the load-more wrapper adapter the wrong-question list uses: the inner rows plus a footer row.
package com.ms.square.android.expandabletextview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnLoadMoreListener {
        // Retry after a failed load.
        void onRetry();

        // Load the next page.
        void onLoadMore();
    }

    private static final int FOOTER_TYPE = Integer.MAX_VALUE;
    private static final int NONE = 0, MORE = 1, ERROR = 2, END = 3;

    private final Context context;
    private final RecyclerView.Adapter inner;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnLoadMoreListener listener;
    private int state = NONE;
    private boolean asked;

    public LoadMoreWrapper(Context context, RecyclerView.Adapter inner) {
        this.context = context;
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    // More rows may follow: the footer shows a loading row and asks for the next page when it is shown.
    public void showLoadMore() {
        show(MORE);
    }

    // The last load failed: a tap on the footer asks for a retry.
    public void showLoadError() {
        show(ERROR);
    }

    // Nothing more to load.
    public void showNoMore() {
        show(END);
    }

    private void show(int newState) {
        state = newState;
        asked = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount() + (state == NONE ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < inner.getItemCount() ? inner.getItemViewType(position) : FOOTER_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != FOOTER_TYPE) return inner.onCreateViewHolder(parent, viewType);
        return new Footer(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof Footer)) {
            inner.onBindViewHolder(holder, position);
            return;
        }
        Footer footer = (Footer) holder;
        footer.progress.setVisibility(state == MORE ? View.VISIBLE : View.GONE);
        footer.text.setText(state == MORE ? "正在加载…" : state == ERROR ? "加载失败，点击重试" : "没有更多数据了");
        if (state == MORE && !asked && listener != null) {
            asked = true;
            // Posted, since the listener changes the rows and this runs inside the list's layout pass.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == MORE && listener != null) listener.onLoadMore();
                }
            });
        }
    }

    private class Footer extends RecyclerView.ViewHolder {
        final ProgressBar progress;
        final TextView text;

        Footer(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            text = new TextView(context);
            text.setPadding(pad, 0, 0, 0);
            row.addView(progress);
            row.addView(text);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (state == ERROR && listener != null) listener.onRetry();
                }
            });
        }
    }
}
