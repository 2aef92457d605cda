/*
 * Draws a budget chart with area on the X axis and unit price on the Y axis: shaded area bands,
 * one circle per house, and an orange rectangle the user drags to pick an area and price range.
 * Data values and pixels are converted through densityX and densityY, which are data units per
 * pixel computed from the range set by resetXY. resetXY should come first, then resetRectangle and
 * resetCover, which rely on that range and on the current densities. Each draw turns the
 * rectangle's edges back into corner labels, stores them in the public fields, and notifies
 * attached BudgetObserver instances. Touch handling moves the rectangle and reports the old and
 * new labels to ClickAgent when the finger lifts.
 */
package com.fenmetec.app.weidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.fenmetec.app.R;
import com.fenmetec.app.activity.ConfigManager;
import com.fenmetec.app.model.ConfigInfo;
import com.fenmetec.app.model.HouseBean;
import com.fenmetec.app.presenter.BudgetObserver;
import com.fenmetec.app.presenter.BudgetSubscribe;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.fenmetec.corelibrary.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SurfaceHolder.Callback and Runnable methods are empty; drawing runs through View.onDraw and
 * invalidate, and the holder is used only by clearCanvas.
 */
public class BudgetStarView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable, View.OnTouchListener, BudgetSubscribe {

    /**
     * Data units per pixel on each axis; they start at 1 and are recomputed at every draw and in
     * resetRectangle.
     */
    double densityX = 1, densityY = 1;
    private SurfaceHolder holder;
    private Context context;
    private Paint xyPaint;
    private Paint xyTextPaint;
    private Paint touchPaint;
    int xylinewidth = ScreenUtil.dp2px(1), xylinecolor = 0xffe2e2e2, xyTextColor = 0xffe2e2e2;//坐标轴属性
    private Paint linePaint;
    private Paint circlePaint;
    private int linecolor = 0xff02bbb7;
    int touchLineWidth = ScreenUtil.dp2px(1),//touch属性
            touchColor = 0xffe2e2e2;
    /**
     * onMeasure always reports this height, whatever the parent's height spec.
     */
    private int viewHeight = ScreenUtil.dp2px(350);//默认报表高
    private int textLineSpace = ScreenUtil.dp2px(3);
    /**
     * originY is the pixel y of the X axis; canvas y grows downward, so larger prices get smaller
     * y values.
     */
    private int originX = ScreenUtil.dp2px(30), originY = ScreenUtil.dp2px(301), //默认原点位置的x,y坐标
            XLength = ScreenUtil.dp2px(303), XRegion = ScreenUtil.dp2px(303), //默认X轴总长度 和 默认X区间
            coordinateMaxX = XLength + originX;//X轴坐标最大值
    /**
     * YLength is the drawn axis height, while YRegion is the span that data is mapped onto,
     * leaving room above it for the axis title.
     */
    private int YLength = ScreenUtil.dp2px(247), YRegion = ScreenUtil.dp2px(224), //默认Y轴总长度 和 默认Y区间
            coordinateMinY = originY - YLength;//Y轴坐标最小值
    private int recFTransparentWidth = ScreenUtil.dp2px(67),
            recFBGWidth = ScreenUtil.dp2px(48),
            recTouchWidth = ScreenUtil.dp2px(76), recTouchHeight = ScreenUtil.dp2px(36);//默认触摸矩形宽高
    /**
     * Pixel x positions of the band boundaries drawn by PaintXY.drawRectangle; resetCover replaces
     * these dp defaults.
     */
    int cover1Space = ScreenUtil.dp2px(48);
    int cover2Space = ScreenUtil.dp2px(67);
    int cover3Space = ScreenUtil.dp2px(67);
    int cover4Space = ScreenUtil.dp2px(67);
    /**
     * Draggable selection in pixels; the default is 221-145 = 76 dp wide and 224-188 = 36 dp tall,
     * matching recTouchWidth and recTouchHeight.
     */
    Rect rect = new Rect(ScreenUtil.dp2px(145), ScreenUtil.dp2px(188), ScreenUtil.dp2px(221), ScreenUtil.dp2px(224));
    String street_name = "";
    boolean rectangleTipsVisible = false;

