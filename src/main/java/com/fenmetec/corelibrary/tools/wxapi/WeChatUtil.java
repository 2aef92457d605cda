/*
 * Turns a Bitmap into thumbnail bytes for a WeChat share message, using the SDK's own thumbnail
 * encoding.
 */
package com.fenmetec.corelibrary.tools.wxapi;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

/**
 * 微信分享工具
 */
public class WeChatUtil {

    /**
     * Bitmap转为分享缩略图字节（由 WXMediaMessage.setThumbImage 按JPEG压缩）
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        WXMediaMessage message = new WXMediaMessage();
        // setThumbImage has to run before the recycle below, because it reads the bitmap's pixels
        // to build thumbData.
        message.setThumbImage(bmp);
        if (needRecycle) {
            bmp.recycle();
        }
        return message.thumbData;
    }
}
