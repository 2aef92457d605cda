/*
 * Shrinks a bitmap until its JPEG encoding at quality 85 fits a size limit in kilobytes, for use
 * as a share thumbnail.
 */
package com.fenmetec.corelibrary.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 微信分享缩略图：按比例缩小，直到按微信缩略图的JPEG(85)编码后不超过maxKb。总是返回新的Bitmap，调用方可回收它
	 */
	public static Bitmap weChatCompressImage(Bitmap bitmap, int maxKb) {
		Bitmap result = bitmap;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		result.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		// Stops when the encoding fits, or when either side reaches 1 pixel and can shrink no
		// further.
		while (baos.size() > maxKb * 1024 && result.getWidth() > 1 && result.getHeight() > 1) {
			// Each pass scales both sides to 4/5 with integer division, for example 1000×800, then
			// 800×640, then 640×512.
			result = Bitmap.createScaledBitmap(result, result.getWidth() * 4 / 5, result.getHeight() * 4 / 5, true);
			baos.reset();
			result.compress(Bitmap.CompressFormat.JPEG, 85, baos);
		}
		// When no scaling was needed, the input is copied so the returned bitmap is always a
		// different object from the input.
		return result == bitmap ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : result;
	}
}
