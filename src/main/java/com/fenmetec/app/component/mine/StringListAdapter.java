/*
 * Binds each HashMap row to the single TextView of item_string and displays one key of the map;
 * the values are never shown.
 */
package com.fenmetec.app.component.mine;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.tools.adapter.CommonAdapter;
import com.fenmetec.corelibrary.tools.adapter.CommonViewHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 普通简单列表
 *
 */
public class StringListAdapter extends CommonAdapter<HashMap<String,String>> {

	public StringListAdapter(Context context, List<HashMap<String,String>> mDatas) {
		super(context, mDatas, R.layout.item_string);
	}

	@Override
	protected void convert(CommonViewHolder viewHolder, HashMap<String,String> item, int position, ViewGroup parent) {
		TextView textView = viewHolder.getView(R.id.tv_string);
		// Shows the first key in HashMap iteration order. An empty map leaves the TextView's text
		// unchanged.
		Iterator iterator = item.keySet().iterator();
		if (iterator.hasNext()) {
			textView.setText((String) iterator.next());
		}
	}
	
}
