/*
 * Subclass that turns the slide animations on and adds an edge swipe acting as back, which
 * subclasses can switch off by overriding enableSliding.
 */
package com.fenmetec.corelibrary.base;

import android.view.MotionEvent;

/**
 * 可滑动返回的Activity基类，默认使用滑入滑出动画
 */
public class SlidingActivity extends HzActivity {
    private float downX, downY;

    /**
     * 是否允许滑动返回
     */
    protected boolean enableSliding() {
        return true;
    }

    @Override
    protected boolean enableSlidingAnim() {
        return true;
    }

    /**
     * 从屏幕左边缘（20dp内）按下、向右滑过100dp且以水平为主时，如按返回键一样返回；其余触摸照常分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dx uses the down point of the current gesture; on the down event itself it is computed
        // but unused.
        float dp = getResources().getDisplayMetrics().density, dx = ev.getX() - downX;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (enableSliding() && ev.getActionMasked() == MotionEvent.ACTION_UP && downX < 20 * dp
                && dx > 100 * dp && Math.abs(ev.getY() - downY) * 2 < dx) {
            // Children first get a cancel so none treats the lifted finger as a click; at density
            // 3 the edge is 60 px, the swipe 300 px, vertical travel under 150 px.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev);
            onBackPressed();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
