/*
 * Checks that a string is a mobile number written as 11 digits.
 */
package com.fenmetec.corelibrary.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class Regex {

	/**
	 * 11位手机号码，与PhoneUtils.isMobile同一规则
	 */
	public static boolean isPhone(String phone) {
		// Pattern.matches must match the whole string: one of the listed three-digit prefixes
		// followed by exactly 8 digits; phone must not be null.
		return Pattern.matches("^(13[0-9]|14[5|7]|15[0-9]|17[0|1|3|5|6|7|8]|18[0-9]|19[0-9])\\d{8}$", phone);
	}
}
