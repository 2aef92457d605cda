package com.fenmetec.corelibrary.swipeview.pullrefresh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Interface that allows your Custom Views to function as Pull-to-Refresh
 * widgets. If you just want to use one of the layouts provided then you should
 * look at {@link PullToRefreshBase}.
 * <p/>
 *
 * @param <T> - The Type of View which is Wrapped.
 */
public interface IPullToRefresh<T extends View> {

	/**
	 * @return Whether Pull-to-Refresh is enabled
	 */
	public boolean isPullToRefreshEnabled();

	/**
	 * Get the Wrapped Refreshable View.
	 *
	 * @return The View which is currently wrapped
	 */
	public T getRefreshableView();

	/**
	 * Returns the Mode that this View is currently in.
	 *
	 * @return The PullToRefreshBase.Mode that this View is currently in
	 */
	public PullToRefreshBase.Mode getCurrentMode();

	/**
	 * Returns whether the Rereshable View is current refreshing, or not.
	 *
	 * @return true if the View is currently the Refreshing state
	 */
	public boolean isRefreshing();

	/**
	 * @return true if scolling dirung refershing will be disabled.
	 */
	public boolean isDisableScrollingWhileRefreshing();

	/**
	 * Returns the current state of the Refreshable View.
	 *
	 * @return The current State of the View.
	 */
	public PullToRefreshBase.State getState();

	/**
	 * Get the Filter Touch Events Enabled value. See
	 * {@link #setFilterTouchEvents(boolean)} for more information.
	 *
	 * @return the Filter Touch Events Enabled value
	 */
	public boolean getFilterTouchEvents();

	/**
	 * Get the Mode that this View is currently set to.
	 *
	 * @return the current Mode
	 */
	public PullToRefreshBase.Mode getMode();

	/**
	 * @return true if OverScroll is enabled
	 */
	public boolean isPullToRefreshOverScrollEnabled();

	/**
	 * Getter paired with setShowViewWhileRefreshing.
	 */
	public boolean getShowViewWhileRefreshing();

	public boolean demo();

	/**
	 * Set the Touch Events Filter Enabled value.
	 *
	 * @param enable Whether the Touch Events Filter should be enabled.
	 */
	public void setFilterTouchEvents(boolean enable);

	/**
	 * Set the Mode that this Refreshable View should be in. This effects how
	 * the user can interact with this View.
	 *
	 * @param mode - The new Mode for this View.
	 */
	public void setMode(PullToRefreshBase.Mode mode);

	/**
	 * Actions a Refresh in the same way that a user can by using Pull-to-Refresh.
	 *
	 * @param showRefreshingAnimation - Whether to show Pulling animation or not.
	 */
	public void setRefreshing(boolean showRefreshingAnimation);

	/**
	 * Set the Listener to listen for when this View is being Refreshed!
	 *
	 * @param listener - Listener to be used when the View is Refreshed.
	 */
	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<T> listener);

	/**
	 * Mutator for enabling/disabling Over-Scroll.
	 *
	 * @param enabled - Whether Over-Scroll should be enabled
	 */
	public void setPullToRefreshOverScrollEnabled(boolean enabled);

	/**
	 * Do Refresh with an Event. This is basically the same as calling
	 * setRefreshing() but with an event
	 */
	public void setRefreshing();

	/**
	 * @param showView true or false
	 */
	public void setShowViewWhileRefreshing(boolean showView);

	/**
	 * @param disableScrolling true to disable scrolling while refreshing
	 */
	public void setDisableScrollingWhileRefreshing(boolean disableScrolling);

	/**
	 * Interpolator used by the scroll animation.
	 */
	public void setScrollAnimationInterpolator(Interpolator interpolator);

	/**
	 * Overload without a Mode; the next overload targets the given mode.
	 */
	public void setLoadingDrawable(Drawable drawable);

	public void setLoadingDrawable(Drawable drawable, PullToRefreshBase.Mode mode);

	/**
	 * Text shown as the last-updated label.
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Call when the work started by a refresh listener has finished, to end the refreshing state.
	 */
	public void onRefreshComplete();

	/**
	 * Listener for pull events on the wrapped view.
	 */
	public void setOnPullEventListener(PullToRefreshBase.OnPullEventListener<T> listener);

	/**
	 * The label setters come in pairs: one form takes a Mode to target that mode, the other takes
	 * none.
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel, PullToRefreshBase.Mode mode);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setPullLabel(CharSequence pullLabel, PullToRefreshBase.Mode mode);

	public void setPullLabel(CharSequence pullLabel);

	public void setReleaseLabel(CharSequence releaseLabel, PullToRefreshBase.Mode mode);

	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Overload taking OnRefreshListener2 rather than OnRefreshListener.
	 */
	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2<T> listener);

}
