/*
 * Adds a load-more footer to an ExpandableListView and drives it from touch events. A MoreView
 * supplies the footer view and hears every change of the integer loading state. It is asked to
 * load when the user drags upward at the end of the list and lets go. The list registers itself as
 * its own scroll listener and relays scroll callbacks to any listener a caller sets. Nothing
 * happens until setMoreView is called, and touch handling never leaves STATE_LOADING, so after a
 * load the caller must set the next state itself.
 */
package com.fenmetec.corelibrary.widget.swipeview.pullrefresh;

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
     * Y of the previous DOWN or MOVE event, compared with the current Y to detect an upward finger
     * movement.
     */
    private float mLastMotionY;
    /**
     * 普通状态
     */
    public static final int STATE_NORMAL = 1;
    /**
     * 松开加载更多
     */
    public static final int STATE_PULLING = 2;
    /**
     * 正在加载中
     */
    public static final int STATE_LOADING = 3;
    /**
     * 加载失败
     */
    public static final int STATE_LOAD_FAIL = 4;

    public interface MoreView {
        ViewGroup getLoadMoreView();

        void onLoadMore();

        void onLoadingStateChanged(int state);
    }

    /**
     * Starts at 0, which matches no constant, so unless a state was set earlier, the STATE_NORMAL
     * set in setMoreView reaches the new MoreView.
     */
    private int mState;
    /**
     * Reflects only the last show or hide call; the footer stays added to the list either way.
     */
    private boolean mIsLoadMoreFooterVisible;
    private AbsListView.OnScrollListener mOnScrollListener;

    private ViewGroup mLoadMoreFooter;
    private MoreView mMoreView;

    public LoadMoreExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super, because the overridden setOnScrollListener below only stores
        // the caller's listener.
        super.setOnScrollListener(this);
    }

    public void showLoadMoreFooter() {
        if (mMoreView == null) {
            return;
        }
        // Shows the footer by changing the visibility of its children rather than adding or
        // removing the footer row.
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
        // Repeated values are dropped, so the many MOVE events of one gesture cause one callback
        // per actual transition.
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
        // moreView must be non-null, because its footer view is fetched at once and added as a
        // list footer.
        mLoadMoreFooter = moreView.getLoadMoreView();
        addFooterView(mLoadMoreFooter);
        // The footer starts hidden; until showLoadMoreFooter is called, no pull can be armed.
        hideLoadMoreFooter();
        setLoadingState(STATE_NORMAL);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keeps the caller's listener for relaying, while the list stays registered with the
        // superclass.
        mOnScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMoreView != null) {
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Gives the first MOVE of a gesture a baseline to compare against.
                    mLastMotionY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mState != STATE_LOADING) {
                        // A pull counts only if the footer is shown and attached to this list, its
                        // bottom lies less than 3 px below the list's bottom edge, and the finger
                        // moved up. For example, list height 1200 and footer bottom 1202 give 2 <
                        // 3, and Y falling from 500 to 480 arms STATE_PULLING.
                        boolean isPullingUp = isLoadMoreFooterVisible() &&
                                mLoadMoreFooter.getParent() == this &&
                                mLoadMoreFooter.getBottom() - getHeight() < 3 &&
                                mLastMotionY > y;
                        if (isPullingUp) {
                            setLoadingState(STATE_PULLING);
                        } else {
                            setLoadingState(STATE_NORMAL);
                        }
                    }
                    // Updated on every move, so direction is judged against the previous event,
                    // not against the DOWN position.
                    mLastMotionY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mState == STATE_PULLING) {
                        // The state becomes STATE_LOADING before onLoadMore runs, so a state set
                        // inside onLoadMore is not overwritten.
                        setLoadingState(STATE_LOADING);
                        mMoreView.onLoadMore();
                    }
                    break;
            }
        }
        // The event always reaches ExpandableListView as well, so normal scrolling continues while
        // a pull is tracked.
        return super.onTouchEvent(event);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
     * Abstract because onLoadMore is left to the subclass. It builds the footer from
     * ptr_item_load_more and maps each state to a label and the progress bar's visibility.
     */
    public static abstract class DefaultMoreView implements MoreView {
        private LoadMoreExpandableListView mHostListView;
        private ViewGroup mRootView;
        private TextView mLoadingView;
        private View mProgressBar;

        public DefaultMoreView(LoadMoreExpandableListView listView) {
            mHostListView = listView;
        }

        public ViewGroup getLoadMoreView() {
            // Inflated against the host list with attachToRoot false, so the root gets layout
            // params suited to the list without being attached. Each call builds a fresh view and
            // replaces the stored references.
            mRootView = (ViewGroup) LayoutInflater.from(mHostListView.getContext()).inflate(
                    R.layout.ptr_item_load_more, mHostListView, false);
            mLoadingView = (TextView) mRootView.findViewById(R.id.loading_txt);
            mProgressBar = mRootView.findViewById(R.id.progressbar);
            mRootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the footer calls onLoadMore directly and leaves the list's state
                    // unchanged.
                    onLoadMore();
                }
            });
            return mRootView;
        }

        public void onLoadingStateChanged(int state) {
            // Needs getLoadMoreView to have run so the views exist; a value outside the four
            // constants changes nothing.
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
