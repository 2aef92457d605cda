/*
 * A text box fixed at 105dp wide that switches between selected and normal background and text
 * color on each click, and reports the state it just applied to a listener.
 */
package com.fenmetec.app.views.citySelect;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.utils.ScreenUtil;

public class CitySelectBox extends AppCompatTextView implements View.OnClickListener {

    /**
     * Holds the opposite of the state setSelect last applied, that is, the state the next click
     * will apply.
     */
    boolean isSelect = false;

    /**
     * Field initializers run after super() but before the rest of the constructor, so this is set
     * before setSelect first reads it.
     */
    Resources mResources = getResources();

    public CitySelectBox(Context context) {
        this(context, null);
    }

    public CitySelectBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CitySelectBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSelect(isSelect);
        setWidth(ScreenUtil.dp2px(105));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trace: setTextBean(false, ...) leaves isSelect true; a click applies the selected style
        // and flips the field to false, so statusChanged(!false) reports true.
        setSelect(isSelect);
        // Throws NullPointerException on a click if setTextBean has not supplied a listener.
        mOnStatusChangeListener.statusChanged(!isSelect);
    }

    OnStatusChangeListener mOnStatusChangeListener;

    public void setTextBean(boolean isSelect, OnStatusChangeListener mOnStatusChangeListener) {
        this.mOnStatusChangeListener = mOnStatusChangeListener;
        setSelect(isSelect);
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
        if (isSelect) {
            this.setBackgroundResource(R.drawable.textbox_select);
            this.setTextColor(mResources.getColor(R.color.color_FF9900));
        } else {
            this.setBackgroundResource(R.drawable.textbox_normal);
            this.setTextColor(mResources.getColor(R.color.color_666));
        }
        // Storing the inverse lets onClick pass the field straight back to setSelect to toggle.
        this.isSelect = !isSelect;
    }

    public interface OnStatusChangeListener {
        void statusChanged(boolean isSelect);
    }
}
