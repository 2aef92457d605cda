/*
 * Draws a fixed-size route legend: a walking icon, then a subway icon and a bus icon on filled
 * circles, centred at one sixth, one half and five sixths of a width taken from the screen. Each
 * icon has a text label under it, and dashed connectors run between them. The constructor prepares
 * the paints and loads the three bitmaps. onSizeChanged turns bitmap sizes into source and
 * destination rectangles, and onDraw paints from those rectangles, so a draw needs a size change
 * to have happened first. Positions ignore the size the view is actually given.
 */
package com.fenmetec.app.weidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.utils.ScreenUtil;

public class TranslateView extends View {

    Paint mPaint = new Paint();
    Paint linePaint ;

    /**
     * Every x position comes from this width, not the measured one; with 1050px the icon centres
     * are 1050/6 = 175, 1050/2 = 525 and 1050/6*5 = 875.
     */
    private int viewWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(30);
    /**
     * Icons, circles and connectors are centred at viewHeight/2, and the labels sit 13dp below
     * this height.
     */
    private int viewHeight = ScreenUtil.dp2px(60);

    /**
     * icon
     */
    Resources mResources;

    Bitmap bitmapWalk;
    private int walkBitWidth ;
    private int walkBitHeight ;
    private Rect walkSrcRect ;
    private Rect walkDesRect ;
    Bitmap bitmapSubway ;
    private int subwayBitWidth ;
    private int subwayBitHeight ;
    private Rect subwaySrcRect;
    private Rect subwayDesRect;
    Bitmap bitmapBus ;
    private Rect busSrcRect ;
    private Rect busDesRect ;
    private int busBitWidth ;
    private int busBitHeight ;


    public TranslateView(Context context) {
        this(context, null);
    }

    public TranslateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        //线型
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE); //设置非填充
        int color = getResources().getColor(R.color.color_88889C);
        linePaint.setColor(color );          //设置画笔颜色
        linePaint.setStrokeWidth(1);         //设置线宽

        // Dashes of 1px on, 2px off, 4px on and 8px off, repeating every 15px and starting 1px
        // into the pattern.
        PathEffect effects = new DashPathEffect(new float[]{1, 2, 4, 8}, 1);
        linePaint.setPathEffect(effects);

        mResources = getResources();
        // Each icon must be a bitmap drawable, because it is cast to get the raw bitmap whose
        // pixel size later sizes its rectangle.
        bitmapWalk = ((BitmapDrawable) mResources.getDrawable(R.drawable.icon_walk)).getBitmap();
        walkBitWidth = bitmapWalk.getWidth();
        walkBitHeight = bitmapWalk.getHeight();

        bitmapSubway = ((BitmapDrawable) mResources.getDrawable(R.drawable.icon_subway)).getBitmap();
        subwayBitWidth = bitmapSubway.getWidth();
        subwayBitHeight = bitmapSubway.getHeight();

        bitmapBus = ((BitmapDrawable) mResources.getDrawable(R.drawable.icon_bus)).getBitmap();
        busBitWidth = bitmapBus.getWidth();
        busBitHeight = bitmapBus.getHeight();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawBitmap(bitmapWalk, walkSrcRect, walkDesRect, mPaint);


        int subwayBg = getResources().getColor(R.color.color_02AAF5);
        mPaint.setColor(subwayBg);
        // The circle is painted before the icon so the icon lies on top.
        canvas.drawCircle(viewWidth/2, viewHeight/2, ScreenUtil.dp2px(19), mPaint);
        canvas.drawBitmap(bitmapSubway, subwaySrcRect, subwayDesRect, mPaint);


        int busBg = getResources().getColor(R.color.color_61D125);
        mPaint.setColor(busBg);
        canvas.drawCircle(viewWidth/6*5, viewHeight/2, ScreenUtil.dp2px(19), mPaint);
        canvas.drawBitmap(bitmapBus, busSrcRect, busDesRect, mPaint);


        //文字提醒
        int walkTextColor = getResources().getColor(R.color.color_88889C);
        mPaint.setColor(walkTextColor);
        mPaint.setTextSize(ScreenUtil.dp2px(12));
        // At 12dp, a three-character label is about 36dp wide, so it starts 18dp left of its icon
        // centre; a four-character label starts 24dp left.
        canvas.drawText("步行至",viewWidth/6-ScreenUtil.dp2px(18), viewHeight + ScreenUtil.dp2px(13), mPaint);
        canvas.drawText("最近地铁",viewWidth/2-ScreenUtil.dp2px(24), viewHeight + ScreenUtil.dp2px(13), mPaint);
        canvas.drawText("最近公交",viewWidth/6*5-ScreenUtil.dp2px(24), viewHeight + ScreenUtil.dp2px(13), mPaint);



        //线型
        int beginWalkX = viewWidth/6 + walkBitWidth/2 + ScreenUtil.dp2px(18);
        int beginWalkY = viewHeight/2;

        int beginX = viewWidth/2 + ScreenUtil.dp2px(37);
        int beginY = viewHeight/2;

        // Each connector keeps an 18dp gap: it starts 18dp past the walking icon's edge and ends
        // or starts 37dp (19dp radius plus 18dp) from a circle centre.
        canvas.drawLine(beginWalkX, beginWalkY, viewWidth/2-ScreenUtil.dp2px(37), viewHeight/2, linePaint);
        canvas.drawLine(beginX, beginY, viewWidth/6*5-ScreenUtil.dp2px(37), viewHeight/2, linePaint);



    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Sources cover the whole bitmap and destinations are boxes of the same size centred on
        // each icon position. A 45px icon gets a 44px box because 45/2 truncates to 22.
        walkSrcRect = new Rect(0, 0, walkBitWidth, walkBitHeight);
        walkDesRect = new Rect(viewWidth/6 - walkBitWidth/2, viewHeight/2 - walkBitHeight/2,
                viewWidth/6 + walkBitWidth/2, viewHeight/2 + walkBitHeight/2);

        subwaySrcRect = new Rect(0, 0, subwayBitWidth, subwayBitHeight);
        subwayDesRect = new Rect(viewWidth/2 - subwayBitWidth/2, viewHeight/2 - subwayBitHeight/2,
                viewWidth/2 + subwayBitWidth/2, viewHeight/2 + subwayBitHeight/2);

        busSrcRect = new Rect(0, 0, busBitWidth, busBitHeight);
        busDesRect = new Rect(viewWidth/6*5 - busBitWidth/2, viewHeight/2 - busBitHeight/2,
                viewWidth/6*5 + busBitWidth/2, viewHeight/2 + busBitHeight/2);

    }
}
