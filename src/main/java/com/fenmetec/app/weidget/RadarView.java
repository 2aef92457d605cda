/*
 * Draws a five-axis radar chart. onDraw first paints a fixed background through DrawBg: stacked
 * translucent discs, axis labels with leader lines, dashed spokes and small ring markers. It then
 * draws one stroked pentagon through DrawRadar for each float array in radarList, coloured by that
 * array's index in colorS. All geometry comes from the screen width and fixed dp sizes rather than
 * the measured size. getPoint turns an axis index, a radius and a fraction into the pixel point
 * that every drawing step uses, and setRadarList swaps the data and requests a redraw.
 */
package com.fenmetec.app.weidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class RadarView extends View {
    /**
     * Starts empty, so onDraw paints only the background until setRadarList supplies data. Each
     * array is read at indices 0 to 4, one value per axis, and the list index picks the colour
     * from colorS, so the list holds at most three arrays.
     */
    private List<float[]> radarList;

    int color1 ;
    int color2 ;
    int color3 ;
    private int[] colorS;
    int viewWidth = ScreenUtil.getScreenWidth();//屏幕宽度

    int viewHeight = ScreenUtil.dp2px(317);//view高 px
    int topEmpty = ScreenUtil.dp2px(62);//顶部空白 px
    int maxCircleRadius = ScreenUtil.dp2px(120);//图形半径 px
    int leftEmpty = ScreenUtil.dp2px(33);//左边空白 px
    int bottomEmpty = ScreenUtil.dp2px(15);//底部空白 px
    int tipsMarginTop = ScreenUtil.dp2px(56);//顶部空白 px
    /**
     * Radius step between rings, giving five rings of 120, 97, 74, 51 and 28 dp.
     */
    int circlePadding = ScreenUtil.dp2px(23);//圈圈间距


    private int centerX = ScreenUtil.getScreenWidth() / 2;//中心X

    /**
     * Vertical middle of the band between the top and bottom margins: 62 + (317 - 62 - 15) / 2 =
     * 182 dp. This matches topEmpty + maxCircleRadius = 62 + 120 dp, the centre that drawCircleBg
     * uses, up to the rounding of each dp2px result.
     */
    private int centerY = topEmpty + (viewHeight - topEmpty - bottomEmpty) / 2;//中心Y
    /**
     * 最大值
     */
    private float maxValue = 5;//最大值

    DrawBg drawBg;
    DrawRadar drawRadar;

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the will-not-draw flag so the framework calls onDraw for this plain View.
        this.setWillNotDraw(false);
        radarList = new ArrayList<>(3);
        color1 = getResources().getColor(R.color.color_FC4758);
        color2 = getResources().getColor(R.color.color_27D2B4);
        color3 =getResources().getColor(R.color.color_64B3FB);
        colorS = new int[]{color1, color2, color3};
        drawBg = new DrawBg();
        drawRadar = new DrawRadar();
    }

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Keeps the caller's list reference, so later changes to that list show on the next redraw;
     * invalidate schedules onDraw with the new data.
     */
    public void setRadarList(List<float[]> radarList) {
        this.radarList = radarList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn first so the data outlines land on top of the discs, spokes and
        // markers.
        drawBg.drawCircleBg(canvas);
        drawBg.drawTips(canvas);
        drawBg.drawDashLines(canvas);
        drawBg.drawCircle(canvas);
        for (int i = 0; i < radarList.size(); i++) {
            drawRadar.drawRegion(canvas, radarList.get(i), colorS[i]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Reports screen width by 317 dp whatever the parent asks for, so the layout fields above,
        // which assume screen width, match the view's own bounds.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 绘制雷达区域
     */
    class DrawRadar {
        Paint valuePaint = new Paint();

        public DrawRadar() {
            valuePaint.setStrokeWidth(3);
            valuePaint.setAntiAlias(true);
            valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        /**
         * Builds a closed pentagon through one point per axis, placed at data[i] / maxValue of the
         * outer radius. With maxValue 5, a value of 2.5 lands halfway, 60 dp from the centre, and
         * a value above 5 reaches past the outer ring.
         */
        private void drawRegion(Canvas canvas, float[] data, int color) {
            Path path = new Path();
            for (int i = 0; i < 5; i++) {
                float percent = data[i] / maxValue;

                int x = getPoint(i, maxCircleRadius, 0, percent).x;
                int y = getPoint(i, maxCircleRadius, 0, percent).y;

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }

            path.close();

            // setColor takes the colour's own alpha, so setAlpha(255) afterwards forces the
            // outline to be opaque.
            valuePaint.setColor(color);
            valuePaint.setAlpha(255);
            // Switching to STROKE here overrides the constructor's FILL_AND_STROKE, so each data
            // set is drawn as an outline only and overlapping sets stay visible.
            valuePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, valuePaint);
        }
    }

    /**
     * 绘制背景及文字
     */
    class DrawBg {
        Paint bgPaint = new Paint();
        Paint minCirclePaint;
        Paint textPaint;
        Paint dashLinePaint;
        Paint brokenLinePaint;
        Paint brokenTextPaint;

        public DrawBg() {
            bgPaint.setAntiAlias(true);
            bgPaint.setStrokeCap(Paint.Cap.ROUND);
            bgPaint.setStyle(Paint.Style.FILL);
            int bgColor = getResources().getColor(R.color.color_0A313076);
            bgPaint.setColor(bgColor);
            bgPaint.setStrokeWidth(1);

            minCirclePaint = new Paint();
            minCirclePaint.setAntiAlias(true);
            minCirclePaint.setStrokeCap(Paint.Cap.ROUND);
            minCirclePaint.setStyle(Paint.Style.STROKE);
            int minCircleColor = getResources().getColor(R.color.color_FF9900);
            minCirclePaint.setColor(minCircleColor);
            minCirclePaint.setStrokeWidth(1);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            int tipColor = getResources().getColor(R.color.color_9EA4AF);
            textPaint.setColor(tipColor);
            textPaint.setStrokeWidth(1);

            dashLinePaint = new Paint();
            dashLinePaint.setAntiAlias(true);
            dashLinePaint.setStyle(Paint.Style.STROKE);
            int lineColor = getResources().getColor(R.color.color_9EA4AF);
            dashLinePaint.setColor(lineColor);
            dashLinePaint.setStrokeWidth(1);

            brokenLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            brokenLinePaint.setAntiAlias(true);
            brokenLinePaint.setStyle(Paint.Style.STROKE);
            int brokenLineColor = getResources().getColor(R.color.color_9EA4AF);
            brokenLinePaint.setColor(brokenLineColor);
            brokenLinePaint.setStrokeWidth(1);


            brokenTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            brokenTextPaint.setAntiAlias(true);
            brokenTextPaint.setTextSize(ScreenUtil.dp2px(14));
            brokenTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            int brokenTextColor = getResources().getColor(R.color.color_9EA4AF);
            brokenTextPaint.setColor(brokenTextColor);
            brokenTextPaint.setStrokeWidth(1);

        }

        private void drawCircleBg(Canvas canvas) {
            for (int i = 0; i < 5; i++) {
                // Each disc is filled at alpha 20 on top of the larger ones, so the centre is
                // painted five times and looks darkest, which gives banded rings.
                bgPaint.setAlpha(20);
                // The radius shrinks by circlePadding at each step; for example, i = 4 gives 120 -
                // 4 * 23 = 28 dp.
                canvas.drawCircle(viewWidth / 2, topEmpty + maxCircleRadius, maxCircleRadius - circlePadding * i, bgPaint);
            }
        }

        /**
         * Places the five axis labels at fixed dp offsets from the outer vertices. The two side
         * labels are written one character per line, 14 dp apart, at offsets 23, 37, 51 and 65.
         */
        private void drawTips(Canvas canvas) {
            canvas.drawText("交通出行", centerX + ScreenUtil.dp2px(7), topEmpty - ScreenUtil.dp2px(20), brokenTextPaint);
            canvas.drawText("商", getPoint(1).x + ScreenUtil.dp2px(20), getPoint(1).y + ScreenUtil.dp2px(23), brokenTextPaint);
            canvas.drawText("务", getPoint(1).x + ScreenUtil.dp2px(20), getPoint(1).y + ScreenUtil.dp2px(37), brokenTextPaint);
            canvas.drawText("氛", getPoint(1).x + ScreenUtil.dp2px(20), getPoint(1).y + ScreenUtil.dp2px(51), brokenTextPaint);
            canvas.drawText("围", getPoint(1).x + ScreenUtil.dp2px(20), getPoint(1).y + ScreenUtil.dp2px(65), brokenTextPaint);


            canvas.drawText("房源优势", getPoint(2).x + ScreenUtil.dp2px(7), getPoint(2).y + ScreenUtil.dp2px(34), brokenTextPaint);


            canvas.drawText("生活配套", getPoint(3).x - ScreenUtil.dp2px(63), getPoint(3).y + ScreenUtil.dp2px(34), brokenTextPaint);


            canvas.drawText("楼", getPoint(4).x - ScreenUtil.dp2px(36), getPoint(4).y + ScreenUtil.dp2px(23), brokenTextPaint);
            canvas.drawText("盘", getPoint(4).x - ScreenUtil.dp2px(36), getPoint(4).y + ScreenUtil.dp2px(37), brokenTextPaint);
            canvas.drawText("品", getPoint(4).x - ScreenUtil.dp2px(36), getPoint(4).y + ScreenUtil.dp2px(51), brokenTextPaint);
            canvas.drawText("质", getPoint(4).x - ScreenUtil.dp2px(36), getPoint(4).y + ScreenUtil.dp2px(65), brokenTextPaint);


            // Each leader line runs from an outer vertex in two segments: a short diagonal, then a
            // horizontal run under the top and bottom labels or a vertical run beside the side
            // labels. reset clears the previous line before the path is reused.
            Path path = new Path();

            path.reset();
            path.moveTo(getPoint(0).x, getPoint(0).y);
            path.lineTo(getPoint(0).x + ScreenUtil.dp2px(7), getPoint(0).y - ScreenUtil.dp2px(15));
            path.lineTo(getPoint(0).x + ScreenUtil.dp2px(65), getPoint(0).y - ScreenUtil.dp2px(15));
            canvas.drawPath(path, brokenLinePaint);

            path.reset();
            path.moveTo(getPoint(1).x, getPoint(1).y);
            path.lineTo(getPoint(1).x + ScreenUtil.dp2px(15), getPoint(1).y + ScreenUtil.dp2px(9));
            path.lineTo(getPoint(1).x + ScreenUtil.dp2px(15), getPoint(1).y + ScreenUtil.dp2px(65));
            canvas.drawPath(path, brokenLinePaint);


            path.reset();
            path.moveTo(getPoint(2).x, getPoint(2).y);
            path.lineTo(getPoint(2).x + ScreenUtil.dp2px(7), getPoint(2).y + ScreenUtil.dp2px(15));
            path.lineTo(getPoint(2).x + ScreenUtil.dp2px(63), getPoint(2).y + ScreenUtil.dp2px(15));
            canvas.drawPath(path, brokenLinePaint);

            path.reset();
            path.moveTo(getPoint(3).x, getPoint(3).y);
            path.lineTo(getPoint(3).x - ScreenUtil.dp2px(7), getPoint(3).y + ScreenUtil.dp2px(15));
            path.lineTo(getPoint(3).x - ScreenUtil.dp2px(63), getPoint(3).y + ScreenUtil.dp2px(15));
            canvas.drawPath(path, brokenLinePaint);


            path.reset();
            path.moveTo(getPoint(4).x, getPoint(4).y);
            path.lineTo(getPoint(4).x - ScreenUtil.dp2px(15), getPoint(4).y + ScreenUtil.dp2px(9));
            path.lineTo(getPoint(4).x - ScreenUtil.dp2px(15), getPoint(4).y + ScreenUtil.dp2px(65));
            canvas.drawPath(path, brokenLinePaint);
        }

        private void drawDashLines(Canvas canvas) {
            //虚线背景
            Path path = new Path();
            for (int i = 0; i < 5; i++) {
                path.reset();
                path.moveTo(centerX, centerY);
                path.lineTo(getPoint(i).x, getPoint(i).y);
                //画虚线
                PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
                // Draws 5 px dashes with 5 px gaps, starting 1 px into the pattern.
                dashLinePaint.setPathEffect(effects);
                canvas.drawPath(path, dashLinePaint);
            }

        }

        /**
         * Puts a marker of radius 5 px on every ring at every axis, 25 markers in all; the outer
         * loop picks the ring and the inner loop the axis.
         */
        private void drawCircle(Canvas canvas) {
            Path path = new Path();
            for (int j = 0; j < 5; j++) {
                for (int i = 0; i < 5; i++) {
                    path.reset();
                    int radius = maxCircleRadius - circlePadding * j;
                    canvas.drawCircle(getPoint(i, radius).x, getPoint(i, radius).y, 5, minCirclePaint);
                }
            }

        }

    }

    /**
     * 获取五个角的坐标
     *
     * @param position 位置
     * @return 顶点坐标
     */
    private Point getPoint(int position) {
        // Outer vertex of an axis at full radius, which anchors the labels, leader lines and
        // spokes.
        return getPoint(position, maxCircleRadius, 0, 1);
    }

    private Point getPoint(int position, int radius) {
        return getPoint(position, radius, 0, 1);
    }

    /**
     * 获取五边形的每个顶点坐标
     *
     * @param position 位置
     * @param radius   半径
     * @param radarMargin   文字内减的距离
     * @param percent  比例
     * @return 顶点坐标
     */
    private Point getPoint(int position, int radius, int radarMargin, float percent) {
        // Any position outside 0 to 4 keeps these zeros and returns the view's top-left corner.
        int x = 0;
        int y = 0;

        // The direction factors are the absolute sine and cosine of the constants 72 and 54, so
        // they are the same on every call and do not depend on the arguments.
        double sin = Math.abs(Math.sin(72));
        double cos = Math.abs(Math.cos(72));

        double sinBottom = Math.abs(Math.sin(54));
        double cosBottom = Math.abs(Math.cos(54));

        // Position 0 lies straight above the centre, 1 and 4 mirror each other above it on the
        // right and left, and 2 and 3 mirror each other below it. The distance is (radius +
        // radarMargin) times percent, and screen y grows downward, hence the minus sign for the
        // upper points.
        if (position == 0) {
            x = centerX;
            y = (int) (centerY - ((radius + radarMargin) * percent));
        } else if (position == 1) {
            x = (int) (centerX + ((radius + radarMargin) * cos) * percent);
            y = (int) (centerY - ((radius + radarMargin) * sin) * percent);
        } else if (position == 2) {
            x = (int) (centerX + ((radius + radarMargin) * sinBottom) * percent);
            y = (int) (centerY + ((radius + radarMargin) * cosBottom) * percent);
        } else if (position == 3) {
            x = (int) (centerX - ((radius + radarMargin) * sinBottom) * percent);
            y = (int) (centerY + ((radius + radarMargin) * cosBottom) * percent);
        } else if (position == 4) {
            x = (int) (centerX - ((radius + radarMargin) * cos) * percent);
            y = (int) (centerY - ((radius + radarMargin) * sin) * percent);
        }
        return new Point(x, y);
    }


}
