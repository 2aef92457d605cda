package com.fenmetec.corelibrary.widget.swipeview.pullrefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenmetec.corelibrary.swipeview.pullrefresh.PullToRefreshBase;

/**
 * 下拉刷新的头部/底部：图片 mHeaderImage 与进度 mHeaderProgress 居中叠放；
 * 图片按方向取 getDefaultStartDrawableResId / getDefaultEndDrawableResId，各状态的变化由子类实现
 */
public abstract class LoadingLayout extends FrameLayout {
	protected final ImageView mHeaderImage;
	protected final View mHeaderProgress;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, int scrollDirection, TypedArray attrs) {
		super(context);
		mHeaderImage = new ImageView(context);
		addView(mHeaderImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		addView(mHeaderProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		int resId = mode == PullToRefreshBase.Mode.PULL_FROM_END ? getDefaultEndDrawableResId(scrollDirection)
				: getDefaultStartDrawableResId(scrollDirection);
		Drawable drawable = context.getResources().getDrawable(resId);
		mHeaderImage.setImageDrawable(drawable);
		onLoadingDrawableSet(drawable);
	}

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void refreshingImpl();

	protected abstract void resetImpl();

	protected abstract void pullToRefreshImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract int getDefaultStartDrawableResId(int scrollDirection);

	protected abstract int getDefaultEndDrawableResId(int scrollDirection);
}
