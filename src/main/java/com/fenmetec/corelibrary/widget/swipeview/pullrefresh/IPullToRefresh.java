/*
 * Declares the public contract of a pull-to-refresh container that wraps a refreshable child view
 * of type T, which getRefreshableView returns. It groups queries of mode and state with toggles
 * for touch filtering, overscroll and scrolling while refreshing. It also covers starting and
 * completing a refresh, registering listeners, and setting labels and the loading drawable. Most
 * label and drawable setters come in pairs, one taking only the value and one also taking a
 * PullToRefreshBase.Mode.
 */
package com.fenmetec.corelibrary.widget.swipeview.pullrefresh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import com.fenmetec.corelibrary.swipeview.pullrefresh.PullToRefreshBase;

public interface IPullToRefresh<T extends View> {

	public boolean demo();

	public PullToRefreshBase.Mode getCurrentMode();

	public boolean getFilterTouchEvents();

	public PullToRefreshBase.Mode getMode();

	public T getRefreshableView();

	public boolean getShowViewWhileRefreshing();

	public PullToRefreshBase.State getState();

	public boolean isPullToRefreshEnabled();

	public boolean isPullToRefreshOverScrollEnabled();

	public boolean isRefreshing();

	public boolean isDisableScrollingWhileRefreshing();

	public void onRefreshComplete();

	public void setDisableScrollingWhileRefreshing(
			boolean disableScrollingWhileRefreshing);

	public void setFilterTouchEvents(boolean filterEvents);

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setLoadingDrawable(Drawable drawable, PullToRefreshBase.Mode mode);

	public void setMode(PullToRefreshBase.Mode mode);

	/**
	 * Listener types share the type parameter T with the container, so each registered listener is
	 * typed to the same refreshable view.
	 */
	public void setOnPullEventListener(
			PullToRefreshBase.OnPullEventListener<T> listener);

	public void setOnRefreshListener(
			PullToRefreshBase.OnRefreshListener<T> refreshListener);

	/**
	 * Overloaded with the OnRefreshListener form, so the listener's static type picks which method
	 * is called.
	 */
	public void setOnRefreshListener(
			PullToRefreshBase.OnRefreshListener2<T> refreshListener);

	public void setPullLabel(CharSequence pullLabel);

	public void setPullLabel(CharSequence pullLabel, PullToRefreshBase.Mode mode);

	public void setPullToRefreshOverScrollEnabled(boolean enabled);

	public void setRefreshing();

	/**
	 * The no-argument setRefreshing above is the form without the doScroll flag.
	 */
	public void setRefreshing(boolean doScroll);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel, PullToRefreshBase.Mode mode);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setReleaseLabel(CharSequence releaseLabel, PullToRefreshBase.Mode mode);

	public void setScrollAnimationInterpolator(Interpolator interpolator);

	public void setShowViewWhileRefreshing(boolean showView);
}
