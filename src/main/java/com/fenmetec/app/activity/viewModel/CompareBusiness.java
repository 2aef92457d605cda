/*
 * Builds a collapsible section of a comparison screen that holds a two-series bar chart. The
 * constructor inflates the section into the parent layout found by resourceId and hides the chart.
 * It then wires the checkbox and the title row to the shared isChecked flag and fills the chart
 * through notifyDataSetBusiness. Expanding the section also scrolls the enclosing ScrollView to
 * it, and notifyDataSetBusiness can be called again to replace the chart's data.
 */
package com.fenmetec.app.activity.viewModel;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.CompareActivity;
import com.fenmetec.app.model.BusinessInfo;
import com.fenmetec.app.weidget.histogram.vertical.BarDataUtils;
import com.fenmetec.app.weidget.histogram.vertical.BarFixView;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CompareBusiness {

    BarFixView mBarFixView;

    /**
     * True while the chart is expanded; both click handlers read and flip it.
     */
    private boolean isChecked = false;
    private LinearLayout viewContainer;
    private LinearLayout viewParent;

    protected ScrollView sv_compare;

    public CompareBusiness(CompareActivity mActivity, int resourceId, List<BusinessInfo> businessList, int business_max, ScrollView sv_compare){

        this.sv_compare = sv_compare;
        viewParent = (LinearLayout)mActivity.findViewById(resourceId);
        viewContainer = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.compare_layout_business,null);
        int paddingWidth = ScreenUtil.dp2px(0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(paddingWidth,0,paddingWidth,0);
        viewParent.addView(viewContainer, param);

        mBarFixView = (BarFixView) viewContainer.findViewById(R.id.mBarFixView);
        // The chart starts collapsed and is shown only after the user expands the section.
        mBarFixView.setVisibility(View.GONE);
        TextView tv_compareTips = (TextView)viewContainer.findViewById(R.id.tv_compareTips);
        tv_compareTips.setText("商务氛围");
        final CheckBox btn_compareSwitch = (CheckBox) viewContainer.findViewById(R.id.cb_compareSwitch);
        btn_compareSwitch.setVisibility(View.VISIBLE);
        // A CheckBox toggles its own checked state on click, so only isChecked and the chart's
        // visibility are updated here.
        btn_compareSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAgent.getInstance().setCustomClick("comparison_business");
                if(isChecked){
                    isChecked = false;
                    mBarFixView.setVisibility(View.GONE);
                }else{
                    isChecked = true;
                    mBarFixView.setVisibility(View.VISIBLE);
                    scrollCurrentViewTop();
                }
            }
        });
        // The title row's handler also sets the checkbox, so its checked state keeps matching
        // isChecked.
        viewContainer.findViewById(R.id.ll_compareTipTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAgent.getInstance().setCustomClick("comparison_business");
                if(isChecked){
                    isChecked = false;
                    mBarFixView.setVisibility(View.GONE);
                    btn_compareSwitch.setChecked(false);
                }else{
                    isChecked = true;
                    mBarFixView.setVisibility(View.VISIBLE);
                    btn_compareSwitch.setChecked(true);
                    scrollCurrentViewTop();
                }
            }
        });

        // This call comes last because it needs mBarFixView, which is looked up above.
        notifyDataSetBusiness(businessList,business_max);
    }

    /**
     * 滚动到当前view的最顶部
     */
    private void scrollCurrentViewTop() {
        // The scroll is posted so it happens after the layout that follows making the chart
        // visible; it targets viewParent's top offset.
        sv_compare.post(new Runnable() {
            @Override
            public void run() {
                Rect viewRect = new Rect();
                viewParent.getGlobalVisibleRect(viewRect);
                sv_compare.smoothScrollTo(0, viewParent.getTop());
            }
        });
    }

    public void notifyDataSetBusiness(List<BusinessInfo> businessList,int business_max){
        // Clearing first lets a repeated call replace the earlier data instead of adding to it.
        mBarFixView.clearData();
        mBarFixView.setDescribe("说明：上述统计为楼盘附近1公里范围");
        List<String> mLabels = new ArrayList<>();
        mLabels.add("写字楼");
        mLabels.add("咖啡厅");

        // Colours pair with mLabels by index: the first label gets the first colour and the second
        // label the second.
        List<Integer> mColors = new ArrayList<>();
        mColors.add(Color.parseColor("#FC4758"));
        mColors.add(Color.parseColor("#64B3FB"));

        mBarFixView.setLabels(mColors,mLabels);

        try {
            // The last argument is business_max/5 in integer division, so a max of 50 gives 10 and
            // any max below 5 gives 0. A failure while building or setting the data is only
            // printed, which leaves the chart cleared but still labelled.
            mBarFixView.setData(BarDataUtils.getDataBusinessInfo(businessList,business_max),business_max,business_max/5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
