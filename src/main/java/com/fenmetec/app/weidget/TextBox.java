/*
 * A clickable text chip that toggles one HousePreference in and out of a shared selection list.
 * setTextBean must be called before the first click: it supplies the list, the item and the
 * listener, and shows the chip as selected when the list already holds an item with the same id.
 * Clicks add or remove the item, cap the selection at three, and report whether anything remains
 * selected.
 */
package com.fenmetec.app.weidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.model.HousePreference;
import com.fenmetec.corelibrary.utils.MToast;

import java.util.List;

public class TextBox extends TextView implements View.OnClickListener {

    /**
     * Tracks whether item is currently in the shared list, which decides the branch onClick takes.
     */
    boolean isClick = false;

    HousePreference item = null;
    List<HousePreference> housePreferenceList;

    Resources mResources = getResources();

    public TextBox(Context context) {
        this(context, null);
    }

    public TextBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setBackgroundResource(R.drawable.textbox_normal);
        this.setTextColor(mResources.getColor(R.color.color_FF6A6A77));
        this.setOnClickListener(this);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onClick(View view) {
        if (isClick) {
            this.setBackgroundResource(R.drawable.textbox_normal);
            this.setTextColor(mResources.getColor(R.color.color_FF6A6A77));
            isClick = false;
            // setTextBean replaced item with the list's own matching entry, so remove finds it
            // even if HousePreference does not override equals.
            housePreferenceList.remove(item);
        } else {
            // The cap counts every chip sharing this list: with three items already chosen,
            // another click only shows a toast and leaves the state and the listener untouched.
            if (housePreferenceList.size() >= 3) {
                MToast.shortToast("最多选择三个");
                return;
            }
            this.setBackgroundResource(R.drawable.textbox_select);
            this.setTextColor(mResources.getColor(R.color.white));
            isClick = true;
            housePreferenceList.add(item);
        }
        // True while at least one item stays selected; deselecting the last remaining item reports
        // false.
        boolean isChanged = housePreferenceList != null && housePreferenceList.size() != 0;
        mOnStatusChangeListener.statusChanged(isChanged);
    }

    public interface OnStatusChangeListener{

        void statusChanged(boolean isChanged);
    }

    OnStatusChangeListener mOnStatusChangeListener;
    public void setTextBean(List<HousePreference> datas, final HousePreference item,final OnStatusChangeListener mOnStatusChangeListener) {
        this.housePreferenceList = datas;
        this.item = item;
        this.mOnStatusChangeListener = mOnStatusChangeListener;

        for (HousePreference housePreference : datas) {
            // Matching is by id, so the chip shows as selected even when the list holds a
            // different instance with the same id.
            if (housePreference.id.equals(item.id)) {
                this.setBackgroundResource(R.drawable.textbox_select);
                this.setTextColor(mResources.getColor(R.color.white));
                this.item = housePreference;
                isClick = true;
                break;
            }
        }
    }

}
