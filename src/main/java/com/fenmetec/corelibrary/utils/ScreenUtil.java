/*
 * Converts sizes and measures screen areas, text and views, reading display metrics and system
 * resources through Envi.appContext.
 */
package com.fenmetec.corelibrary.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtil {

	private static Resources getResources() {
		return Envi.appContext.getResources();
	}

	/**
	 * Adds 0.5 so the cast rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8
	 * px.
	 */
	public static int dp2px(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight() {
		// getIdentifier returns 0 when the system dimension does not exist, and the method then
		// returns 0.
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
	}

	public static boolean checkDeviceHasNavigationBar() {
		// Both the resource's existence and its value must hold for this to report a navigation
		// bar.
		int resId = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		return resId > 0 && getResources().getBoolean(resId);
	}

	public static int getNavigationBarHeight() {
		int resId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
	}

	public static int getTextWidth(String text, Paint paint) {
		// Truncates the advance width to whole pixels.
		return (int) paint.measureText(text);
	}

	/**
	 * Uses the ink bounds of these glyphs, so for example "ac" measures shorter than "Ag".
	 */
	public static int getTextHeight(String text, Paint paint) {
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect.height();
	}

	/**
	 * 测量未显示的View的宽度
	 */
	public static int getViewWidth(View view) {
		// Measures with no size limit in either direction, giving the view's natural width even
		// before it is attached.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredWidth();
	}

	/**
	 * 按所有子项的高度设置ListView高度（嵌套在ScrollView中时使用）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// A spec of 0 is UNSPECIFIED with size 0, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: 3 rows of 100 px with a 2 px divider give
		// 304 px.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
