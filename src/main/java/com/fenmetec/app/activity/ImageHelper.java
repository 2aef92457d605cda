/*
 * Builds xUtils ImageOptions presets: a fixed 140×98 dp thumbnail with a built-in placeholder, and
 * a caller-sized variant with a caller-chosen placeholder. Both crop, stretch the image with
 * FIT_XY, use the memory cache and draw neither circles nor squares.
 */
package com.fenmetec.app.activity;

import android.widget.ImageView;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import org.xutils.image.ImageOptions;

public class ImageHelper {
	/**
	 * The size is converted from dp to pixels, the same drawable is shown while loading and on
	 * failure, and GIFs are not ignored.
	 */
	public static ImageOptions getImageOptions(){
		ImageOptions imageOptions=new ImageOptions.Builder()
				.setSize( ScreenUtil.dp2px(140),  ScreenUtil.dp2px(98))
				.setRadius(ScreenUtil.dp2px(0))
				// 如果ImageView的大小不是定义为wrap_content, 不要crop.
				.setCrop(true) 
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setLoadingDrawableId(R.drawable.default_load_image_140_98)
				.setFailureDrawableId(R.drawable.default_load_image_140_98)
				// 使用内存缓存
				.setUseMemCache(true)
				//不忽略Gif图片
				.setIgnoreGif(false)
				// 支持普通图片, 设置为false
				.setCircular(false)
				// 默认为false, 如果为true, 自动切成正方形.
				.setSquare(false)
				
				.build();
		return imageOptions;
	}
	/**
	 * width and height are passed to setSize as given, without the dp2px conversion used above, and
	 * resource serves as both the loading and the failure drawable. GIFs are ignored, and the
	 * placeholders are scaled with MATRIX.
	 */
	public static ImageOptions getImageOptions(int width,int height,int resource){
		ImageOptions imageOptions=new ImageOptions.Builder()
				.setSize( width,  height)
				.setRadius(ScreenUtil.dp2px(0))
				// 如果ImageView的大小不是定义为wrap_content, 不要crop.
				.setCrop(true) 
				// 加载中或错误图片的ScaleType
				.setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.setLoadingDrawableId(resource)
				.setFailureDrawableId(resource)
				// 使用内存缓存
				.setUseMemCache(true)
				//忽略Gif图片
				.setIgnoreGif(true)
				// 支持普通图片, 设置为false
				.setCircular(false)
				// 默认为false, 如果为true, 自动切成正方形.
				.setSquare(false)
				
				.build();
		return imageOptions;
	}
}
