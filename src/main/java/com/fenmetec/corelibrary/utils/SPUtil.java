/*
 * Reads and writes values in one private SharedPreferences file through Envi.appContext, choosing
 * the typed accessor from the runtime type of the value or of the default.
 */
package com.fenmetec.corelibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class SPUtil {
	private static final String FILE_NAME = "hz_share_data";

	/**
	 * Needs Envi.initialize to have run; each call looks up the same named file.
	 */
	private static SharedPreferences getSP() {
		return Envi.appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 按值的类型保存，其他类型按String保存
	 */
	public static void put(String key, Object value) {
		// Only Boolean, Integer, Long and Float get typed storage.
		SharedPreferences.Editor editor = getSP().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Any other value must be a String or null; a Double, for example, fails this cast. A
			// null value removes the key, as SharedPreferences treats putString with null.
			editor.putString(key, (String) value);
		}
		// apply writes to disk asynchronously, though later reads in this process already see the
		// new value.
		editor.apply();
	}

	/**
	 * 按默认值的类型读取
	 */
	public static Object get(String key, Object defaultValue) {
		// The default's type must match the type under which the key was stored; otherwise
		// SharedPreferences throws ClassCastException.
		SharedPreferences sp = getSP();
		if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		}
		// A null default lands here, so a missing key returns null.
		return sp.getString(key, (String) defaultValue);
	}

	public static String getString(String key, String defaultValue) {
		return getSP().getString(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return getSP().getBoolean(key, defaultValue);
	}
}
