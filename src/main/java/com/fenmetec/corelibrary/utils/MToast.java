/*
 * Static helpers that forward a string or a string resource id to the shared DisplayToast
 * instance, either with the short or long toast duration or with a duration the caller gives, and
 * cancel forwards to its dismiss.
 */
package com.fenmetec.corelibrary.utils;

import android.widget.Toast;

import com.fenmetec.corelibrary.widget.DisplayToast;

public class MToast {
    /**
     * The private constructor keeps the class from being created, since every member is static.
     */
    private MToast() {
    }

    //要显示的内容，和显示时间 分别是SHORT 和 LONG
    public static void shortToast(String content) {
        DisplayToast.getInstance().display(content, Toast.LENGTH_SHORT);
    }

    public static void longToast(String content) {
        DisplayToast.getInstance().display(content, Toast.LENGTH_LONG);
    }

    /**
     * The time is passed on unchanged as the display duration.
     */
    public static void timeToast(String content, int time) {
        DisplayToast.getInstance().display(content, time);
    }

    public static void shortToast(int resId) {
        DisplayToast.getInstance().display(resId, Toast.LENGTH_SHORT);
    }

    public static void longToast(int resId) {
        DisplayToast.getInstance().display(resId, Toast.LENGTH_LONG);
    }

    public static void timeToast(int resId, int time) {
        DisplayToast.getInstance().display(resId, time);
    }

    public static void cancel() {
        DisplayToast.getInstance().dismiss();
    }
}
