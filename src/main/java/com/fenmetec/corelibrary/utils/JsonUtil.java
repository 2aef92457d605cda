/*
 * Converts maps and lists to JSON with fastjson, either as text or as a fastjson JSONObject or
 * JSONArray tree.
 */
package com.fenmetec.corelibrary.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * JSON工具类
 */
public class JsonUtil {

	public static String createJSON(Map<String, Object> map) {
		return JSON.toJSONString(map);
	}

	public static JSONObject createJSONStr(Map<String, String> map) {
		// toJSON builds a JSONObject for a map, which makes the cast hold.
		return (JSONObject) JSON.toJSON(map);
	}

	public static JSONArray createJsonArray(List<Map<String, String>> list) {
		return (JSONArray) JSON.toJSON(list);
	}
}
