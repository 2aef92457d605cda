/*
 * Caches the child views of one inflated row. A new holder inflates the layout and stores itself
 * as the row's tag, so getViewHolder can return it for a recycled row instead of inflating again.
 * getView finds each child id once with findViewById and then serves it from a SparseArray.
 */
package com.fenmetec.corelibrary.tools.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewHolder {
	private final SparseArray<View> mView;
	private View mConvertView;

	public CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mView = new SparseArray();
		// With attachToRoot set to false, the row gets layout params from parent but is not
		// attached; the ListView adds it itself.
		this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,false);
		this.mConvertView.setTag(this);
	}

	public static CommonViewHolder getViewHolder(View convertView, Context context, ViewGroup parent, int layoutId,
	                                             int position) {
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId, position);
		}
		// The recycled view must have been created by this class, since its tag is cast back to a
		// holder.
		return (CommonViewHolder) convertView.getTag();
	}


	public <T extends View> T getView(int viewId) {
		View view = mView.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mView.put(viewId, view);
		}
		// Unchecked cast to the caller's type, so a mismatch fails at the call site; an id that is
		// not found is cached as null and looked up again on the next call.
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
