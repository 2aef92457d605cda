/*
 * A two-level picker sheet shows a district list and a town list that is filled later, as a panel
 * sliding up over a mask. showStreet attaches the sheet to the window, builds the panel and the
 * district list, and stores the listener. notifyTownAdapter then fills the town list, so it can
 * only run after showStreet has set lv_town. Taps on either list go to the listener first and are
 * then highlighted through the adapter's selection, and the OK button reports through okClick.
 */
package com.fenmetec.app.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.adapter.DistrictAdapter;
import com.fenmetec.corelibrary.base.HzCityInfo;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.widget.actionsheet.ActionItemClickListener;
import com.fenmetec.corelibrary.widget.actionsheet.ActionSheet;

import java.util.List;

/**
 * Description:选择区域街道
 */
public class ActionSheetCity extends ActionSheet {
    private Context context;

    ListView lv_town;
    ListView lv_district;
    DistrictAdapter districtAdapter;
    DistrictAdapter townAdapter;
    /**
     * Set on each showStreet call and used by the click handlers of both lists and of the OK
     * button.
     */
    ActionItemClickListener actionClickListener;

    public ActionSheetCity(Context context) {
        this(context, null);
    }

    public ActionSheetCity(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionSheetCity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 街道选择
     */
    public void showStreet(List<HzCityInfo> listDistrict, final ActionItemClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
        // The sheet is added to the window only while it has no parent, so a repeated call reuses
        // the window that already holds it instead of adding the view twice.
        if (this.getParent() == null) {
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            wlp.format = PixelFormat.TRANSPARENT;
            wlp.gravity = Gravity.LEFT | Gravity.TOP;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.addView(this, wlp);
        }
        maskView.show();

        int mrg = ScreenUtil.dp2px(0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtil.dp2px(360));
        lp.setMargins(0, mrg, 0, mrg);
        actionSheetView.setVisibility(VISIBLE);
        // Clearing first means a repeated call replaces the previous panel rather than stacking a
        // second one.
        actionSheetView.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // maskView is passed only so the layout's root attributes are resolved; attachToRoot is
        // false, and the view is attached to actionSheetView below with the 360dp-high params.
        View v = inflater.inflate(R.layout.action_street_layout, maskView, false);
        TextView street_ok = (TextView) v.findViewById(R.id.tv_street_ok);
        lv_town = (ListView) v.findViewById(R.id.lv_town);
        lv_district = (ListView) v.findViewById(R.id.lv_district);

        districtAdapter = new DistrictAdapter(context, listDistrict, R.layout.action_text_item);
        // Position 0 starts highlighted.
        districtAdapter.setSelection(0);
        lv_district.setAdapter(districtAdapter);
        lv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener is called before the highlight moves to position i.
                actionClickListener.firstItemClick(adapterView, view, i, l);
                districtAdapter.setSelection(i);
                districtAdapter.notifyDataSetChanged();
            }
        });
        street_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                actionClickListener.okClick("");
            }
        });
        actionSheetView.addView(v, lp);

        actionSheetView.clearAnimation();
        // Y runs from 1.0 of the panel's own height to 0, so the panel slides up from just below
        // its resting place over 200 ms.
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        an.setDuration(200);

        actionSheetView.startAnimation(an);
    }

    /**
     * 设置镇/乡的listview
     * 
     * @param listTown
     */
    public void notifyTownAdapter(List<HzCityInfo> listTown) {
        // Each call replaces any earlier town list with a new adapter, with position 0
        // highlighted.
        townAdapter = new DistrictAdapter(context, listTown, R.layout.action_text_item);
        townAdapter.setSelection(0);
        lv_town.setAdapter(townAdapter);
        lv_town.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                actionClickListener.secondItemClick(adapterView, view, i, l);
                townAdapter.setSelection(i);
                townAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置区到默认值
     * 
     * @param selectedPosition
     */
    public void setDistrictSection(int selectedPosition) {
        // The adapter's selection drives the highlight, ListView.setSelection scrolls to the row,
        // and the notify call redraws the rows. Requires showStreet to have run.
        districtAdapter.setSelection(selectedPosition);
        lv_district.setSelection(selectedPosition);
        districtAdapter.notifyDataSetChanged();
    }

    /**
     * 设置街道到默认值
     * 
     * @param selectedPosition
     */
    public void setStreetSection(int selectedPosition) {
        // Works like setDistrictSection but on the town list, so notifyTownAdapter must have run
        // first.
        townAdapter.setSelection(selectedPosition);
        lv_town.setSelection(selectedPosition);
        townAdapter.notifyDataSetChanged();
    }
}
