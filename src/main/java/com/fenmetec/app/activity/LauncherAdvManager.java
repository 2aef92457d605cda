/*
 * Keeps a locally cached launcher advertisement image in step with the current config. cacheAdv
 * compares the configured adv_pic with the last stored ConfigAdv. If the config has no picture, it
 * clears the image caches and the stored record; if nothing was stored before, it downloads; if
 * the picture changed, it clears and downloads again. The stored ConfigAdv is updated only when a
 * download succeeds.
 */
package com.fenmetec.app.activity;

import com.fenmetec.app.model.ConfigAdv;
import com.fenmetec.app.model.ConfigInfo;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class LauncherAdvManager {

	static LauncherAdvManager launcherAdvManager;
	/**
	 * Creates the shared instance on first use, checking again inside the class lock so that
	 * concurrent first calls build only one.
	 */
	public static LauncherAdvManager getLauncherAdvManager(){
		if(launcherAdvManager==null){
			synchronized(LauncherAdvManager.class){
				if(launcherAdvManager==null){
					launcherAdvManager=new LauncherAdvManager();
				}
			}
		}
		return launcherAdvManager;
	}
	ImageOptions imageOptions;
	ConfigManager configManager;
	public LauncherAdvManager() {
		// The options are sized to the full screen, and -1 is passed as the drawable resource.
		imageOptions=ImageHelper.getImageOptions(ScreenUtil.getScreenWidth(),ScreenUtil.getScreenHeight(),-1);
		configManager=ConfigManager.getConfigManager();
		
	}
	protected void cacheAdv() {
		ConfigAdv lastConfigAdv=configManager.getConfigAdv();
		ConfigInfo configInfo=configManager.getConfigInfo();
		final ConfigAdv configAdv=new ConfigAdv();
		if (configInfo!=null) {
			configAdv.adv_pic=configInfo.adv_pic;
			configAdv.adv_url=configInfo.adv_url;
		}
		//就配置文件中缓存的广告与本次所需的对比
		if (configInfo==null || StringUtil.isEmptyStr(configInfo.adv_pic)) {
			//预配置没有广告,而之前有缓存 清空，并清空缓存
			if (lastConfigAdv!=null&&!StringUtil.isEmptyStr(lastConfigAdv.adv_pic)) {
				// Clearing drops every image in xUtils' memory and file caches, not only the
				// advertisement.
				x.image().clearMemCache();
				x.image().clearCacheFiles();
				configManager.setConfigAdv(null);
			}
		}else{
			//原来中为空，待配置中不为空，需缓存
			if (lastConfigAdv==null || StringUtil.isEmptyStr(lastConfigAdv.adv_pic)) {
				cacheImage(configAdv);		
			//最新配置中广告不同于上次广告，重新缓存
			}else if (!configInfo.adv_pic.equals(lastConfigAdv.adv_pic)) {
				x.image().clearMemCache();
				x.image().clearCacheFiles();
				cacheImage(configAdv);
			}
		}
	}
	private void cacheImage(final ConfigAdv configAdv) {

		x.image().loadFile(configAdv.adv_pic,imageOptions, new Callback.CacheCallback<File>() {
			@Override
			public boolean onCache(File result) {
				return false;
			}
			@Override
			public void onSuccess(File file) {
				// The record is saved only after the file has loaded, so the next comparison is
				// made against a picture that was actually fetched.
				configManager.setConfigAdv(configAdv);
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {
			}
		});
	
	}
}
