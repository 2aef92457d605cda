/*
 * Shows short messages through one reused Toast created from Envi.appContext, so a new message
 * replaces the current one instead of queueing behind it.
 */
package com.fenmetec.corelibrary.widget;

import android.widget.Toast;

import com.fenmetec.corelibrary.utils.Envi;

/**
 * 全局共用一个Toast，新内容替换正在显示的内容
 */
public class DisplayToast {
    private static DisplayToast instance;
    /**
     * Created on the first display call and kept for all later calls.
     */
    private Toast mToast;

    public static synchronized DisplayToast getInstance() {
        if (instance == null) {
            instance = new DisplayToast();
        }
        return instance;
    }

    public void display(String text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(Envi.appContext, text, duration);
        } else {
            // Updating the existing toast replaces whatever text it is showing now.
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public void display(int resId, int duration) {
        // Resolves the string resource through Envi.appContext, so Envi.initialize must have run.
        display(Envi.appContext.getString(resId), duration);
    }

    /**
     * Cancels the toast but keeps it, so the next display call reuses it.
     */
    public void dismiss() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
