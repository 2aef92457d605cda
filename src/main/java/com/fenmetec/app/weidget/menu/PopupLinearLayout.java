/*
 * Full-screen vertical container used as popup content. It places its first child at the top and a
 * click-catching view with a fixed background colour directly beneath it. onMeasure creates that
 * extra view and records both children's heights. onLayout then positions the two children from
 * those values. A click on the extra view reaches the outside-touch listener only while outside
 * touches are enabled.
 */
package com.fenmetec.app.weidget.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmetec.corelibrary.utils.ScreenUtil;

public class PopupLinearLayout extends LinearLayout {
    private boolean mOutsideTouchable = true;
    float viewWidth;
    float viewHeight;
    int viewContentHeight;
    int viewTransparentHeight;
    View viewContent;
    View transparentView;
    private Context context;

    public PopupLinearLayout(Context context) {
        this(context, null);
    }

    public PopupLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The size comes from the screen, not from the parent, and onMeasure reports exactly this
        // size whatever specs it is given.
        this.viewWidth = ScreenUtil.getScreenWidth();
        this.viewHeight = ScreenUtil.getScreenHeight();
        this.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A content child must already be added before the first measure; child 0 is always
        // treated as the content.
        viewContent = getChildAt(0);
        measureChild(viewContent, widthMeasureSpec, heightMeasureSpec);
        // Content height is kept for onLayout, where the extra view starts right below it.
        viewContentHeight = viewContent.getMeasuredHeight();
        if (transparentView == null) {
            transparentView = createTransparentView();
        }
        measureChild(transparentView, widthMeasureSpec, heightMeasureSpec);
        viewTransparentHeight = transparentView.getMeasuredHeight();
        // The transparent view is made and added on the first measure pass only; later passes
        // measure the same one.
        if (transparentView.getParent() == null) {
            addView(transparentView);
        }
        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The layout bounds passed in are not used. Children are placed from the top-left corner
        // at full screen width, the content first and then the extra view at y = content height.
        viewContent.layout(0, 0, (int) viewWidth, viewContentHeight);
        transparentView.layout(0, viewContentHeight, (int) viewWidth, viewContentHeight + viewTransparentHeight);
    }

    private View createTransparentView() {
        View v = new View(context);
        v.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#30000000")));
        // Full width, wrap-content height, with weight 1 so that in the vertical layout it can
        // take the space the content leaves.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                1);
        v.setLayoutParams(params);
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both conditions are read at click time, so toggling outside touch or changing
                // the listener takes effect without rebuilding the view.
                if (mOutsideTouchable && mOnOutsideTouchListener != null) {
                    mOnOutsideTouchListener.touchClick();
                }

            }
        });
        return v;
    }

    public boolean isOutsideTouchable() {
        return mOutsideTouchable;
    }

    public void setOutsideTouchable(boolean mOutsideTouchable) {
        this.mOutsideTouchable = mOutsideTouchable;
    }

    private OnOutsideTouchListener mOnOutsideTouchListener;

    public void setOnOutsideTouchListener(OnOutsideTouchListener mOnOutsideTouchListener) {
        this.mOnOutsideTouchListener = mOnOutsideTouchListener;
    }

    public interface OnOutsideTouchListener {
        /**
         * 只有当{@code mOutsideTouchable = true}才会触发
         */
        void touchClick();
    }

}
