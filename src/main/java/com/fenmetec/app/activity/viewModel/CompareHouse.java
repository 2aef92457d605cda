/*
 * Builds the house comparison section. It inflates a container into the activity layout passed by
 * id, then adds one swipeable row per house showing its picture, name, area, price, 1-based
 * position, recommendation score and tag labels. notifyDataSetHouse rebuilds all rows from
 * scratch, and swipeLayoutList tracks the current rows so openMenu and closeMenu can swipe every
 * row's delete menu at once. A delete tap passes the row's index to the OnCompareCallback, and a
 * tap on the row body opens DetailActivity with that house's detail_url.
 */
package com.fenmetec.app.activity.viewModel;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.CompareActivity;
import com.fenmetec.app.activity.DetailActivity;
import com.fenmetec.app.activity.ImageHelper;
import com.fenmetec.app.model.HouseBean;
import com.fenmetec.app.weidget.layout.SwipeLayout;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class CompareHouse {
	private CompareActivity mActivity;
	private LinearLayout viewParent;
	private LinearLayout viewContainer;
	
	private OnCompareCallback onCompareCallback;
	
	/**
	 * The constructor and notifyDataSetHouse replace this with the list they are given, keeping
	 * the reference rather than copying it, so row clicks read whatever that list holds when
	 * tapped.
	 */
	private List<HouseBean> houseList = new ArrayList<HouseBean>(3);
	//删除管理器
	private List<SwipeLayout> swipeLayoutList = new ArrayList<SwipeLayout>(3);
	
	/**
	 * parentLayout is a view id looked up in mActivity and must name a LinearLayout, since the
	 * result is cast to one.
	 */
	public CompareHouse(CompareActivity mActivity, int parentLayout,List<HouseBean> houseList,OnCompareCallback onCompareCallback) {
		this.mActivity = mActivity;
		this.houseList = houseList;
		this.viewParent = (LinearLayout) mActivity.findViewById(parentLayout);
		this.onCompareCallback = onCompareCallback;
		
		// The section layout is inflated without a parent and attached just below with full width
		// and wrap-content height; its ll_house child holds the rows.
		LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.compare_layout_house, null);
		int paddingWidth = ScreenUtil.dp2px(0);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.setMargins(paddingWidth, 0, paddingWidth, 0);
		viewParent.addView(view, param);
		viewContainer = (LinearLayout) view.findViewById(R.id.ll_house);
		addHouseView();
	}
	
	
	private void addHouseView() {
		// Clearing first lets notifyDataSetHouse rebuild the rows without duplicating views on
		// screen or keeping the removed rows for the menu calls.
		viewContainer.removeAllViews();
		swipeLayoutList.clear();
		// Rows are added in list order, so a row's index equals its house's index, which both the
		// delete and the detail clicks depend on.
		for (int i = 0; i < houseList.size(); i++) {
			HouseBean item = houseList.get(i);
			SwipeLayout houseView = (SwipeLayout) LayoutInflater.from(mActivity).inflate(R.layout.item_compare_house, null);
			new CompareHouseItem().convert(houseView, item, i);
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each row gets 13 dp side margins and a 10 dp gap above it.
			param.setMargins(ScreenUtil.dp2px(13), ScreenUtil.dp2px(10), ScreenUtil.dp2px(13), 0);
			viewContainer.addView(houseView, param);
			swipeLayoutList.add(houseView);
		}
	}
	
	public void notifyDataSetHouse(List<HouseBean> houseList) {
		this.houseList = houseList;
		addHouseView();
	}
	
	/**
	 * open delete Menu
	 */
	public void openMenu() {
		if (swipeLayoutList == null || swipeLayoutList.size() == 0) {
			return;
		}
		for (SwipeLayout swipeLayout : swipeLayoutList) {
			swipeLayout.openMenu();
		}
	}
	
	/**
	 * close delete Menu
	 */
	public void closeMenu() {
		if (swipeLayoutList == null || swipeLayoutList.size() == 0) {
			return;
		}
		for (SwipeLayout swipeLayout : swipeLayoutList) {
			swipeLayout.closeMenu();
		}
	}
	
	class CompareHouseItem {
		
		/**
		 * position is captured by both click listeners, so it must still match the house's index
		 * in houseList when tapped; rebuilding through notifyDataSetHouse keeps that true.
		 */
		protected void convert(View viewContainer, final HouseBean item, final int position) {
			
			LinearLayout ll_delete = (LinearLayout) viewContainer.findViewById(R.id.ll_delete);
			
			ll_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
//					对比删除按钮
					ClickAgent.getInstance().setCustomClick("comparison_del");
					// Only the index is reported here; removing the house and refreshing the rows
					// are left to the callback.
					onCompareCallback.executeRefresh(position);
				}
			});
			
			//		rl_compare
			viewContainer.findViewById(R.id.rl_compare).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Reads houseList at click time rather than the captured item; the extras
					// select the normal detail view and pass the house's detail_url.
					HouseBean bean = houseList.get(position);
					Intent intent = new Intent(mActivity, DetailActivity.class);
					intent.putExtra("house_detail_type", "house_detail_normal");
					intent.putExtra("key_url", bean.detail_url);
					mActivity.startActivity(intent);
				}
			});
			//		iv_compareImage
			ImageView iv_compareImage = (ImageView) viewContainer.findViewById(R.id.iv_compareImage);
			x.image().bind(iv_compareImage, item.picture_url, ImageHelper.getImageOptions());
			//		tv_buildingName
			TextView tv_buildingName = (TextView) viewContainer.findViewById(R.id.tv_buildingName);
			tv_buildingName.setText(item.building_name);
			//		tv_areaFormat
			TextView tv_areaFormat = (TextView) viewContainer.findViewById(R.id.tv_areaFormat);
			tv_areaFormat.setText(StringUtil.initializeString(item.format_area));
			//		tv_priceFormat
			TextView tv_priceFormat = (TextView) viewContainer.findViewById(R.id.tv_priceFormat);
			tv_priceFormat.setText(StringUtil.initializeString(item.format_price));
			//		tv_bannerDESC
			TextView tv_bannerDESC = (TextView) viewContainer.findViewById(R.id.tv_bannerDESC);
			// Shows the row's 1-based rank: the first house shows "1", the third shows "3".
			tv_bannerDESC.setText(String.valueOf(position + 1));
			//		tv_number
			String recommendationStr = item.recommendation_index;
			TextView tv_number = (TextView) viewContainer.findViewById(R.id.tv_number);
			tv_number.setText(StringUtil.initializeString(recommendationStr));
			//		rc_rate
			RatingBar rc_rate = (RatingBar) viewContainer.findViewById(R.id.rc_rate);
			// The stars are set only when the recommendation text is non-empty, and that text must
			// then parse as a float, for example "4.5" sets a rating of 4.5; otherwise
			// Float.valueOf throws NumberFormatException.
			if(!StringUtil.isEmptyStr(recommendationStr)){
				float recommendation = Float.valueOf(recommendationStr);
				rc_rate.setRating(recommendation);
			}
			//		fl_label
			FlowLayout fl_label = (FlowLayout) viewContainer.findViewById(R.id.fl_label);
			newLabel(fl_label, item.house_tags);
		}
		
		/**
		 * @Description 添加标签
		 */
		private void newLabel(FlowLayout fl_label, String[] house_tags) {
			
			// Clearing first keeps a refreshed row from showing its tags twice.
			fl_label.removeAllViews();
			
			// One shared LayoutParams gives each tag 10 dp above it and 5 dp to its right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = ScreenUtil.dp2px(10);
			params.rightMargin = ScreenUtil.dp2px(5);
			//		如果没有标签，则直接隐藏
			if(house_tags.length==0){
				fl_label.setVisibility(View.GONE);
				return;
			}else{
				fl_label.setVisibility(View.VISIBLE);
			}
			
			for (String text : house_tags) {
				TextView textView = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.compare_view_label, null);
				textView.setText(text);
				fl_label.addView(textView, params);
			}
		}
	}
}
