/*
 * Reflection helpers that decide whether an object's fields are all unset by calling their
 * getters. checkFieldValueNull derives each getter name with parGetName, confirms the getter
 * exists with checkGetMet, and only then invokes it.
 */
package com.fenmetec.corelibrary.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ObjectUtil {

	/**
	 * 检测对象中字段是否都为null
	 * 
	 * @param obj
	 * @return 对象Object为null则返回true 对象Object不为null 但是他所有属性都为null则返回true
	 *         对象Object不为null 但是他所有属性里有值则返回fasle
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public static boolean checkFieldValueNull(Object obj) {

		if (obj == null) { // 如果对象为null则返回true
			return true;
		}
		Class cls = obj.getClass();
		Method[] ms = cls.getDeclaredMethods();
		Field[] fs = cls.getDeclaredFields();

		// Only fields and methods declared on the object's own class are seen, and getMethod also
		// requires the getter to be public. A field with no matching get-prefixed getter, or whose
		// getter throws, is skipped, and an empty string counts as unset.
		for (Field f : fs) {
			try {
				String fieldGetName = parGetName(f.getName());
				if (!checkGetMet(ms, fieldGetName)) {
					continue;
				}
				Method fieldGetMet = cls.getMethod(fieldGetName);
				Object val = fieldGetMet.invoke(obj);

				if (val != null && !"".equals(val)) {
					return false; // 但是他所有属性里有值则返回fasle
				}

			} catch (Exception e) {
				continue;
			}
		}
		return true; // 对象Object不为null 但是他所有属性都为null则返回true

	}

	/**
	 * 拼接某属性的 get方法
	 * 
	 * @param fieldName
	 * @return String
	 */
	public static String parGetName(String fieldName) {
		if (null == fieldName || "".equals(fieldName)) {
			return null;
		}
		// A leading underscore is dropped, so "_name" becomes "getName". A lone "_" makes
		// substring throw, and checkFieldValueNull catches that and skips the field.
		int startIndex = 0;
		if (fieldName.charAt(0) == '_')
			startIndex = 1;
		return "get" + fieldName.substring(startIndex, startIndex + 1).toUpperCase() + fieldName.substring(startIndex + 1);
	}

	/**
	 * 判断是否存在某属性的 get方法
	 * 
	 * @param methods
	 * @param fieldGetMet
	 * @return boolean
	 */
	public static boolean checkGetMet(Method[] methods, String fieldGetMet) {
		for (Method met : methods) {
			if (fieldGetMet.equals(met.getName())) {// 遍历该类看是否含有该方法
				return true;
			}
		}
		return false;
	}

}
