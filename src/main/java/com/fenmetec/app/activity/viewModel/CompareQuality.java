/*
 * Builds the collapsible building-quality section of the comparison screen. The constructor
 * inflates the section, appends it to the parent layout found by layoutId, and fills a horizontal
 * strip with a header column followed by one column per building. The strip starts hidden. The
 * checkbox and the title row both flip the shared isChecked flag, and opening the strip also
 * scrolls the outer ScrollView to the section's parent. notifyDataSetQuality swaps in a new list
 * and rebuilds the columns without changing whether the strip is open.
 */
package com.fenmetec.app.activity.viewModel;

import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.CompareActivity;
import com.fenmetec.app.model.BuildingBean;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 楼盘品质View
 */
public class CompareQuality {

    /**
     * Open state of the quality strip. Both click listeners share it, so either control can close
     * what the other opened.
     */
    private boolean isChecked = false;
    CompareActivity mActivity;
    List<BuildingBean> buildingList = new ArrayList<>();
    LinearLayout ll_quality;
    HorizontalScrollView hs_compareQuality;
    protected ScrollView sv_compare;

    /**
     * Layout found by the constructor's layoutId. The section is appended to it, and its top is
     * the scroll target.
     */
    private LinearLayout viewParent;
    /**
     * Root of the inflated compare_layout_quality. All of the section's child views are looked up
     * inside it.
     */
    private LinearLayout viewContainer;

    public CompareQuality(CompareActivity mActivity, int layoutId, List<BuildingBean> buildingList, ScrollView sv_compare) {
        this.mActivity = mActivity;
        this.buildingList = buildingList;
        this.sv_compare = sv_compare;
        viewParent = (LinearLayout) mActivity.findViewById(layoutId);
        viewContainer = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.compare_layout_quality, null);
        // The margins come out as zero pixels, so the section spans the parent's full width.
        int paddingWidth = ScreenUtil.dp2px(0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(paddingWidth, 0, paddingWidth, 0);
        viewParent.addView(viewContainer, param);
        init();
    }


