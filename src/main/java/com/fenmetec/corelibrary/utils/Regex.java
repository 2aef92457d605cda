package com.fenmetec.corelibrary.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class Regex {

	/**
	 * 11位手机号码
	 */
	public static boolean isPhone(String phone) {
		return Pattern.matches("^1[3-9]\\d{9}$", phone);
	}
}