    //预算面积 min
    public int xLeft;
    //预算面积 max
    public int xRight;
    //预算单价
    public float yBottom;
    public float yTop;
    /**
     * Data range of the axes, set by resetXY; while xMax equals xMin, as before the first call,
     * the density spans are zero.
     */
    int xMin;
    int xMax;
    float yMin, yMax;
    /**
     * Corner labels last drawn for the rectangle; onTouch copies them into the report map.
     */
    public String leftTopStr = "", leftBottomStr = "",
            bottomLeftStr = "", bottomRightStr = "";
    /**
     * Reused for every gesture, so each key holds only the latest value.
     */
    Map<String, Object> map = new HashMap<>();
    /**
     * When non-empty, these exact strings from resetRectangle are drawn instead of values
     * recomputed from the integer pixel rectangle; any ACTION_DOWN clears them.
     */
    private String normalMinPrice;
    private String normalMaxPrice;
    private String normalMinArea;
    private String normalMaxArea;
    /**
     * An ArrayList, so attaching the same observer twice makes it get each message twice.
     */
    private List<BudgetObserver> budgetObserverList = new ArrayList<>();
    PaintTouch mPaintTouch;
    PaintXY mPaintXY;
    BudgetArea budgetArea;
    BudgetPrice budgetPrice;
    List<HouseBean> houses;
    /**
     * Read once at construction; price_type here decides whether price labels are decimal or
     * integer.
     */
    ConfigInfo configInfo = ConfigManager.getConfigManager().getConfigInfo();


    public BudgetStarView(Context context) {
        this(context, null);
    }

