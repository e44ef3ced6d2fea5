// Stand-in for BaseRecyclerViewAdapterHelper's IExpandable: a row that can show or hide its sub-rows.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
