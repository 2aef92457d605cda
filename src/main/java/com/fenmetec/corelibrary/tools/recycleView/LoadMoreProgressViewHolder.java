/*
 * Wraps a footer item view in the common adapter's holder type and adds no behavior of its own.
 */
package com.fenmetec.corelibrary.tools.recycleView;

import android.view.View;

import com.fenmetec.corelibrary.base.CommonRecycleAdapter;

/**
 * 加载更多的底部ViewHolder
 */
public class LoadMoreProgressViewHolder extends CommonRecycleAdapter.CommonViewHolder {

    public LoadMoreProgressViewHolder(View itemView) {
        super(itemView);
    }
}
