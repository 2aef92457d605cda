/*
 * Sets up the app's SDKs when the process starts, then configures the shared image loader.
 * attachBaseContext runs Envi setup before onCreate, and onCreate applies the single
 * Constants.MODE_DEBUG flag to each library's debug logging. The image loader's disk cache goes in
 * a directory from getCacheDirectory, which prefers external storage only when it is mounted and
 * writable by permission, and falls back to internal cache otherwise.
 */
package com.fenmetec.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.fenmetec.app.db.DBManager;
import com.fenmetec.app.tools.Constants;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.corelibrary.tools.log.DLog;
import com.fenmetec.corelibrary.utils.Envi;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.xutils.x;

/** 应用程序信息 */
public class FenmetecApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so Envi is initialized and printed before any of
        // the SDK setup below.
        Envi.initialize(this);
        Envi.print();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(this);

        //初始化log信息
        DLog.loggable = Constants.MODE_DEBUG;

        //初始化友盟统计信息
        MobclickAgent.setDebugMode(Constants.MODE_DEBUG);

        //初始化xutils信息
        x.Ext.init(this);
        // The same Constants.MODE_DEBUG flag also drives DLog, Umeng and XG push debug modes, so
        // changing it switches all of them together.
        x.Ext.setDebug(Constants.MODE_DEBUG); // 输出debug日志

        Fresco.initialize(this);

        // 开启信鸽的调试模式
        XGPushConfig.enableDebug(this, Constants.MODE_DEBUG);

        DBManager.insertPreviousTable();

        //设置统计地址
        ClickAgent.url = "http://stats.example/log/add/";

        // ImageLoader.getInstance() must be initialized here before any screen asks it to display
        // an image.
        initImageLoader(this);
    }

    protected void initImageLoader(Context context) {
        File cacheDir = getCacheDirectory(context, "image/cache");
        // getCacheDirectory may return an internal path it never created, so the directory is made
        // here.
        if (null != cacheDir && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // 创建Configuration
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY).denyCacheImageMultipleSizesInMemory();

        // The memory cache gets a quarter of the maximum heap; for example, a 256 MB heap gives a
        // 64 MB cache.
        config.memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4);
        //内存缓存的最大值

        //----------硬盘缓存的相关配置
        config.diskCacheSize(100 * 1024 * 1024); // 100 Mb---硬盘缓存文件的最大值，单位为byte
        config.diskCacheFileCount(100);//-----------硬盘缓存能保存的文件的最大个数
        // 缓存图片路径
        if (cacheDir != null)
            config.diskCache(new UnlimitedDiskCache(cacheDir)); // 自定义缓存路径

        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        //缓存文件以MD5命名
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        //后进先出处理加载任务

        config.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 5 * 1000));// connectTimeout (5s), readTimeout (5s)超时时间
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Returns application cache directory. The directory is placed on external
     * storage <i>("/mnt/sdcard/Android/data/[app_package_name]/cache")</i> if it
     * is mounted and the app has permission
     * {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE
     * WRITE_EXTERNAL_STORAGE}; otherwise, or if it can't be created there,
     * internal memory is used.
     *
     * @param context      Application context
     * @param cacheDirName Cache directory name
     * @return Cache {@link File directory}
     */
    public static File getCacheDirectory(Context context, String cacheDirName) {
        File appCacheDir = null;
        // External storage is tried only when it is mounted and WRITE_EXTERNAL_STORAGE is granted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasExternalStoragePermission(context)) {
            appCacheDir = new File(context.getExternalCacheDir(), cacheDirName);
        }
        // Falls back to the internal cache directory when external storage was skipped or the
        // directory could not be created there.
        if (appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs())) {
            appCacheDir = new File(context.getCacheDir(), cacheDirName);
        }
        return appCacheDir;
    }

    /**
     * 检查权限
     */
    public static boolean hasExternalStoragePermission(Context context) {
        // checkCallingOrSelfPermission passes if either the calling process or this app holds the
        // permission.
        int perm = context
                .checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == PackageManager.PERMISSION_GRANTED;
    }

}
