/*
 * Fires a load-more callback when the user scrolls down to the last item of a RecyclerView driven
 * by a LinearLayoutManager. It remembers the item count seen at the last trigger, so one list size
 * triggers only once, and it counts pages starting at 1.
 */
package com.fenmetec.corelibrary.tools.recycleView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 上拉到最后一项时加载更多；同一列表长度只触发一次
 */
public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager mLinearLayoutManager;
    /**
     * Never reset, so it keeps counting across list refreshes.
     */
    private int currentPage = 0;
    private int previousTotal = 0;

    public EndLessOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = mLinearLayoutManager.getItemCount();
        // For example, with 20 items and the last visible position at 19, this fires page 1 and
        // stores 20. No further call happens until the count changes, such as when more items are
        // added or the list is refreshed to a different size.
        if (dy > 0 && totalItemCount != previousTotal
                && mLinearLayoutManager.findLastVisibleItemPosition() >= totalItemCount - 1) {
            previousTotal = totalItemCount;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);
}
