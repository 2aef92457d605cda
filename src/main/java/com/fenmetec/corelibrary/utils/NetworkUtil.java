/*
 * Checks whether the device has a connected network and opens the system wireless settings screen.
 */
package com.fenmetec.corelibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络工具类
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable() {
		// Uses Envi.appContext, so Envi.initialize must have run; reading the active network also
		// needs the ACCESS_NETWORK_STATE permission.
		ConnectivityManager manager = (ConnectivityManager) Envi.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		// No manager, or no active network, counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 打开网络设置页面
	 */
	public static void setNetworkMethod(Context context) {
		// The intent carries no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
