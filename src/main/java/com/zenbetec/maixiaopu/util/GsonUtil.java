/*
 * Wraps one shared Gson instance that parses JSON into an object, or into an ArrayList of a given
 * element class. parseObject and parseList only forward to fromJson2 and fromJsonList.
 */
package com.zenbetec.maixiaopu.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson解析工具
 */
public class GsonUtil {
	private static final Gson gson = new Gson();

	public static <T> T fromJson2(Class<T> clazz, String json) {
		return gson.fromJson(json, clazz);
	}

	public static <T> T parseObject(Class<T> clazz, String json) {
		return fromJson2(clazz, json);
	}

	public static <T> ArrayList<T> fromJsonList(String json, Class<T> clazz) {
		// TypeToken.getParameterized builds the ArrayList<clazz> type at run time. Without it,
		// Gson would fill the list with generic maps instead of clazz instances.
		return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
	}

	public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
		return fromJsonList(json, clazz);
	}
}
