package com.fenmetec.app.weidget.hzViewPager.cardViewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

/**
 * ViewPager that moves to the next page by itself every INTERVAL ms while it is on screen,
 * going back to the first page after the last. A touch holds it until the finger is lifted.
 * Page slides run on a MyVpScroller at SCROLL_FACTOR times the usual duration.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final int INTERVAL = 3000;

    private static final double SCROLL_FACTOR = 3;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        setScroller(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller(context);
    }

    /**
     * ViewPager keeps its scroller in a private field, so the slower one is put there by
     * reflection.
     */
    private void setScroller(Context context) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            MyVpScroller scroller = new MyVpScroller(context);
            scroller.setScrollDurationFactor(SCROLL_FACTOR);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, INTERVAL);
    }

    private void stopAutoScroll() {
        mHandler.removeCallbacks(mScrollTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startAutoScroll();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
