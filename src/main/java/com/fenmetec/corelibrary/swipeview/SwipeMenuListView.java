package com.fenmetec.corelibrary.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带侧滑菜单的ListView
 */
public class SwipeMenuListView extends ListView {

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
