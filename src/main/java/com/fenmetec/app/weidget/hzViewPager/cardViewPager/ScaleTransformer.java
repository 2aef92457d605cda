/*
 * ViewPager page transformer that shrinks and fades pages as they move away from the centre. Pages
 * more than one page width off-centre get fixed minimum scale and alpha.
 */
package com.fenmetec.app.weidget.hzViewPager.cardViewPager;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class ScaleTransformer implements ViewPager.PageTransformer {

    private final String Tag = ScaleTransformer.class.getSimpleName();

    private static final float MIN_SCALE = 0.7f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(MIN_ALPHA);
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            if (position < 0) {
                // Scale changes by 5% per page of offset. For example, position -0.5 gives 0.975,
                // and position 0.2 gives 1 - 0.01 = 0.99.
                float vertMargin = position * 0.05f;
                float scaleX = 1 + vertMargin;
                Log.e(Tag, "transformPage: scaleX:" + scaleX);
                page.setScaleX(scaleX);
                page.setScaleY(scaleX);
            } else {
                float vertMargin = position * 0.05f;
                float scaleY = 1 - vertMargin;
                page.setScaleX(scaleY);
                page.setScaleY(scaleY);
            }

            // Fade the page relative to its size.
            page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
