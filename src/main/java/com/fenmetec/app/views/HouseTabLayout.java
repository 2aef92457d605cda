/*
 * Subclasses the support-library TabLayout without adding any behavior; its three constructors
 * pass their arguments straight to the matching superclass constructors.
 */
package com.fenmetec.app.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class HouseTabLayout extends TabLayout{
    public HouseTabLayout(Context context) {
        super(context);
    }

    public HouseTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
