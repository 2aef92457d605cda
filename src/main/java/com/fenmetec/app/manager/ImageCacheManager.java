/*
 * Keeps the cached splash-ad image in step with the saved server config. cacheAdv compares the ad
 * URL in the saved ConfigInfo with the last recorded ConfigAdv. A new ad is downloaded, and a
 * changed ad first clears the xUtils memory and disk image caches. An ad that has disappeared
 * clears the caches and erases the record. The record is written only after a download succeeds,
 * so a failed download leaves the old record in place and the next cacheAdv call downloads again.
 */
package com.fenmetec.app.manager;

import com.fenmetec.app.model.v2.ConfigAdv;
import com.fenmetec.app.model.v2.ConfigInfo;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageCacheManager {
    /**
     * Static, and rebuilt from the screen size each time the constructor runs; -1 is passed as
     * both the loading and the failure drawable id.
     */
    public static ImageOptions imageOptions;
    static ImageCacheManager imageCacheManager;
    ConfigManager configManager;

    public static ImageCacheManager getImageCacheManager() {
        if (imageCacheManager == null) {
            synchronized (ImageCacheManager.class) {
                if (imageCacheManager == null) {
                    imageCacheManager = new ImageCacheManager();
                }
            }
        }
        return imageCacheManager;
    }

    public ImageCacheManager() {
        imageOptions = ImageHelper.getImageOptions(
                ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight(), -1);
        configManager = ConfigManager.getConfigManager();
    }

    /**
     * Called from ConfigHelper once a fresh config has been saved.
     */
    protected void cacheAdv() {
        ConfigAdv cacheConfigAdv = configManager.getConfigAdv();
        ConfigInfo configInfo = configManager.getConfigInfo();
        ConfigAdv netConfigAdv = new ConfigAdv();
        // Throws if the config has not been saved; a config without boot_advertisements counts as
        // a removed ad.
        if (configInfo.boot_advertisements != null) {
            netConfigAdv.picture_url = configInfo.boot_advertisements.picture_url;
            netConfigAdv.detail_url = configInfo.boot_advertisements.detail_url;
        }
        // Example: recorded "a.jpg" and config "b.jpg" clears the caches and downloads; config
        // "a.jpg" again does nothing; config with no URL clears the caches and erases the record.
        if (!StringUtil.isEmptyStr(netConfigAdv.picture_url)) {
            if (cacheConfigAdv == null || StringUtil.isEmptyStr(cacheConfigAdv.picture_url)) {
                cacheImage(netConfigAdv);
            } else if (!netConfigAdv.picture_url.equals(cacheConfigAdv.picture_url)) {
                // Clears every image xUtils has cached, not just the old ad, before the new file
                // is fetched.
                x.image().clearMemCache();
                x.image().clearCacheFiles();
                cacheImage(netConfigAdv);
            }
        } else if (cacheConfigAdv != null && !StringUtil.isEmptyStr(cacheConfigAdv.picture_url)) {
            x.image().clearMemCache();
            x.image().clearCacheFiles();
            configManager.setConfigAdv(null);
        }
    }

    private void cacheImage(final ConfigAdv netConfigAdv) {
        x.image().loadFile(netConfigAdv.picture_url,
                imageOptions,
                new Callback.CacheCallback<File>() {
                    @Override
                    public boolean onCache(File result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(File result) {
                        // The ad is recorded only here, once the file is stored, so the cached URL
                        // always names an image that was downloaded.
                        configManager.setConfigAdv(netConfigAdv);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }
}
