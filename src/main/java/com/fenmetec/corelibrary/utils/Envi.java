/*
 * Holds static device and app facts that the other utilities read, such as the application
 * context, screen size and version name. initialize must run once, early in the Application,
 * before anything reads appContext; NetworkUtil, SPUtil, ScreenUtil and DisplayToast all need it.
 * url maps request addresses onto the configured server, which comes from the fenmetec.server
 * system property.
 */
package com.fenmetec.corelibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * 运行环境信息，在Application中初始化
 */
public class Envi {
	/**
	 * Remains null until initialize runs; code that uses it before then fails with a
	 * NullPointerException.
	 */
	public static Context appContext;
	public static String IMEI;
	public static String model;
	public static int screenWidth;
	public static int screenHeight;
	public static String versionName;
	public static String system_version;
	public static boolean debuggable;

	/**
	 * 服务器地址（系统属性 fenmetec.server），相对路径和占位域名都指向它
	 */
	public static String server = System.getProperty("fenmetec.server", "http://127.0.0.1:8080/");

	/**
	 * Hosts that url redirects to server; a host must match an entry exactly, so one that carries
	 * a port, such as host:80, is left unchanged.
	 */
	private static final List<String> HOSTS = Arrays.asList("api.example", "api.rental.example",
			"f.rental.example", "f.rentals.example", "f.app.example", "api.app.example",
			"f.listings.example", "stats.example", "uc.example", "app.example");

	public static void initialize(Context context) {
		appContext = context;
		// Reads the property again so that a value set after class loading wins, keeping the
		// current server as the fallback.
		server = System.getProperty("fenmetec.server", server);
		IMEI = DeviceUtil.getImei();
		model = Build.MODEL;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
		}
		system_version = DeviceUtil.getOSVersion();
		// True when the installed build has FLAG_DEBUGGABLE set.
		debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * 相对路径拼到server后；占位域名的绝对地址换成server + 路径；其他地址不变
	 */
	public static String url(String url) {
		String base = server.endsWith("/") ? server : server + "/";
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return base + url;
		}
		int start = url.indexOf("://") + 3;
		int end = url.indexOf('/', start);
		// The host is the text between "://" and the next slash, or the rest of the string when
		// there is no slash.
		String host = end < 0 ? url.substring(start) : url.substring(start, end);
		if (!HOSTS.contains(host)) {
			return url;
		}
		return base + (end < 0 ? "" : url.substring(end + 1));
	}

	public static void print() {
		// Logs with android.util.Log directly, so it prints even when DLog.loggable is false.
		Log.i("Envi", "IMEI=" + IMEI + ", model=" + model + ", screen=" + screenWidth + "*" + screenHeight
				+ ", versionName=" + versionName + ", system_version=" + system_version
				+ ", debuggable=" + debuggable + ", server=" + server);
	}
}
