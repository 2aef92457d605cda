/*
 * Children are not moved by swiping; the row's own scroll offset is, so the menu comes into view
 * as the scroll x grows from 0 up to the menu's width. onInterceptTouchEvent records where a
 * gesture starts and claims it once it turns horizontal, onTouchEvent then follows the finger, and
 * on release a Scroller animates the offset, advanced one frame at a time by computeScroll. mLastX
 * is shared by both touch methods and must be reset whenever a drag is claimed.
 */
package com.fenmetec.app.weidget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Row with two children: the content, as wide as the row, and a menu laid out to its right. A
 * swipe to the left, or openMenu(), scrolls the menu into view; a swipe back or closeMenu() hides
 * it. Released half way, the row settles on the nearer state.
 */
public class SwipeLayout extends LinearLayout {

    /**
     * Holds the open/close animation; computeScroll reads its current offset on each frame.
     */
    private Scroller mScroller;
    /**
     * Distance in pixels, scaled for screen density, that a finger must travel before a drag is
     * taken from the children.
     */
    private int mTouchSlop;
    /**
     * mDownX and mDownY fix where the gesture began, so the total horizontal and vertical travel
     * can be compared to pick a direction.
     */
    private float mDownX;
    private float mDownY;
    /**
     * X of the previous event, so each move scrolls only by the change since the last one.
     */
    private float mLastX;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row takes the full width from the spec whatever the spec mode is.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View content = getChildAt(0);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // Because the content is exactly as wide as the row, the menu placed after it starts off
        // screen.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
        // The row's height follows the content alone; the menu never makes the row taller.
        int height = content.getMeasuredHeight();
        View menu = getChildAt(1);
        if (menu != null) {
            lp = menu.getLayoutParams();
            // The menu takes the width it asks for and, when it matches its parent, the content's
            // height.
            int menuHeightSpec = lp.height == ViewGroup.LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
            // An AT_MOST spec of the row width combined with lp.width lets the menu wrap its
            // content but never be wider than the row.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, lp.width),
                    menuHeightSpec);
        }
        // resolveSize limits the content height to what the parent's height spec allows.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        View menu = getChildAt(1);
        if (menu != null) {
            // The menu starts where the content ends: in a 1080 px row it occupies x from 1080
            // onward and shows only when scrolled.
            int left = content.getMeasuredWidth();
            menu.layout(left, 0, left + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
    }

    private int getMenuWidth() {
        View menu = getChildAt(1);
        // With no menu the width is 0, so drags and openMenu cannot move the row.
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastX = mDownX;
                // A new touch during an animation freezes the row where it is, so the finger takes
                // over from that offset.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // A horizontal drag belongs to this row; the list above must not scroll with it.
                if (dx > mTouchSlop && dx > dy) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mLastX = ev.getX();
                    // Returning true sends the rest of the gesture to onTouchEvent; mLastX was
                    // just reset so the first move does not jump by the slop distance.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event makes later events of this gesture arrive here when no
                // child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the offset: scroll 50, last x 300, new x 280 gives
                // 70.
                int scrollX = getScrollX() + (int) (mLastX - ev.getX());
                // Clamped so the row never shows space left of the content or right of the menu.
                scrollTo(Math.max(0, Math.min(scrollX, getMenuWidth())), 0);
                mLastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 200 px menu, an offset of 101 opens and 100 closes.
                if (getScrollX() > getMenuWidth() / 2) {
                    openMenu();
                } else {
                    closeMenu();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public void openMenu() {
        // The distance is taken from the current offset, so the animation ends exactly at the menu
        // width from any partial position.
        mScroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0);
        // The redraw is what calls computeScroll and starts stepping the animation.
        invalidate();
    }

    public void closeMenu() {
        mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Asking for another frame keeps computeScroll running until the scroller reports it
            // has finished.
            postInvalidate();
        }
    }
}
