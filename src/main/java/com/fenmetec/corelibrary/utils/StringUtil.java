package com.fenmetec.corelibrary.utils;

import java.math.BigDecimal;
import java.security.MessageDigest;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * null, "" and the text "null" (a null joined into a string, e.g. the budget bounds
	 * adapter.HouseAdapter hands to HouseMatchActivity) count as empty
	 */
	public static boolean isEmptyStr(CharSequence str) {
		return str == null || str.length() == 0 || "null".contentEquals(str);
	}

	/**
	 * 空字符串显示为"-"
	 */
	public static String initializeString(String str) {
		return isEmptyStr(str) ? "-" : str;
	}

	/**
	 * 32位小写MD5
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 四舍五入取整
	 */
	public static double roundDecimals(float value) {
		return new BigDecimal(Float.toString(value)).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 四舍五入保留一位小数
	 */
	public static float verifyDecimals(float value) {
		return new BigDecimal(Float.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
