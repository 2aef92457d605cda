/*
 * Builds a WeChat mini-program share card from values stored by chainable setters, then sends it
 * to a chat. shareToWeChatWithImage must come last, because it reads those fields when it is
 * called. Sending happens only inside the asynchronous image callback, so nothing is shared if
 * WeChat is missing or the thumbnail fails to load.
 */
package com.fenmetec.app.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.fenmetec.corelibrary.tools.wxapi.WeChatUtil;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.ImageUtil;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareContent {
    /**
     * Created again on every share call and read later from the image callback.
     */
    private IWXAPI api;
    /** 标题 */
    private String titleText="网页标题";
    /** 内容 */
    private String contentText="";
    /** 网络图片 */
    private String imageUrl="";
    /** 网络地址 */
    private String targetUrl="";
    /** 短信分享的内容 */
    private String messageInfo="";
	private Activity instance;
	/** 房源ID */
	private String houseID = "";
	/** 小程序地址 */
	private String mini_app_page = "";

    public ShareContent(Activity context){
	    instance=context;
	}

	public void shareToWeChatWithImage(boolean isXCX) {
		api = WXAPIFactory.createWXAPI(instance, "YOUR_WECHAT_APP_ID");
		// Stops before any message or image work; checkWeChat has already shown the toast.
		if (!checkWeChat()) {
			return;
		}

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = targetUrl;
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        // For example, page "pages/detail" and id "42" give "pages/detail?scene=%2642", where %26
        // is the percent-encoded ampersand.
        miniProgramObj.path = mini_app_page+"?scene=%26" + houseID;            //小程序页面路径，带上参数 scene id
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = titleText;                    // 小程序消息title
        msg.description = contentText;               // 小程序消息desc

		// Loads about 100x100 in RGB_565, which uses two bytes per pixel.
		ImageSize targetSize = new ImageSize(100, 100);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Returns at once. Only onLoadingComplete is overridden, so a failed or cancelled load
		// sends nothing.
		ImageLoader.getInstance().loadImage(imageUrl, targetSize, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage == null) {
							return;
						}
				Bitmap thumbBmp = ImageUtil.weChatCompressImage(loadedImage,
						32);
				msg.thumbData = WeChatUtil.bmpToByteArray(thumbBmp, true);
				// Freed once its bytes are in thumbData; it must not be used below.
				thumbBmp.recycle();

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The empty prefix makes the id just the current time in milliseconds.
				req.transaction = buildTransaction("");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;

				api.sendReq(req);

					}
				});
    }
	
    /**
     * 判断是否安装微信
     */
    private boolean checkWeChat() {
        // Only a non-null handle whose isWXAppInstalled is false yields false, after a toast.
        if (api == null) {
            return true;
        } else if (api != null && !api.isWXAppInstalled()) {
            Toast.makeText(Envi.appContext, "没有安装微信!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    
    /**
     * 构建请求数据
     */
	private String buildTransaction(final String type) {
		// For example, type "img" at 12345 ms gives "img12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	public ShareContent setTitleText(String titleText){
		this.titleText = titleText;
		return this;
	}
	
	public ShareContent setContentText(String contentText){
		this.contentText = contentText;
		return this;
	}

	public ShareContent setHouseID(String houseID) {
		this.houseID = houseID;
		return this;
	}

	public ShareContent setAppMini(String mini_app_page) {
		this.mini_app_page = mini_app_page;
		return this;
	}

	/**
	 * Values that StringUtil.isEmptyStr reports as empty are ignored, so the previous URL stays.
	 */
	public ShareContent setImageUrl(String imageUrl) {
		if (!StringUtil.isEmptyStr(imageUrl)) {
			this.imageUrl = imageUrl;
		}
		return this;
	}
	
	public ShareContent setContentUrl(String url){
		this.targetUrl = url;
		return this;
	}
	
	public ShareContent setMessageInfo(String msgInfo){
	    this.messageInfo = msgInfo;
        return this;
	}
}
