package com.fenmetec.app.weidget.histogram.horizontal;

import android.content.Context;

/**
 * Size helpers for the charts.
 */
public class Utils {

    /**
     * dp to px by the screen density, rounded: 10dp at density 3 gives 30.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
