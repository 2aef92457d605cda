/*
 * Shows a list of HzCityInfo entries as text rows and marks one selected position by text colour.
 * Callers set the selected index with setSelection, and convert applies it as each row is bound by
 * comparing the row position with it.
 */
package com.fenmetec.app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.tools.adapter.CommonAdapter;
import com.fenmetec.corelibrary.tools.adapter.CommonViewHolder;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.utils.Envi;

import java.util.List;

public class DistrictAdapter extends CommonAdapter {

    /**
     * Adapter position of the highlighted row. The initial -1 matches no position, so nothing is
     * highlighted until setSelection is called.
     */
    protected int selection = -1;

    public DistrictAdapter(Context ctx, List<HzCityInfo> lists, int layoutId) {
        super(ctx, lists, layoutId);
    }

    @Override
    protected void convert(CommonViewHolder vh, Object item, int position, ViewGroup parent) {
        TextView textView = vh.getView(R.id.tv_string);
        HzCityInfo cityInfo = (HzCityInfo) item;

        textView.setText(cityInfo.name);
        // The city id is kept as the view's tag so it can be read back from the TextView alone.
        textView.setTag(cityInfo.id);

        Resources resource = Envi.appContext.getResources();
        // The selected row gets the color_FFFF9900 colour state list and every other row gets
        // color_FF6A6A77. Both branches set a colour, so a recycled row never keeps the highlight.
        if (position == selection) {
            ColorStateList csl = resource.getColorStateList(R.color.color_FFFF9900);
            textView.setTextColor(csl);
        } else {
            ColorStateList csl = resource.getColorStateList(R.color.color_FF6A6A77);
            textView.setTextColor(csl);
        }
    }

    /**
     * Only stores the index; rows show the change the next time they are bound.
     */
    public void setSelection(int selection) {
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }
}
