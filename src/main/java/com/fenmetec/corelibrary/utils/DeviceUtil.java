/*
 * Static helpers that read device identifiers and system details, mostly through system services
 * obtained from Envi.appContext. getDeviceUniqueId joins the IMEI, a Build-derived pseudo ID, the
 * Android ID, the Bluetooth address and the Wi-Fi MAC, then hashes the result with StringUtil.MD5.
 * Most lookups catch their exceptions and fall back to an empty string or null, so a part that
 * cannot be read adds little or nothing to the combined ID rather than failing the call.
 */
package com.fenmetec.corelibrary.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.webkit.WebView;

import com.fenmetec.corelibrary.tools.log.DLog;

import java.util.UUID;

/**
 * 设备工具类
 */
public class DeviceUtil {
	/**
	 * 获得随机UUID
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 获得设备IMEI码，无法获取TelephonyManager时返回null
	 */
	public static String getImei() {
		TelephonyManager manager = (TelephonyManager) Envi.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		return manager != null ? manager.getDeviceId() : null;
	}

	/**
	 * 获得AndroidId
	 */
	public static String getAndroidId() {
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(Envi.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			DLog.e("common", e);
		}
		// A failed lookup and an empty value both become "", so this method never returns null.
		if (TextUtils.isEmpty(androidId)) {
			androidId = "";
		}
		return androidId;
	}

	/**
	 * 获得蓝牙设备id
	 */
	public static String getBlueToothAddress() {
		String blueToothAddress = null;
		try {
			// getDefaultAdapter returns null on devices without Bluetooth. The resulting exception
			// is caught and logged, and the address then falls back to "".
			blueToothAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
		} catch (Exception e) {
			DLog.e("common", e);
		}
		if (TextUtils.isEmpty(blueToothAddress)) {
			blueToothAddress = "";
		}
		return blueToothAddress;
	}

	/**
	 * 获取伪唯一id,根据设备硬件信息获得
	 */
	private static String getPseudoUniqueID() {
		// Builds "35" followed by 13 digits, each the length of one Build string modulo 10, giving
		// 15 characters in all. For example, a BRAND of "google" (6 characters) contributes the
		// digit 6.
		StringBuffer result = new StringBuffer();
		result.append("35");// 固定前缀2位
		result.append(Build.BOARD.length() % 10);
		result.append(Build.BRAND.length() % 10);
		result.append(Build.CPU_ABI.length() % 10);
		result.append(Build.DEVICE.length() % 10);
		result.append(Build.DISPLAY.length() % 10);
		result.append(Build.HOST.length() % 10);
		result.append(Build.ID.length() % 10);
		result.append(Build.MANUFACTURER.length() % 10);
		result.append(Build.MODEL.length() % 10);
		result.append(Build.PRODUCT.length() % 10);
		result.append(Build.TAGS.length() % 10);
		result.append(Build.TYPE.length() % 10);
		result.append(Build.USER.length() % 10);
		return result.toString();
	}

	/**
	 * 获得MAC地址
	 */
	public static String getMacAddress() {
		// Starting from "" means a missing WifiManager, absent connection info or any thrown
		// exception all yield an empty string.
		String macAddress = "";
		try {
			WifiManager wifiManager = (WifiManager) Envi.appContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = null;
			wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
			if (wifiInfo != null) {
				macAddress = wifiInfo.getMacAddress();
			}
		} catch (Exception e) {
		}
		return macAddress;
	}

	/**
	 * 获取设备唯一标识
	 */
	public static String getDeviceUniqueId() {
		StringBuffer rawID = new StringBuffer();
		// When getImei returns null, StringBuffer appends the text "null". The order of the five
		// parts fixes the hashed input, so reordering them changes the ID produced for every
		// device.
		rawID.append(getImei());
		rawID.append(getPseudoUniqueID());
		rawID.append(getAndroidId());
		rawID.append(getBlueToothAddress());
		rawID.append(getMacAddress());
		return StringUtil.MD5(rawID.toString());
	}

	/**
	 * 获得本机号码
	 */
	public static String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) Envi.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * 获得制造商信息
	 */
	public static String getManufacturerInfo() {
		return Build.MANUFACTURER;
	}

	/**
	 * 获得系统os版本号
	 */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getUA(Context c) {
		// The WebView is created only to read its default user-agent string, and it is destroyed
		// right after, before the value is returned.
		final WebView webview = new WebView(c);
		webview.layout(0, 0, 0, 0);
		String ua = webview.getSettings().getUserAgentString();
		webview.destroy();
		return ua;
	}

	/**
	 * Returns {cell id, area code} for GSM or {base station id, network id} for CDMA. It returns
	 * null when no location is reported or the lookup throws, and {0, 0} for any other location
	 * type.
	 */
	public static int[] getBaseStationInfo() {
		CellLocation cl = null;
		int[] cellInfo = null;
		try {
			TelephonyManager tm = (TelephonyManager) Envi.appContext.getSystemService(Context.TELEPHONY_SERVICE);
			cl = tm.getCellLocation();
			if (cl != null) {
				cellInfo = new int[2];
				if (cl instanceof GsmCellLocation) {
					GsmCellLocation gcl = (GsmCellLocation) cl;
					cellInfo[0] = gcl.getCid();
					cellInfo[1] = gcl.getLac();
				} else if (cl instanceof CdmaCellLocation) {
					CdmaCellLocation cdmal = (CdmaCellLocation) cl;
					cellInfo[0] = cdmal.getBaseStationId();
					cellInfo[1] = cdmal.getNetworkId();
				}
			}
		} catch (Exception e) {
			DLog.e("DeviceUtil", e.getMessage());
		}
		return cellInfo;
	}
}
