/*
 * Builds the price comparison section: a header with a switch over a horizontal bar chart that has
 * one colored bar per building's average price. Unlike the image section it starts expanded, with
 * isChecked true and the switch checked. The switch and the header title toggle the chart the same
 * way as that section and scroll the outer ScrollView to it on expanding. notifyDataSetPrice
 * rebuilds the bars and attaches the section again, and the constructor runs it once with the
 * first data.
 */
package com.fenmetec.app.activity.viewModel;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.CompareActivity;
import com.fenmetec.app.model.CompareHousePrice;
import com.fenmetec.app.weidget.histogram.horizontal.HorizontalBarGraphView;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ComparePrice {

	private List<HorizontalBarGraphView.HorizontalBar> mBars = new ArrayList<>();
	private LinearLayout viewParent;
	private LinearLayout viewContainer;
	private boolean isChecked = true;
	
	HorizontalBarGraphView h_bar;
	/**
	 * Holds the last bar built by notifyDataSetPrice; the chart itself is given mBars.
	 */
	HorizontalBarGraphView.HorizontalBar mBar;
	protected ScrollView sv_compare;

	public ComparePrice(CompareActivity mActivity, int parentLayout,List<CompareHousePrice> building_average_price,int price_max,ScrollView sv_compare) {
		this.sv_compare = sv_compare;
		this.viewParent = (LinearLayout) mActivity.findViewById(parentLayout);
		viewContainer = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.compare_layout_price, null);
		h_bar = (HorizontalBarGraphView) viewContainer.findViewById(R.id.h_bar);
		TextView tv_compareTips = (TextView) viewContainer.findViewById(R.id.tv_compareTips);
		tv_compareTips.setText("价格");
		
		final CheckBox btn_compareSwitch = (CheckBox) viewContainer.findViewById(R.id.cb_compareSwitch);
		btn_compareSwitch.setVisibility(View.VISIBLE);
		btn_compareSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
//				对比价格
				ClickAgent.getInstance().setCustomClick("comparison_price");
				if(isChecked){
					isChecked = false;
					h_bar.setVisibility(View.GONE);
				}else{
					isChecked = true;
					h_bar.setVisibility(View.VISIBLE);
					scrollCurrentViewTop();
				}
			}
		});
		// Checking the switch in code does not fire its click listener, so isChecked stays true
		// and matches the visible chart.
		btn_compareSwitch.setChecked(true);
		
		viewContainer.findViewById(R.id.ll_compareTipTitle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
//				对比价格
				ClickAgent.getInstance().setCustomClick("comparison_price");
				if(isChecked){
					isChecked = false;
					h_bar.setVisibility(View.GONE);
					btn_compareSwitch.setChecked(false);
				}else{
					isChecked = true;
					h_bar.setVisibility(View.VISIBLE);
					btn_compareSwitch.setChecked(true);
					scrollCurrentViewTop();
				}
			}
		});

		// The section is only attached to viewParent inside notifyDataSetPrice, so it appears
		// after this call; price_max becomes the chart's default height.
		notifyDataSetPrice(building_average_price, price_max);
	}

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

	public void notifyDataSetPrice(List<CompareHousePrice> housePriceList, int default_height) {
		// Every child of the parent layout is removed, not just this section, so on a later call
		// viewContainer no longer has a parent when it is added again below.
		viewParent.removeAllViews();
		mBars.clear();
		
		// Bar colors follow list order: the first building gets the first color, the second
		// building the next, and so on.
		int[] colors = new int[]{Color.argb(252, 252, 71, 88),Color.argb(252, 39, 210, 180),Color.argb(252, 100, 179, 251)};
		for (int i = 0; i < housePriceList.size(); i++) {
			CompareHousePrice price = housePriceList.get(i);
			// price.price must be numeric text, because it is passed as the float value and again
			// unchanged as text; "12000" gives 12000.0 and the label "12000".
			float floatPrice = Float.valueOf(price.price);
			mBar = new HorizontalBarGraphView.HorizontalBar(floatPrice,colors[i], price.price,price.building_name,price.price_unit);
			mBars.add(mBar);
		}
		
		// The chart is set up through chained setters: text color, then default height, then the
		// bar list.
		h_bar.setChildTextColor(R.color.text_color).setDefault_height(default_height).setBars(mBars);
		int paddingWidth = ScreenUtil.dp2px(0);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.setMargins(paddingWidth, 0, paddingWidth, 0);
		viewParent.addView(viewContainer, param);
	}
	

}
