/*
 * Runs a pull-down menu above a full-screen content view: child 0 is the menu, laid out above the
 * top edge, and child 1 is the content. Opening means scrolling the layout to y = -mMenuHeight so
 * the menu comes into view. onInterceptTouchEvent takes a gesture only once it becomes a downward
 * vertical drag. onTouchEvent then follows the finger within [-mMenuHeight, 0] and, on release,
 * starts a Scroller animation to fully open or closed, which computeScroll advances frame by
 * frame. toggleMenu starts the same animation from code, and the listener receives the open flag
 * while the layout moves.
 */
package com.fenmetec.app.weidget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.utils.ScreenUtil;

public class MainSliderLayout extends ViewGroup {
    private int mScreenWidth = ScreenUtil.getScreenWidth();
    private int mScreenHeight = ScreenUtil.getScreenHeight();
    private float scale;
    private Scroller mScroller;
    private boolean isOpen;
    private int mLastX;
    private int mLastY;
    private int mLastXIntercept;
    private int mLastYIntercept;
    private ViewGroup mMenu;
    private ViewGroup mContent;
    private int mMenuHeight;
    private int mContentHeight;

    public MainSliderLayout(Context context) {
        this(context, null);
    }

    public MainSliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainSliderLayout(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        isOpen = false;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        mMenu = (ViewGroup) getChildAt(0);       //menu
        mContent = (ViewGroup) getChildAt(1);           //content
        // Both children must be ViewGroups because of the casts. The menu height comes from layout
        // params, so child 0 needs a fixed pixel height; MATCH_PARENT or WRAP_CONTENT would give a
        // negative value.
        mMenuHeight = mMenu.getLayoutParams().height;
        // Setting the layout height before measureChild makes the content measure at exactly the
        // screen height.
        mContentHeight = mContent.getLayoutParams().height = mScreenHeight;

        measureChild(mMenu, widthMeasureSpec, heightMeasureSpec);
        measureChild(mContent, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(mScreenWidth,mMenuHeight+mContentHeight);

    }

    /**
     * The menu spans from the status bar height minus mMenuHeight up to 0, above the visible area,
     * so only a negative scroll shows it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //设置菜单的位置信息
        mMenu.layout(0,-mMenuHeight+ScreenUtil.getStatusBarHeight(), mScreenWidth, 0);
        mContent.layout(0,0, mScreenWidth, mScreenHeight);
    }


    /**
     * Children keep horizontal swipes, upward drags, and touches inside a fully open menu; only a
     * downward, mostly vertical move is taken. The last-position fields are updated on every
     * event. This matters because onTouchEvent never saw this gesture's ACTION_DOWN, so its first
     * delta is measured from here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                intercepted = false;
                break;
            case MotionEvent.ACTION_UP:
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int)ev.getX() - mLastXIntercept;
                int deltaY = (int)ev.getY() - mLastYIntercept;
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    //水平解决冲突
                    intercepted = false;
                }else if (deltaY < 0){
                    //向上滑动
                    intercepted = false;

                }else if (Math.abs(getScrollY()) == mMenuHeight && isOpen && ev.getY() < mMenuHeight){
                    //菜单已打开且触点在菜单内
                    intercepted = false;
                }else if (deltaY == 0){
                    intercepted = false;
                }else {
                    intercepted = true;

                }
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        mLastXIntercept = x;
        mLastYIntercept = y;

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x;
        int y;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //保存下来滑动的坐标，以便使用
                mLastX = (int) event.getX();
                mLastY = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                x = (int) event.getX();
                y = (int) event.getY();
                // Upward steps scroll toward 0 (closed) and downward steps toward -mMenuHeight
                // (open), clamped at each end. With mMenuHeight 300 and scrollY -250, an 80px
                // downward step would reach -330, so it stops at -300.
                int dy = y - mLastY;
                if (dy < 0){
                    //向上滑动
                    int mT = getScrollY();
                    if ((mT + Math.abs(dy)) >= 0){
                        //说明滑动到了顶端
                        scrollTo(0, 0);
                        mMenu.setTranslationY(0);
                    }else {
                        scrollBy(0, -dy);
                        slidingMode2();
                    }

                }else {
                    //向下滑动
                    int mT = getScrollY();
                    if ((mT - dy) <= -mMenuHeight){
                        scrollTo(0, -mMenuHeight);
                        mMenu.setTranslationY(0);
                    }else {
                        scrollBy(0, -dy);
                        slidingMode2();
                    }

                }

                mLastX = x;
                mLastY = y;
                scale = Math.abs(getScrollY()) / (float) mMenuHeight;

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release or cancel, past the halfway point (scroll below -mMenuHeight/2) the
                // menu finishes opening, otherwise it closes; both take 300ms.
                if (getScrollY() < -mMenuHeight / 2) {
                    // With mMenuHeight 300 the threshold is -150; releasing at -200 animates by
                    // -300 - (-200) = -100.
                    mScroller.startScroll(0, getScrollY(), 0, (-mMenuHeight - getScrollY()), 300);
                    isOpen = true;
                    invalidate();
                } else {
                    mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 300);
                    isOpen = false;
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Every event delivered here is consumed, including an ACTION_DOWN no child took.
        return true;
    }

    private int convertToDp(Context context, int num) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                num,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its position, notifies the listener and
        // invalidates to get the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            scale = Math.abs(getScrollY()) / (float) mMenuHeight;
            slidingMode2();
            invalidate();
        }
    }

    private void slidingMode2() {
        if (mOnLayoutOpenListener != null){
            mOnLayoutOpenListener.layoutOpen(isOpen);
        }
    }

    public void toggleMenu (){
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
            //自定义统计
            ClickAgent.getInstance().setCustomClick("main_city_switch");
        }

    }

    private void closeMenu() {
        // Programmatic toggles take 500ms, against 300ms on release, and isOpen changes as soon as
        // the animation starts.
        mScroller.startScroll(0, getScrollY(), 0, -getScrollY() , 500);
        invalidate();
        isOpen = false;
    }

    private void openMenu() {
        mScroller.startScroll(0, getScrollY(), 0, (-mMenuHeight - getScrollY()), 500);
        invalidate();
        isOpen = true;
    }

    /**
     * Only one listener is held; setting another replaces it, and null is allowed.
     */
    OnLayoutOpenListener mOnLayoutOpenListener;

    public void setOnLayoutOpenListener(OnLayoutOpenListener mOnLayoutOpenListener) {
        this.mOnLayoutOpenListener = mOnLayoutOpenListener;
    }


    public interface OnLayoutOpenListener {
        void layoutOpen(boolean isOpen);
    }
}
