/*
 * Builds a collapsible section of building images: a header with a switch over a ListView that has
 * one row per building, each showing the building name and a horizontal strip of thumbnails, or a
 * placeholder when there are none. The section starts collapsed. Tapping the switch or the header
 * title flips the shared isChecked flag and shows or hides the list, and on expanding it scrolls
 * the outer ScrollView so the section's top comes into view. notifyDataSetInterior replaces the
 * image data in place and runs binderAdapter again.
 */
package com.fenmetec.app.activity.viewModel;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.CompareActivity;
import com.fenmetec.app.activity.ImageHelper;
import com.fenmetec.app.model.BuildingImage;
import com.fenmetec.corelibrary.tools.adapter.CommonAdapter;
import com.fenmetec.corelibrary.tools.adapter.CommonViewHolder;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class CompareInterior {
	private CompareActivity mActivity;
	private LinearLayout viewParent;
	
	ListView lv_interior;
	/**
	 * The constructor replaces this with the caller's list, so the clear and addAll in
	 * notifyDataSetInterior change that same list object, which the adapter was also given.
	 */
	private List<BuildingImage> imageList = new ArrayList<BuildingImage>();
	private InteriorAdapter mAdapter;
	
	/**
	 * Starts false to match the list being hidden in init; both click handlers read and flip it.
	 */
	private boolean isChecked = false;
	protected ScrollView sv_compare;

	public CompareInterior(CompareActivity mActivity, int parentLayout,List<BuildingImage> imageList,ScrollView sv_compare) {
		this.imageList = imageList;
		this.mActivity = mActivity;
		this.sv_compare = sv_compare;
		// Must name a LinearLayout in mActivity; scrollCurrentViewTop later scrolls to this
		// parent's top.
		this.viewParent = (LinearLayout) mActivity.findViewById(parentLayout);
		LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.compare_layout_interior, null);
		int paddingWidth = ScreenUtil.dp2px(0);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.setMargins(paddingWidth, 0, paddingWidth, 0);
		viewParent.addView(view, param);
		init(view);
	}

	public void notifyDataSetInterior(List<BuildingImage> imageList) {
		this.imageList.clear();
		this.imageList.addAll(imageList);
		binderAdapter();
	}
	
	private void init(LinearLayout viewParent) {
		TextView tv_compareTips = (TextView) viewParent.findViewById(R.id.tv_compareTips);
		tv_compareTips.setText("室内外环境");
		lv_interior = (ListView) viewParent.findViewById(R.id.lv_interior);
		// The list is filled before it is hidden, so the section starts collapsed with its rows
		// already in place.
		binderAdapter();
		lv_interior.setVisibility(View.GONE);
		
		final CheckBox btn_compareSwitch = (CheckBox) viewParent.findViewById(R.id.cb_compareSwitch);
		btn_compareSwitch.setVisibility(View.VISIBLE);
		
		btn_compareSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
//				室内外环境button
				ClickAgent.getInstance().setCustomClick("comparison_images");
				// The CheckBox has already toggled its own checked state on this click, so only
				// the flag and the list visibility change here.
				if(isChecked){
					isChecked = false;
					lv_interior.setVisibility(View.GONE);
				}else{
					isChecked = true;
					lv_interior.setVisibility(View.VISIBLE);
					scrollCurrentViewTop();
				}
			}
		});
		
		viewParent.findViewById(R.id.ll_compareTipTitle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
//			 室内外环境title
				ClickAgent.getInstance().setCustomClick("comparison_images");
				if(isChecked){
					isChecked = false;
					lv_interior.setVisibility(View.GONE);
					// A tap on the title does not toggle the CheckBox, so its checked state is set
					// here to stay in step with the flag.
					btn_compareSwitch.setChecked(false);
				}else{
					isChecked = true;
					lv_interior.setVisibility(View.VISIBLE);
					btn_compareSwitch.setChecked(true);
					scrollCurrentViewTop();
				}
			}
		});
		
	}
	
	private void scrollCurrentViewTop() {
		// Posting defers the scroll until the ScrollView's message queue reaches it, after this
		// click has finished; it scrolls to the parent layout's top offset within its own parent.
		sv_compare.post(new Runnable() {
			
			@Override
			public void run() {
				Rect viewRect = new Rect();
				viewParent.getGlobalVisibleRect(viewRect);
				sv_compare.smoothScrollTo(0, viewParent.getTop());
			}
		});
		
	}

	private void binderAdapter() {
		// The first branch sets a fresh InteriorAdapter over imageList and then resizes the
		// ListView from its children through ScreenUtil; the second only notifies an existing
		// adapter.
		if(mAdapter==null){
			lv_interior.setAdapter(new InteriorAdapter(mActivity, imageList));
			ScreenUtil.setListViewHeightBasedOnChildren(lv_interior);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	class InteriorAdapter extends CommonAdapter<BuildingImage>{

		public InteriorAdapter(Context ctx, List<BuildingImage> lists) {
			super(ctx, lists, R.layout.item_compare_interior);
		}

		@Override
		protected void convert(CommonViewHolder vh, final BuildingImage item,final int position, ViewGroup parent) {
//			tv_buildingName
			TextView tv_buildingName = (TextView) vh.getView(R.id.tv_buildingName);
			tv_buildingName.setText(item.building_name);
//			ll_compareImage
			LinearLayout ll_compareImage = (LinearLayout) vh.getView(R.id.ll_compareImage);
			ImageView iv_compareImageNormal = (ImageView) vh.getView(R.id.iv_compareImageNormal);
			// A recycled row drops the thumbnails of its earlier item; the placeholder is the
			// layout's first child and stays.
			ll_compareImage.removeViews(1, ll_compareImage.getChildCount() - 1);
//			如果没有图片时，显示默认图片
			if(item.image_urls==null || item.image_urls.length==0){
				iv_compareImageNormal.setVisibility(View.VISIBLE);
			}else{
				iv_compareImageNormal.setVisibility(View.GONE);
				// One thumbnail per picture, added after the placeholder.
				for (String interiorUrl : item.image_urls) {
					newImage(ll_compareImage,interiorUrl);
				}
			}
		}
		
		private void newImage(LinearLayout ll_compareImage, String interiorUrl) {
			// Each thumbnail is inflated from its own layout with no parent, and its picture is
			// loaded through xUtils' image loader with the shared ImageHelper options.
			View root = LayoutInflater.from(mContext).inflate(R.layout.compare_view_interior, null);
			ImageView imageView = (ImageView) root.findViewById(R.id.iv_interiorImage);
			x.image().bind(imageView, interiorUrl,ImageHelper.getImageOptions());
			// Each thumbnail is a fixed 104 by 78 dp with 4 dp after it, so three pictures take 3
			// × 108 = 324 dp of strip width.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ScreenUtil.dp2px(104), ScreenUtil.dp2px(78));
			param.rightMargin = ScreenUtil.dp2px(4);
			ll_compareImage.addView(root, param);
		}
		
	}
}
