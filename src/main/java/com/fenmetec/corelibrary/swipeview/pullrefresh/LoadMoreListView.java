/*
 * ListView with a load-more footer that decides whether the user is pulling from the scroll
 * position rather than from the drag direction. Each onScroll sets mScrollToEnd when the last item
 * is visible and its bottom is near the list's bottom edge. A touch move while the footer is
 * visible and that flag is set enters STATE_PULLING, and lifting the finger then starts a load
 * through MoreView.onLoadMore. Until setMoreView is called, the footer and touch handling do
 * nothing.
 */
package com.fenmetec.corelibrary.swipeview.pullrefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmetec.corelibrary.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * mState starts at 0, which matches none of these, so the first setLoadingState call always
     * reaches the MoreView.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_PULLING = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_LOAD_FAIL = 4;

    private int mState;
    private ViewGroup mLoadMoreFooter;
    private OnScrollListener mOnScrollListener;
    private boolean mIsLoadMoreFooterVisible;
    private MoreView mMoreView;
    // 是否滚动到底部
    private boolean mScrollToEnd;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers with the parent class so onScroll always runs here; setOnScrollListener is
        // overridden to store an outside listener instead of replacing this one.
        super.setOnScrollListener(this);
    }

    public void showLoadMoreFooter() {
        // Toggles the footer's children, not the footer itself, which stays added to the list;
        // does nothing without a MoreView.
        if (mMoreView != null) {
            int childCount = mLoadMoreFooter.getChildCount();
            for (int i = 0; i < childCount; i++) {
                mLoadMoreFooter.getChildAt(i).setVisibility(View.VISIBLE);
            }
            mIsLoadMoreFooterVisible = true;
        }
    }

    public void hideLoadMoreFooter() {
        if (mMoreView != null) {
            int childCount = mLoadMoreFooter.getChildCount();
            for (int i = 0; i < childCount; i++) {
                mLoadMoreFooter.getChildAt(i).setVisibility(View.GONE);
            }
            mIsLoadMoreFooterVisible = false;
        }
    }

    public void setLoadingState(int state) {
        // A repeated state is ignored, so the MoreView hears only changes.
        if (state != mState) {
            mState = state;
            if (mMoreView != null) {
                mMoreView.onLoadingStateChanged(state);
            }
        }
    }

    public boolean isLoadMoreFooterVisible() {
        return mIsLoadMoreFooterVisible;
    }

    public void setMoreView(MoreView moreView) {
        mMoreView = moreView;
        // Requires a non-null MoreView. getLoadMoreView is called before the first state change,
        // so the footer views exist when onLoadingStateChanged runs.
        mLoadMoreFooter = mMoreView.getLoadMoreView();
        addFooterView(mLoadMoreFooter);
        hideLoadMoreFooter();
        setLoadingState(STATE_NORMAL);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMoreView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Only a lift from STATE_PULLING starts a load; a lift in any other state just
                    // passes through.
                    if (mState == STATE_PULLING) {
                        setLoadingState(STATE_LOADING);
                        mMoreView.onLoadMore();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mState != STATE_LOADING) {
                        // No drag direction is checked, so any move while the list rests at its
                        // end counts as pulling. Moving away from the end returns to STATE_NORMAL,
                        // which also replaces the failure text.
                        boolean needToLoadMore = (isLoadMoreFooterVisible() && mScrollToEnd);
                        if (needToLoadMore) {
                            setLoadingState(STATE_PULLING);
                        } else {
                            setLoadingState(STATE_NORMAL);
                        }
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // 是否滑动到底部
        mScrollToEnd = false;
        // An empty list has no children, so the flag stays false.
        if (getChildCount() > 0) {
            // Example: with 20 items counted by the list, last visible position 19, list height
            // 800 and last child bottom 806, the difference is 6, within 10, so the end is
            // reached.
            mScrollToEnd = view.getLastVisiblePosition() == totalItemCount -1
                    && getChildAt(getChildCount()-1).getBottom() - getHeight() <= 10;
        }

        // The outside listener gets each callback after the end flag is updated.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
            default:
                break;
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public static abstract class DefaultMoreView implements MoreView {
        private LoadMoreListView mHostListView;
        private ViewGroup mRootView;
        private TextView mLoadingView;
        private View mProgressBar;

        public DefaultMoreView(LoadMoreListView listView) {
            mHostListView = listView;
        }

        @Override
        public ViewGroup getLoadMoreView() {
            mRootView = (ViewGroup) LayoutInflater.from(mHostListView.getContext()).inflate(
                    R.layout.ptr_item_load_more,
                    mHostListView, false);
            mLoadingView = (TextView) mRootView.findViewById(R.id.loading_txt);
            mProgressBar = mRootView.findViewById(R.id.progressbar);
            // Tapping the footer calls onLoadMore without changing the host's state; the loading
            // text shows only after setLoadingState(STATE_LOADING).
            mRootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoadMore();
                }
            });
            return mRootView;
        }

        @Override
        public void onLoadingStateChanged(int state) {
            // Uses the views created in getLoadMoreView; other state values change nothing.
            switch (state) {
                case STATE_NORMAL:
                    mProgressBar.setVisibility(View.GONE);
                    mLoadingView.setText("点击加载更多");
                    break;

                case STATE_PULLING:
                    mProgressBar.setVisibility(View.GONE);
                    mLoadingView.setText("松开加载更多");
                    break;
                case STATE_LOADING:
                    mProgressBar.setVisibility(View.VISIBLE);
                    mLoadingView.setText("正在加载...");
                    break;
                case STATE_LOAD_FAIL:
                    mProgressBar.setVisibility(View.GONE);
                    mLoadingView.setText("加载失败，点击重试");
                    break;
            }

        }

        public abstract void onLoadMore();
    }

    /**
     * Interface the list drives: it asks for the footer once, reports each state change, and asks
     * for a load.
     */
    public static interface MoreView {
        ViewGroup getLoadMoreView();

        void onLoadingStateChanged(int state);

        void onLoadMore();
    }

}
