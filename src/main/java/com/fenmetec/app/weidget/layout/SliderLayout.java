/*
 * Stacks a title, tips, menu and content, and collapses the menu as the user drags upward: the
 * menu fades and stretches, the tips fade in, and the title stays in place on screen.
 * dispatchTouchEvent first passes each event to the children, then scrolls the layout between 0
 * (open) and mMenuHeight - mTipsHeight (collapsed). closeMenu and openMenu store their target in
 * scrollTY and start a 500ms Scroller run, during which computeScroll holds that position and
 * reapplies the effects. It also notifies attached observers whenever either method runs.
 */
package com.fenmetec.app.weidget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.fenmetec.app.R;
import com.fenmetec.app.presenter.HouseMenuObserver;
import com.fenmetec.app.presenter.HouseMenuSubscribe;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends ViewGroup implements HouseMenuSubscribe{
    private String TAG = SliderLayout.class.getSimpleName();

    private int mScrWidth;
    private int mScrHeight;
    private int mTitleHeight;
    private int mTipsHeight = 0;
    private int mMenuHeight = 0;
    private int mContentHeight = 0;
    private int mViewHeight;
    private int mStatusBarHeight = 0;
    private int scrollTY = 0;
    private float scale;
    private Scroller mScroller;
    private boolean isOpen;
    private ViewGroup mTitle;
    private ViewGroup mTips;
    private ViewGroup mMenu;
    private ViewGroup mContent;
    private int mLastY;
    private int mLastMoveY;
    private boolean sliderDown = false;

    private List<HouseMenuObserver>  houseMenuObserver= new ArrayList<>() ;



    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SliderLayout);
        // When sliderDown is true, any downward drag reopens the menu.
        sliderDown = ta.getBoolean(R.styleable.SliderLayout_sliderDown, false);
        ta.recycle();

        mScrWidth = ScreenUtil.getScreenWidth();
        mScrHeight = ScreenUtil.getScreenHeight();

        // The usable height leaves out the navigation bar and, below, the status bar.
        if (ScreenUtil.checkDeviceHasNavigationBar()) {
            //有虚拟按键
            int navigationHeight = ScreenUtil.getNavigationBarHeight();
            mScrHeight = mScrHeight - navigationHeight;
        }

        mStatusBarHeight = ScreenUtil.getStatusBarHeight();
        //title
        mTitleHeight = ScreenUtil.dp2px(48);
        //整体界面去掉statusHeight
        mViewHeight = mScrHeight - mStatusBarHeight;             //屏幕去掉状态栏

        mScroller = new Scroller(context);
        isOpen = true;
    }

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mTitle = (ViewGroup) getChildAt(0);   //title
        // super.onMeasure does not measure children, so these heights come from the previous
        // pass's measureChild calls, or 0 before the first pass.
        mTitleHeight = mTitle.getMeasuredHeight();

        mTips = (ViewGroup) getChildAt(1);   //tips
        mTipsHeight = mTips.getMeasuredHeight();
        mTips.setAlpha(scale);

        mMenu = (ViewGroup) getChildAt(2);       //menu
        mContent = (ViewGroup) getChildAt(3);           //content
        mMenuHeight = mMenu.getMeasuredHeight();
        // With mViewHeight 1800, title 144 and menu 400, content is 2056 and the layout is 2600px
        // tall.
        mContentHeight = mContent.getLayoutParams().height = mMenuHeight + mViewHeight - mTitleHeight ;
        mContent.setPadding(0, mTitleHeight+ mMenuHeight, 0, 0);        //content从title和menu下方开始

        measureChild(mTitle, widthMeasureSpec, heightMeasureSpec);
        measureChild(mTips, widthMeasureSpec, heightMeasureSpec);
        measureChild(mMenu, widthMeasureSpec, heightMeasureSpec);
        measureChild(mContent, widthMeasureSpec, heightMeasureSpec);

        //height ==mTitleHeight + mMenuHeight + mContentHeight
        setMeasuredDimension(mScrWidth, mTitleHeight+ mMenuHeight + mContentHeight);


    }

    /**
     * The content starts at 0 behind the title and menu, and its top padding moves its own
     * children below them. The tips cover the bottom of the menu's area.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //设置title的位置信息
        mTitle.layout(0, 0, mScrWidth, mTitleHeight);
        //设置tips的位置信息
        mTips.layout(0, mMenuHeight + mTitleHeight - mTipsHeight, mScrWidth, mMenuHeight + mTitleHeight);
        //设置菜单的位置信息
        mMenu.layout(0, mTitleHeight, mScrWidth, mMenuHeight +mTitleHeight);
        mContent.layout(0, 0, mScrWidth, mContentHeight);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children see the event first, and their result is returned unless a move or release
        // below forces true.
        boolean lvIntercept = super.dispatchTouchEvent(event);
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //保存下来滑动的坐标，以便使用
                mLastY = (int) event.getY();
                mLastMoveY = mLastY;
                break;

            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getY();
                // The step since the previous event; mLastY keeps the touch-down position for the
                // release below.
                int dy = currentY - mLastMoveY;
                // mT is the scroll this step would produce. A step of zero or upward scrolls only
                // while mT stays within mMenuHeight - mTipsHeight; past that, an open menu closes.
                int mT = getScrollY() - dy;
                if (dy <= 0) {
                    //向上滑动
                    if (mT <= (mMenuHeight - mTipsHeight)) {                        //有tips
                        scrollBy(0, -dy);
                        lvIntercept = true;
                        slidingMode();
                    } else {
                        if (isOpen){
                            closeMenu();
                            lvIntercept = true;
                            //拦截事件重新传递
                            onInterceptTouchEvent(event);
                        }
                    }

                } else {
                    //向下滑动
                    if (mMenu.getVisibility() != VISIBLE) {
                        // Downward drags never scroll the layout directly; they only rerun
                        // closeMenu or, with sliderDown, openMenu.
                        closeMenu();
                    }

                    if (sliderDown) {
                        openMenu();
                        lvIntercept = true;
                        //拦截事件重新传递
                        onInterceptTouchEvent(event);
                    }
                }

                // With mMenuHeight 400 and mTipsHeight 100, a scroll of 150 gives scale 150/300 =
                // 0.5.
                scale = Math.abs(getScrollY()) / (float) (mMenuHeight - mTipsHeight);
                mLastMoveY = currentY;

                break;

            case MotionEvent.ACTION_UP:
                int currentUpY = (int) event.getY();
                // The gesture must start and end below a fixed 48dp and finish above its start.
                // After that, a scroll of at most a third of the menu height reopens the menu, and
                // a longer one collapses it; with a 300px menu the cut is 100.
                if (currentUpY > ScreenUtil.dp2px(48) && mLastY > ScreenUtil.dp2px(48)
                        && currentUpY < mLastY) {
                    //向上滑动
                    if (getScrollY() <= mMenuHeight * 1 / 3) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                }

                scale = Math.abs(getScrollY()) / (float) (mMenuHeight - mTipsHeight);
                lvIntercept = true;

                break;
            default:
                break;
        }

        return lvIntercept;
    }



    /**
     * At scale 0 the menu is normal and the tips are transparent; at 1 the menu is 1.3 times as
     * tall and transparent. Translating the title by the scroll amount cancels out the scroll.
     */
    private void slidingMode() {
        mTips.setAlpha(scale);

        mMenu.setScaleY(1 + 0.3f * scale);
        mMenu.setAlpha(1 - scale);

        mContent.setPivotY(0);
        mTitle.setTranslationY(getScrollY());
    }



    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    //隐藏菜单
    public void closeMenu() {
        isOpen = false;
        scrollTY = mMenuHeight - mTipsHeight;
        mMenu.setVisibility(GONE);
        mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 500);

        invalidate();
        closeMenu("close menu");

    }

    //显示菜单
    private void openMenu() {
        scrollTY = 0;
        isOpen = true;
        mMenu.setVisibility(VISIBLE);
        mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 500);
        invalidate();
        openMenu("open menu");

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            // The position jumps straight to scrollTY; the Scroller's 500ms only keeps the effects
            // being reapplied each frame.
            scrollTo(0, scrollTY);
            scale = Math.abs(getScrollY()) / (float) (mMenuHeight - mTipsHeight);
            slidingMode();

            postInvalidate();
        }
    }

    public void toggleMenu(){
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }

    }


    @Override
    public void attach(HouseMenuObserver observer) {
        // Duplicates are kept and notified twice; detach removes one occurrence.
        houseMenuObserver.add(observer);
    }

    @Override
    public void detach(HouseMenuObserver observer) {
        houseMenuObserver.remove(observer);
    }

    @Override
    public void closeMenu(String message) {
        // Observers run in attach order; changing the list from a callback can throw
        // ConcurrentModificationException.
        for (HouseMenuObserver hMs : houseMenuObserver){
            hMs.closeMenu(message);
        }
    }

    @Override
    public void openMenu(String message) {
        for (HouseMenuObserver hMs : houseMenuObserver){
            hMs.openMenu(message);
        }
    }
}
