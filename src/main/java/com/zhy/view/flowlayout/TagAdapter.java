/*
 * Supplies tag items and their views to a FlowLayout. Subclasses build each tag's view in getView,
 * while getCount and getItem read the wrapped list. One package-visible listener is told of
 * changes by notifyDataChanged, which setSelectedList also calls after replacing the deprecated
 * preselected position set. The selection hooks only log by default, and isSelected reports no
 * item as selected unless a subclass overrides it.
 */
package com.zhy.view.flowlayout;

import android.util.Log;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;
    @Deprecated
    private HashSet<Integer> mCheckedPosList = new HashSet<Integer>();

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    @Deprecated
    HashSet<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }
    @Deprecated
    public void setSelectedList(Set<Integer> set) {
        mCheckedPosList.clear();
        if (set != null)
            mCheckedPosList.addAll(set);
        notifyDataChanged();
    }
    public boolean isSelected(int position, T t) {
        return false;
    }

    public int getCount() {
        if (mTagDatas == null) {
            return 0;
        } else {
            return mTagDatas.size();
        }
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
        Log.d("zhy", "onSelected " + position);
    }

    public void onUnselected(int position, View view) {
        Log.d("zhy", "unSelected " + position);
    }

}
