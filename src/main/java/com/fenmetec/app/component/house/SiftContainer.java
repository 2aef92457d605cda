/*
 * A filter bar that inflates the house_sift layout, injects five filter menus and keeps one
 * filter-condition map that they share. Every menu reports through a single internal listener.
 * When a selection completes, the listener stores the map and passes it to the
 * OnSiftSelectListener. A "SIFT_BR_ACTION" broadcast makes each menu reset for a city change; the
 * receiver is registered at construction, and the owner must release it with unRegisterSiftBR.
 */
package com.fenmetec.app.component.house;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenmetec.app.R;
import com.fenmetec.app.component.menu.AreaSiftMenu;
import com.fenmetec.app.component.menu.LocationSiftMenu;
import com.fenmetec.app.component.menu.MoreSiftMenu;
import com.fenmetec.app.component.menu.PriceSiftMenu;
import com.fenmetec.app.component.menu.SequenceMenu;
import com.fenmetec.app.container.HouseFragment;
import com.fenmetec.app.weidget.menu.SiftMenu;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 筛选栏目
 * 
 */
public class SiftContainer extends RelativeLayout {

	@InjectView(R.id.sequence_menu)
	SequenceMenu sequence_menu;
	@InjectView(R.id.local_menu)
	LocationSiftMenu local_menu;
	@InjectView(R.id.area_menu)
	AreaSiftMenu area_menu;
	@InjectView(R.id.price_menu)
	PriceSiftMenu price_menu;
	@InjectView(R.id.more_menu)
	MoreSiftMenu more_menu;
	// 存放 筛选项菜单
	List<SiftMenu> siftMenuList = new ArrayList<>();

	/**
	 * Current conditions; dismissPopup replaces this with whatever map a menu passes.
	 */
	private Map<String, Object> filterTerm;

	MyOnSiftCompleteListener mOnSiftCompleteListener;
	OnSiftSelectListener mOnSiftSelectListener;

	public SiftContainer(Context context) {
		this(context, null);
	}

	public SiftContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SiftContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	BroadcastReceiver siftBR;

	private void initView() {
		// Created before the menus are injected, then attached to each of them at the end of
		// initView.
		mOnSiftCompleteListener = new MyOnSiftCompleteListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SIFT_BR_ACTION");
		siftBR = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				local_menu.cityChangeResetLocalData();
				area_menu.cityChangeResetArea();
				price_menu.cityChangeResetPrice();
				more_menu.cityChangeResetMore();
				sequence_menu.cityChangeResetSequence();
			}
		};
		// Registered on getContext(); unRegisterSiftBR must run before that context goes away.
		getContext().registerReceiver(siftBR, intentFilter);

		RelativeLayout item = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.house_sift, null);
		int margin = ScreenUtil.dp2px(0);
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(margin, 0, margin, 0);
		layoutParams.addRule(CENTER_VERTICAL);
		addView(item, layoutParams);
		// Must run after addView, because the annotated menus live in the inflated child and stay
		// null until injected.
		InjectorView.get(this).inject();

		siftMenuList.add(local_menu);
		siftMenuList.add(area_menu);
		siftMenuList.add(price_menu);
		siftMenuList.add(more_menu);
		siftMenuList.add(sequence_menu);
		for (SiftMenu siftMenu : siftMenuList) {
			siftMenu.setOnSiftCompleteListener(mOnSiftCompleteListener);
		}
	}

	// 设置自定义筛选项条件Map
	public void setFilterTerm(Map<String, Object> term) {
		// Every menu receives the same map reference, so changes one menu makes are visible to
		// all.
		filterTerm = term;
		for (SiftMenu siftMenu : siftMenuList) {
			siftMenu.setFilterTerm(filterTerm);
		}
	}

	public void refreshSift(Map<String, Object> term) {
		// setFilterTerm must have been called first, or filterTerm is null. The shared map is
		// updated in place rather than replaced, and this is then reported as a completed
		// selection. Given the shared map itself, it already holds the conditions and is kept.
		if (term != filterTerm) {
			filterTerm.clear();
			filterTerm.putAll(term);
		}
		for (SiftMenu siftMenu : siftMenuList) {
			siftMenu.setFilterTerm(filterTerm);
		}

		if (mOnSiftCompleteListener != null) {
			mOnSiftCompleteListener.dismissPopup(this, filterTerm);
		}
	}

	/**
	 * Passes the house type on to each menu.
	 */
	public void setHouseType(HouseFragment.HouseType type) {
		for (SiftMenu siftMenu : siftMenuList) {
			siftMenu.setHouseType(type);
		}
	}

	/** 注销 筛选城市变化的广播 */
	public void unRegisterSiftBR() {
		// Call this only once: siftBR is kept afterwards, and Context.unregisterReceiver throws
		// IllegalArgumentException for a receiver that is no longer registered.
		if (siftBR != null) {
			getContext().unregisterReceiver(siftBR);
		}
	}

	class MyOnSiftCompleteListener implements
			SiftMenu.OnSiftCompleteListener {
		@Override
		public void previousPopup() {
			for (SiftMenu siftMenu : siftMenuList) {
				// 不改变筛选项显示文子
				siftMenu.setFilterTerm(filterTerm);
			}
		}

		@Override
		public void dismissPopup(View clickView, Map<String, Object> term) {
			// refreshSift reaches here with this container as clickView, so programmatic refreshes
			// also notify the select listener.
			filterTerm = term;
			if (mOnSiftSelectListener != null) {
				mOnSiftSelectListener.selectData(term);
			}
		}
	}

	public void setOnSiftCompleteListener(
			OnSiftSelectListener onSiftSelectListener) {
		mOnSiftSelectListener = onSiftSelectListener;
	}

	/** 筛选完成的时候调用 */
	public interface OnSiftSelectListener {
		/**
		 * Called with the full condition map each time a selection completes.
		 */
		void selectData(Map<String, Object> data);
	}
}
