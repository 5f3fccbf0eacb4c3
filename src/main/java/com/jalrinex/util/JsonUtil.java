/*
 * Returns the JSONArray under key, or null when the key is empty, absent, or its value can't be
 * read as an array.
 */
package com.jalrinex.util;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * <p>文件名称: JsonUtil.java<br>
 * <p>文件描述: Json工具类</p>
 */
public class JsonUtil {

	public static JSONArray getJsonArray(JSONObject jso, String key){
		if (StringUtils.isEmpty(key)) {
			return null;
		}

		if (!jso.has(key)) {
			return null;
		}

		try {
			return jso.getJSONArray(key);
		} catch (Exception ep) {
			return null;
		}
	}
}
