/*
 * Keeps this list and a separate empty view in opposite visibility, depending on whether the
 * adapter has zero items. setAdapter moves one shared AdapterDataObserver from the old adapter to
 * the new one. The observer's change, insert and remove callbacks, setAdapter and setEmptyView all
 * run updateEmptyView, so the empty view and the adapter can be set in either order.
 */
package telrafen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/***
 * 设置了空视图的RecyclerView
 */
public class EmptyRecyclerView extends RecyclerView {

    // 空视图
    private View emptyView;

    // 构造器
    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // RecyclerView的适配器观察器
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() { // 数据更新了
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) { // 数据节点插入了
            Log.i("EmptyRecyclerView","onItemRangeInserted" + itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    /***
     * 控制何时显示空视图
     */
    private void updateEmptyView() {
        // Does nothing until both an empty view and an adapter exist. For example, an adapter with
        // 0 items shows the empty view and sets this list to GONE, and 3 items do the reverse.
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    /**
     * 设置本View的适配器。如果旧适配器不为空则注销观察者，在新的适配器放置观察者。
     *
     * @param adapter RecyclerView的适配器
     */
    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering first keeps the shared observer from staying attached to an adapter
            // this view no longer shows.
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyView();
    }

    /**
     * 设置空视图
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }
}
