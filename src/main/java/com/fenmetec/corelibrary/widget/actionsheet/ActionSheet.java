/*
 * Shows a bottom menu as its own full-screen window added through the WindowManager. A translucent
 * mask fills the window and the option grid slides up from the bottom. showMoment attaches the
 * window if needed, rebuilds the grid and animates it in. hide, reached from a grid click or a
 * mask tap, hides both layers and detaches the window. The inner MaskView calls back into the
 * enclosing sheet, which is why it is not a static class.
 */
package com.fenmetec.corelibrary.widget.actionsheet;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 底部弹出菜单：加到WindowManager上，半透明遮罩 maskView 铺满屏幕，内容 actionSheetView 在底部
 */
public class ActionSheet extends FrameLayout {
    protected WindowManager windowManager;
    protected MaskView maskView;
    protected LinearLayout actionSheetView;

    public ActionSheet(Context context) {
        this(context, null, 0);
    }

    /**
     * Builds the view tree once: the mask first so it lies underneath, then the menu container at
     * the bottom, both hidden until showMoment.
     */
    public ActionSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        maskView = new MaskView(context);
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        actionSheetView = new LinearLayout(context);
        actionSheetView.setOrientation(LinearLayout.VERTICAL);
        actionSheetView.setBackgroundColor(0xFFF0F0F5);
        actionSheetView.setVisibility(GONE);
        addView(actionSheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * 显示图片/文字选项的网格，点击后以位置（"0"为第一项）回调并关闭
     */
    public void showMoment(String tag, int columns, ArrayList<ActionBean> list, float textSize,
                           final ActionSheetItemClickListener listener) {
        // Only attaches when not already in a window, so calling showMoment again while it is
        // shown does not add the view twice.
        if (getParent() == null) {
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            wlp.format = PixelFormat.TRANSPARENT;
            wlp.gravity = Gravity.LEFT | Gravity.TOP;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.addView(this, wlp);
        }
        // Re-enables tap-to-close on every show.
        maskView.show();
        maskView.setCanCancel(true);

        // A new grid and adapter are made on each call, replacing the previous grid through
        // removeAllViews.
        GridView gridView = new GridView(getContext());
        gridView.setNumColumns(columns);
        gridView.setAdapter(new ActionGridAdapter(getContext(), columns, list, textSize));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes before notifying, so the listener sees the sheet already gone; the third
                // item is reported as "2".
                hide();
                listener.itemClickOk(String.valueOf(position));
            }
        });
        actionSheetView.setVisibility(VISIBLE);
        actionSheetView.removeAllViews();
        actionSheetView.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Clears any running animation before the new slide starts.
        actionSheetView.clearAnimation();
        // Slides the panel from one full height of itself below its place up to its resting
        // position over 200 ms.
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        an.setDuration(200);
        actionSheetView.startAnimation(an);
    }

    /**
     * 关闭并从窗口移除
     */
    public void hide() {
        actionSheetView.clearAnimation();
        actionSheetView.setVisibility(GONE);
        maskView.hide();
        // The parent check lets hide run again after the sheet is detached, which then only hides
        // the views.
        if (getParent() != null) {
            windowManager.removeView(this);
        }
    }

    public interface ActionSheetItemClickListener {
        void itemClickOk(String where);
    }

    /**
     * 半透明遮罩，canCancel为true时点击关闭ActionSheet
     */
    public class MaskView extends FrameLayout {
        /**
         * Starts true; showMoment sets it to true each time, and only a call to
         * setCanCancel(false) turns off closing by tapping the mask.
         */
        private boolean canCancel = true;

        public MaskView(Context context) {
            super(context);
            setBackgroundColor(0x88000000);
            setVisibility(GONE);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canCancel) {
                        ActionSheet.this.hide();
                    }
                }
            });
        }

        public void setCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
        }

        public void show() {
            setVisibility(VISIBLE);
        }

        public void hide() {
            setVisibility(GONE);
        }
    }
}
