/*
 * Measures the swipe-menu list with AT_MOST and a very large height, so it takes the full height
 * of all its rows instead of scrolling. The size is shifted right by two because MeasureSpec keeps
 * the mode in the top two bits.
 */
package com.fenmetec.corelibrary.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AutoSwipeMenuListView extends SwipeMenuListView {

    public AutoSwipeMenuListView(Context context) {
        super(context);
    }

    public AutoSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以 AT_MOST 和极大高度测量，使列表按全部内容高度展开
        int mExpandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, mExpandSpec);
    }
}
