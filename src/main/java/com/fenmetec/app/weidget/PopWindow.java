package com.fenmetec.app.weidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Popup that drops down under an anchor view and shows the given content; a tap outside or back
 * closes it.
 */
public class PopWindow {

    private Context context;
    private View anchor;
    private PopupWindow popupWindow;

    public PopWindow(Context context, View anchor, View contentView) {
        this.context = context;
        this.anchor = anchor;
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // The content holds text fields, so the popup takes the keyboard and moves up for it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Shows the popup under the anchor with the given width and background drawable.
     */
    public void showPopWindow(int width, int background) {
        popupWindow.setWidth(width);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(background));
        popupWindow.showAsDropDown(anchor);
    }

    public void hidePopWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
