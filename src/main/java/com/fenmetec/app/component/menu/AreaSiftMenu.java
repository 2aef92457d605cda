/*
 * A dropdown menu for choosing an area range from a fixed list of labels. Choosing a row
 * highlights it, closes the popup and updates the menu title. It then writes the label and its
 * numeric bounds into the shared filter map, logs an analytics event, and hands the map to the
 * completion listener. setFilterTerm reverses this, restoring the title and highlighted row from
 * the stored "area" label. createPopContentView must run before setFilterTerm, because the adapter
 * used there is only created during popup construction.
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
import com.fenmetec.corelibrary.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：面积
 */
public class AreaSiftMenu extends SiftMenu {

    public AreaSiftMenu(Context context) {
        this(context, null);
    }

    public AreaSiftMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaSiftMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // rootName is the default title; the "all" row is stored as this value, and restoring it
        // counts as unselected.
        rootName = "面积";
    }

    private ListView areaListView;

    @Override
    protected View createPopContentView(LayoutInflater mInflater, Context mContext) {
        this.context = mContext;
        View view = mInflater.inflate(R.layout.sift_list_select, null);
        // The first entry means "all"; the others are ranges in ㎡, and the last one has only a
        // lower bound.
        areas = new String[]{"全部面积", "0-100㎡", "100-300㎡", "300-500㎡", "500-1000㎡", "1000㎡以上"};
        initView(view);
        return view;
    }

    private String[] areas;
    private AreaAdapter areaAdapter;
    private Context context;

    public void initView(View view) {
        areaListView = (ListView) view.findViewById(R.id.sift_listview);
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //最后选定的值
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaAdapter.setSelection(position);
                hidePopWindow();

                titleName = areas[position];
                // Only the "all" label contains the rootName text, so choosing it resets the title
                // and clears the menu's selected state.
                if (!StringUtil.isEmptyStr(titleName) && !titleName.contains("面积")) {
                    setTitleName(titleName);
                    setMenuSelected(true);
                } else {
                    setTitleName(rootName);
                    setMenuSelected(false);
                }

                // Without a map, only the title and highlight change; nothing is stored and the
                // listener is not called.
                if (filterTerm == null)
                    return;

                String area = areas[position];
                // Storing rootName instead of the "all" label lets setFilterTerm recognise it as
                // no selection.
                if (area.equals("全部面积"))
                    area = rootName;

                filterTerm.put("area", area);

                // Drops the unit and any suffix. For example, "100-300㎡" becomes "100-300", and
                // "1000㎡以上" becomes "1000". rootName contains no ㎡, so it passes through
                // unchanged.
                area = area.split("㎡")[0];
                // Rejoins a two-part range with "-", so "100-300" stays "100-300"; a single value
                // keeps its first part.
                area = area.split("-").length == 2 ? area.split("-")[0].concat("-").concat(area.split("-")[1]) : area.split("-")[0];

                // A single value has no upper bound, so area_max gets a large sentinel. For
                // "1000", min is 1000 and max is 999999999. The "all" entry clears both bounds.
                String[] arr = area.split("-");
                if (area.equals(rootName)) {
                    filterTerm.remove("area_min");
                    filterTerm.remove("area_max");
                } else if (arr.length == 2) {
                    filterTerm.put("area_min", arr[0]);
                    filterTerm.put("area_max", arr[1]);
                } else {
                    filterTerm.put("area_min", arr[0]);
                    filterTerm.put("area_max", "999999999");
                }

                Map<String, String> values = new HashMap<String, String>();
                // The event records the city, the chosen row label (for example "全部面积" for the
                // "all" row), and the house type's numeric value.
                values.put("cityId", ConfigManager.getConfigManager().getCityInfo().id);
                values.put("area", titleName);
                values.put("type", String.valueOf(houseType.getValue()));
                MobclickAgent.onEvent(getContext(), "20011", values);
                if (mOnSiftCompleteListener != null) {
                    mOnSiftCompleteListener.dismissPopup(view, filterTerm);
                }
            }
        });
        // Row 0, the "all" entry, is highlighted until a choice or a restore changes it.
        bindAdapter();
        areaAdapter.setSelection(0);
    }

    private void bindAdapter() {
        // On later popup builds the existing adapter is refreshed instead of being replaced.
        if (areaAdapter != null) {
            areaAdapter.notifyDataSetChanged();
        } else {
            List<String> lstArea = Arrays.asList(areas);
            areaAdapter = new AreaAdapter(context, lstArea);
            areaListView.setAdapter(areaAdapter);
        }
    }

    //根据筛选条件恢复选中状态
    @Override
    public void setFilterTerm(Map<String, Object> filterTerm) {
        super.setFilterTerm(filterTerm);
        //设置初始值
        setTitleName(rootName);
        areaAdapter.setSelection(0);
        if (filterTerm != null) {
            String area = (String) filterTerm.get("area");
            if (!StringUtil.isEmptyStr(area)) {

                setTitleName(area);
                // The stored rootName matches no row, so the "all" case keeps row 0. An unknown
                // label still becomes the title.
                for (int i = 0; i < areas.length; i++) {
                    if (areas[i].equals(area)) {
                        areaAdapter.setSelection(i);
                        break;
                    }
                }
            }
            area = StringUtil.isEmptyStr(area) ? null : area;
            // An empty label or rootName means no area filter, so the menu is shown as unselected.
            boolean isSelect = area != null && !area.equals("面积");
            setMenuSelected(isSelect);
        } else {
            setMenuSelected(false);
        }
    }

    public void cityChangeResetArea() {
        // Only switches the house type to OFFICE; the filter map and the title are not touched
        // here.
        setHouseType(HouseFragment.HouseType.OFFICE);
    }


    /**
     * selection is -1 until set, so no row is highlighted by default; the selected row is orange
     * and the others use the normal colour.
     */
    private class AreaAdapter extends CommonAdapter<String> {
        protected int selection = -1;

        public AreaAdapter(Context context, List<String> lstAreaDatas) {
            super(context, lstAreaDatas, R.layout.sift_select_item);
        }

        @Override
        protected void convert(CommonViewHolder viewHolder, String item, int position, ViewGroup parent) {
            TextView tvContent = viewHolder.getView(R.id.tvContent);
            ImageView imIcon = viewHolder.getView(R.id.imIcon);
            // Rows here are text only, so the icon from the shared item layout is hidden.
            imIcon.setVisibility(View.GONE);
            tvContent.setText(item);

            int colorResId = position == selection ? R.color.color_FF9900 : R.color.color_665C52;
            tvContent.setTextColor(ContextCompat.getColor(mContext, colorResId));
        }

        public int getSelection() {
            return selection;
        }

        public void setSelection(int selection) {
            this.selection = selection;
        }
    }
}
