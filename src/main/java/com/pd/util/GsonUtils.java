/*
 * Converts objects to and from JSON with one shared Gson, and inspects server replies. hasStatus
 * and judgeProtocolOk parse the text with org.json and look at the "status" field. json2Entity
 * maps the whole text onto a class, and json2List maps the "data" array element by element.
 * org.json parse errors are printed and reported as false or null instead of being thrown.
 */
package com.pd.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pd.protocol.Protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Gson工具类：检查status字段，并把内容转化成bean或List<bean>类型
 * 
 */
public class GsonUtils {

	private static GsonUtils instance = null;
	private Gson mGson = new Gson();

	private GsonUtils() {

	}

	/**
	 * Lazily creates the single instance on the first call; the private constructor keeps others
	 * from creating more.
	 */
	public static GsonUtils getInstance() {
		if (instance == null) {
			instance = new GsonUtils();
		}
		return instance;
	}

	/**
	 * 对象转换成Json字符串
	 * 
	 * @param object
	 * @return
	 */
	public String object2JsonString(Object object) {
		return mGson.toJson(object);
	}

	/**
	 * 检查是否包含有status字段
	 * 
	 * @param object
	 * @return
	 */
	public boolean hasStatus(String object) {
		try {
			JSONObject jsonObj = new JSONObject(object);
			if (jsonObj.has("status")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断协议结果，结果成功与否
	 * 
	 * @param object
	 * @return
	 */
	public boolean judgeProtocolOk(String object) {
		try {
			JSONObject jsonObj = new JSONObject(object);
			if (jsonObj.has("status")) {
				// Success needs the "status" value, read as a string, to equal
				// Protocol.PROTOCOL_OK. A missing field or text that is not a JSON object gives
				// false.
				return jsonObj.getString("status").equals(Protocol.PROTOCOL_OK);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 协议条目转换为对应对象
	 * 
	 * @param object
	 * @param clazz
	 * @return
	 */
	public <T> T json2Entity(String object, Class<T> clazz) {
		return mGson.fromJson(object, clazz);
	}

	/**
	 * 从Json字串里取出data字段的内容，转化为对应的List对象
	 * 
	 * @param object
	 * @param clazz
	 * @return
	 */
	public <T> List<T> json2List(String object, Class<T> clazz) {
		try {
			JSONObject jsonObj = new JSONObject(object);
			if (jsonObj.has("data")) {
				// getString returns the array's text form, which Gson's JsonParser parses again.
				// Each element is converted on its own with clazz because a generic List<T> type
				// cannot be passed as a Class.
				String value = jsonObj.getString("data");
				List<T> list = new ArrayList<T>();
				// If "data" is not a JSON array, getAsJsonArray throws a Gson exception that the
				// JSONException handler below does not catch.
				JsonArray array = new JsonParser().parse(value).getAsJsonArray();
				for (JsonElement elem : array) {
					list.add(mGson.fromJson(elem, clazz));
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// null means there was no "data" key or the text was not a JSON object. An empty "data"
		// array gives an empty list instead.
		return null;
	}
}
