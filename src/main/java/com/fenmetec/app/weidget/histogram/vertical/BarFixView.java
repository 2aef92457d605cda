package com.fenmetec.app.weidget.histogram.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenmetec.app.weidget.histogram.horizontal.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grouped vertical bar chart: a legend of colored labels on top, a y axis from 0 to max marked
 * every step, one group of bars per BarGroupInfo with its name below, and a describing line at
 * the bottom. Bar i of a group takes color i of the legend; its value is a fraction of max.
 */
public class BarFixView extends View {

    private List<BarGroupInfo> mGroups = new ArrayList<>();
    private List<Integer> mColors = new ArrayList<>();
    private List<String> mLabels = new ArrayList<>();
    private String mDescribe;
    private int mMax;
    private int mStep;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTextColor = Color.parseColor("#88889C");
    private int mLineColor = Color.parseColor("#F0F0F0");
    private int mLegendHeight;
    private int mAxisWidth;
    private int mBottomHeight;
    private int mBarWidth;
    private int mDp;

    public BarFixView(Context context) {
        this(context, null);
    }

    public BarFixView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarFixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDp = Utils.dp2px(context, 1);
        mLegendHeight = 36 * mDp;
        mAxisWidth = 36 * mDp;
        mBottomHeight = 56 * mDp;
        mBarWidth = 12 * mDp;
        mPaint.setTextSize(11 * mDp);
    }

    public void clearData() {
        mGroups = new ArrayList<>();
        mColors = new ArrayList<>();
        mLabels = new ArrayList<>();
        mDescribe = null;
        invalidate();
    }

    public void setDescribe(String describe) {
        mDescribe = describe;
        invalidate();
    }

    /**
     * @param colors bar colors, paired by index with labels
     */
    public void setLabels(List<Integer> colors, List<String> labels) {
        mColors = colors;
        mLabels = labels;
        invalidate();
    }

    /**
     * @param groups bar groups; null draws none
     * @param max    value at the top of the y axis
     * @param step   distance between the y axis marks
     */
    public void setData(List<BarGroupInfo> groups, int max, int step) {
        mGroups = groups == null ? new ArrayList<BarGroupInfo>() : groups;
        mMax = max;
        mStep = step;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(260 * mDp, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float textHalf = (fm.ascent + fm.descent) / 2;

        // Legend: a color square then its label, side by side.
        float x = left + mAxisWidth;
        float legendY = getPaddingTop() + mLegendHeight / 2f;
        for (int i = 0; i < mLabels.size() && i < mColors.size(); i++) {
            mPaint.setColor(mColors.get(i));
            canvas.drawRect(x, legendY - 4 * mDp, x + 8 * mDp, legendY + 4 * mDp, mPaint);
            x += 12 * mDp;
            mPaint.setColor(mTextColor);
            canvas.drawText(mLabels.get(i), x, legendY - textHalf, mPaint);
            x += mPaint.measureText(mLabels.get(i)) + 16 * mDp;
        }

        float chartTop = getPaddingTop() + mLegendHeight;
        float chartBottom = getHeight() - getPaddingBottom() - mBottomHeight;
        float chartHeight = chartBottom - chartTop;
        float chartLeft = left + mAxisWidth;

        // Y axis marks 0, step, 2 * step ... up to max, each with a grid line.
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (int value = 0; mMax > 0 && value <= mMax; value += mStep) {
            float y = chartBottom - chartHeight * value / mMax;
            mPaint.setColor(mLineColor);
            canvas.drawLine(chartLeft, y, right, y, mPaint);
            mPaint.setColor(mTextColor);
            canvas.drawText(String.valueOf(value), chartLeft - 6 * mDp, y - textHalf, mPaint);
            if (mStep <= 0) {
                break;
            }
        }

        // Groups share the width evenly; the bars of a group stand side by side in its middle.
        mPaint.setTextAlign(Paint.Align.CENTER);
        int count = mGroups.size();
        float groupWidth = count == 0 ? 0 : (right - chartLeft) / count;
        for (int g = 0; g < count; g++) {
            BarGroupInfo group = mGroups.get(g);
            List<Double> data = group.getData();
            float center = chartLeft + groupWidth * g + groupWidth / 2;
            float barLeft = center - data.size() * mBarWidth / 2f;
            for (int i = 0; i < data.size(); i++) {
                mPaint.setColor(i < mColors.size() ? mColors.get(i) : mTextColor);
                float top = chartBottom - (float) (chartHeight * Math.min(1d, data.get(i)));
                canvas.drawRect(barLeft + i * mBarWidth, top, barLeft + (i + 1) * mBarWidth, chartBottom, mPaint);
            }
            mPaint.setColor(mTextColor);
            canvas.drawText(group.getName() == null ? "" : group.getName(), center, chartBottom + 18 * mDp - textHalf, mPaint);
        }

        if (mDescribe != null) {
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setColor(mTextColor);
            canvas.drawText(mDescribe, left, getHeight() - getPaddingBottom() - 12 * mDp, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
    }
}
