package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Stand-in for the banner library 1.x (not served): the page transformers a banner can be given. */
public class Transformer {
    /** Plain sliding pages. */
    public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
