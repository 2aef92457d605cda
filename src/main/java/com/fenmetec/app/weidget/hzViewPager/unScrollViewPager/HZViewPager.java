package com.fenmetec.app.weidget.hzViewPager.unScrollViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes: pages change only through setCurrentItem, e.g. from its tabs.
 * Touches still reach the pages.
 */
public class HZViewPager extends ViewPager {

    public HZViewPager(Context context) {
        super(context);
    }

    public HZViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
