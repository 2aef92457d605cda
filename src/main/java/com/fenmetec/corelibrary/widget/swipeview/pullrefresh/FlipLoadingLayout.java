/*
 * Supplies the image and progress visuals for a pull-to-refresh header or footer, built on
 * LoadingLayout, which calls these hooks as the pull state changes. Setting a drawable makes the
 * header image square. Refreshing swaps the image for the progress indicator, and reset swaps them
 * back. Default drawables are chosen by scroll direction.
 */
package com.fenmetec.corelibrary.widget.swipeview.pullrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.swipeview.pullrefresh.PullToRefreshBase;

public class FlipLoadingLayout extends LoadingLayout {

	static final int FLIP_ANIMATION_DURATION = 150;

	public FlipLoadingLayout(Context context, final PullToRefreshBase.Mode mode,
			final int scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
		// A null drawable leaves the existing layout params untouched.
		if (null != imageDrawable) {
			final int dWidth = imageDrawable.getIntrinsicWidth();
			final int dHeight = imageDrawable.getIntrinsicHeight();

			final ViewGroup.LayoutParams lp = mHeaderImage.getLayoutParams();
			// Both branches give a square whose side is the larger intrinsic dimension; for
			// example, a 48x32 drawable yields 48x48.
			if (dWidth > dHeight) {
				lp.width = lp.height = Math.max(
						imageDrawable.getIntrinsicWidth(),
						imageDrawable.getIntrinsicHeight());

			} else {
				lp.width = lp.height = Math.max(
						imageDrawable.getIntrinsicWidth(),
						imageDrawable.getIntrinsicHeight());

			}
			mHeaderImage.requestLayout();
		}
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}

	@Override
	protected void refreshingImpl() {
		mHeaderImage.clearAnimation();
		// INVISIBLE rather than GONE keeps the image's space, so the layout does not shift while
		// the progress indicator shows.
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	@Override
	protected void resetImpl() {
		mHeaderImage.clearAnimation();
		// GONE takes the progress indicator out of layout until the next refresh.
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.VISIBLE);

	}

	@Override
	protected void pullToRefreshImpl() {
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected int getDefaultStartDrawableResId(int scrollDirection) {
		// A scrollDirection of 0 selects the first resource; any other value selects the second.
		return (scrollDirection == 0) ? R.drawable.ptr_flip_left
				: R.drawable.loadanimation_icon2;
	}

	@Override
	protected int getDefaultEndDrawableResId(int scrollDirection) {
		return (scrollDirection == 0) ? R.drawable.ptr_flip_right
				: R.drawable.loadanimation_icon1;
	}
}
