/*
 * Inflates the same layout for every row and hands each item to the subclass's convert to fill it
 * in. The list given to the constructor is used as is, so changes to it appear once the caller
 * notifies the adapter. Clicks are wired at each bind and report the holder's position at the time
 * of the click.
 */
package com.fenmetec.corelibrary.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用的RecyclerView适配器：子类只需在convert中填充数据
 */
public abstract class CommonRecycleAdapter<T> extends RecyclerView.Adapter<CommonRecycleAdapter.CommonViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    protected int layoutId;
    private OnItemClickListener mOnItemClickListener;

    public CommonRecycleAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
        // The listener field is read when the click happens, so one set after binding still
        // receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time because items may have moved since the
                    // bind; it is -1 while the adapter has no position for the holder.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty one.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    protected abstract void convert(CommonViewHolder vh, T item, int position);

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 按id缓存子View
     */
    public static class CommonViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<>();

        public CommonViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The first lookup of an id searches itemView and caches the result; a view not found
         * caches null, so the next call searches again.
         */
        public <T extends View> T getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
            // caller.
            return (T) view;
        }
    }
}
