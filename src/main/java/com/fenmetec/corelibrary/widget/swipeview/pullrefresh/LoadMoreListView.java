/*
 * Adds a load-more footer to a ListView that is armed when the list has scrolled to its end.
 * onScroll recomputes whether the last item is visible and flush with the bottom edge, and
 * onTouchEvent uses that flag. A move at the end arms STATE_PULLING, any other move returns to
 * STATE_NORMAL, and lifting the finger while armed enters STATE_LOADING and asks the MoreView to
 * load. Scroll callbacks are relayed to a caller-set listener. Nothing happens until setMoreView
 * is called, and only a caller's setLoadingState leaves STATE_LOADING.
 */
package com.fenmetec.corelibrary.widget.swipeview.pullrefresh;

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

    public static final int STATE_NORMAL = 1;
    public static final int STATE_PULLING = 2;
    public static final int STATE_LOADING = 3;
    public static final int STATE_LOAD_FAIL = 4;

    public interface MoreView {
        ViewGroup getLoadMoreView();

        void onLoadMore();

        void onLoadingStateChanged(int state);
    }

    /**
     * Starts at 0, matching no constant, so the STATE_NORMAL set in a first setMoreView reaches
     * the MoreView unless a state was set before.
     */
    private int mState;
    /**
     * Written only by onScroll and read on each MOVE, so it reflects the most recent scroll
     * callback.
     */
    private boolean mScrollToEnd;
    private boolean mIsLoadMoreFooterVisible;
    private AbsListView.OnScrollListener mOnScrollListener;

    private ViewGroup mLoadMoreFooter;
    private MoreView mMoreView;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super, because the overridden setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(this);
    }
    public void showLoadMoreFooter() {
        if (mMoreView == null)
            return;
        // Visibility is changed on the footer's children, so the footer row itself stays added to
        // the list.
        for (int i = 0, count = mLoadMoreFooter.getChildCount(); i < count; i++) {
            View child = mLoadMoreFooter.getChildAt(i);
            child.setVisibility(View.VISIBLE);
        }
        mIsLoadMoreFooterVisible = true;
    }

    public void hideLoadMoreFooter() {
        if (mMoreView == null) {
            return;
        }
        for (int i = 0, count = mLoadMoreFooter.getChildCount(); i < count; i++) {
            View child = mLoadMoreFooter.getChildAt(i);
            child.setVisibility(View.GONE);
        }
        mIsLoadMoreFooterVisible = false;
    }

    public void setLoadingState(int state) {
        // Repeated values are dropped, so the MoreView hears only real transitions.
        if (state == mState) {
            return;
        }
        mState = state;
        if (mMoreView != null) {
            mMoreView.onLoadingStateChanged(state);
        }
    }

    public boolean isLoadMoreFooterVisible() {
        return mIsLoadMoreFooterVisible;
    }

    public void setMoreView(MoreView moreView) {
        mMoreView = moreView;
        // moreView must be non-null, because its footer view is fetched and added at once.
        mLoadMoreFooter = moreView.getLoadMoreView();
        addFooterView(mLoadMoreFooter);
        hideLoadMoreFooter();
        setLoadingState(STATE_NORMAL);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMoreView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (mState != STATE_LOADING) {
                        // Any finger movement arms the pull, whatever its direction, as long as
                        // the footer is shown and the list sits at its end.
                        if (isLoadMoreFooterVisible() && mScrollToEnd) {
                            setLoadingState(STATE_PULLING);
                        } else {
                            setLoadingState(STATE_NORMAL);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mState == STATE_PULLING) {
                        // The state becomes STATE_LOADING before onLoadMore runs, so a state set
                        // inside onLoadMore is kept.
                        setLoadingState(STATE_LOADING);
                        mMoreView.onLoadMore();
                    }
                    break;
            }
        }
        // The event always reaches ListView as well, so scrolling proceeds normally.
        return super.onTouchEvent(event);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reset first, so a list with no children counts as not at its end.
        mScrollToEnd = false;
        if (getChildCount() > 0) {
            // For example, with 20 items, position 19 visible, list height 1200 and the last
            // child's bottom at 1208, 8 <= 10 marks the end; a bottom at 1215 does not.
            mScrollToEnd = view.getLastVisiblePosition() == totalItemCount - 1 &&
                    getChildAt(getChildCount() - 1).getBottom() - getHeight() <= 10;
        }
        // The caller's listener sees each scroll only after the end flag has been updated.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Abstract because onLoadMore is left to the subclass; it maps each state to a label and the
     * progress bar's visibility.
     */
    public static abstract class DefaultMoreView implements MoreView {
        private LoadMoreListView mHostListView;
        private ViewGroup mRootView;
        private TextView mLoadingView;
        private View mProgressBar;

        public DefaultMoreView(LoadMoreListView listView) {
            mHostListView = listView;
        }

        public ViewGroup getLoadMoreView() {
            // Inflated with attachToRoot false so the list can add it as a footer; each call
            // replaces the stored views.
            mRootView = (ViewGroup) LayoutInflater.from(mHostListView.getContext()).inflate(
                    R.layout.ptr_item_load_more, mHostListView, false);
            mLoadingView = (TextView) mRootView.findViewById(R.id.loading_txt);
            mProgressBar = mRootView.findViewById(R.id.progressbar);
            mRootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap calls onLoadMore directly without changing the list's state.
                    onLoadMore();
                }
            });
            return mRootView;
        }

        public void onLoadingStateChanged(int state) {
            // Needs getLoadMoreView to have run first; a value outside the four constants changes
            // nothing.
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
    }

}
