/*
 * Draws a horizontal progress bar with the percent text inside it: a reached segment, then the
 * text, then an unreached segment to the right edge. setProgress clamps the value and triggers a
 * redraw, onMeasure sizes the height from the text and the bar, and onDraw divides the width
 * between the three parts.
 */
package com.fenmetec.corelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的水平进度条：已完成部分、百分比文字、未完成部分
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;
    private static final int REACHED_COLOR = 0xFFFF9900;
    private static final int UNREACHED_COLOR = 0xFFCCCCCC;

    /**
     * Always kept within 0..MAX by setProgress.
     */
    private int mProgress;
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar thickness of 2 dp, and mTextOffset is the 3 dp gap on each side of the text.
     */
    private final float mBarHeight;
    private final float mTextOffset;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBarHeight = 2 * density;
        mTextOffset = 3 * density;
        mReachedPaint.setColor(REACHED_COLOR);
        mUnreachedPaint.setColor(UNREACHED_COLOR);
        mTextPaint.setColor(REACHED_COLOR);
        // Text size is 12 sp, so it follows the user's font scale.
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * 进度 0-100，超出范围按边界显示
     */
    public void setProgress(int progress) {
        // For example 150 shows as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits whichever is taller, the text line or the bar, plus vertical padding.
        int height = (int) (Math.max(mTextPaint.descent() - mTextPaint.ascent(), mBarHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float barTop = centerY - mBarHeight / 2;
        float barBottom = centerY + mBarHeight / 2;

        // The text and its two gaps are taken out of the track first. For example, 300 px wide,
        // text 30 px, gaps 3 px and progress 50 give (300 − 30 − 6) × 50 / 100 = 132, so text
        // starts at 135 and the unreached bar at 168.
        float reachedEnd = left + (right - left - textWidth - 2 * mTextOffset) * mProgress / MAX;
        // At 0 % no reached segment is drawn and the text starts one gap from the left edge.
        if (reachedEnd > left) {
            canvas.drawRect(left, barTop, reachedEnd, barBottom, mReachedPaint);
        }
        float textStart = reachedEnd + mTextOffset;
        // Since ascent is negative, subtracting half of descent + ascent centers the glyphs on
        // centerY.
        canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        float unreachedStart = textStart + textWidth + mTextOffset;
        // At 100 % the text ends one gap before the right edge, so no unreached segment is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, barTop, right, barBottom, mUnreachedPaint);
        }
    }
}
