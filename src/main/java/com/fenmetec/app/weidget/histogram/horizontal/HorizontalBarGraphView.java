package com.fenmetec.app.weidget.histogram.horizontal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bar chart, one row per bar: the name on the left, then the bar in its own color,
 * then its value text and unit. A bar's length is its value against default_height, the value
 * that fills the whole track.
 */
public class HorizontalBarGraphView extends View {

    private List<HorizontalBar> mBars = new ArrayList<>();
    private int default_height;
    private int mTextColor = Color.GRAY;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRowHeight;
    private int mBarHeight;
    private int mGap;

    public HorizontalBarGraphView(Context context) {
        this(context, null);
    }

    public HorizontalBarGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalBarGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRowHeight = Utils.dp2px(context, 40);
        mBarHeight = Utils.dp2px(context, 14);
        mGap = Utils.dp2px(context, 10);
        mPaint.setTextSize(Utils.dp2px(context, 12));
    }

    /**
     * @param colorResId color resource of the names and values
     */
    public HorizontalBarGraphView setChildTextColor(int colorResId) {
        mTextColor = getResources().getColor(colorResId);
        return this;
    }

    /**
     * @param default_height the value drawn as a full-length bar
     */
    public HorizontalBarGraphView setDefault_height(int default_height) {
        this.default_height = default_height;
        return this;
    }

    public void setBars(List<HorizontalBar> bars) {
        mBars = bars;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getPaddingTop() + getPaddingBottom() + mBars.size() * mRowHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float nameWidth = 0;
        float valueWidth = 0;
        for (HorizontalBar bar : mBars) {
            nameWidth = Math.max(nameWidth, mPaint.measureText(bar.name));
            valueWidth = Math.max(valueWidth, mPaint.measureText(bar.valueText + bar.unit));
        }
        float left = getPaddingLeft() + nameWidth + mGap;
        // The track leaves room after the longest bar for its value text.
        float track = getWidth() - getPaddingRight() - left - valueWidth - mGap;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mBars.size(); i++) {
            HorizontalBar bar = mBars.get(i);
            float centerY = getPaddingTop() + i * mRowHeight + mRowHeight / 2f;
            float textY = centerY - (fm.ascent + fm.descent) / 2;
            float length = track * Math.min(1f, bar.value / default_height);

            mPaint.setColor(mTextColor);
            canvas.drawText(bar.name, getPaddingLeft(), textY, mPaint);

            mPaint.setColor(bar.color);
            canvas.drawRect(left, centerY - mBarHeight / 2f, left + length, centerY + mBarHeight / 2f, mPaint);

            mPaint.setColor(mTextColor);
            canvas.drawText(bar.valueText + bar.unit, left + length + mGap, textY, mPaint);
        }
    }

    /**
     * One bar: its value, color, the value as shown, the row name and the unit after the value.
     */
    public static class HorizontalBar {
        float value;
        int color;
        String valueText;
        String name;
        String unit;

        public HorizontalBar(float value, int color, String valueText, String name, String unit) {
            this.value = value;
            this.color = color;
            this.valueText = valueText;
            this.name = name;
            this.unit = unit;
        }
    }
}
