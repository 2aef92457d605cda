/*
 * Expandable list with a load-more footer that runs a small state machine. setMoreView supplies
 * the footer, adds it and resets the state to STATE_NORMAL; until then the footer and touch logic
 * do nothing. An upward drag while the visible footer sits at the list's bottom edge moves the
 * state to STATE_PULLING. Lifting the finger then switches to STATE_LOADING and calls
 * MoreView.onLoadMore. The list registers itself as its own scroll listener and forwards each
 * callback to the listener set from outside.
 */
package com.fenmetec.corelibrary.swipeview.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenmetec.corelibrary.R;

public class LoadMoreExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * mState starts at 0, which is none of these, so the first setLoadingState call always
     * notifies the MoreView.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_PULLING = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_LOAD_FAIL = 4;
    private int mState;
    private ViewGroup mLoadMoreFooter;
    private OnScrollListener mOnScrollListener;
    /**
     * Y of the previous touch event, used to tell whether the finger is moving up.
     */
    private float mLastMotionY;
    private boolean mIsLoadMoreFooterVisible;
    private MoreView mMoreView;

    public LoadMoreExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registers with the parent class directly; the overridden setOnScrollListener only stores
        // an outside listener, so it cannot unhook this one.
        super.setOnScrollListener(this);
    }

    /**
     * 显示加载更多
     *
     */
    public void showLoadMoreFooter() {
        // Only the footer's children are toggled, and the footer stays added to the list either
        // way. Without a MoreView this does nothing.
        if (mMoreView != null) {
            int childCount = mLoadMoreFooter.getChildCount();
            for (int i = 0; i < childCount; i++) {
                mLoadMoreFooter.getChildAt(i).setVisibility(View.VISIBLE);
            }
            mIsLoadMoreFooterVisible = true;
        }

    }

    /**
     * 隐藏加载更多
     *
     */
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
        // Repeating the current state is ignored, so the MoreView hears only real changes.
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

    /**
     * 设置加载更多视图
     *
     */
    public void setMoreView(MoreView moreView) {
        mMoreView = moreView;
        // The MoreView must be non-null. getLoadMoreView runs before setLoadingState here, so a
        // DefaultMoreView has its views inflated before its first state callback.
        mLoadMoreFooter = mMoreView.getLoadMoreView();
        addFooterView(mLoadMoreFooter);
        hideLoadMoreFooter();
        setLoadingState(STATE_NORMAL);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMoreView != null) {
            float y = ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Touch handling never leaves STATE_LOADING; only a setLoadingState call does.
                    // A lift starts a load only from STATE_PULLING.
                    if (mState == STATE_PULLING) {
                        setLoadingState(STATE_LOADING);
                        mMoreView.onLoadMore();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mState != STATE_LOADING) {
                        // Pulling requires the footer to be shown and laid out in the list, its
                        // bottom (list coordinates) minus the list's height to be under 3, and the
                        // finger moving up (y decreasing since the last event).
                        boolean needToLoadMore = isLoadMoreFooterVisible()
                                && mLoadMoreFooter.getParent() == this
                                && mLoadMoreFooter.getBottom() - getHeight() < 3
                                && mLastMotionY > y;
                        // Example: with a list height of 800, a footer bottom of 802 gives 2,
                        // which is under 3, so an upward drag pulls. A bottom of 850 gives 50 and
                        // resets to STATE_NORMAL, which also replaces the failure text.
                        if (needToLoadMore) {
                            setLoadingState(STATE_PULLING);
                        } else {
                            setLoadingState(STATE_NORMAL);
                        }
                    }
                    // Updated on every move, even while loading, so the direction is always
                    // measured against the previous event.
                    mLastMotionY = y;
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Forwarding keeps an outside listener working even though this list holds the real
        // scroll-listener slot.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;

            default:
                break;
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public static abstract class DefaultMoreView implements MoreView {
        private LoadMoreExpandableListView mHostListView;
        private ViewGroup mRootView;
        private TextView mLoadingView;
        private View mProgressBar;

        public DefaultMoreView(LoadMoreExpandableListView listView) {
            mHostListView = listView;
        }

        @Override
        public ViewGroup getLoadMoreView() {
            mRootView = (ViewGroup) LayoutInflater.from(mHostListView.getContext()).inflate(
                    R.layout.ptr_item_load_more,
                    mHostListView, false);
            mLoadingView = (TextView) mRootView.findViewById(R.id.loading_txt);
            mProgressBar = mRootView.findViewById(R.id.progressbar);
            // A tap calls onLoadMore directly without changing the host's state, so the loading
            // text appears only if setLoadingState(STATE_LOADING) is called.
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
            // Uses the views created in getLoadMoreView; an unknown state leaves the footer as it
            // is.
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
     * Contract between the list and its footer: supply the view, show each state change, and start
     * a load.
     */
    public static interface MoreView {
        ViewGroup getLoadMoreView();

        void onLoadingStateChanged(int state);

        void onLoadMore();
    }

}