    public BudgetStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The surface uses a transparent pixel format and is placed on top with setZOrderOnTop, and
     * the view listens to its own touches.
     */
    public BudgetStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);
        this.setZOrderOnTop(true);
        setOnTouchListener(this);
        // The paints are created inside the PaintXY and PaintTouch constructors, so this must run
        // before any draw.
        initPaint();
    }

    private void initPaint() {
        mPaintXY = new PaintXY();
        mPaintTouch = new PaintTouch();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The raw width spec is passed through unchanged, and the height is the fixed viewHeight
        // (350 dp).
        setMeasuredDimension(widthMeasureSpec, viewHeight);
    }

    /**
     * The order sets the stacking: axes, bands and circles first, then the translucent selection
     * fill, then its outline and labels on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaintXY.drawX(canvas);
        mPaintXY.drawY(canvas);
        mPaintXY.drawRectangle(canvas);
        mPaintXY.drawCircle(canvas);
        drawTouchRec(canvas);
        drawTouchLine(canvas);
    }

    /**
     * Fills the selection at alpha 100 of 255, so circles underneath stay visible.
     */
    private void drawTouchRec(Canvas mCanvas) {

        touchPaint.setColor(getResources().getColor(R.color.color_FF9900));
        touchPaint.setStyle(Paint.Style.FILL);
        touchPaint.setAlpha(100);

        mCanvas.drawRect(rect, touchPaint);

    }

    /**
     * Draws the selection outline, short ticks on both axes at its edges, and the four range
     * labels converted from its pixel edges.
     */
    private void drawTouchLine(Canvas canvas) {

        touchPaint.setColor(getResources().getColor(R.color.color_FF9900));//坐标线颜色
        touchPaint.setStyle(Paint.Style.STROKE);//设置不填充
        canvas.drawRect(rect, touchPaint);//绘制

        // Each tick runs from 1 dp to 4 dp off the axis, marking where the selection's edges meet
        // it.
        canvas.drawLine(originX + ScreenUtil.dp2px(1), rect.top, originX + ScreenUtil.dp2px(4), rect.top, touchPaint);//y轴刻度
        canvas.drawLine(originX + ScreenUtil.dp2px(1), rect.bottom, originX + ScreenUtil.dp2px(4), rect.bottom, touchPaint);//y轴刻度
        canvas.drawLine(rect.left, originY - ScreenUtil.dp2px(1), rect.left, originY - ScreenUtil.dp2px(4), touchPaint);//x轴刻度
        canvas.drawLine(rect.right, originY - ScreenUtil.dp2px(1), rect.right, originY - ScreenUtil.dp2px(4), touchPaint);//x轴刻度
        // The densities are refreshed here so the labels follow the latest resetXY range.
        densityY = getDensityY();
        densityX = getDensityX();
        //显示每个点的x,y

        float calcValue1 = (float) (Math.abs(((originY - rect.bottom) * densityY)) + yMin);
        calcValue1=StringUtil.verifyDecimals(calcValue1);
        // The bottom edge's price is its pixel height above the axis times densityY plus yMin;
        // with yMin 10000, densityY 200 and rect.bottom 50 px above the axis this gives 20000.
        if(!StringUtil.isEmptyStr(normalMinPrice))
            leftBottomStr=normalMinPrice;
        else{
            // Both branches leave yBottom equal to calcValue1.
            yBottom = yBottom != calcValue1 ? calcValue1 : yBottom;
            // Only price_type "1" (decimal) and "2" (integer) set the label. Any other value
            // leaves leftBottomStr at its previous text.
            if ("1".equals(configInfo.price_type)) {
                leftBottomStr = String.valueOf(yBottom);
            } else if ("2".equals(configInfo.price_type)) {//整数
                leftBottomStr = String.valueOf((int) yBottom);
            }
        }
        // The label is right-aligned textLineSpace left of the Y axis and vertically centred on
        // the rectangle edge it names.
        canvas.drawText(leftBottomStr, originX - ScreenUtil.getTextWidth(leftBottomStr, xyTextPaint) - textLineSpace, rect.bottom + ScreenUtil.getTextHeight(leftBottomStr, xyTextPaint) / 2, xyTextPaint);//显示y轴坐标

        float calcValue2 = (float) Math.abs((originY - rect.top) * densityY) + yMin;
        calcValue2=StringUtil.verifyDecimals(calcValue2);
        if(!StringUtil.isEmptyStr(normalMaxPrice))
            leftTopStr=normalMaxPrice;
        else{
            // Same conversion for the top edge; yTop ends up equal to calcValue2.
            yTop = yTop != calcValue2 ? calcValue2 : yTop;
            if ("1".equals(configInfo.price_type)) {
                leftTopStr = String.valueOf(yTop);
            } else if ("2".equals(configInfo.price_type)) {//整数
                leftTopStr = String.valueOf((int) yTop);
            }
        }
        canvas.drawText(leftTopStr, originX - ScreenUtil.getTextWidth(leftTopStr, xyTextPaint) - textLineSpace, rect.top + ScreenUtil.getTextHeight(leftTopStr, xyTextPaint) / 2, xyTextPaint);//显示y轴坐标

        // Area labels are integers: the pixel offset from originX times densityX is truncated,
        // then xMin is added; with xMin 50, densityX 1 and rect.left 70 px right of the axis this
        // gives 120.
        int calcValue3 = (int) (((rect.left - originX) * densityX)) + xMin;
        if(!StringUtil.isEmptyStr(normalMinArea))
            bottomLeftStr=normalMinArea;
        else{
            xLeft = xLeft != calcValue3 ? calcValue3 : xLeft;
            bottomLeftStr = String.valueOf(xLeft);
        }
        // Area labels are centred under the rectangle's left and right edges, just below the axis.
        canvas.drawText(bottomLeftStr, rect.left - (ScreenUtil.getTextWidth(bottomLeftStr, xyTextPaint) / 2), originY + ScreenUtil.getTextHeight(bottomLeftStr, xyTextPaint) + textLineSpace, xyTextPaint);//显示坐标

        int calcValue4 = (int) (((rect.right - originX) * densityX)) + xMin;
        if(!StringUtil.isEmptyStr(normalMaxArea))
            bottomRightStr=normalMaxArea;
        else{
            xRight = xRight != calcValue4 ? calcValue4 : xRight;
            bottomRightStr = String.valueOf(xRight);
        }
        canvas.drawText(bottomRightStr, rect.right - (ScreenUtil.getTextWidth(bottomRightStr, xyTextPaint) / 2), originY + ScreenUtil.getTextHeight(bottomRightStr, xyTextPaint) + textLineSpace, xyTextPaint);//显示坐标


        // Observers receive the class's simple name as the message, after the public fields above
        // have been updated for this frame.
        if (densityX != 0 && densityY != 0)
            notifyData(BudgetStarView.class.getSimpleName());
        // Requests another onDraw, so drawing and observer notifications repeat while the view is
        // shown.
        invalidate();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    public void run() {
    }

    /**
     * Requires a live surface, because SurfaceHolder.lockCanvas returns null when the surface is
     * unavailable.
     */
    private void clearCanvas() {
        Canvas canvas = holder.lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        holder.unlockCanvasAndPost(canvas);// 结束锁定画图，并提交改变。
    }

    /**
     * Offset of the finger from the rectangle's top-left corner at ACTION_DOWN, so dragging moves
     * the rectangle without snapping its corner to the finger.
     */
    private int deltaY, deltaX;

    /**
     * Returns true for every event it handles, except a down event outside the rectangle.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int pointX = (int) event.getX(), pointY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on every down event, even one outside the rectangle, so from then on the
                // labels are computed from the rectangle's position.
                normalMinPrice="";
                normalMaxPrice="";
                normalMinArea="";
                normalMaxArea="";
                // Stops parents such as scroll containers from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);//告诉父View不要拦截touch事件
                boolean scopeRect = rect.contains(pointX, pointY);

                // A down event outside the rectangle returns false, so the view does not claim
                // that gesture.
                if (scopeRect) {
                    deltaX = pointX - rect.left;
                    deltaY = pointY - rect.top;
                    map.put("old_min_area", bottomLeftStr);
                    map.put("old_max_area", bottomRightStr);
                    map.put("old_min_price", leftBottomStr);
                    map.put("old_max_price", leftTopStr);
                } else
                    return false;
                break;
            case MotionEvent.ACTION_UP:
                // At lift the map holds the labels from the start of the drag and from the last
                // frame drawn, together with the event id.
                map.put("new_min_area", bottomLeftStr);
                map.put("new_max_area", bottomRightStr);
                map.put("new_min_price", leftBottomStr);
                map.put("new_max_price", leftTopStr);
                map.put("event_id", "budget_change_area");
                ClickAgent.getInstance().setCustomClick(map);
                // 抬起时继续按最后位置更新矩形
            case MotionEvent.ACTION_MOVE:
                Rect dirtyRect = new Rect(rect);
                int x = pointX - deltaX;
                // The left and top edges are clamped first: left not before originX, top not above
                // the top of the data region.
                rect.left = x;
                if (rect.left < originX)
                    rect.left = originX;
                int y = pointY - deltaY;
                rect.top = y;
                if (rect.top < originY - YRegion)
                    rect.top = originY - YRegion;

                // The right edge is then clamped to the axis end; with originX 30 dp, XLength 303
                // dp and width 76 dp, left stops at 257 dp. Shifting left keeps the width
                // constant.
                rect.right = rect.left + recTouchWidth;
                if (rect.right > XLength + originX) {
                    rect.right = XLength + originX;
                    rect.left = XLength + originX - recTouchWidth;
                }

                // The same is done at the bottom: the rectangle can't go below the X axis, and its
                // height stays recTouchHeight.
                rect.bottom = rect.top + recTouchHeight;
                if (rect.bottom > originY) {
                    rect.bottom = originY;
                    rect.top = originY - recTouchHeight;
                }

                // The union of the old and new bounds covers both the area being vacated and the
                // area being entered.
                dirtyRect.union(rect);
                invalidate(dirtyRect);
                break;
            case MotionEvent.ACTION_CANCEL:
                // clearCanvas locks the surface canvas and wipes it to transparent.
                clearCanvas();
                break;
        }
        return true;
    }

    String textTips = "";

    /**
     * The constructor assigns the outer view's xyPaint, xyTextPaint, linePaint and circlePaint,
     * which later draws in the view rely on.
     */
    class PaintXY {
        public PaintXY() {
            xyPaint = new Paint();
            xyPaint.setAntiAlias(true);//消除锯齿
            xyPaint.setStrokeWidth(xylinewidth);//设置轴宽度
            xyPaint.setStrokeCap(Paint.Cap.ROUND);//设置线端点形状为圆形
            xylinecolor = getResources().getColor(R.color.color_F0F0F0);//坐标线颜色
            xyPaint.setColor(xylinecolor);
            xyPaint.setAlpha(100);

            xyTextPaint = new Paint();
            xyTextPaint.setAntiAlias(true);
            xyTextPaint.setTextSize(ScreenUtil.dp2px(12));
            xyTextPaint.setStrokeWidth(xylinewidth);//设置轴宽度
            xyTextPaint.setStrokeCap(Paint.Cap.ROUND);//设置线端点形状为圆形
            xyTextColor = getResources().getColor(R.color.color_F0F0F0);//坐标线颜色
            xyTextPaint.setColor(xyTextColor);

            linePaint = new Paint();
            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(xylinewidth);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setColor(linecolor);

            circlePaint = new Paint();
            circlePaint.setAntiAlias(true);//消除锯齿
            circlePaint.setStrokeWidth(xylinewidth);//设置轴宽度
            circlePaint.setStrokeCap(Paint.Cap.ROUND);//设置线端点形状为圆形
            circlePaint.setColor(linecolor);
        }

        /**
         * Draws the X axis across XLength, with its title right-aligned at the axis end just below
         * the line.
         */
        protected void drawX(Canvas canvas) {

            xyPaint.setStyle(Paint.Style.STROKE);//设置不填充
            canvas.drawLine(originX, originY, originX + XLength, originY, xyPaint);

            String areaName = "面积（m²）";
            canvas.drawText(areaName, originX + XLength - ScreenUtil.getTextWidth(areaName, xyTextPaint)
                    , originY + ScreenUtil.getTextHeight(areaName, xyTextPaint) + textLineSpace, xyTextPaint);//显示x轴名称
        }

        /**
         * The axis line uses YLength, but data is mapped only onto YRegion, so the title sits in
         * the gap above the data region.
         */
        protected void drawY(Canvas canvas) {
            xyPaint.setStyle(Paint.Style.STROKE);//设置不填充
            canvas.drawLine(originX, originY, originX, originY - YLength, xyPaint);

            // price_unit is read from ConfigManager on every draw, unlike the cached configInfo.
            String priceUnit = ConfigManager.getConfigManager().getConfigInfo().price_unit;
            String priceName = "单价（" + priceUnit + "）";
            canvas.drawText(priceName, originX + textLineSpace, originY - YLength + ScreenUtil.getTextHeight(priceName, xyTextPaint), xyTextPaint);//显示y轴名称
        }

        /**
         * Shades up to four vertical bands from originX to cover4Space, covering the full data
         * height, and can label three of them.
         */
        protected void drawRectangle(Canvas mCanvas) {

            TextPaint textP = new TextPaint();
            textP.setAntiAlias(true);
            textP.setTextSize(ScreenUtil.dp2px(8));
            textP.setStrokeWidth(xylinewidth);//设置轴宽度
            textP.setStrokeCap(Paint.Cap.ROUND);//设置线端点形状为圆形
            xyTextColor = getResources().getColor(R.color.color_F0F0F0);//坐标线颜色
            textP.setColor(xyTextColor);

            linePaint.setAntiAlias(true);//消除锯齿
            linecolor = getResources().getColor(R.color.color_F0F0F0);//坐标线颜色
            linePaint.setColor(linecolor);

            // The bands get alpha 0, 5, 15 and 25, so the shading darkens toward larger areas.
            linePaint.setAlpha(0);

            // Rect takes left, top, right and bottom; a boundary that resetCover collapsed to
            // originX makes its band zero-width or reversed.
            Rect rect = new Rect(originX, originY - YRegion, cover1Space, originY);
            mCanvas.drawRect(rect, linePaint);
            linePaint.setAlpha(5);
            rect = new Rect(cover1Space, originY - YRegion, cover2Space, originY);
            mCanvas.drawRect(rect, linePaint);
            linePaint.setAlpha(15);
            rect = new Rect(cover2Space, originY - YRegion, cover3Space, originY);
            mCanvas.drawRect(rect, linePaint);
            linePaint.setAlpha(25);
            rect = new Rect(cover3Space, originY - YRegion, cover4Space, originY);
            mCanvas.drawRect(rect, linePaint);


            // Each tip is laid out by a StaticLayout as wide as its band, so long text wraps
            // inside it.
            if (rectangleTipsVisible) {
                String rectangleTips1 = "人均面积拥挤";
                int textHeights = ScreenUtil.getTextHeight(rectangleTips1, xyTextPaint);
                int textWidths = ScreenUtil.getTextWidth(rectangleTips1, xyTextPaint);
                mCanvas.save();

                StaticLayout sl = new StaticLayout(rectangleTips1, textP, Math.abs(cover2Space - cover1Space), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                float coverSpaceWidth = cover2Space - cover1Space;
                // The x offset subtracts the first tip's width measured with xyTextPaint, pushing
                // each text block toward its band's right edge; the block's top sits one text
                // height above the axis.
                float xStart = cover1Space + (coverSpaceWidth - textWidths);

                mCanvas.translate(xStart, originY - textHeights);
                sl.draw(mCanvas);
                mCanvas.restore();


                String rectangleTips2 = "人均面积适中";
                mCanvas.save();
                StaticLayout sl2 = new StaticLayout(rectangleTips2, textP, Math.abs(cover3Space - cover2Space), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                float coverSpaceWidth2 = cover3Space - cover2Space;
                float xStart2 = cover2Space + (coverSpaceWidth2 - textWidths);

                mCanvas.translate(xStart2, originY - textHeights);
                sl2.draw(mCanvas);
                mCanvas.restore();

                String rectangleTips3 = "人均面积宽敞";
                mCanvas.save();

                StaticLayout sl3 = new StaticLayout(rectangleTips3, textP, Math.abs(cover4Space - cover3Space), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                float coverSpaceWidth3 = cover4Space - cover3Space;
                float xStart3 = cover3Space + (coverSpaceWidth3 - textWidths);

                mCanvas.translate(xStart3, originY - textHeights);
                sl3.draw(mCanvas);
                mCanvas.restore();

            }

        }


        /**
         * Draws a circle for each house with both area and price present, or the no-data message
         * with a warning icon when the list is null or empty.
         */
        protected void drawCircle(Canvas mCanvas) {
            densityY = getDensityY();
            densityX = getDensityX();

            circlePaint.setAntiAlias(true);//消除锯齿
            linecolor = getResources().getColor(R.color.color_64B3FB);//坐标线颜色
            circlePaint.setColor(linecolor);
            circlePaint.setAlpha(150);
            if (houses != null && houses.size() != 0)
                for (HouseBean bean : houses) {

                    String areaStr = bean.area;
                    String priceStr = bean.price;
                    // Houses missing either value are skipped and not drawn.
                    if (StringUtil.isEmptyStr(areaStr) || StringUtil.isEmptyStr(priceStr))
                        continue;

                    // Float.valueOf throws NumberFormatException for a string that is not a
                    // number.
                    float calcValue1 = Float.valueOf(areaStr);
                    float calcValue2 = Float.valueOf(priceStr);

                    // Inverse of the label conversion: with xMin 50 and densityX 1, area 120 lands
                    // 70 px right of originX; with yMin 10000 and densityY 200, price 30000 lands
                    // 100 px above originY.
                    calcValue1 = (float) (originX + ((calcValue1 - xMin) / densityX));//X的范围是:XMIN-XMAX
                    calcValue2 = (float) (originY - ((calcValue2 - yMin) / densityY));//Y的范围是:YMIN-YMAX
                    // The radius is 15 raw pixels, not dp.
                    mCanvas.drawCircle(calcValue1, calcValue2, 15, circlePaint);
                }
            else {
                // Empty-list branch: textTips is drawn starting 50 dp from the left, just below
                // the X axis.
                int textWidths = ScreenUtil.getTextWidth(textTips, xyTextPaint);
                int textHeights = ScreenUtil.getTextHeight(textTips, xyTextPaint);

                float xTip = ScreenUtil.dp2px(50);
                float yTip = originY + textHeights + ScreenUtil.dp2px(2);
                mCanvas.save();

                TextPaint textPaint = new TextPaint();
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(ScreenUtil.dp2px(12));
                textPaint.setStrokeWidth(xylinewidth);//设置轴宽度
                textPaint.setStrokeCap(Paint.Cap.ROUND);//设置线端点形状为圆形
                xyTextColor = getResources().getColor(R.color.color_F0F0F0);//坐标线颜色
                textPaint.setColor(xyTextColor);

                // The wrap width is the screen width minus 70 dp, leaving 50 dp on the left for
                // the icon and 20 dp on the right.
                StaticLayout sl = new StaticLayout(textTips, textPaint, ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50 + 20), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

                mCanvas.translate(xTip, yTip);
                sl.draw(mCanvas);
                mCanvas.restore();

                Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_budgetwarn)).getBitmap();

                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getWidth();
                Rect sRect = new Rect(0, 0, bitmapWidth, bitmapHeight);

                // The icon is centred 10 dp left of the text start, about half a line below the
                // text's top.
                int xint = (int) xTip - ScreenUtil.dp2px(10);
                int yint = (int) yTip + textHeights / 2;
                Rect dRect = new Rect(xint - (bitmapWidth / 2), yint - (bitmapHeight / 2), xint + (bitmapWidth / 2), (yint + (bitmapHeight / 2)));

                mCanvas.drawBitmap(bitmap, sRect, dRect, xyTextPaint);
            }

        }
    }

    /**
     * The constructor creates touchPaint, which drawTouchRec and drawTouchLine reuse, changing its
     * colour, style and alpha on each draw.
     */
    class PaintTouch {
        public PaintTouch() {
            touchPaint = new Paint();
            touchPaint.setAntiAlias(true);
            touchPaint.setStrokeWidth(touchLineWidth);//设置轴宽度
            touchPaint.setStrokeCap(Paint.Cap.ROUND);//设置线端点形状为圆形
            touchColor = getResources().getColor(R.color.color_FF9900);//坐标线颜色
            touchPaint.setColor(touchColor);
        }

        /**
         * Draws the outline and translucent fill at the default dp coordinates, independent of the
         * current rect field.
         */
        protected void drawRectangle(Canvas canvas) {
            RectF r1 = new RectF();
            r1.set(ScreenUtil.dp2px(145), ScreenUtil.dp2px(188), ScreenUtil.dp2px(221), ScreenUtil.dp2px(224));

            touchPaint.setColor(getResources().getColor(R.color.color_FF9900));//矩形线颜色
            touchPaint.setStyle(Paint.Style.STROKE);//设置不填充
            canvas.drawRect(r1, touchPaint);

            r1 = new RectF();
            r1.set(ScreenUtil.dp2px(145), ScreenUtil.dp2px(188), ScreenUtil.dp2px(221), ScreenUtil.dp2px(224));
            touchPaint.setColor(getResources().getColor(R.color.color_FF9900));
            touchPaint.setStyle(Paint.Style.FILL);
            touchPaint.setAlpha(100);
            canvas.drawRect(r1, touchPaint);

        }
    }


    /**
     * Sets the data range behind both densities; the selection keeps its pixel position, so its
     * labels change to match the new range.
     */
    public void resetXY(@NonNull int min_area, @NonNull int max_area, @NonNull float min_price, @NonNull float max_price) {
        this.xMin = min_area;
        this.xMax = max_area;
        this.yMin = min_price;
        this.yMax = max_price;
        invalidate();

    }

    /**
     * Converts a budget in data units into the pixel rectangle and stores the given values as
     * exact labels; it uses the xMin and yMin from resetXY.
     */
    public void resetRectangle(@NonNull int min_area, @NonNull int max_area, @NonNull float min_price, @NonNull float max_price) {


        budgetArea = new BudgetArea(min_area, max_area);
        budgetPrice = new BudgetPrice(min_price, max_price);
        //矩形宽高 单位转化
        densityX = getDensityX();
        densityY = getDensityY();
        // The drag size comes from the budget span, e.g. areas 80 to 120 at densityX 1 give a
        // width of 40 px. Dragging keeps this size, so only the labelled values move.
        recTouchWidth = (int) ((budgetArea.max - budgetArea.min) / densityX);
        recTouchHeight = (int) ((budgetPrice.max - budgetPrice.min) / densityY);
        // Price rises upward, so max_price sets the top edge and min_price the bottom edge; left
        // and right are truncated separately and may differ by one pixel from recTouchWidth.
        int left = (int) (originX + (min_area - xMin) / densityX);
        int right = (int) (originX + (max_area - xMin) / densityX);
        int top = (int) (originY - (max_price - yMin) / densityY);
        int bottom = (int) (originY - (min_price - yMin) / densityY);
        rect = new Rect(left, top, right, bottom);

        // normalMinPrice and normalMaxPrice are written only for price_type "1" or "2"; any other
        // type leaves them as they were.
        yBottom = budgetPrice.min;
        if ("1".equals(configInfo.price_type)) {
            normalMinPrice = String.valueOf(yBottom);
        } else if ("2".equals(configInfo.price_type)) {//整数
            normalMinPrice = String.valueOf((int) yBottom);
        }
        yTop = budgetPrice.max;
        if ("1".equals(configInfo.price_type)) {
            normalMaxPrice = String.valueOf(yTop);
        } else if ("2".equals(configInfo.price_type)) {//整数
            normalMaxPrice = String.valueOf((int) yTop);
        }
        xLeft = budgetArea.min;
        normalMinArea = String.valueOf(xLeft);
        xRight = budgetArea.max;
        normalMaxArea = String.valueOf(xRight);
        invalidate();
    }

    /***
     * 面积段分割的x坐标
     * @param x_range 面积段分割点
     */
    public void resetCover(int[] x_range) {
        // Maps each boundary area to a pixel x with the cached densityX, e.g. 90 with xMin 50 and
        // densityX 1 gives originX + 40. x_range needs at least four entries.
        cover1Space = (int) (((x_range[0] - xMin) / densityX)) + originX;
        // A boundary that falls outside the axis is moved to originX instead of being clamped to
        // the nearer end.
        cover1Space = cover1Space < originX || cover1Space > originX + XLength ? originX : cover1Space;
        cover2Space = (int) (((x_range[1] - xMin) / densityX)) + originX;
        cover2Space = cover2Space < originX || cover2Space > originX + XLength ? originX : cover2Space;
        cover3Space = (int) (((x_range[2] - xMin) / densityX)) + originX;
        cover3Space = cover3Space < originX || cover3Space > originX + XLength ? originX : cover3Space;
        cover4Space = (int) (((x_range[3] - xMin) / densityX)) + originX;
        cover4Space = cover4Space < originX || cover4Space > originX + XLength ? originX : cover4Space;
        invalidate();
    }

    /***
     * 绘制圆圈
     * @param street_name 街道名字
     */
    public void resetStar(List<HouseBean> houses, String street_name) {
        // An empty or null list switches drawCircle to the no-data message.
        this.street_name = street_name;
        this.houses = houses;
        invalidate();
    }

    /**
     * The message is drawn only when the house list is null or empty.
     */
    public void setNoDataMessage(String noDataMessage) {
        this.textTips = noDataMessage;
        invalidate();
    }

    /**
     * Area units per pixel: pixels are multiplied by it to get areas, and areas are divided by it
     * to get pixels.
     */
    public double getDensityX() {
        int calcValue = xMax - xMin;
        return Util.div(calcValue, XLength, 10);//计算x轴密度
    }

    /**
     * Uses YRegion, not YLength, so the highest price maps to the top of the data region.
     */
    public double getDensityY() {
        float calcValue = yMax - yMin;
        return Util.div(calcValue, YRegion, 10);//计算Y轴密度
    }

    /**
     * Toggles the three band captions drawn by PaintXY.drawRectangle.
     */
    public void setRectangleTipsVisible(boolean rectangleTipsVisible) {
        this.rectangleTipsVisible = rectangleTipsVisible;
        invalidate();
    }

    /**
     * Area bounds of a budget, in the same units as xMin and xMax.
     */
    class BudgetArea {
        public int min, max;

        public BudgetArea(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    /**
     * Price bounds of a budget, in the same units as yMin and yMax.
     */
    class BudgetPrice {
        public float min, max;

        public BudgetPrice(float min, float max) {
            this.min = min;
            this.max = max;
        }
    }

    @Override
    public void attach(BudgetObserver bo) {
        budgetObserverList.add(bo);
    }

    @Override
    public void detach(BudgetObserver bo) {
        // ArrayList.remove drops only the first matching entry, so an observer attached twice
        // stays attached once.
        budgetObserverList.remove(bo);
    }

    /**
     * Observers are called in the order they were attached, on the thread that calls this; in this
     * view that is the drawing thread.
     */
    @Override
    public void notifyData(String message) {
        for (BudgetObserver bo : budgetObserverList) {
            bo.update(message);
        }
    }

}
