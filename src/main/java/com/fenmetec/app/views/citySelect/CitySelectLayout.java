/*
 * Fills a flow layout with one CitySelectBox per HzCityInfo and tracks the chosen cities in
 * saveCityInfo, in single- or multi-select mode. addLabel must run first, since it rebuilds the
 * boxes and stores the OnDataChange callback that later changes use. Each box click reports its
 * new state to a listener built in textBox. That listener updates the selection and passes it to
 * the callback. singleNormalSelect selects one box by position from code.
 */
package com.fenmetec.app.views.citySelect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选流动布局
 */

public class CitySelectLayout extends FlowLayout {

    public CitySelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnDataChange {
        void getList(List<HzCityInfo> infos, boolean isSelect);
    }

    OnDataChange onDataChange;
    boolean singleSelect = true;
    /**
     * This same list instance is handed to the callback each time, so a receiver that keeps it
     * sees later selection changes.
     */
    List<HzCityInfo> saveCityInfo = new ArrayList<>();

    /**
     * Rebuilds every box from scratch and clears saveCityInfo, as the new boxes start unselected.
     */
    public void addLabel(List<HzCityInfo> data, boolean isSingle, OnDataChange onDataChange) {

        this.singleSelect = isSingle;
        this.onDataChange = onDataChange;
        this.removeAllViews();
        // Cleared in place rather than replaced because each box's listener captured this same
        // list object through textBox's parameter.
        boxes.clear();
        saveCityInfo.clear();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        // One params object with a 10dp right and 15dp bottom margin is shared by every box added
        // below.
        layoutParams.setMargins(0, 0, ScreenUtil.dp2px(10), ScreenUtil.dp2px(15));

        // An empty list hides the whole layout after the old boxes are removed; a null list throws
        // NullPointerException.
        if (data.size() == 0) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
            for (HzCityInfo item : data) {
                CitySelectBox citySelectBox = textBox(boxes, item);
                this.addView(citySelectBox, layoutParams);
                boxes.add(citySelectBox);
            }
        }
    }

    /***
     * 更新city数据
     *
     * @param position 位置
     * @param item     数据
     */
    public void singleNormalSelect(int position, HzCityInfo item) {
        if (boxes.size() != 0) {
            for (CitySelectBox box : boxes) {
                box.setSelect(false);
            }
            if (this.saveCityInfo != null && this.saveCityInfo.size() != 0) {
                this.saveCityInfo.clear();
            }
            // position must be within 0 to boxes.size() - 1 or this throws
            // IndexOutOfBoundsException; item is stored without any check that it matches that
            // box.
            boxes.get(position).setSelect(true);
            saveCityInfo.add(item);
        }
        // Called even when there are no boxes, and always with false as the flag; throws
        // NullPointerException if addLabel has never set the callback.
        onDataChange.getList(this.saveCityInfo, false);
    }

    List<CitySelectBox> boxes = new ArrayList<>();

    private CitySelectBox textBox(final List<CitySelectBox> boxes, final HzCityInfo item) {
        final CitySelectBox citySelectBox = (CitySelectBox) LayoutInflater.from(getContext()).inflate(R.layout
                .flow_label, null);
        citySelectBox.setTextSize(14);
        citySelectBox.setText(item.name);
        citySelectBox.setTextBean(false, new CitySelectBox.OnStatusChangeListener() {
            @Override
            public void statusChanged(boolean isSelect) {
                // 如果是单选
                if (singleSelect) {
                    // 清除所有的选中状态
                    for (CitySelectBox sb : boxes) {
                        // This also resets the clicked box, so tapping a selected box in single
                        // mode leaves nothing selected and the list empty. Tapping an unselected
                        // one re-selects only that box below.
                        sb.setSelect(false);
                    }
                    // 清除全部选中的集合
                    if (saveCityInfo != null && saveCityInfo.size() != 0) {
                        saveCityInfo.clear();
                    }
                    if (isSelect) {
                        saveCityInfo.add(item);
                        // 设置当前选中状态
                        citySelectBox.setSelect(true);
                    }
                } else {
                    if (saveCityInfo != null) {
                        if (isSelect) {
                            saveCityInfo.add(item);
                        } else {
                            // remove uses HzCityInfo equality and drops only the first matching
                            // entry; because each box alternates its state, its adds and removes
                            // alternate too.
                            saveCityInfo.remove(item);
                        }
                    }
                }
                onDataChange.getList(saveCityInfo, isSelect);
            }
        });
        return citySelectBox;
    }
}
