package com.fenmetec.app.base;

import android.databinding.BindingAdapter;
import android.widget.ImageView;

import com.fenmetec.corelibrary.base.HzActivity;

/**
 * Base of the v2 screens; everything but the tab icon adapter comes from HzActivity.
 */
public class BaseActivity extends HzActivity {

    /**
     * Binding adapter of the tab_item icon: shows the drawable resource the int variable holds.
     */
    @BindingAdapter("imageResource")
    public static void setImageViewResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }
}
