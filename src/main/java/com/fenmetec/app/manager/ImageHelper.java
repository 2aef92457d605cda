/*
 * Builds xUtils ImageOptions for two uses: a fixed 140 by 98 dp thumbnail with a matching
 * placeholder, and a variant sized by the caller. Both crop, stretch with FIT_XY, use the memory
 * cache and have no rounding. Only the sized variant ignores GIFs and sets a MATRIX placeholder
 * scale.
 */
package com.fenmetec.app.manager;

import android.widget.ImageView;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import org.xutils.image.ImageOptions;

public class ImageHelper {
    public static ImageOptions getImageOptions() {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(ScreenUtil.dp2px(140), ScreenUtil.dp2px(98))
                .setRadius(ScreenUtil.dp2px(0))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_load_image_140_98)
                .setFailureDrawableId(R.drawable.default_load_image_140_98)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .setCircular(false)
                .setSquare(false)
                .build();
        return  imageOptions;
    }

    /**
     * Width and height are taken as pixels without dp conversion, unlike the fixed variant;
     * loadImage serves as both the loading and the failure drawable.
     */
    public static ImageOptions getImageOptions(int width,int height,int loadImage) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setSize(width, height)
                .setRadius(ScreenUtil.dp2px(0))
                .setCrop(true)
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(loadImage)
                .setFailureDrawableId(loadImage)
                .setUseMemCache(true)
                .setIgnoreGif(true)
                .setCircular(false)
                .setSquare(false)
                .build();
        return  imageOptions;
    }
}
