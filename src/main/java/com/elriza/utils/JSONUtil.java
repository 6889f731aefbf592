/*
 * Static helpers turn JSON text and objects into arrays, maps and string lists, reading only the
 * keys the caller lists, in order. Each public static method forwards to a private instance method
 * on a single instance, created on first use and kept in jsonUtil. Values are read with getString,
 * so any requested key that is absent throws JSONException and no partial result is returned. The
 * Format variants add ".00元" to each value. The Map_List variants read the array stored under
 * objParam as text, parse it, and key one row per element by index.
 */
package com.elriza.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	/**
	 * Created on first use by getInstance(); the class keeps no other state.
	 */
	private static JSONUtil jsonUtil;

	private JSONUtil() {
	}

	private static JSONUtil getInstance() {
		if (jsonUtil == null) {
			jsonUtil = new JSONUtil();
		}
		return jsonUtil;
	}

	/**
	 * jsonString 转jSONArray
	 */
	public static JSONArray string2JSONArray(String jsonString)
			throws JSONException {
		return getInstance().methodString2JSONArray(jsonString);
	}

	public static JSONObject string2JSONObject(String jsonString)
			throws JSONException {
		return getInstance().methodString2JSONObject(jsonString);
	}

	/**
	 * json 的 key-value 转成map
	 */
	public static Map<String, String> obj2Map(JSONObject ob, String... params)
			throws JSONException {
		// Example: keys "id" and "name" on {"id":"7","name":"a"} give the map {id=7, name=a}; a
		// key passed twice only writes its own entry again.
		return getInstance().methodObj2Map(ob, params);
	}

	/**
	 * json 的 key-value 转成map
	 * 自动添加<.00元>
	 */
	public static Map<String, String> obj2MapFormat(JSONObject ob,
			String... params) throws JSONException {

		return getInstance().methodObj2MapFormat(ob, params);
	}

	/**
	 * json 的 key-value 转成map
	 */
	public static Map<Integer, List<String>> obj2Map_List(JSONObject obj,
			String objParam, String... params) throws JSONException {
		return getInstance().methodObj2Map_List(obj, objParam, params);
	}

	/**
	 * json 的 key-value 转成List
	 */
	public static List<String> obj2List(JSONObject obj, String... params)
			throws JSONException {
		// The list follows the order of params, so callers can pick values by argument position.
		return getInstance().methodObj2List(obj, params);
	}

	/**
	 * json 的 key-value 转成List 自动添加.00元
	 */
	public static List<String> obj2ListFormat(JSONObject obj, String... params)
			throws JSONException {
		return getInstance().methodObj2ListFormat(obj, params);
	}

	/**
	 * json 的 key-value 转成map_List 追加数据
	 */
	public static Map<Integer, List<String>> obj2Map_List_Append(
			Map<Integer, List<String>> map, JSONObject obj, String objParam,
			String... params) throws JSONException {
		return getInstance().methodObj2Map_List_Append(map, obj, objParam,
				params);
	}

	/**************************************************************************/

	/**
	 * jsonString 转jSONArray
	 */
	private JSONArray methodString2JSONArray(String jsonString)
			throws JSONException {
		return new JSONArray(jsonString);
	}

	private JSONObject methodString2JSONObject(String jsonString)
			throws JSONException {
		return new JSONObject(jsonString);
	}

	/**
	 * json 的 key-value 转成map
	 */
	@SuppressWarnings("static-access")
	private Map<String, String> methodObj2Map(JSONObject ob, String... params)
			throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i++) {
			map.put(params[i], ob.getString(params[i]));
		}
		return map;
	}

	/**
	 * json 的 key-value 转成List
	 */
	@SuppressWarnings("static-access")
	private List<String> methodObj2List(JSONObject obj, String... params)
			throws JSONException {
		List<String> list = new ArrayList<String>();
		for (String key : params) {
			list.add(obj.getString(key));
		}
		return list;
	}

	/**
	 * json 的 key-value 转成map 自动添加.00元
	 */
	@SuppressWarnings("static-access")
	private Map<String, String> methodObj2MapFormat(JSONObject ob,
			String... params) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i++) {
			// The raw string gets ".00元" appended, so "12" becomes "12.00元".
			map.put(params[i], ob.getString(params[i]) + ".00元");
		}
		return map;
	}

	/**
	 * json 的 key-value 转成List 自动添加.00元
	 */
	@SuppressWarnings("static-access")
	private List<String> methodObj2ListFormat(JSONObject ob, String... params)
			throws JSONException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < params.length; i++) {
			list.add(ob.getString(params[i]) + ".00元");
		}
		return list;
	}

	/**
	 * json 的 key-value 转成map_List
	 */
	private Map<Integer, List<String>> methodObj2Map_List(JSONObject obj,
			String objParam, String... params) throws JSONException {
		Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
		// The value under objParam is fetched as a string and parsed again, so it must hold a JSON
		// array; element i becomes key i, with the listed fields in order.
		JSONArray array = getInstance().methodString2JSONArray(
				obj.getString(objParam));
		for (int i = 0; i < array.length(); i++) {
			JSONObject ob = array.getJSONObject(i);
			List<String> list = new ArrayList<String>();
			for (int j = 0; j < params.length; j++) {
				list.add(ob.getString(params[j]));
			}
			map.put(i, list);
		}
		return map;
	}

	/**
	 * json 的 key-value 转成map_List 追加数据
	 */
	@SuppressWarnings("static-access")
	private Map<Integer, List<String>> methodObj2Map_List_Append(
			Map<Integer, List<String>> map, JSONObject obj, String objParam,
			String... params) throws JSONException {
		JSONArray array = getInstance().methodString2JSONArray(
				obj.getString(objParam));
		for (int i = 0; i < array.length(); i++) {
			JSONObject ob = array.getJSONObject(i);
			List<String> list = new ArrayList<String>();
			for (int j = 0; j < params.length; j++) {
				list.add(ob.getString(params[j]));
			}
			// New rows take the current map size as their key, which continues the numbering: a
			// map with keys 0 and 1 plus a three-element array gains keys 2, 3 and 4. The map
			// passed in is changed and returned.
			map.put(map.size(), list);
		}
		return map;
	}
}