    private void init() {
        ll_quality = (LinearLayout) viewContainer.findViewById(R.id.ll_quality);
        hs_compareQuality = (HorizontalScrollView) viewContainer.findViewById(R.id.hs_compareQuality);
        addQualityView();
        // The strip is hidden after it is filled, so the section opens collapsed, matching
        // isChecked starting as false.
        hs_compareQuality.setVisibility(View.GONE);
        ((TextView) viewContainer.findViewById(R.id.tv_compareTips)).setText("楼盘品质");
        final CheckBox btn_compareSwitch = (CheckBox) viewContainer.findViewById(R.id.cb_compareSwitch);
        btn_compareSwitch.setVisibility(View.VISIBLE);
        // The CheckBox flips its own checked state on click, so this listener only updates the
        // flag and the strip.
        btn_compareSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAgent.getInstance().setCustomClick("comparison_building_quality");
                if (isChecked) {
                    isChecked = false;
                    hs_compareQuality.setVisibility(View.GONE);
                } else {
                    isChecked = true;
                    scrollCurrentViewTop();
                    hs_compareQuality.setVisibility(View.VISIBLE);
                }
            }
        });
        // A tap on the title row does not reach the CheckBox, so this listener also sets the box's
        // checked state to keep it in step with isChecked.
        viewContainer.findViewById(R.id.ll_compareTipTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAgent.getInstance().setCustomClick("comparison_building_quality");
                if (isChecked) {
                    isChecked = false;
                    hs_compareQuality.setVisibility(View.GONE);
                    btn_compareSwitch.setChecked(false);
                } else {
                    isChecked = true;
                    btn_compareSwitch.setChecked(true);
                    scrollCurrentViewTop();
                    hs_compareQuality.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Posting defers the scroll until the click handling has finished. The target is viewParent's
     * top within its own parent.
     */
    private void scrollCurrentViewTop() {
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
     * 添加品质对比的view
     */
    private void addQualityView() {
        // The first child is a header column from compare_view_quality. After it comes one
        // compare_view_building column per building, in list order.
        LinearLayout qualityParam = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.compare_view_quality, null);
        // Clearing first makes the method repeatable. When notifyDataSetQuality calls it again,
        // the old columns would otherwise stay, with the new ones appended after them.
        ll_quality.removeAllViews();
        ll_quality.addView(qualityParam);
        for (BuildingBean item : buildingList) {
            LinearLayout qualityView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.compare_view_building, null);
            TextView tv_qualityBuilding = (TextView) qualityView.findViewById(R.id.tv_qualityBuilding);
            tv_qualityBuilding.setText(StringUtil.initializeString(item.building_name));

            TextView tv_qualityType = (TextView) qualityView.findViewById(R.id.tv_qualityType);
            tv_qualityType.setText(StringUtil.initializeString(item.building_type));

            // Parking, elevator, clear height, property company and developer may hold "a|b"
            // pairs, so they go through splitStr. The other fields are shown as plain text via
            // StringUtil.initializeString.
            TextView tv_qualityPark = (TextView) qualityView.findViewById(R.id.tv_qualityPark);
            tv_qualityPark.setText(splitStr(item.parking_space));

            TextView tv_qualityElevator = (TextView) qualityView.findViewById(R.id.tv_qualityElevator);
            tv_qualityElevator.setText(splitStr(item.elevator));

            TextView tv_quality_floorHeight = (TextView) qualityView.findViewById(R.id.tv_quality_floorHeight);
            tv_quality_floorHeight.setText(StringUtil.initializeString(item.floor_height));

            TextView tv_quality_clearHeight = (TextView) qualityView.findViewById(R.id.tv_quality_clearHeight);
            tv_quality_clearHeight.setText(splitStr(item.clear_height));

            TextView tv_qualityDecoration = (TextView) qualityView.findViewById(R.id.tv_qualityDecoration);
            tv_qualityDecoration.setText(StringUtil.initializeString(item.public_decoration));

            TextView tv_qualityAir = (TextView) qualityView.findViewById(R.id.tv_qualityAir);
            tv_qualityAir.setText(StringUtil.initializeString(item.air_condition));

            TextView tv_qualityProperty = (TextView) qualityView.findViewById(R.id.tv_qualityProperty);
            tv_qualityProperty.setText(splitStr(item.property_company));

            TextView tv_qualityDeveloper = (TextView) qualityView.findViewById(R.id.tv_qualityDeveloper);
            tv_qualityDeveloper.setText(splitStr(item.developers));

            ll_quality.addView(qualityView);
        }
    }

    /**
     * 处理带有|的字符串
     */
    private SpannableString splitStr(String string) {
        SpannableString normalString;
        if (!StringUtil.isEmptyStr(string)) {
            // The bar is escaped because split takes a regex. Java's split drops trailing empty
            // parts, so "a|" yields one part and is shown unchanged by the plain branch.
            String[] strs = string.split("\\|");
            // Exactly two parts become two lines. One part, or three or more, is shown whole in
            // 12dp text with no colour span.
            if (strs.length == 2) {
                normalString = new SpannableString(strs[0] + "\n" + strs[1]);
                int parkSplit1 = strs[0].length();
                // For "P1|ABC" the text is "P1\nABC", with parkSplit1 = 2 and parkSplit2 = 2 + 3 +
                // 1 = 6, the full length. The second span therefore covers the newline and the
                // second line.
                int parkSplit2 = parkSplit1 + strs[1].length() + 1;
                // The true flag makes the sizes dp. The first line is 12dp in color_88889C and the
                // second is 10dp in color_9EA4AF.
                normalString.setSpan(new AbsoluteSizeSpan(12, true), 0, parkSplit1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                normalString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_88889C)), 0, parkSplit1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                normalString.setSpan(new AbsoluteSizeSpan(10, true), parkSplit1, parkSplit2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                normalString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_9EA4AF)), parkSplit1, parkSplit2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                normalString = new SpannableString(string);
                normalString.setSpan(new AbsoluteSizeSpan(12, true), 0, normalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // This branch is taken whenever StringUtil.isEmptyStr reports the input empty.
            normalString = new SpannableString("--");
        }
        return normalString;
    }

    /**
     * The open or closed state is kept; only the columns are rebuilt from the new list.
     */
    public void notifyDataSetQuality(List<BuildingBean> buildingList) {
        this.buildingList = buildingList;
        addQualityView();
    }
}
