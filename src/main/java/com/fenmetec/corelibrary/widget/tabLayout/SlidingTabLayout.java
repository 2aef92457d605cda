/*
 * Shows a row of equal-width text tabs bound to a ViewPager, with an underline that follows the
 * swipe. setViewPager builds one tab per adapter page and registers this view as the pager's page
 * listener. After that, onPageScrolled supplies the position and offset that onDraw uses to place
 * the underline, and onPageSelected recolours the titles. Tab clicks move the pager and report to
 * the OnTabSelectListener.
 */
package com.fenmetec.corelibrary.widget.tabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetec.corelibrary.widget.tabLayout.listener.OnTabSelectListener;

/**
 * 绑定ViewPager的选项卡：标题取自PagerAdapter.getPageTitle，选项卡平分宽度，下方指示条随页面滑动
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * The selected colour is used both for the selected title and for the underline paint.
     */
    private static final int SELECT_COLOR = 0xFFFF9900;
    private static final int UNSELECT_COLOR = 0xFF666666;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 2dp in whole pixels, with the fraction cut off: density 1.5 gives 3, and density
     * 2.75 gives 5.
     */
    private final int mIndicatorHeight;
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;
    /**
     * This is the leftmost page visible during a swipe, so it can lag behind the selected page
     * until the swipe settles.
     */
    private int mCurrentTab;
    private float mCurrentPositionOffset;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to the scroll view's width, so the weight-1 tabs
        // split that width evenly.
        setFillViewport(true);
        // View groups skip onDraw unless this is cleared, and the underline is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(SELECT_COLOR);
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Removing before adding keeps a repeated call from registering this view twice.
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);

        mTabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tabs are added in adapter order, so the child index is the page index.
                    int position = mTabsContainer.indexOfChild(v);
                    // A click on the current page calls onTabReselect and does not move the pager.
                    // Swipes never reach the listener.
                    if (mViewPager.getCurrentItem() != position) {
                        mViewPager.setCurrentItem(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // This sets the starting colours before any page callback arrives.
        mCurrentTab = viewPager.getCurrentItem();
        updateTabSelection(mCurrentTab);
    }

    /**
     * It works only after setViewPager, because it goes straight to the pager.
     */
    public void setCurrentTab(int currentTab) {
        mViewPager.setCurrentItem(currentTab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentTab = position;
        mCurrentPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Only the colours change here. The underline position comes from onPageScrolled.
        updateTabSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == position ? SELECT_COLOR : UNSELECT_COLOR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before any tabs exist, for example with 0 children and index 0, nothing is drawn.
        if (mTabsContainer.getChildCount() <= mCurrentTab) {
            return;
        }
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between pages the edges blend toward the next tab. With tabs at 0–360 and 360–720 and an
        // offset of 0.5, the edges become 180 and 540.
        if (mCurrentPositionOffset > 0 && mCurrentTab < mTabsContainer.getChildCount() - 1) {
            View next = mTabsContainer.getChildAt(mCurrentTab + 1);
            left += mCurrentPositionOffset * (next.getLeft() - left);
            right += mCurrentPositionOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
