/*
 * Scroller that scales every scroll duration by a factor, so the owner can slow down or speed up
 * programmatic page scrolls.
 */
package com.fenmetec.app.weidget.hzViewPager.cardViewPager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class MyVpScroller extends Scroller{

    private double scrollFactor = 1;

    public MyVpScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public MyVpScroller(Context context) {
        super(context);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    public  void  startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The product is truncated to int. For example, 250 ms with a factor of 2.0 gives 500 ms,
        // and with 0.5 gives 125 ms.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
    }
}
