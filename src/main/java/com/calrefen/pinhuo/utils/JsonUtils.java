/*
 * Parses one JSON object into the given class with a fresh Gson; malformed input is logged and
 * yields null, so callers must check the result.
 */
package com.calrefen.pinhuo.utils;

import com.google.gson.Gson;

/**
 * JSON解析
 */
public class JsonUtils {

	/** 把一个JSON对象解析成 clazz，解析不了时返回 null */
	public static <T> T jsonObject(Class<T> clazz, String json) {
		try {
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
