/*
 * Builds a collapsible section of a comparison screen that lists each building's name with a row
 * of tag labels. The constructor inflates the section, appends it to the parent layout found by
 * resourceId and then calls init. init builds the rows and starts the section collapsed. The
 * checkbox and the title row both toggle the shared isChecked flag, and expanding also scrolls the
 * enclosing ScrollView to the section. notifyDataSetAdvantage swaps in a new list and rebuilds
 * every row.
 */
package com.fenmetec.app.activity.viewModel;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.CompareActivity;
import com.fenmetec.app.model.ExtraInfo;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class CompareAdvantage {

    CompareActivity mActivity;
    LinearLayout ll_compareAdvantage;

    private List<ExtraInfo> extraList = new ArrayList<>(3);
    /**
     * True while the rows are expanded; both click handlers read and flip it.
     */
    private boolean isChecked = false;
    private LinearLayout containerView;
    private LinearLayout viewParent;
    protected ScrollView sv_compare;

    public CompareAdvantage(CompareActivity mActivity,int resourceId,List<ExtraInfo> extraList,ScrollView sv_compare){
        this.mActivity = mActivity;
        this.sv_compare = sv_compare;
        viewParent = (LinearLayout)mActivity.findViewById(resourceId);
        // The view is inflated without a parent, so the LayoutParams passed to addView decide its
        // size: full parent width, content height and zero side margins.
        containerView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.compare_layout_advantage,null);
        int paddingWidth = ScreenUtil.dp2px(0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(paddingWidth,0,paddingWidth,0);
        viewParent.addView(containerView, param);

        this.extraList = extraList;

        // init must run after containerView is set, because it looks up child views inside it.
        init();
    }

    private void init(){
        ll_compareAdvantage = (LinearLayout)containerView.findViewById(R.id.ll_compareAdvantage);
        // The rows are built while the section is still collapsed, so expanding it only changes
        // visibility.
        addAdvantageView();
        ll_compareAdvantage.setVisibility(View.GONE);
        TextView tv_compareTips = (TextView)containerView.findViewById(R.id.tv_compareTips);
        tv_compareTips.setText("房源优势");

        final CheckBox btn_compareSwitch = (CheckBox) containerView.findViewById(R.id.cb_compareSwitch);
        btn_compareSwitch.setVisibility(View.VISIBLE);
        // A CheckBox flips its own checked state when clicked, so this handler only updates
        // isChecked and the rows' visibility.
        btn_compareSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAgent.getInstance().setCustomClick("comparison_extra");
                if(isChecked){
                    isChecked = false;
                    ll_compareAdvantage.setVisibility(View.GONE);
                }else{
                    isChecked = true;
                    ll_compareAdvantage.setVisibility(View.VISIBLE);
                    scrollCurrentViewTop();
                }
            }
        });
        // The title row's handler also sets the checkbox, so its checked state keeps matching
        // isChecked.
        containerView.findViewById(R.id.ll_compareTipTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAgent.getInstance().setCustomClick("comparison_extra");
                if(isChecked){
                    isChecked = false;
                    ll_compareAdvantage.setVisibility(View.GONE);
                    btn_compareSwitch.setChecked(false);
                }else{
                    isChecked = true;
                    ll_compareAdvantage.setVisibility(View.VISIBLE);
                    btn_compareSwitch.setChecked(true);
                    scrollCurrentViewTop();
                }
            }
        });
    }

    /**
     * 滚动到当前view的最顶部
     */
    private void scrollCurrentViewTop() {
        // The scroll is posted so it runs after the layout pass that follows the visibility
        // change. It then scrolls the ScrollView to viewParent's top offset.
        sv_compare.post(new Runnable() {
            @Override
            public void run() {
                Rect viewRect = new Rect();
                viewParent.getGlobalVisibleRect(viewRect);
                sv_compare.smoothScrollTo(0, viewParent.getTop());
            }
        });
    }

    /**
     * extraList must not be null, since the rebuild iterates it. Each call discards the previous
     * rows.
     */
    public void notifyDataSetAdvantage(List<ExtraInfo> extraList){
        this.extraList = extraList;
        addAdvantageView();
    }

    private void addAdvantageView(){
        // Clearing first keeps repeated calls from stacking duplicate rows.
        ll_compareAdvantage.removeAllViews();
        for(ExtraInfo item : extraList){
            RelativeLayout flagView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.compare_view_advantage, null);
            TextView tv_buildingName = (TextView)flagView.findViewById(R.id.tv_buildingName);
            tv_buildingName.setText(item.building_name);

            FlowLayout fl_label = (FlowLayout)flagView.findViewById(R.id.fl_advantageLabel);
            newLabel(fl_label, item.house_tags);
            ll_compareAdvantage.addView(flagView);
        }
    }

    /**
     * 添加自定义标签
     * @param labels
     */
    private void newLabel(FlowLayout fl_label, String[] labels) {
        fl_label.removeAllViews();//删除所有子view,防止重复增加元素
        // Each tag is 30dp tall, with 10dp above it, 5dp to its right and 15dp below it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dp2px(30));
        params.setMargins(0, ScreenUtil.dp2px(10), ScreenUtil.dp2px(5), ScreenUtil.dp2px(15));

        // labels must not be null. An empty array hides the tag area so that it takes no space.
        if(labels.length==0) {
            fl_label.setVisibility(View.GONE);
        }else{
            fl_label.setVisibility(View.VISIBLE);
        }
        for (String text : labels) {
            TextView textView = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.compare_view_label, null);
            textView.setTextSize(14);
            textView.setText(text);
            fl_label.addView(textView, params);
        }
    }
}
