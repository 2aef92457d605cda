/*
 * Builds a one-list sort popup whose rows are the sort orders for the current house type. A click
 * stores the sort code under sort_type in filterTerm, logs an analytics event and passes the map
 * to the completion listener. setFilterTerm and setHouseType map a stored code back to the
 * highlighted row. Shared space has no popularity row, so its rows after the first sit one below
 * their stored codes.
 */
package com.fenmetec.app.component.menu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.container.HouseFragment;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.weidget.menu.SiftMenu;
import com.fenmetec.corelibrary.tools.adapter.CommonAdapter;
import com.fenmetec.corelibrary.tools.adapter.CommonViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SequenceMenu extends SiftMenu {
    private ListView sequenceListView;
    private String[] sequenceNames;
    private SequenceAdapter sequenceAdapter;
    List<String> list;
    /**
     * Holds the context passed to createPopContentView, which is used later to create the adapter.
     */
    private Context context;

    public SequenceMenu(Context context) {
        this(context, null);
    }

    public SequenceMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SequenceMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setImageResource(R.drawable.house_sequence);
    }

    @Override
    protected View createPopContentView(LayoutInflater inflater, Context context) {
        this.context = context;
        View contentView = inflater.inflate(R.layout.sift_list_select, null);
        sequenceNames = new String[]{"默认排序", "热度排序", "价格从低到高",
                "价格从高到低"};
        // list backs the adapter, and setHouseType refills it in place.
        list = array2List(sequenceNames);
        initView(contentView);
        return contentView;
    }

    public void initView(View contentView) {
        sequenceListView = (ListView) contentView.findViewById(R.id.sift_listview);
        sequenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sequenceAdapter.setSelection(position);
                hidePopWindow();
                // The map is created here when none was given, so a sort can be picked before any
                // term is set.
                if (filterTerm == null) {
                    filterTerm = new HashMap<>();
                }
                // Shared rows skip 热度排序, so a position after the first is raised by one to keep
                // the codes the same for all types. For example, shared row 1, 价格从低到高, is stored
                // as 2, its code for offices too.
                if (houseType == HouseFragment.HouseType.SHARED && position > 0) {
                    position += 1;
                }
                filterTerm.put("sort_type", position);

                 /*统计*/
                Map<String, String> params = new HashMap<>();
                // Analytics event 20014 logs the city id, the adjusted sort code and the house
                // type.
                params.put("cityId", ConfigManager.getConfigManager().getCityInfo().id);
                params.put("sort_type", String.valueOf(position));
                params.put("type", String.valueOf(houseType.getValue()));
                MobclickAgent.onEvent(getContext(), "20014", params);

                if (mOnSiftCompleteListener != null) {
                    // Unlike the price menu, this passes the clicked row view rather than the
                    // menu.
                    mOnSiftCompleteListener.dismissPopup(view, filterTerm);
                }
            }
        });
        bindAdapter();
        // The default highlight is the first row, 默认排序.
        sequenceAdapter.setSelection(0);

    }

    /**
     * Creates the adapter over list on the first call and only notifies it after that.
     */
    private void bindAdapter() {
        if (sequenceAdapter != null) {
            sequenceAdapter.notifyDataSetChanged();
        } else {
            sequenceAdapter = new SequenceAdapter(context, list);
            sequenceListView.setAdapter(sequenceAdapter);
        }
    }

    @Override
    public void setFilterTerm(Map<String, Object> filterTerm) {
        super.setFilterTerm(filterTerm);

        // The highlight starts at the first row, and a term without sort_type leaves it there.
        if (sequenceAdapter != null) {
            sequenceAdapter.setSelection(0);
        }

        if (filterTerm != null) {
            Object sort = filterTerm.get("sort_type");
            if (sort != null) {
                // sort_type must be an Integer here, as put by the click handler. For shared space
                // it is the shifted code, so it is shifted back to the row shown.
                int item = (Integer) sort;
                if (houseType == HouseFragment.HouseType.SHARED && item > 0) {
                    item -= 1;
                }
                // Example for shared space: a stored 3 (价格从高到低) becomes row 2, the last of its
                // three rows.
                sequenceAdapter.setSelection(item);
            }
        }
    }

    /**
     * Overrides the parent setter so the rows follow the type: shared space drops 热度排序 and keeps
     * three rows, while other types keep four. list is refilled in place because the adapter was
     * built on it.
     */
    @Override
    public void setHouseType(HouseFragment.HouseType houseType) {
        this.houseType = houseType;
        if (houseType == HouseFragment.HouseType.SHARED) {
            sequenceNames = new String[]{"默认排序", "价格从低到高",
                    "价格从高到低"};
        } else {
            sequenceNames = new String[]{"默认排序", "热度排序", "价格从低到高",
                    "价格从高到低"};
        }
        list.clear();
        list.addAll(array2List(sequenceNames));
        // The rows changed: the highlight is taken again from the term for these rows.
        setFilterTerm(filterTerm);
        // Redraws with the new rows and the restored highlight.
        bindAdapter();
    }

    /**
     * Uses the same row drawing as the price menu's adapter: the icon is hidden, the highlighted
     * row is shown in the accent colour, and -1 means no row.
     */
    private class SequenceAdapter extends CommonAdapter<String> {
        protected int selection = -1;

        public SequenceAdapter(Context context, List<String> list) {
            super(context, list, R.layout.sift_select_item);
        }

        @Override
        protected void convert(CommonViewHolder viewHolder, String s, int position, ViewGroup parent) {
            TextView tvContent = viewHolder.getView(R.id.tvContent);
            ImageView imIcon = viewHolder.getView(R.id.imIcon);
            imIcon.setVisibility(View.GONE);
            tvContent.setText(s);
            if (position == selection) {
                tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF9900));
            } else {
                tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.color_665C52));
            }
        }

        public int getSelection() {
            return selection;
        }

        public void setSelection(int selection) {
            this.selection = selection;
        }
    }

    /**
     * Returns a new mutable ArrayList, because setHouseType clears and refills list.
     */
    private <E> List<E> array2List(E[] arrays) {
        List<E> array = new ArrayList<>();
        for (E item : arrays) {
            array.add(item);
        }
        return array;
    }

    public void cityChangeResetSequence() {
        // On a city change this returns to the four office rows and re-applies the stored sort
        // highlight through setHouseType.
        this.setHouseType(HouseFragment.HouseType.OFFICE);
    }
}
