/*
 * Lists BuildingBean search results as single text rows of the item_string layout, showing only
 * each building's name. The CommonAdapter base creates the rows and calls convert with each item.
 */
package com.fenmetec.app.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.model.BuildingBean;
import com.fenmetec.corelibrary.tools.adapter.CommonAdapter;
import com.fenmetec.corelibrary.tools.adapter.CommonViewHolder;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.List;

public class SearchAdapter extends CommonAdapter<BuildingBean> {

    public SearchAdapter(Context ctx, List<BuildingBean> lists) {
        super(ctx, lists, R.layout.item_string);
    }

    @Override
    protected void convert(CommonViewHolder vh, final BuildingBean item, int position, ViewGroup parent) {
        // Only the name is bound; other building fields are not used in this list.
        TextView tv_string = vh.getView(R.id.tv_string);
        tv_string.setText(StringUtil.initializeString(item.building_name));
    }

}
