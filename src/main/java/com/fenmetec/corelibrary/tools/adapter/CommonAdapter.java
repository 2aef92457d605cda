/*
 * Base ListView adapter that holds a list of items and a single row layout id, with subclasses
 * filling one row in convert. getView gets a CommonViewHolder, either the one tagged on a recycled
 * row or a newly inflated one, and passes it to convert with the item at that position. Replacing
 * or extending the list notifies the list view so its rows redraw.
 */
package com.fenmetec.corelibrary.tools.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 使用说明：通用的适配器  模板设计模式
 * 只需要，填充数据，设置ID 即可实现
 * 复杂的功能可根据需求按照模板设计模式进行扩充
 *
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected List<T> mDatas;
    protected Context mContext;
    protected int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mDatas = datas;
        mContext = context;
        this.layoutId = layoutId;
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void addData(List<T> datas) {
        // Appends to the current list object, which must be non-null and mutable; if the caller
        // passed in its own list, that list grows too.
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void setDatas(List<T> datas) {
        // Keeps the given reference rather than copying it, so later changes the caller makes to
        // that list show up here.
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = CommonViewHolder.getViewHolder(convertView, mContext, parent, layoutId, position);
        // Rows are bound only when the list has items; the holder's view is returned either way.
        if (mDatas.size() != 0) {
            convert(viewHolder, mDatas.get(position), position, parent);
        }
        return viewHolder.getConvertView();
    }

    protected abstract void convert(CommonViewHolder holder, T item, int position,
                                    ViewGroup parent);
}
